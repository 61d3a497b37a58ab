/*
 * A tree node holding ids, display name, type, and changeable expand and check flags, linked both
 * ways to its parent and children. TreeHelper builds the links; the adapters read the flags and
 * the level to decide visibility, icons and indentation.
 */
package com.zalrofen.tree_structure;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织树的节点
 */
public class Node {
	private int id;
	private int pId;
	private String name;
	private String type;
	private boolean isExpand = false;
	private boolean isChecked = false;
	private Node parent;
	/**
	 * TreeHelper fills this through getChildren; the list is returned live, not copied.
	 */
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, String type) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	/**
	 * "u" 人员，"d" 部门
	 */
	public String getType() {
		return type;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 收起时同时收起所有子节点
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		if (!isExpand) {
			for (Node node : children) {
				// Only collapsing cascades; expanding leaves the children as they were, so
				// reopening a parent shows them closed.
				node.setExpand(false);
			}
		}
	}

	/**
	 * 父节点都展开时才显示
	 */
	public boolean isParentExpand() {
		// Looks only at the direct parent; TreeHelper.filterVisibleNode walks every ancestor.
		return parent == null || parent.isExpand();
	}

	/**
	 * 层级，根为0
	 */
	public int getLevel() {
		// Recursive, one step per ancestor; the list indentation uses it.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * 勾选部门时一并勾选下面所有节点
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		// Both checking and unchecking cascade to all descendants; the parent's own flag is not
		// updated.
		for (Node node : children) {
			node.setChecked(isChecked);
		}
	}
}
