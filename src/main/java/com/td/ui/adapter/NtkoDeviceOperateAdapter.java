/*
 * Fills each list row with one device's application record: apply and approval times formatted by
 * DateUtils, the device name, and a colored approval status. The row for the device this app runs
 * on gets a "(本机)" suffix, found by comparing the record's IMEI with the one PhoneInfoUtils reads
 * from this phone.
 */
package com.td.ui.adapter;

import android.content.Context;

import com.android.TongDagov.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.td.model.NtkoDeviceInfo;
import com.td.utils.DateUtils;
import com.td.utils.PhoneInfoUtils;

import java.util.List;

public class NtkoDeviceOperateAdapter extends EnhancedQuickAdapter<NtkoDeviceInfo.DeviceData> {

    public NtkoDeviceOperateAdapter(Context context,int layout,List<NtkoDeviceInfo.DeviceData> list){
        super(context,layout,list);
    }

    @Override
    protected void convert(BaseAdapterHelper baseAdapterHelper, NtkoDeviceInfo.DeviceData item,
                           boolean isPosition) {
        baseAdapterHelper.setText(R.id.apply_time_tv,context.getString(R.string.apply_time)+
                DateUtils.formatDate3(item.getApply_time()));
        baseAdapterHelper.setText(R.id.approval_time_tv,context.getString(R.string.approval_time)+
                DateUtils.formatDate3(item.getCheck_time()));

        String deviceImei = item.getImei();
        String currentImei = PhoneInfoUtils.getIMEI(context);
        // The current IMEI is read on every row bind, and equals is called on it. A record whose
        // IMEI is missing or different just shows the plain device name.
        if(currentImei.equals(deviceImei)){
            baseAdapterHelper.setText(R.id.device_info_tv,item.getDevice()+"(本机)");
        }else{
            baseAdapterHelper.setText(R.id.device_info_tv,item.getDevice());
        }

        // Status codes "0", "1" and "2" map to pending, approved and rejected text in orange,
        // green and red. Any other value sets neither the text nor the color of status_tv.
        String status = item.getStatus();
        if ("0".equals(status)) {//审批中
            baseAdapterHelper.setText(R.id.status_tv,context.getString(R.string.applying_ntko));
            baseAdapterHelper.setTextColorRes(R.id.status_tv,android.R.color.holo_orange_light);
        } else if ("1".equals(status)) {//已通过
            baseAdapterHelper.setText(R.id.status_tv,context.getString(R.string.ntko_approval_pass));
            baseAdapterHelper.setTextColorRes(R.id.status_tv,R.color.ntko_green);
        } else if ("2".equals(status)) {//未通过
            baseAdapterHelper.setText(R.id.status_tv,context.getString(R.string.ntko_approval_no_pass));

            baseAdapterHelper.setTextColorRes(R.id.status_tv,android.R.color.holo_red_light);
        }
    }
}
