package com.pelnoza.animerious;

import android.app.Activity;

/**
 * The app's screens. A page view goes to the log; there is no analytics library.
 */
public class AnimeriousActivity extends Activity {

	public void sendUserViewPage() {
		CommonUtils.Log("page view: " + getClass().getSimpleName());
	}

	public void sendUserViewPage(String id) {
		CommonUtils.Log("page view: " + getClass().getSimpleName() + "/" + id);
	}
}
