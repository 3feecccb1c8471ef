/*
 * Shows the splash layout for one second, then replaces itself with the professional shelf. On the
 * first launch it writes a preference flag for every tutorial in both orders, taken from the
 * initial purchase state in AnimeriousContents.
 */
package com.pelnoza.animerious;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;

import com.pelnoza.animerious.AnimeriousContents.Content;

public class SplashActivity extends Activity {

	SharedPreferences preferences;
	Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		preferences = getSharedPreferences("animeriousSharedPreference", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		// initialize
		AnimeriousContents contents = new AnimeriousContents(this);
		// splash_first defaults to true and is cleared here, so the seeding runs once; the later
		// commit writes the tutorial flags.
		if(isFirst()){
			editor.putBoolean("splash_first", false);
			editor.commit();
			
			Content content;
			for(int id : Resource.Order.PRO_ORDER){
				content = contents.getContent(id);
				editor.putBoolean("com.pelnoza.animerious.tutorial" + id, content.isPurchased());					
			}
			for(int id : Resource.Order.BASIC_ORDER){
				content = contents.getContent(id);
				editor.putBoolean("com.pelnoza.animerious.tutorial" + id, content.isPurchased());
			}
			editor.commit();
		}
		
		Handler handler = new Handler();
		// Runs on this thread's looper after 1000 ms; finishing first keeps the splash off the
		// back stack.
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				SplashActivity.this.finish();
				Intent shelfIntent = new Intent(SplashActivity.this, ShelfProActivity.class);			
				startActivity(shelfIntent);
			}
		}, 1000);
	}
	
	private boolean isFirst(){
		return preferences.getBoolean("splash_first", true);
	}
	
}
