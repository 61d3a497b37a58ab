/*
 * Binds a list of notes to RecyclerView cards, each showing content, edit time and a background
 * color, and supports a multi-select mode. setShowCheck switches selection mode and rebinds every
 * item, which either slides each card right and fades in its check box, or slides it back.
 * Selection lives in checkArray, indexed by adapter position and written only by the check box
 * listener and setChecked. Card and check box clicks report to the OnItemClickListener, together
 * with whether every note is now selected, so that listener must be registered with
 * setOnClickListener before the user taps.
 */
package com.td.ui.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.list.NoteCategoryList;

import java.util.List;

/**
 * 笔记列表适配器
 */
public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {

    /**
     * Host callback for taps; the click listeners set in onBindViewHolder call it directly, so it
     * has to be set before any card is tapped.
     */
    private OnItemClickListener mOnItemClickListener;
    private List<NoteListModel> mList;
    /**
     * True while selection mode is on. Binding reads it to pick the slide-out or slide-back
     * animation, and card taps read it to choose between toggling the box and opening the note.
     */
    private boolean showCheck = false;
    /**
     * Bulk select state from setChecked; every bind sets the check box to this value rather than
     * to the matching checkArray entry.
     */
    private boolean setCheck = false;
    /**
     * Set once a card has been slid out for selection mode. Nothing in this class sets it back to
     * false, so after that every bind outside selection mode plays the slide-back animation.
     */
    private boolean isRemove = false;
    /**
     * Horizontal offset in pixels that a card moves to make room for its check box while selection
     * mode is on.
     */
    private int removeX = 150;
    /**
     * Per-position selection flags. The array is sized once at construction, so it does not grow
     * if the list later gets longer.
     */
    private boolean[] checkArray;


    public NoteListAdapter(List<NoteListModel> list) {
        mList = list;
        // The array gets 10 spare slots beyond the list, e.g. a list of 5 notes gives 15 flags
        // with indices 0 to 14.
        checkArray = new boolean[list.size() + 10];
        for (int i = 0; i < checkArray.length; i++) {
            checkArray[i] = false;
        }
    }

    @Override
    public NoteListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notesitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        NoteListModel model = mList.get(position);
        holder.content.setText(model.getContent());
        holder.editTime.setText(model.getEditTime());
        // The model stores its color as a decimal string index into NoteCategoryList.colorArray,
        // e.g. "2" selects colorArray[2], which Color.parseColor turns into an ARGB int.
        int colorIndex = Integer.valueOf(model.getColor());
        int noteColor = Color.parseColor(NoteCategoryList.colorArray[colorIndex]);
        holder.mCardView.setCardBackgroundColor(noteColor);

        // Both branches animate the card's translationX and the check box alpha together over 300
        // ms. Entering selection mode moves the card to removeX and fades the box in; leaving it
        // moves the card back to 0 and fades the box out.
        if (showCheck) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.mCardView , "translationX",removeX);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(holder.mCheckBox, "alpha", 0, 1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.play(animator).with(fadeIn);
            animatorSet.start();
            isRemove = true;
        }else if(isRemove){
            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.mCardView , "translationX",0);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(holder.mCheckBox, "alpha", 1, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.play(animator).with(fadeOut);
            animatorSet.start();
        }

        // The listener is detached first so the setChecked calls below do not fire the previous
        // binding's listener. That listener captured an older position and would overwrite that
        // slot in checkArray.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        if(setCheck) {
            holder.mCheckBox.setChecked(true);
        }else {
            holder.mCheckBox.setChecked(false);
        }

        // In selection mode a tap toggles the check box, whose change listener updates checkArray
        // before the count below is taken; otherwise the tap opens the note. Either way the host
        // then learns whether the selected count equals the list size.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showCheck) {
                    if(holder.mCheckBox.isChecked()) {
                        holder.mCheckBox.setChecked(false);
                    } else {
                        holder.mCheckBox.setChecked(true);
                    }
                } else {
                    mOnItemClickListener.onItemClickListener(position);
                }
                if(getCheckArrayLength() == mList.size()) {
                    mOnItemClickListener.onButtonClickListener(position,true);
                } else {
                    mOnItemClickListener.onButtonClickListener(position,false);
                }

            }
        });

        // Returning true consumes the long press, so no plain click is reported after it.
        holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemClickListener.onItemLongClickListener(position);
                return true;
            }
        });

        // Keeps checkArray in step with the box for the position captured at this bind.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    checkArray[position] = true;
                }
                else {
                    checkArray[position] = false;
                }
            }
        });

        // CompoundButton toggles its state, and so runs the change listener, before this click
        // callback. The count therefore already includes this tap.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getCheckArrayLength() == mList.size()) {
                    mOnItemClickListener.onButtonClickListener(position,true);
                } else {
                    mOnItemClickListener.onButtonClickListener(position,false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView content;
        private TextView editTime;
        private CardView mCardView;
        private CheckBox mCheckBox;
        private RelativeLayout noteItemLayout;

        public ViewHolder(View view) {
            super(view);
            content = (TextView)view.findViewById(com.evtania.app.R.id.content);
            editTime = (TextView)view.findViewById(R.id.edit_time);
            mCardView = (CardView)view.findViewById(R.id.card_view);
            mCheckBox = (CheckBox)view.findViewById(R.id.check_box);
            noteItemLayout = (RelativeLayout)view.findViewById(R.id.note_item_layout);
        }
    }

    // 获得数组中被选中的值
    public int[] getCheckArray() {

        // Works in two passes: the first counts the set flags to size the result, the second
        // copies their indices in ascending order. For example, flags true, false, true give {0,
        // 2}.
        int[] selectedArray = new int[getCheckArrayLength()];
        int j = 0;
        for(int i = 0; i < checkArray.length; i++) {
            if(checkArray[i] == true) {
                selectedArray[j] = i;
                j++;
            }
        }
        return selectedArray;
    }

    // 获得数组中被选中值的个数
    public int getCheckArrayLength() {
        // Scans the whole array, spare slots included, and logs each set index.
        int j = 0;
        for(int i = 0; i < checkArray.length; i++) {
            if(checkArray[i] == true) {
                Log.e("index",""+i );
                j++;
            }
        }
        return j;
    }


    public interface OnItemClickListener {
        void onItemClickListener(int position);

        void onItemLongClickListener(int position);

        void onButtonClickListener(int position, boolean isChecked);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setShowCheck(boolean check) {
        showCheck = check;
        // Rebinding every item is what plays the slide animations in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setChecked(boolean check) {
        setCheck = check;
        for (int i = 0; i < checkArray.length; i++) {
            // Only positions inside the current list can be marked. With 5 notes and check true,
            // indices 0 to 4 become true and the spare slots 5 to 14 stay false.
            checkArray[i] = check && i < mList.size();
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one note as four strings; color holds the numeric index that onBindViewHolder parses.
     */
    public static class NoteListModel {
        private String qId;
        private String content;
        private String editTime;
        private String color;

        public NoteListModel() { }

        public NoteListModel(String qId, String content, String editTime, String color) {
            this.qId = qId;
            this.content = content;
            this.editTime = editTime;
            this.color = color;
        }

        public String getqId() {
            return qId;
        }

        public void setqId(String qId) {
            this.qId = qId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getEditTime() {
            return editTime;
        }

        public void setEditTime(String editTime) {
            this.editTime = editTime;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

}
