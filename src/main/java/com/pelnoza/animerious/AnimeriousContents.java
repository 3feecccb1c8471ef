/*
 * Loads every tutorial's Content from the JSON resources on each construction, in the current
 * language. Each Content is stored at the index of its own tutorial id, so getContent is a direct
 * array lookup. Content is Serializable so a screen can pass it in an Intent extra, and its
 * purchased flag picks between the normal and the locked thumbnail.
 */
package com.pelnoza.animerious;

import android.content.Context;

import java.io.Serializable;

/**
 * The tutorials, read from Resource.JsonFiles.common in the user's language.
 */
public class AnimeriousContents {
	/**
	 * One slot more than there are resources; each loaded tutorial id must lie in 0 to
	 * common.length, and a slot with no loaded tutorial stays null.
	 */
	private Content[] contents = new Content[Resource.JsonFiles.common.length + 1];

	public AnimeriousContents(Context context) {
		int language = CommonUtils.getLanguage(context);
		for (int resId : Resource.JsonFiles.common) {
			Content content = FileUtils.getAnimeriousContent(context, resId, language);
			if (content != null)
				contents[content.getTutorialId()] = content;
		}
	}

	public Content getContent(int id) {
		// Gives null for an id whose tutorial did not load.
		return contents[id];
	}

	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String title;
		private int language;
		private int chapterNum;
		private boolean purchased;

		/**
		 * A free tutorial starts purchased.
		 */
		public Content(int id, String title, boolean free, int language, int chapterNum) {
			this.id = id;
			this.title = title;
			this.purchased = free;
			this.language = language;
			this.chapterNum = chapterNum;
		}

		public int getTutorialId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public int getChapterNum() {
			return chapterNum;
		}

		public boolean isPurchased() {
			return purchased;
		}

		public void setPurchased(boolean purchased) {
			this.purchased = purchased;
		}

		public int getTutorialResource() {
			// Both resource tables are indexed first by language, then by tutorial id.
			return Resource.JsonFiles.tutorial[language][id];
		}

		public int getOverviewResource() {
			return Resource.JsonFiles.overview[language][id];
		}

		public int getThumbnailId() {
			return purchased ? Resource.Ids.thumbnails[id] : Resource.Ids.lockThumbnails[id];
		}
	}
}
