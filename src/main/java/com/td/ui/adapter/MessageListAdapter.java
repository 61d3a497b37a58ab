/*
 * Binds MessageListInfo rows through EnhancedQuickAdapter, setting the short name, user name and
 * unread count on each row. In group mode (isMessegeGorup true) the short-name frame and the
 * unread count are hidden. Otherwise the frame is shown, and the unread count appears only when it
 * holds a non-zero value.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.android.TongDagov.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.td.model.MessageListInfo;

import java.util.List;

public class MessageListAdapter extends EnhancedQuickAdapter<MessageListInfo> {

    private boolean isMessegeGorup;

    public MessageListAdapter(Context context, int layoutRestourceId, List<MessageListInfo> list, boolean isMessegeGorup) {
        super(context, layoutRestourceId, list);
        this.isMessegeGorup = isMessegeGorup;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, MessageListInfo item, boolean isPositionChanged) {
        helper.setText(R.id.short_name_tv, item.getShort_name());
        helper.setText(R.id.name_tv, item.getUser_name());
        helper.setText(R.id.unread_num_tv, item.getUnread());

        FrameLayout shortnameLayoutFl = helper.getView().findViewById(R.id.short_name_layout_fl);

        if (isMessegeGorup) {
            helper.setVisible(R.id.short_name_layout_fl, false);
            helper.setVisible(R.id.unread_num_tv, false);
        } else {
            helper.setVisible(R.id.short_name_layout_fl, true);
            String unread = item.getUnread();
            // This is a string check: "5" shows the count, while null, "" or "0" hide it. The text
            // was already set above, so only visibility changes here.
            if (!TextUtils.isEmpty(unread) && !"0".equals(unread)) {
                helper.setVisible(R.id.unread_num_tv, true);
            } else {
                helper.setVisible(R.id.unread_num_tv, false);
            }
        }
    }
}
