/*
 * Supplies the tiles of a horizontal shelf and manages their bitmaps; it is not a platform Adapter
 * but is driven by GalleryView. Three parallel lists share one index per tile: the item data, its
 * thumbnail and its lock overlay. add grows all three together so every position has a slot.
 * getView fills a tile and loads its bitmaps on a new thread, while refresh frees the bitmaps of
 * tiles more than one position away from the shown one; both take the thumbnails lock and post
 * view updates through a Handler.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GalleryAdapter {

	/**
	 * Display width in pixels, read once at construction; every tile size is a percentage of it.
	 */
	private int width = -1;
	private LayoutInflater inflater;
	private ArrayList<Content> items = new ArrayList<Content>();
	private ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> lockImages = new ArrayList<Bitmap>();
	private Context context;

	public GalleryAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		width = mDisplay.getWidth();

	}

	/**
	 * Defaults: empty titles, tutorial id -1, purchased, and no click listener.
	 */
	public void add(int resId) {
		this.add(resId, "", "", -1, true, null);
	}

	public void add(int resId, BillingUtils.OnBillingContentsClickListener listener) {
		this.add(resId, "", "", -1, true, listener);
	}
	public void add(int resId, String title, String title2, int tutorialId, boolean isPurchased, BillingUtils.OnBillingContentsClickListener listener) {
		this.items.add(new Content(resId, title, title2, tutorialId, isPurchased, listener));
		// Null slots keep the bitmap lists the same length as items; getView fills them on demand.
		thumbnails.add(null);
		lockImages.add(null);
	}

	/**
	 * Example: with position 3, slots 2, 3 and 4 keep their bitmaps and all others are cleared.
	 * The Handler is created on the calling thread, so this method, like getView, must run on a
	 * thread with a Looper.
	 */
	public void refresh(final int position, final ViewGroup parent) {

		if(thumbnails.size() <= 0) {
			return;
		}

		final Handler handler = new Handler();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The lists are shared with getView's threads, so each goes through them in turn.
				synchronized(thumbnails) {
					// 表示位置から離れた画像を解放する
					for(int i=0; i<thumbnails.size(); i++) {
						if(Math.abs(position - i) > 1) {

							// Captured before the slot is cleared so that the posted task can
							// still recycle it.
							final Bitmap lockImage = lockImages.get(i);
							if(lockImages.get(i) != null && !lockImages.get(i).isRecycled()) {
								lockImages.set(i, null);
							}

							if(thumbnails.get(i) != null && !thumbnails.get(i).isRecycled()) {
								final Bitmap thumbnail = thumbnails.get(i);
								thumbnails.set(i, null);
								final int index = i;
								handler.post(new Runnable() {
									@Override
									public void run() {
										// The tile lets go of its images first, so none is recycled while it shows.
										CommonUtils.refreshImageView((ViewGroup)parent.getChildAt(index));
										thumbnail.recycle();
										if(lockImage != null) {
											lockImage.recycle();
										}
									}
								});
							}
						}
					}
				}
			}
		});
		thread.start();


	}

	public int size() {
		return items.size();
	}

	public Content getItem(int position) {
		return this.items.get(position);
	}

	public View getView(final int position, View convertView) {


		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_shelf_gallery, null);

			// On a 720-pixel display the tile is 576 wide with a right margin of 72. Later tiles
			// take a left margin of -72, which cancels the previous tile's right margin so the
			// tiles sit edge to edge, while the first tile gets 72 on both sides. These params are
			// set only on a new view, so reused views keep theirs.
			LinearLayout.LayoutParams galleryItemParams = new LinearLayout.LayoutParams(getDisplayWidth(80.0f), LinearLayout.LayoutParams.MATCH_PARENT);
			galleryItemParams.rightMargin = getDisplayWidth(10.0f);

			if(position <= 0) {
				galleryItemParams.leftMargin = getDisplayWidth(10.0f);
			} else {
				galleryItemParams.leftMargin = -getDisplayWidth(10.0f);
			}
			convertView.setLayoutParams(galleryItemParams);
		}

		final Content item = getItem(position);
		final Handler handler = new Handler();

		// A resource id of 0 means no thumbnail, and the size check keeps the index inside the
		// bitmap lists.
		if(item.getResId() != 0 && thumbnails.size() > position) {


			final ImageView thumbnailView = (ImageView)convertView.findViewById(R.id.imageThumbnail);
			final ImageView lockImageView = (ImageView)convertView.findViewById(R.id.imageLockThumbnail);
			// The second argument to both listener calls is always -1 here.
			thumbnailView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(item.getListener() != null) {
						if(item.isPurchased) {
							item.getListener().onPurchasedContentClicked(item.getTutorialId(), -1);
						} else {
							item.getListener().onLockedContentClicked(item.getTutorialId(), -1);
						}

					}

				}
			});


			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized(thumbnails) {

						// Slots cleared by refresh are reloaded here, scaled to 90% of the display
						// width.
						if(thumbnails.get(position) == null || thumbnails.get(position).isRecycled()) {
							thumbnails.set(position, FileUtils.resizeBitmapFitWidth(item.getResId(), getDisplayWidth(90.0f), context));

						}

						if(item.isPurchased) { //購入済みの場合
							lockImages.set(position, null);

						} else { //未購入の場合

							if(lockImages.get(position) == null || lockImages.get(position).isRecycled()) {
								if(item.getTutorialId() == Resource.Order.ACHIEVEMENT_IDS[0] || item.getTutorialId() == Resource.Order.FACEBOOK_IDS[0]) { //ロック画像を表示しない
									lockImages.set(position, null);
								} else {
									lockImages.set(position, FileUtils.resizeBitmapFitWidth(R.drawable.lock_thumbnail, getDisplayWidth(90.0f), context));
								}
							}

						}

						// The posted task reads the slots when it runs on the Handler's thread, so
						// it shows whatever they hold at that moment.
						handler.post(new Runnable() {
							@Override
							public void run() {
								thumbnailView.setImageBitmap(thumbnails.get(position));
								lockImageView.setImageBitmap(lockImages.get(position));
							}
						});

					}
				}
			});
			thread.start();

		}
		TextView textId = (TextView)convertView.findViewById(R.id.textTutorialId);
		TextView textTitle = (TextView)convertView.findViewById(R.id.textTutorialTitle);


		textId.setText(item.getTitle());
		textId.setTextSize(CommonUtils.getFontSize(context, Resource.Font.SHELF_TITLE));
		textTitle.setText(item.getTitle2());
		textTitle.setTextSize(CommonUtils.getFontSize(context, Resource.Font.SHELF_TITLE2));

		return convertView;
	}

	public int getDisplayWidth() {
		return this.getDisplayWidth(100.0f);
	}

	/**
	 * Negative percents clamp to 0, values above 100 are not capped, and the result is truncated;
	 * for example, 10% of 725 gives 72.
	 */
	public int getDisplayWidth(float percent) {
		if(percent < 0.0f) {
			percent = 0.0f;
		}
		return (int)(width * (percent / 100.0f));
	}

	/**
	 * Per-tile data set once in the constructor. isPurchased has no getter and is read directly by
	 * the adapter.
	 */
	private class Content {

		private int resId = 0;
		private String title;
		private String title2;
		private int tutorialId;
		private boolean isPurchased = true;
		private BillingUtils.OnBillingContentsClickListener listener = null;

		public Content(int resId, String title, String title2, int tutorialId, boolean isPurchased, BillingUtils.OnBillingContentsClickListener listener) {
			this.resId = resId;
			this.title = title;
			this.title2 = title2;
			this.tutorialId = tutorialId;
			this.isPurchased = isPurchased;
			this.listener = listener;
		}

		public int getResId() {
			return this.resId;
		}

		public String getTitle() {
			return this.title;
		}

		public String getTitle2() {
			return this.title2;
		}

		public int getTutorialId() {
			return this.tutorialId;
		}

		public BillingUtils.OnBillingContentsClickListener getListener() {
			return this.listener;
		}
	}

}
