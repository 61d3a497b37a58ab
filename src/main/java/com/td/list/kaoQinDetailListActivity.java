/*
 * Shows one user's attendance details for a chosen month in an expandable list, under a header
 * with avatar, name, description and a month picker. onCreate reads the saved login session and
 * the intent extras, then initView builds the header, wires the listeners and fetches data. A
 * pull-to-refresh, a month change or an OK result from the patch-card screen all lead back to
 * getData, which sends a GET carrying the session cookie and fills the header and adapter from the
 * parsed JSON. The month string, the last parsed response and the adapter are fields shared by
 * these callbacks.
 */
package com.td.list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.td.lib.BaseActivity;
import com.td.model.KaoqinDetailInfo;
import com.td.ui.adapter.KaoQinDetailAdapter;
import com.td.utils.DateUtils;
import com.td.utils.GsonUtils;
import com.td.utils.NetworkUtils;
import com.td.utils.ToastUtils;
import com.td.view.PatchCardActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class kaoQinDetailListActivity extends BaseActivity {
    private Button btnBack;
    private Button team_statistics_btn;
    private SmartRefreshLayout refreshLayout;
    private ExpandableListView expandable_listview;
    private View heardView;
    private LinearLayout nodata_layout;
    private CircleImageView avatar_civ;
    private TextView name_tv;
    private TextView duties_tv;
    private LinearLayout date_ll;
    private TextView date_tv;

    private SharedPreferences Shared;
    private String Psession;
    private String Uid;
    private String OaUrl;
    private String phpsessidName;

    /**
     * Month sent as the "month" request parameter and shown in date_tv; it is always produced by
     * DateUtils.formatMillsToYM unless the caller passed its own value.
     */
    private String currDateYD;
    private String user_id;
    private boolean isShowRightBtn;
    /**
     * Passed to the adapter; true only when the stored UID is non-empty and equals the requested
     * user_id.
     */
    private boolean isLoginUser;

    private RequestCall requestCall;

    private KaoQinDetailAdapter kaoQinDetailAdapter;

    /**
     * Last parsed response, kept so the child-click listener can map list positions back to data
     * rows.
     */
    private KaoqinDetailInfo kaoqinDetailInfo;

    /**
     * Identifies the patch-card screen's result in onActivityResult.
     */
    private final int JUMP_REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kao_qin_detail_list);

        Shared = getSharedPreferences("login", MODE_PRIVATE);
        Psession = Shared.getString("Psession", "");
        OaUrl = Shared.getString("OaUrl", "");
        Uid = Shared.getString("UID", "");
        phpsessidName = getString(R.string.sessid_name);

        Intent intent = getIntent();
        String dateExtra = intent.getStringExtra("currDateYD");
        user_id = intent.getStringExtra("user_id");
        isShowRightBtn = intent.getBooleanExtra("isShowRightBtn", false);
        // A missing or empty "currDateYD" extra falls back to the current month.
        if (!TextUtils.isEmpty(dateExtra)) {
            currDateYD = dateExtra;
        } else {
            currDateYD = DateUtils.formatMillsToYM(System.currentTimeMillis());
        }

        // The emptiness check stops an empty stored UID from matching an empty user_id extra; a
        // null user_id never matches because equals(null) is false.
        if (!TextUtils.isEmpty(Uid) && Uid.equals(user_id)) {
            isLoginUser = true;
        } else {
            isLoginUser = false;
        }

        initView();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        team_statistics_btn = (Button) findViewById(R.id.team_statistics_btn);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        expandable_listview = (ExpandableListView) findViewById(R.id.expandable_listview);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);

        // Inflated without a parent and attached below with addHeaderView, before getData ever
        // sets an adapter.
        heardView = View.inflate(context, R.layout.header_kaoqin_detail_elv, null);
        avatar_civ = (CircleImageView) heardView.findViewById(R.id.avatar_civ);
        name_tv = (TextView) heardView.findViewById(R.id.name_tv);
        duties_tv = (TextView) heardView.findViewById(R.id.duties_tv);
        date_ll = (LinearLayout) heardView.findViewById(R.id.date_ll);
        date_tv = (TextView) heardView.findViewById(R.id.date_tv);

        // This is only the initial visibility; each successful response resets it from
        // show_total_btn.
        if (isShowRightBtn) {
            team_statistics_btn.setVisibility(View.VISIBLE);
        } else {
            team_statistics_btn.setVisibility(View.GONE);
        }

        date_tv.setText(currDateYD);
        expandable_listview.addHeaderView(heardView);

        setViewListener();

        // autoRefresh in setViewListener also triggers the refresh listener, which calls getData
        // again after its 200 ms delay.
        getData();
    }

    private void setViewListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        team_statistics_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeamStatisticsListAct.class);
                intent.putExtra("currDateYD", currDateYD);
                startActivity(intent);
            }
        });

        date_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateBottomDialog();
            }
        });

        expandable_listview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The adapter keeps its own record of expanded groups, kept in step by this
                // listener and the expand listener below.
                kaoQinDetailAdapter.removeExpandedItem(groupPosition);
            }
        });

        expandable_listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                kaoQinDetailAdapter.addExpandedItem(groupPosition);
            }
        });

        expandable_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only children of groups typed "queka" open the patch-card screen, with that
                // child's date; the result comes back through onActivityResult.
                if(kaoqinDetailInfo != null) {
                    List<KaoqinDetailInfo.DatasBean> datas = kaoqinDetailInfo.getDatas();
                    if (datas != null && datas.size() > 0) {
                        if ("queka".equals(datas.get(groupPosition).getType())) {
                            Intent intent = new Intent(context, PatchCardActivity.class);
                            intent.putExtra("date", datas.get(groupPosition).getList().get(childPosition).getDate());
                            startActivityForResult(intent, JUMP_REQUEST_CODE);
                        }
                    }
                }
                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });

        //设置不可以上拉加载
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The network check is delayed 200 ms after the pull starts; with no connection
                // the spinner must be stopped here, since no request will run onAfter.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            ToastUtils.show(context, getString(R.string.network_not_connection));
                            // The outer field is named explicitly because the callback parameter
                            // shadows it.
                            kaoQinDetailListActivity.this.refreshLayout.finishRefresh();
                            return;
                        }
                        getData();
                    }
                }, 200);
            }
        });
        // Shows the refresh spinner and fires the listener above, so the page loads with the
        // spinner visible.
        refreshLayout.autoRefresh();
    }

    private void showDateBottomDialog() {
        DatePickDialog dialog = new DatePickDialog(context);
        //设置上下年分限制
        dialog.setYearLimt(5);
        //设置标题
        dialog.setTitle(context.getString(R.string.choice));
        //设置类型
        dialog.setType(DateType.TYPE_YM);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // The picked date is reformatted the same way as the default month, then
                // autoRefresh reloads through the refresh listener with the new month.
                currDateYD = DateUtils.formatMillsToYM(date.getTime());
                date_tv.setText(currDateYD);
                refreshLayout.autoRefresh();
            }
        });
        dialog.show();
    }

    private void getData() {
        // The URL is OaUrl plus the path resource. The session goes both in a cookie named by
        // sessid_name and in "p"; for example, Uid "12" and Psession "abc" give the cookie
        // "<sessid_name>=abc" and p=12;abc.
        requestCall = OkHttpUtils.get().url(OaUrl + getString(R.string.kaoqin_detail_list_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("p", Uid + ";" + Psession)
                .addParams("month", currDateYD)
                .addParams("user_id", user_id)
                .build();
        requestCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only a toast is shown; the header and list keep their previous
                // contents.
                ToastUtils.show(context, getString(R.string.request_error));
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = GsonUtils.getInstance();
                // A null result, as Gson returns for empty input, shows the no-data layout instead
                // of the list.
                kaoqinDetailInfo = gson.fromJson(response, KaoqinDetailInfo.class);
                if (kaoqinDetailInfo != null) {
                    nodata_layout.setVisibility(View.GONE);
                    expandable_listview.setVisibility(View.VISIBLE);

                    // The avatar value is a path appended to OaUrl.
                    ImageLoader.getInstance().displayImage(OaUrl + kaoqinDetailInfo.getAvatar(), avatar_civ);
                    name_tv.setText(kaoqinDetailInfo.getUser_name());
                    duties_tv.setText(kaoqinDetailInfo.getDesc());

                    List<KaoqinDetailInfo.DatasBean> datas = kaoqinDetailInfo.getDatas();
                    if (datas != null && datas.size() > 0) {
                        // The adapter is created on the first response with rows. Later responses
                        // hand the new rows to removeAll, and a response without rows passes it a
                        // new empty list.
                        if (kaoQinDetailAdapter == null) {
                            kaoQinDetailAdapter = new KaoQinDetailAdapter(context, datas, isLoginUser);
                            expandable_listview.setAdapter(kaoQinDetailAdapter);
                        } else {
                            kaoQinDetailAdapter.removeAll(datas);
                        }
                    } else if (kaoQinDetailAdapter != null) {
                        kaoQinDetailAdapter.removeAll(new ArrayList<KaoqinDetailInfo.DatasBean>());
                    }
                    // The server flag "1" shows the team button, overriding the isShowRightBtn
                    // extra.
                    if ("1".equals(kaoqinDetailInfo.getShow_total_btn())) {
                        team_statistics_btn.setVisibility(View.VISIBLE);
                    } else {
                        team_statistics_btn.setVisibility(View.GONE);
                    }
                } else {
                    nodata_layout.setVisibility(View.VISIBLE);
                    expandable_listview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // onAfter runs after both onResponse and onError, so the refresh spinner stops
                // either way.
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the patch-card screen was opened from this list and reports RESULT_OK.
        if (requestCode == JUMP_REQUEST_CODE && resultCode == RESULT_OK) {
            getData();
        }
    }
}
