/*
 * Lists the user's saved phrases and lets them be created, edited or deleted. onCreate reads the
 * server URL, session and user id, wires the buttons and pull-to-refresh, then calls getData.
 * getData sends a GET for the phrase list with a session cookie and a "p" parameter of
 * uid;session, and turns the reply into PhaseInfo objects through parseJson. A long press opens a
 * menu that either starts PhraseActivity for editing or posts a delete request, and the save
 * button starts the same activity for creating. When PhraseActivity returns RESULT_OK the list is
 * reloaded, and cancelling the progress dialog cancels whichever request its flag marks as
 * running.
 */
package com.td.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.TongDagov.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.td.lib.BaseActivity;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.model.PhaseInfo;
import com.td.ui.adapter.PhraseAdapter;
import com.td.utils.GsonUtils;
import com.td.utils.ToastUtils;
import com.td.view.PhraseActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PhraseListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnCancelListener {
    //请求码
    private final int CREATE_REQUEST_CODE = 101;
    /**
     * These request codes let onActivityResult tell a return from creating apart from a return
     * from editing; both lead to a reload when the result is OK.
     */
    private final int EDIT_REQUEST_CODE = 102;

    private Button back_btn, save_btn;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private PhraseAdapter phraseAdapter;
    /**
     * Latest parsed list; it is replaced on each load response and shrunk by a successful delete.
     * Positions from the list view index into it.
     */
    private List<PhaseInfo> phraseInfos;
    /**
     * Set in onBefore and cleared in onAfter of the matching request, so onCancel only cancels a
     * request that is in flight.
     */
    private boolean isLoadingData;
    private RequestCall requestCall, requestDeleteCall;
    private boolean isDeleting = false;
    private ProgressDialog progressDialog;

    //固定不变SharedPreferences属性
    private String OaUrl, Psession, Uid;
    private SharedPreferences Shared;
    String phpsessidName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase);
        // The progress dialog is BaseActivity's mpDialog; registering this activity as its cancel
        // listener lets the user back out of a running request.
        progressDialog = mpDialog;
        progressDialog.setOnCancelListener(this);
        readSPData();
        initView();
        // Shows the refresh header before the first load; getData's onAfter closes it again.
        pullToRefreshListView.setRefreshing(true);
        getData();

    }

    /**
     * 读取shareperference数据
     */
    private void readSPData() {
        Shared = getSharedPreferences("login", Activity.MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
        // Cookie name for the session, paired with Psession in the header of both requests.
        phpsessidName = getString(R.string.sessid_name);
    }

    private void initView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        save_btn = (Button) findViewById(R.id.save_btn);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.prtlistview);
        listView = pullToRefreshListView.getRefreshableView();

        back_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        // A long press on a row opens the edit/delete menu.
        listView.setOnItemLongClickListener(this);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_btn:
                Intent intent = new Intent(context, PhraseActivity.class);
                intent.putExtra("type", "create");
                startActivityForResult(intent, CREATE_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the press even when the list is empty, in which case no menu
        // appears.
        if (phraseInfos == null || phraseInfos.size() <= 0) {
            return true;
        }
        showOperateDialog(position);
        return true;
    }

    private void showOperateDialog(final int position) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(getString(R.string.choice_operate))
                .setItems(getResources().getStringArray(R.array.phrase_items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index within the phrase_items array: 0 edits the phrase, 1
                        // deletes it.
                        switch (which) {
                            case 0:    //编辑
                                PhaseInfo phaseInfo = phraseInfos.get(position);
                                Intent intent = new Intent(context, PhraseActivity.class);
                                intent.putExtra("type", "edit");
                                // The PhaseInfo travels as an intent extra, so it has to be
                                // Serializable or Parcelable.
                                intent.putExtra("phaseInfo", phaseInfo);
                                startActivityForResult(intent, EDIT_REQUEST_CODE);
                                break;
                            case 1:   //删除
                                requestDeletePhrase(position);
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 删除
     *
     * @param position
     */
    private void requestDeletePhrase(final int position) {
        // The item is read when the request is built; position is kept so the row can be removed
        // after the server confirms.
        PhaseInfo info = phraseInfos.get(position);
        requestDeleteCall = OkHttpUtils.post().url(OaUrl + getString(R.string.delete_phrase_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("p", Uid + ";" + Psession)
                .addParams("q_id", info.getQ_id())
                .build();
        requestDeleteCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                isDeleting = true;
                if (progressDialog != null) {
                    progressDialog.setMessage(getString(R.string.dialog_deleting));
                    progressDialog.show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, getString(R.string.toast_delete_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("删除结果：" + response);
                //{"code":"ok"} 表示删除成功
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Only a "code" of "ok" counts as success: {"code":"ok"} removes the row at
                    // position from both the backing list and the adapter, while any other code
                    // leaves the list as it is.
                    if ("ok".equals(code)) {   //删除成功
                        ToastUtils.show(context, getString(R.string.toast_delete_success));
                        phraseInfos.remove(position);
                        phraseAdapter.remove(position);
                    } else {
                        ToastUtils.show(context, getString(R.string.toast_delete_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                isDeleting = false;
                // onAfter follows the response or error callback, so the dialog is closed and the
                // flag reset after either outcome.
                progressDialog.dismiss();
            }
        });
    }

    private void getData() {
        requestCall = OkHttpUtils.get().url(OaUrl + getString(R.string.phrase_list_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("p", Uid + ";" + Psession)
                .build();
        requestCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                isLoadingData = true;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, getString(R.string.request_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // The parsed list replaces phraseInfos even when it is empty, but the adapter is
                // only touched when there is at least one item: the first such load creates it,
                // and later ones refill it with replaceAll.
                phraseInfos = parseJson(response);
                if (phraseInfos != null && phraseInfos.size() > 0) {
                    if (phraseAdapter == null) {
                        phraseAdapter = new PhraseAdapter(context, R.layout.item_phrase_lv, phraseInfos);
                        listView.setAdapter(phraseAdapter);
                    } else {
                        phraseAdapter.replaceAll(phraseInfos);
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                isLoadingData = false;
                // Closes the pull-to-refresh header whether the load succeeded or failed.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private List<PhaseInfo> parseJson(String data) {
        List<PhaseInfo> phaseInfos1 = new ArrayList<>();
        PhaseInfo phaseInfo;
        try {
            Gson gson = GsonUtils.getInstance();
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(data);
            // Anything other than a top-level array yields an empty list; a failure partway
            // through returns the items parsed so far.
            if (jsonElement.isJsonArray()) {
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                Iterator<JsonElement> iterator = jsonArray.iterator();
                while (iterator.hasNext()) {
                    JsonElement jsonElement1 = iterator.next();
                    // Each element is mapped onto a PhaseInfo through the Gson instance from
                    // GsonUtils.
                    phaseInfo = gson.fromJson(jsonElement1, PhaseInfo.class);
                    phaseInfos1.add(phaseInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phaseInfos1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Each request is cancelled only while its own flag is set, so cancelling the dialog while
        // nothing is running does nothing.
        if (isLoadingData && requestCall != null) {
            requestCall.cancel();
        }
        if (isDeleting && requestDeleteCall != null) {
            requestDeleteCall.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CREATE_REQUEST_CODE:    //  create

                // Any other result code, such as the editor being backed out of, leaves the list
                // untouched.
                if (resultCode == Activity.RESULT_OK) {
                    pullToRefreshListView.setRefreshing(true);
                    getData();
                }
                break;
            case EDIT_REQUEST_CODE:      // edit
                if (resultCode == Activity.RESULT_OK) {
                    pullToRefreshListView.setRefreshing(true);
                    getData();
                }
                break;
        }
    }
}
