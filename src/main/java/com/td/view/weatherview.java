/*
 * Shows today's weather and a three-day forecast for a city kept in the "login" shared
 * preferences, fetched from a server path appended to the stored OaUrl. onCreate reads the stored
 * base URL, session value and city; with no city it opens CityList2 for a choice, otherwise it
 * starts Getlist at once. A chosen city comes back through onActivityResult, which saves it and
 * starts another Getlist. Getlist posts the city name with the session cookie off the main thread,
 * and its onPostExecute either asks for another city, reports a connection failure, or fills the
 * views from a JSON array of four entries.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.list.CityList2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the city, request URL and session value in fields so that the background task can read
 * them when it runs.
 */
public class weatherview extends BaseActivity {

    private TextView currCity, currTemperature, currWind, currWeather,
            secondDate, secondTemperature, secondWeather,
            thirdDate, thirdTemperature, thirdWeather,
            fourthDate, fourthTemperature, fourthWeather, momentTemprature;
    private String city;
    /**
     * Never assigned, so it keeps Java's default 0; every startActivityForResult call here and the
     * check in onActivityResult use that same value.
     */
    private static int CODE_CHANGE_CITY;
    private ImageView currImage1, secondImage1, thirdImage1, fourthImage1;
    /**
     * Indexed by the "bg" field of the first JSON entry, so valid values are 0 to 20. Codes without
     * a background of their own use the nearest one: showers (3) light rain, heavy rain (9 to 12)
     * moderate rain, snow (13 to 17) and freezing rain (19) sleet.
     */
    private Integer weatherB[] =new Integer[]{R.mipmap.h0, R.mipmap.h1, R.mipmap.h2, R.mipmap.h7, R.mipmap.h4,R.mipmap.h5,
    R.mipmap.h6, R.mipmap.h7, R.mipmap.h8, R.mipmap.h8, R.mipmap.h8, R.mipmap.h8, R.mipmap.h8 ,R.mipmap.h6, R.mipmap.h6, R.mipmap.h6, R.mipmap.h6, R.mipmap.h6, R.mipmap.h18, R.mipmap.h6, R.mipmap.h20};
    /**
     * Icons for today's entry, indexed by its "img" field; the array has 37 entries, so valid
     * codes are 0 to 36.
     */
    private Integer weatherL[] =new Integer[]{R.mipmap.w0,R.mipmap.w1,R.mipmap.w2,R.mipmap.w3,R.mipmap.w4,R.mipmap.w5,R.mipmap.w6,R.mipmap.w7,R.mipmap.w8,
            R.mipmap.w9,R.mipmap.w10,11,12,R.mipmap.w13,R.mipmap.w14,R.mipmap.w15,R.mipmap.w16,R.mipmap.w17,R.mipmap.w18,R.mipmap.w19,R.mipmap.w20,
            21,22,23,24,25,26,27,28,R.mipmap.w29,R.mipmap.w30,R.mipmap.w31,R.mipmap.w32,R.mipmap.w33,R.mipmap.w34,R.mipmap.w35,R.mipmap.w36};
    /**
     * Smaller icons for the three forecast entries, indexed the same way as weatherL by their own
     * "img" fields.
     */
    private Integer weatherS[] =new Integer[]{R.mipmap.ww0,R.mipmap.ww1,R.mipmap.ww2,R.mipmap.ww3,R.mipmap.ww4,
            R.mipmap.ww5,R.mipmap.ww6,R.mipmap.ww7,R.mipmap.ww8,R.mipmap.ww9,R.mipmap.ww10,11,12,R.mipmap.ww13,
            R.mipmap.ww14,R.mipmap.ww15,R.mipmap.ww16,R.mipmap.ww17,R.mipmap.ww18,R.mipmap.ww19,R.mipmap.ww20,21,22,23,
            24,25,26,27,28,R.mipmap.ww29,R.mipmap.ww30,R.mipmap.ww31,R.mipmap.ww32,R.mipmap.ww33,R.mipmap.ww34,R.mipmap.ww35,R.mipmap.ww36};
    private String cityCode;
    private LinearLayout layout;
    private AnimationDrawable anim;
    private ImageView loadinggif;
    private RelativeLayout weatherlayout;
    /**
     * Preferences file "login", the source of the OaUrl, Psession and CurrCity values and the
     * place where a newly chosen city is saved.
     */
    private SharedPreferences Shared;
    private String weburl;
    private String OaUrl;
    private String url;
    private String phpsessidName;
    private String Psession;

