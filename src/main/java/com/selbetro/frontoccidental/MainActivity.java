/*
 * Applies the saved language to the locale before anything is inflated or queried, then lists the
 * tour titles and wires the bottom bar. Because DataBaseHelper reads R.string.app_language at each
 * query, the same locale change decides both the layout strings and the database columns. Tapping
 * a row opens PoiActivity with the tour's id. The bar opens map, info and settings, or the share
 * chooser. Home is never finished, so back from those screens returns here.
 */
package com.selbetro.frontoccidental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.selbetro.database.DataBaseHelper;
import com.selbetro.database.Tour;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Home screen: the tours, in the language saved by SettingsActivity. A tapped tour opens its first
 * point.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Kept in the same order as the adapter's titles, so a list position indexes this list
	 * directly.
	 */
	ArrayList<Tour> tours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the language was never saved; the device locale is then left as it is.
		String language = getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).getString("DefaultLanguage", null);
		if (language != null) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration configuration = new Configuration();
			configuration.locale = locale;
			// This must come before setContentView and getTours. With "fr" saved, the layout title
			// reads "Circuits" and the rows come from the French columns, for example "Circuit A
			// (exemple)".
			getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		}
		setContentView(R.layout.activity_main);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(Typeface.createFromAsset(getAssets(), "Avenir.ttc"));

		// The first call creates the single helper from the application context; later calls
		// return the same one.
		tours = DataBaseHelper.getHelper(getApplicationContext()).getTours();
		ArrayList<String> titles = new ArrayList<String>();
		for (Tour t : tours)
			titles.add(t.getTitle());
		ListView list = (ListView) findViewById(R.id.tours);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);

		ImageButton mainBtn = (ImageButton) findViewById(R.id.action_main);
		// Home is marked selected and gets no listener, so tapping it here does nothing.
		mainBtn.setSelected(true);
		ImageButton mapBtn = (ImageButton) findViewById(R.id.action_map);
		mapBtn.setOnClickListener(this);
		ImageButton infoBtn = (ImageButton) findViewById(R.id.action_info);
		infoBtn.setOnClickListener(this);
		ImageButton shareBtn = (ImageButton) findViewById(R.id.action_share);
		shareBtn.setOnClickListener(this);
		ImageButton settingsBtn = (ImageButton) findViewById(R.id.action_settings);
		settingsBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getBaseContext(), getString(R.string.facebook_appid));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PoiActivity.class);
		Bundle bundle = new Bundle();
		// position indexes tours, because titles was built from tours in the same order; for
		// example row 1 gives the id of the second tour.
		bundle.putInt("tourId", tours.get(position).getId());
		bundle.putInt("selected", 0);
		bundle.putString("access", "main");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_map:
			// No "tourId": the map of every tour.
			startActivity(new Intent(this, ZvMapActivity.class));
			break;
		case R.id.action_info:
			startActivity(new Intent(this, InfoActivity.class));
			break;
		case R.id.action_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.zvShareText));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zvShareEmailSubject));
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.zvShareTitle)));
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			break;
		}
	}
}
