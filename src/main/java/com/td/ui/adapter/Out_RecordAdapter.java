/*
 * Shows outing records in a list for the CheckOutRecord screen, one row per record with title,
 * arrival and leave address and time, and creation time. Rows reuse convert views through a
 * ViewHoder tag, so every bind must reset the visibility of empty fields. The arrival and leave
 * state labels call the screen's singIn with "arrive" or "leave" and the record id. The details
 * link opens MyWebView with the record's detail URL.
 */
package com.td.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.OutRecordInfo;
import com.td.utils.DateUtils;
import com.td.view.CheckOutRecord;
import com.td.view.MyWebView;

import java.util.List;

public class Out_RecordAdapter extends BaseAdapter {

    List<OutRecordInfo> list;
    /**
     * Kept as the concrete screen type because the row listeners call its singIn method.
     */
    CheckOutRecord context;

    public Out_RecordAdapter(List<OutRecordInfo> list, CheckOutRecord context) {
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHoder hoder = null;
        // A new row inflates out_record_item and stores its nine text views in the tag; a recycled
        // row takes them back from the tag.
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
        // The first four checks show and fill non-empty fields, and the next four hide empty ones
        // with GONE, so a recycled row cannot keep a value from an earlier record. Only an exact
        // empty string counts as missing. For example, an empty arrival address hides address1,
        // while a set leave time shows time2 formatted by DateUtils.formatDate3.
        if (!list.get(position).getArrive_address().equals("")) {
            hoder.address1.setVisibility(View.VISIBLE);
            hoder.address1.setText(list.get(position).getArrive_address());
        }
        if (!list.get(position).getArrive_time().equals("")) {
            hoder.time1.setVisibility(View.VISIBLE);
            String arriveFormatTime = DateUtils.formatDate3(list.get(position).getArrive_time());
            hoder.time1.setText(arriveFormatTime);
        }
        if (!list.get(position).getLeave_address().equals("")) {
            hoder.address2.setVisibility(View.VISIBLE);
            hoder.address2.setText(list.get(position).getLeave_address());
        }
        if (!list.get(position).getLeave_time().equals("")) {
            hoder.time2.setVisibility(View.VISIBLE);
            String leaveFormatTime = DateUtils.formatDate3(list.get(position).getLeave_time());
            hoder.time2.setText(leaveFormatTime);
        }
        if (list.get(position).getArrive_address().equals("")) {
            hoder.address1.setVisibility(View.GONE);
            hoder.address1.setText(list.get(position).getArrive_address());
        }
        if (list.get(position).getArrive_time().equals("")) {
            hoder.time1.setVisibility(View.GONE);
        }
        if (list.get(position).getLeave_address().equals("")) {
            hoder.address2.setVisibility(View.GONE);
        }
        if (list.get(position).getLeave_time().equals("")) {
            hoder.time2.setVisibility(View.GONE);
        }

        // Creation time is always formatted and shown; unlike the other times it has no empty
        // check.
        String createTime = DateUtils.formatDate3(list.get(position).getCreate_time());
        hoder.createTime.setText(createTime);
        // Listeners are set again on every bind so they use this call's position, not the position
        // a recycled row was first bound to.
        hoder.look_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyWebView.class);
                // MyWebView reads the detail URL under the "detail_url" key.
                intent.putExtra("detail_url", list.get(position).getDetail_url());
                context.startActivity(intent);
            }
        });
        hoder.state1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts arrival sign-in on the screen for this row's record id.
                context.singIn("arrive", list.get(position).getId());
            }
        });
        hoder.state2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts leave sign-in on the screen for this row's record id.
                context.singIn("leave", list.get(position).getId());
            }
        });
        return view;
    }

    class ViewHoder {
        TextView subject_title, time1, address1, state1, time2, address2, state2,
                look_details, createTime;
    }
}
