/*
 * An activity that asks a remote service for the records matching the area, telephone and postal
 * values passed in its launching intent, then lists each record on screen. onCreate reads the
 * server base URL and session token from the "login" preferences, starts the loading animation and
 * launches ResultShowAsync. Its background step calls fetchTelNoList, which posts the form and
 * returns the response body or an empty string. onPostExecute then runs on the UI thread: it hides
 * the loading layout and shows a no-result dialog, a connection-failure toast, or one block of
 * rows per record in linearLayout2.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class tel_noview extends BaseActivity {

	private SharedPreferences Shared;
	private String weburl;
	private LinearLayout linearlayout;
	/**
	 * Session token sent as the "P" form field; empty if the login preferences hold none.
	 */
	private String Psession;
	private LinearLayout layout;
	private AnimationDrawable anim;
	/**
	 * Kept as a field so onDestroy can cancel the running request.
	 */
	private ResultShowAsync ShowAsync;
	private ImageView loadinggif;
	/**
	 * Base server address; the resource path in weburl is appended to it to form the request URL.
	 */
	private String OaUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_noview);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = this.getString(R.string.url_tel_no);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession","");
		linearlayout = (LinearLayout)this.findViewById(R.id.linearLayout2);
		layout = (LinearLayout)this.findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) this.findViewById(R.id.imageView2);
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		Drawable background = loadinggif.getBackground();
		// The image's background must be an AnimationDrawable set in the layout, or this cast
		// throws ClassCastException.
		anim = (AnimationDrawable) background;
		// Stopping before starting makes the animation restart from its first frame.
		anim.stop();
		anim.start();
		ShowAsync = new ResultShowAsync();
		// The network request must not run on the main thread, so it is handed to the AsyncTask.
		ShowAsync.execute();
	}
	
	/**
	 * Called from doInBackground, so it must not touch views; the search values come from the
	 * intent extras named below.
	 */
	public String fetchTelNoList()
	{
		String result = "";
		Intent i = getIntent();
		String strArea = i.getStringExtra("strArea");
		String strTel_no = i.getStringExtra("strTel_no");
		String strPost_no = i.getStringExtra("strPost_no");
		HttpPost httpPost = new HttpPost(OaUrl+weburl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();                                                                     
        nameValuePairs.add(new BasicNameValuePair("P", Psession));
        nameValuePairs.add(new BasicNameValuePair("ATYPE", "getTelNoList"));
        nameValuePairs.add(new BasicNameValuePair("AREA", strArea));
        nameValuePairs.add(new BasicNameValuePair("TEL_NO", strTel_no));
        nameValuePairs.add(new BasicNameValuePair("POST_NO", strPost_no));
        
        try {
			// The form is encoded as UTF-8 so that non-ASCII search values reach the server
			// intact.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any status other than 200, and any exception below, leaves result as the empty
			// string, which onPostExecute reports as a connection failure.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
		return result;
	}
	
	public void OnBack(View v)
	{
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no views are
		// built for a destroyed activity.
		ShowAsync.cancel(true);
	}
	
	/**
	 * Shows a dialog saying no results were found; pressing confirm dismisses it and closes this
	 * activity.
	 */
	public void nodata()
	{
		String notfind = this.getString(R.string.queryfailed);
		String noresults = this.getString(R.string.results_notfind);
		final AlertDialog.Builder alert=new AlertDialog.Builder(tel_noview.this);
		alert.setTitle(notfind);
		alert.setIcon(android.R.drawable.ic_dialog_info);//设置图标
		alert.setMessage(noresults);
		alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			      @Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tel_noview.this.finish();
			}
		});
		//通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
		AlertDialog alertdialog=alert.create();
		alertdialog.show();

	}
	
	private class ResultShowAsync extends AsyncTask<Void, Void, String>
    {
           @Override
           protected String doInBackground(Void... params)
           {
                  return fetchTelNoList();
           }
           @Override
           protected void onPostExecute(String result)
           {
        	   // The request has finished, so the spinner stops and its containing layout is
        	   // hidden in every outcome.
        	   anim.stop();
        	   layout.setVisibility(View.GONE);
        	   String provinces = tel_noview.this.getString(R.string.provinces);
        	   String citys = tel_noview.this.getString(R.string.citys);
        	   String district_county = tel_noview.this.getString(R.string.district_county);
        	   String street = tel_noview.this.getString(R.string.street);
        	   String area = tel_noview.this.getString(R.string.area);
        	   String zip_code = tel_noview.this.getString(R.string.zip_code);
        	   String province;
       		   String city;
       		   String county;
       		   String tel_no;
       		   String post_no;
       		   String town;
       		   
        	   // "NOFINDDATA" is checked before parsing because it is not JSON and would otherwise
        	   // fail in the JSONArray constructor.
        	   if (result.equals("NOFINDDATA")) {
				   nodata();
           		} else if (result.equals("")) {
				   // 请求失败或应答不是 200 时为空
				   Toast.makeText(tel_noview.this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
           		} else {
           			try {
						// Expects an array of objects that each carry all six string keys; a
						// missing key throws JSONException, which is caught below, and records
						// added before it stay on screen.
						JSONArray jsonarray = new JSONArray(result);
						int jsonlenght= jsonarray.length();
						for(int i=0;i<jsonlenght;i++)
						{
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							province = jsonobject.getString("province");
							city = jsonobject.getString("city");
							county = jsonobject.getString("county");
							tel_no = jsonobject.getString("tel_no");
							post_no = jsonobject.getString("post_no");
							town = jsonobject.getString("town");
							
							// str and strtitle are parallel arrays: index j pairs a label with its
							// value, so j = 3 puts the street label beside town and j = 4 puts the
							// area label beside tel_no.
							String[] str = {province,city,county,town,tel_no,post_no};
							String[] strtitle = {provinces,citys,district_county,street,area,zip_code};
							
			        		LinearLayout.LayoutParams pm_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			        		pm_text.setMargins(15, 5, 15, 5);
			        		// Bold heading for each record, showing its province before the
			        		// labelled rows.
			        		TextView provinceview = new TextView(tel_noview.this);
			        		provinceview.setTextColor(Color.rgb(51, 51,51));
			        		provinceview.setTextSize(20);
			        		provinceview.setText(province);
			        		provinceview.setLayoutParams(pm_text);
			        		provinceview.getPaint().setFakeBoldText(true);
			        		linearlayout.addView(provinceview);
			        		
			        		// Each row is a horizontal LinearLayout holding a bold label followed
			        		// by a grey value.
			        		for(int j=0;j<str.length;j++)
			        		{
			        			LinearLayout view = new LinearLayout(tel_noview.this);
			        	        TextView textview = new TextView(tel_noview.this);
			        	        TextView textTitle = new TextView(tel_noview.this);
			        	        textTitle.setTextColor(Color.rgb(51, 51,51));
			        	        textTitle.getPaint().setFakeBoldText(true);
			        	        textview.setTextColor(Color.rgb(127, 127,127));
			        	        textTitle.setTextSize(16);
			        	        textview.setTextSize(16);
			        	        textTitle.setText(strtitle[j]);
			        			textview.setText(str[j]);
			        			view.addView(textTitle);
			        			view.addView(textview);
			        			view.setLayoutParams(pm_text);
			        			linearlayout.addView(view);
			        		}
			        		
			        		// A divider one pixel high that separates this record from the next.
			        		LinearLayout.LayoutParams pm_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			        		View l_view = new View(tel_noview.this);
			        		l_view.setLayoutParams(pm_view);
			        		l_view.setBackgroundColor(Color.rgb(200, 207, 212));
			        		linearlayout.addView(l_view);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
           		}
               super.onPostExecute(result);
           }
           @Override
           protected void onCancelled()
           {
                  super.onCancelled();
           }
    }
	
}
