/*
 * Backs an ExpandableListView of attendance details. Each DatasBean is a group row showing its
 * title and content, and each entry of its getList() is a child row showing getDesc(). Group
 * arrows follow expandedPositionList, which callers update through addExpandedItem and
 * removeExpandedItem; the isExpanded flag the list passes in is not used. Each of these updates
 * calls notifyDataSetChanged so the arrows redraw. removeAll swaps in a new group list. Child rows
 * show an arrow only for groups of type "queka", and only when isLoginUser is true.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.KaoqinDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class KaoQinDetailAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * May be null. The count methods then report zero groups and children, but getGroup, getChild
     * and the view methods index into it directly.
     */
    private List<KaoqinDetailInfo.DatasBean> datasBeanList;

    /**
     * Holds group positions the caller has marked as expanded. It is not cleared when removeAll
     * swaps the list, so the stored positions carry over to the new groups.
     */
    private List<Integer> expandedPositionList = new ArrayList<>();
    private boolean isLoginUser;    // 所要查看的考勤人员是否是登录人员

    public KaoQinDetailAdapter(Context context, List<KaoqinDetailInfo.DatasBean> datasBeanList, boolean isLoginUser) {
        this.context = context;
        this.datasBeanList = datasBeanList;
        this.isLoginUser = isLoginUser;
    }

    @Override
    public int getGroupCount() {
        if (datasBeanList != null && datasBeanList.size() > 0) {
            return datasBeanList.size();
        }
        return 0;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // The size check covers an empty group list. A group whose getList() is null counts as
        // having no children.
        if (datasBeanList != null && datasBeanList.size() > 0
                && datasBeanList.get(groupPosition).getList() != null) {
            return datasBeanList.get(groupPosition).getList().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return datasBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return datasBeanList.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group. hasStableIds returns false, so these ids are not treated
        // as a stable identity.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Shared field that each getGroupView call reassigns to the holder of the row being bound, so
     * it holds no per-row state.
     */
    ParentViewHolder parentViewHolder;

    /**
     * There is no duplicate check, so a position added twice stays in the list until it is removed
     * twice.
     */
    public void addExpandedItem(int position) {
        expandedPositionList.add(position);
        notifyDataSetChanged();
    }

    public void removeExpandedItem(int position) {
        if (expandedPositionList.contains(position)) {
            // The Integer cast selects List.remove(Object), which removes the value; remove(int)
            // would treat position as an index.
            expandedPositionList.remove((Integer) position);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the group list and refreshes the view. A null argument is ignored and the old list
     * stays.
     */
    public void removeAll(List<KaoqinDetailInfo.DatasBean> datasBeanList) {
        if (datasBeanList != null) {
            this.datasBeanList = datasBeanList;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // On first inflation the three views are looked up once and cached in a holder stored as
        // the tag; recycled views reuse that holder.
        if (convertView == null) {
            parentViewHolder = new ParentViewHolder();
            convertView = View.inflate(context, R.layout.item_kaoqin_detail_elv, null);
            parentViewHolder.titleVh = convertView.findViewById(R.id.title_tv);
            parentViewHolder.contentVh = convertView.findViewById(R.id.content_tv);
            parentViewHolder.arrowPicVh = convertView.findViewById(R.id.arrow_iv);
            convertView.setTag(parentViewHolder);
        } else {
            parentViewHolder = (ParentViewHolder) convertView.getTag();
        }

        KaoqinDetailInfo.DatasBean datasBean = datasBeanList.get(groupPosition);
        // There are three arrow states: down when the position is in expandedPositionList;
        // otherwise light gray right when the group's list is null or empty, and gray right when
        // it has entries.
        if (expandedPositionList.contains(groupPosition)) {
            parentViewHolder.arrowPicVh.setBackgroundResource(R.mipmap.grayarrow_down);
        } else {
            if (datasBean.getList() == null || datasBean.getList().size() == 0) {
                parentViewHolder.arrowPicVh.setBackgroundResource(R.mipmap.lightgrayarrow_right);
            } else {
                parentViewHolder.arrowPicVh.setBackgroundResource(R.mipmap.grayarrow_right);
            }
        }
        parentViewHolder.titleVh.setText(datasBean.getTitle());
        parentViewHolder.contentVh.setText(datasBean.getContent());
        return convertView;
    }

    class ParentViewHolder {
        TextView titleVh, contentVh;
        ImageView arrowPicVh;
    }

    ChildViewHolder childViewHolder;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.child_item_kaoqin_detail_elv, null);
            childViewHolder.childContentVh = (TextView) convertView.findViewById(R.id.content_tv);
            childViewHolder.arrow_iv = convertView.findViewById(R.id.arrow_iv);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The arrow needs both conditions: the group type equals "queka" (null-safe because the
        // literal is the receiver) and the viewed person is the logged-in user. Every other child
        // row sets GONE, which also resets recycled rows.
        if ("queka".equals(datasBeanList.get(groupPosition).getType()) && isLoginUser) {
            childViewHolder.arrow_iv.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.arrow_iv.setVisibility(View.GONE);
        }
        childViewHolder.childContentVh.setText(datasBeanList.get(groupPosition).getList().get(childPosition).getDesc());
        return convertView;
    }


    class ChildViewHolder {
        TextView childContentVh;
        ImageView arrow_iv;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events.
        return true;
    }


}
