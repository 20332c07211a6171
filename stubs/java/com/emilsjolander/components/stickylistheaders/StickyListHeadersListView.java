package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bridge from the old StickyListHeaders package the code names to the real
 * se.emilsjolander.stickylistheaders 2.7.0 list. 2.7.0's list is a FrameLayout around a ListView,
 * so setItemsCanFocus goes to the wrapped list, and header clicks are handed on with this view.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemsCanFocus(boolean itemsCanFocus) {
		getWrappedList().setItemsCanFocus(itemsCanFocus);
	}

	public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
		super.setOnHeaderClickListener(new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				listener.onHeaderClick(StickyListHeadersListView.this, header, itemPosition, headerId, currentlySticky);
			}
		});
	}
}
