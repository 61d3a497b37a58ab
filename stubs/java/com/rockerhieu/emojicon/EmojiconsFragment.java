// Stand-in for emojicon (com.rockerhieu.emojicon), which Maven Central does not serve. Only the
// members the project calls: the emoji keyboard (a grid of emoji and a backspace key that call
// back the activity) and the helpers that type into an EditText.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/** Fixed, so the grid fragment finds its container again after a restore. */
	private static final int GRID_CONTAINER_ID = 0x00e0c0de;

	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) return;
		// With no selection (-1), this stub inserts at the start of the text, while emojicon
		// appends the emoji at the end.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
	}

	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout gridContainer = new FrameLayout(getContext());
		gridContainer.setId(GRID_CONTAINER_ID);
		root.addView(gridContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		Button backspace = new Button(getContext());
		backspace.setText("⌫");
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An activity without this listener gets no call in this stub, while emojicon's
				// fragment throws when attached to such an activity.
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		root.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().add(GRID_CONTAINER_ID, new EmojiconGridFragment()).commit();
		}
		return root;
	}
}
