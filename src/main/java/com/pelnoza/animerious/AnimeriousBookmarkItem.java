package com.pelnoza.animerious;

/**
 * A bookmarked step: the tutorial's title, a subtitle and the tutorial, chapter and step ids.
 */
public class AnimeriousBookmarkItem {
	private String title;
	private String subtitle;
	private int tutorialId;
	private int chapterId;
	private int stepId;

	public AnimeriousBookmarkItem(String title, String subtitle, int tutorialId, int chapterId, int stepId) {
		this.title = title;
		this.subtitle = subtitle;
		this.tutorialId = tutorialId;
		this.chapterId = chapterId;
		this.stepId = stepId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getTutorialId() {
		return tutorialId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public int getStepId() {
		return stepId;
	}
}
