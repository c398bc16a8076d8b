/*
 * Lets the user switch the app language between French and English and move to the other main
 * screens. Choosing a language stores it in the "AppPreferences" shared preferences under
 * "DefaultLanguage", sets the default locale and the resources configuration, then starts
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP and closes this screen. The map and info tabs also
 * close this screen, the main tab just finishes it, and share opens a chooser with a plain-text
 * message.
 */
package com.selbetro.frontoccidental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import java.util.Locale;

public class SettingsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "Avenir.ttc");
        Typeface buttonFont = Typeface.createFromAsset(getAssets(), "MarkerFelt.ttc");
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setTypeface(titleFont);

        TextView languageTitle = (TextView)findViewById(R.id.language_title);
        languageTitle.setTypeface(titleFont);

        Button frBtn = (Button)findViewById(R.id.action_fr);
        frBtn.setTypeface(buttonFont);
        frBtn.setOnClickListener(this);
        
        Button enBtn = (Button)findViewById(R.id.action_en);
        enBtn.setTypeface(buttonFont);
        enBtn.setOnClickListener(this);
	    
        ImageButton mainBtn = (ImageButton)findViewById(R.id.action_main);
        mainBtn.setOnClickListener(this);
        ImageButton mapBtn = (ImageButton)findViewById(R.id.action_map);
        mapBtn.setOnClickListener(this);
       
        ImageButton infoBtn = (ImageButton)findViewById(R.id.action_info);
        infoBtn.setOnClickListener(this);
        ImageButton shareBtn = (ImageButton)findViewById(R.id.action_share);
        shareBtn.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
	  super.onResume();
	  
      AppEventsLogger.activateApp(getBaseContext(), getString(R.string.facebook_appid));
	}

	@Override
	public void onBackPressed() {
    	super.onBackPressed();
        finish();
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.action_main:
            // Finishing returns to whichever screen lies below in the task.
            finish();
		    break;
		case R.id.action_map:
			// Unlike the map tab in PoiActivity, no "tourId" extra is passed here.
			Intent mapIntent = new Intent(this,ZvMapActivity.class); 
	 		startActivity(mapIntent);
            finish();
		    break;
		case R.id.action_info:
			Intent infoIntent = new Intent(this, InfoActivity.class);
	        startActivity(infoIntent);
            finish();
		    break;
		case R.id.action_share:
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,getResources().getString(R.string.zvShareText));
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getResources().getString(R.string.zvShareEmailSubject));
            startActivity(Intent.createChooser(shareIntent,getResources().getString(R.string.zvShareTitle)));
			break;
		case R.id.action_fr:
	        setLanguage("fr");
	        break;
		case R.id.action_en:
	        setLanguage("en");
			
			break;
		default:
			break;
		}
	}

	/**
	 * commit writes the preference synchronously, so it is stored before MainActivity is started.
	 * updateConfiguration applies the locale to this app's resources at once, and CLEAR_TOP
	 * removes activities above an existing MainActivity in the task before this screen finishes.
	 */
	public void setLanguage(String language) {
        SharedPreferences appSettings = getSharedPreferences("AppPreferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor =  appSettings.edit();
        prefEditor.putString("DefaultLanguage", language);
        prefEditor.commit();
        
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
	}

}
