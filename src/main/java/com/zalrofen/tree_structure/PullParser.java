/*
 * Reads the org.xml text with a pull parser and turns every node element into a FileBean, in
 * document order, ignoring all other elements. The result feeds the tree adapters, which link the
 * nodes by these id and pid values.
 */
package com.zalrofen.tree_structure;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析组织结构文件 org.xml：
 * &lt;org&gt;&lt;node id="" pid="" name="" type="d|u" user_id=""/&gt;...&lt;/org&gt;
 * 部门节点 id 为 10000+部门号，人员节点 id 为 uid，pid 为所属部门节点的 id（顶层为0）
 */
public class PullParser {

	/**
	 * 文件为空或格式不对时返回已读出的节点（可能为空表）
	 */
	public static List<FileBean> parseXML(Context context, String actType, String xml) {
		List<FileBean> list = new ArrayList<FileBean>();
		// Null or empty input gives an empty list without creating a parser.
		if (xml == null || xml.length() == 0) {
			return list;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "node".equals(parser.getName())) {
					// A missing or non-numeric id throws here, and the catch below then returns
					// the nodes read so far.
					int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
					String pid = parser.getAttributeValue(null, "pid");
					String name = parser.getAttributeValue(null, "name");
					String type = parser.getAttributeValue(null, "type");
					// A missing pid means top level (0), a missing name gives an empty label, and
					// a missing type makes the entry a person.
					list.add(new FileBean(id, pid == null || pid.length() == 0 ? 0 : Integer.parseInt(pid),
							name == null ? "" : name, type == null ? "u" : type));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
