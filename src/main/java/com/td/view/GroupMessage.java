/*
 * Shows a chat group's details: its name, member count, remark, introduction, subject, a member
 * grid, a pin switch and clear and quit or disband actions. onCreate reads the group id from the
 * launching intent and the server base and session from preferences, then showGroupTask runs
 * showJson in the background, which fills the group fields and returns member maps that
 * onPostExecute puts in the shared list behind MyListAdapter. Pinning, clearing and quitting or
 * disbanding each post to the same endpoint with a different "A" action, showing the loading
 * overlay from onBefore to onAfter. A manager (is_group_mamage "1") gets a trailing add cell and
 * long-press delete, and removals or picker results reload the info.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.lib.AsyncImageLoader;
import com.td.lib.BaseActivity;
import com.td.utils.CrashHandler;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessage extends BaseActivity {
	private final String TAG = this.getClass().getSimpleName();
	private GridView gridview;
	private MyListAdapter adapter;
	private String uploadurl;
	/**
	 * Server base from preferences; every request goes to OaUrl + weburl, and showJson puts
	 * relative avatar paths after it.
	 */
	private String OaUrl;
	private String group_name;
	private String group_id;
	// 群简介
	private String group_introduction;
	// 群备注
	private String group_remark;
	private String group_subject;
	private String group_user_num;
	/**
	 * "1" when the group is pinned; set by showJson and applied to the switch in onPostExecute.
	 */
	private String is_top;
	/**
	 * "1" for a manager, "0" for a plain member; it is set only by showJson, so it stays null
	 * until an info reply has been parsed.
	 */
	private String is_group_mamage;
	private String weburl;
	/**
	 * Loading overlay holding the animated image; shown before each request and hidden in onAfter
	 * or after a successful load.
	 */
	private RelativeLayout layout;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private SwitchButton msgTopSwitchBtn;
	private RelativeLayout msg_clear_rl;
	private RelativeLayout quit_or_disband_group_rl;
	private Button editbtn;
	private TextView groupname;
	private TextView groupsize;
	private TextView remark;
	private TextView group_introduction_text;
	private TextView subject;
	private TextView quit_or_disband_text_tv;

	// 是否清空了该群的消息标识，true：是；false：否。
	private boolean isClearGroupMsg = false;
	// 是否进行退群或者解散群操作，true：是；false：否。
	private boolean isQuitOrDisbandGroupOperate = false;

	private SharedPreferences Shared;
	private String phpsessidName;
	/**
	 * Session value sent on every request as a Cookie header named by phpsessidName.
	 */
	private String Psession;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Last pin or unpin call, kept so that a new toggle can cancel one still pending.
	 */
	private RequestCall requestCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupmessage);
		// Crash handling is set up before any intent or network work.
		CrashHandler.getInstance().init(this);
		Intent intent = getIntent();
		// 群的ID
		group_id = intent.getStringExtra("q_uid");
		group_name = intent.getStringExtra("group_name");
		asyncImageLoader = new AsyncImageLoader();
		// getinit only binds views and listeners, and group_name is already read, so the header
		// shows the name before any reply.
		getinit();

		// "login" holds the server base URL, the session value and the user ID read below.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		phpsessidName = getString(R.string.sessid_name);
		OaUrl = Shared.getString("OaUrl", "");
		weburl = getString(R.string.url_group_manage);
		Psession = Shared.getString("Psession", "");
		// Uid is only sent as user_uid by clearAllMessage.
		Uid = Shared.getString("UID", "");

		layout = (RelativeLayout) findViewById(R.id.loading_relativelayout);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		// This instance is replaced at once by the image's background, which must be an
		// AnimationDrawable or the cast throws.
		anim = new AnimationDrawable();
		layout.setVisibility(View.VISIBLE);
		loadinggif.setVisibility(View.VISIBLE);
		anim = (AnimationDrawable) loadinggif.getBackground();
		// Stopping before starting makes the animation restart from its first frame.
		anim.stop();
		anim.start();
		new showGroupTask().execute();
	}

	private void getinit() {
		msg_clear_rl = (RelativeLayout) findViewById(R.id.msg_clear_rl);
		msgTopSwitchBtn = (SwitchButton) findViewById(R.id.msg_top_switch_button);
		// The mask consumes every touch (onTouch returns true), so views beneath it get no touch
		// events.
		View guideMask = findViewById(R.id.load_mask_view);
		quit_or_disband_group_rl = (RelativeLayout) this.findViewById(R.id.quit_or_disband_group_rl);
		quit_or_disband_text_tv = (TextView) this.findViewById(R.id.quit_or_disband_text_tv);
		// 编辑入口
		editbtn = (Button) findViewById(R.id.imageButton1);
		gridview = (GridView) findViewById(R.id.humenlist_gridview);
		groupname = (TextView) findViewById(R.id.groupname);
		// The intent may carry no name; the server's name replaces it in onPostExecute.
		if (group_name != null)
			groupname.setText(group_name);
		groupsize = (TextView) findViewById(R.id.groupsize);
		remark = (TextView) findViewById(R.id.remark);
		group_introduction_text = (TextView) findViewById(R.id.group_introduction);
		subject = (TextView) findViewById(R.id.subject);
		editbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editMess();
			}
		});

		guideMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		editbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editMess();
			}
		});
		// onPostExecute sets the loaded state with setCheckedNoEvent, so this listener fires only
		// on the user's toggles and never on the initial load.
		msgTopSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				requestMsgTopOperate(isChecked);
			}
		});
		msg_clear_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(getString(R.string.prompt)).setMessage(getString(R.string.alert_msg_clear))
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								clearAllMessage();
							}
						}).create().show();
			}
		});
		quit_or_disband_group_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If is_group_mamage is neither "1" nor "0", for example still null before the
				// info reply, the dialog shows an empty message and OK sends nothing.
				String message = "";
				if ("1".equals(is_group_mamage)) {
					message = getString(R.string.distand_group_alert_msg);
				} else if ("0".equals(is_group_mamage)) {
					message = getString(R.string.quit_group_alert_msg);
				}

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setTitle(getString(R.string.prompt)).setMessage(message)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if ("1".equals(is_group_mamage)) {
									requestQuitOrDisbandGroup(true);
								} else if ("0".equals(is_group_mamage)) {
									requestQuitOrDisbandGroup(false);
								}
							}
						}).create().show();
			}
		});
	}

	private String Uid;
	private static final int USERVIEW = 1;

	/**
	 * 请求解散或者退出群操作
	 */
	private void requestQuitOrDisbandGroup(final boolean isGroupCreater) {
		// "deletegroup" disbands the group for its manager and "deleteuser" removes the current
		// user; both are sent with group_id and the session cookie.
		String A = "";
		if (isGroupCreater) {
			A = "deletegroup";
		} else {
			A = "deleteuser";
		}
		OkHttpUtils.post().url(OaUrl + weburl).addHeader("Cookie", phpsessidName + "=" + Psession).addParams("A", A)
				.addParams("group_id", group_id).build().execute(new StringCallback() {
					@Override
					public void onBefore(Request request, int id) {
						super.onBefore(request, id);
						layout.setVisibility(View.VISIBLE);
						// A running animation is stopped first so that start() replays it from the
						// beginning.
						if (anim.isRunning()) {
							anim.stop();
						}
						anim.start();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject result = new JSONObject(response);
							String status = result.getString("status");
							if ("ok".equalsIgnoreCase(status)) {
								// On success this screen ends here with result code 112; the flag
								// is read only by the back paths, which are not reached after
								// finish().
								isQuitOrDisbandGroupOperate = true;
								if (isGroupCreater) {
									ToastUtils.show(context, getString(R.string.disband_group_success));
								} else {
									ToastUtils.show(context, getString(R.string.quit_group_success));
								}
								setResult(112);
								finish();
							} else {
								if (isGroupCreater) {
									ToastUtils.show(context, getString(R.string.disband_group_failure));
								} else {
									ToastUtils.show(context, getString(R.string.quit_group_text));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						Log.e(TAG, e.getMessage());
						ToastUtils.show(context, getString(R.string.request_error));
					}

					@Override
					public void onAfter(int id) {
						// onAfter runs after both success and error, so the overlay is always
						// hidden once the call ends.
						super.onAfter(id);
						anim.stop();
						layout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 设置或者取消消息置顶
	 *
	 * @param isTop
	 *            true：置顶；false：取消。
	 */
	private void requestMsgTopOperate(final boolean isTop) {
		// Cancelling the previous call means quick repeated toggles leave only the latest request
		// to be answered.
		if (requestCall != null) {
			requestCall.cancel();
		}
		String A = "";
		if (isTop) {
			A = "top";
		} else {
			A = "nottop";
		}
		requestCall = OkHttpUtils.post().url(OaUrl + weburl).addHeader("Cookie", phpsessidName + "=" + Psession)
				.addParams("A", A).addParams("group_id", group_id).build();
		requestCall.execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				layout.setVisibility(View.VISIBLE);
				if (anim.isRunning()) {
					anim.stop();
				}
				anim.start();
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject result = new JSONObject(response);
					String status = result.getString("status");
					// The toast depends on both the requested state and the status; a failure
					// reply only shows a toast and sends nothing further.
					if (isTop) {
						if ("ok".equalsIgnoreCase(status)) {
							msgTopSwitchBtn.setChecked(true);
							ToastUtils.show(GroupMessage.this, getString(R.string.set_top_text));
						} else {
							ToastUtils.show(GroupMessage.this, getString(R.string.set_top_failure));
						}
					} else {
						if ("ok".equalsIgnoreCase(status)) {
							msgTopSwitchBtn.setChecked(false);
							ToastUtils.show(GroupMessage.this, getString(R.string.cancel_top_text));
						} else {
							ToastUtils.show(GroupMessage.this, getString(R.string.cancel_top_failure_text));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e(TAG, e.getMessage());
				ToastUtils.show(context, getString(R.string.group_top_operate_error));
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				anim.stop();
				layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 清空该群消息
	 */
	private void clearAllMessage() {
		// Besides the group id, this request names the current user through user_uid, taken from
		// preferences.
		OkHttpUtils.post().url(OaUrl + weburl).addHeader("Cookie", phpsessidName + "=" + Psession)
				.addParams("A", "clearmsg").addParams("group_id", group_id).addParams("user_uid", Uid).build()
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request, int id) {
						super.onBefore(request, id);
						layout.setVisibility(View.VISIBLE);
						if (anim.isRunning()) {
							anim.stop();
						}
						anim.start();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject result = new JSONObject(response);
							String status = result.getString("status");
							if ("ok".equalsIgnoreCase(status)) {
								// This flag makes the back paths return RESULT_OK.
								isClearGroupMsg = true;
								ToastUtils.show(context, getString(R.string.clear_msg_sucess));
							} else {
								ToastUtils.show(context, getString(R.string.clear_msg_failure));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// Errors are only logged here, and no toast is shown.
						Log.e(TAG, e.getMessage());
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);
						anim.stop();
						layout.setVisibility(View.GONE);
					}
				});
	}

	// 回退到群聊界面
	public void OnBack(View v) {
		if (isClearGroupMsg) {
			setResult(RESULT_OK);
		}
		// setResult keeps the last value, so if both flags are set, 273 replaces RESULT_OK.
		if (isQuitOrDisbandGroupOperate) {
			setResult(273);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gives the same result codes as OnBack before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isClearGroupMsg) {
				setResult(RESULT_OK);
			}
			if (isQuitOrDisbandGroupOperate) {
				setResult(273);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Member maps with keys "user_uid", "name" and "avatar"; replaced by each non-null info result
	 * and read directly by MyListAdapter.
	 */
	private ArrayList<Map<String, Object>> list;

	/**
	 * Used both as the request code for the member picker and as the result code that the member
	 * detail screen returns to ask for removal.
	 */
	private static final int ADD_GROUP_HUMAN = 0x002;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A member detail screen that returns result 2 (ADD_GROUP_HUMAN) with a "user_uid" extra
		// gets that member removed through removeUserTask.
		if (requestCode == USERVIEW) {
			if (resultCode == ADD_GROUP_HUMAN) {
				String user_uid = data.getStringExtra("user_uid");
				System.out.println("delete-----user_uid======" + user_uid);
				new removeUserTask().execute(user_uid);
			}

		} else if (requestCode == ADD_GROUP_HUMAN) {
			// The picker returning 4 means members may have changed, so the info is loaded again.
			if (resultCode == 4) {
				new showGroupTask().execute();
			}

		}
	}

	private class showGroupTask extends AsyncTask<Void, Void, ArrayList<Map<String, Object>>> {

		@Override
		protected ArrayList<Map<String, Object>> doInBackground(
				Void... params) {
			// showJson does blocking network work and writes the group fields from this background
			// thread; onPostExecute reads them afterwards on the main thread.
			return showJson(OaUrl + weburl);
		}

		@Override
		protected void onPostExecute(ArrayList<Map<String, Object>> result) {
			// null comes only from a refused connection, and then the previous list is kept.
			if (result != null)
				list = result;
			// An empty result, from a non-200 reply or a parse error, leaves the overlay visible
			// and the view unchanged.
			if (result != null && result.size() != 0) {
				// A manager gets an empty placeholder appended; getView treats the last position
				// as the add cell, so 3 members give size 4 with position 3 as the add button.
				if (is_group_mamage.equals("1")) {
					Map<String, Object> list_item = new HashMap<String, Object>();
					list_item.put("name", "");
					list_item.put("avatar", "");
					list_item.put("user_uid", "");
					list.add(list_item);
					// 群主显示编辑按钮
					editbtn.setVisibility(View.VISIBLE);

					quit_or_disband_text_tv.setText(getString(R.string.distand_group_text));
				} else {
					quit_or_disband_text_tv.setText(getString(R.string.quit_group_text));
				}
				// A new adapter is built on each load because the list reference may have been
				// replaced.
				adapter = new MyListAdapter(getApplicationContext());
				gridview.setAdapter(adapter);
				anim.stop();
				layout.setVisibility(View.GONE);
				groupname.setText(group_name);
				// The member count is shown followed by the character the code appends.
				groupsize.setText(group_user_num + "人");
				remark.setText(group_remark);
				group_introduction_text.setText(group_introduction);
				subject.setText(group_subject);
				if ("1".equals(is_top)) {
					msgTopSwitchBtn.setCheckedNoEvent(true);
				} else {
					msgTopSwitchBtn.setCheckedNoEvent(false);
				}
			}
			super.onPostExecute(result);
		}

	}

	private class removeUserTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the id of the member to remove.
			return removeUserJson(params[0], OaUrl + weburl);
		}

		@Override
		protected void onPostExecute(String result) {
			// "ok" shows the overlay and reloads; any other non-empty string is the server's tips
			// text, shown as a toast; an empty result shows nothing.
			if (!TextUtils.isEmpty(result) && result.equals("ok")) {
				anim.start();
				layout.setVisibility(View.VISIBLE);
				new showGroupTask().execute();
			} else if (!TextUtils.isEmpty(result)) {
				Toast.makeText(GroupMessage.this, result, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Blocking form POST with action "info"; it must run off the main thread, as showGroupTask
	 * does.
	 */
	public ArrayList<Map<String, Object>> showJson(String url) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		HttpPost post = new HttpPost(url);
		List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
		post.setHeader("Cookie", phpsessidName + "=" + Psession);
		nvps2.add(new BasicNameValuePair("A", "info"));
		nvps2.add(new BasicNameValuePair("group_id", group_id));
		try {
			post.setEntity(new UrlEncodedFormEntity(nvps2, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			StringBuilder builder = new StringBuilder();
			String str = null;
			// A status other than 200 returns the empty list, and no fields are changed.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				for (str = reader.readLine(); str != null; str = reader.readLine()) {
					builder.append(str);
				}
				String json = builder.toString();
				JSONObject jsonObject = new JSONObject(json);
				// getString throws JSONException when a key is missing; the general catch then
				// returns the members parsed so far, and later fields keep their old values.
				group_id = jsonObject.getString("group_id");
				group_name = jsonObject.getString("group_name");
				group_user_num = jsonObject.getString("group_user_num");
				group_introduction = jsonObject.getString("group_introduction");
				group_subject = jsonObject.getString("group_subject");
				group_remark = jsonObject.getString("remark");
				is_group_mamage = jsonObject.getString("is_group_mamage");
				is_top = jsonObject.getString("is_top");
				JSONArray jsonArray = jsonObject.getJSONArray("user_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject user = jsonArray.getJSONObject(i);
					String id = user.getString("id"); // id
					String name = user.getString("name"); // name
					String avatar = user.getString("avatar");
					if (avatar.length() > 1) {
						if (OaUrl.startsWith("http://")) {
							String a = OaUrl.substring(7);
							avatar = "http://" + a + avatar;
						} else if (OaUrl.startsWith("https://")) {
							String a = OaUrl.substring(8);
							avatar = "https://" + a + avatar;
						}
					}
					Map<String, Object> list_item = new HashMap<String, Object>();
					list_item.put("user_uid", id);
					list_item.put("name", name);
					list_item.put("avatar", avatar);
					list.add(list_item);
				}

			}
		} catch (HttpHostConnectException e1) {
			e1.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Blocking POST with action "removeuser"; the member id goes in group_uid.
	 */
	private String removeUserJson(String user_uid, String url) {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
		post.setHeader("Cookie", phpsessidName + "=" + Psession);
		nvps2.add(new BasicNameValuePair("group_uid", user_uid));
		nvps2.add(new BasicNameValuePair("group_id", group_id));
		nvps2.add(new BasicNameValuePair("A", "removeuser"));
		try {
			post.setEntity(new UrlEncodedFormEntity(nvps2, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			StringBuilder builder = new StringBuilder();
			String str = null;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				for (str = reader.readLine(); str != null; str = reader.readLine()) {
					builder.append(str);
				}
				String json = builder.toString();
				JSONObject jsonObject = new JSONObject(json);
				String result = jsonObject.getString("status");
				// "ok" is returned as is, "failed" returns the server's tips text, and any other
				// status, reply or error gives "".
				if (result != null && result.equals("ok"))
					return result;
				else if (result != null && result.equals("failed")) {
					return jsonObject.getString("tips");
				}

			}
		} catch (HttpHostConnectException e1) {
			e1.printStackTrace();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the activity's list field on each call, so that list must be set before the adapter is
	 * attached.
	 */
	public class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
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
			final ViewHolder hold;
			View view = convertView;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only for
			// new rows.
			if (convertView == null) {
				hold = new ViewHolder();
				view = LayoutInflater.from(GroupMessage.this).inflate(R.layout.groupmessage_item, null);
				hold.name = (TextView) view.findViewById(R.id.name);
				hold.id = (TextView) view.findViewById(R.id.id);
				hold.avatar = (ImageView) view.findViewById(R.id.avatar);
				hold.delete = (Button) view.findViewById(R.id.delete);
				view.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}

			final ImageView avatarImage = hold.avatar;
			final Button delete = hold.delete;

			hold.name.setText(list.get(position).get("name").toString());
			hold.id.setText(list.get(position).get("user_uid").toString());
			// In manager mode an empty user_uid marks the add placeholder, which shows the add
			// icon instead of loading an avatar.
			if (is_group_mamage.equals("1")) {
				if (!"".equals(list.get(position).get("user_uid").toString())) {
					// loadDrawable returns a cached drawable or null; on a miss the callback sets
					// the image on the captured view once it loads.
					Drawable cachedImage = asyncImageLoader.loadDrawable(list.get(position).get("avatar").toString(),
							new AsyncImageLoader.ImageCallback() {

								// 请参见实现：如果第一次加载url时下面方法
								// 会执行
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									avatarImage.setImageDrawable(imageDrawable);
								}
							});
					// The default avatar is shown until the asynchronous load finishes.
					if (cachedImage == null) {
						hold.avatar.setImageResource(R.mipmap.avatar0);
					} else {
						hold.avatar.setImageDrawable(cachedImage);
					}
				} else {
					hold.avatar.setImageResource(R.drawable.appitem_add_btn);
				}
			} else {
				System.out
						.println("list.get(position).get(avatar).toString()===" + list.get(position).get("avatar").toString());
				Drawable cachedImage = asyncImageLoader.loadDrawable(list.get(position).get("avatar").toString(),
						new AsyncImageLoader.ImageCallback() {

							// 请参见实现：如果第一次加载url时下面方法
							// 会执行
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								avatarImage.setImageDrawable(imageDrawable);
							}
						});

				if (cachedImage == null) {
					hold.avatar.setImageResource(R.mipmap.avatar0);
				} else {
					hold.avatar.setImageDrawable(cachedImage);
				}
			}
			// Only for a manager is the last cell the add placeholder; it opens the member picker
			// with request 4 and the group id, and the result comes back as ADD_GROUP_HUMAN.
			if (position == list.size() - 1 && is_group_mamage.equals("1")) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("request", 4);
						intent.putExtra("group_id", group_id);
						intent.setClass(GroupMessage.this, Tree_Structure_Activity.class);
						startActivityForResult(intent, ADD_GROUP_HUMAN);
					}
				});
			} else {
				// Member cells open the detail screen with the id under both "q_id" and
				// "user_uid", plus the manager flag for that screen's options.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println("holder.avatar.setOnClickListener-----------");
						String q_id = list.get(position).get("user_uid").toString();
						String user_name = list.get(position).get("name").toString();
						Intent intent = new Intent(GroupMessage.this, userview.class);
						intent.putExtra("q_id", q_id);
						intent.putExtra("user_uid", q_id);
						intent.putExtra("user_name", user_name);
						intent.putExtra("is_group_mamage", is_group_mamage);
						startActivityForResult(intent, USERVIEW);
					}
				});
			}

			// Long press shows the delete button only for a manager on a real member; returning
			// false leaves the long press unconsumed.
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (is_group_mamage.equals("1") && position != (list.size() - 1))
						delete.setVisibility(View.VISIBLE);
					else
						delete.setVisibility(View.GONE);
					return false;
				}
			});
			hold.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button is hidden before removal; a successful removal reloads the whole
					// grid.
					delete.setVisibility(View.GONE);
					new removeUserTask().execute(list.get(position).get("user_uid").toString());
				}
			});
			return view;
		}
	}

	/**
	 * Caches one grid cell's child views in its tag.
	 */
	public final class ViewHolder {
		public Button delete;
		public TextView id;
		public TextView name;
		public ImageView avatar;
	}

	/**
	 * Passes the current group fields to the edit screen and finishes this one, so it is not on
	 * the back stack and no result code is returned.
	 */
	private void editMess() {
		Intent intent = new Intent(this, EditGroupMessage.class);
		intent.putExtra("group_name", group_name);
		intent.putExtra("group_id", group_id);
		intent.putExtra("group_introduction", group_introduction);
		intent.putExtra("group_subject", group_subject);
		intent.putExtra("group_remark", group_remark);
		startActivity(intent);
		finish();
	}

}
