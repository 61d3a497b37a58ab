// Stand-in for AlertView (com.bigkoo:alertview), which Maven Central does not serve: the choice
// callback. position is the index in destructive + others, or AlertView.CANCELPOSITION.
package com.bigkoo.alertview;

public interface OnItemClickListener {
	void onItemClick(Object o, int position);
}
