package com.pelnoza.animerious;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * The menu sits under a full-size frame. Scrolling the frame's content sideways uncovers the menu.
 */
public class ScrollMenuView extends FrameLayout {
	private static int MAIN_VIEW_ID = 123;

	private Scroller mScroller;
	private FrameLayout frame;
	private LinearLayout mainLayout;
	private LinearLayout menuLayout;
	private ImageView background;
	private int direction = 1;

	public ScrollMenuView(Context context) {
		this(context, null);
	}

	public ScrollMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);

		frame = new FrameLayout(context);
		
		background = new ImageView(context);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		background.setLayoutParams(new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		frame.addView(background);
		
		mainLayout = new LinearLayout(context);
		mainLayout.setId(MAIN_VIEW_ID);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		frame.addView(mainLayout);

		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		menuLayout.setLayoutParams(params);

		// The menu is added first, so the frame draws over it. super is called here because the
		// addView override would redirect the children into mainLayout.
		super.addView(menuLayout);
		super.addView(frame);
	}

	public void slideMenu() {
		slideMenu(500);
	}

	public void slideMenu(int delay) {
		// Each call toggles open and closed. The first call makes d negative, which shifts the
		// frame's content right to show the menu. d is taken from where the frame is now, so a
		// call during a running slide still ends fully open or closed. If the menu has zero
		// width, nothing moves but the direction still flips.
		direction *= -1;
		int currentX = mScroller.getCurrX();
		int d = (direction < 0 ? -menuLayout.getWidth() : 0) - currentX;
		// delay is passed as the scroll duration in milliseconds.
		mScroller.startScroll(currentX, mScroller.getCurrY(), d, 0, delay);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// This scrolls the frame, not this view, so the menu stays in place.
			frame.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * Only this overload is redirected into mainLayout. The other addView overloads still add to
	 * this FrameLayout.
	 */
	@Override
	public void addView(View child) {
		if (mainLayout != null) {
			mainLayout.addView(child);
		}
	}
	
	@Override
	public void setBackgroundResource(int resid){
		background.setImageResource(resid);
	}

	public void addMenuView(View child) {
		if (menuLayout != null) {
			menuLayout.addView(child);
		}
	}
	
	public void removeAllMenuView(){
		if (menuLayout != null) {
			CommonUtils.refreshImageView(menuLayout);
			menuLayout.removeAllViews();
		}
	}
	
	public void setMenuBackgroundResource(int resId){
		menuLayout.setBackgroundResource(resId);
	}
}
