/*
 * Shows points of interest as markers on a local HTML map inside a WebView, titled with a tour or
 * with a generic map label, and plays an audio clip from the expansion file. onCreate loads the
 * tour and its point list from the database, then loads the page. When the page finishes loading,
 * addPOI pushes markers through JavaScript calls. A tapped marker comes back as a URL load whose
 * last path segment is the list index handed to goToPOI. The bottom buttons route to other screens
 * through onClick.
 */
package com.selbetro.frontoccidental;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.selbetro.database.DataBaseHelper;
import com.selbetro.database.POI;
import com.selbetro.database.Tour;
import com.selbetro.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;

public class ZvMapActivity extends Activity implements View.OnClickListener {
	WebView mMapView;
	MediaPlayer player;
	Tour tour;
	int tourId;
	ArrayList<POI> arrayOfPOI;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// A missing extra yields 0, which the class treats as the no-single-tour case: a generic
		// title here, and a per-point tour lookup in addPOI.
		tourId = getIntent().getIntExtra("tourId", 0);

		tour = DataBaseHelper.getHelper(getApplicationContext()).getTour(tourId);
		arrayOfPOI = DataBaseHelper.getHelper(getApplicationContext()).getPOIByTour(tourId);
		TextView title	 = (TextView) findViewById(R.id.tourtitle);
		Typeface font = Typeface.createFromAsset(getAssets(),"Avenir.ttc");
		title.setTypeface(font);
		// tour is only dereferenced when tourId is positive, so the 0 case never touches it.
		if(tourId>0)
			title.setText(tour.getTitle());
		else
			title.setText(getString(R.string.map));
				
		mMapView = (WebView) findViewById(R.id.mapview);
		mMapView.getSettings().setUseWideViewPort(true); 
        mMapView.getSettings().setJavaScriptEnabled(true); 
		mMapView.getSettings().setBuiltInZoomControls(true);
		mMapView.loadUrl("file:///android_asset/html/map.html");		
		mMapView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	Uri pathUri = Uri.parse(url);
		    	// The page signals a marker tap by navigating to a URL whose last segment is the
		    	// marker index; a non-numeric segment throws NumberFormatException. Returning true
		    	// keeps the WebView on the map page.
		    	int position = Integer.parseInt(pathUri.getLastPathSegment());
		    	ZvMapActivity.this.goToPOI(position);
		        return true;
		    }
		    @Override
		    public void onPageFinished(WebView view, String url){
		        // Add the POI when the page is fully loaded
		        ZvMapActivity.this.addPOI();
		    }
		});	
		
		ImageButton mainBtn = (ImageButton) findViewById(R.id.action_main);
		mainBtn.setOnClickListener(this);
		ImageButton mapBtn = (ImageButton) findViewById(R.id.action_map);
		mapBtn.setEnabled(false);		
		ImageButton infoBtn = (ImageButton) findViewById(R.id.action_info);
		infoBtn.setOnClickListener(this);	
		ImageButton shareBtn = (ImageButton) findViewById(R.id.action_share);
		shareBtn.setOnClickListener(this);
		ImageButton settingsBtn = (ImageButton) findViewById(R.id.action_settings);
		settingsBtn.setOnClickListener(this);
		
		try {
			player = new MediaPlayer();
			// Any failure here is only printed, which leaves the player created but silent.
			AssetFileDescriptor afd = Tools.getAudioFromMedias(this, "audios/carte.aac");
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		// The player is released and nulled here, and onStart does not recreate it, so the clip
		// does not play again after the activity returns from the background.
		if(player != null){
			player.stop();
			player.release();
			player = null;
		}
	}
	
	/*
	 * The facebook tracking
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  AppEventsLogger.activateApp(getBaseContext(), getString(R.string.facebook_appid));
	}
	
	/**
	 * Existing markers are cleared first, so a repeated page load does not duplicate them. Points
	 * with a zero latitude or longitude are skipped, and the map is then fitted to the markers.
	 * Each marker's id is the point's index in arrayOfPOI, which is the value goToPOI later
	 * receives.
	 */
	public void addPOI(){
		mMapView.loadUrl("javascript:deleteMarkers()");
		for(POI p: arrayOfPOI){	
			if(p.getLatitude() != 0 && p.getLongitude() != 0){
				String tourName;
				
				if(tourId == 0){
					Tour t = DataBaseHelper.getHelper().getTour(p.getIdTour());
					tourName = t.getIndication();
				}else{
					tourName = tour.getIndication();
				}
				
				// Names are placed inside single-quoted JavaScript literals, so quotes are
				// escaped. For example, L'Eau becomes L\'Eau.
				String jsPoiName = p.getName().replace("'", "\\'");
				String jsTourName = tourName.replace("'", "\\'");
				
				mMapView.loadUrl("javascript:setMarker(" + arrayOfPOI.indexOf(p) + ", '" + jsPoiName + "', '" + jsTourName + "', "
					+ p.getLatitude() + ", " + p.getLongitude() + ");");
			}
		}
		mMapView.loadUrl("javascript:fitBounds()");
	}

	public void goToPOI(int position) {
		Intent intent = new Intent(this,PoiActivity.class);
		Bundle bundle = new Bundle();
		// The tour id comes from the point rather than tourId, so the 0 case still opens the right
		// tour. The selected value is the point's order within that tour.
		bundle.putInt("tourId", arrayOfPOI.get(position).getIdTour());
		bundle.putInt("selected", arrayOfPOI.get(position).getOrder());
		bundle.putString("access", "map");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();			
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Main only closes this screen. Info and settings open their screen and close this
			// one. Share opens a chooser and keeps the map open.
			case R.id.action_main:
				finish();
			break;
			case R.id.action_info:
				Intent intent = new Intent(this,InfoActivity.class);
				startActivity(intent);
				finish();
			break;
			case R.id.action_share:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.zvShareText));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zvShareEmailSubject));
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.zvShareTitle)));
			break;
			case R.id.action_settings:
				intent = new Intent(this,SettingsActivity.class);
				startActivity(intent);
				finish();
			break;
			default:
			break;
		}
	}
}
