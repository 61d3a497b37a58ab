package com.td.ui.widget;

/*
 * 列表选择框的监听器
 */
public interface PickDialogListener {
	/** 点击列表项，对话框随后关闭 */
	void onListItemClick(int position, String value);

	/** 长按列表项 */
	void onListItemLongClick(int position, String value);

	/** 点击标题栏左边的按钮（取消） */
	void onLeftBtnClick();

	/** 点击标题栏右边的按钮 */
	void onRightBtnClick();

	/** 对话框被取消（返回键或点外部） */
	void onCancel();
}