    /**
     * Reads every request input into fields before any Getlist starts, because the task reads url,
     * Psession and city from them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weatherview);
        phpsessidName = getString(R.string.sessid_name);
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        weburl = getString(R.string.url_weather2);
        OaUrl = Shared.getString("OaUrl","");
        // The request target is the stored OaUrl with the weather path appended; if OaUrl was
        // never saved, the empty default leaves only the path.
        url = OaUrl+weburl;
        Psession = Shared.getString("Psession","");
        city=Shared.getString("CurrCity","");
        anim = new AnimationDrawable();
        InitView();
        loadinggif.setVisibility(View.VISIBLE);
        // The animation that runs is the loading image's own background drawable, which replaces
        // the placeholder created above; the later stop and start calls act on this one.
        anim=(AnimationDrawable)loadinggif.getBackground();
        // A missing city is the empty default from getString; in that case no request is sent
        // until the city list returns a result.
        if(city.equals("")){
            Intent intent2 = new Intent(weatherview.this, CityList2.class);
            intent2.putExtra("model", "new");
            startActivityForResult(intent2, CODE_CHANGE_CITY);
            Toast.makeText(this,R.string.city_config_toast,Toast.LENGTH_SHORT).show();
        }else{
            String cityName = substringCountyName(city);
            currCity.setText(cityName);
            anim.stop();
            anim.start();
            new Getlist().execute();
        }

    }
    /**
     * Looks up each widget once; it must run after setContentView and before anything uses these
     * fields, as onCreate does.
     */
    public void InitView() {

        currCity = (TextView) findViewById(R.id.currCity);
        currTemperature = (TextView) findViewById(R.id.currTemperature);
        currWind = (TextView) findViewById(R.id.currWind);
        weatherlayout = (RelativeLayout) findViewById(R.id.weatherlayout);
        currWeather = (TextView) findViewById(R.id.currWeather);
        currImage1 = (ImageView) findViewById(R.id.currImage1);
        secondDate = (TextView) findViewById(R.id.seconddate);
        secondTemperature = (TextView) findViewById(R.id.secondtemperature);
        secondWeather = (TextView) findViewById(R.id.secondweather);
        secondImage1 = (ImageView) findViewById(R.id.secondimg);
        thirdDate = (TextView) findViewById(R.id.thirddate);
        thirdTemperature = (TextView) findViewById(R.id.thirdtemperature);
        thirdWeather = (TextView) findViewById(R.id.thirdweather);
        thirdImage1 = (ImageView) findViewById(R.id.thirdimg);
        fourthDate = (TextView) findViewById(R.id.fourthdate);
        fourthTemperature = (TextView) findViewById(R.id.fourthtemperature);
        fourthWeather = (TextView) findViewById(R.id.fourthweather);
        fourthImage1 = (ImageView) findViewById(R.id.fourthimg);
        layout =(LinearLayout)findViewById(R.id.linearLayout23);
        loadinggif = (ImageView)findViewById(R.id.imageView2);
        momentTemprature = (TextView)findViewById(R.id.MomentTemprature);
    }

