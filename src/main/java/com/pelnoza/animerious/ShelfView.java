/*
 * Lays out a shelf screen from an inflated layout: a horizontal gallery of tiles above a footer
 * holding one action button. The gallery reports its settled position to this view, which forwards
 * it to the listener set by the owning activity. The activity then calls setFotter to show or
 * clear the button for that tile. refresh tears down the gallery and footer children before the
 * base class refresh.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoza.animerious.AnimeriousContents.Content;
import com.pelnoza.animerious.BillingUtils.OnBillingContentsClickListener;
import com.pelnoza.animerious.GalleryView.OnAutoPositioningListener;

import java.util.ArrayList;

public class ShelfView extends AnimeriousView implements OnAutoPositioningListener{
	private ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	private GalleryView scroll;
	private LinearLayout fotterView;
	private OnAutoPositioningListener autoPositioningListener = null;
		
	public ShelfView(Context context) {
		this(context, null);
	}
	
	public ShelfView(Context context, AttributeSet attribute) {
		super(context, attribute);
		// The inflated layout becomes this view's child; the gallery and footer are looked up
		// inside it and sized through the display helpers (75f for gallery height, 80f for tile
		// width, 10f for footer height).
		View parentView = inflate(context, R.layout.activity_shelf, null);
		addView(parentView);
		scroll = (GalleryView) parentView.findViewById(R.id.galleryMain);
		scroll.setLayoutParams(new LinearLayout.
				 LayoutParams(LayoutParams.WRAP_CONTENT, getDisplayHeight(75f)));		
		scroll.setChildWidth(getDisplayWidth(80f));
		scroll.setOnAutoPositioningListener(this);
		
		fotterView = (LinearLayout) parentView.findViewById(R.id.linearFotter);
		fotterView.setLayoutParams(new LinearLayout.
				 LayoutParams(LayoutParams.FILL_PARENT, super.getDisplayHeight(10f)));		
	}

	@Override
	public void onPositioning(View view, int position) {
		// Forwards only the position; the view argument is passed as null.
		if(autoPositioningListener != null)
			autoPositioningListener.onPositioning(null, position);
	}
	
	/**
	 * Passing nulls clears the image and installs a listener that does nothing, since clicks act
	 * only when both the listener and the content are present.
	 */
	public void setFotter(Bitmap btnImage, final OnBillingContentsClickListener listener, 
																							final Content content){
		ImageView btn = (ImageView)fotterView.findViewById(R.id.imageGoToTutorial);
		btn.setImageBitmap(btnImage);		
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null && content != null){
					// Picks the callback from the content's flag at click time, passing its
					// tutorial id and -1 as the navigation id.
					if(content.isPurchased())
						listener.onPurchasedContentClicked(content.getTutorialId(), -1);
					else
						listener.onLockedContentClicked(content.getTutorialId(), -1);
				}
				
			}
		});
	}
	
	public void setOnAutoPositioningListener(
			OnAutoPositioningListener autoPositioningListener) {
		this.autoPositioningListener = autoPositioningListener;
	}
	
	public void autoPosition(int index){
		scroll.autoPosition(index);
	}
	
	public void setAdapter(GalleryAdapter adapter){
		scroll.setAdapter(adapter);	
	}
	
	@Override
	public void refresh(){
		// Hands the image list to CommonUtils.refreshImageArray, then empties the gallery and
		// footer before the base refresh.
		CommonUtils.refreshImageArray(images);
		scroll.removeAllViews();				
		fotterView.removeAllViews();
		super.refresh();
	}
}
