/*
 * Shows a leave-request form whose type field opens a PickDialog. onCreate builds the choices from
 * the leavelist string array before binding the view, and tapping the type field passes those
 * choices and the TextView to the dialog.
 */
package com.td.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.model.DataInfo;
import com.td.ui.widget.PickDialog;

import java.util.ArrayList;

public class NewLeaveActivity extends BaseActivity implements View.OnClickListener {
    private String[] leavearray; // 请假数组
    private ArrayList<DataInfo> leavelist;

    private TextView type;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.new_leave_layout);

        leavearray = getResources().getStringArray(R.array.leavelist); // 初始化请假类型
        leavelist = new ArrayList<DataInfo>();
        initData();

        initView();
    }

    private void initView() {
        type = (TextView) findViewById(R.id.type);
        type.setOnClickListener(this);

    }

    private void initData() {

        // Each key is the item's index as text. The first type, for example, gets key "0".
        for (int i = 0; i < leavearray.length; i++) {
            DataInfo d = new DataInfo();
            d.setKey(String.valueOf(i));
            d.setValue(leavearray[i]);
            leavelist.add(d);
        }

    }

    /**
     * Not bound in code here; it takes a View, so it can be used as a layout onClick handler.
     */
    public void OnBackToList(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type:
                PickDialog dialog = new PickDialog(NewLeaveActivity.this, "请选择请假类型", type);
                dialog.show();
                // Called after show(), with the same prebuilt list each time the field is tapped.
                dialog.initListViewData(leavelist);
                break;

            default:
                break;
        }

    }
}
