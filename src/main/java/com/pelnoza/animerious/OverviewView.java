/*
 * Builds the scrolling overview screen for OverviewActivity. Each add call inflates one layout
 * piece and appends it to an inner LinearLayout, so sections appear in the order the add methods
 * are called. The header image and the popup's enlarged image are downloaded with DownloadTask and
 * filled in only when the callback delivers a non-null bitmap. A two-button group opens either a
 * full-screen zoomable popup of the completed image or the digest movie. The movie plays through
 * the YouTube player when its service is available, and otherwise through the YouTube app's watch
 * screen. The popup and header bitmap are kept in fields so the activity can close the popup and
 * refresh can recycle the bitmap.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

public class OverviewView extends AnimeriousView
{
	/**
	 * Container inside the scroll view that every add method appends to.
	 */
	private LinearLayout children;
	private Context context;
	/**
	 * Set only when the header download succeeds, and recycled by refresh.
	 */
	public Bitmap headerImage = null;
	/**
	 * Counts addChapter calls to build the labels "Chapter1", "Chapter2" and so on. It is separate
	 * from the activity's own page counter.
	 */
	private int chapterCount = 0;
	
	/**
	 * Null until the completion popup is first shown, and replaced each time it is shown again.
	 */
	private PopupWindow popup;
	
    /**
     * Ids passed to ButtonGroup and matched again in its click callback.
     */
    public static final int COMPLETE_BTN = 0;
	public static final int DIGEST_MOVIEW_BTN = 1;
	
	/**
	 * Request code for the movie launch. OverviewActivity checks it to return the screen to
	 * portrait.
	 */
	public static final int MOVIEW_REQUEST_CODE = 100;
	
	public OverviewView(Context context)
	{
		this(context, null);
	}
	
	public OverviewView(Context context, AttributeSet attr)
	{
		super(context, attr);
		this.context = context;
		
		// Layoutを読み込む
		View parentView = inflate(context, R.layout.activity_overview, null);
		
		// ChildrenViewをセット
		children = (LinearLayout)parentView.findViewById(R.id.innerOverviewScrollView);
		
		// The inflated layout becomes this view's child, and its inner container receives all
		// later sections.
		addView(parentView);
	}
	
	public void addHeaderImage(String url)
	{
		// layoutを読み込む
		View parentView = inflate(context, R.layout.tutorial_header_image, null);
		
		// ViewからTextViewを取得し、TextViewのサイズを設定する
		final TextView loadingView = (TextView)parentView.findViewById(R.id.tutorialLoading);
		// The loading placeholder is given a height from getDisplayWidth(48), so it holds space
		// before the image arrives.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDisplayWidth(48));
		loadingView.setLayoutParams(params);
		
		final ImageView headerImageView = (ImageView)parentView.findViewById(R.id.tutorialHeaderImage);
		headerImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// 画像を表示し、TextViewのサイズ,文字列を設定する
		DownloadTask task = new DownloadTask();
		task.setOnDownloadedListener(new DownloadTask.OnDownloadedListener()
		{
			@Override
			public void onDownloded(Bitmap image)
			{
				// A failed download leaves the placeholder as it is. On success the placeholder is
				// shrunk to 0x0 and emptied so only the width-fitted image shows.
				if (image != null)
				{
					loadingView.setBackgroundDrawable(null);
					loadingView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
					loadingView.setText("");
					
					headerImage = FileUtils.resizeBitmapFitWidth(image, getDisplayWidth());
					headerImageView.setImageBitmap(headerImage);
				}
			}
		});
		// The download runs asynchronously, so the piece is added to the list at once and filled
		// in later.
		task.execute(url);
		
		children.addView(parentView);
	}
	
	public void addCombiButton(final String completeImageUrl, final String digestMovieId)
	{
		// 画面タイプを取得
		int screenType = CommonUtils.getDisplayScale(context);
		
		// 完成ボタン
		Resources resources = context.getResources();
		// The complete button is decoded here and fitted to getDisplayWidth(70). The digest button
		// uses the resource-id overload of the resize helper at getDisplayWidth(50).
		Bitmap completeImg = BitmapFactory.decodeResource(resources, Resource.Ids.COMPLETE[screenType]);
		completeImg = FileUtils.resizeBitmapFitWidth(completeImg, getDisplayWidth(70));
		
		// ダイジェストボタン
		Bitmap digestImg = FileUtils.resizeBitmapFitWidth(Resource.Ids.DIGEST[screenType], getDisplayWidth(50), context);
		
		// 完成、ダイジェストボタン
		ButtonGroup group = new ButtonGroup(context);
		group.addButton(COMPLETE_BTN, Resource.Ids.COMPLETE_SIZE[screenType], completeImg);
		group.addButton(DIGEST_MOVIEW_BTN, Resource.Ids.DIGEST_SIZE[screenType], digestImg);
		group.setOnButtonGroupClickListener(new ButtonGroup.OnButtonGroupClickListener()
		{
			@Override
			public void onClicked(int buttonId)
			{
				switch (buttonId)
				{
					case COMPLETE_BTN:
						showPopupWindow(completeImageUrl);
						break;
						
					case DIGEST_MOVIEW_BTN:
						startYoutubeActivity(digestMovieId);
						break;
				}
			}
		});
		
		children.addView(group);
	}
	
	public void addAbstruct(String title)
	{
		// レイアウトの読み込み
		final View parentView = inflate(context, R.layout.tutorial_abstruct, null);
		
		// TextViewの取得し、文字を設定
		final TextView abstructView = (TextView)parentView.findViewById(R.id.tutorialAbstruct);
		// Title is padded with one space on each side.
		abstructView.setText(" " + title + " ");
		// 文字サイズを設定
		abstructView.setTextSize(CommonUtils.getFontSize(context, Resource.Font.TUTORIAL_TEXT));
		
		children.addView(parentView);
	}
	
	public void addChapter(String title, View.OnClickListener listener)
	{
		// Chapter番号をカウントアップ
		chapterCount++;
		
		// レイアウトの読み込み
		final View parentView = inflate(context, R.layout.overview_chapter, null);
		
		// TextViewの取得しnumer, titleを設定
		final TextView chapterView = (TextView)parentView.findViewById(R.id.overviewChapter);
		final TextView chapterTitle = (TextView)parentView.findViewById(R.id.overviewTitle);
		// The label number comes from this view's own counter, not from the listener's page. Both
		// start at 1 when chapters are added in order.
		chapterView.setText("Chapter" + chapterCount);
		chapterTitle.setText(title);
		chapterTitle.setTextSize(CommonUtils.getFontSize(context, Resource.Font.TUTORIAL_TEXT));
		
		// イベントリスナーを設定
		chapterView.setOnClickListener(listener);
		
		// 文字サイズを設定
		chapterView.setTextSize(CommonUtils.getFontSize(context, Resource.Font.TUTORIAL_TEXT));
		
		// viewを追加
		children.addView(parentView);
	}
	
	public void addDescription(String description)
	{
		// layoutを読み込む
		final View parentView = inflate(context, R.layout.tutorial_description, null);
		
		// TextViewを設定する
		final TextView descriptionView = (TextView)parentView.findViewById(R.id.tutorialDescription);
		descriptionView.setText(description);
		
		// 文字サイズを設定
		descriptionView.setTextSize(CommonUtils.getFontSize(context, Resource.Font.TUTORIAL_TEXT));
		
		children.addView(parentView);
	}
	
	public void addNextButton(final View.OnClickListener listener)
	{
		// Viewを読み込む
		final View parentView = inflate(context, R.layout.tutorial_next_button, null);
		
		// ImageViewを取得し、NextButtonを設定する
		final ImageView nextBtn = (ImageView)parentView.findViewById(R.id.tutorialNextButton);
		nextBtn.setImageBitmap(FileUtils.resizeBitmapFitWidth(R.drawable.next_btn, getDisplayWidth(45), context));
		
		nextBtn.setOnClickListener(listener);
		
		children.addView(parentView);
	}
	
	/**
	 * Shows the completed image in a full-screen popup. The download starts before the popup opens
	 * and fills the image in whenever it arrives. Tapping the image cancels the task and closes
	 * the popup.
	 */
	private void showPopupWindow(String completeImageUrl)
	{
		// popupLayoutを読み込む
		FrameLayout popupLayout = (FrameLayout) inflate(context, R.layout.layout_zoom_image_view, null);
		
		// ZoomImageViewを取得し、イメージを描画する
		final ZoomImageView zoomView = (ZoomImageView) popupLayout.findViewById(R.id.ZoomImageView);
		
		final DownloadTask task = new DownloadTask();
		task.setOnDownloadedListener(new DownloadTask.OnDownloadedListener()
		{
			@Override
			public void onDownloded(Bitmap image)
			{
				if(image != null)
				{
					// The image width is fitted to getDisplayHeight(100), a height-based measure,
					// rather than to the display width.
					image = FileUtils.resizeBitmapFitWidth(image, getDisplayHeight(100));
					zoomView.setImageBitmap(image);
				}
			}
		});
		// The second argument "2" is passed to DownloadTask unchanged.
		task.execute(completeImageUrl, "2");
		
		// popupWindowを表示
		popup = new PopupWindow(popupLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popup.showAtLocation(this, Gravity.CENTER, 0, 0);
		
		// Viewを閉じる
		zoomView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancels a download that may still be running before the popup closes.
				task.cancel(true);
				
				if(popup.isShowing())
				{
					// PopupWindowを閉じる
					popupDismiss();
				}
			}
		});
	}
	
	public void popupDismiss()
	{
		// PopupWindowを閉じる
		if(popup != null && popup.isShowing())
		{
			popup.dismiss();
		}
	}
	
	public boolean isPopupShown()
	{
		// Returns false when no popup has been created yet.
		return popup != null ? popup.isShowing() : false;
	}
	
	@Override
	public void refresh()
	{
		// The isRecycled check and the nulling let repeated refresh calls pass without touching
		// the bitmap again before the superclass cleanup.
		if(headerImage != null && !headerImage.isRecycled())
		{
			headerImage.recycle();
			headerImage = null;
		}

		super.refresh();
	}
	
/**
 * Plays the digest movie and does nothing when the id is empty. With the YouTube API service
 * available it builds a standalone player intent that starts at 0 with autoplay off and lightbox
 * on. Otherwise it targets the YouTube app's WatchActivity with the watch URL. Both paths unlock
 * orientation and start for a result under MOVIEW_REQUEST_CODE. The casts require the context to
 * be an OverviewActivity.
 */
private void startYoutubeActivity(String movieId) {
		
		if(!movieId.equals(""))
		{
			Intent mIntent = null; 
	    	if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context) == YouTubeInitializationResult.SUCCESS)
			{
				((OverviewActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				mIntent = YouTubeStandalonePlayer.createVideoIntent(((OverviewActivity) context),
					"YOUR_YOUTUBE_API_KEY", movieId, 0, false, true);
			}
			else
			{
				mIntent = new Intent(); 
				mIntent.setData(Uri.parse("http://www.youtube.com/watch?v=" + movieId)); 
				mIntent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity"); 
			}
	    	((OverviewActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    	((OverviewActivity)context).startActivityForResult(mIntent, MOVIEW_REQUEST_CODE);
		}
	}
}
