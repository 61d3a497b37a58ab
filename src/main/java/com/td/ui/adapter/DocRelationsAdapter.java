/*
 * Binds each DocRelationsInfo row by putting its document title into doc_titleText and its type
 * into typeText; the quick adapter base does inflation and recycling, and selection is not shown.
 */
package com.td.ui.adapter;

import android.content.Context;

import com.android.TongDagov.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.td.model.DocRelationsInfo;

import java.util.List;

public class DocRelationsAdapter extends EnhancedQuickAdapter<DocRelationsInfo> {

	public DocRelationsAdapter(Context context, int layoutResId, List<DocRelationsInfo> data) {
		super(context, layoutResId, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, DocRelationsInfo item, boolean isSelected) {
		helper.setText(R.id.doc_titleText, item.getDoc_title());
		helper.setText(R.id.typeText, item.getType());
	}
	
}
