// Stand-in for emojicon (com.rockerhieu.emojicon), which Maven Central does not serve: a grid of
// emoji; a tap hands the emoji to the activity (OnEmojiconClickedListener).
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	/** Smileys and people, U+1F600 to U+1F64F. */
	private static final int FIRST = 0x1F600;
	private static final int LAST = 0x1F64F;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This stub offers only this one block, in a single grid, while emojicon's own keyboard
		// pages through several categories and recently used emoji.
		final Emojicon[] emojicons = new Emojicon[LAST - FIRST + 1];
		for (int i = 0; i < emojicons.length; i++) {
			emojicons[i] = new Emojicon(new String(Character.toChars(FIRST + i)));
		}
		GridView grid = new GridView(getContext());
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<Emojicon>(getContext(), 0, emojicons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				v.setText(getItem(position).getEmoji());
				return v;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicons[position]);
				}
			}
		});
		return grid;
	}
}
