/*
 * Shows one point's text under the title passed in "title", which is set in the MarkerFelt font.
 * The text is read again through getPOI, so it follows the language in force when the screen
 * opens. "poiId" must name an existing point, since getPOI takes the first row returned.
 */
package com.selbetro.frontoccidental;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.selbetro.database.DataBaseHelper;

/**
 * The text of the point "poiId" under its "title", in the current language.
 */
public class TextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		Bundle extras = getIntent().getExtras();

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(extras.getString("title"));
		title.setTypeface(Typeface.createFromAsset(getAssets(), "MarkerFelt.ttc"));

		TextView text = (TextView) findViewById(R.id.text);
		text.setText(DataBaseHelper.getHelper(getApplicationContext()).getPOI(extras.getInt("poiId")).getText());
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getBaseContext(), getString(R.string.facebook_appid));
	}
}
