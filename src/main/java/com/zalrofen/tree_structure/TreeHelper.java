/*
 * Turns a list of annotated data objects into linked Node objects and orders them for the list
 * view. Field values are read by reflection through the four annotations, and parents are linked
 * by id. The roots are then walked depth first, so each node follows its parent; filterVisibleNode
 * then picks the rows whose ancestors are all expanded.
 */
package com.zalrofen.tree_structure;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把带注解的数据列表转成排好序的树节点
 */
public class TreeHelper {

	/**
	 * 按数据里的id/pid建立父子关系，返回先序排列的全部节点；层级小于defaultExpandLevel的展开
	 */
	public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = convetData2Node(datas);
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// Nodes whose pid matches no id become roots; nodes caught in a parent cycle have no
			// root and are left out of the result.
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel, 1);
			}
		}
		return result;
	}

	/**
	 * 过滤出当前可见的节点（父节点都已展开）
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot() || isAllParentExpand(node)) {
				result.add(node);
			}
		}
		return result;
	}

	private static boolean isAllParentExpand(Node node) {
		// Walks every ancestor, not only the direct parent.
		for (Node p = node.getParent(); p != null; p = p.getParent()) {
			if (!p.isExpand()) {
				return false;
			}
		}
		return true;
	}

	private static <T> List<Node> convetData2Node(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		Map<Integer, Node> byId = new HashMap<Integer, Node>();
		for (T t : datas) {
			// A field without its annotation leaves -1 or null; a null type is not "u", so the
			// adapters draw such a node like a department.
			int id = -1, pId = -1;
			String label = null, type = null;
			for (Field f : t.getClass().getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					// getInt needs an int field; a field of another type throws
					// IllegalArgumentException.
					id = f.getInt(t);
				} else if (f.getAnnotation(TreeNodePid.class) != null) {
					f.setAccessible(true);
					pId = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeLabel.class) != null) {
					f.setAccessible(true);
					label = (String) f.get(t);
				} else if (f.getAnnotation(TreeNodeType.class) != null) {
					f.setAccessible(true);
					type = (String) f.get(t);
				}
			}
			Node node = new Node(id, pId, label, type);
			nodes.add(node);
			// With duplicate ids the last entry wins the map, so children attach only to it.
			byId.put(id, node);
		}
		for (Node node : nodes) {
			Node parent = byId.get(node.getpId());
			// A node whose pid equals its own id is not made its own parent and stays a root.
			if (parent != null && parent != node) {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}
		return nodes;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
		result.add(node);
		// Roots count as level 1 here, unlike Node.getLevel: defaultExpandLevel 1 expands only the
		// roots so their direct children show, and 0 shows just the roots.
		if (defaultExpandLevel >= currentLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, currentLevel + 1);
		}
	}
}
