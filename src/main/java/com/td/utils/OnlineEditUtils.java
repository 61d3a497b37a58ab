/*
 * Declares an empty utility class with no members.
 */
package com.td.utils;

public class OnlineEditUtils {
}
