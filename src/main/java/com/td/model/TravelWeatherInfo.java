/*
 * Holds weather for display: the current picture id, temperature, condition, wind and wind speed,
 * plus hourly and daily forecast lists. HourWeatherInfo and DaysWeatherInfo are inner classes, so
 * each entry is created from an outer TravelWeatherInfo instance and then added to the lists it
 * returns.
 */
package com.td.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气model（实时、逐小时、逐日）
 */
public class TravelWeatherInfo {

	private int weatherPicId;
	/**
	 * A string, while the hourly and daily temperatures are ints.
	 */
	private String temperature;
	private String weatherCondition;
	private String wind;
	private String windSpeed;
	// NewWeatherview 先取这两个列表再往里添加，所以一开始就是空列表
	private List<HourWeatherInfo> hourWeatherInfos = new ArrayList<HourWeatherInfo>();
	private List<DaysWeatherInfo> daysWeatherInfos = new ArrayList<DaysWeatherInfo>();

	public int getWeatherPicId() {
		return weatherPicId;
	}
	public void setWeatherPicId(int weatherPicId) {
		this.weatherPicId = weatherPicId;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getWeatherCondition() {
		return weatherCondition;
	}
	public void setWeatherCondition(String weatherCondition) {
		this.weatherCondition = weatherCondition;
	}
	public String getWind() {
		return wind;
	}
	public void setWind(String wind) {
		this.wind = wind;
	}
	public String getWindSpeed() {
		return windSpeed;
	}
	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}
	public List<HourWeatherInfo> getHourWeatherInfos() {
		return hourWeatherInfos;
	}
	/**
	 * Replaces the list reference, so a list taken earlier from the getter is no longer the one
	 * held. Passing null makes the getter return null.
	 */
	public void setHourWeatherInfos(List<HourWeatherInfo> hourWeatherInfos) {
		this.hourWeatherInfos = hourWeatherInfos;
	}
	public List<DaysWeatherInfo> getDaysWeatherInfos() {
		return daysWeatherInfos;
	}
	public void setDaysWeatherInfos(List<DaysWeatherInfo> daysWeatherInfos) {
		this.daysWeatherInfos = daysWeatherInfos;
	}

	public class HourWeatherInfo {

		private int hourTemperature;
		/**
		 * The hourly adapter puts this into the icon file name, so 7 gives weather_7.png.
		 */
		private int hourWeatherPicId;
		/**
		 * Shown as given, with no formatting here.
		 */
		private String time;

		public int getHourTemperature() {
			return hourTemperature;
		}
		public void setHourTemperature(int hourTemperature) {
			this.hourTemperature = hourTemperature;
		}
		public int getHourWeatherPicId() {
			return hourWeatherPicId;
		}
		public void setHourWeatherPicId(int hourWeatherPicId) {
			this.hourWeatherPicId = hourWeatherPicId;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
	}

	public class DaysWeatherInfo {

		private int dayWeatherPicId;
		private int maxTemperature;
		/**
		 * The spelling minTemperatrue is used in the field and both accessors, so callers must use
		 * that exact name.
		 */
		private int minTemperatrue;
		/**
		 * A text label shown as given.
		 */
		private String week;

		public int getDayWeatherPicId() {
			return dayWeatherPicId;
		}
		public void setDayWeatherPicId(int dayWeatherPicId) {
			this.dayWeatherPicId = dayWeatherPicId;
		}
		public int getMaxTemperature() {
			return maxTemperature;
		}
		public void setMaxTemperature(int maxTemperature) {
			this.maxTemperature = maxTemperature;
		}
		public int getMinTemperatrue() {
			return minTemperatrue;
		}
		public void setMinTemperatrue(int minTemperatrue) {
			this.minTemperatrue = minTemperatrue;
		}
		public String getWeek() {
			return week;
		}
		public void setWeek(String week) {
			this.week = week;
		}
	}
}
