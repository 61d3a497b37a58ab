/*
 * Stores one department node for a tree list. The id, name, parent id and has-child flag are fixed
 * at construction, while level and expanded are the only values that can change afterwards.
 * mhasParent is stored but has no getter.
 */
package com.td.lib;

/**
 * 部门树的一个节点
 */
public class DeptTreeElement {

	private String dept_id;
	private String dept_name;
	private boolean mhasParent;
	private boolean mhasChild;
	/** 上级部门id（服务器的rate字段，"0"为顶级） */
	private String parent;
	private int level;
	private boolean expanded;

	public DeptTreeElement(String dept_id, String dept_name, boolean mhasParent,
			boolean mhasChild, String parent, int level, boolean expanded) {
		this.dept_id = dept_id;
		this.dept_name = dept_name;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.level = level;
		this.expanded = expanded;
	}

	public String getDept_id() {
		return dept_id;
	}

	public String getDept_name() {
		return dept_name;
	}

	public String getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
