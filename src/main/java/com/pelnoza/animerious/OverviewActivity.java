/*
 * Shows a tutorial's overview screen and hands navigation to TutorialActivity. It reads the
 * content passed in the intent under "tutorialContent" and fills an OverviewView with a header
 * image, a complete/digest button pair, a next button, and the name, description and chapters from
 * the content's overview resource. The view is built in every onStart and released in onStop, so
 * each return to the screen redraws it from scratch. A back press first closes the view's popup.
 * When the movie activity started by the view finishes successfully, its result comes back here
 * and the screen returns to portrait.
 */
package com.pelnoza.animerious;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

public class OverviewActivity extends AnimeriousActivity
{
	private OverviewView overViewView;
	private AnimeriousContents.Content content;
	private int chapterCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Built here rather than in onCreate because onStop recycles and nulls the view, so a
		// fresh one is needed each time the activity becomes visible.
		overViewView = new OverviewView(this);
		setContentView(overViewView);
		
		Intent intent = getIntent();
		// Precondition: the launching intent carries the content, and every later step reads from
		// it.
		content = (AnimeriousContents.Content) intent.getSerializableExtra("tutorialContent");
		
		sendUserViewPage("" + content.getTutorialId());
		
		overViewView.setHeaderTitle("OverView");
		overViewView.setMenus(content.getChapterNum(), true);
		overViewView.setOnMenuChapterClickListener(new AnimeriousView.OnMenuChapterClickListener()
		{
			@Override
			public void onClick(int chapterId)
			{
				Intent intent = new Intent(OverviewActivity.this, TutorialActivity.class);
				intent.putExtra("tutorialContent", content);
				intent.putExtra("page", chapterId);
				startActivity(intent);
			}
		});
		overViewView.setOnMenuOverviewClickListener(new AnimeriousView.OnMenuOverViewClickListener()
		{
			@Override
			public void onClick()
			{
				// The overview menu item relaunches this same activity with the same content.
				Intent intent = new Intent(OverviewActivity.this, OverviewActivity.class);
				intent.putExtra("tutorialContent", content);
				startActivity(intent);
			}
		});
		
		final int tutorialId = content.getTutorialId();
	
		// Header Image
		String headerUrl = getHeaderImageView(tutorialId);
		overViewView.addHeaderImage(headerUrl);
		
		// コンビButton
		final String movieUrl = CommonUtils.getMovieUrl(tutorialId, 0, 1);
		String digestMovieId = CommonUtils.getMovieIdFromUrl(movieUrl);
		final String completeImageUrl = getCompleteImageView(tutorialId);
		overViewView.addCombiButton(completeImageUrl, digestMovieId);
		
		// Chapters are numbered from 1 in the order CHAPTER_TITLE items appear, and items of other
		// types don't advance the count, so three chapters open pages 1, 2 and 3.
		chapterCount = 1;
		ArrayList<AnimeriousItem> items = FileUtils.getOverviewContents(this, content.getOverviewResource());
		for (final AnimeriousItem item : items)
		{
			if (item.getType().equals("TUTORIAL_NAME"))
			{
				overViewView.addAbstruct(item.getValue());
			}
			else if (item.getType().equals("TUTORIAL_DESCRIPTION"))
			{
				overViewView.addDescription(item.getValue());
			}
			else if (item.getType().equals("CHAPTER_TITLE"))
			{
				// Copied into a final local so each listener keeps its own page number instead of
				// the field's final value.
				final int page = chapterCount;
				overViewView.addChapter(item.getValue(), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(OverviewActivity.this, TutorialActivity.class);
						intent.putExtra("tutorialContent", content);
						intent.putExtra("page", page);
						startActivity(intent);
					}
				});
				
				// Chapter番号をカウントアップ
				chapterCount++;
			}
		}
		
		// The next button opens the tutorial without a "page" extra, so TutorialActivity chooses
		// the starting page itself.
		overViewView.addNextButton(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(OverviewActivity.this, TutorialActivity.class);
				intent.putExtra("tutorialContent", content);
				startActivity(intent);
			}
		});
		
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Portrait is restored only after a successful movie run, because OverviewView unlocks
        // orientation before it launches the player.
        if(resultCode == RESULT_OK) {
            if (requestCode == OverviewView.MOVIEW_REQUEST_CODE) {
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// release popupDisplay
		if (keyCode == KeyEvent.KEYCODE_BACK && overViewView.isPopupShown())
		{
			overViewView.popupDismiss();
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	
	/**
	 * Builds the "header" image URL from options T = tutorial id and C = "0".
	 */
	private String getHeaderImageView(int tutorialId)
	{
		ArrayList<AnimeriousItem> options = new ArrayList<AnimeriousItem>();
		options.add(new AnimeriousItem("T", String.valueOf(tutorialId)));
		options.add(new AnimeriousItem("C", "0"));
		return FileUtils.getImageUrl("header", options);
	}
	
	/**
	 * Same lookup for the "bigImage" kind with only the tutorial id. The result becomes the
	 * enlarged image shown in the popup.
	 */
	private String getCompleteImageView(int tutorialId)
	{
		ArrayList<AnimeriousItem> options = new ArrayList<AnimeriousItem>();
		options.add(new AnimeriousItem("T", String.valueOf(tutorialId)));
		return FileUtils.getImageUrl("bigImage", options);
	}
	
	@Override
	protected void onStop()
	{
		// Frees the header bitmap and drops the view, and onStart builds a new one.
		super.onStop();
		overViewView.refresh();
		overViewView = null;
	}
	
}
