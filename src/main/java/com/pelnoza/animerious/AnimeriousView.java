/*
 * Builds each screen's frame. On construction it sets the backgrounds, adds a header row of a menu
 * button and a title, and fills the side menu with the standard items. A tap on a menu item first
 * closes the menu if it is open. It then either starts the matching activity or, for the overview
 * and chapter items, calls the listener that the screen registered. menuShown mirrors the menu's
 * state by flipping on every slideMenu(int) call, and all sizes are display percentages.
 */
package com.pelnoza.animerious;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoza.animerious.Resource.Ids.Menus;

/**
 * A screen with a header (menu button and title) over the slide-out menu of the app's screens.
 */
public class AnimeriousView extends ScrollMenuView {
	private LinearLayout header;
	private TextView headerTitle;
	private boolean menuShown = false;
	private OnMenuChapterClickListener chapterListener = null;
	private OnMenuOverViewClickListener overviewListener = null;

	public interface OnMenuChapterClickListener {
		public void onClick(int chapterId);
	}

	public interface OnMenuOverViewClickListener {
		public void onClick();
	}

	public AnimeriousView(Context context) {
		this(context, null);
	}

	public AnimeriousView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(Resource.Ids.BACKGROUND);
		setMenuBackgroundResource(Menus.BACGROUND);

		header = new LinearLayout(context);
		header.setBackgroundResource(Menus.HEADER);
		header.setGravity(Gravity.CENTER_VERTICAL);
		// The header is 8% of the display height, e.g. 1280 px gives (int)(1280 * 8 / 100) = 102
		// px.
		header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDisplayHeight(8f)));
		ImageView button = new ImageView(context);
		// The button bitmap is scaled to 7% of the display height, a little shorter than the
		// header that holds it.
		button.setImageBitmap(FileUtils.resizeBitmapFitHeight(Menus.BUTTON, getDisplayHeight(7f), context));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
			}
		});
		header.addView(button);
		headerTitle = new TextView(context);
		headerTitle.setTextColor(Color.WHITE);
		headerTitle.setGravity(Gravity.CENTER);
		// Zero width with weight 1 makes the title take all the space left after the button,
		// centered there.
		headerTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(headerTitle);
		addView(header);

		// Starts with the basic menu, with no overview and no chapters; a screen with chapters
		// calls setMenus again.
		setMenus(0, false);
	}

	/**
	 * Builds the menu; with chapters, the chapter items follow the overview item, which the boolean turns on.
	 */
	public void setMenus(int chapterNum, boolean overview) {
		// Clearing first lets setMenus be called repeatedly without stacking items.
		removeAllMenuView();
		addMenu(Menus.SHELF_PRO, -1);
		addMenu(Menus.SHELF_BASIC, -1);
		if (overview)
			addMenu(Menus.OVERVIEW, -1);
		// Chapters are numbered from 1, e.g. chapterNum 3 adds CHAPTERS[1] to CHAPTERS[3] with
		// chapter numbers 1, 2 and 3; every other item gets -1.
		for (int chapter = 1; chapter <= chapterNum; chapter++)
			addMenu(Menus.CHAPTERS[chapter], chapter);
		addMenu(Menus.BOOKMARK, -1);
		addMenu(Menus.WALLPAPER, -1);
		addMenu(Menus.MESSAGE_FORM, -1);
		addMenu(Menus.ABOUT_THIS_APP, -1);
	}

	private void addMenu(final int resId, final int chapter) {
		ImageView item = new ImageView(getContext());
		// Menu images are scaled to 60% of the display width, e.g. 432 px on a 720 px display.
		item.setImageBitmap(FileUtils.resizeBitmapFitWidth(resId, getDisplayWidth(60f), getContext()));
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuShown)
					slideMenu();
				onMenuClicked(resId, chapter);
			}
		});
		addMenuView(item);
	}

	private void onMenuClicked(int resId, int chapter) {
		Class<? extends Activity> screen = null;
		switch (resId) {
		case Menus.SHELF_PRO:
			screen = ShelfProActivity.class;
			break;
		case Menus.SHELF_BASIC:
			screen = ShelfBasicActivity.class;
			break;
		case Menus.OVERVIEW:
			if (overviewListener != null)
				overviewListener.onClick();
			break;
		case Menus.BOOKMARK:
			screen = BookmarkActivity.class;
			break;
		case Menus.WALLPAPER:
			screen = WallpaperActivity.class;
			break;
		case Menus.MESSAGE_FORM:
			screen = MessageFormActivity.class;
			break;
		case Menus.ABOUT_THIS_APP:
			screen = AboutThisAppActivity.class;
			break;
		// Any item whose id matches no case lands here; only one carrying a chapter number above 0
		// reaches the chapter listener.
		default:
			if (chapter > 0 && chapterListener != null)
				chapterListener.onClick(chapter);
		}
		// Overview and chapter taps leave screen null, so they start no activity.
		if (screen != null)
			getContext().startActivity(new Intent(getContext(), screen));
	}

	@Override
	public void slideMenu(int delay) {
		// Flipped before the slide runs, so it stays correct only if the menu starts hidden, as
		// menuShown's initial false assumes.
		menuShown = !menuShown;
		super.slideMenu(delay);
	}

	public void setOnMenuChapterClickListener(OnMenuChapterClickListener listener) {
		this.chapterListener = listener;
	}

	public void setOnMenuOverviewClickListener(OnMenuOverViewClickListener listener) {
		this.overviewListener = listener;
	}

	public void setHeaderTitle(String title) {
		headerTitle.setText(title);
	}

	public void setHeaderFont(String assetName) {
		headerTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetName));
	}

	public void setHeaderFontSize(int size) {
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public int getDisplayWidth() {
		return CommonUtils.getDisplayWidth(getContext());
	}

	public int getDisplayWidth(float percent) {
		return CommonUtils.getDisplayWidth(percent, getContext());
	}

	public int getDisplayHeight(float percent) {
		return (int) (CommonUtils.getDisplayHeight(getContext()) * percent / 100.0f);
	}

	/**
	 * Frees the header's bitmaps and the menu.
	 */
	public void refresh() {
		// Recycles the header's bitmaps, so this view is not meant to be shown again afterwards;
		// BookmarkActivity calls it in onStop and builds a new view in onStart.
		CommonUtils.refreshImageView(header);
		removeAllMenuView();
	}
}
