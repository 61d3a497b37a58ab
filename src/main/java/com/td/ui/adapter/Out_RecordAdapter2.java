/*
 * Shows outing records with the same row layout as the interactive record list but with no click
 * handling, so a plain Context is enough. Each bind fills the title and creation time. For each
 * arrival and leave address and time, it either sets the value and makes the field visible, or
 * clears the text. Rows reuse convert views through a ViewHoder tag that holds the looked-up text
 * views.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.OutRecordInfo;
import com.td.utils.DateUtils;

import java.util.List;

public class Out_RecordAdapter2 extends BaseAdapter {

    List<OutRecordInfo> list;
    Context context;

    public Out_RecordAdapter2(List<OutRecordInfo> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHoder hoder = null;
        // A new row inflates out_record_item and stores its text views in the tag; a recycled row
        // reads them back from the tag.
        if (convertView == null) {
            hoder = new ViewHoder();
            view = View.inflate(context, R.layout.out_record_item, null);
            hoder.subject_title = (TextView) view.findViewById(R.id.subject_title);
            hoder.time1 = (TextView) view.findViewById(R.id.time1);
            hoder.address1 = (TextView) view.findViewById(R.id.address1);
            hoder.state1 = (TextView) view.findViewById(R.id.state1);
            hoder.time2 = (TextView) view.findViewById(R.id.time2);
            hoder.address2 = (TextView) view.findViewById(R.id.address2);
            hoder.state2 = (TextView) view.findViewById(R.id.state2);
            hoder.look_details = (TextView) view.findViewById(R.id.look_details);
            hoder.createTime = (TextView) view.findViewById(R.id.create_time);
            view.setTag(hoder);
        } else {
            view = convertView;
            hoder = (ViewHoder) view.getTag();
        }

        hoder.subject_title.setText(list.get(position).getTitle());
        // Clearing the text of an empty field stops a recycled row from showing the previous
        // record's value. For example, a record with no arrival address blanks address1 even if
        // the row last showed one.
        if (!list.get(position).getArrive_address().equals("")) {
            hoder.address1.setVisibility(View.VISIBLE);
            hoder.address1.setText(list.get(position).getArrive_address());
        } else {
            hoder.address1.setText("");
        }
        if (!list.get(position).getArrive_time().equals("")) {
            hoder.time1.setVisibility(View.VISIBLE);
            String arriveFormatTime = DateUtils.formatDate3(list.get(position).getArrive_time());
            hoder.time1.setText(arriveFormatTime);
        } else {
            hoder.time1.setText("");
        }
        if (!list.get(position).getLeave_address().equals("")) {
            hoder.address2.setVisibility(View.VISIBLE);
            hoder.address2.setText(list.get(position).getLeave_address());
        } else {
            hoder.address2.setText("");
        }
        // Fields are only ever made visible here, never hidden. An empty field keeps the
        // visibility from the layout or from the record the reused view last showed, with its text cleared.
        if (!list.get(position).getLeave_time().equals("")) {
            hoder.time2.setVisibility(View.VISIBLE);
            String leaveFormatTime = DateUtils.formatDate3(list.get(position).getLeave_time());
            hoder.time2.setText(leaveFormatTime);
        } else {
            hoder.time2.setText("");
        }

        // Creation time is always formatted, with no empty check unlike the other time fields.
        String createTime = DateUtils.formatDate3(list.get(position).getCreate_time());
        hoder.createTime.setText(createTime);
        return view;
    }

    class ViewHoder {
        TextView subject_title, time1, address1, state1, time2, address2, state2,
                look_details, createTime;
    }
}
