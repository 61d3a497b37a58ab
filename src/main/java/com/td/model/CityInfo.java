/*
 * Holds a city's code and name as strings, each null until set.
 */
package com.td.model;

/**
 * 城市model（编码、名称）
 */
public class CityInfo {

	private String id;
	private String cityName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
