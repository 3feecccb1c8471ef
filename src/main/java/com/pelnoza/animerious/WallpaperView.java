/*
 * Shows wallpaper contents as a three-column grid backed by an ArrayAdapter. addImage appends a
 * cell at once and fetches its thumbnail in the background, storing the resized bitmap on the
 * content and redrawing the grid when it arrives. Null contents become blank "coming soon" cells
 * that ignore taps. getView draws a loading box until the thumbnail exists, overlays a lock on
 * unpurchased cells that have a thumbnail, and forwards taps to the listener as purchased or
 * locked clicks. refresh sets the grid and adapter to null.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class WallpaperView extends AnimeriousView{
    private GridView grid;
    private Context context;
    private MyAdapter adapter;

    /**
     * Column count; WallpaperActivity pads its cell count to a multiple of 3 to match.
     */
    private int split = 3;

    /**
     * Stays null until setOnBillingContentsClickListener is called, and taps are ignored while it
     * is null.
     */
    private BillingUtils.OnBillingContentsClickListener mListener = null;

    public WallpaperView(Context context) {
        super(context);
        this.context = context;
        adapter = new MyAdapter(context);

        View view = inflate(context, R.layout.activity_wallpaper, null);
        grid = (GridView)view.findViewById(R.id.wallpaperGridView);
        grid.setNumColumns(split);
        grid.setAdapter(adapter);

        this.addView(view);
    }

    public void addImage(AnimeriousWallpaperContents.Content content) {
        // Thumbnailを取得
        if (content != null) {
            // The thumbnail URL uses the wallpaperThumbnail category with T and W pairs for the
            // tutorial and wallpaper ids.
            ArrayList<AnimeriousItem> pairs = new ArrayList<AnimeriousItem>();
            pairs.add(new AnimeriousItem("T", ""+content.getTutorialId()));
            pairs.add(new AnimeriousItem("W", ""+content.getWallpaperId()));
            final String url = FileUtils.getImageUrl("wallpaperThumbnail", pairs);

            DownloadTask task = new DownloadTask();
            task.setOnDownloadedListener(new DownloadTask.OnDownloadedListener() {
                @Override
                public void onDownloded(Bitmap bitmap) {
                    // Only a successful download invalidates the grid, and only while refresh has
                    // not dropped the adapter. The comingsoon image set on failure appears at the
                    // next redraw.
                    if (bitmap != null) {
                        // The thumbnail width is getDisplayWidth(33.0F), the same width getView
                        // uses for the loading box and the lock overlay.
                        Bitmap bmp = FileUtils.resizeBitmapFitWidth(bitmap, getDisplayWidth(33.0F));
                        content.setThumbnail(bmp);
                        if (adapter != null) {
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                    else{
                        Bitmap bmp = FileUtils.resizeBitmapFitWidth(R.drawable.comingsoon, getDisplayWidth(33.0F), context);
                        content.setThumbnail(bmp);
                    }
                }
            });
            task.execute(url);
        }

        // Added whether or not content is null, so cells keep the call order and a later download
        // fills in a cell that is already present.
        adapter.add(content);
    }

    public int size() {
        return this.adapter.getCount();
    }

    private class MyAdapter extends ArrayAdapter<AnimeriousWallpaperContents.Content> {
        public MyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Row views are reused, so each branch below resets the image, lock, background and
            // click listener a previous item may have set.
            if (v == null) {
                v = inflate(context, R.layout.layout_grid, null);
            }

            ImageView imageView = (ImageView)v.findViewById(R.id.imageWallpaperThumbnail);
            TextView loadingView = (TextView)v.findViewById(R.id.textLoading);
            ImageView lockedImageView = (ImageView)v.findViewById(R.id.imageWallpaperLocked);

            final AnimeriousWallpaperContents.Content content = getItem(position);
            if (content == null) {
                Bitmap bmp = FileUtils.resizeBitmapFitWidth(R.drawable.comingsoon, getDisplayWidth(33.0F), context);
                imageView.setImageBitmap(bmp);
                v.setOnClickListener(null);
                lockedImageView.setImageDrawable(null);
                loadingView.setBackgroundDrawable(null);

            } else {
                // The loading box is a square of the thumbnail width with the wallpaperbox
                // background, which is cleared once the thumbnail exists.
                loadingView.setLayoutParams(new FrameLayout.LayoutParams(getDisplayWidth(33.0F), getDisplayWidth(33.0F)));
                loadingView.setBackgroundResource(R.drawable.wallpaperbox);

                if (content.getThumbnail() != null) {
                    loadingView.setBackgroundResource(0);
                    loadingView.setBackgroundDrawable(null);
                }
                imageView.setImageBitmap(content.getThumbnail());
                // 未購入かつサムネイル取得済みの場合のみロックマークを表示する
                if (!content.isPurchased() && content.getThumbnail() != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_thumbnail);
                    Bitmap bmp = FileUtils.resizeBitmapFitWidth(bitmap, getDisplayWidth(33.0F));
                    lockedImageView.setImageBitmap(bmp);
                } else {
                    lockedImageView.setImageDrawable(null);
                    lockedImageView.setImageBitmap(null);
                }

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (mListener != null) {
                            int tutorialId = content.getTutorialId();
                            int wallpaperId = content.getWallpaperId();
                            // Purchase state is read at tap time, not bind time, so the choice
                            // between purchased and locked uses the content's current state.
                            if (content.isPurchased()) {
                                mListener.onPurchasedContentClicked(tutorialId, wallpaperId);
                            } else {
                                mListener.onLockedContentClicked(tutorialId, wallpaperId);
                            }
                        }
                    }
                });
            }
            return v;
        }
    }

    public void setOnBillingContentsClickListener(BillingUtils.OnBillingContentsClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void refresh() {
        // The grid's child views are removed before both references are dropped, and the
        // superclass refresh runs last.
        grid.removeAllViewsInLayout();
        grid = null;
        adapter.clear();
        adapter = null;

        super.refresh();
    }
}
