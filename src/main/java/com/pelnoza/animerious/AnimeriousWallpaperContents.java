/*
 * Keeps every tutorial's wallpaper entries in one list loaded at construction, and answers lookups
 * by scanning it in order. getContent finds an entry by its tutorial and wallpaper id together.
 * getWallpaperNum counts one tutorial's entries. Both cost a pass over the whole list.
 */
package com.pelnoza.animerious;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Every tutorial's wallpapers, read from Resource.JsonFiles.common.
 */
public class AnimeriousWallpaperContents {
	private ArrayList<Content> contents;

	public AnimeriousWallpaperContents(Context context) {
		contents = FileUtils.getWallpaperContent(context, Resource.JsonFiles.common);
	}

	public Content getContent(int tutorialId, int wallpaperId) {
		for (Content content : contents) {
			if (content.getTutorialId() == tutorialId && content.getWallpaperId() == wallpaperId)
				return content;
		}
		// No match gives null; when an id pair appears twice, the first in list order wins.
		return null;
	}

	public int getWallpaperNum(int tutorialId) {
		int num = 0;
		for (Content content : contents) {
			if (content.getTutorialId() == tutorialId)
				num++;
		}
		return num;
	}

	public static class Content {
		private int tutorialId;
		private int wallpaperId;
		private boolean purchased;
		/**
		 * null until setThumbnail; the constructor does not load it.
		 */
		private Bitmap thumbnail;

		/**
		 * A free tutorial's wallpaper starts purchased.
		 */
		public Content(int tutorialId, int wallpaperId, boolean free) {
			this.tutorialId = tutorialId;
			this.wallpaperId = wallpaperId;
			this.purchased = free;
		}

		public int getTutorialId() {
			return tutorialId;
		}

		public int getWallpaperId() {
			return wallpaperId;
		}

		public boolean isPurchased() {
			return purchased;
		}

		public void setPurchased(boolean purchased) {
			this.purchased = purchased;
		}

		public Bitmap getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(Bitmap thumbnail) {
			this.thumbnail = thumbnail;
		}
	}
}
