/*
 * Reuses SendCardActivity's attachment and submit flow to reply to a post. It swaps in the reply
 * layout and overrides sendCard, so no subject is needed, text or attachments alone are accepted,
 * and its own result code is returned on success.
 */
package com.td.view;

import android.text.TextUtils;

import com.android.TongDagov.R;
import com.td.utils.ToastUtils;

/**
 * 讨论区 回复帖子：回复内容，可附图片和文件（附件和发送同SendCardActivity）
 */
public class ReplyCardActivity extends SendCardActivity {

	/** 回复成功的返回码（CardDetailActivity据此刷新帖子详情） */
	private final int REFRESH_CARD_RESULT = 293;

	@Override
	protected int layout() {
		return R.layout.activity_reply_card;
	}

	/**
	 * 回帖：Q_ID（帖子id）、CONTENT 和附件 files[]
	 */
	@Override
	protected void sendCard() {
		if (TextUtils.isEmpty(content_et.getText().toString().trim()) && attachList.size() == 0) {
			ToastUtils.show(context, "请输入回复内容");
			return;
		}
		post(R.string.url_bbs_reply, REFRESH_CARD_RESULT, "Q_ID", q_id);
	}
}
