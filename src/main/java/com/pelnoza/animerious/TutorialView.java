/*
 * Shows a tutorial as an EconomiseListView whose item images load lazily. onShown first looks for
 * a cached bitmap and otherwise starts a DownloadTask. onNotShown recycles the item's bitmap and
 * clears its download flag, so the item is loaded again when it comes back into view. Downloaded
 * bitmaps are resized by item type, written with FileUtils.putLocalFile and pushed to the list
 * through notifyDataSetChanged. setAdapter must be called before items are shown or scrolled to,
 * and refresh recycles the remaining bitmaps, empties the adapter and cancels the tasks this view
 * started.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * チュートリアルを表示するビュー
 *
 */
public class TutorialView extends AnimeriousView implements EconomiseListView.OnEconomiseListener {
    private EconomiseListView economiseListView = null;
    /**
     * Stays null until setAdapter is called; onShown ignores items until then.
     */
    private TutorialAdapter adapter = null;

    private ArrayList<Bitmap> images = new ArrayList<Bitmap>();
    // refresh時にキャンセルするためのダウンロードタスク
    private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated without a parent, and this view registers itself as the list's
        // show/hide listener before adding it as a child.
        View view = inflate(context, R.layout.activity_tutorial, null);
        economiseListView = (EconomiseListView)view.findViewById(R.id.economiseListView);
        economiseListView.setOnEconomiseListener(this);

        this.addView(view);
    }

    public TutorialView(Context context) {
        this(context, null);
    }

    @Override
    public void onNotShown(int index) {
        // A hidden item always loses its download flag, even when it has no bitmap, so a later
        // onShown starts loading it again.
        AnimeriousItem item = adapter.getItem(index);

        item.setDownload(false);
        // Recycling frees the pixel memory at once, and the null keeps getImage from returning a
        // recycled bitmap.
        if (item.getImage() != null && !item.getImage().isRecycled()) {
            item.getImage().recycle();
            item.setImage(null);
        }
    }

    @Override
    public void onShown(int index) {
        if (adapter != null) {
            AnimeriousItem item = adapter.getItem(index);

            // The flag is set before loading starts, so repeated onShown calls for the same item
            // start only one load.
            if (!item.isDownload()) {
                item.setDownload(true);

                checkImageFromLocal(item);
            }
        }
    }

    /**
     * @param adapter リストに表示するアダプタ
     */
    public void setAdapter(TutorialAdapter adapter) {
        this.adapter = adapter;
        economiseListView.setAdapter(adapter);
    }

    /**
     * 指定したステップまでスクロールする
     * @param step ステップ
     */
    public void scrollToStep(final int step){
        // Deferred with post, so the search runs on the UI thread after the work already queued
        // for the list.
        economiseListView.post(new Runnable(){
            public void run(){
                int i,stepCount=0;
                // Counts STEP items in order and scrolls to the one whose running count equals
                // step. With items HEADER, STEP, IMAGE, STEP and step 2, the count reaches 2 at
                // index 3, and the list scrolls there. With fewer steps than step, nothing
                // scrolls.
                for(i=0; i<adapter.getCount(); i++){
                    AnimeriousItem item = adapter.getItem(i);
                    if (CommonUtils.COMPOSE.checkType(item.getType()) == CommonUtils.COMPOSE.STEP) {
                        stepCount++;
                    }

                    if(stepCount==step)
                    {
                        economiseListView.smoothScrollToPosition(i);
                        return;
                    }
                }
            }
        });
    }

    private void checkImageFromLocal(final AnimeriousItem item) {
        final Bitmap image = FileUtils.getCacheImage(item.getFilename(), getContext());

        // A cache miss falls through to a network download. A hit is shown at once.
        if (image == null) {
            startDownload(item);
        } else {
            item.setImage(image);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 画像のダウンロードを開始
     * @param item ダウンロードしたい画像情報
     */
    private void startDownload(final AnimeriousItem item) {
        DownloadTask task = new DownloadTask();
        task.setOnDownloadedListener(new DownloadTask.OnDownloadedListener() {
            @Override
            public void onDownloded(Bitmap bitmap) {
                // A null bitmap leaves the item without an image, and its download flag stays set,
                // so it is not retried until it is hidden and shown again.
                Bitmap bm = null;
                if (bitmap != null) {
                    // download画像の方をリサイズする
                    CommonUtils.COMPOSE compose = CommonUtils.COMPOSE.checkType(item.getType());
                    bm = bitmap;
                    // HEADER items are fitted to the display width and IMAGE items to
                    // getDisplayWidth(70.0F); any other type keeps its downloaded size.
                    if (compose == CommonUtils.COMPOSE.HEADER) {
                        bm = FileUtils.resizeBitmapFitWidth(bitmap, getDisplayWidth());
                    } else if (compose == CommonUtils.COMPOSE.IMAGE) {
                        bm = FileUtils.resizeBitmapFitWidth(bitmap, getDisplayWidth(70.0F));
                    }
                    images.add(bm);

                    item.setImage(bm);
                    // The resized bitmap, not the downloaded one, is stored under the item's
                    // filename.
                    FileUtils.putLocalFile(bm, item.getFilename(), getContext());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        task.execute(item.getValue());
        // Each task is kept so that refresh can cancel it.
        tasks.add(task);
    }

    @Override
    public void refresh() {
        // 1. adapter内を空にする
        // 2. Thread内をすべてCancel
        // 3. Listとかを空にするGCにまかせる

        for (int i=0; i<adapter.getCount(); i++) {
            // Bitmaps are recycled before adapter.clear, since after clearing the items can no
            // longer be reached through the adapter.
            if (adapter.getItem(i).getImage() != null && !adapter.getItem(i).getImage().isRecycled()) {
                adapter.getItem(i).getImage().recycle();
                adapter.getItem(i).setImage(null);
            }
        }
        adapter.clear();

        // Tasks that are already cancelled are skipped; the list is then emptied.
        for (DownloadTask task : tasks) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
        tasks.clear();

        super.refresh();
    }
}
