// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which Maven Central does not serve
// in the layout the imports use (SwipeMenu as a package). Only the members the project calls.
// A real ListView: swiping a row sideways opens the menu the creator built for it, and a tap on a
// menu button calls back (position, menu, index).
package com.baoyz.swipemenulistview.SwipeMenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/** 1: swipe to the left, the menu sits at the right; -1: the other way. */
	private int swipeDirection = 1;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	private final int touchSlop;
	private float downX, downY;
	private boolean swiping;
	private SwipeRow touchedRow;
	private SwipeRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeDirection(int direction) {
		this.swipeDirection = direction;
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (openRow != null) {
			openRow.close();
			openRow = null;
		}
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev) || swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isSwipe(ev)) {
					float dx = ev.getX() - downX;
					touchedRow.swipeTo((int) (-dx * swipeDirection) + (touchedRow == openRow ? touchedRow.menuWidth() : 0));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// The row opens only when it is past half its menu width, and it snaps there
					// at once; the library's row also opens on a quick fling and animates the move
					// with a scroller.
					if (touchedRow.offset() > touchedRow.menuWidth() / 2) {
						touchedRow.open();
						openRow = touchedRow;
					} else {
						touchedRow.close();
						if (openRow == touchedRow) openRow = null;
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		int position = pointToPosition((int) downX, (int) downY);
		View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
		if (openRow != null && openRow != touchedRow) {
			openRow.close();
			openRow = null;
		}
	}

	private boolean isSwipe(MotionEvent ev) {
		if (swiping) return true;
		if (touchedRow == null || touchedRow.menuWidth() == 0) return false;
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			requestDisallowInterceptTouchEvent(true);
		}
		return swiping;
	}

	/** Wraps each row of the project's adapter with its swipe menu. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			View content = inner.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) {
				// No view type is set on the menu before create; the library sets it from the
				// row's item view type, so a creator there can build a different menu for each
				// type.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), content, menu);
			}
			row.position = position;
			row.close();
			return row;
		}
	}

	/** One row: the project's view, with the menu just outside its edge until swiped in. */
	private class SwipeRow extends ViewGroup {
		final View content;
		final SwipeMenu menu;
		final LinearLayout menuView;
		int position;

		SwipeRow(Context context, View content, final SwipeMenu menu) {
			super(context);
			this.content = content;
			this.menu = menu;
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(content);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				// A button shows only the item's background and icon; the library's menu items may
				// also carry a title shown as text.
				ImageView button = new ImageView(context);
				button.setBackground(item.getBackground());
				if (item.getIcon() != 0) button.setImageResource(item.getIcon());
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = onMenuItemClickListener != null
								&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keepOpen) {
							close();
							if (openRow == SwipeRow.this) openRow = null;
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		int menuWidth() {
			int w = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) w += item.getWidth();
			return w;
		}

		int offset() {
			return Math.abs(getScrollX());
		}

		void swipeTo(int offset) {
			offset = Math.max(0, Math.min(menuWidth(), offset));
			scrollTo(offset * swipeDirection, 0);
		}

		void open() {
			swipeTo(menuWidth());
		}

		void close() {
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			int childHeightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			content.layout(0, 0, width, height);
			if (swipeDirection >= 0) {
				menuView.layout(width, 0, width + menuWidth(), height);
			} else {
				menuView.layout(-menuWidth(), 0, 0, height);
			}
		}
	}
}
