/*
 * Lists wallpapers in a three-column WallpaperView grid and reacts to taps on its cells. Each
 * onStart builds a new grid: one fixed content comes first, followed by every wallpaper of each id
 * in Resource.Order.PRO_ORDER, each marked purchased through FileUtils. The achievement tutorial
 * is also unlocked once all its condition tutorials are bought, and null cells pad the last row. A
 * purchased cell opens a full-screen popup that downloads the large image and can set it as the
 * device wallpaper. A locked cell opens PurchaseActivity, shows how many purchases the achievement
 * still needs, or offers a Facebook share.
 */
package com.pelnoza.animerious;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 壁紙一覧画面
 */
public class WallpaperActivity extends AnimeriousActivity{
    private LayoutInflater inflater;
    /**
     * Holds the popup last opened by showPopupWindow; each new call replaces it.
     */
    private PopupWindow popup;
    private AnimeriousWallpaperContents contents;
    /**
     * Built in each onStart and set to null once refreshed, so onStop and onDestroy never refresh
     * the same view twice.
     */
    private WallpaperView wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contents = new AnimeriousWallpaperContents(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new view on every start, because onStop tears the previous one down through refresh.
        wallpaper = new WallpaperView(this);
        wallpaper.setHeaderTitle("Wallpaper");
        wallpaper.setOnBillingContentsClickListener(contentsClickListener);

        initContents();
        sendUserViewPage();
        // The view is set as content only after the grid holds every cell.
        setContentView(wallpaper);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wallpaper != null) {
            wallpaper.refresh();
            wallpaper = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (wallpaper != null) {
            wallpaper.refresh();
            wallpaper = null;
        }
        // A popup still open when the screen goes is closed with it.
        popupDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a showing popup; otherwise the key goes to the superclass, where Back leaves
        // the screen, and its answer says whether the key was handled.
        if(keyCode == KeyEvent.KEYCODE_BACK && popup != null && popup.isShowing()){
            popupDismiss();
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void initContents() {
        // Content 10 with wallpaper 1 always comes first, ahead of the PRO_ORDER loop.
        AnimeriousWallpaperContents.Content neko = contents.getContent(10, 1);
        if (FileUtils.isPurchased(WallpaperActivity.this, 10)) {
            neko.setPurchased(true);
        }

        wallpaper.addImage(neko);

        for (int id : Resource.Order.PRO_ORDER) {
            // Wallpaper numbers start at 1 and run up to getWallpaperNum(id) inclusive.
            for (int x=1; x<=contents.getWallpaperNum(id); x++) {
                AnimeriousWallpaperContents.Content content = contents.getContent(id, x);
                if (FileUtils.isPurchased(WallpaperActivity.this, id)) {
                    content.setPurchased(true);
                }
                // Only the first achievement id gets this extra check; it stays locked unless it
                // was bought or every condition tutorial is purchased.
                if (id == Resource.Order.ACHIEVEMENT_IDS[0]) {
                    if (isAchievement()) {
                        content.setPurchased(true);
                    }
                }
                wallpaper.addImage(content);
            }
        }

        // グリッドの最終行を空セルで埋める
        if (wallpaper.size() % 3 != 0) {
            // With 7 cells, dif is 1 and two null cells are added, giving 9; with 9 cells nothing
            // is added.
            int dif = wallpaper.size() % 3;
            for (int i=0; i<3-dif; i++) {
                wallpaper.addImage(null);
            }
        }
    }

    private boolean isAchievement() {
        // Returns false at the first condition tutorial whose first wallpaper is not purchased; an
        // empty condition list counts as achieved.
        for (int id : Resource.Order.ACHIEVEMENT_CONDITON_IDS) {
            if (!contents.getContent(id,1).isPurchased()) {
                return false;
            }
        }
        return true;
    }

    public void popupDismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * 画像を展開して表示する。
     * @param bigImageUrl 展開して表示したい画像のURL
     */
    private void showPopupWindow(final String bigImageUrl) {
        View layout = inflater.inflate(R.layout.layout_popup_image, null);
        final ImageView bigImageView = (ImageView)layout.findViewById(R.id.imageBigImage);
        final ImageView downloadBtn = (ImageView)layout.findViewById(R.id.downloadImage);

        // The large image arrives asynchronously, so the image view and download button stay empty
        // until the callback runs.
        DownloadTask task = new DownloadTask();
        task.setOnDownloadedListener(new DownloadTask.OnDownloadedListener() {
            @Override
            public void onDownloded(Bitmap bitmap) {
                if (bitmap != null) {
                    // The large image is fitted to the full display width, and the download icon
                    // to getDisplayWidth(40, this).
                    bigImageView.setImageBitmap(FileUtils.resizeBitmapFitWidth(bitmap, CommonUtils.getDisplayWidth(WallpaperActivity.this)));

                    Bitmap bmp = FileUtils.resizeBitmapFitWidth(R.drawable.download, CommonUtils.getDisplayWidth(40, WallpaperActivity.this), WallpaperActivity.this);
                    downloadBtn.setImageBitmap(bmp);
                }
            }
        });
        task.execute(bigImageUrl);

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language index picks the Japanese or English entry from each two-element
                // array below, so it must be 0 or 1.
                int lang = CommonUtils.getLanguage(WallpaperActivity.this);
                String[] titles = {"壁紙登録", "Setting wallpaper"};
                String[] messages = {"壁紙に登録しますか？", "Set this image to wallpaper?"};
                String[] cancels = {"キャンセル", "cancel"};
                final String[] failures = {"壁紙を登録できませんでした", "The wallpaper could not be set"};
                new AlertDialog.Builder(WallpaperActivity.this)
                    .setTitle(titles[lang])
                    .setMessage(messages[lang])
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The bitmap that the download callback put on the image view is the
                            // one handed to setWallpaper; an IOException is logged and shown as a
                            // toast.
                            Bitmap bitmap = ((BitmapDrawable)bigImageView.getDrawable()).getBitmap();
                            if (bitmap != null) {
                                try {
                                    WallpaperActivity.this.setWallpaper(bitmap);
                                } catch (IOException e) {
                                    CommonUtils.Log(e.toString());
                                    Toast.makeText(WallpaperActivity.this, failures[lang], Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    })
                    .setNegativeButton(cancels[lang], null)
                    .show();
            }
        });

        // The popup fills the screen, centred over the grid, and a tap on the layout background
        // closes it.
        popup = new PopupWindow(layout, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        popup.showAtLocation(wallpaper, Gravity.CENTER, 0, 0);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * Builds the URL from the category plus a T pair holding the tutorial id and a W pair holding
     * the wallpaper id; tutorial 3 with wallpaper 2 gives T=3 and W=2.
     */
    private String getImageUrl(String category, int tutorialId, int wallPaperId){
        ArrayList<AnimeriousItem> id = new ArrayList<AnimeriousItem>();
        id.add(new AnimeriousItem("T", ""+tutorialId));
        id.add(new AnimeriousItem("W", ""+wallPaperId));
        return FileUtils.getImageUrl(category, id);
    }

    /**
     * WallPaperを押したときのリスナー
     */
    private BillingUtils.OnBillingContentsClickListener contentsClickListener = new BillingUtils.OnBillingContentsClickListener() {
        @Override
        public void onPurchasedContentClicked(int tutorialId, int wallpaperId) {
            String bigImageUrl = getImageUrl("wallpaper", tutorialId, wallpaperId);
            showPopupWindow(bigImageUrl);
        }

        @Override
        public void onLockedContentClicked(int tutorialId, int wallpaperId) {
            // The intent carries the tutorial's content under "tutorialContent" and is built
            // before the branches, because both the Facebook menu and the plain case use it.
            Intent intent = new Intent(WallpaperActivity.this, PurchaseActivity.class);
            AnimeriousContents c = new AnimeriousContents(WallpaperActivity.this);
            intent.putExtra("tutorialContent", c.getContent(tutorialId));
            // For the achievement tutorial the purchase screen is never opened; only the count of
            // missing purchases is shown, and nothing happens once that count is zero.
            if (tutorialId == Resource.Order.ACHIEVEMENT_IDS[0]) {
                if (countAchivement() != 0) {
                    showAchivementDialog(countAchivement());
                }
            }
            //for facebook Event
            else if (tutorialId == Resource.Order.FACEBOOK_IDS[0]) {
                new AlertDialog.Builder(WallpaperActivity.this)
                    .setTitle(Resource.FacebookContents.DIALOG_MESSAGE[CommonUtils.getLanguage(WallpaperActivity.this)])
                    .setItems(Resource.FacebookContents.DIALOG_MENU[CommonUtils.getLanguage(WallpaperActivity.this)],
                            new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int button){
                            dialog.dismiss();
                            // Item 0 opens the Facebook feed dialog and item 1 opens the purchase
                            // screen; any other index only closes the menu.
                            switch(button){
                            case 0:
                                showFacebookDialog();
                                break;
                            case 1:
                                startActivity(intent);
                                break;
                            default:
                                break;
                            }
                        }
                    })
                    .show();
            }
            else {
                startActivity(intent);
            }
        }
    };

