/*
 * Lists every saved bookmark row from the database and opens TutorialActivity at the tapped row's
 * tutorial, chapter and step. The screen is built in onStart rather than onCreate, so bookmarks
 * saved elsewhere show up when the user comes back. onStop frees the header bitmaps and menu of
 * the view that onStart built.
 */
package com.pelnoza.animerious;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The bookmarked steps; a tap opens that chapter at that step.
 */
public class BookmarkActivity extends AnimeriousActivity {
	private AnimeriousView bookmarkView;

	@Override
	protected void onStart() {
		super.onStart();
		sendUserViewPage();
		bookmarkView = new AnimeriousView(this);
		bookmarkView.setBackgroundResource(Resource.Ids.BACKGROUND_BOOKMARK);
		bookmarkView.setHeaderTitle("Bookmark");

		DBAccess access = new DBAccess(this);
		final ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// title, subtitle, tutorial_id, capture_id, step_id
				String[] row = getItem(position);
				// A recycled row view is reused instead of creating a new TextView each time.
				TextView text = convertView != null ? (TextView) convertView : new TextView(getContext());
				text.setTextColor(Color.DKGRAY);
				text.setPadding(16, 16, 16, 16);
				text.setTextSize(CommonUtils.getFontSize(getContext(), Resource.Font.TUTORIAL_TEXT));
				// E.g. a row {"Cats", "Intro", "3", "2", "5"} shows "Cats" above "Chapter 2  Step
				// 5".
				text.setText(row[0] + "\nChapter " + row[3] + "  Step " + row[4]);
				return text;
			}
		};
		// Asking for all columns keeps the index order given in the comment above, and the null
		// where clause takes every row.
		adapter.addAll(access.select("bookmarkTable", access.getColomns("bookmarkTable"), null));

		ListView list = new ListView(this);
		list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] row = adapter.getItem(position);
				// The tutorials are read again from their resources on each tap.
				AnimeriousContents contents = new AnimeriousContents(BookmarkActivity.this);
				Intent intent = new Intent(BookmarkActivity.this, TutorialActivity.class);
				// row[2] is the tutorial id, row[3] the chapter, passed as page, and row[4] the
				// step; each is parsed from the stored text.
				intent.putExtra("tutorialContent", contents.getContent(Integer.parseInt(row[2])));
				intent.putExtra("page", Integer.parseInt(row[3]));
				intent.putExtra("step", Integer.parseInt(row[4]));
				startActivity(intent);
			}
		});
		bookmarkView.addView(list);
		setContentView(bookmarkView);
	}

	@Override
	protected void onStop() {
		super.onStop();
		bookmarkView.refresh();
	}
}
