/*
 * Robolectric tests of the side menu, each starting from the ShelfProActivity that setUp gets from
 * Host.launch() after Host.playStore(). The slide test taps the menu button through a fixed path
 * of child views, advances the main looper and reads the content frame's horizontal scroll. The
 * other tests tap menu entries by index and check which activity was started, or follow it to see
 * what its WebView loaded or what its views show. Index 4 is the message form and index 5 the
 * about screen, as the list in menuItemsOpenTheirScreens fixes.
 */
package com.pelnoza.animerious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The side menu on every screen, and the Message Form and About screens that it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private ShelfProActivity shelf;

	@Before
	public void setUp() {
		Host.playStore();
		shelf = Host.launch();
	}

	/** How far the screen's content is slid aside the given time after the menu button's tap. */
	private static int slideAfterMenuButton(Activity activity, long millis) {
		// Finds the menu button by child position: the content root, its second child (the sliding
		// frame), that frame's second child, its first child (the header), then the header's first
		// child. Reordering any of these layouts breaks this lookup.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup frame = (ViewGroup) root.getChildAt(1);
		ViewGroup header = (ViewGroup) ((ViewGroup) frame.getChildAt(1)).getChildAt(0);
		header.getChildAt(0).performClick();
		// Moves the main looper's clock forward by millis, so the slide has run exactly that long
		// before the scroll is read.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		View decor = activity.getWindow().getDecorView();
		// Drawing the whole window into a throwaway bitmap runs a draw pass, where
		// View.computeScroll is called, so any scroll the slide applies while drawing has taken
		// effect before getScrollX is read.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// Negative means the content is shifted right to reveal the menu; fully open is -menuWidth
		// and closed is 0.
		return frame.getScrollX();
	}

	@Test
	public void menuButtonSlidesTheMenuOpenAndClosed() {
		int menuWidth = Host.menu(shelf).getWidth();
		// The menu must already be laid out with a real width, or -menuWidth would be 0 and could
		// not be told apart from closed.
		assertTrue(menuWidth > 0);
		// 600 ms covers a full slide, so the first tap ends fully open at -menuWidth and the
		// second ends fully closed at 0.
		assertEquals(-menuWidth, slideAfterMenuButton(shelf, 600));
		assertEquals(0, slideAfterMenuButton(shelf, 600));
		// a second tap while the menu is still sliding open closes it fully
		assertTrue(slideAfterMenuButton(shelf, 200) > -menuWidth);
		// This call is the second tap, made 200 ms into the opening slide; 600 ms later the frame
		// is back at exactly 0.
		assertEquals(0, slideAfterMenuButton(shelf, 600));
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		String[] screens = {"ShelfProActivity", "ShelfBasicActivity", "BookmarkActivity", "WallpaperActivity",
				"MessageFormActivity", "AboutThisAppActivity"};
		// The menu's child count must match this list, so a new menu entry fails here until the
		// array is extended.
		assertEquals(screens.length, Host.menu(shelf).getChildCount());
		for (int i = 0; i < screens.length; i++) {
			Host.tapMenu(shelf, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own tap.
			assertEquals("com.pelnoza.animerious." + screens[i], shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void messageFormLoadsTheEnglishRequestPage() {
		Host.tapMenu(shelf, 4);
		MessageFormActivity form = Host.follow(shelf, MessageFormActivity.class);
		WebView web = Host.first(form.getWindow().getDecorView(), WebView.class);
		assertEquals("http://app.example/request-en.html", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Under the ja qualifier the same menu index 4 loads the Japanese page, the about screen uses
	 * element 0 of the description array where the default locale uses element 1, tile 1 shows the
	 * Japanese title, and the dialog shown at launch carries the Japanese title.
	 */
	@Test
	@Config(qualifiers = "ja")
	public void japaneseLocaleGetsTheJapanesePageTextsAndData() {
		Host.tapMenu(shelf, 4);
		MessageFormActivity form = Host.follow(shelf, MessageFormActivity.class);
		assertEquals("http://app.example/request-ja.html", shadowOf(Host.first(form.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		Host.tapMenu(shelf, 5);
		AboutThisAppActivity about = Host.follow(shelf, AboutThisAppActivity.class);
		assertTrue(Host.texts(about.getWindow().getDecorView()).contains(Resource.AboutThisApp.ABOUT_THIS_APP_DESCRIPTION_FIRST[0]));
		assertTrue(Host.texts(Host.tile(shelf, 1)).contains("顔の描き方"));
		assertEquals("リストア", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aboutShowsTheLogoAndBothTexts() {
		Host.tapMenu(shelf, 5);
		AboutThisAppActivity about = Host.follow(shelf, AboutThisAppActivity.class);
		List<String> texts = Host.texts(about.getWindow().getDecorView());
		assertTrue(texts.contains("About This App"));
		assertTrue(texts.contains(Resource.AboutThisApp.ABOUT_THIS_APP_DESCRIPTION_FIRST[1]));
		assertTrue(texts.contains(Resource.AboutThisApp.ABOUT_THIS_APP_DESCRIPTION_SECONDE[1]));
		ImageView logo = Host.first(Host.first(about.getWindow().getDecorView(), ScrollView.class), ImageView.class);
		// getCreatedFromResId ties the drawable back to the resource it came from, so this fails
		// if any other image fills the first ImageView inside the ScrollView.
		assertEquals(R.drawable.about_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}
}
