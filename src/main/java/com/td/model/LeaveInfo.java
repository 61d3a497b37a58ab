package com.td.model;

/**
 * 请假model
 */
public class LeaveInfo {
	
}
