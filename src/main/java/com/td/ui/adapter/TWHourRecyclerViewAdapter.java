/*
 * Binds hourly forecast entries into RecyclerView rows showing time, a weather icon and
 * temperature. The constructor reads the server base URL once from the login preferences. Each
 * bind builds the icon URL from that base and the entry's picture id, then hands it to ImageLoader
 * to fetch and show. The adapter keeps the caller's list reference, so later changes show up after
 * the caller notifies the adapter.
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

/**
 * 逐小时天气：时间、天气图标、温度
 */
public class TWHourRecyclerViewAdapter extends RecyclerView.Adapter<TWHourRecyclerViewAdapter.MyViewHolder> {
    private Context context;
    private List<TravelWeatherInfo.HourWeatherInfo> hourWeatherInfoList;
    private final String OaUrl;

    public TWHourRecyclerViewAdapter(Context context, List<TravelWeatherInfo.HourWeatherInfo> hourWeatherInfoList) {
        this.context = context;
        this.hourWeatherInfoList = hourWeatherInfoList;
        SharedPreferences pre = context.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        // Defaults to an empty string, in which case icon URLs begin with the resource path alone.
        OaUrl = pre.getString("OaUrl", "");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the row takes layout params from
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_hour_travel_weather, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TravelWeatherInfo.HourWeatherInfo hourWeatherInfo = hourWeatherInfoList.get(position);
        holder.time_tv.setText(hourWeatherInfo.getTime());
        // 图标地址与逐日天气相同：OaUrl + 图标路径 + "weather_" + 图片id + ".png"
        String url = OaUrl + context.getString(R.string.url_new_weather_icon_url) +
                "weather_" + hourWeatherInfo.getHourWeatherPicId() + ".png";
        ImageLoader.getInstance().displayImage(url, holder.weather_pic_iv);
        // An int followed by the unit text from resources, so 25 becomes 25 plus the
        // temperature_text suffix.
        holder.temperature_tv.setText(hourWeatherInfo.getHourTemperature() +
                context.getString(R.string.temperature_text));
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the row count follows its current size.
        return hourWeatherInfoList.size();
    }

    /**
     * Looks up the three views once per inflated row, so binds only set values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView time_tv;
        private final ImageView weather_pic_iv;
        private final TextView temperature_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            time_tv = (TextView) itemView.findViewById(R.id.hour_time_tv);
            weather_pic_iv = (ImageView) itemView.findViewById(R.id.hour_weather_pic_iv);
            temperature_tv = (TextView) itemView.findViewById(R.id.hour_temperature_tv);
        }
    }
}
