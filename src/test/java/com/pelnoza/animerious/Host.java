package com.pelnoza.animerious;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for the tests and the start: the store app and the launch as a user starts it.
 */
public class Host {

	/** Registers the billing stand-in for the store's bind intent, as the store app would serve it. */
	public static void playStore() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StandInBillingService.class.getName()),
				new StandInBillingService().onBind(bind));
	}

	/** Launches SplashActivity, lets its timer run and follows it into the Pro shelf. */
	public static ShelfProActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return follow(splash, ShelfProActivity.class);
	}

	/** Builds the activity that the given one started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		settle();
		return controller.get();
	}

	/** Runs the main looper until the background work that it waits for has come back. */
	public static void settle() {
		waitUntil(() -> false, 300);
	}

	public static void waitUntil(Callable<Boolean> condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			do {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				Thread.sleep(20);
			} while (System.currentTimeMillis() < end);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Swipes the shelf's gallery, one tile at a time as a user does, to the position; returns that tile. */
	public static View tile(Activity shelf, int position) {
		GalleryView gallery = (GalleryView) shelf.findViewById(R.id.galleryMain);
		for (int i = 1; i <= position; i++)
			gallery.autoPosition(i);
		settle();
		return ((ViewGroup) gallery.getChildAt(0)).getChildAt(position);
	}

	/** Taps the tile's thumbnail at the position. */
	public static void tapTile(Activity shelf, int position) {
		tile(shelf, position).findViewById(R.id.imageThumbnail).performClick();
		settle();
	}

	/** The screen's side menu (the first child of its AnimeriousView). */
	public static ViewGroup menu(Activity activity) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** Taps the menu item at the index. */
	public static void tapMenu(Activity activity, int index) {
		menu(activity).getChildAt(index).performClick();
		settle();
	}

	/** Whether the ImageView shows a bitmap that can be drawn. */
	public static boolean shows(ImageView view) {
		Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return bitmap != null && !bitmap.isRecycled();
	}

	/** The first view of the type in the tree, depth first. */
	public static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The texts of the TextViews in the view tree, in order. */
	public static ArrayList<String> texts(View view) {
		ArrayList<String> texts = new ArrayList<String>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
