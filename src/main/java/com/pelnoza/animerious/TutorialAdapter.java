/*
 * Turns the AnimeriousItem list built by TutorialActivity into list rows. getView picks a builder
 * by the item's type, and each builder inflates a layout and fills it with text, a bitmap or a
 * click listener taken from the item. Step rows are a ButtonGroup of step-number, movie and
 * bookmark buttons. The bookmark button adds a row to bookmarkTable through DBAccess unless a
 * matching row already exists, and the movie button launches a YouTube player. These handlers cast
 * the context to TutorialActivity, so the adapter must be created by one. Image and header rows
 * show a bitmap only while the item holds one that has not been recycled.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

/**
 * チュートリアルのアダプター。
 */
public class TutorialAdapter extends ArrayAdapter<AnimeriousItem>
{
    /** ステップボタン。 */
    private static final int STEP_BTN = 0;
    
    /** ムービーボタン。 */
    private static final int MOVIE_BTN = 1;
    
    /** ブックマークボタン。 */
    private static final int BOOKMARK_BTN = 2;
    
    /** リストアイテムを作るためのインフレータ。  */
    private LayoutInflater inflater;
    
    /** コンテキスト。  */
    private Context context;
    
    /** 動画のリクエストコード。 */
    public static final int MOVIEW_REQUEST_CODE = 100;
    
