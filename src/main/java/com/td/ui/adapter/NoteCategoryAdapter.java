/*
 * Binds note categories to a RecyclerView. Each NoteCategoryModel supplies a type name, a count
 * shown in full-width brackets when non-zero, and a create button that is hidden only for the
 * category named 默认分类. Button clicks, card clicks and card long presses are forwarded, with the
 * row position, to the single OnItemClickListener set through setOnClickListener.
 */
package com.td.ui.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.util.List;

public class NoteCategoryAdapter extends RecyclerView.Adapter<NoteCategoryAdapter.ViewHolder>{

    private List<NoteCategoryModel> mNoteCategoryModelList;

    /**
     * The click handlers call this directly with no null check, so setOnClickListener has to run
     * before the user can tap a row.
     */
    private OnItemClickListener mOnItemClickListener;

    public NoteCategoryAdapter(List<NoteCategoryModel> list) {
        mNoteCategoryModelList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_category_list,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        NoteCategoryModel noteCategoryModel = mNoteCategoryModelList.get(position);
        holder.noteContent.setText(noteCategoryModel.getType());
        // num must be a decimal integer string, since Integer.valueOf throws otherwise. For
        // example, "3" shows （3） and "0" shows nothing.
        if (Integer.valueOf(noteCategoryModel.getNum()) != 0){
            holder.noteNum.setText("（" + noteCategoryModel.getNum() + "）");
        } else {
            holder.noteNum.setText("");
        }
        // type must be non-null because equals is called on it.
        if (noteCategoryModel.getType().equals("默认分类")){
            holder.createNote.setVisibility(View.GONE);
        } else {
            holder.createNote.setVisibility(View.VISIBLE);
        }

        //button按钮点击事件
        holder.createNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are replaced on every bind, so a recycled holder reports the position
                // it was last bound to.
                mOnItemClickListener.onButtonClickListener(position);
            }
        });

        //item点击事件，调用onItemClickListener里的方法
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClickListener(position);
            }
        });

        //item长按事件
        holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mOnItemClickListener.onItemLongClickListener(position);
                // Returning true consumes the long press, so the card's click does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNoteCategoryModelList.size();
    }

    //自定义OnItemClickListener接口
    public interface OnItemClickListener {
        void onItemClickListener(int position);
        void onButtonClickListener(int position);
        void onItemLongClickListener(int position);
    }

    //添加监听事件
    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Looks up the four views once per holder, so binding only calls setters.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView noteContent;
        TextView noteNum;
        ImageView createNote;
        CardView mCardView;

        public ViewHolder(View view) {
            super(view);
            noteContent = (TextView) view.findViewById(R.id.note_content);
            noteNum = (TextView) view.findViewById(R.id.note_num);
            createNote = (ImageView) view.findViewById(R.id.create_note);
            mCardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

    /**
     * This is an inner, non-static class, so instances are created through an adapter instance,
     * for example adapter.new NoteCategoryModel(...).
     */
    public class NoteCategoryModel {
        private String q_id;        //分类类型id
        private String type;        //类型名称
        private String num;         //分类类型下的内容数量

        public NoteCategoryModel(String q_id, String type, String num) {
            this.q_id =q_id;
            this.type = type;
            this.num = num;
        }

        public NoteCategoryModel() {}

        public String getQ_id() {
            return q_id;
        }

        public void setQ_id(String q_id) {
            this.q_id = q_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }


}
