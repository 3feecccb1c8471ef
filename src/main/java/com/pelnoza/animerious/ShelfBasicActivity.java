/*
 * Builds the beginner shelf: a swipeable gallery of tutorial tiles, then a coming-soon tile and a
 * restore tile. Each tile is locked or unlocked according to stored purchase flags. onStart
 * rebuilds the view, the contents and the adapter every time the activity becomes visible, after
 * initContents has marked the owned tutorials. When the gallery settles, onPositioning maps the
 * position back into the order array and shows a footer button for that tutorial. Clicks lead to
 * the tutorial, the purchase screen, a Facebook share prompt or a billing restore; sharing and
 * restoring write preference flags and then restart this activity so the shelf is built again.
 */
package com.pelnoza.animerious;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.pelnoza.animerious.AnimeriousContents.Content;
import com.pelnoza.animerious.BillingUtils.OnBillingContentsClickListener;
import com.pelnoza.animerious.BillingUtils.OnBillingListener;
import com.pelnoza.animerious.BillingUtils.OnConnectedListener;
import com.pelnoza.animerious.GalleryView.OnAutoPositioningListener;
import com.pelnoza.animerious.Resource.FacebookContents;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.util.ArrayList;

public class ShelfBasicActivity extends AnimeriousActivity implements OnAutoPositioningListener{
	
	private ShelfView shelfView;
	private GalleryAdapter adapter;
	private AnimeriousContents contents;
	/**
	 * Tutorial ids shown on this shelf, in display order; index i is gallery position i because
	 * nothing comes before the tutorial tiles.
	 */
	private int[] order = Resource.Order.BASIC_ORDER;
	private SharedPreferences preferences;
	private Editor editor;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("animeriousSharedPreference", Context.MODE_PRIVATE);
		// The editor is kept for the activity's lifetime and shared by the restore and Facebook
		// callbacks, each of which commits after writing.
		editor = preferences.edit();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		sendUserViewPage();		
		// Everything below runs on every start, so returning from another screen creates a fresh
		// view and a fresh AnimeriousContents, and any flags set on the old one are discarded.
		shelfView = new ShelfView(this);
		shelfView.setBackgroundResource(R.drawable.grid_iphone);
		setContentView(shelfView);
		contents = new AnimeriousContents(this);
		
		// initialize title
		shelfView.setHeaderTitle("Shelf Basic");
		shelfView.setHeaderFont("SnellRoundhandScript.ttf");
		shelfView.setHeaderFontSize(CommonUtils.getFontSize(this, Resource.Font.SHELF_TITLE));
		
		// Must run before the adapter loop, since each tile takes its locked or unlocked state
		// from content.isPurchased().
		initContents();
		
