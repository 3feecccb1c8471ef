/*
 * Robolectric tests that walk the tutorial screens the way a user would. Before each test, setUp
 * starts at the Pro shelf, taps tile index 1 and keeps the OverviewActivity it reaches in a field.
 * Chapter tests go on from there to a TutorialActivity through chapterOne. The helpers pick out
 * views and events: row gets the child view at an adapter position, popup gets the last popup
 * shown, touch sends raw multi-pointer MotionEvents, and matrix reads a zoom view's image matrix.
 * Images arrive after the screen is built, so tests poll with Host.waitUntil before asserting.
 */
package com.pelnoza.animerious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Overview, chapters, bookmarks, movies and the zoom popup, reached from the Pro shelf's free tutorial 2. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private OverviewActivity overview;

	@Before
	public void setUp() {
		Host.playStore();
		ShelfProActivity shelf = Host.launch();
		Host.tapTile(shelf, 1);
		overview = Host.follow(shelf, OverviewActivity.class);
	}

	/**
	 * Robolectric's application shadow keeps the popup shown most recently, so calling this right
	 * after a click gives the popup that click opened.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static int extra(Intent intent, String name) {
		return intent.getIntExtra(name, -1);
	}

	@Test
	public void overviewShowsHeaderTextsAndOpensChapters() {
		ImageView header = (ImageView) overview.findViewById(R.id.tutorialHeaderImage);
		// The header image only appears some time after the activity is built, so the test polls
		// for it; the assert on the next line checks the result whether or not the wait ran out.
		Host.waitUntil(() -> Host.shows(header), 5000);
		assertTrue(Host.shows(header));
		assertTrue(Host.texts(overview.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
				"OverView", " Drawing the Face ", "Learn Drawing the Face from the rough sketch to the finished picture.",
				"Chapter1", "Rough Sketch", "Chapter2", "Coloring")));
		ViewGroup inner = (ViewGroup) overview.findViewById(R.id.innerOverviewScrollView);
		// header, buttons, name, description, two chapters, Next
		assertEquals(7, inner.getChildCount());
		// Children are header 0, buttons 1, name 2, description 3, chapters 4 and 5, Next 6, so
		// index 5 is the second chapter and its intent carries page 2.
		inner.getChildAt(5).findViewById(R.id.overviewChapter).performClick();
		Intent chapter = shadowOf(overview).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), chapter.getComponent().getClassName());
		assertEquals(2, extra(chapter, "page"));
		// Next opens the first chapter without a page extra and passes the whole tutorial content
		// as a serializable extra.
		overview.findViewById(R.id.tutorialNextButton).performClick();
		Intent next = shadowOf(overview).getNextStartedActivity();
		assertEquals(-1, extra(next, "page"));
		assertEquals(2, ((AnimeriousContents.Content) next.getSerializableExtra("tutorialContent")).getTutorialId());
	}

	@Test
	public void completedButtonZoomsTheFinishedPictureAndBackClosesIt() {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.innerOverviewScrollView)).getChildAt(1);
		buttons.getChildAt(0).performClick();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		ImageView zoom = (ImageView) popup.getContentView().findViewById(R.id.ZoomImageView);
		Host.waitUntil(() -> Host.shows(zoom), 5000);
		assertTrue(Host.shows(zoom));
		// The activity reports Back as handled and closes only the popup; isFinishing stays false,
		// so the overview stays open.
		assertTrue(overview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(popup.isShowing());
		assertFalse(overview.isFinishing());
	}

	@Test
	public void digestButtonOpensTheMovie() {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.innerOverviewScrollView)).getChildAt(1);
		buttons.getChildAt(1).performClick();
		// The digest movie is started for a result and aimed explicitly at the YouTube app's
		// WatchActivity.
		Intent movie = shadowOf(overview).getNextStartedActivityForResult().intent;
		assertEquals("http://www.youtube.com/watch?v=stand1n0002", movie.getDataString());
		assertEquals("com.google.android.youtube.WatchActivity", movie.getComponent().getClassName());
	}

	/**
	 * Leaves the overview through Next, so the chapter's intent has no page extra.
	 */
	private TutorialActivity chapterOne() {
		overview.findViewById(R.id.tutorialNextButton).performClick();
		return Host.follow(overview, TutorialActivity.class);
	}

	/**
	 * A ListView has child views only for visible positions, and getChildAt counts from the first
	 * visible one. For example, with first visible 3, position 5 is child 2. A position below the
	 * visible range is first selected and laid out by Host.settle.
	 */
	private static ViewGroup row(TutorialActivity tutorial, int position) {
		ListView list = (ListView) tutorial.findViewById(R.id.economiseListView);
		if (position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			Host.settle();
		}
		return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void chapterShowsStepsTextsAndCachedImagesAndGoesOn() {
		TutorialActivity tutorial = chapterOne();
		ListView list = (ListView) tutorial.findViewById(R.id.economiseListView);
		// header, then per step: buttons, abstract, description, image; then Next
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(Host.texts(tutorial.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
				"Chapter 1", " Rough Sketch step 1 ", "How to do step 1 of chapter 1 of Drawing the Face.")));
		File cached = new File(tutorial.getFilesDir(), "2_1_1_1.jpg");
		// The step image has to be written to the app's files directory; the test waits for the
		// file before it looks at the row.
		Host.waitUntil(() -> cached.exists(), 5000);
		assertTrue(cached.exists());
		// The lambda calls row again on each poll, because a scroll or a new layout can put a
		// different recycled view at that position.
		Host.waitUntil(() -> Host.shows((ImageView) row(tutorial, 4).findViewById(R.id.tutorialImage)), 3000);
		row(tutorial, 4).findViewById(R.id.tutorialImage).performClick();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		ImageView zoom = (ImageView) popup.getContentView().findViewById(R.id.ZoomImageView);
		Host.waitUntil(() -> Host.shows(zoom), 5000);
		assertTrue(Host.shows(zoom));
		tutorial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(popup.isShowing());

		// Next on chapter 1 opens chapter 2 (page 2). The last chapter's final row has a shelf
		// button in its place, which leads back to the Pro shelf.
		row(tutorial, 9).findViewById(R.id.tutorialNextButton).performClick();
		TutorialActivity last = Host.follow(tutorial, TutorialActivity.class);
		assertEquals(2, extra(last.getIntent(), "page"));
		row(last, ((ListView) last.findViewById(R.id.economiseListView)).getAdapter().getCount() - 1).findViewById(R.id.tutorialShelfButton).performClick();
		assertEquals(ShelfProActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensChaptersAndTheOverview() {
		TutorialActivity tutorial = chapterOne();
		// Pro shelf, Basic shelf, Overview, Chapter 1, Chapter 2, Bookmark, ...
		Host.tapMenu(tutorial, 4);
		// Menu index 4 is Chapter 2, so the started intent carries page 2.
		assertEquals(2, extra(shadowOf(tutorial).getNextStartedActivity(), "page"));
		Host.tapMenu(tutorial, 2);
		assertEquals(OverviewActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		// The overview's menu opens Chapter 1 with an explicit page 1, unlike Next, which sends no
		// page.
		Host.tapMenu(overview, 3);
		Intent chapter = shadowOf(overview).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), chapter.getComponent().getClassName());
		assertEquals(1, extra(chapter, "page"));
	}

	@Test
	public void bookmarkIsStoredOnceListedAndOpensItsStep() {
		TutorialActivity tutorial = chapterOne();
		// Row 5 is step 2's button row; child 2 is its bookmark button.
		ViewGroup step = (ViewGroup) row(tutorial, 5).findViewById(R.id.buttonGroup);
		step.getChildAt(2).performClick();
		assertEquals("bookmark", ShadowToast.getTextOfLatestToast());
		// The second click on the same step only shows the duplicate toast, so exactly one row is
		// stored.
		step.getChildAt(2).performClick();
		assertEquals("already exists bookmark", ShadowToast.getTextOfLatestToast());
		DBAccess access = new DBAccess(tutorial);
		assertEquals(1, access.select("bookmarkTable", access.getColomns("bookmarkTable"), null).size());

		Host.tapMenu(tutorial, 5);
		BookmarkActivity bookmarks = Host.follow(tutorial, BookmarkActivity.class);
		assertTrue(Host.texts(bookmarks.getWindow().getDecorView()).contains("Drawing the Face\nChapter 1  Step 2"));
		ListView rows = Host.first(bookmarks.getWindow().getDecorView(), ListView.class);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		TutorialActivity opened = Host.follow(bookmarks, TutorialActivity.class);
		assertEquals(1, extra(opened.getIntent(), "page"));
		assertEquals(2, extra(opened.getIntent(), "step"));
		// The list scrolls to the bookmarked step's button row: 1 header + (2 − 1) × 4 = position
		// 5.
		assertEquals(5, shadowOf((ListView) opened.findViewById(R.id.economiseListView)).getSmoothScrolledPosition());
	}

	@Test
	public void movieButtonOpensTheStepsMovieAndNoMovieDoesNothing() {
		TutorialActivity tutorial = chapterOne();
		((ViewGroup) row(tutorial, 1).findViewById(R.id.buttonGroup)).getChildAt(1).performClick();
		// Row 1 is step 1's button row and child 1 is its movie button.
		// getNextStartedActivityForResult also takes the intent off the queue, so the check after
		// step 2's click sees only what that click started.
		Intent movie = shadowOf(tutorial).getNextStartedActivityForResult().intent;
		assertEquals("http://www.youtube.com/watch?v=stand1n0201", movie.getDataString());
		((ViewGroup) row(tutorial, 5).findViewById(R.id.buttonGroup)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult after = shadowOf(tutorial).getNextStartedActivityForResult();
		// Step 2 has no movie, so its click must start nothing with the movie request code.
		assertTrue(after == null || after.requestCode != TutorialAdapter.MOVIEW_REQUEST_CODE);
	}

	/**
	 * xy holds x,y pairs, one per pointer, with ids 0, 1 and so on. Each event is dispatched
	 * straight to the view. In obtain, meta and button state are 0, precision is 1 and device,
	 * edge flags, source and flags are 0.
	 */
	private static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * getValues fills the 3×3 matrix row by row, so MSCALE_X and MTRANS_X index into these nine
	 * floats.
	 */
	private static float[] matrix(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void zoomViewPansWithOneFingerPinchesWithTwoAndATapCloses() {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.innerOverviewScrollView)).getChildAt(1);
		buttons.getChildAt(0).performClick();
		PopupWindow popup = popup();
		ImageView zoom = (ImageView) popup.getContentView().findViewById(R.id.ZoomImageView);
		Host.waitUntil(() -> Host.shows(zoom), 5000);
		float[] start = matrix(zoom);
		touch(zoom, MotionEvent.ACTION_DOWN, 100, 100);
		touch(zoom, MotionEvent.ACTION_MOVE, 130, 120);
		float[] panned = matrix(zoom);
		// A one-finger drag from (100,100) to (130,120) has to shift the image translation by
		// exactly 30 and 20.
		assertEquals(start[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01);
		assertEquals(start[Matrix.MTRANS_Y] + 20, panned[Matrix.MTRANS_Y], 0.01);
		touch(zoom, MotionEvent.ACTION_UP, 130, 120);
		assertTrue(popup.isShowing());

		touch(zoom, MotionEvent.ACTION_DOWN, 60, 60);
		// The pointer index goes into the action's high bits, marking pointer 1 as the finger that
		// went down.
		touch(zoom, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 60, 260, 260);
		for (int step = 1; step <= 5; step++)
			touch(zoom, MotionEvent.ACTION_MOVE, 60 - 10 * step, 60 - 10 * step, 260 + 10 * step, 260 + 10 * step);
		// The fingers move from 200 apart per axis to 300 apart, a ratio of 1.5, so the scale must
		// grow by more than 1.2 times.
		assertTrue(matrix(zoom)[Matrix.MSCALE_X] > panned[Matrix.MSCALE_X] * 1.2f);
		touch(zoom, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 310, 310);
		touch(zoom, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(popup.isShowing());

		// pinched in below the area and off its centre, it grows back one 1.25 step a tick
		touch(zoom, MotionEvent.ACTION_DOWN, -190, -190);
		// The fingers start 700 apart per axis and end 100 apart after six moves of 50 toward each
		// other, which shrinks the image about sevenfold.
		touch(zoom, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -190, -190, 510, 510);
		for (int step = 1; step <= 6; step++)
			touch(zoom, MotionEvent.ACTION_MOVE, -190 + 50 * step, -190 + 50 * step, 510 - 50 * step, 510 - 50 * step);
		touch(zoom, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 110, 210, 210);
		touch(zoom, MotionEvent.ACTION_UP, 110, 110);
		float shrunk = matrix(zoom)[Matrix.MSCALE_X];
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		// The assert expects each 1 ms idle of the main looper to run exactly one growth step,
		// giving 1.25 × 1.25 = 1.5625 times the shrunk scale.
		assertEquals(shrunk * 1.25f * 1.25f, matrix(zoom)[Matrix.MSCALE_X], 0.001f);

		// A down and up at the same point with no move counts as a tap and closes the popup, while
		// the drag and the pinches above left it open.
		touch(zoom, MotionEvent.ACTION_DOWN, 60, 60);
		touch(zoom, MotionEvent.ACTION_UP, 60, 60);
		assertFalse(popup.isShowing());
	}
}