    /**
     * Handles the city list's reply; a cancelled list or another request code leaves the city and
     * the displayed data unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CODE_CHANGE_CITY&&resultCode==RESULT_OK) {
            city = data.getStringExtra("cityName");

            String cityName = substringCountyName(city);
            currCity.setText(cityName);
            // The full value, underscores included, is saved, so the next onCreate can send it and
            // show its last part without asking again.
            Shared.edit().putString("CurrCity",city).commit();
            // Shows the loading layout again, since onPostExecute hid it after the previous
            // request.
            layout.setVisibility(View.VISIBLE);
            anim.stop();
            anim.start();
            new Getlist().execute();
            }
    }
    /**
     * Returns the text after the last underscore, so "A_B_C" gives "C". Null, empty input or input
     * with no underscore gives "", and split drops trailing empty parts, so "A_B_" gives "B".
     */
    private String substringCountyName(String cityName){
        String result = "";
        try{
            if(!TextUtils.isEmpty(cityName)&&cityName.contains("_")){
                String citys[] = cityName.split("_");
                int length = citys.length;
                // Guards inputs made only of underscores, such as "_" or "__", for which split
                // returns an empty array and the result stays "".
                if(length>0){
                    result = citys[length-1];
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Closes this screen; the View parameter gives it the signature a layout onClick attribute
     * needs.
     */
    public void OnBackToMain(View view) {

        finish();
    }

    /**
     * Opens the city list without the "model" extra that onCreate sends; its result arrives in
     * onActivityResult just like the first choice.
     */
    public void ChangeCity(View view) {

        Intent intent2 = new Intent(weatherview.this, CityList2.class);
        startActivityForResult(intent2, CODE_CHANGE_CITY);
    }
    /**
     * Performs one weather request: doInBackground makes the network call off the main thread and
     * onPostExecute updates the views on the main thread. Each request creates a new instance,
     * since an AsyncTask can execute only once.
     */
    private class Getlist extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            HttpPost request = new HttpPost(url);
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            // The stored session value goes out as a cookie named by the sessid_name string
            // resource, and the city goes out as the CITY_NAME form field.
            request.setHeader("Cookie", phpsessidName + "=" + Psession);
            params1.add(new BasicNameValuePair("CITY_NAME",city));
            try {
                request.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
                HttpClient httpClient = new DefaultHttpClient();
                // Connect and read timeouts are both 10000 ms, so a stalled server ends the task
                // after about ten seconds in either phase with an empty result.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);//设置连接超时时间
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
                    result = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * For every outcome, it stops the loading animation and hides the loading layout, then
         * takes one of three paths based on the reply text.
         */
        @Override
        protected void onPostExecute(String result) {

            anim.stop();
            layout.setVisibility(View.GONE);
            String titleStr = getString(R.string.weather_data_without_the_city);
            String messageStr = getString(R.string.queryfailed);
            // Any reply containing "failed" anywhere takes this path before the empty or JSON
            // checks; the dialog's title comes from queryfailed and its message from
            // weather_data_without_the_city.
            if(result.contains("failed")){
                AlertDialog.Builder builder = new AlertDialog.Builder(weatherview.this);
                builder.setTitle(messageStr);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(titleStr);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                           // Confirming reopens the city list, so a city the server has no data
                           // for can be replaced; the reply again goes to onActivityResult.
                           Intent intent2 = new Intent(weatherview.this, CityList2.class);
                           startActivityForResult(intent2, CODE_CHANGE_CITY);
                           Toast.makeText(weatherview.this,R.string.city_config_toast,Toast.LENGTH_SHORT).show();
                          }
                    });
                builder.create().show();
            }else if(result.equals("")){
                // An empty result means the request failed.
                Toast.makeText(weatherview.this,R.string.connection_failed,Toast.LENGTH_SHORT).show();
            }else {

                // The layout becomes visible before parsing. A reply that is not a JSON array makes
                // the JSONArray constructor throw, and the catch below then leaves every field as
                // it was.
                weatherlayout.setVisibility(View.VISIBLE);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Entry 0 holds today's data: temperature, wind, weather text, the icon code
                    // img, the background code bg and the current temperature mtemperature.
                    // Entries 1 to 3 hold date, temperature, weather and img for the following
                    // days.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String temperature = jsonObject.getString("temperature");
                    String wind = jsonObject.getString("wind");
                    String weather = jsonObject.getString("weather");
                    String img = jsonObject.getString("img");
                    String bg = jsonObject.getString("bg");
                    String momentTempraturestr = jsonObject.getString("mtemperature");
                    momentTemprature.setText(momentTempraturestr);
                    // bg and img are numeric strings, so "7" selects weatherB[7]; a non-number or
                    // a value past the array's end throws and skips every later update.
                    weatherlayout.setBackgroundResource(weatherB[Integer.parseInt(bg)]);
                    currTemperature.setText(temperature);
                    currWind.setText(wind);
                    currWeather.setText(weather);
                    currImage1.setImageResource(weatherL[Integer.parseInt(img)]);
                    momentTemprature.setShadowLayer(1, 2, 2, R.color.textcolor);
                    currTemperature.setShadowLayer(1, 1, 1, R.color.textcolor);
                    currWind.setShadowLayer(1, 1, 1, R.color.textcolor);
                    currCity.setShadowLayer(1, 1, 1, R.color.textcolor);
                    currWeather.setShadowLayer(1, 1, 1, R.color.textcolor);
                    // Views are filled entry by entry, so if the array holds only two entries,
                    // today and the second row show new data while the third and fourth rows keep
                    // their old text once getJSONObject(2) throws.
                    jsonObject = jsonArray.getJSONObject(1);
                    String date = jsonObject.getString("date");
                    temperature = jsonObject.getString("temperature");
                    weather = jsonObject.getString("weather");
                    img = jsonObject.getString("img");
                    secondDate.setText(date);
                    secondTemperature.setText(temperature);
                    secondWeather.setText(weather);
                    secondImage1.setImageResource(weatherS[Integer.parseInt(img)]);

                    jsonObject = jsonArray.getJSONObject(2);
                    date = jsonObject.getString("date");
                    temperature = jsonObject.getString("temperature");
                    weather = jsonObject.getString("weather");
                    img = jsonObject.getString("img");
                    thirdDate.setText(date);
                    thirdTemperature.setText(temperature);
                    thirdWeather.setText(weather);
                    thirdImage1.setImageResource(weatherS[Integer.parseInt(img)]);

                    jsonObject = jsonArray.getJSONObject(3);
                    date = jsonObject.getString("date");
                    temperature = jsonObject.getString("temperature");
                    weather = jsonObject.getString("weather");
                    img = jsonObject.getString("img");
                    fourthDate.setText(date);
                    fourthTemperature.setText(temperature);
                    fourthWeather.setText(weather);
                    fourthImage1.setImageResource(weatherS[Integer.parseInt(img)]);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);
        }
    }
}