		// initialize gallery contents
		adapter = new GalleryAdapter(this);
		// Labels are numbered by position in order, not by tutorial id: i = 0 gives "Beginner
		// Tutorial No.1".
		String title = "Beginner Tutorial No.";
		for(int i = 0 ; i < order.length ; i++){
			int id = order[i];
			Content content = contents.getContent(id);
			// tutorial 10 is unlocked by sharing on Facebook
			if(content.getTutorialId() != Resource.Order.FACEBOOK_IDS[0]){
				adapter.add(content.getThumbnailId(), title + (i + 1), content.getTitle(), 
						id, content.isPurchased(), contentsClickListener);
			}else{
				adapter.add(content.getThumbnailId(), title + (i + 1), content.getTitle(), 
						id, content.isPurchased(), facebookContentClickListener);
			}
		}
		// These two tiles follow the tutorials at positions order.length and order.length + 1,
		// which onPositioning never matches, so the footer stays cleared there.
		adapter.add(R.drawable.comingsoon);
		adapter.add(R.drawable.restore, restoreListener);
		shelfView.setAdapter(adapter);
		shelfView.setOnAutoPositioningListener(this);
	}

	@Override
	public void onPositioning(View view, int position) {
		// No banner precedes the tutorials here, so position p maps straight to order[p].
		int offset = 0;
		for(int i = 0 ; i < order.length ; i++){
			// Each index passed before the match clears the footer; on the match the footer is set
			// and the loop stops. For example, position 2 clears for i = 0 and 1, then shows the
			// button for order[2]; a position past the tutorials leaves the footer cleared.
			if(offset + i != position)
				shelfView.setFotter(null, null, null);
			else{
				int id = order[i];
				Content content = contents.getContent(id);
				Bitmap btnImage;
				// Owned tutorials get the go-to button, sized with getDisplayWidth(70f); locked
				// ones get the get-more button, sized with getDisplayWidth(90f).
				if(content.isPurchased())
					btnImage = FileUtils.resizeBitmapFitWidth(R.drawable.goto_tutorial_btn, shelfView.getDisplayWidth(70f), this);
				else	
					btnImage = FileUtils.resizeBitmapFitWidth(R.drawable.get_more_tutorial_btn, shelfView.getDisplayWidth(90f), this);				
				// The footer uses contentsClickListener for every tutorial, so on the Facebook
				// tutorial the footer leads to purchase while its tile opens the share prompt.
				shelfView.setFotter(btnImage, contentsClickListener, content);
				break;
			}
		}
	}
	
	/*Contents click listener*/
	private OnBillingContentsClickListener contentsClickListener = new OnBillingContentsClickListener() {	
		@Override
		public void onPurchasedContentClicked(int contentId, int navigationId) {
			// go to tutorial
			Content content = contents.getContent(contentId);	
			Intent tutorialIntent = new Intent(ShelfBasicActivity.this, TutorialActivity.class);	
			tutorialIntent.putExtra("tutorialContent", content);
			startActivity(tutorialIntent);
		}
		
		@Override
		public void onLockedContentClicked(int contentId, int navigationId) {
			// go to purchase page
			Content content = contents.getContent(contentId);						
			Intent purchaseIntent = new Intent(ShelfBasicActivity.this, PurchaseActivity.class);	
			purchaseIntent.putExtra("tutorialContent", content);
			startActivity(purchaseIntent);
		}
	};
	
	private OnBillingContentsClickListener facebookContentClickListener = new OnBillingContentsClickListener() {	
		@Override
		public void onPurchasedContentClicked(int contentId, int navigationId) {
			// go to tutorial
			Content content = contents.getContent(contentId);	
			Intent tutorialIntent = new Intent(ShelfBasicActivity.this, TutorialActivity.class);	
			tutorialIntent.putExtra("tutorialContent", content);
			startActivity(tutorialIntent);
		}

		@Override
		public void onLockedContentClicked(int contentId, int navigationId) {
			int language = CommonUtils.getLanguage(ShelfBasicActivity.this);
			// The choices are localized by indexing the FacebookContents arrays with the language
			// code; item 0 starts the share flow and item 1 opens the purchase screen for the same
			// tutorial.
			new AlertDialog.Builder(ShelfBasicActivity.this)
										  .setTitle(FacebookContents.DIALOG_MESSAGE[language])
										  .setItems(FacebookContents.DIALOG_MENU[language], new DialogInterface.OnClickListener() {										
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													switch(which){
													case 0:
														showFacebookDialog();
														break;
														
													case 1:
														Intent purchaseIntent = new Intent(ShelfBasicActivity.this, PurchaseActivity.class);	
														purchaseIntent.putExtra("tutorialContent", contents.getContent(contentId));
														startActivity(purchaseIntent);
														break;
													}
												}
											}).show();
		}	
	};
	
	/**
	 * Only onPurchasedContentClicked acts; the locked callback is left empty.
	 */
	private OnBillingContentsClickListener restoreListener = new OnBillingContentsClickListener() {
		@Override
		public void onPurchasedContentClicked(int contentId, int navigationId) {
			// The chain runs in order: register the connect callback, call bind(), and once
			// connected register the result listener and request the owned items.
			final BillingUtils billingUtils = new BillingUtils(ShelfBasicActivity.this);
			billingUtils.setOnConnectedListener(new OnConnectedListener() {
				@Override
				public void onConnected() {
					billingUtils.setOnBillingListener(new OnBillingListener() {
						@Override
						public void onCheckedPurchased(
								ArrayList<String> purchasedItemDiveloperPayload) {
							// Each returned payload string becomes a preference key set to true;
							// an empty list writes nothing but still shows the dialog and
							// restarts.
							for(String s : purchasedItemDiveloperPayload)
								editor.putBoolean(s, true);
							editor.commit();
							
							int language = CommonUtils.getLanguage(ShelfBasicActivity.this);
							// Indexed by the language code, so that code must be 0 or 1.
							String[] message = {"購入情報を反映しました", "restored"};
							new AlertDialog.Builder(ShelfBasicActivity.this)
											      			.setMessage(message[language])
											      			.setPositiveButton("OK", new OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	// Finishes and then starts a new instance, so
																	// onStart runs again against the updated
																	// preferences.
																	ShelfBasicActivity.this.finish();
																	Intent shelfIntent = new Intent(ShelfBasicActivity.this, ShelfBasicActivity.class);			
																	startActivity(shelfIntent);
																}
															})
															.show();
						}
					});
					billingUtils.sendRequestPurchasedItem();
				}
			});
			billingUtils.bind();
		}
		
		@Override
		public void onLockedContentClicked(int contentId, int position) {
		}
	};
	
	/* internal module */
	private void showFacebookDialog(){
		// Opens the feed dialog with a link parameter; only onComplete changes state, errors are
		// dropped and a cancel is logged.
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		Bundle params = new Bundle();
		params.putString("link", "http://app.example");
		facebook.dialog(ShelfBasicActivity.this, "feed", params, new DialogListener() {	
			@Override
			public void onFacebookError(FacebookError e) {}	
			@Override
			public void onError(DialogError e) {}
			@Override
			public void onComplete(Bundle values) {					
				// Marks the shared tutorial as owned under the same
				// "com.pelnoza.animerious.tutorial" key prefix that the splash seeding writes.
				editor.putBoolean("com.pelnoza.animerious.tutorial10", true);
				editor.commit();
				// reset activity
				finish();
				Intent tutorialIntent = new Intent(ShelfBasicActivity.this, ShelfBasicActivity.class);
				startActivity(tutorialIntent);
			}
			@Override
			public void onCancel() {
				CommonUtils.Log("facebook is cancel");
			}
		});
	}
	
	/**
	 * Only raises flags: contents that the stored check reports as bought become purchased, and
	 * the others keep whatever state AnimeriousContents gave them.
	 */
	private void initContents(){
		for(int id : order){
			Content content = contents.getContent(id);
			if(FileUtils.isPurchased(this, content.getTutorialId()))
				content.setPurchased(true);
		}
	}
}
