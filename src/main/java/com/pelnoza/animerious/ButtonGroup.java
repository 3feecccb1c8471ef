/*
 * Lays image buttons side by side and reports each tap as the id given when that button was added.
 * With no listener set, taps do nothing.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A horizontal row of image buttons. Each button's size is its share of the row's width.
 */
public class ButtonGroup extends LinearLayout {
	private OnButtonGroupClickListener listener = null;

	public interface OnButtonGroupClickListener {
		public void onClicked(int buttonId);
	}

	public ButtonGroup(Context context) {
		this(context, null);
	}

	public ButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void addButton(final int buttonId, int size, Bitmap bitmap) {
		ImageView button = new ImageView(getContext());
		button.setImageBitmap(bitmap);
		// Keeps the image's aspect ratio, so each button's height follows its width.
		button.setAdjustViewBounds(true);
		// Width 0 with weight size shares the row by weight, e.g. sizes 1, 2 and 1 give a quarter,
		// a half and a quarter.
		button.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, size));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClicked(buttonId);
			}
		});
		addView(button);
	}

	public void setOnButtonGroupClickListener(OnButtonGroupClickListener listener) {
		this.listener = listener;
	}
}
