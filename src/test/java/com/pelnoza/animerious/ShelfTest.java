/*
 * Robolectric tests of start-up and the two shelves. They cover the splash screen's stored
 * purchase flags and timed hand-off; the Pro shelf's tiles, lock marks and footer button; and the
 * Basic shelf's routes. They also cover unlocking tutorial 10 by sharing and Restore from either
 * shelf. Each test reads the app's shared preferences directly to check the per-item flags the
 * screens store, and resets StandInBillingService afterwards. Tiles are reached by position
 * through Host, and a screen that restarts itself is followed with Host.follow after a settle.
 */
package com.pelnoza.animerious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Launch, the Pro and Basic shelves and Restore. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	/**
	 * Flags are stored under each product id as the key, in the same preferences file the screens
	 * write.
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		Host.playStore();
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("animeriousSharedPreference", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		StandInBillingService.reset();
	}

	/**
	 * Reads the dialog's text through the framework's message view id; other test classes in this
	 * package use it too.
	 */
	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void launchStoresPurchasedStatesAndOpensProShelfAfterOneSecond() {
		// Once setup returns, the splash has already stored the flags, so they can be checked
		// before any time passes.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(preferences.getBoolean("com.pelnoza.animerious.tutorial2", false));
		assertTrue(preferences.getBoolean("com.pelnoza.animerious.tutorial11", false));
		// A default of true makes these asserts fail when the key is missing, so they prove the
		// key was stored as false.
		assertFalse(preferences.getBoolean("com.pelnoza.animerious.tutorial3", true));
		assertFalse(preferences.getBoolean("com.pelnoza.animerious.tutorial10", true));
		// Advancing 900 ms and then 100 ms brackets the one-second delay; peekNextStartedActivity
		// leaves the queue untouched, so the start seen at 1000 ms is still there to read.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		assertEquals(ShelfProActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void proShelfShowsRestoreDialogTilesAndOpensByPurchasedState() {
		ShelfProActivity shelf = Host.launch();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		// The dialog raised at launch is the restore hint, and it is still showing when the shelf
		// is returned.
		assertTrue(message(first).contains("restore button"));
		assertTrue(Host.texts(Host.tile(shelf, 9)).contains("Professional Tutorial No.9"));
		// PRO_ORDER starts 2 (free), 3 (paid); the banner is tile 0
		assertTrue(Host.texts(Host.tile(shelf, 1)).contains("Drawing the Face"));
		// Tutorial 2 is purchased, so it opens the overview; tutorial 3 is not, so it opens
		// Purchase; the banner opens the Basic shelf.
		Host.tapTile(shelf, 1);
		Intent overview = shadowOf(shelf).getNextStartedActivity();
		assertEquals(OverviewActivity.class.getName(), overview.getComponent().getClassName());
		assertEquals(2, ((AnimeriousContents.Content) overview.getSerializableExtra("tutorialContent")).getTutorialId());
		Host.tapTile(shelf, 2);
		Intent purchase = shadowOf(shelf).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
		assertEquals(3, ((AnimeriousContents.Content) purchase.getSerializableExtra("tutorialContent")).getTutorialId());
		Host.tapTile(shelf, 0);
		assertEquals(ShelfBasicActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockedThumbnailsShowTheLockMarkButTheAchievementTutorialDoesNot() throws InterruptedException {
		ShelfProActivity shelf = Host.launch();
		ImageView freeLock = (ImageView) Host.tile(shelf, 1).findViewById(R.id.imageLockThumbnail);
		ImageView paidLock = (ImageView) Host.tile(shelf, 2).findViewById(R.id.imageLockThumbnail);
		// Lock marks appear only once the tiles have loaded, so this waits for the paid tile's
		// lock before checking either tile.
		Host.waitUntil(() -> Host.shows(paidLock), 3000);
		assertFalse(Host.shows(freeLock));
		assertTrue(Host.shows(paidLock));
		// moving on frees tile 1, but while it still holds its picture that picture can be drawn
		ImageView freeThumbnail = (ImageView) Host.tile(shelf, 1).findViewById(R.id.imageThumbnail);
		((GalleryView) shelf.findViewById(R.id.galleryMain)).autoPosition(3);
		// The sleep gives the gallery's workers time after autoPosition(3); the check accepts
		// either outcome, a freed picture or one that can still be drawn.
		Thread.sleep(300);
		assertTrue(freeThumbnail.getDrawable() == null || Host.shows(freeThumbnail));
		// tutorial 7 is tile 7; far tiles are freed as the gallery moves on
		View achievement = Host.tile(shelf, 7);
		// the gallery's workers may still be busy on a slow machine
		Host.waitUntil(() -> Host.shows((ImageView) achievement.findViewById(R.id.imageThumbnail)) && !Host.shows(paidLock), 3000);
		// Tutorial 7 shows its thumbnail without a lock mark even though it cannot be opened yet,
		// and tile 2's lock is gone once the gallery has moved far enough to free that tile.
		assertFalse(Host.shows((ImageView) achievement.findViewById(R.id.imageLockThumbnail)));
		assertTrue(Host.shows((ImageView) achievement.findViewById(R.id.imageThumbnail)));
		assertFalse(Host.shows(paidLock));
	}

	@Test
	public void achievementTutorialTellsHowManyAreLeftToBuy() {
		Host.launch();
		// The flag is written after launch, and a new shelf is built so it reads it; buying
		// tutorial 5 drops the remaining count from 3 to 2, and adding 4 and 6 brings it to zero
		// so tile 7 opens the overview.
		preferences.edit().putBoolean("com.pelnoza.animerious.tutorial5", true).commit();
		ShelfProActivity shelf = Robolectric.buildActivity(ShelfProActivity.class).setup().get();
		Host.settle();
		Host.tapTile(shelf, 7);
		assertEquals("Purchase 2 more tutorials to unlock this tutorial", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(shadowOf(shelf).getNextStartedActivity());
		preferences.edit().putBoolean("com.pelnoza.animerious.tutorial4", true)
				.putBoolean("com.pelnoza.animerious.tutorial6", true).commit();
		shelf = Robolectric.buildActivity(ShelfProActivity.class).setup().get();
		Host.settle();
		Host.tapTile(shelf, 7);
		assertEquals(OverviewActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void footerButtonFollowsTheGalleryPosition() {
		ShelfProActivity shelf = Host.launch();
		ImageView footer = (ImageView) shelf.findViewById(R.id.imageGoToTutorial);
		assertFalse(Host.shows(footer));
		// Only the effect of Host.tile on the gallery matters here; afterwards the footer reflects
		// tile 1, a purchased tutorial, and opens the overview.
		Host.tile(shelf, 1);
		int purchasedWidth = footer.getDrawable().getIntrinsicWidth();
		footer.performClick();
		assertEquals(OverviewActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		((GalleryView) shelf.findViewById(R.id.galleryMain)).autoPosition(2);
		// On the unpurchased tile 2 the footer shows a wider image and opens Purchase; at tile 10
		// it is hidden again.
		assertTrue(footer.getDrawable().getIntrinsicWidth() > purchasedWidth);
		footer.performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		Host.tile(shelf, 10);
		assertFalse(Host.shows(footer));
	}

	/** Whether the tile's two text lines have a height, and they and the footer button end inside the window. */
	private static boolean tileTextsShow(android.app.Activity shelf, int position) {
		// A TextView with no height, or any of the three views whose bottom passes the decor
		// view's height, counts as not shown.
		View tile = Host.tile(shelf, position);
		int windowBottom = shelf.getWindow().getDecorView().getHeight();
		for (View view : new View[] { tile.findViewById(R.id.textTutorialId), tile.findViewById(R.id.textTutorialTitle),
				shelf.findViewById(R.id.imageGoToTutorial) }) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			if ((view instanceof TextView && view.getHeight() <= 0) || at[1] + view.getHeight() > windowBottom)
				return false;
		}
		return true;
	}

	@Test
	public void basicShelfOpensFreeTutorialsAndLockedOnesGoToPurchase() {
		ShelfProActivity pro = Host.launch();
		// The Pro tile is checked before leaving for the Basic shelf, and its result is asserted
		// together with the Basic tile's.
		boolean proTileShows = tileTextsShow(pro, 1);
		Host.tapTile(pro, 0);
		ShelfBasicActivity basic = Host.follow(pro, ShelfBasicActivity.class);
		assertTrue(proTileShows && tileTextsShow(basic, 0));
		assertTrue(Host.texts(Host.tile(basic, 0)).contains("Beginner Tutorial No.1"));
		// Basic tile 0 is tutorial 11, which is free, so it starts TutorialActivity directly,
		// while tile 1 is locked and goes to Purchase.
		Host.tapTile(basic, 0);
		Intent tutorial = shadowOf(basic).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		assertEquals(11, ((AnimeriousContents.Content) tutorial.getSerializableExtra("tutorialContent")).getTutorialId());
		Host.tapTile(basic, 1);
		assertEquals(PurchaseActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharingOnFacebookUnlocksTutorialTen() {
		ShelfProActivity pro = Host.launch();
		Host.tapTile(pro, 0);
		ShelfBasicActivity basic = Host.follow(pro, ShelfBasicActivity.class);
		Host.tapTile(basic, 2);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The locked tutorial 10 offers two items: item 0 shares and item 1 purchases, as
		// lockedTutorialTenOffersPurchaseToo shows.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		Host.settle();
		AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(feed).contains("http://app.example"));
		feed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// Confirming stores tutorial 10 as purchased and finishes the Basic shelf, and in the
		// restarted shelf tile 2 opens the tutorial.
		assertTrue(preferences.getBoolean("com.pelnoza.animerious.tutorial10", false));
		assertTrue(basic.isFinishing());
		basic = Host.follow(basic, ShelfBasicActivity.class);
		Host.tapTile(basic, 2);
		assertEquals(TutorialActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockedTutorialTenOffersPurchaseToo() {
		ShelfProActivity pro = Host.launch();
		Host.tapTile(pro, 0);
		ShelfBasicActivity basic = Host.follow(pro, ShelfBasicActivity.class);
		Host.tapTile(basic, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent purchase = shadowOf(basic).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
		assertEquals(10, ((AnimeriousContents.Content) purchase.getSerializableExtra("tutorialContent")).getTutorialId());
	}

	@Test
	public void restoreStoresOwnedItemsAndReloadsTheShelf() {
		ShelfProActivity shelf = Host.launch();
		// The item is marked owned before tile 11, the Pro shelf's restore tile, is tapped, so the
		// restore finds tutorial 3 and stores its flag before the dialog is read.
		StandInBillingService.markOwned("com.pelnoza.animerious.tutorial3");
		Host.tapTile(shelf, 11);
		AlertDialog restored = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("restored", message(restored));
		assertTrue(preferences.getBoolean("com.pelnoza.animerious.tutorial3", false));
		restored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(shelf.isFinishing());
		shelf = Host.follow(shelf, ShelfProActivity.class);
		Host.tapTile(shelf, 2);
		assertEquals(OverviewActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void basicShelfRestoreReloadsTheBasicShelf() {
		ShelfProActivity pro = Host.launch();
		Host.tapTile(pro, 0);
		ShelfBasicActivity basic = Host.follow(pro, ShelfBasicActivity.class);
		StandInBillingService.markOwned("com.pelnoza.animerious.tutorial12");
		// On the Basic shelf, tile 4 restores; with tutorial 12 owned, tile 1 of the restarted
		// shelf, which led to Purchase before, now opens the tutorial.
		Host.tapTile(basic, 4);
		AlertDialog restored = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("restored", message(restored));
		restored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		basic = Host.follow(basic, ShelfBasicActivity.class);
		Host.tapTile(basic, 1);
		assertEquals(TutorialActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
	}
}
