/*
 * Shows the information text in the Avenir font and wires the bottom bar. Home only finishes this
 * screen, so the screen below it on the back stack shows again. Map and settings start their
 * screen and then finish this one, so that info does not stay under them. Share opens a chooser
 * over a plain-text send intent. The info button itself is disabled.
 */
package com.selbetro.frontoccidental;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

/**
 * The app's information text, with the same bottom navigation as the settings screen.
 */
public class InfoActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		TextView text = (TextView) findViewById(R.id.text);
		text.setTypeface(Typeface.createFromAsset(getAssets(), "Avenir.ttc"));

		ImageButton mainBtn = (ImageButton) findViewById(R.id.action_main);
		mainBtn.setOnClickListener(this);
		ImageButton mapBtn = (ImageButton) findViewById(R.id.action_map);
		mapBtn.setOnClickListener(this);
		ImageButton infoBtn = (ImageButton) findViewById(R.id.action_info);
		// A disabled button ignores taps, so this screen never starts another copy of itself;
		// Host.tap likewise skips views that are not enabled.
		infoBtn.setEnabled(false);
		ImageButton shareBtn = (ImageButton) findViewById(R.id.action_share);
		shareBtn.setOnClickListener(this);
		ImageButton settingsBtn = (ImageButton) findViewById(R.id.action_settings);
		settingsBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so each time the screen comes back it reports the app's
		// activation again.
		AppEventsLogger.activateApp(getBaseContext(), getString(R.string.facebook_appid));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_main:
			finish();
			break;
		case R.id.action_map:
			// The map is started before finish(), so the new screen is already queued when this
			// one closes, and back from the map skips info.
			startActivity(new Intent(this, ZvMapActivity.class));
			finish();
			break;
		case R.id.action_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.zvShareText));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zvShareEmailSubject));
			// The send intent is wrapped in a chooser with a title, so the user picks the app each
			// time; Host keeps chooser intents for show() instead of opening them.
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.zvShareTitle)));
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
