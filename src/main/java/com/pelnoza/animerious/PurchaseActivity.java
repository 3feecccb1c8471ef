/*
 * Shows a tutorial's purchase screen and runs its in-app purchase. onCreate binds BillingUtils and
 * opens the "animeriousSharedPreference" preferences, whose boolean entries keyed by product id
 * record what was bought. onResume rebuilds a PurchaseView with the header, two buy buttons, the
 * name, the description and the chapters. A chapter opens TutorialActivity only if the content is
 * marked purchased. A buy tap gets a pending intent for the tutorial's product id, and a
 * successful result saves the product and moves to a shelf screen. If the request throws, a dialog
 * offers to restore purchases into the same preferences.
 */
package com.pelnoza.animerious;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends AnimeriousActivity implements View.OnClickListener
{
	private PurchaseView purchaseView;
	private int tutorialId;
	private AnimeriousContents.Content content;
	private int chapterCount;
	
	// Billing Utilitys
	private BillingUtils billingUtils;
	/**
	 * Passed with the purchase intent sender and checked again in onActivityResult.
	 */
	private final static int REQUEST_CODE = 100;
		
	// SharePreference
	private SharedPreferences preferences;
	/**
	 * A single editor serves the whole activity, and each save ends with commit.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		billingUtils = new BillingUtils(this);
		billingUtils.bind();
		
		preferences = getSharedPreferences("animeriousSharedPreference", Activity.MODE_PRIVATE);
		editor = preferences.edit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Rebuilt on each resume because onStop recycles and nulls the view.
		purchaseView = new PurchaseView(this);
		setContentView(purchaseView);
		
		purchaseView.setHeaderTitle("Purchase");
		
		Intent intent = getIntent();
		content = (AnimeriousContents.Content) intent.getSerializableExtra("tutorialContent");
		
		tutorialId = content.getTutorialId();
		
		sendUserViewPage("" + tutorialId);
		
		String headerUrl = getHeaderImageView(tutorialId);
		purchaseView.addHeaderImage(headerUrl);
		// One buy button sits right under the header and another after the chapter list. Both
		// route to onClick.
		purchaseView.addBuyButton(this);
		
		chapterCount = 1;
		ArrayList<AnimeriousItem> items = FileUtils.getOverviewContents(this, content.getOverviewResource());
		for (final AnimeriousItem item : items)
		{
			if (item.getType().equals("TUTORIAL_NAME"))
			{
				purchaseView.addAbstruct(item.getValue());
			}
			else if (item.getType().equals("TUTORIAL_DESCRIPTION"))
			{
				purchaseView.addDescription(item.getValue());
			}
			else if (item.getType().equals("CHAPTER_TITLE"))
			{
				// Left null for unpurchased content, so chapter labels are shown but a tap does
				// nothing.
				View.OnClickListener listener = null;
				
				if (content.isPurchased())
				{
					// Final copy so each listener keeps its own chapter number.
					final int page = chapterCount;
					
					listener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(PurchaseActivity.this, TutorialActivity.class);
							intent.putExtra("tutorialContent", content);
							intent.putExtra("page", page);
							startActivity(intent);
						}
					};
				}
				
				purchaseView.addChapter(item.getValue(), listener);
				
				// Chapter番号をカウントアップ
				chapterCount++;
			}
		}
		purchaseView.addBuyButton(this);
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE)
		{
			// Response code 0 is treated as success. Any other code leaves the screen unchanged.
			int response = data.getIntExtra("RESPONSE_CODE", 0);
			if(response == 0)
			{
				String purchasedData = data.getStringExtra("INAPP_PURCHASE_DATA");
				try
				{
					JSONObject jObj = new JSONObject(purchasedData);
					// Marks the product id from the purchase JSON as bought. A JSONException skips
					// both the save and the navigation and is only logged.
					String productId = jObj.getString("productId");
					
					// SharedPreferenceに保存
					editor.putBoolean(productId, true);
					editor.commit();
					
				    // finish only schedules the close, so the shelf activity below is still
				    // started from this activity.
				    finish();
				    
				    // basicにも含まれているかチェック
				    boolean isBasic = false;
				    // Tutorial ids listed in BASIC_ORDER go to the basic shelf, and all others go
				    // to the pro shelf.
				    for (int tutorialId : Resource.Order.BASIC_ORDER)
					{
				    	if (tutorialId == content.getTutorialId())
						{
				    		isBasic = true;
				    		break;
						}
					}
				    
				    if (isBasic)
					{
				    	// basicも含まれていたらbasicのActivityを起動
				    	startActivity(new Intent(this, ShelfBasicActivity.class));
					}
				    else
				    {
				    	// basicが含まれていないのでproのActivityを起動
						startActivity(new Intent(this, ShelfProActivity.class));
				    }
				}
				catch (JSONException e)
				{
					CommonUtils.Log("JSONException", e.toString());
				}
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		purchaseView.refresh();
		purchaseView = null;
		// Releases the billing connection along with the view.
		billingUtils.unbind();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// purchaseView is non-null here only if onStop did not run, so cleanup that onStop already
		// did is not repeated.
		if (purchaseView != null)
		{
			purchaseView.refresh();
			purchaseView = null;
			billingUtils.unbind();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		sendPurchaseRequest(tutorialId);
	}
	
	private void sendPurchaseRequest(int tutorialId)
	{
		try
		{
			// The product id is the fixed prefix plus the tutorial id, so tutorial 3 gives
			// "com.pelnoza.animerious.tutorial3".
			String itemId = "com.pelnoza.animerious.tutorial" + String.valueOf(tutorialId);
			PendingIntent pendingIntent = billingUtils.getPendingIntentForSendRequest(itemId);
			startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);

		}catch(Exception e){
			billingUtils.unbind();
			billingUtils = null;
			billingUtils = new BillingUtils(this);
        	new AlertDialog.Builder(this)
        	.setMessage("このアイテムは既に購入済みです。リストアしますか？")
        	.setPositiveButton("リストア", restoreListener)
        	.setNegativeButton("キャンセル", null)
        	.show();
		}
	}
	
	private String getHeaderImageView(int tutorialId)
	{
		ArrayList<AnimeriousItem> options = new ArrayList<AnimeriousItem>();
		options.add(new AnimeriousItem("T", String.valueOf(tutorialId)));
		options.add(new AnimeriousItem("C", "0"));
		return FileUtils.getImageUrl("header", options);
	}
	
	/**
	 * Restore flow: bind, query the purchased items once connected, save each as true and commit.
	 * After the user taps OK, this screen closes and the pro shelf opens.
	 */
	private DialogInterface.OnClickListener restoreListener = new DialogInterface.OnClickListener()
	{			
		@Override
		public void onClick(DialogInterface dialog ,int which)
		{
			billingUtils.setOnConnectedListener(new BillingUtils.OnConnectedListener()
			{
				@Override
				public void onConnected()
				{
					billingUtils.setOnBillingListener(new BillingUtils.OnBillingListener()
					{	
						@Override
						public void onCheckedPurchased(ArrayList<String> itemIds)
						{
							for(String itemId : itemIds)
							{
								editor.putBoolean(itemId, true);
							}	
							
							editor.commit();
							
							new AlertDialog.Builder(PurchaseActivity.this)
							.setMessage("購入情報を反映しました")
							.setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									finish();
									startActivity(new Intent(PurchaseActivity.this, ShelfProActivity.class));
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
	};
}
