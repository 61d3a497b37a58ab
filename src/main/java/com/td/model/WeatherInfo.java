/*
 * Empty model class with no fields or methods; instances carry no data.
 */
package com.td.model;

public class WeatherInfo {
}
