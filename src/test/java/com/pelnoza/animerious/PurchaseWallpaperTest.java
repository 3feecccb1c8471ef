/*
 * Robolectric tests of the Purchase page and the Wallpaper grid, each starting from the Pro shelf,
 * with StandInBillingService.reset() after every test. Purchase tests reach PurchaseActivity
 * through shelf tile 2 and drive it with clicks, dialogs and a direct onActivityResult call, then
 * check the stored preference flag and which shelf is restarted. Wallpaper tests open the grid
 * through menu index 3 and wait until the thumbnails show. They then check lock marks, the padding
 * cell, the image popup and the routes taken from locked cells. One test blocks the AsyncTask
 * serial executor so the screen can be destroyed while its downloads are still waiting.
 */
package com.pelnoza.animerious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.vending.billing.StandInBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

/** The Purchase page and the Wallpaper screen, reached from the Pro shelf. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseWallpaperTest {
	private ShelfProActivity shelf;

	@Before
	public void setUp() {
		Host.playStore();
		shelf = Host.launch();
	}

	@After
	public void tearDown() {
		// Without this reset, items marked owned by one test could still count as owned in the
		// next.
		StandInBillingService.reset();
	}

	/**
	 * Tile 2 of the Pro shelf is tutorial 3, which is not purchased at launch, so the tap starts
	 * the Purchase page.
	 */
	private PurchaseActivity purchasePageOfTutorial3() {
		Host.tapTile(shelf, 2);
		return Host.follow(shelf, PurchaseActivity.class);
	}

	@Test
	public void purchasePageShowsTheTutorialAndBuyFallsBackToRestore() {
		PurchaseActivity purchase = purchasePageOfTutorial3();
		assertTrue(Host.texts(purchase.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
				"Purchase", " Hair ", "Chapter1", "Rough Sketch", "Chapter2")));
		// not purchased: the chapters don't open
		purchase.findViewById(R.id.overviewChapter).performClick();
		assertNull(shadowOf(purchase).getNextStartedActivity());
		// The item is marked owned only after the page has opened, so the buy attempt takes the
		// already-owned path, and the dialog below offers to restore instead.
		StandInBillingService.markOwned("com.pelnoza.animerious.tutorial3");
		purchase.findViewById(R.id.tutorialNextButton).performClick();
		AlertDialog fallback = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("このアイテムは既に購入済みです。リストアしますか？", ShelfTest.message(fallback));
		fallback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling runs the pending restore so its result dialog is the latest one when it is
		// read.
		Host.settle();
		AlertDialog restored = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("購入情報を反映しました", ShelfTest.message(restored));
		restored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// Confirming restarts the Pro shelf; with tutorial 3 now stored as purchased, its tile
		// opens the overview instead of Purchase.
		ShelfProActivity reloaded = Host.follow(purchase, ShelfProActivity.class);
		Host.tapTile(reloaded, 2);
		assertEquals(OverviewActivity.class.getName(), shadowOf(reloaded).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void successfulBuyStoresTheItemAndReopensTheRightShelf() {
		PurchaseActivity purchase = purchasePageOfTutorial3();
		// RESPONSE_CODE 0 is the billing success code, and the purchase data names the product,
		// which becomes the preference key checked below.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.pelnoza.animerious.tutorial3\"}");
		purchase.onActivityResult(100, Activity.RESULT_OK, result);
		SharedPreferences preferences = purchase.getSharedPreferences("animeriousSharedPreference", Context.MODE_PRIVATE);
		assertTrue(preferences.getBoolean("com.pelnoza.animerious.tutorial3", false));
		assertTrue(purchase.isFinishing());
		// The page finishes and restarts the shelf it was opened from: the Pro shelf here, and the
		// Basic shelf when the same result is replayed below.
		assertEquals(ShelfProActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());

		// Pro tile 0 opens the Basic shelf, and Basic tile 1 also leads to a Purchase page, so the
		// same result can be replayed from there.
		Host.tapTile(shelf, 0);
		ShelfBasicActivity basic = Host.follow(shelf, ShelfBasicActivity.class);
		Host.tapTile(basic, 1);
		PurchaseActivity basicPurchase = Host.follow(basic, PurchaseActivity.class);
		basicPurchase.onActivityResult(100, Activity.RESULT_OK, result);
		assertEquals(ShelfBasicActivity.class.getName(), shadowOf(basicPurchase).getNextStartedActivity().getComponent().getClassName());
	}

	private WallpaperActivity wallpapers() {
		Host.tapMenu(shelf, 3);
		WallpaperActivity wallpaper = Host.follow(shelf, WallpaperActivity.class);
		GridView grid = (GridView) wallpaper.findViewById(R.id.wallpaperGridView);
		// Waits up to 5000 ms for the third cell's thumbnail, so each test starts with the first
		// cells loaded.
		Host.waitUntil(() -> Host.shows((ImageView) grid.getChildAt(2).findViewById(R.id.imageWallpaperThumbnail)), 5000);
		return wallpaper;
	}

	/**
	 * GridView.getChildAt counts only visible children, so position matches the adapter position
	 * only while the grid stays scrolled to the top.
	 */
	private static View cell(WallpaperActivity wallpaper, int position) {
		return ((GridView) wallpaper.findViewById(R.id.wallpaperGridView)).getChildAt(position);
	}

	@Test
	public void wallpaperGridLocksUnpurchasedAndPadsTheLastRow() {
		WallpaperActivity wallpaper = wallpapers();
		GridView grid = (GridView) wallpaper.findViewById(R.id.wallpaperGridView);
		// (10,1), then PRO_ORDER 2, 3, 1, 1, 4 ... 9: 11 wallpapers and one padding cell
		assertEquals(12, grid.getAdapter().getCount());
		// The padding cell carries no wallpaper, so getItem returns null at position 11.
		assertNull(grid.getAdapter().getItem(11));
		// Cell 1 is tutorial 2, purchased at launch, so it has no lock; cell 2 is tutorial 3, not
		// purchased, so it has one.
		assertFalse(Host.shows((ImageView) cell(wallpaper, 1).findViewById(R.id.imageWallpaperLocked)));
		assertTrue(Host.shows((ImageView) cell(wallpaper, 2).findViewById(R.id.imageWallpaperLocked)));
		// the padding cell, drawn into the locked wallpaper's reused view, has no lock mark and opens nothing
		View padding = grid.getAdapter().getView(11, cell(wallpaper, 2), grid);
		// The view reused from cell 2 had its lock showing, so this checks that drawing the
		// padding cell hides it again.
		assertFalse(Host.shows((ImageView) padding.findViewById(R.id.imageWallpaperLocked)));
		padding.performClick();
		assertNull(shadowOf(wallpaper).getNextStartedActivity());
	}

	@Test
	public void leavingWhileThumbnailsLoadIsSafe() throws Exception {
		// the downloads run one after another, so they wait behind this one until the screen has gone
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		try {
			Host.tapMenu(shelf, 3);
			// Takes the screen through setup and all the way to destroy while its downloads are
			// still queued behind the blocked task.
			Robolectric.buildActivity(WallpaperActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().pause().stop().destroy();
		} finally {
			// Releasing the latch in finally keeps the executor from staying blocked for the rest
			// of the run if the block above throws.
			held.countDown();
		}
		// Queuing an empty task and waiting for it ensures every earlier serial task, including
		// the downloads, has run; settle then delivers their results after the screen is gone, and
		// the test passes as long as nothing throws.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		Host.settle();
	}

	@Test
	public void purchasedWallpaperOpensAndIsSetAfterConfirming() {
		WallpaperActivity wallpaper = wallpapers();
		// Cell 1 is purchased, so the tap opens a popup with the large image rather than starting
		// a screen.
		cell(wallpaper, 1).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ImageView big = (ImageView) popup.getContentView().findViewById(R.id.imageBigImage);
		Host.waitUntil(() -> Host.shows(big), 5000);
		ImageView download = (ImageView) popup.getContentView().findViewById(R.id.downloadImage);
		assertTrue(Host.shows(download));
		download.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set this image to wallpaper?", ShelfTest.message(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// The system wallpaper now holds a 320-pixel-wide bitmap, which shows the confirmed image
		// was set.
		assertEquals(320, shadowOf(WallpaperManager.getInstance(wallpaper)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		// Back closes the popup and keeps the screen; Back again leaves it
		pressBack(wallpaper);
		assertFalse(popup.isShowing());
		assertFalse(wallpaper.isFinishing());
		pressBack(wallpaper);
		assertTrue(wallpaper.isFinishing());
	}

	private static void pressBack(Activity activity) {
		// Both key-down and key-up are sent, because Activity handles Back when the key is
		// released.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	@Test
	public void lockedWallpapersGoToPurchaseAchievementOrFacebook() {
		WallpaperActivity wallpaper = wallpapers();
		// Cell 2 is tutorial 3, locked until bought, so the tap starts Purchase for that tutorial.
		cell(wallpaper, 2).performClick();
		Intent purchase = shadowOf(wallpaper).getNextStartedActivity();
		assertEquals(3, ((AnimeriousContents.Content) purchase.getSerializableExtra("tutorialContent")).getTutorialId());
		// tutorial 7's wallpaper is the eighth cell
		cell(wallpaper, 8).performClick();
		assertEquals("Purchase 3 more tutorials to unlock this tutorial", ShelfTest.message(ShadowAlertDialog.getLatestAlertDialog()));
		// Cell 0 is tutorial 10's wallpaper, which offers a choice list; item 0 leads to a
		// confirmation that stores tutorial 10 and reloads the screen, after which the cell has no
		// lock.
		cell(wallpaper, 0).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		Host.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		WallpaperActivity reloaded = Host.follow(wallpaper, WallpaperActivity.class);
		Host.waitUntil(() -> Host.shows((ImageView) cell(reloaded, 0).findViewById(R.id.imageWallpaperThumbnail)), 5000);
		assertFalse(Host.shows((ImageView) cell(reloaded, 0).findViewById(R.id.imageWallpaperLocked)));
	}
}
