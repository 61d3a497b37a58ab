/*
 * This activity loads one or more votes from the server, shows them as one flat list of title rows
 * and option rows, and lets the user pick options and submit them. onCreate reads the login
 * preferences and starts GetVoteListTask. The task passes the reply to getVoteList, which builds
 * two parallel structures: VoteList holds one Vote per vote, and voteListItems holds the rows.
 * VoteListAdapter draws those rows and writes each choice into the row's Vote. ensureSignIn reads
 * the Vote objects, posts the chosen ids, and on an "OK" reply clears both lists and reloads. The
 * session cookie kept in static fields is sent with both the post and the image download.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class meetingVote2 extends BaseActivity{
	private ListView voteListView;	
	/**
	 * Holds one map per list row. A title map has "step" set to "0" plus "name". An option map has
	 * "step" such as "1 :", plus "title", "q_id", "num", a "checkBox" Boolean and a "father" index
	 * into VoteList.
	 */
	private LinkedList<Map<String, Object>> voteListItems;
	private VoteListAdapter voteAdapter;	
	private String Uid;
	/**
	 * These are static so that the static loadImageFromUrl can send the same "name=value" session
	 * cookie as the vote post. Both are set in onCreate.
	 */
	private static String Psession;
	private static String phpsessidName;
    private SharedPreferences Shared ;	
	private String OaUrl;
	private String userName;
	private String userUid;	
	private ImageView imageAvatar;	
	private LinearLayout loadingLayout;
	private ImageView loadingImage;
    private AnimationDrawable anim;
	private LinearLayout linearlayout;
	private HttpRequest httprequest;
	private TextView titleText;	
	private String vote_url;
	private Button ensureButton;
	private String vote_id;
	private String updata_url;//上传投票结果地址
	
	private int checkedRadioID = -1;
	private Boolean isRadio = true;
	/**
	 * getVoteList overwrites this for each vote it parses, so after a load it holds the last
	 * vote's has_vote. When it is true, the adapter hides every selection control and ensureSignIn
	 * returns without sending.
	 */
	private Boolean hasVote = false;
	private Boolean showStatus = true;
	/**
	 * Holds one Vote per element of the server array, in array order, so index i matches the
	 * "father" value i in that vote's option rows.
	 */
	private ArrayList<Vote> VoteList;//保存本地数据
	private ArrayList<Integer> checkedBoxIDs;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.meeting_vote);
		phpsessidName = getString(R.string.sessid_name);
    	updata_url = "/mobile/meeting/createvote";//上传投票结果地址
        // The "login" preferences supply the server base URL, the session value and the user id,
        // each defaulting to an empty string when missing.
        Shared = getSharedPreferences("login", MODE_PRIVATE);	
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");     	
        Uid = Shared.getString("UID", "");
        userName = Shared.getString("User_name", "");
        userUid = Shared.getString("UID", "");
        Intent intent = getIntent();        
        vote_url = 	intent.getStringExtra("vote_url");
        System.out.println("vote_url=========" + vote_url);
        
    	loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
    	loadingImage = (ImageView)findViewById(R.id.loadingImage);
		
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("投票详情");	
		 
		ensureButton = (Button)findViewById(R.id.ensure_button);	
		//长按切换单选/多选标记
		ensureButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				isRadio = !isRadio;
				// There is no adapter before the first load or after a no-data reply.
				if(voteAdapter != null){
					voteAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		httprequest = new HttpRequest();
		linearlayout = (LinearLayout)findViewById(R.id.linearLayout1);
     	imageAvatar = (ImageView)findViewById(R.id.imageAvatar);	
		voteListView = (ListView)findViewById(R.id.voteList);
		voteListItems = new LinkedList<Map<String, Object>>();	
		checkedBoxIDs = new ArrayList<Integer>();//存放多选框
		VoteList = new ArrayList<Vote>();
		
		// Calling stop before start restarts the loading animation from its first frame. The
		// loadingImage background must be an AnimationDrawable, or this cast throws.
		anim = (AnimationDrawable)loadingImage.getBackground();
		anim.stop();
		anim.start();
		// The list is fetched off the UI thread, and onPostExecute builds the adapter afterwards.
		new GetVoteListTask().execute();
    }
	
	//获取投票数据
	private void getVoteList(String JsonString){
		// Appends to both lists and never clears them. For two votes with 2 and 3 options, the
		// rows are: a title at 0, options at 1–2 with father 0, a title at 3, and options at 4–6
		// with father 1. A JSONException stops parsing but keeps any rows already added.
		try {			
			JSONArray jsonArray = new JSONArray(JsonString);
			JSONObject jo;
			for(int i = 0;i<jsonArray.length();i++){
				jo = jsonArray.getJSONObject(i);
				JSONObject vote = jo.getJSONObject("vote");
				String subject = vote.getString("subject");
				String content = vote.getString("content");
				isRadio  = vote.getBoolean("is_radio");
				hasVote = vote.getBoolean("has_vote");
				showStatus = vote.getBoolean("show_status");	
				vote_id = vote.getString("q_id");
				Vote voteobj = new Vote(vote_id,isRadio,showStatus);
				VoteList.add(voteobj);				
				Map<String, Object> map = new HashMap<String, Object>(); 
				map.put("step","0");//投票标题与内容步骤为0
				map.put("name", subject+"："+content);	
				voteListItems.add(map);
				// The button text changes as soon as any vote reports has_vote, even though
				// hasVote itself ends up holding only the last vote's value.
				if(hasVote){
					ensureButton.setText("您已投票");
				} 
				JSONArray voteitemArray = jo.getJSONArray("voteitem");
				JSONObject voteItem;
				int count = voteitemArray.length();
				for(int j = 0;j<count;j++){
					voteItem = voteitemArray.getJSONObject(j);
					String item_name = voteItem.getString("item_name");
					String q_id = voteItem.getString("q_id");
					String result = voteItem.getString("result");

					map = new HashMap<String, Object>();
					// Options are numbered from 1 within each vote, giving labels such as "1 :"
					// and "2 :".
					map.put("step",(j+1)+" :");
					map.put("title", item_name);
					map.put("q_id", q_id);
					map.put("num", result);
					map.put("checkBox",false);
					map.put("father", i);
					voteListItems.add(map);					
				}											
			}							
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Opens a connection that carries the session cookie and decodes the response stream into a
	 * Drawable. The network work runs on the calling thread, so Android refuses it on the UI
	 * thread.
	 */
	public static Drawable loadImageFromUrl(String url){//从url中获取图片
		System.out.println("loadImageFromUrl------url====" + url);
		URL m;
		InputStream i = null;
		try {
			m = new URL(url);
			HttpURLConnection conn=(HttpURLConnection)m.openConnection();
			conn.setRequestProperty("Cookie", phpsessidName+"="+Psession);
			conn.setDoInput(true);
			conn.connect();
			i = conn.getInputStream();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Drawable.createFromStream(i, "src");
	}
	public void OnBack(View v){
		this.finish();
	}
	/**
	 * Shows a two-item dialog for the given number. Item 0 places a call and item 1 starts a text
	 * message.
	 */
	public void txtphone(final String number){
		
		String phonecall = getString(R.string.telephone);
        AlertDialog.Builder builder = new AlertDialog.Builder(meetingVote2.this);
        builder.setTitle(phonecall);
        builder.setItems(new String[] { 
        		getString(R.string.str_phonecall).toString(),
      		    getString(R.string.str_message).toString()}, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// ACTION_CALL dials at once instead of opening the dialer, which requires the
				// CALL_PHONE permission.
				Intent intentPhone = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
				startActivity(intentPhone); 
				break;
			case 1:
	    	    Uri uri = Uri.parse("smsto:" + number);  
	    	    Intent intentMsg = new Intent(Intent.ACTION_SENDTO, uri);  
	    	    startActivity(intentMsg);  				
				break;
			default:
			    break;
			}
         }
       });
       builder.setIcon(android.R.drawable.ic_dialog_info);
       builder.create().show();		
	}	
	/**
	 * Its public, single-View signature fits a layout android:onClick handler. It turns the
	 * choices stored in the Vote objects into two comma-separated id strings and posts them.
	 */
	public void ensureSignIn(View v){
		String voteIDs = "";
		String v_voteListStr = "";
		
		if(hasVote){
			return ;
		}
		
		for(int m = 0 ;m < VoteList.size();m++){
			Vote vote = VoteList.get(m);
			// A radio vote never fills checkedBoxIDs, so it passes only with a radio choice, while
			// a multi-choice vote needs at least one box. The first vote with no choice stops the
			// whole submission.
			if(vote.checkedRadioID == -1 && vote.checkedBoxIDs.size() == 0){
				Toast.makeText(this, "您还未选择投票", Toast.LENGTH_SHORT).show();
				return ;
			}
			// Every id is followed by a comma. For example, vote "5" with radio 12 and vote "6"
			// with boxes 20 and 22 give vote_ids "5,6," and voteitem_ids "12,20,22,".
			voteIDs = voteIDs + vote.voteID + ",";
			if(vote.isRadio){
				v_voteListStr = v_voteListStr + vote.checkedRadioID + ",";
			}else{
				for(int k = 0 ;k < vote.checkedBoxIDs.size();k++){
					v_voteListStr = v_voteListStr + vote.checkedBoxIDs.get(k) + ",";
				}				
			}
		}
		
		final String vote_ids = voteIDs, voteitem_ids = v_voteListStr;
		// The vote is sent on its own thread, and the reload after a success starts on the UI thread.
		new Thread(){
			public void run(){
				String JsonString = "";
				HttpClient httpClient = null;  
				HttpPost httpPost = null;
				try {
					httpClient = new DefaultHttpClient();
			        httpPost = new HttpPost(OaUrl + updata_url);
			        httpPost.setHeader("Cookie", phpsessidName+"="+Psession);	        
			        List<NameValuePair>nvps = new ArrayList<NameValuePair>();	 
			        nvps.add(new BasicNameValuePair("vote_ids",vote_ids));  
			        nvps.add(new BasicNameValuePair("voteitem_ids", ""+voteitem_ids));
			        httpPost.setEntity(new UrlEncodedFormEntity(nvps));  	    	                
					HttpResponse response = httpClient.execute(httpPost);

					// Any status other than 200 leaves JsonString empty, so no success handling
					// runs.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						JsonString = EntityUtils.toString(response.getEntity(),"UTF-8");//将httpentity得到string类型
						}					
					System.out.println("HttpRequest--putRequest()--result=-=" + JsonString);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace(); 
			    }

				// The reply counts as success only when the body is exactly the JSON string "OK",
				// quotes included. Any other reply, or an exception, ends the thread silently.
				if(JsonString.equals("\"OK\"")){
					runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(meetingVote2.this, "投票成功!", Toast.LENGTH_SHORT).show();
							anim = (AnimationDrawable)loadingImage.getBackground();
							anim.stop();	
							anim.start();
							// Both lists are cleared, and the list view told, before reloading, because getVoteList
							// appends and the father indexes must restart at 0. The reload also refreshes hasVote.
							VoteList.clear();
							voteListItems.clear();
							voteAdapter.notifyDataSetChanged();
							new GetVoteListTask().execute();			
						}
					});
				}
			}
		}.start();
	}
	/**
	 * Opens the imageview activity, passing the picture URL and the file name as extras.
	 */
	public void ShowPic(String picurl,String filename){
       Intent intent;
		   intent = new Intent(this,imageview.class);
		   intent.putExtra("picurl", picurl);
		   intent.putExtra("filename", filename);
		   startActivity(intent);			
	}
	/**
	 * Reads the activity's lists directly, so any change to voteListItems must be followed by
	 * notifyDataSetChanged.
	 */
	public class VoteListAdapter extends BaseAdapter {

	    private LayoutInflater inflater;

	    public VoteListAdapter(Context context) {
	        inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	    	return voteListItems.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return voteListItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int positions, View convertView, ViewGroup parent) {
	    	Log.d("VoteListAdapter", "getView----"+positions);
	    	// Title rows are built fresh on every call and never reuse convertView.
	    	if(voteListItems.get(positions).get("step").equals("0")){//步骤为0 即是投票内容
	    		String vName = (String) voteListItems.get(positions).get("name");	    		
	    		LinearLayout linear = new LinearLayout(meetingVote2.this);
	    		linear.setOrientation(LinearLayout.VERTICAL);
	    		LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
	    		line.setMargins(0, 10, 0, 5);
	    		View lineView = new View(meetingVote2.this);
	    		lineView.setBackgroundResource(R.color.linecolor);
	    		lineView.setLayoutParams(line);
	    		TextView name = new TextView(meetingVote2.this);
	    		name.setTextColor(Color.rgb(51, 51, 51));
	    		name.setTextSize(16);
	    		name.getPaint().setFakeBoldText(true);
	    		name.setText(vName);
	    		linear.addView(lineView);
	    		linear.addView(name);
	    		return linear;
	    	}else{
		        // A recycled convertView may be a title row's LinearLayout, which has no stepText,
		        // so an option layout is inflated in that case as well.
		        if (convertView == null || (convertView.findViewById(R.id.stepText) == null) ) {
		            convertView = inflater.inflate(R.layout.voteitem, null);
		        }   
		        // The stored Integer is unboxed here. It selects the Vote that holds this option's
		        // selection state.
		        int father = (int) voteListItems.get(positions).get("father");
		        final Vote fatherVote = VoteList.get(father);
		        TextView step  = ((TextView) convertView.findViewById(R.id.stepText));		
		        TextView title  = ((TextView) convertView.findViewById(R.id.titleText));
		        TextView num = ((TextView) convertView.findViewById(R.id.numText));
		        TextView q_idText = ((TextView) convertView.findViewById(R.id.q_idText));
		        final CheckBox checkBox = ((CheckBox) convertView.findViewById(R.id.checkBox));
		        final RadioButton radioButton = ((RadioButton) convertView.findViewById(R.id.radioButton));   
		        
		        String q_idStr = (String)voteListItems.get(positions).get("q_id");
		        // The option id is parsed to int so it can be compared with checkedRadioID and
		        // stored in checkedBoxIDs.
		        final int q_idInt = Integer.valueOf(q_idStr);
		        
		        step.setText((String)voteListItems.get(positions).get("step"));
		        title.setText((String)voteListItems.get(positions).get("title"));
		        num.setText((String)voteListItems.get(positions).get("num") );		        
		        q_idText.setText(q_idStr);
		        if(!fatherVote.showStatus){
		        	num.setVisibility(View.GONE);
		        }	

		        if(hasVote){//已经投票
		        	checkBox.setVisibility(View.GONE);
		        	radioButton.setVisibility(View.GONE);
		        }else if(fatherVote.isRadio){//单选按钮
		        	radioButton.setVisibility(View.VISIBLE);
		        	checkBox.setVisibility(View.GONE);
		        	//先判断一下该选项id与之前选中id是不是同一个，如果是选中，否则不选中
		        	if(fatherVote.checkedRadioID == q_idInt){
		        		radioButton.setChecked(true);
		        		fatherVote.chechedRadioButton = radioButton;
		        	}else{
		        		radioButton.setChecked(false);
		        	}		        	
		        	radioButton.setOnClickListener(new View.OnClickListener() {		        	
						@Override
						public void onClick(View v) {
							// Each option's radio button sits in its own row rather than in a
							// shared RadioGroup, so exclusivity is kept by hand: clear the
							// previous button, then record the new one.
							if(fatherVote.chechedRadioButton != null && fatherVote.chechedRadioButton != radioButton){
								fatherVote.chechedRadioButton.setChecked(false);
							}
							fatherVote.chechedRadioButton = radioButton ;
							fatherVote.checkedRadioID = q_idInt;
						}    	    	
		        	});		        	
		        }else{//多选按钮
		        	radioButton.setVisibility(View.GONE);
		        	checkBox.setVisibility(View.VISIBLE);		        	

		        	// The box state comes from the row map because the view may have last shown a
		        	// different row.
		        	checkBox.setChecked((Boolean) voteListItems.get(positions).get("checkBox"));
		        	checkBox.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Boolean isChecked = checkBox.isChecked();
							int idss = q_idInt;
							if(isChecked){
								if((!fatherVote.checkedBoxIDs.contains(idss))){//如果没有包含该选项id 才添加进去
									fatherVote.checkedBoxIDs.add(idss);									
								}							
							}else{
								// The cast makes remove work by value rather than by index: id 20
								// removes the element 20, not the element at position 20.
								fatherVote.checkedBoxIDs.remove((Integer)idss);
							}
							// The map is changed in place, and set puts the same object back at
							// the same position.
							Map<String,Object> map = voteListItems.get(positions);
							map.put("checkBox", isChecked);
							voteListItems.set(positions, map);
						}
					});
		        }
				return convertView;			
	    	}	    	
	    	
	    }
	}
	
	//VoteList项
	private class Vote {
		/**
		 * Holds the per-vote settings and the user's current choices, which ensureSignIn reads.
		 */
		public String voteID;
		/**
		 * A value of -1 means no radio option is chosen.
		 */
		public int checkedRadioID;
		public Boolean isRadio;
		public Boolean showStatus;
		public ArrayList<Integer> checkedBoxIDs;
		/**
		 * The radio view last checked for this vote, used to uncheck it when another option is
		 * clicked.
		 */
		public RadioButton chechedRadioButton;
		public Vote(String voteid,Boolean is_radio_,Boolean show_status_) {
			// These defaults are replaced by the constructor arguments below, and the box list
			// always starts empty.
			voteID = "";
			checkedRadioID = -1;
			isRadio = true;
			showStatus = true;
			chechedRadioButton = null;
			
			voteID = voteid;
			isRadio = is_radio_;
			showStatus = show_status_;
			checkedBoxIDs = new ArrayList<Integer>();//存放多选框	
		}			
	}
	
	
	/**
	 * Fetches the vote list on a background thread. onPostExecute then runs on the UI thread,
	 * where views may be touched.
	 */
	private class GetVoteListTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... arg0) {
			String result = httprequest.getDataList(OaUrl + vote_url, Psession, "", Uid);
			System.out.println("GetFlowListTask---------result=======" + result);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// "\"NODATA\"" only hides the loading view and creates no adapter.
			if(result.equals("\"NODATA\"")){
				anim.stop();
				loadingLayout.setVisibility(View.GONE);	
			}else{
				getVoteList(result);
				// A new adapter is created on each load and bound to the freshly filled lists.
				voteAdapter = new VoteListAdapter(meetingVote2.this);  //创建VoteListAdapter对象
				voteListView.setAdapter(voteAdapter);
				anim.stop();
				loadingLayout.setVisibility(View.GONE);	
			}
		}
		
	}
	
}
