/*
 * Rows are inflated from the result layout and show each result's highlighted hint. The
 * constructor keeps the caller's list itself, so the owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.evtania.app.pdfkit.viewer.internal.views.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtania.app.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link QueryResult} and makes a call to the
 * specified {@link OnQueryItemClickListener}.
 */
public class QueryItemRecyclerViewAdapter extends RecyclerView.Adapter<QueryItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The same list instance the activity fills and clears. The adapter only reads it.
     */
    private final List<QueryResult> mValues;
    private final OnQueryItemClickListener mListener;

    QueryItemRecyclerViewAdapter(List<QueryResult> items, OnQueryItemClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rhmo_pdf_content_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A recycled holder is rebound here. Its selection is reset and a new click listener
        // replaces the old one, so a tap reports the item currently bound.
        holder.mItem = mValues.get(position);
        holder.mView.setTag(position);
        holder.mView.setSelected(false);

        holder.mHintView.setText(holder.mItem.hint);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the row selected before the listener runs. In the search screen, the
                // listener then closes the activity.
                holder.mView.setSelected(true);
                if (null != mListener) {
                    mListener.onSelectQueryResult(holder.mItem);
                }
            }
        };
        holder.mView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Keeps the row view and its hint text view so that binding skips the lookup.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mHintView;
        QueryResult mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mHintView = view.findViewById(R.id.query_hint);
        }

    }
}
