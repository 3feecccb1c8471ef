/*
 * Robolectric tests of the layer under the screens: the JSON readers in FileUtils and the content
 * classes built on them, the URL and key builders and size rules in CommonUtils, and DownloadTask.
 * They also cover two TutorialActivity behaviors, the movie route in OverviewActivity and the
 * bookmark table in DBAccess. Most tests call these classes directly with the application context
 * instead of going through the shelves. The download helper waits for the task, then settles the
 * looper, so the listener has run before its result is read.
 */
package com.pelnoza.animerious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The readers, names and rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Flattens items to type:value strings so a whole list can be compared in one assertEquals; an
	 * empty value shows as a trailing colon, as in "step:".
	 */
	private static List<String> types(List<AnimeriousItem> items) {
		ArrayList<String> types = new ArrayList<String>();
		for (AnimeriousItem item : items)
			types.add(item.getType() + ":" + item.getValue());
		return types;
	}

	@Test
	public void jsonReadersReadEveryShippedTutorialInBothLanguages() {
		// Languages 0 and 1 are the two JSON sets; japaneseLocaleReadsTheJapaneseJson shows that 0
		// is the one picked under the ja locale.
		for (int language = 0; language < 2; language++) {
			for (int id = 1; id <= 12; id++) {
				// Resource.JsonFiles.common is indexed from 0, so tutorial id reads element id -
				// 1; for id 12 that is element 11.
				AnimeriousContents.Content content = FileUtils.getAnimeriousContent(context, Resource.JsonFiles.common[id - 1], language);
				assertEquals(id, content.getTutorialId());
				// Only tutorials 2 and 11 are marked purchased in the shipped data, the same two
				// the splash screen stores as true.
				assertEquals(id == 2 || id == 11, content.isPurchased());
				for (int chapter = 1; chapter <= content.getChapterNum(); chapter++)
					assertFalse(FileUtils.getTutorialContents(context, content.getTutorialResource(), chapter).isEmpty());
				// The overview list holds a name, a description and one title per chapter, so the
				// two-chapter tutorial 2 gives 2 + 2 = 4 entries, as the list below shows.
				assertEquals(2 + content.getChapterNum(), FileUtils.getOverviewContents(context, content.getOverviewResource()).size());
			}
		}
		AnimeriousContents.Content english = new AnimeriousContents(context).getContent(2);
		assertEquals(Arrays.asList("step:", "abstract:Rough Sketch step 1", "description:How to do step 1 of chapter 1 of Drawing the Face.",
				"image:", "step:", "abstract:Rough Sketch step 2", "description:How to do step 2 of chapter 1 of Drawing the Face.", "image:"),
				types(FileUtils.getTutorialContents(context, english.getTutorialResource(), 1)));
		assertEquals(Arrays.asList("TUTORIAL_NAME:Drawing the Face",
				"TUTORIAL_DESCRIPTION:Learn Drawing the Face from the rough sketch to the finished picture.",
				"CHAPTER_TITLE:Rough Sketch", "CHAPTER_TITLE:Coloring"),
				types(FileUtils.getOverviewContents(context, english.getOverviewResource())));
		assertEquals(Integer.valueOf(200), FileUtils.getImageHeight(context, 2).get("1_2_1"));
		// tutorials 1 to 10 have wallpapers, 1 has two
		AnimeriousWallpaperContents wallpapers = new AnimeriousWallpaperContents(context);
		assertEquals(2, wallpapers.getWallpaperNum(1));
		assertEquals(0, wallpapers.getWallpaperNum(11));
		// The wallpaper flags follow the tutorial flags: tutorial 2 is purchased and tutorial 10
		// is not.
		assertTrue(wallpapers.getContent(2, 1).isPurchased());
		assertFalse(wallpapers.getContent(10, 1).isPurchased());
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseLocaleReadsTheJapaneseJson() {
		assertEquals(0, CommonUtils.getLanguage(context));
		AnimeriousContents.Content content = new AnimeriousContents(context).getContent(2);
		assertEquals("顔の描き方", content.getTitle());
		assertEquals("TUTORIAL_NAME:顔の描き方", types(FileUtils.getOverviewContents(context, content.getOverviewResource())).get(0));
	}

	@Test
	public void imageUrlsAndMovieKeysNameTheirParts() {
		// The parts are joined in order, type then value, with underscores between them, into a
		// file name under the folder given by the first argument: T5_C1_S2_I3.jpg under thumbnail.
		ArrayList<AnimeriousItem> parts = new ArrayList<AnimeriousItem>();
		parts.add(new AnimeriousItem("T", "5"));
		parts.add(new AnimeriousItem("C", "1"));
		parts.add(new AnimeriousItem("S", "2"));
		parts.add(new AnimeriousItem("I", "3"));
		assertEquals("http://content.example/Android_3/thumbnail/T5_C1_S2_I3.jpg", FileUtils.getImageUrl("thumbnail", parts));
		assertEquals("http://app.example/youtube.php?id=5_0_1", CommonUtils.getMovieUrl(5, 0, 1));
		// The key depends on both host and id: the URL built from 2, 0, 1 yields a key, the one
		// from 5, 0, 1 yields an empty string, and the first URL's query on another host also
		// yields an empty string.
		assertEquals("stand1n0002", CommonUtils.getMovieIdFromUrl(CommonUtils.getMovieUrl(2, 0, 1)));
		assertEquals("", CommonUtils.getMovieIdFromUrl(CommonUtils.getMovieUrl(5, 0, 1)));
		assertEquals("", CommonUtils.getMovieIdFromUrl("http://127.0.0.1:1/youtube.php?id=2_0_1"));
	}

	@Test
	public void composeTypesAndUnknownTypes() {
		// checkType accepts both the short and the full name, and a name that is not a compose
		// type maps to UNKNOWN instead of failing.
		assertEquals(CommonUtils.COMPOSE.HEADER, CommonUtils.COMPOSE.checkType("H"));
		assertEquals(CommonUtils.COMPOSE.SHELF, CommonUtils.COMPOSE.checkType("SHELF"));
		assertEquals(CommonUtils.COMPOSE.UNKNOWN, CommonUtils.COMPOSE.checkType("TUTORIAL_NAME"));
	}

	@Test
	@Config(qualifiers = "w450dp-h800dp")
	public void displayWidthPicksTheSizeVariant() {
		// A 450dp-wide screen selects scale 2, and the shelf title font size follows it at 24.
		assertEquals(2, CommonUtils.getDisplayScale(context));
		assertEquals(24, CommonUtils.getFontSize(context, Resource.Font.SHELF_TITLE));
	}

	private static Bitmap download(String... params) throws Exception {
		// One-element arrays let the lambda record the callback, since locals captured by a lambda
		// must be effectively final.
		final Bitmap[] heard = {null};
		final boolean[] called = {false};
		DownloadTask task = new DownloadTask();
		task.setOnDownloadedListener(bitmap -> {
			called[0] = true;
			heard[0] = bitmap;
		});
		task.execute(params);
		// get waits for the background work; settle then runs the main-thread delivery, so the
		// listener has been called before the asserts.
		task.get();
		Host.settle();
		assertTrue(called[0]);
		return heard[0];
	}

	@Test
	public void downloadsFitTheSizeAndAFailedOneGivesNull() throws Exception {
		String header = "http://content.example/Android_3/header/T2_C0.jpg";
		// With no size arguments the image stays 320 wide; "2" halves it to 160; "100", "100" fit
		// it inside a 100 by 100 box with its aspect kept, so the width reaches 100 and the height
		// stays at or below it. A URL that fails still calls the listener, with null.
		assertEquals(320, download(header).getWidth());
		assertEquals(160, download(header, "2").getWidth());
		Bitmap fitted = download(header, "100", "100");
		assertEquals(100, fitted.getWidth());
		assertTrue(fitted.getHeight() <= 100);
		assertNull(download("http://content.example/Android_3/header/T2.jpg"));
	}

	@Test
	public void cancelledDownloadIsNotHeard() throws Exception {
		final boolean[] called = {false};
		DownloadTask task = new DownloadTask();
		task.setOnDownloadedListener(bitmap -> called[0] = true);
		task.execute("http://content.example/Android_3/header/T2_C0.jpg");
		// A task cancelled before it finishes runs onCancelled instead of onPostExecute, so the
		// listener must stay unreached even after the looper settles.
		task.cancel(true);
		Host.settle();
		assertFalse(called[0]);
	}

	@Test
	public void lastChapterOfABasicTutorialGoesBackToTheBasicShelf() {
		AnimeriousContents.Content content = new AnimeriousContents(context).getContent(11);
		// Page 2 is tutorial 11's last chapter here; the list is scrolled to its last row so that
		// row's view exists to be clicked.
		Intent intent = new Intent(context, TutorialActivity.class).putExtra("tutorialContent", content).putExtra("page", 2);
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		ListView list = (ListView) tutorial.findViewById(R.id.economiseListView);
		int last = list.getAdapter().getCount() - 1;
		list.setSelection(last);
		Host.settle();
		((ViewGroup) list.getChildAt(last - list.getFirstVisiblePosition())).findViewById(R.id.tutorialShelfButton).performClick();
		assertEquals(ShelfBasicActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsThatLeaveTheScreenFreeTheirImages() {
		AnimeriousContents.Content content = new AnimeriousContents(context).getContent(2);
		Intent intent = new Intent(context, TutorialActivity.class).putExtra("tutorialContent", content);
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		ListView list = (ListView) tutorial.findViewById(R.id.economiseListView);
		AnimeriousItem header = (AnimeriousItem) list.getAdapter().getItem(0);
		// The header row's image downloads in the background; once scrolling pushes the header off
		// screen, the bitmap must be recycled, the reference dropped and the downloaded flag
		// cleared.
		Host.waitUntil(() -> header.getImage() != null, 5000);
		Bitmap image = header.getImage();
		assertTrue(header.isDownload());
		list.setSelection(list.getAdapter().getCount() - 1);
		Host.settle();
		assertNull(header.getImage());
		assertTrue(image.isRecycled());
		assertFalse(header.isDownload());
	}

	@Test
	public void movieOpensTheYouTubePlayerWhenTheAppIsInstalled() {
		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		// Registering a package under this name makes the player count as installed, so the movie
		// button starts it for result with the video id extra.
		shadowOf(context.getPackageManager()).installPackage(youtube);
		AnimeriousContents.Content content = new AnimeriousContents(context).getContent(2);
		Intent intent = new Intent(context, OverviewActivity.class).putExtra("tutorialContent", content);
		OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, intent).setup().get();
		// The second child of the inner scroll view holds the buttons, and button 1 is the movie
		// button.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.innerOverviewScrollView)).getChildAt(1);
		buttons.getChildAt(1).performClick();
		Intent movie = shadowOf(overview).getNextStartedActivityForResult().intent;
		assertEquals("stand1n0002", movie.getStringExtra("video_id"));
		assertEquals("com.google.android.youtube", movie.getComponent().getPackageName());
	}

	@Test
	public void bookmarkColumnsKeepTheirOrder() {
		DBAccess access = new DBAccess(context);
		// insert and select take values in the order getColomns returns, so the inserted row reads
		// back field for field.
		assertEquals(Arrays.asList("title", "subtitle", "tutorial_id", "capture_id", "step_id"), Arrays.asList(access.getColomns("bookmarkTable")));
		access.insert("bookmarkTable", access.getColomns("bookmarkTable"), new String[] {"T", "", "3", "2", "1"});
		assertEquals(Arrays.asList("T", "", "3", "2", "1"), Arrays.asList(access.select("bookmarkTable", access.getColomns("bookmarkTable"), "tutorial_id=3").get(0)));
		// A select that matches no row returns an empty list, not null.
		assertTrue(access.select("bookmarkTable", access.getColomns("bookmarkTable"), "tutorial_id=4").isEmpty());
	}
}
