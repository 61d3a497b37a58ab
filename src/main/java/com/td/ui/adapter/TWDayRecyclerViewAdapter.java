/*
 * Binds per-day weather forecasts to RecyclerView rows, each showing the weekday, an icon, and the
 * high and low temperatures with a unit text appended. The icon URL joins the OA base URL, a path
 * string resource and a file name built from the day's picture id. The constructor reads that base
 * URL once from the "login" SharedPreferences. ImageLoader then fetches each icon asynchronously
 * into the row's ImageView.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.model.TravelWeatherInfo;

import java.util.List;

public class TWDayRecyclerViewAdapter extends RecyclerView.Adapter<TWDayRecyclerViewAdapter.MyViewHolder> {
    private Context context;
    private List<TravelWeatherInfo.DaysWeatherInfo> daysWeatherInfoList;
    /**
     * Read only at construction, so a base URL saved later is not seen by this adapter instance.
     */
    private final String OaUrl;

    public TWDayRecyclerViewAdapter(Context context, List<TravelWeatherInfo.DaysWeatherInfo> daysWeatherInfoList) {
        this.context = context;
        this.daysWeatherInfoList = daysWeatherInfoList;
        SharedPreferences pre = context.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        OaUrl = pre.getString("OaUrl", "");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_day_travel_weather, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TravelWeatherInfo.DaysWeatherInfo daysWeatherInfo = daysWeatherInfoList.get(position);
        holder.week_tv.setText(daysWeatherInfo.getWeek());
        // For example, a day picture id of 7 gives OaUrl plus the url_new_weather_icon_url path
        // plus "weather_7.png".
        String url = OaUrl+context.getString(R.string.url_new_weather_icon_url)+
                "weather_"+daysWeatherInfo.getDayWeatherPicId()+".png";
        ImageLoader.getInstance().displayImage(url,holder.weather_pic_iv);

        // Each temperature value is joined as a string with the temperature_text resource.
        holder.max_temperature_tv.setText(daysWeatherInfo.getMaxTemperature()+
                context.getString(R.string.temperature_text));
        holder.min_tempperature_tv.setText(daysWeatherInfo.getMinTemperatrue()+
                context.getString(R.string.temperature_text));
    }

    @Override
    public int getItemCount() {
        return daysWeatherInfoList.size();
    }

    /**
     * Holds the row's four views, looked up once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView week_tv;
        private final ImageView weather_pic_iv;
        private final TextView max_temperature_tv;
        private final TextView min_tempperature_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            week_tv = (TextView) itemView.findViewById(R.id.week_tv);
            weather_pic_iv = (ImageView) itemView.findViewById(R.id.weather_pic_iv);
            max_temperature_tv = (TextView) itemView.findViewById(R.id.max_temperature_tv);
            min_tempperature_tv = (TextView) itemView.findViewById(R.id.min_tempperature_tv);
        }
    }
}
