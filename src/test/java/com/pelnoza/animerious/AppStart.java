package com.pelnoza.animerious;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric hosts the app. Plays the store app, launches SplashActivity and prints
 * what the Pro shelf shows. Left out of the plain test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Host.playStore();
		ShelfProActivity shelf = Host.launch();
		System.out.println("== " + shelf.getClass().getSimpleName());
		for (String text : Host.texts(shelf.getWindow().getDecorView()))
			if (text.length() > 0)
				System.out.println(text);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("== dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
	}
}
