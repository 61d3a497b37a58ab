/*
 * Shows the devices bound to the logged-in user's NTKO authorization and lets the user apply for
 * use on this phone or unbind it. onCreate reads the server base URL, session cookie value, user
 * name and authorization code from the "login" preferences. getData then fetches the device list,
 * parses it with parseJsonData, fills either the list or the empty view, and sets the top-right
 * button from the top-level status. The button posts an apply request. A long press on this
 * phone's active row opens a confirm dialog, checks the local license through DocumentsLibrary,
 * and posts an unbind only when no license is found. A successful apply or unbind calls getData
 * again to refresh the screen.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.evtania.app.support.DocumentsLibrary;
import com.td.lib.BaseActivity;
import com.td.model.NtkoDeviceInfo;
import com.td.ui.adapter.NtkoDeviceOperateAdapter;
import com.td.utils.PhoneInfoUtils;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description NTKO操作界面
 */

public class NtkoOperateActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private SharedPreferences Shared;
    private String OaUrl, Psession, Uid;
    private String username, phpsessidName;
    private AnimationDrawable anim;
    private ImageView loading_iv;
    private LinearLayout loading_ll;
    private ProgressDialog progressDialog;
    private Button right_oeprate_btn;//右上角操作按钮

    private String authorization_code;//NTKO授权码

    private LinearLayout nodata_layout;
    private ListView listview;
    private NtkoDeviceOperateAdapter ntkoDeviceOperateAdapter;
    private NtkoDeviceInfo ntkoDeviceInfo;
    /**
     * Each request is kept so it can be cancelled: the list request in onDestroy, and the apply
     * and unbind requests from the progress dialog's cancel listener.
     */
    private RequestCall requestNtkoListCall;
    private RequestCall requestApplyUseNtkoCall;
    private RequestCall requestUnbindNtkoCall;

    /**
     * Each flag is set in its request's onBefore and cleared in its onAfter, so cancel is only
     * attempted on a call that is still in flight.
     */
    private boolean isRequestingApplyUseNtko = false;
    private boolean isRequestingUnbindNtko = false;
    private boolean isRequestingBindDeviceData = false;
    private AlertView alertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ntko_operate);
        // 变量初始化
        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
        username = Shared.getString("username", "");
        phpsessidName = getString(R.string.sessid_name);
        authorization_code = Shared.getString("authorization_code", "");
        // The progress dialog provided by BaseActivity is reused for both the apply and the unbind
        // requests.
        progressDialog = mpDialog;
        initView();
        getData();
    }

    private void initView() {
        right_oeprate_btn = (Button) findViewById(R.id.right_oeprate_btn);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        loading_ll = (LinearLayout) findViewById(R.id.loading_ll);
        loading_iv = (ImageView) findViewById(R.id.loading_iv);
        listview = (ListView) findViewById(R.id.listview);
        // The loading image's background must be an AnimationDrawable, or this cast fails; getData
        // starts it and stops it for each list request.
        anim = (AnimationDrawable) loading_iv.getBackground();
        if (progressDialog != null)
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (isRequestingApplyUseNtko && requestApplyUseNtkoCall != null) {
                        requestApplyUseNtkoCall.cancel();
                    }
                    if (isRequestingUnbindNtko && requestUnbindNtkoCall != null) {
                        requestUnbindNtkoCall.cancel();
                    }
                }
            });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores long presses before any list has loaded or when the list is empty. The
                // position indexes the list last loaded by getData, which is also the data the
                // adapter was given.
                if (ntkoDeviceInfo != null && ntkoDeviceInfo.getDeviceDataList().size() > 0) {
                    String status = ntkoDeviceInfo.getDeviceDataList().get(position).getStatus();
                    String imei = ntkoDeviceInfo.getDeviceDataList().get(position).getImei();

                    // Only a row with status "1" whose IMEI equals this phone's IMEI offers
                    // unbinding; long presses on every other row do nothing.
                    if ("1".equals(status)
                            && PhoneInfoUtils.getIMEI(context).equals(imei)) {//已生效的设备 并且是当前登录手机
                        unbindDeviceShow(position);
                    }
                }
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
    }

    /**
     * 判断当前手机的NTKO注册码是否已验证
     */
    public void checkNtkoBindStatus(final int position) {
        // Asks DocumentsLibrary whether a license for authorization_code is present on this
        // device. If one is found, the user is only told the device is already bound and nothing
        // is sent. If none is found, the row's IMEI is sent to the server to unbind. An invalid
        // code is only logged.
        DocumentsLibrary.getInstance().retrieveLicense(context, authorization_code, new DocumentsLibrary.LicenseCallback() {

            @Override
            public void onLicenseRetrieved(String userName, String software, int used, int limit, Date expiration) {//已验证NTKO 注册码成功
                Log.i(TAG, userName + ";" + software + ";" + used + ";" + limit + ";" + expiration.toString());
                ToastUtils.show(context, getString(R.string.already_bind_ntko_text));

            }

            @Override
            public void onLicenseNotFound() {//没有验证NTKO 注册码
                Log.i(TAG, "onLicenseNotFound");
                // The position is the long-pressed row, passed through unbindDeviceShow.
                String imei = ntkoDeviceInfo.getDeviceDataList().get(position).getImei();
                requestUnbindNtko(imei);
            }

            @Override
            public void onLicenseNotValid(String status) {//无效的注册码
                Log.i(TAG, "onLicenseNotValid");
            }
        });
    }

    public void OnBackToMain(View view) {
        finish();
    }

    public void onRightOperateClick(View view) {
        requestApplyUseNtko();
    }

    /**
     * 卸载设备确认框
     */
    private void unbindDeviceShow(final int itemPosition) {
        // Alert-style dialog with a single extra button, which reports index 0 to the listener;
        // index -1 and any other value do nothing.
        alertView = new AlertView.Builder()
                .setContext(NtkoOperateActivity.this)
                .setStyle(AlertView.Style.Alert)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.dialog_unbind_device))
                .setOthers(new String[]{getString(R.string.unbind_device)})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case -1:
                                break;

                            case 0:
                                // Checks again that a list is loaded before starting the license
                                // check for the long-pressed row.
                                if (ntkoDeviceInfo != null && ntkoDeviceInfo.getDeviceDataList().size() > 0) {
                                    checkNtkoBindStatus(itemPosition);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }).build().setCancelable(true);
        alertView.show();
    }

    /**
     * 卸载NTKO
     */
    private void requestUnbindNtko(final String imei) {
        // POSTs user_id and the row's IMEI to OaUrl plus the unbind path. Authentication is a
        // cookie built as the name from R.string.sessid_name, then "=", then the stored session
        // value.
        requestUnbindNtkoCall = OkHttpUtils
                .post()
                .url(OaUrl + getString(R.string.apply_unbind_ntko_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("user_id", username)
                .addParams("imei", imei)
                .build();
        requestUnbindNtkoCall.execute(new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The flag and the dialog are set here and undone in onAfter, so the dialog's
                // cancel listener knows this call can be aborted.
                isRequestingUnbindNtko = true;
                progressDialog.setMessage(getString(R.string.dialog_unbinding_ntko));
                progressDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, getString(R.string.operate_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // Expects a JSON object with string fields code and msg. msg is toasted in either
                // case, but only code "200" reloads the list. A body that is not such JSON is only
                // logged.
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    if ("200".equals(code)) {
                        ToastUtils.show(context, msg);
                        getData();
                    } else {
                        ToastUtils.show(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                isRequestingUnbindNtko = false;
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 申请使用nkto
     */
    private void requestApplyUseNtko() {
        // Registers this phone. Sends user_id, this phone's IMEI, a device label made of
        // PhoneInfoUtils.getManufacturer() and getMobile() joined by a space, and type "2".
        requestApplyUseNtkoCall = OkHttpUtils
                .post()
                .url(OaUrl + getString(R.string.apply_use_ntko_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("user_id", username)
                .addParams("imei", PhoneInfoUtils.getIMEI(getApplicationContext()))
                .addParams("device", PhoneInfoUtils.getManufacturer() + " " + PhoneInfoUtils.getMobile())
                .addParams("type", "2")
                .build();
        requestApplyUseNtkoCall.execute(new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                isRequestingApplyUseNtko = true;
                progressDialog.setMessage(getString(R.string.dialog_applying_use_ntko));
                progressDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, getString(R.string.operate_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    if ("200".equals(code)) {
                        ToastUtils.show(context, msg);
                        // Hides the apply button at once on success; the getData that follows sets
                        // it again from the fresh status.
                        right_oeprate_btn.setVisibility(View.GONE);
                        getData();
                    } else {
                        ToastUtils.show(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                isRequestingApplyUseNtko = false;
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 获取已绑定手机信息
     */
    private void getData() {
        // GET with user_id and this phone's IMEI; the response decides the list contents, the
        // empty view and the apply button.
        requestNtkoListCall = OkHttpUtils
                .get()
                .url(OaUrl + getString(R.string.ntko_list_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("user_id", username)
                .addParams("imei", PhoneInfoUtils.getIMEI(getApplicationContext()))
                .build();
        requestNtkoListCall.execute(new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                isRequestingBindDeviceData = true;
                loading_ll.setVisibility(View.VISIBLE);

                // Stops first because AnimationDrawable.start does nothing while the animation is
                // already running, so this restarts it from the first frame.
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                }

                anim.start();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, getString(R.string.get_data_error));
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("result：" + response);
                ntkoDeviceInfo = parseJsonData(response);

                if (ntkoDeviceInfo != null) {

                    if (ntkoDeviceInfo.getDeviceDataList().size() > 0) {
                        nodata_layout.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);

                        // The adapter is created once. Later refreshes swap its data with
                        // replaceAll, so the ListView keeps the same adapter.
                        if (ntkoDeviceOperateAdapter == null) {
                            ntkoDeviceOperateAdapter = new NtkoDeviceOperateAdapter(context,
                                    R.layout.item_lv_bind_ntko, ntkoDeviceInfo.getDeviceDataList());
                            listview.setAdapter(ntkoDeviceOperateAdapter);
                        } else {
                            ntkoDeviceOperateAdapter.replaceAll(ntkoDeviceInfo.getDeviceDataList());
                        }
                    } else {
                        nodata_layout.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }

                    // Runs for empty and non-empty lists alike, so the apply button follows the
                    // top-level status in both cases.
                    handleRightOperateBtn(ntkoDeviceInfo.getStatus());

                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Clears the flag so onDestroy does not cancel a finished call, and hides the
                // loading area whether the request succeeded or failed.
                isRequestingBindDeviceData = false;
                anim.stop();
                loading_ll.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 解析
     */
    private NtkoDeviceInfo parseJsonData(String strResult) {
        // Expects the form {"status": ..., "items": [{apply_time, check_time, device, imei,
        // status}, ...]}; a missing key throws JSONException, which is logged. The object created
        // at the top is returned in every case, with status and list set only if parsing reached
        // the end.
        NtkoDeviceInfo ntkoDeviceInfo = null;
        try {
            ntkoDeviceInfo = new NtkoDeviceInfo();
            JSONObject json = new JSONObject(strResult);
            String status = json.getString("status");
            JSONArray jsonArray = json.getJSONArray("items");
            List<NtkoDeviceInfo.DeviceData> deviceDataList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // DeviceData is an inner class, so each instance has to be created through the
                // outer ntkoDeviceInfo.
                NtkoDeviceInfo.DeviceData deviceData = ntkoDeviceInfo.new DeviceData();
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String apply_time = jsonObj.getString("apply_time");
                String check_time = jsonObj.getString("check_time");
                String device = jsonObj.getString("device");
                String imei = jsonObj.getString("imei");
                String deviceStatus = jsonObj.getString("status");
                deviceData.setApply_time(apply_time);
                deviceData.setCheck_time(check_time);
                deviceData.setDevice(device);
                deviceData.setImei(imei);
                deviceData.setStatus(deviceStatus);
                deviceDataList.add(deviceData);
            }
            // Status and list are stored only after every item has parsed.
            ntkoDeviceInfo.setStatus(status);
            ntkoDeviceInfo.setDeviceDataList(deviceDataList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ntkoDeviceInfo;
    }

    /**
     * 处理右上角操作按钮
     */
    private void handleRightOperateBtn(String status) {
        // For example, status "0" shows the apply button, while "1", any other value or null hides
        // it.
        if ("0".equals(status)) {//没可用授权
            right_oeprate_btn.setVisibility(View.VISIBLE);//显示申请按钮
        } else {
            right_oeprate_btn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the list request is cancelled here; the apply and unbind requests are cancelled
        // only from the progress dialog.
        if (isRequestingBindDeviceData && requestNtkoListCall != null) {
            requestNtkoListCall.cancel();
        }
        super.onDestroy();
    }
}
