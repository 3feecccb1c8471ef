/*
 * Scrolls a single horizontal row of tiles and snaps to a tile when the finger lifts.
 * onScrollChanged keeps a tile index worked out from the scroll offset and direction. On touch
 * release, or through autoPosition, the view scrolls to that tile and onPositioning makes sure the
 * tile and its neighbours exist and are filled from the adapter. It then lets the adapter free
 * distant bitmaps.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class GalleryView extends HorizontalScrollView {

    private LinearLayout children;
    private OnAutoPositioningListener mListener;
    private GalleryAdapter adapter;

    private int position = 0;
    /**
     * Tile stride in pixels; it stays -1 until set by setChildWidth or by the first scroll.
     */
    private int childW = -1;

	public GalleryView(Context context) {
		this(context, null);
	}

	public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSmoothScrollingEnabled(true);
        children = new LinearLayout(context);
        children.setOrientation(LinearLayout.HORIZONTAL);
        children.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(children);
    }

	@Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY){
		super.onScrollChanged(x, y, oldX, oldY);
		if(childW <= 0) {
			// The scroll view holds only the row, so this yields the view's own width.
			childW = getWidth() / getChildCount();
		}



		float rate = 3.0f;

		if(oldX - x > 0) {
			rate = 1.0f;
		}

		// Moving right, the next tile is picked once a quarter of it has been passed; moving left,
		// the earlier tile is picked unless the view is within a quarter of the next one. Example
		// with childW 400 and x 150: moving right gives (150+300)/400 = 1, moving left gives
		// (150+100)/400 = 0.
		position = (int)((x + childW * rate / 4.0f) / childW);


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			smoothScrollTo(position * childW, 0);
			onPositioning(position);
			break;
		}

		// Returning true consumes every touch event.
		return true;
	}

	public void onPositioning(int position) {

		if(adapter != null) {

			// A view is appended only when its position equals the child count, so tiles are
			// created in order and existing ones are refilled in place.
			if(children.getChildCount() ==  position) {
				children.addView(adapter.getView(position, null));
			} else {
				adapter.getView(position, children.getChildAt(position));
			}

			if(position + 1 < adapter.size()) {
				if(children.getChildCount() ==  position + 1) {
					children.addView(adapter.getView(position + 1, null));
				} else {
					adapter.getView(position + 1, children.getChildAt(position + 1));
				}
			}

			if(position - 1 >= 0) {
				adapter.getView(position - 1, children.getChildAt(position - 1));
			}

			adapter.refresh(position, children);

			postInvalidate();
		}

		if(mListener != null) {
			mListener.onPositioning(children.getChildAt(position), position);
		}
	}

	public void setAdapter(GalleryAdapter adapter) {
		this.adapter = adapter;
		onPositioning(0);
	}

	public void setChildWidth(int childW) {
		this.childW = childW;
	}

	public interface OnAutoPositioningListener {
		public void onPositioning(View view, int position);
	}

	public void setOnAutoPositioningListener(OnAutoPositioningListener listener) {
		this.mListener = listener;
	}

	public void autoPosition(int position) {

		smoothScrollTo(position * childW, 0);
		onPositioning(position);

	}
}