    private void showAchivementDialog(int num) {
        int lang = CommonUtils.getLanguage(this);
        String[] messages = {"あとチュートリアル" + num + "個購入でこのコンテンツをゲット！",
                "Purchase " + num + " more tutorials to unlock this tutorial"};
        new AlertDialog.Builder(this)
            .setTitle("Achivement Content")
            .setMessage(messages[lang])
            .setPositiveButton("OK", null)
            .show();
    }

    private int countAchivement() {
        // Starts from the number of condition tutorials and subtracts one for each purchased one;
        // 5 conditions with 3 bought gives 2.
        int num = Resource.Order.ACHIEVEMENT_CONDITON_IDS.length;
        for (int id : Resource.Order.ACHIEVEMENT_CONDITON_IDS) {
            if (contents.getContent(id, 1).isPurchased()) {
                num--;
            }
        }
        return num;
    }

    // Facebookのフィード投稿ダイアログを表示する
    private void showFacebookDialog() {
        // Opens the feed dialog with a link parameter; the outcome is reported to
        // FacebookListener.
        Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        Bundle params = new Bundle();
        params.putString("link", "http://promo-site.example");
        facebook.dialog(this, "feed", params, new FacebookListener());
    }

    //for Facebook
    class FacebookListener implements Facebook.DialogListener {
        @Override
        public void onCancel(){
            CommonUtils.Log("Facebook","cancel");
        }

        @Override
        public void onComplete(Bundle values){
            CommonUtils.Log("Facebook", "shared");
            // After a completed share, a boolean flag for tutorial 10 is committed to the app's
            // private preferences.
            SharedPreferences pref = getSharedPreferences("animeriousSharedPreference", MODE_PRIVATE);//keyとなるファイル名指定
            SharedPreferences.Editor e = pref.edit();
            //新規idを加えて保存
            e.putBoolean("com.pelnoza.animerious.tutorial10", true);
            e.commit();
            //再描画
            finish();
            Intent intent = new Intent(WallpaperActivity.this,WallpaperActivity.class);
            startActivity(intent);
        }
        @Override
        public void onError(DialogError e){
        }
        @Override
        public void onFacebookError(FacebookError e){
        }
    }
}
