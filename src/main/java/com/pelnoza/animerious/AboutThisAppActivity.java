/*
 * Builds a static about screen: an AnimeriousView with its header and menu, holding a scrolling
 * column of the logo and two description texts chosen by the language index. Each visit to the
 * screen logs one page view.
 */
package com.pelnoza.animerious;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The logo and the two about texts in the user's language.
 */
public class AboutThisAppActivity extends AnimeriousActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnimeriousView aboutView = new AnimeriousView(this);
		aboutView.setHeaderTitle("About This App");
		// 0 for a Japanese locale and 1 otherwise; it indexes both description tables.
		int language = CommonUtils.getLanguage(this);

		LinearLayout inner = new LinearLayout(this);
		inner.setOrientation(LinearLayout.VERTICAL);
		inner.setPadding(24, 24, 24, 24);
		ImageView logo = new ImageView(this);
		logo.setImageResource(Resource.Ids.LOGO);
		inner.addView(logo);
		for (String text : new String[] {Resource.AboutThisApp.ABOUT_THIS_APP_DESCRIPTION_FIRST[language],
				Resource.AboutThisApp.ABOUT_THIS_APP_DESCRIPTION_SECONDE[language]}) {
			TextView textView = new TextView(this);
			textView.setTextColor(Color.DKGRAY);
			textView.setTextSize(CommonUtils.getFontSize(this, Resource.Font.TUTORIAL_TEXT));
			textView.setPadding(0, 24, 0, 0);
			textView.setText(text);
			inner.addView(textView);
		}
		// The scroll view wraps the whole column, so long texts scroll below the header instead of
		// being cut off.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(inner);
		aboutView.addView(scroll);
		setContentView(aboutView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logged in onStart rather than onCreate, so coming back to the screen counts again.
		sendUserViewPage();
	}
}
