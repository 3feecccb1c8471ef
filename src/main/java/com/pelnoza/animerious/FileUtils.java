/*
 * Reads bundled JSON raw resources into the app's content objects, scales bitmaps, caches them in
 * app-private storage, downloads images over HTTP, and reads a purchase flag from shared
 * preferences. Every JSON reader goes through loadFile, which joins the resource's lines into one
 * string before parsing. The readers catch parse errors and return whatever they built so far, or
 * null in the case of getAnimeriousContent, rather than throwing. The bitmap helpers funnel into
 * resizeBitmap, which recycles its input whenever it makes a new bitmap, so callers must not use a
 * bitmap after passing it in.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

	/**
	 * Builds one content record from a tutorial's common JSON and picks the title by language:
	 * index 0 reads the "ja" branch and index 1 reads the "en" branch. Any other index, a missing
	 * key or unparsable JSON is caught and yields null.
	 */
	public static AnimeriousContents.Content getAnimeriousContent(Context context, int resId, int language) {

		AnimeriousContents.Content mContent = null;
		final String BRANCH_KEY[] = {"ja","en"};

		String json_value = loadFile(context, resId);

		try {

			JSONObject obj = new JSONObject(json_value);
			int id = obj.getInt("TUTORIAL_ID");
			int num = obj.getInt("CHAPTER_NUM");
			String title = obj.getJSONObject("TUTORIAL_TITLE").getString(BRANCH_KEY[language]);
			String strFree = obj.getString("TUTORIAL_TYPE");
			// Only the exact string "free" marks the tutorial free; any other value, including
			// "Free", counts as not free.
			boolean free = strFree.equals("free") ? true : false;

			mContent = new AnimeriousContents.Content(id, title, free, language, num);

		} catch(Exception e) {
			CommonUtils.Log("Animerious:getCommonFileContent", e.toString());
		}

		return mContent;


	}

	/**
	 * The page number becomes the JSON key, so page 2 reads the "2" branch of compose, description
	 * and abstruct.
	 */
	public static ArrayList<AnimeriousItem> getTutorialContents(Context context, int resId, int page) {
		return getTutorialContents(context, resId, String.valueOf(page));
	}

	/**
	 * compose[page] holds groups keyed "1", "2", and so on, and each group lists item types under
	 * keys of the same form. The loops walk both levels in numeric order, so the keys must run
	 * without gaps; otherwise getJSONObject throws and the list stops with what was read. The text
	 * for a description or abstruct item comes from the same group in its own branch, numbered by
	 * a separate counter for each kind.
	 */
	private static ArrayList<AnimeriousItem> getTutorialContents(Context context, int resId, String page) {

		ArrayList<AnimeriousItem> contents = new ArrayList<AnimeriousItem>();

		int count_des = 1;
		int count_abs = 1;

		String json_value;

		json_value = loadFile(context, resId);

		try {

			JSONObject obj = new JSONObject(json_value);
			JSONObject compose = obj.getJSONObject("compose").getJSONObject(page);
			JSONObject description = obj.getJSONObject("description").getJSONObject(page);
			JSONObject abstruct = obj.getJSONObject("abstruct").getJSONObject(page);
			// Example: if group "1" lists a description type, an abstruct type, then another
			// description type, they read description[page]["1"]["1"], abstruct[page]["1"]["1"]
			// and description[page]["1"]["2"].
			for(int count=1; count<=compose.length(); count++) {
				JSONObject node_str = compose.getJSONObject(String.valueOf(count));
				for(int count_node=1; count_node<=node_str.length(); count_node++) {
					String des_type = node_str.getString(String.valueOf(count_node));
					String item_string = "";
					switch(CommonUtils.COMPOSE.checkType(des_type)) {
					case DESCRIPTION:
						item_string = description.getJSONObject(String.valueOf(count)).getString(String.valueOf(count_des));
						contents.add(new AnimeriousItem(des_type, item_string));
						count_des++;
						break;
					case ABSTRUCT:
						item_string = abstruct.getJSONObject(String.valueOf(count)).getString(String.valueOf(count_abs));
						contents.add(new AnimeriousItem(des_type, item_string));
						count_abs++;
						break;
					default:
						// Types with no text branch still get an item, with an empty value.
						contents.add(new AnimeriousItem(des_type, ""));
					}
				}
				// Resetting here makes the numbering restart in each group, matching the per-group
				// text objects.
				count_des = 1;
				count_abs = 1;
			}

		} catch(JSONException e) {
			CommonUtils.Log("JSONException", e.toString());
		}

		return contents;
	}

	/**
	 * Returns the tutorial name, then its description, then one CHAPTER_TITLE item per chapter in
	 * key order "1", "2", and so on. On failure the list keeps the items added before the error.
	 */
	public static ArrayList<AnimeriousItem> getOverviewContents(Context context, int resId) {

		ArrayList<AnimeriousItem> contents = new ArrayList<AnimeriousItem>();

		String json_value;
		json_value = loadFile(context, resId);

		try {

			JSONObject obj = new JSONObject(json_value);
			String name = obj.getString("TUTORIAL_NAME");
			String description = obj.getString("TUTORIAL_DESCRIPTION");
			JSONObject title = obj.getJSONObject("CHAPTER_TITLE");

			contents.add(new AnimeriousItem("TUTORIAL_NAME", name));
			contents.add(new AnimeriousItem("TUTORIAL_DESCRIPTION", description));

			for(int num=1; num<=title.length(); num++) {
				String chapterTitle = title.getString(String.valueOf(num));
				contents.add(new AnimeriousItem("CHAPTER_TITLE", chapterTitle));
			}

		} catch(Exception e) {
			CommonUtils.Log("getOverviewContentsError", e.toString());
		}

		return contents;
	}

	/**
	 * Expands each tutorial file into one entry per wallpaper, so a WALLPAPER_NUM of 3 yields
	 * wallpaper ids 1, 2 and 3, all with the same tutorial id and free flag. A file that fails to
	 * parse adds nothing, and the loop goes on with the next file.
	 */
	public static ArrayList<AnimeriousWallpaperContents.Content> getWallpaperContent(Context context, int[] resIds) {


		ArrayList<AnimeriousWallpaperContents.Content> contents = new ArrayList<AnimeriousWallpaperContents.Content>();

		String json_value;

		for(int resId : resIds) {

			json_value = loadFile(context, resId);

			try {

				JSONObject obj = new JSONObject(json_value);
				int id = obj.getInt("TUTORIAL_ID");
				int num = obj.getInt("WALLPAPER_NUM");
				String strFree = obj.getString("TUTORIAL_TYPE");
				boolean free = strFree.equals("free") ? true : false;

				for(int wallpaperId=1; wallpaperId<=num; wallpaperId++) {
					contents.add(new AnimeriousWallpaperContents.Content(id, wallpaperId, free));
				}

			} catch(Exception e) {
				CommonUtils.Log(e.toString());
			}

		}


		return contents;

	}

	/**
	 * tutorialId counts from 1 while the common file array counts from 0, so id 1 reads common[0].
	 * Each key under IMAGE_HEIGHT is copied with its int value; on a JSON error the map holds only
	 * the keys read so far.
	 */
	public static HashMap<String, Integer> getImageHeight(Context context, int tutorialId) {
		HashMap<String, Integer> mHashMap = new HashMap<String, Integer>();

		int tutorialIndex = tutorialId-1;
		int resId = Resource.JsonFiles.common[tutorialIndex];
		String json_value = loadFile(context, resId);

		try {
			JSONObject obj = new JSONObject(json_value);
			JSONObject imageHeightJSON = obj.getJSONObject("IMAGE_HEIGHT");
			Iterator<?> keys = imageHeightJSON.keys();
			while(keys.hasNext()) {
				String key = (String)keys.next();
				mHashMap.put(key, imageHeightJSON.getInt(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mHashMap;
	}


	/**
	 * Reads the raw resource with the platform default charset. readLine drops line breaks, so the
	 * lines are joined with nothing between them. On a read error it returns the text read so far.
	 */
	private static String loadFile(Context context, int resId) {

		InputStream json_stream = context.getResources().openRawResource(resId);
		BufferedReader br = new BufferedReader(new InputStreamReader(json_stream));
		StringBuilder builder = new StringBuilder();

		try {
			while(true) {
				String line = br.readLine();
				if(line == null) break;
				builder.append(line);
			}
			br.close();
		} catch (IOException e) {
			CommonUtils.Log("Animerious:", e.toString());
		}

		return builder.toString();

	}
	/**
	 * 引数のサイズに合わせてBitmapを拡大縮小します
	 * @param resId BitmapのID
	 * @param width 指定したい横幅
	 * @param context コンテキスト
	 * @return width分だけ横に伸ばしたBitmap
	 */
	public static Bitmap resizeBitmapFitWidth(int resId, int width, Context context) {
		return resizeBitmapFitWidth(BitmapFactory.decodeResource(context.getResources(), resId), width);
	}

	public static Bitmap resizeBitmapFitWidth(Bitmap bitmap, int width) {
		// Example: fitting a 540-wide bitmap to 1080 gives a ratio of 2.0, so the height doubles
		// too and the aspect ratio holds.
		float ratio = (float)width / bitmap.getWidth();
		return resizeBitmap(bitmap, ratio);
	}

	public static Bitmap resizeBitmapFitHeight(int resId, int height, Context context) {
		return resizeBitmapFitHeight(BitmapFactory.decodeResource(context.getResources(), resId), height);
	}

	public static Bitmap resizeBitmapFitHeight(Bitmap bitmap, int height) {
		float ratio = (float)height / bitmap.getHeight();
		return resizeBitmap(bitmap, ratio);
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, float ratio) {

		// Sizes are truncated, so a 100x75 bitmap at 0.5 becomes 50x37. Filtering is off, so
		// pixels are sampled without smoothing.
		int width = (int)(bitmap.getWidth() * ratio);
		int height = (int)(bitmap.getHeight() * ratio);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		// at the same size createScaledBitmap hands back the bitmap itself
		if (resizedBitmap != bitmap)
			bitmap.recycle();
		return resizedBitmap;
	}


	/**
	* ファイル保存先 : /data/data/パッケージ名/files
	*/
	public static void putLocalFile(Bitmap imageFile, String filename, Context context){

		if(filename == null || imageFile == null){
			return;
		}

		try {
			// MODE_PRIVATE replaces any existing file of the same name; getCacheImage reads it
			// back by that name.
			FileOutputStream fos = context.openFileOutput(filename,Context.MODE_PRIVATE);
			// JPEG drops any transparency and loses some detail even at quality 100.
			imageFile.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			CommonUtils.Log(e.toString());
		}
	}

	/**
	 * Loads a bitmap saved by putLocalFile. A null or empty name, a missing file or undecodable
	 * data gives null.
	 */
	public static Bitmap getCacheImage(String cache_url, Context context){
		InputStream in = null;
		if(cache_url != null){
			if(cache_url.length()>0){
				try {
					// ローカルファイル取得
					in = context.openFileInput(cache_url);
				} catch(Exception e){
					CommonUtils.Log("getCacheImage:error", e.toString());
				}
			}
		}
		Bitmap imageFile = null;
		if(in != null){
			imageFile = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				CommonUtils.Log("getCacheImage:error", e.toString());
			}
		}
		return imageFile;
	}


	/**
	 * Example: base "ab" with one item of type "w" and value "1" and another of type "h" and value
	 * "2" ends in "ab/w1_h2.jpg"; with no items it ends in "ab/.jpg".
	 */
	public static String getImageUrl(String BASE_URL, ArrayList<AnimeriousItem> option) {
		StringBuilder mStringBuilder = new StringBuilder("http://content.example/Android_3/");
		mStringBuilder.append(BASE_URL);
		mStringBuilder.append("/");
		for(int i=0; i<option.size(); i++) {
			if(i!=0) mStringBuilder.append("_");
			AnimeriousItem item = option.get(i);
			mStringBuilder.append(item.getType());
			mStringBuilder.append(item.getValue());
		}
		mStringBuilder.append(".jpg");
		return mStringBuilder.toString();
	}

	/**
	 * Downloads the whole body into memory, then decodes it with inSampleSize set to scale, so a
	 * scale of 2 gives half the width and half the height. Any network error or empty body returns
	 * null.
	 */
	public static Bitmap getImageFromUrl(String url, int scale){
		Bitmap bmp = null;
		byte[] byteImage = null;

		URL u = null;
		HttpURLConnection con = null;

		InputStream is = null;

		ByteArrayOutputStream baos = null;

		try {
			u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("GET");
			con.connect();

			is = con.getInputStream();

			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;

			while((len = is.read(buffer)) > 0){
				baos.write(buffer, 0, len);
			}
			byteImage = baos.toByteArray();

		} catch (Exception e) {
			CommonUtils.Log("Animerious:", e.toString());
		} finally {
			if (con != null) { con.disconnect(); }
			try {
				if (is != null) { is.close(); }
				if (baos != null) { baos.close(); }
			} catch(IOException e) {
				CommonUtils.Log("Animerious:", e.toString());
			}
		}


		if(byteImage != null){

			BitmapFactory.Options options = new BitmapFactory.Options();

			//画像サイズのみを取得
			if(byteImage!=null && byteImage.length >0){
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length, options);

				//画像サイズを縮小して指定
				options.inSampleSize = scale;
				// The bounds flag must be cleared here, or the second decode would also return no
				// bitmap.
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length, options);
			}

		}

		return bmp;
	}

	/**
	 * Reads a per-tutorial flag under a key ending in the id; for example, id 3 reads
	 * "com.pelnoza.animerious.tutorial3". When nothing is stored it returns true.
	 */
	public static boolean isPurchased(Context context, int tutorialId) {

		SharedPreferences mPreferences = context.getSharedPreferences("animeriousSharedPreference", Context.MODE_PRIVATE);
		boolean isPurchased = mPreferences.getBoolean("com.pelnoza.animerious.tutorial" + tutorialId, true);
		return isPurchased;
	}

}
