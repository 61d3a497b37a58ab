/*
 * Plain holder for one category entry: an icon int, a name and a count kept as a string, with
 * getters and setters and no checks.
 */
package com.android.TongDagov;

/**
 * 会议类别项：图标、名称和数量
 */
public class ClassifyInfo {

	private String name;
	private int drawable;
	private String num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
