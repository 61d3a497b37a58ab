/*
 * Shows one meeting vote and sends the user's choice to the server. onCreate reads the server
 * base, session and user id from the "login" preferences and the vote path from the launching
 * intent, then starts GetVoteListTask. getVoteList fills voteListItems and the flags isRadio,
 * hasVote and showStatus, and VoteListAdapter reads these to draw each row with a radio button, a
 * check box or neither. Row clicks record the chosen q_id values in checkedRadioID or
 * checkedBoxIDs. ensureSignIn posts them with vote_id and, after a success reply, clears the list
 * and fetches it again.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.CompoundButton;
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

public class meetingVote extends BaseActivity {
	/**
	 * Static so that the static loadImageFromUrl can build its session cookie; both values are
	 * only set once onCreate has run.
	 */
	private static String phpsessidName;
	private static String Psession;
	private SharedPreferences Shared; 
	private String OaUrl;
	private String vote_url;
	private String Uid;
	private String userName;
	private String userUid;
	private LinearLayout loadingLayout;
	private ImageView loadingImage;
	private AnimationDrawable anim;		//动画 
	private TextView titleText;
	private LinearLayout linearlayout;
	private ImageView imageAvatar;
	private ListView voteList;		
	private LinkedList<Map<String, Object>> voteListItems;		
	private VoteListAdapter voteAdapter;
	private HttpRequest httprequest;
	private Button ensureButton;
	/**
	 * The q_id of the selected radio row, or -1 while no radio choice has been made.
	 */
	private int checkedRadioID = -1;
	/**
	 * q_id values of the check boxes that are currently ticked; the listener never adds the same
	 * id twice.
	 */
	private ArrayList<Integer> checkedBoxIDs;
	/**
	 * Defaults that hold until getVoteList overwrites them from the server's "vote" object.
	 */
	private Boolean isRadio = true;
	private Boolean hasVote = false;
	private Boolean showStatus = true;
	private String vote_id;
    private String updata_url;		//更新数据URL
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_vote);
    	// The cookie name comes from a string resource, and the session value comes from
    	// preferences, so every request here sends the session saved by the login screen.
    	phpsessidName =getString(R.string.sessid_name);
    	updata_url ="/mobile/meeting/createvote";
    	Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        // Uid and userUid are both read from the same "UID" key.
        Uid = Shared.getString("UID", "");
        userName = Shared.getString("User_name", "");
        userUid = Shared.getString("UID", "");
		Intent intent = getIntent();
    	// A relative path that is appended to OaUrl in GetVoteListTask.
    	vote_url = intent.getStringExtra("vote_url");
    	System.out.println("vote_url========="+vote_url);
    	loadingLayout = (LinearLayout)meetingVote.this.findViewById(R.id.loadingLayout);
        loadingImage = (ImageView)meetingVote.this.findViewById(R.id.loadingImage);
        titleText=(TextView)findViewById(R.id.titleText);
        ensureButton=(Button)findViewById(R.id.ensure_button);
        httprequest = new HttpRequest();
        linearlayout=(LinearLayout)findViewById(R.id.linearLayout1);
        imageAvatar=(ImageView)findViewById(R.id.imageAvatar);
        voteList=(ListView)findViewById(R.id.voteList);
        voteListItems = new LinkedList<Map<String, Object>>();
        checkedBoxIDs=new ArrayList<Integer>();
        anim = (AnimationDrawable)loadingImage.getBackground();  
        // Stopping before starting restarts the frame animation from its first frame.
        anim.stop();
        anim.start();
		new GetVoteListTask().execute(); 
    }
	private void getVoteList(String result){
		try {
			// The vote url is a paged list: its one row holds the vote and its items.
			JSONObject object=new JSONArray(result).getJSONObject(0);
			JSONObject vote=object.getJSONObject("vote");
			String subject=vote.getString("subject");
			// Each JSON read throws JSONException if its key is missing; the catch below then
			// stops parsing, and any rows already added stay in voteListItems.
			vote.getString("content");
			isRadio=vote.getBoolean("is_radio");
			hasVote=vote.getBoolean("has_vote");
			showStatus=vote.getBoolean("show_status");
			vote_id=vote.getString("q_id");
			titleText.setText(subject);
			if(hasVote){
				ensureButton.setText("您已投票");
			}
			JSONArray data=object.getJSONArray("voteitem");
			int length=data.length();
			for(int n=0;n<length;n++){
				JSONObject item=data.getJSONObject(n);
				String item_name=item.getString("item_name");
				String q_id=item.getString("q_id");
				String num=item.getString("result");
				Map<String, Object> map = new HashMap<String, Object>();
				// Rows are labelled from 1, so the first item (n = 0) shows "1 :".
				map.put("step", (n+1)+" :");
				map.put("title",item_name);
				map.put("q_id", q_id);
				map.put("num", num);
				// Every row starts unticked; the check box listener updates this entry so that a
				// re-inflated row restores its state.
				map.put("checkBox", false);
				voteListItems.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	private class GetVoteListTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String result = httprequest.getDataList(OaUrl+vote_url, Psession, "", Uid);
			System.out.println("GetFlowListTask---------result======="+result);
            return result; 
		}
		@Override
		protected void onPostExecute(String result) {
			// A reply that is exactly the JSON string "NODATA" only hides the spinner, and no
			// adapter is attached.
			if(result.equals("\"NODATA\"")){
				anim.stop();
	            loadingLayout.setVisibility(View.GONE);
				return;
			}
			getVoteList(result);
			// A new adapter is built on every load, so its checkedRadioP and viewList start empty
			// after each reload.
			voteAdapter =  new VoteListAdapter(meetingVote.this);
			voteList.setAdapter(voteAdapter);
			anim.stop();
            loadingLayout.setVisibility(View.GONE);
		}
	}
    /**
     * Fetches an image with the activity's session cookie. Connection errors are only printed and
     * are not rethrown.
     */
    public static Drawable loadImageFromUrl(String url) {  
    	System.out.println("loadImageFromUrl------url===="+url);
        URL imageUrl;  
        InputStream inputStream = null;  
        try {  
            imageUrl = new URL(url);  
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();  
            conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        Drawable drawable = Drawable.createFromStream(inputStream, "src");      
        return drawable;  
    } 
	public class VoteListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Position of the checked radio row within this adapter, or -1 when none is checked.
		 */
		private int checkedRadioP=-1;
		private ArrayList<View> viewList;
		public VoteListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			viewList = new ArrayList<View>();
		}

		public int getCount() {
			return voteListItems.size();
		}

		public Object getItem(int position) {			
			return voteListItems.get(position);
		}

		public long getItemId(int position) {			
			return position;
		}

		public View getView(final int position,  View convertView, ViewGroup parent) {
			Log.d("VoteListAdapter", "getView----"+position);
			// A new row is inflated on every call and convertView is not reused, so the stored map
			// values and checkedRadioP are what carry the selection across redraws.
			View view=this.inflater.inflate(R.layout.voteitem, null);
			// viewList keeps the latest inflated row for each position so the radio handler can
			// reach another row's button. It is sized to the item count, and each call replaces
			// the entry at that position.
			while (viewList.size() < getCount()) {
				viewList.add(null);
			}
			viewList.set(position, view);
			TextView stepText=(TextView)view.findViewById(R.id.stepText);
			final TextView titleText=(TextView)view.findViewById(R.id.titleText);
			final TextView numText=(TextView)view.findViewById(R.id.numText);
			final TextView q_idText=(TextView)view.findViewById(R.id.q_idText);
			final CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBox);
			final RadioButton radioButton=(RadioButton)view.findViewById(R.id.radioButton);
			final String qIdString=(String) voteListItems.get(position).get("q_id");
			// Throws NumberFormatException if the server sends a q_id that is not numeric.
			final int q_id=Integer.valueOf(qIdString);
			stepText.setText((String) voteListItems.get(position).get("step"));
			titleText.setText((String) voteListItems.get(position).get("title"));
			numText.setText((String) voteListItems.get(position).get("num"));
			q_idText.setText(qIdString);
			if(!showStatus){
				numText.setVisibility(View.GONE);
			}
			if(hasVote){
				checkBox.setVisibility(View.GONE);
				radioButton.setVisibility(View.GONE);
				
			}else if(isRadio){
				checkBox.setVisibility(View.GONE);
				// Checked state comes from checkedRadioP rather than the view, so a row that
				// scrolls back in shows the current choice.
				if(checkedRadioP==position){
					radioButton.setChecked(true);
				}else{
					radioButton.setChecked(false);
				}
				radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the earlier row by hand keeps only one button checked. The
						// buttons sit in separate rows, so no RadioGroup links them.
						if(checkedRadioP!=-1&&checkedRadioP!=position){
							RadioButton previousButton=(RadioButton) viewList.get(checkedRadioP).findViewById(R.id.radioButton);
							previousButton.setChecked(false);
						}
						checkedRadioP=position;
						checkedRadioID=q_id;				
					}
				});	
			}else{
				radioButton.setVisibility(View.GONE);
				// The box is ticked before its listener is attached, so restoring the state does
				// not add the id to checkedBoxIDs a second time.
				checkBox.setChecked((Boolean)voteListItems.get(position).get("checkBox"));
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int itemId=q_id;
						if(isChecked){
							if(!checkedBoxIDs.contains(itemId)){
								checkedBoxIDs.add(itemId);
							}							
						}else{
							// The cast to Integer makes this remove the value itself; remove(int)
							// would remove by index instead.
							checkedBoxIDs.remove((Integer)itemId);
						}
						Map<String, Object> item=voteListItems.get(position);
						item.put("checkBox", isChecked);
						voteListItems.set(position, item);
					}
				});	
			}
			return view;
		}
	}
    public void OnBack(View view){
    	finish();
    }
    //电话
	public void txtphone(final String phone) {
		String phonetitle = getString(R.string.telephone);
		AlertDialog.Builder builder = new AlertDialog.Builder(meetingVote.this);
		builder.setTitle(phonetitle);
		final String phonecall = getString(R.string.str_phonecall).toString();
		final String message = getString(R.string.str_message).toString();
		String[] str = new String[] { phonecall, message };
		builder.setItems(str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:									//拨打电话
					Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					startActivity(intent1);
					break;
				case 1:									//发短信
					Uri uri = Uri.parse("smsto:"+phone);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri );
					startActivity(intent);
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
	 * Does nothing once the server reports the vote as cast. Otherwise it needs at least one
	 * choice before it posts anything.
	 */
	public void ensureSignIn(View view){
		if(hasVote){
			return;
		}
		if(checkedRadioID ==-1&&checkedBoxIDs.size()==0){
			Toast.makeText(meetingVote.this, "您还未选择投票", Toast.LENGTH_SHORT).show();
			return;
		}
		String voteitem_ids="";
		// Single choice sends one id, for example "12". Multiple choice sends each id followed by
		// a comma, so ids 3 and 7 give "3,7,".
		if(isRadio){
			voteitem_ids=checkedRadioID+"";
		}else{
			for(int i=0;i<checkedBoxIDs.size();i++){
				voteitem_ids+=checkedBoxIDs.get(i)+",";
			}
		}
		final String ids = voteitem_ids;
		new AsyncTask<Void, Void, String>() {
		@Override
		protected String doInBackground(Void... params) {
		String result = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(OaUrl + updata_url);
			postRequest.setHeader("Cookie", phpsessidName + "=" + Psession);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("vote_id", vote_id));
			nameValuePairs.add(new BasicNameValuePair("voteitem_ids",ids+""));
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(postRequest);
			// result stays empty unless the status is 200, and an empty result is treated the same
			// as a failure below.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			System.out.println("HttpRequest--putRequest()--result=-=" + result);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
		}
		@Override
		protected void onPostExecute(String result) {
		// Only a body that is exactly the JSON string "OK" counts as success. Reloading then picks
		// up the new hasVote flag and the updated counts.
		if(result.equals("\"OK\"")){
			Toast.makeText(meetingVote.this, "投票成功!", Toast.LENGTH_SHORT).show();
			anim = (AnimationDrawable)loadingImage.getBackground();  
			anim.stop();
			anim.start();
			// The list is cleared first because getVoteList appends rows rather than replacing
			// them.
			voteListItems.clear();
			new GetVoteListTask().execute(); 
		}
		}
		}.execute();
	}
    /**
     * Opens the imageview activity and passes the image address and file name as the extras
     * "picurl" and "filename".
     */
    public void ShowPic(final String picurl,final String fileName){
 	   	Intent intent=new Intent(meetingVote.this, imageview.class);
 	   	intent.putExtra("picurl", picurl);
 	   	intent.putExtra("filename", fileName);
 	   	startActivity(intent);
    }
}