    /**
     * コンストラクタ。
     * @param context コンテキスト。
     */
    public TutorialAdapter(Context context)
    {
        // The resource id is 0 because every row is inflated by the builders below and not by
        // ArrayAdapter.
        super(context, 0);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AnimeriousItem item = getItem(position);
        
        switch (CommonUtils.COMPOSE.checkType(item.getType()))
        {
            case HEADER:
                convertView = getHeaderView(convertView, item);
                break;
            case STEP:
                convertView = getTorioButton(convertView, item.getMovieId()
                    , item.getBookmarkItem());
                break;
            case ABSTRUCT:
                convertView = getAbstructView(convertView, item.getValue());
                break;
            case IMAGE:
                convertView = getImageView(convertView, item);
                break;
            case DESCRIPTION:
                convertView = getDescriptionView(convertView, item.getValue());
                break;
            case NEXT:
                convertView = getNextButton(convertView, item.getClickListener());
                break;
            case SHELF:
                convertView = getShelfButton(convertView, item.getClickListener());
                break;
            default:
                    break;
        }
        // An empty listener makes the row itself clickable, so a tap on the row background does
        // nothing.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
            }
        });
        return convertView;
    }
    
    public View getHeaderView(View convertView, AnimeriousItem item)
    {
        convertView = checkConvertView(convertView, R.layout.tutorial_header_image);
        TextView loading = (TextView) convertView.findViewById(R.id.tutorialLoading);
        // The loading label takes the full width and a height from getDisplayWidth(48, context).
        // Once a bitmap is present, it shrinks to 0x0 so the image takes its place.
        loading.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
            , CommonUtils.getDisplayWidth(48, context)));
        ImageView imageView = (ImageView) convertView.findViewById(R.id.tutorialHeaderImage);
        // A recycled bitmap cannot be drawn, so recycled and missing images both take the blank
        // branch.
        if (item.getImage () != null && !item.getImage().isRecycled())
        {
            loading.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            loading.setText("");
            imageView.setImageBitmap(item.getImage());
        }
        else
        {
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(null);
        }
        return convertView;
    }
    
    public View getImageView(View convertView, AnimeriousItem item)
    {
        // Image height reduce rate.
        final float heightRate = CommonUtils.getDisplayWidth(70, context)/300F;
        convertView = checkConvertView(convertView, R.layout.tutorial_image);
        TextView loading = (TextView)convertView.findViewById(R.id.tutorialLoading);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.tutorialImage);
        
        // Width comes from getDisplayWidth(70), and height is the stored height times that width
        // over 300. A width of 600 gives a rate of 2, so a stored height of 150 becomes 300.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
            (CommonUtils.getDisplayWidth(70, context), (int)(item.getHeight()*heightRate));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        
        imageView.setLayoutParams(params);
        
        if (item.getImage() != null && !item.getImage().isRecycled())
        {
            loading.setText("");
            imageView.setBackgroundDrawable(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(item.getImage());
        }
        else
        {
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(null);
        }
        // The listener is set even while the image is blank, so tapping a row whose image has not
        // loaded still opens the popup.
        imageView.setOnClickListener(item.getClickListener());
        
        return convertView;
    }
    
    public View getAbstructView(View convertView, String text)
    {
        convertView = checkConvertView(convertView, R.layout.tutorial_abstruct);
        TextView textView = (TextView) convertView.findViewById(R.id.tutorialAbstruct);
        // The text is padded with one space on each side.
        textView.setText(" "+text+" ");
        textView.setTextSize(CommonUtils.getFontSize(context, Resource.Font.TUTORIAL_TEXT));
        return convertView;
    }
    
    public View getDescriptionView(View convertView, String text)
    {
        convertView = checkConvertView(convertView, R.layout.tutorial_description);
        TextView textView = (TextView) convertView.findViewById(R.id.tutorialDescription);
        textView.setText(text);
        textView.setTextSize(CommonUtils.getFontSize(context, Resource.Font.TUTORIAL_TEXT));
        return convertView;
    }
    
    public View getNextButton(View convertView, View.OnClickListener listener)
    {
        convertView = checkConvertView(convertView, R.layout.tutorial_next_button);
        ImageView nextButton = (ImageView) convertView.findViewById(R.id.tutorialNextButton);
        nextButton.setOnClickListener(listener);
        return convertView;
    }
    
    public View getShelfButton(View convertView, View.OnClickListener listener)
    {
        convertView = checkConvertView(convertView, R.layout.tutorial_shelf_button);
        ImageView nextButton = (ImageView) convertView.findViewById(R.id.tutorialShelfButton);
        nextButton.setOnClickListener(listener);
        return convertView;
    }
    
    public View getTorioButton(View convertView, final String movieId
        , final AnimeriousBookmarkItem bookmarkItem)
    {
        convertView = checkConvertView(convertView, R.layout.tutorial_step);
        ButtonGroup buttons = (ButtonGroup) convertView.findViewById(R.id.buttonGroup);
        
        // scale picks the density row of each resource table. STEPS is then indexed by the step
        // id, so step ids must stay within that row.
        int scale = CommonUtils.getDisplayScale(context);
        Bitmap no = FileUtils.resizeBitmapFitWidth(Resource.Ids.STEPS[scale][bookmarkItem.getStepId()]
            , CommonUtils.getDisplayWidth(40, context), context);
        buttons.addButton(STEP_BTN, Resource.Ids.STEP_SIZE[scale], no);
        
        Bitmap movie;
        // An empty movie id shows the no-movie image. movieId must not be null, since equals is
        // called on it.
        if (!movieId.equals(""))
        {
            movie = FileUtils.resizeBitmapFitWidth(Resource.Ids.MOVIE_BTN[scale]
            , CommonUtils.getDisplayWidth(40, context), context);
        }
        else
        {
            movie = FileUtils.resizeBitmapFitWidth(Resource.Ids.NO_MOVIE_BTN[scale]
                , CommonUtils.getDisplayWidth(40, context), context);
        }
        buttons.addButton(MOVIE_BTN, Resource.Ids.MOVIE_SIZE[scale], movie);
        
        Bitmap book = FileUtils.resizeBitmapFitWidth(Resource.Ids.BOOKMARK[scale]
            , CommonUtils.getDisplayWidth(50, context), context);
        buttons.addButton(BOOKMARK_BTN, Resource.Ids.BOOKMARK_SIZE[scale], book);
        
        // Only BOOKMARK_BTN and MOVIE_BTN act; a tap on the step-number button reaches default and
        // does nothing.
        buttons.setOnButtonGroupClickListener(new ButtonGroup.OnButtonGroupClickListener()
        {
            @Override
            public void onClicked(int buttonId)
            {
                Intent intent;
                switch (buttonId)
                {
                    case BOOKMARK_BTN:
                        DBAccess access = new DBAccess(context);
                        String text = "";
                        // The language value indexes two-entry message arrays, Japanese at 0 and
                        // English at 1, so it must be 0 or 1.
                        int language = CommonUtils.getLanguage(context);
                        if (isAlreadyBookMark(bookmarkItem, access))
                        {
                            String[] lanList = new String[]{
                                    "既にブックマークに登録されています"
                                    , "already exists bookmark"
                            };
                            text = lanList[language];
                        }
                        else
                        {
                            // Values are given in the order title, subtitle, tutorial id, chapter
                            // id, step id, and must line up with the columns getColomns returns.
                            access.insert("bookmarkTable", access.getColomns("bookmarkTable")
                                    ,new String[]{
                                            bookmarkItem.getTitle(), bookmarkItem.getSubtitle()
                                            , String.valueOf(bookmarkItem.getTutorialId())
                                            , String.valueOf(bookmarkItem.getChapterId())
                                            , String.valueOf(bookmarkItem.getStepId())
                                    });
                            String[] lanList = new String[]{
                                    "ブックマークに登録しました"
                                    , "bookmark"
                            };
                            text = lanList[language];
                        }
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        break;
                    case MOVIE_BTN:
                        if (!movieId.equals(""))
                        {
                            // When the YouTube API service reports SUCCESS, the standalone player
                            // intent is used. Otherwise an explicit intent opens the video in the
                            // YouTube app's WatchActivity.
                            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context) ==
                                YouTubeInitializationResult.SUCCESS)
                            {
                               ((TutorialActivity)context)
                                   .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                              // If YouTube is installed, open the given video
                              intent = YouTubeStandalonePlayer.createVideoIntent(
                                  (TutorialActivity) context, "YOUR_YOUTUBE_API_KEY", movieId, 0, false, true
                                  );
                              
                            }
                            else
                            {
                                // Otherwise, open the given video in the YouTube app's watch activity
                              intent = new Intent();
                              intent.setData(Uri.parse("http://www.youtube.com/watch?v=" + movieId));
                              intent.setClassName("com.google.android.youtube"
                                , "com.google.android.youtube.WatchActivity");
                            }
                            ((TutorialActivity)context).
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            ((TutorialActivity)context).startActivityForResult(intent, MOVIEW_REQUEST_CODE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }
    
    public View checkConvertView(View convertView, int resource)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(resource, null);
        }
        else
        {
            convertView = inflater.inflate(resource, null);
        }
        return convertView;
    }
    
    private boolean isAlreadyBookMark(AnimeriousBookmarkItem item, DBAccess access)
    {
        // The filter is built from the three ids. Tutorial 3, chapter 2, step 1 matches rows with
        // tutorial_id 3, capture_id 2 and step_id 1; the capture_id column holds the chapter id.
        String where = "tutorial_id="+item.getTutorialId()
            +" AND capture_id="+item.getChapterId()
            +" AND step_id="+item.getStepId();
        // Any matching row counts as an existing bookmark, so duplicates are not inserted.
        if (access.select("bookmarkTable"
            , access.getColomns("bookmarkTable"), where).size() > 0){
            return true;
        }
        return false;
    }
}
