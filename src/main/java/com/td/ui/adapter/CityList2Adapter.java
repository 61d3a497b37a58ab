/*
 * Binds each CityInfo to a row by writing its city name into city_name_tv; the selection flag
 * passed to convert is ignored.
 */
package com.td.ui.adapter;

import android.content.Context;

import com.android.TongDagov.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.td.model.CityInfo;

import java.util.List;

public class CityList2Adapter extends EnhancedQuickAdapter<CityInfo> {

	public CityList2Adapter(Context context, int layoutResId, List<CityInfo> data) {
		super(context, layoutResId, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, CityInfo item, boolean isSelected) {
		helper.setText(R.id.city_name_tv, item.getCityName());
	}

}
