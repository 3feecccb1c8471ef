/*
 * Builds one tutorial chapter as a scrolling list. onStart reads the tutorial content and chapter
 * number from the launching Intent. It fills a TutorialAdapter with a header image item, the
 * chapter's parsed items and one closing navigation button, then gives the adapter to a fresh
 * TutorialView. Step items are numbered in document order and get a movie id and bookmark data;
 * image items get thumbnail and large-image URLs keyed by tutorial, chapter, step and image index.
 * Tapping an image opens a full-screen popup that downloads the large image; showPopupWindow,
 * popupDismiss, onKeyDown and onDestroy all share the popup field.
 */
package com.pelnoza.animerious;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialActivity extends AnimeriousActivity
{
    // 対象のチュートリアルＩｄ。
    private int tutorialId = 0;
    // チュートリアルのページ。
    private int chapterId = 0;
    // チュートリアルビュー。
    private TutorialView tutorialView;
    // コンテンツ。
    private AnimeriousContents.Content content;
    // アダプター。
    private TutorialAdapter adapter;
    // 拡大画像。
    private PopupWindow popup;
    
    /**
     * The whole view and adapter are rebuilt each time the activity becomes visible, because
     * onStop discards tutorialView.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        tutorialView = new TutorialView(this);
        setContentView(tutorialView);
        
        Intent intent = getIntent();
        // The Intent must carry a serializable Content under "tutorialContent", because content is
        // dereferenced just below without a null check.
        content = (AnimeriousContents.Content)intent.getSerializableExtra("tutorialContent");
        // チュートリアルのＩＤ。
        tutorialId = content.getTutorialId();
        // チュートリアルのページ。
        chapterId = intent.getIntExtra("page", 1);
        // ステップ。
        int step = 0;
        // 画像カウント。
        int imageCount = 0;
        
        sendUserViewPage(content.getTutorialId()+"");
        
        // ヘッダータイトルをセットする。
        this.tutorialView.setHeaderTitle("Chapter "+chapterId);
        // アダプターのインスタンス。
        adapter = new TutorialAdapter(this);
        this.tutorialView.setMenus(content.getChapterNum(), true);
        // メニューの章選択リスナー。
        this.tutorialView.setOnMenuChapterClickListener(new AnimeriousView.OnMenuChapterClickListener()
        {
            @Override
            public void onClick(int page)
            {
                // A chapter chosen from the menu starts a new TutorialActivity with the same
                // content and that page. This instance is not finished, so it stays on the back
                // stack.
                Intent intent = new Intent(TutorialActivity.this, TutorialActivity.class);
                intent.putExtra("tutorialContent", content);
                intent.putExtra("page", page);
                startActivity(intent);
            }
        });
        
        // メニューのこのチュートリアルについてリスナー。
        this.tutorialView.setOnMenuOverviewClickListener(new AnimeriousView.OnMenuOverViewClickListener()
        {
            @Override
            public void onClick()
            {
                Intent intent = new Intent(TutorialActivity.this, OverviewActivity.class);
                intent.putExtra("tutorialContent", content);
                startActivity(intent);
            }
        });
        
        // ヘッダーのイメージ。
        ArrayList<AnimeriousItem> values = new ArrayList<AnimeriousItem>();
        // The header URL is built from the key/value items "T" (tutorial id) and "C" (chapter id);
        // tutorial 3, chapter 2 gives T=3 and C=2.
        values.add(new AnimeriousItem("T", tutorialId+""));
        values.add(new AnimeriousItem("C", chapterId+""));
        adapter.add(new AnimeriousItem("H"
                        , FileUtils.getImageUrl("header", values)));
        // 画像の高さ数を取得する。。
        HashMap<String, Integer> imageHeightArray = FileUtils.getImageHeight(this, tutorialId);
        // チュートリアルのコンテンツを取得する。
        ArrayList<AnimeriousItem> contents = FileUtils.getTutorialContents
            (this, content.getTutorialResource(), chapterId);
        // ループ処理。
        for (AnimeriousItem item : contents)
        {
            // Only STEP, ABSTRUCT, IMAGE and DESCRIPTION items are added; every other type reaches
            // default and is dropped.
            switch (CommonUtils.COMPOSE.checkType(item.getType()))
            {
                case STEP:
                    // Each STEP restarts image numbering, so images are numbered within their
                    // step, while step counts steps from 1 in document order.
                    imageCount = 0;
                    step++;
                    String url = CommonUtils.getMovieUrl(tutorialId, chapterId, step);
                    String movieId = CommonUtils.getMovieIdFromUrl(url);
                    // The bookmark carries the tutorial title, an empty subtitle and this
                    // tutorial, chapter and step, for the adapter's bookmark button.
                    final AnimeriousBookmarkItem bookmarkItem = new AnimeriousBookmarkItem
                        (this.content.getTitle(), "", tutorialId, chapterId, step);
                    item.setMovieId(movieId);
                    item.setBookmarkItem(bookmarkItem);
                    adapter.add(item);
                    break;
                case ABSTRUCT:
                    adapter.add(item);
                    break;
                case IMAGE:
                    // For contents STEP, IMAGE, IMAGE, STEP, IMAGE the images become (step 1,
                    // image 1), (1, 2) and (2, 1); an image before any STEP gets step 0.
                    imageCount++;
                    ArrayList<AnimeriousItem> items = new ArrayList<AnimeriousItem>();
                    items.add(new AnimeriousItem("T", String.valueOf(tutorialId)));
                    items.add(new AnimeriousItem("C", String.valueOf(chapterId)));
                    items.add(new AnimeriousItem("S", String.valueOf(step)));
                    items.add(new AnimeriousItem("I", String.valueOf(imageCount)));
                    // サムネイル画像のＵＲＬ。
                    String image = FileUtils.getImageUrl("thumbnail", items);
                    // Declared final so the click listener below can capture this image's own
                    // large URL.
                    final String largeImageUrl = FileUtils.getImageUrl("bigImage", items);
                    AnimeriousItem imageItem = new AnimeriousItem(item.getType(), image);
                    // Tutorial 3, chapter 2, step 1, image 2 gives the file name 3_2_1_2.jpg.
                    String fileName = tutorialId+"_"+chapterId+"_"+step+"_"+imageCount+".jpg";
                    imageItem.setFilename(fileName);
                    // The height map is loaded for this tutorial only, so its keys omit the
                    // tutorial id, for example "2_1_2". With no entry, setHeight is not called.
                    Integer pixel = imageHeightArray.get(chapterId+"_"+step+"_"+imageCount);
                    if (pixel != null)
                    {
                        imageItem.setHeight(pixel.intValue());
                    }
                    imageItem.setClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // tutorialView is the field read at click time, so it is the view
                            // current when the image is tapped.
                            showPopupWindow(largeImageUrl, tutorialView);
                        }
                    });
                    adapter.add(imageItem);
                    break;
                case DESCRIPTION:
                    adapter.add(item);
                    break;
                default:
                    break;
            }
        }
        
        AnimeriousItem buttonItem = new AnimeriousItem("", "");
        
        // NEXT is chosen unless the chapter equals the chapter count; since this is an equality
        // test, a page number above the count also gets NEXT.
        if (chapterId != content.getChapterNum())
        {
            buttonItem.setType("NEXT");
            buttonItem.setClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(TutorialActivity.this, TutorialActivity.class);
                    intent.putExtra("page", chapterId+1);
                    intent.putExtra("tutorialContent", content);
                    startActivity(intent);
                }
            });
        }
        else
        {
            buttonItem.setType("SHELF");
            buttonItem.setClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(TutorialActivity.this, ShelfProActivity.class);
                    // The shelf defaults to the pro shelf and switches to the basic shelf when the
                    // tutorial id appears anywhere in BASIC_ORDER.
                    for (int i = 0; i < Resource.Order.BASIC_ORDER.length; i++)
                    {
                        if (content.getTutorialId() == Resource.Order.BASIC_ORDER[i])
                        {
                            intent = new Intent(TutorialActivity.this, ShelfBasicActivity.class);
                        }
                    }
                    startActivity(intent);
                }
            });
        }
        adapter.add(buttonItem);
        
        // アダプターをセットする。
        tutorialView.setAdapter(adapter);
        
        // The optional "step" extra is read from the launching Intent. Only positive values
        // scroll; the default -1 leaves the list at the top.
        int stepId = intent.getIntExtra("step", -1);
        if (stepId > 0)
        {
            tutorialView.scrollToStep(stepId);
        }
    }
    
    /**
     * Closes the popup only if one exists and is showing, so calling it with no popup does
     * nothing.
     */
    public void popupDismiss()
    {
        if (popup != null && popup.isShowing())
        {
            popup.dismiss();
        }
    }
    
    /**
     * Each call inflates new content and assigns a new PopupWindow to popup, replacing the earlier
     * reference.
     */
    public void showPopupWindow(String url, View parent)
    {
        // インフレータインスタンスを取得
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // inflaterを使ってxmlで作ったviewを読込む
        FrameLayout popupContent = (FrameLayout)inflater.inflate(R.layout.layout_popup_zoom_image, null);
        final ZoomImageView zoomImageView = (ZoomImageView)popupContent.findViewById(R.id.ZoomImageView);
        final TextView loading = (TextView)popupContent.findViewById(R.id.textLoading);
        
        zoomImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupDismiss();
            }
        });
        
        // The popup fills the screen, so the tap on the zoomed image that calls popupDismiss can
        // land anywhere on it.
        popup = new PopupWindow(popupContent,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        // The label reads "Loading..." and the image stays empty until the download delivers a
        // bitmap. A null bitmap leaves that state unchanged.
        loading.setText("Loading...");
        zoomImageView.setImageDrawable(null);
        DownloadTask task = new DownloadTask();
        task.setOnDownloadedListener(new DownloadTask.OnDownloadedListener()
        {
            @Override
            public void onDownloded(Bitmap bitmap)
            {
                if (bitmap != null)
                {
                    loading.setText("");
                    zoomImageView.setImageBitmap(bitmap);
                }
            }
        });
        // The task receives the URL, then the display width and height as strings.
        task.execute(url, String.valueOf(CommonUtils.getDisplayWidth(this))
          , String.valueOf(CommonUtils.getDisplayHeight(this)));
        
        // A newly created PopupWindow is not showing, so here it is shown centred over parent.
        if (!popup.isShowing())
        {
            popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the popup is open, Back closes only the popup and every key is reported as
        // handled. Otherwise the superclass handles the key and says whether it did.
        if (popup != null && popup.isShowing())
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                popupDismiss();
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        // The view is refreshed, then released; onStart creates a new one the next time the
        // activity is shown.
        tutorialView.refresh();
        tutorialView = null;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A popup still open when the screen goes is closed with it.
        popupDismiss();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The adapter sets the orientation to unspecified before launching a video with
        // MOVIEW_REQUEST_CODE; an OK result from that launch locks the screen back to portrait.
        if (resultCode == RESULT_OK && requestCode == TutorialAdapter.MOVIEW_REQUEST_CODE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
