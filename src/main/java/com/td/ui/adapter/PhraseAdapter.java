/*
 * Puts each PhaseInfo's content into phrase_tv of a row inflated from the layout given to the
 * constructor; EnhancedQuickAdapter handles view reuse.
 */
package com.td.ui.adapter;

import android.content.Context;

import com.android.TongDagov.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.td.model.PhaseInfo;

import java.util.List;

public class PhraseAdapter extends EnhancedQuickAdapter<PhaseInfo> {
    public PhraseAdapter(Context context,int layout,List<PhaseInfo> list){
        super(context,layout,list);
    }

    @Override
    protected void convert(BaseAdapterHelper baseAdapterHelper, PhaseInfo item, boolean isPosition) {
        baseAdapterHelper.setText(R.id.phrase_tv,item.getContent());
    }
}
