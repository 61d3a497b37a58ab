/*
 * Holds bookmark names in a list that starts empty. getList returns the live list, and setList
 * replaces it with whatever is passed, null included.
 */
package com.evtania.app.support.appcompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档书签名称列表
 */
public class BookmarkList {

    private List<String> list = new ArrayList<>();

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
