/*
 * Holds one row's data for the list screens. The value is fixed at creation, while the type can be
 * changed later. The optional extras are filled in later through setters: a movie id, a bookmark
 * target, an image file name and height, a click listener, a download flag and a loaded bitmap.
 * Nothing here checks the values; each field is only stored and returned.
 */
package com.pelnoza.animerious;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One row of a tutorial or overview page, or one part of an image name: a type and a value, and
 * what the screens attach to it.
 */
public class AnimeriousItem {
	private String type;
	private String value;
	/**
	 * Starts as the empty string rather than null.
	 */
	private String movieId = "";
	private AnimeriousBookmarkItem bookmarkItem;
	private String filename;
	private int height;
	private View.OnClickListener clickListener;
	private boolean download = false;
	/**
	 * null until setImage is called.
	 */
	private Bitmap image;

	public AnimeriousItem(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public AnimeriousBookmarkItem getBookmarkItem() {
		return bookmarkItem;
	}

	public void setBookmarkItem(AnimeriousBookmarkItem bookmarkItem) {
		this.bookmarkItem = bookmarkItem;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
