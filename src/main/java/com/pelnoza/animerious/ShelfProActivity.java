/*
 * Builds the professional shelf, which the splash opens: a banner tile leading to the beginner
 * shelf, then the tutorial tiles, a coming-soon tile and a restore tile. onCreate shows a one-time
 * welcome dialog. onStart rebuilds the view and the contents; initContents applies the stored
 * purchase flags and unlocks the achievement tutorial once every condition tutorial is owned.
 * onPositioning shifts the gallery position by one for the banner and shows a footer for the
 * matching tutorial. Clicks open the overview, the purchase screen or an achievement notice, while
 * a restore writes billing results into preferences before restarting; onStop releases the view.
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
import com.pelnoza.animerious.Resource.FirstDialog;

import java.util.ArrayList;

public class ShelfProActivity extends AnimeriousActivity implements OnAutoPositioningListener{
	
	private ShelfView shelfView;
	private GalleryAdapter adapter;
	private AnimeriousContents contents;
	private int[] order = Resource.Order.PRO_ORDER;
	private SharedPreferences preferences;
	private Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = getSharedPreferences("animeriousSharedPreference", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// pro_first defaults to true; it is cleared and committed before the dialog shows, so the
		// dialog appears only on the first launch with fresh preferences.
		if(isFirst()){
			editor.putBoolean("pro_first", false);
			editor.commit();
			showFirstDialog();
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Rebuilt on every start because onStop refreshes the view and drops it.
		shelfView = new ShelfView(this);
		setContentView(shelfView);
		sendUserViewPage();		
		contents = new AnimeriousContents(this);
		
		// initialize title
		shelfView.setHeaderTitle("Shelf Pro");
		shelfView.setHeaderFont("SnellRoundhandScript.ttf");
		shelfView.setHeaderFontSize(CommonUtils.getFontSize(this, Resource.Font.SHELF_TITLE));
				
		initContents();
		
		// initialize gallery contents
		adapter = new GalleryAdapter(this);
		// The banner goes in first, which is why tutorial i sits at gallery position i + 1.
		adapter.add(R.drawable.shelf_banner, shelfBannerClickListener);
		String title = "Professional Tutorial No.";
		// Numbered by position in order: i = 0 is labeled "Professional Tutorial No.1".
		for(int i = 0 ; i < order.length ; i++){
			int id = order[i];
			Content content = contents.getContent(id);
			adapter.add(content.getThumbnailId(), title + (i + 1), content.getTitle(), 
																id, content.isPurchased(), contentsClickListener);
		}
		adapter.add(R.drawable.comingsoon);
		adapter.add(R.drawable.restore, restoreListener);
		shelfView.setAdapter(adapter);
		
		shelfView.setOnAutoPositioningListener(this);
	}
	
	@Override
	public void onPositioning(View view, int position) {
		// the banner occupies the first position
		int offset = 1;
		// Matching works as on the basic shelf but shifted by one: position 3 clears the footer
		// for i = 0 and 1, then shows order[2]. Position 0 (the banner) and the trailing tiles
		// match nothing, so the footer stays cleared.
		for(int i = 0 ; i < order.length ; i++){
			if(offset + i != position)
				shelfView.setFotter(null, null, null);
			else{
				int id = order[i];
				Content content = contents.getContent(id);
				Bitmap btnImage;
				if(content.isPurchased())
					btnImage = FileUtils.resizeBitmapFitWidth(R.drawable.goto_tutorial_btn, 
																												shelfView.getDisplayWidth(70f), this);
				else	
					btnImage = FileUtils.resizeBitmapFitWidth(R.drawable.get_more_tutorial_btn, 
																												shelfView.getDisplayWidth(90f), this);				
				// Footer clicks go through the same listener as the tutorial tiles, so they get
				// the achievement check too.
				shelfView.setFotter(btnImage, contentsClickListener, content);
				break;
			}
		}
	}
	
	/* Contents click listener */
	private OnBillingContentsClickListener shelfBannerClickListener = new OnBillingContentsClickListener() {
		@Override
		public void onPurchasedContentClicked(int contentId, int navigationId){
			// start shelf basic activity
			Intent shelfIntent = new Intent(ShelfProActivity.this, ShelfBasicActivity.class);			
			startActivity(shelfIntent);
		}
		
		@Override
		public void onLockedContentClicked(int contentId, int position) {
		}
	};
	
	/**
	 * Owned tutorials open OverviewActivity, not the tutorial itself, with the Content in the
	 * "tutorialContent" extra.
	 */
	private OnBillingContentsClickListener contentsClickListener = new OnBillingContentsClickListener() {			
		@Override
		public void onPurchasedContentClicked(int contentId, int navigationId) {
			// go to overview
			Content content = contents.getContent(contentId);	
			Intent overviewIntent = new Intent(ShelfProActivity.this, OverviewActivity.class);			
			overviewIntent.putExtra("tutorialContent", content);
			startActivity(overviewIntent);
		}
		
		@Override
		public void onLockedContentClicked(int contentId, int position) {
			// go to purchase page
			Content content = contents.getContent(contentId);	
			// While any condition tutorial is still unowned, the achievement tutorial shows how
			// many remain instead of the purchase screen. Every other locked tutorial goes to
			// purchase, as does the achievement tutorial once the count reaches zero.
			int achivementLeftCount = countAchivement();
			if(achivementLeftCount > 0 && contentId == Resource.Order.ACHIEVEMENT_IDS[0])
				showAchivementDialog(achivementLeftCount);
			else{
				Intent purchaseIntent = new Intent(ShelfProActivity.this, PurchaseActivity.class);			
				purchaseIntent.putExtra("tutorialContent", content);
				startActivity(purchaseIntent);
			}
		}
	};
	
	private OnBillingContentsClickListener restoreListener = new OnBillingContentsClickListener() {
		@Override
		public void onPurchasedContentClicked(int contentId, int navigationId) {
			CommonUtils.Log("restore");
			// Same sequence as the basic shelf: the connect callback is set before bind(), and the
			// result listener is set and the request sent only after connecting. The restart then
			// rebuilds this shelf.
			final BillingUtils billingUtils = new BillingUtils(ShelfProActivity.this);
			billingUtils.setOnConnectedListener(new OnConnectedListener() {
				@Override
				public void onConnected() {
					billingUtils.setOnBillingListener(new OnBillingListener() {
						@Override
						public void onCheckedPurchased(
								ArrayList<String> purchasedItemDiveloperPayload) {
							// Each payload string is stored as a true flag, using that exact
							// string as the key.
							for(String s : purchasedItemDiveloperPayload)
								editor.putBoolean(s, true);			
							editor.commit();
							
							int language = CommonUtils.getLanguage(ShelfProActivity.this);
							String[] message = {"購入情報を反映しました", "restored"};
							new AlertDialog.Builder(ShelfProActivity.this)
											      			.setMessage(message[language])
											      			.setPositiveButton("OK", new OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	ShelfProActivity.this.finish();
																	Intent shelfIntent = new Intent(ShelfProActivity.this, ShelfProActivity.class);			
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
	public boolean isPurchased(int id){
		return preferences.getBoolean("com.pelnoza.animerious.tutorial" + id, false);
	}
	
	/**
	 * True only when every condition tutorial is purchased: it returns false at the first unowned
	 * one, and an empty condition list yields true.
	 */
	private boolean isAchievement(){
		boolean result = false;
		for(int id : Resource.Order.ACHIEVEMENT_CONDITON_IDS){
			if(!contents.getContent(id).isPurchased())
				return result;
		}
		result = true;
		return result;
	}
	
	/**
	 * Counts down from the number of conditions: with 5 conditions and 3 owned it returns 2, and
	 * it returns 0 when all are owned.
	 */
	private int countAchivement(){
		int count = Resource.Order.ACHIEVEMENT_CONDITON_IDS.length;
		for(int id : Resource.Order.ACHIEVEMENT_CONDITON_IDS){
			if(contents.getContent(id).isPurchased())
				--count;

		}
		return count;
	}
	
	private void showAchivementDialog(int achievementLeftCount){
		int language = CommonUtils.getLanguage(ShelfProActivity.this);
		// Two entries indexed by the language code, each with the remaining count built in.
		String[] message = {"あとチュートリアル" + achievementLeftCount + "個購入でこのコンテンツをゲット！", 
				"Purchase " + achievementLeftCount + " more tutorials to unlock this tutorial"};
		
		new AlertDialog.Builder(ShelfProActivity.this)
													.setTitle("Achivement Content")
													.setMessage(message[language])
													.setPositiveButton("OK", null)
													.show();
	}
	
	/**
	 * Flags are only raised here, never cleared.
	 */
	private void initContents(){
		for(int id : order){
			Content content = contents.getContent(id);
			if(isPurchased(content.getTutorialId()))
				content.setPurchased(true);
			// isAchievement reads the in-memory flags of the condition contents, so it sees the
			// flags this loop has already raised for tutorials earlier in order.
			if(id == Resource.Order.ACHIEVEMENT_IDS[0])
				if(isAchievement())
					content.setPurchased(true);
		}
	}
	
	private boolean isFirst(){
		return preferences.getBoolean("pro_first", true);
	}
	
	/**
	 * Title and message come from FirstDialog arrays indexed by the language code; OK has no
	 * listener and only dismisses.
	 */
	private void showFirstDialog(){
		int language = CommonUtils.getLanguage(ShelfProActivity.this);
		new AlertDialog.Builder(ShelfProActivity.this)
												  .setTitle(FirstDialog.TITLE[language])
												  .setMessage(FirstDialog.MESSAGE[language])
												  .setPositiveButton("OK", null)
												  .show();
	}
	
	@Override
	protected void onStop(){
		super.onStop();		
		// refresh releases the gallery and footer children before the reference is dropped;
		// onStart creates a new view.
		if(shelfView != null){
			shelfView.refresh();
			shelfView = null;
		}	
		
	}
};
