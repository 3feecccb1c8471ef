package com.pelnoza.animerious;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that tells its listener which rows come on screen and which leave it, so that the
 * rows' images can be loaded and freed.
 */
public class EconomiseListView extends ListView implements AbsListView.OnScrollListener {
	private OnEconomiseListener listener = null;
	private int shownFirst = 0;
	private int shownEnd = 0;

	public interface OnEconomiseListener {
		public void onShown(int index);

		public void onNotShown(int index);
	}

	public EconomiseListView(Context context) {
		this(context, null);
	}

	public EconomiseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnEconomiseListener(OnEconomiseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int end = firstVisibleItem + visibleItemCount;
		if (listener != null) {
			// rows that left the screen, as far as they still exist
			for (int i = shownFirst; i < shownEnd && i < totalItemCount; i++) {
				if (i < firstVisibleItem || i >= end)
					listener.onNotShown(i);
			}
			for (int i = firstVisibleItem; i < end; i++) {
				if (i < shownFirst || i >= shownEnd)
					listener.onShown(i);
			}
		}
		shownFirst = firstVisibleItem;
		shownEnd = end;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
