/*
 * Holds a device application result: a status string and a list of DeviceData rows. Each row
 * carries apply and check times, device, IMEI and its own status.
 */
package com.td.model;

import java.util.List;

/**
 * NTKO设备申请model
 */
public class NtkoDeviceInfo {

	private String status;
	private List<DeviceData> deviceDataList;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<DeviceData> getDeviceDataList() {
		return deviceDataList;
	}
	public void setDeviceDataList(List<DeviceData> deviceDataList) {
		this.deviceDataList = deviceDataList;
	}

	/**
	 * A non-static inner class, so each DeviceData needs an outer NtkoDeviceInfo instance to be
	 * created. Its status belongs to one device and is separate from the outer status.
	 */
	public class DeviceData {

		private String apply_time;
		private String check_time;
		private String device;
		private String imei;
		private String status;

		public String getApply_time() {
			return apply_time;
		}
		public void setApply_time(String apply_time) {
			this.apply_time = apply_time;
		}
		public String getCheck_time() {
			return check_time;
		}
		public void setCheck_time(String check_time) {
			this.check_time = check_time;
		}
		public String getDevice() {
			return device;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		public String getImei() {
			return imei;
		}
		public void setImei(String imei) {
			this.imei = imei;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
	}
}
