package com.td.ui.widget;

/*
 *自定义dialog 的点击监听器
 *copyClick：点击复制按钮
 *deleteClick：点击删除按钮
 */
public interface WeiXunPickDialogListener {
	/**
	 * Both callbacks run after the dialog has been dismissed.
	 */
	void copyClick();

	void deleteClick();
}
