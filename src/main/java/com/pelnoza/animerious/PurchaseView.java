/*
 * Builds the purchase screen by appending inflated pieces to an inner LinearLayout in call order:
 * a downloaded header image, the tutorial name, the description, numbered chapters and buy
 * buttons. Unlike the overview screen it has no popup or movie buttons, and the name and
 * description keep their layout's text size. refresh clears the images held in the layout and
 * recycles the header bitmap before the superclass cleanup.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PurchaseView extends AnimeriousView
{
	/**
	 * Target of every add method, which refresh also walks to clear images.
	 */
	private LinearLayout layout;
	private Context context;
	private Bitmap headerImage = null;
	/**
	 * Counts addChapter calls for the "ChapterN" label, starting from 1.
	 */
	private int chapterCount = 0;
	
	public PurchaseView(Context context)
	{
		this(context, null);
	}
	
	public PurchaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		
		// Layoutを読み込む
		View parentView = inflate(context, R.layout.activity_purchase, null);
		
		// ChildrenViewをセット
		layout = (LinearLayout)parentView.findViewById(R.id.innerPurchaseScrollView);
		
		addView(parentView);
	}
	
	public void addHeaderImage(String url)
	{
		// layoutを読み込む
		View parentView = inflate(context, R.layout.tutorial_header_image, null);
		
		// ViewからTextViewを取得し、TextViewのサイズを設定する
		final TextView loadingView = (TextView)parentView.findViewById(R.id.tutorialLoading);
		// The loading text takes a height of getDisplayWidth(48) until the image arrives.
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
				// Only a successful download hides the placeholder and shows the width-fitted
				// image. A null result leaves the loading text in place.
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
		task.execute(url);
		
		layout.addView(parentView);
	}
	
	public void addAbstruct(String title)
	{
		// レイアウトの読み込み
		final View parentView = inflate(context, R.layout.tutorial_abstruct, null);
		
		// TextViewの取得し、文字を設定
		final TextView abstructView = (TextView)parentView.findViewById(R.id.tutorialAbstruct);
		// Padded with a space on each side, as on the overview screen.
		abstructView.setText(" " + title + " ");
		
		layout.addView(parentView);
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
		// The number comes from this view's own counter. The listener decides which page opens,
		// and with a null listener a tap does nothing.
		chapterView.setText("Chapter" + chapterCount);
		chapterTitle.setText(title);
		
		// 文字サイズを設定
		chapterTitle.setTextSize(CommonUtils.getFontSize(context, Resource.Font.TUTORIAL_TEXT));
		
		// 文字サイズを設定
		chapterView.setTextSize(CommonUtils.getFontSize(context, Resource.Font.TUTORIAL_TEXT));
		
		// イベントリスナーを設定
		chapterView.setOnClickListener(listener);
		
		// viewを追加
		layout.addView(parentView);
	}
	
	public void addDescription(String description)
	{
		// layoutを読み込む
		final View parentView = inflate(context, R.layout.tutorial_description, null);
		
		// TextViewを設定する
		final TextView descriptionView = (TextView)parentView.findViewById(R.id.tutorialDescription);
		descriptionView.setText(description);
		
		layout.addView(parentView);
	}
	
	public void addBuyButton(View.OnClickListener listener)
	{
		// Viewを読み込む
		final View parentView = inflate(context, R.layout.tutorial_next_button, null);
		
		// ImageViewを取得し、NextButtonを設定する
		final ImageView buttonView = (ImageView)parentView.findViewById(R.id.tutorialNextButton);
		// Reuses the next-button layout with the getitnow drawable, fitted to getDisplayWidth(45).
		buttonView.setImageBitmap(FileUtils.resizeBitmapFitWidth(R.drawable.getitnow, getDisplayWidth(45), context));
		
		buttonView.setOnClickListener(listener);
		
		layout.addView(parentView);
	}
	
	@Override
	public void refresh()
	{
		// Clears the layout's images first, then recycles the header bitmap once. Nulling it keeps
		// a second call from touching it.
		CommonUtils.refreshImageView(layout);
		if(headerImage != null && !headerImage.isRecycled())
		{
			headerImage.recycle();
			headerImage = null;
		}

		super.refresh();
	}
}
