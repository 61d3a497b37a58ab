/*
 * Supplies ReaderView with one MuPDFPageView per page of the core's document, and reports zero
 * pages when there is no core. getView reuses a passed-in page view when it can and always binds
 * it to the requested page and that page's size.
 */
package com.evtania.app.pdfkit.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 为阅读视图提供页面视图
 */
public class MuPDFPageAdapter extends BaseAdapter {

    private final Context mContext;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        this.mContext = context;
        this.mCore = core;
    }

    @Override
    public int getCount() {
        return mCore != null ? mCore.countPages() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view keeps its bitmap and overlays when it is bound to the same page again,
        // because setPage clears them only when the page number changes.
        MuPDFPageView pageView = convertView instanceof MuPDFPageView
                ? (MuPDFPageView) convertView : new MuPDFPageView(mContext, mCore);
        pageView.setPage(position, mCore.getPageSize(position));
        return pageView;
    }
}
