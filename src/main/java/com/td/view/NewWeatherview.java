/*
 * Shows current, hourly and daily weather for a saved city, using data fetched from the server
 * that the "login" preferences point to. onCreate reads the server base URL, the session id and
 * "CurrCity". With no city it opens CityList2 for a result; otherwise it starts Getlist.
 * onActivityResult saves a newly chosen city and starts Getlist again. Getlist posts the city name
 * with the session cookie, and its onPostExecute offers city selection, reports a connection
 * failure, or passes the reply through parseJsonData into mTravelWeatherInfo, which setDataForView
 * then draws.
 */
package com.td.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.lib.BaseActivity;
import com.td.list.CityList2;
import com.td.model.TravelWeatherInfo;
import com.td.model.TravelWeatherInfo.DaysWeatherInfo;
import com.td.model.TravelWeatherInfo.HourWeatherInfo;
import com.td.ui.adapter.TWDayRecyclerViewAdapter;
import com.td.ui.adapter.TWHourRecyclerViewAdapter;
import com.td.utils.StringOperateUtils;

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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class NewWeatherview extends BaseActivity
{
	private String OaUrl;
	private String Psession;// cookie 的 PHPSESSID
	private String weburl;
	private SharedPreferences Shared;
	private String phpsessidName;

	/**
	 * Set from the last parsed reply; it stays null when parsing failed, and setDataForView then
	 * draws nothing.
	 */
	private TravelWeatherInfo mTravelWeatherInfo;

	private Button back_btn,city_list_btn;
	private TextView travel_weather_title_tv;
	private ImageView weather_pic_iv;
	private TextView temperature_tv;
	private TextView weather_condition_tv;
	private TextView wind_tv;
	private RecyclerView hour_weather_recyclerview;
	private RecyclerView day_weather_recyclerview;

	private LinearLayout loading_ll;
	private AnimationDrawable anim;
	/**
	 * One request code serves every CityList2 launch, so onActivityResult handles results from
	 * onCreate, the city button and the failure dialog alike.
	 */
	private int CODE_CHANGE_CITY = 0x00;

	/**
	 * Full city string as returned by CityList2 and saved under "CurrCity"; its last
	 * underscore-separated part becomes the title, and the whole string is posted as CITY_NAME.
	 */
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_weatherview);

		phpsessidName = getResources().getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getResources().getString(R.string.url_new_weather);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		city = Shared.getString("CurrCity", "");

		initView();


		// An empty saved city means none was ever chosen, so the user is sent to pick one; the
		// weather request is made only after a city comes back through onActivityResult.
		if(city.equals("")){
			Intent intent = new Intent(NewWeatherview.this,CityList2.class);
			intent.putExtra("model", "new");
			startActivityForResult(intent, CODE_CHANGE_CITY);
			Toast.makeText(this, R.string.city_config_toast,Toast.LENGTH_SHORT).show();
		}else{
			String title = substringCountyName(city);

			travel_weather_title_tv.setText(title);

			loading_ll.setVisibility(View.VISIBLE);
			// Stopping first makes the loading animation restart, because AnimationDrawable.start
			// does nothing while the animation is already running.
			anim.stop();
			anim.start();

			new Getlist().execute();
		}

	}

	private void initView()
	{
		back_btn = (Button) findViewById(R.id.back_btn);
		city_list_btn = (Button) findViewById(R.id.city_list_btn);
		travel_weather_title_tv = (TextView) findViewById(R.id.travel_weather_title_tv);
		weather_pic_iv = (ImageView) findViewById(R.id.weather_pic_iv);
		temperature_tv = (TextView) findViewById(R.id.temperature_tv);
		weather_condition_tv = (TextView) findViewById(R.id.weather_condition_tv);
		wind_tv = (TextView) findViewById(R.id.wind_tv);
		hour_weather_recyclerview = (RecyclerView) findViewById(R.id.hour_weather_recyclerview);
		day_weather_recyclerview = (RecyclerView) findViewById(R.id.day_weather_recyclerview);
		loading_ll = (LinearLayout)findViewById(R.id.loading_ll);
		// The loading image's background must be an AnimationDrawable in the layout, or this cast
		// fails.
		anim = (AnimationDrawable) ((ImageView) findViewById(R.id.imageView2)).getBackground();

		hour_weather_recyclerview.setItemAnimator(new DefaultItemAnimator());
		// Hourly items scroll sideways and daily items stack vertically.
		hour_weather_recyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		day_weather_recyclerview.setItemAnimator(new DefaultItemAnimator());
		day_weather_recyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));


		back_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		city_list_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, CityList2.class);
				intent.putExtra("model", "new");
				startActivityForResult(intent, CODE_CHANGE_CITY);
			}
		});
	}

	private void setDataForView()
	{
		if(mTravelWeatherInfo != null){
			/**
			 * 加载天气的图片
			 */
			String weather_icon_url = OaUrl + getResources().getString(R.string.url_new_weather_icon_url) + "weather_" + mTravelWeatherInfo.getWeatherPicId() + ".png";
			// The icon address joins the server base, a path resource and the icon number; for
			// example, icon 26 gives a path ending in "weather_26.png" under OaUrl.
			ImageLoader.getInstance().displayImage(weather_icon_url, weather_pic_iv);

			// Temperature and wind speed get unit strings from resources; the wind line reads
			// "direction: speed" followed by the unit.
			temperature_tv.setText(mTravelWeatherInfo.getTemperature() + context.getString(R.string.temperature_text));
			weather_condition_tv.setText(mTravelWeatherInfo.getWeatherCondition());
			wind_tv.setText(mTravelWeatherInfo.getWind() + ": " + mTravelWeatherInfo.getWindSpeed() + context.getString(R.string.wind_speed_text));

			List<HourWeatherInfo> list = mTravelWeatherInfo.getHourWeatherInfos();
			// New adapters are built on each call, so a city change replaces the lists rather than
			// adding to them.
			TWHourRecyclerViewAdapter adapter = new TWHourRecyclerViewAdapter(context,list);
			hour_weather_recyclerview.setAdapter(adapter);


			List<DaysWeatherInfo> daysWeatherInfos = mTravelWeatherInfo.getDaysWeatherInfos();
			TWDayRecyclerViewAdapter dayRecyclerViewAdapter = new TWDayRecyclerViewAdapter(context,daysWeatherInfos);
			day_weather_recyclerview.setAdapter(dayRecyclerViewAdapter);
		}
	}
	
	


	/**
	 * If a key is missing, the JSONException is caught, the query is reported as failed and null
	 * is returned, so nothing is shown.
	 */
	private TravelWeatherInfo parseJsonData(String data)
	{
		// The hour and day lists taken from the new object are filled below and set back on it at
		// the end.
		TravelWeatherInfo travelWeatherInfo = new TravelWeatherInfo();
		
		List<HourWeatherInfo> hourWeatherInfos = travelWeatherInfo.getHourWeatherInfos();
		List<DaysWeatherInfo> daysWeatherInfos = travelWeatherInfo.getDaysWeatherInfos();


		try
		{
			org.json.JSONObject weatherJson = new org.json.JSONObject(data);

			// 解析当地天气情况
			org.json.JSONObject vt1observation = weatherJson.getJSONObject("vt1observation");

			int weather_pic_id = vt1observation.getInt("icon");

			String temperature = vt1observation.getString("temperature");

			String windDirCompass = vt1observation.getString("windDirCompass");

			int windSpeedInt = vt1observation.getInt("windSpeed");

			String weatherCondition = vt1observation.getString("phrase");

			// 解析每小时的天气情况
			org.json.JSONObject vt1hourlyForecast = weatherJson.getJSONObject("vt1hourlyForecast");

			JSONArray timeJsonArray = vt1hourlyForecast.getJSONArray("processTime");
			List<String> times = new ArrayList<String>();
			for (int i = 0; i < timeJsonArray.length(); i++)
			{
				// Only the first 24 hourly entries are kept; for example, 48 process times give
				// 24.
				if (i == 24)
					break;
				
				String time = timeJsonArray.getString(i);
				times.add(time);
			}

			JSONArray hWPicIdJsonArray = vt1hourlyForecast.getJSONArray("icon");
			List<Integer> wPicIds = new ArrayList<Integer>();
			// Icons and temperatures are capped the same way, so entry i of each hourly list
			// refers to the same hour.
			for (int i = 0; i < hWPicIdJsonArray.length(); i++)
			{
				if (i == 24)
					break;

				int wPId = hWPicIdJsonArray.getInt(i);
				wPicIds.add(wPId);
			}

			JSONArray hourlyTempJsonArray = vt1hourlyForecast.getJSONArray("temperature");
			List<Integer> hourlyTemperatures = new ArrayList<Integer>();
			for (int i = 0; i < hourlyTempJsonArray.length(); i++)
			{
				if (i == 24)
					break;

				int temp = hourlyTempJsonArray.getInt(i);

				hourlyTemperatures.add(temp);
			}

			// 解析几天的天气
			org.json.JSONObject vt1dailyForecast = weatherJson.getJSONObject("vt1dailyForecast");

			JSONArray weekJsonArray = vt1dailyForecast.getJSONArray("dayOfWeek");
			List<String> weeks = new ArrayList<String>();
			// Daily arrays start at index 1 and stop before 6, so index 0 is skipped and at most
			// five days, indices 1 to 5, are kept; a seven-entry array yields five.
			for (int i = 1; i < weekJsonArray.length(); i++)
			{
				if (i == 6)
					break;
				String week = weekJsonArray.getString(i);
				weeks.add(week);
			}

			// Daytime icons and temperatures become each day's picture and maximum, and the night
			// temperatures read below become its minimum.
			org.json.JSONObject dayJsonObject = vt1dailyForecast.getJSONObject("day");

			JSONArray dayWPicIdJsonArray = dayJsonObject.getJSONArray("icon");
			List<Integer> dayWPicIds = new ArrayList<Integer>();
			for (int i = 1; i < dayWPicIdJsonArray.length(); i++)
			{
				if (i == 6)
					break;

				int dWPId = dayWPicIdJsonArray.getInt(i);
				dayWPicIds.add(dWPId);
			}

			JSONArray dayTempJsonArray = dayJsonObject.getJSONArray("temperature");
			List<Integer> daysTemperatures = new ArrayList<Integer>();
			for (int i = 1; i < dayTempJsonArray.length(); i++)
			{
				if (i == 6)
					break;

				int temp = dayTempJsonArray.getInt(i);

				daysTemperatures.add(temp);
			}

			org.json.JSONObject nightJsonObject = vt1dailyForecast.getJSONObject("night");

			JSONArray nightTempJsonArray = nightJsonObject.getJSONArray("temperature");
			List<Integer> nightDaysTemperatures = new ArrayList<Integer>();
			for (int i = 1; i < nightTempJsonArray.length(); i++)
			{
				if (i == 6)
					break;

				int nightTemp = nightTempJsonArray.getInt(i);
				nightDaysTemperatures.add(nightTemp);
			}

			// Hour entries are built by position, pairing the time, icon and temperature at the
			// same index.
			for (int i = 0; i < times.size(); i++)
			{
				HourWeatherInfo hourWeatherInfo = travelWeatherInfo.new HourWeatherInfo();
				String time = times.get(i);

				int wPId = wPicIds.get(i);
				int hTemp = hourlyTemperatures.get(i);

				hourWeatherInfo.setHourTemperature(hTemp);
				hourWeatherInfo.setHourWeatherPicId(wPId);
				hourWeatherInfo.setTime(time);

				hourWeatherInfos.add(hourWeatherInfo);
			}

			// Day entries likewise combine the week name, day icon, day temperature as the maximum
			// and night temperature as the minimum at the same index.
			for (int i = 0; i < weeks.size(); i++)
			{
				DaysWeatherInfo daysWeatherInfo = travelWeatherInfo.new DaysWeatherInfo();
				String week = weeks.get(i);
				int dWId = dayWPicIds.get(i);
				int maxTemp = daysTemperatures.get(i);
				int minTem = nightDaysTemperatures.get(i);

				daysWeatherInfo.setDayWeatherPicId(dWId);

				daysWeatherInfo.setMaxTemperature(maxTemp);
				daysWeatherInfo.setMinTemperatrue(minTem);
				daysWeatherInfo.setWeek(week);

				daysWeatherInfos.add(daysWeatherInfo);
			}

			travelWeatherInfo.setWeatherPicId(weather_pic_id);
			travelWeatherInfo.setTemperature(temperature);
			// Wind direction and condition text pass through traditionalCCToSimplifiedCC before
			// they are stored, and the wind speed is stored as text.
			travelWeatherInfo.setWind(StringOperateUtils.traditionalCCToSimplifiedCC(windDirCompass));
			travelWeatherInfo.setWeatherCondition(StringOperateUtils.traditionalCCToSimplifiedCC(weatherCondition));
			travelWeatherInfo.setWindSpeed(windSpeedInt + "");

			travelWeatherInfo.setHourWeatherInfos(hourWeatherInfos);
			travelWeatherInfo.setDaysWeatherInfos(daysWeatherInfos);

		} catch (JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(this, R.string.queryfailed, Toast.LENGTH_SHORT).show();
			return null;
		}
		
		return travelWeatherInfo;
	}

	private String substringCountyName(String countyName) {

		// Stays empty when the name is empty or has no underscore; for example, "A_B_C" yields
		// "C", but "ABC" yields an empty title.
		String result = "";

		try {
			if(!TextUtils.isEmpty(countyName) && countyName.contains("_")){

				String[] parts = countyName.split("_");

				// "_".split("_") gives an empty array, so this check keeps parts[parts.length - 1]
				// in range; "A_" gives ["A"].
				if(parts.length > 0){
					result = parts[parts.length - 1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other request code or a cancelled pick leaves the current city and the shown data
		// unchanged.
		if(requestCode == CODE_CHANGE_CITY && resultCode == Activity.RESULT_OK){


			city = data.getStringExtra("cityName");

			String title = substringCountyName(city);
			travel_weather_title_tv.setText(title);

			// commit writes synchronously, so the next onCreate reads the new city even if the
			// screen is closed soon after.
			Shared.edit().putString("CurrCity", city).commit();

			loading_ll.setVisibility(View.VISIBLE);
			anim.stop();
			anim.start();

			new Getlist().execute();
		}

	}

	/** 本类内部类 获取天气数据 */
	private class Getlist extends AsyncTask<Void, Void, String>
	{
		protected String doInBackground(Void... params)
		{
			// Stays empty on a non-200 status or on any exception, and onPostExecute reports that
			// as a connection failure.
			String result = "";
			String url = OaUrl + weburl;// weburl 定义在values下strings.xml文件
			HttpPost request = new HttpPost(url);
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			request.setHeader("Cookie", phpsessidName + "=" + Psession);// 将session放到cookie中
			list.add(new BasicNameValuePair("CITY_NAME", city));

			try
			{
				request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				// 设置请求服务器时间防止超时关闭
			  	HttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are both 10000 ms, so a stalled server ends the
				// request after about ten seconds instead of leaving the loading view up.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);//设置请求服务器时间	
				HttpResponse response = httpClient.execute(request);			
			
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				
			}
			return result;
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// A screen that was left shows nothing of the reply.
			if (isFinishing())
				return;

			anim.stop();
			loading_ll.setVisibility(View.GONE);

			String tips = getString(R.string.weather_data_without_the_city);
			String title = getString(R.string.queryfailed);
			// An empty result means the request failed, which is reported instead of parsed.
			if (result.contains("failed"))
			{
				// A reply containing "failed" is taken to mean the server has no data for the
				// city; the dialog's button reopens CityList2 so another city can be chosen.
				AlertDialog.Builder dialog = new AlertDialog.Builder(NewWeatherview.this);
				dialog.setTitle(title);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setMessage(tips);
				dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();

						Intent intent = new Intent(NewWeatherview.this, CityList2.class);
						intent.putExtra("model", "new");
						startActivityForResult(intent, CODE_CHANGE_CITY);
						Toast.makeText(NewWeatherview.this, R.string.city_config_toast,Toast.LENGTH_SHORT).show();
					}
				});

				AlertDialog alert = dialog.create();
				alert.show();
			} else if (result.equals(""))
			{
				// The loading view is already hidden above, so only the toast is needed here.
				Toast.makeText(NewWeatherview.this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
			} else
			{
				// parseJsonData can return null after showing its own toast, and setDataForView
				// then skips drawing.
				mTravelWeatherInfo = parseJsonData(result);
				setDataForView();
			}
		}
	}

}
