/*
 * Data holder for one organization entry; TreeHelper reads its four fields by reflection through
 * their annotations, so it needs no getters.
 */
package com.zalrofen.tree_structure;

/**
 * 组织结构文件 org.xml 中的一个节点：部门（type "d"，id 为 10000+部门号）或人员（type "u"，id 为 uid）
 */
public class FileBean {
	@TreeNodeId
	private int id;
	@TreeNodePid
	private int pId;
	@TreeNodeLabel
	private String label;
	@TreeNodeType
	private String type;

	public FileBean(int id, int pId, String label, String type) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.type = type;
	}
}
