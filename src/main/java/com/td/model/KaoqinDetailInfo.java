/*
 * Attendance detail as filled by Gson: user name, avatar, description, a total-button flag and a
 * list of sections. Each DatasBean section has a title, content, type and a list of dated ListBean
 * entries. There are getters only, so values come from parsing, and lists missing from the source
 * stay null.
 */
package com.td.model;

import java.util.List;

/**
 * 考勤明细model，由Gson解析
 */
public class KaoqinDetailInfo {

	private String user_name;
	private String avatar;
	private String desc;
	/**
	 * A flag kept as a string, as received.
	 */
	private String show_total_btn;
	private List<DatasBean> datas;

	public String getUser_name() {
		return user_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getDesc() {
		return desc;
	}
	public String getShow_total_btn() {
		return show_total_btn;
	}
	public List<DatasBean> getDatas() {
		return datas;
	}

	public static class DatasBean {

		private String title;
		private String content;
		private String type;
		private List<ListBean> list;

		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public String getType() {
			return type;
		}
		public List<ListBean> getList() {
			return list;
		}
	}

	public static class ListBean {

		private String date;
		private String desc;

		public String getDate() {
			return date;
		}
		public String getDesc() {
			return desc;
		}
	}
}
