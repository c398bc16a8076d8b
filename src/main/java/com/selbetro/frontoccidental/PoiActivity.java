/*
 * Shows the points of interest of one tour as swipeable pages and plays the current point's audio
 * guide from the app's assets. Each page is either an HTML page in a WebView (portrait points) or
 * a photo. onCreate loads the tour and its points from DataBaseHelper using the intent extras and
 * wires POIAdapter and the page indicator to the ViewPager. A page change moves currentPOI and
 * rebuilds the player through initPlayer. The MediaPlayer, CountDownTimer and seek bar share
 * state: play starts the player and the timer, pause and stopPlayer cancel the timer, and the
 * timer pushes the playback position to the seek bar once a second.
 */
package com.selbetro.frontoccidental;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.viewpagerindicator.CirclePageIndicator;
import com.selbetro.database.DataBaseHelper;
import com.selbetro.database.POI;
import com.selbetro.database.Tour;
import com.selbetro.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

public class PoiActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    POI currentPOI;
    /**
     * Index into arrayOfPOI of the shown page, kept in step with the pager by
     * ZvPageChangeListener.
     */
    int currentPage;
    int tourId;
    Tour tour;

    ArrayList<POI> arrayOfPOI;
    RelativeLayout playerView;
    CirclePageIndicator pageIndicator;
    TextView title;
    ViewPager viewPager;
    /**
     * Stays null until the play button, the seek bar or a page change first calls initPlayer.
     */
    MediaPlayer player;
    /**
     * Non-null only while playback progress is being pushed to the seek bar.
     */
    CountDownTimer timer;
    SeekBar playerTimeProgress;
    ImageButton photosBtn;
    ImageButton playerBtn;
    ImageButton textBtn;
	
	@SuppressLint("DefaultLocale")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi);
        // Expects the extras "tourId", "selected" (an index into the tour's point list) and
        // "access"; "access" must be present because it is compared at the end of onCreate.
        tourId = getIntent().getExtras().getInt("tourId");
        currentPage = getIntent().getExtras().getInt("selected");
        String access = getIntent().getExtras().getString("access");
        
        tour = DataBaseHelper.getHelper(getApplicationContext()).getTour(tourId);
        arrayOfPOI = DataBaseHelper.getHelper(getApplicationContext()).getPOIByTour(tourId);
        // "selected" must be a valid index into the tour's list, or get throws.
        currentPOI = arrayOfPOI.get(currentPage);

        ImageButton backBtn = (ImageButton) findViewById(R.id.action_back);
        backBtn.setOnClickListener(this);

        Typeface font = Typeface.createFromAsset(getAssets(), "MarkerFelt.ttc");
        title = (TextView) findViewById(R.id.poititle);
        title.setText(currentPOI.getName().toUpperCase());
        title.setTypeface(font);

        TextView subtitle = (TextView) findViewById(R.id.tourtitle);
        subtitle.setText(tour.getIndication().toUpperCase());
        subtitle.setTypeface(font);

        POIAdapter poiAdapter = new POIAdapter();
        viewPager = (ViewPager) findViewById(R.id.poiview);
        viewPager.setAdapter(poiAdapter);
        viewPager.setOffscreenPageLimit(1);
        // Set after setAdapter so the pager opens on the selected point rather than the first.
        viewPager.setCurrentItem(currentPage);

        pageIndicator = (CirclePageIndicator)findViewById(R.id.pageIndicator);
        pageIndicator.setFillColor(Color.parseColor("#FFFFFF"));
        pageIndicator.setPageColor(Color.parseColor("#000000"));
        pageIndicator.setStrokeWidth(0);
        pageIndicator.setRadius(8);
        pageIndicator.setViewPager(viewPager);
        // The listener goes on the indicator, not the pager, because setViewPager makes the
        // indicator the pager's own listener and it relays page changes to this one.
        pageIndicator.setOnPageChangeListener(new ZvPageChangeListener());
        
        playerView = (RelativeLayout)findViewById(R.id.playerview);
        playerBtn  = (ImageButton)findViewById(R.id.action_player);
        playerBtn.setOnClickListener(this);

        playerTimeProgress = (SeekBar)findViewById(R.id.progress_player);
        // Progress runs 0 to 100 as a percentage of the track; dragging pauses playback and
        // releasing seeks, then resumes.
        playerTimeProgress.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener()
        {
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        	{
        		
        	}
        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) 
        	{
        		pause();
        	}
        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) 
        	{
        		// the seek bar may be moved before the player has been created
        		if (player == null) {
        			initPlayer();
        		}
        		// The percentage is scaled to milliseconds, e.g. progress 25 with a 200000 ms
        		// track seeks to 0.25 * 200000 = 50000 ms.
        		int msec = (int)(((playerTimeProgress.getProgress()/100.0f) * player.getDuration()));
        		player.seekTo(msec); play();
        	}
        });
        
        photosBtn = (ImageButton) findViewById(R.id.action_photos);
        photosBtn.setOnClickListener(this);

        textBtn = (ImageButton) findViewById(R.id.action_text);
        textBtn.setOnClickListener(this);

        ImageButton mainBtn = (ImageButton) findViewById(R.id.action_main);
        mainBtn.setOnClickListener(this);

        ImageButton mapBtn = (ImageButton) findViewById(R.id.action_map);
        mapBtn.setOnClickListener(this);

        ImageButton infoBtn = (ImageButton) findViewById(R.id.action_info);
        infoBtn.setOnClickListener(this);

        ImageButton shareBtn = (ImageButton) findViewById(R.id.action_share);
        shareBtn.setOnClickListener(this);

        ImageButton settingsBtn = (ImageButton) findViewById(R.id.action_settings);
        settingsBtn.setOnClickListener(this);

        // "access" only decides which bottom tab shows as selected; any value other than "map"
        // selects the main tab.
        if (access.equalsIgnoreCase("map")) {
            mainBtn.setSelected(false);
            mapBtn.setSelected(true);
        }
        else {
            mainBtn.setSelected(true);
            mapBtn.setSelected(false);
        }
        
        // Flags each point with whether it has photos, one database query per point; the flag
        // later decides whether the photos button is enabled.
        for (POI p:arrayOfPOI) {
        	if (DataBaseHelper.getHelper(getApplicationContext()).getPhotos(p.getIdPOI()).size() == 0) {
        		p.setPhotos(false);
        	} else {
        		p.setPhotos(true);
        	}
        }
        
        // Portrait points show only HTML, so photos, text, the player bar and the indicator are
        // turned off; onPageSelected applies the same rule on each swipe.
        if (currentPOI.isPortrait()) {
        	photosBtn.setEnabled(false);
        	textBtn.setEnabled(false);
        	playerView.setVisibility(View.GONE);
        	pageIndicator.setVisibility(View.GONE);
        }
        else {
        	photosBtn.setEnabled(currentPOI.hasPhotos());
        	textBtn.setEnabled(currentPOI.hasText());
        	playerView.setVisibility(View.VISIBLE);
        	pageIndicator.setVisibility(View.VISIBLE);
        }
    }
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        finish();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity goes; finish also calls stopPlayer, and a second
        // call does nothing because player is then null.
        stopPlayer();
        super.onDestroy();
    }
    
	@Override
  	public void onResume() {
      super.onResume();
      AppEventsLogger.activateApp(getBaseContext(), getString(R.string.facebook_appid));
  	}
	
    @Override
    public void onClick(View v) 
    {
        switch(v.getId()) {
        	case R.id.action_back:
            // The back arrow and the main tab both leave this screen the same way.
            case R.id.action_main:
                onBackPressed();
                break;
            case R.id.action_photos: {
            	Intent intent = new Intent(this, PhotosActivity.class); 
            	Bundle bundle = new Bundle();
            	bundle.putInt("tourId", currentPOI.getIdTour());
            	bundle.putInt("poiId", currentPOI.getIdPOI());
            	intent.putExtras(bundle);
            	startActivity(intent);
            }
            break;
            
            case R.id.action_text: {
            	Intent intent = new Intent(this, TextActivity.class); 
            	Bundle bundle = new Bundle();
            	bundle.putInt("poiId", currentPOI.getIdPOI());
            	bundle.putString("title", currentPOI.getName());
            	intent.putExtras(bundle);
            	startActivity(intent);
            }
            break;
            
            case R.id.action_map: {
                Intent intent = new Intent(this,ZvMapActivity.class); 
                Bundle bundle = new Bundle();
                bundle.putInt("tourId", tourId);

                intent.putExtras(bundle);
            	startActivity(intent);
            	// The map, info and settings tabs replace this screen by finishing it after
            	// starting the next one.
            	finish();
            }
            break;
            case R.id.action_info:
            	Intent intent = new Intent(this, InfoActivity.class);
            	startActivity(intent);
                finish();
            	break;

            case R.id.action_share: {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.zvShareText));
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.zvShareEmailSubject));
                startActivity(Intent.createChooser(shareIntent,getResources().getString(R.string.zvShareTitle)));
                
            }
            break;
            
            case R.id.action_settings: {
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                finish();
            }
            break;
            
            case R.id.action_player: {
            	// The first tap builds and starts a player; later taps toggle between pause and
            	// play.
            	if (player == null) {
            		timer = null;
            		initPlayer();
                    play();
            	} else if (player.isPlaying()) {
                	pause();
                } else {
                	play();
                }
            	break;
            }

            default:
            break;
        }
    }

    @Override
    public void finish() {
        // Bitmaps and the player are released while the pager still holds its pages, before the
        // activity itself finishes.
        cleanMemory();
        stopPlayer();

        super.finish();
    }
	
	/**
	 * Recycles the bitmap of every live page, once its image view has let go of it, so the closing
	 * screen can still be drawn. Children are added at index 0, so child i is not page i. getChildAt
	 * returns null past the few live children, hence the null check.
	 */
	private void cleanMemory() {
        for (int i=0; i<arrayOfPOI.size();i++) {
            View item = viewPager.getChildAt(i);
            if (item!=null) {
            	System.out.println("CLEAN VIEW "+i);
                ImageView img = (ImageView) item.findViewById(R.id.image);
                if (img!=null) {
                    Drawable drawable = img.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        img.setImageDrawable(null);
                        bitmap.recycle();
                    }
                }
            }

        }

	}

	/**
	 * Releases any previous player and prepares a new one for currentPOI, reading assets at
	 * audios/<app_language in lower case>/<point id as two digits>.aac; e.g. language "fr" and id
	 * 7 give audios/fr/07.aac. Any failure in loading or preparing is printed and swallowed. The
	 * button is deselected because the new player is not playing yet.
	 */
	public void initPlayer() {
    	if (player != null) {
    	  	player.stop();
    	  	player.release();
    	  	player = null;
    	}
    	playerBtn.setSelected(false);
    	
		try {
			player = new MediaPlayer();
			String language = getString(R.string.app_language).toLowerCase(Locale.getDefault());
			String format = "audios/"+language+"/%1$02d.aac";
			String audioName = String.format(format,currentPOI.getIdPOI());
			System.out.println(audioName);
			AssetFileDescriptor afd = Tools.getAudioFromMedias(this,audioName);
			player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close();
			player.setOnCompletionListener(this);
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Creates the player if needed and starts it only when it is not already playing, so a second
	 * call neither restarts the track nor a second timer. After a completion, start plays the
	 * track again from the beginning.
	 */
	public void play() {
		if (player == null) {
			initPlayer();
		}
		if (!player.isPlaying()) {
	        playerBtn.setSelected(true);
	        player.start();
	        timerStart();
		}
	}
	
	/**
	 * Does nothing unless audio is playing; cancelling the timer stops seek bar updates while
	 * paused.
	 */
	public void pause() {
		if (player != null && player.isPlaying()) {
	        playerBtn.setSelected(false);
	        player.pause();
	        
	        if (timer != null) {
	        	timer.cancel();
	        	timer = null;
	        }
		}
	}

	/**
	 * The countdown runs for the remaining playback time and ticks each second, so player must
	 * already exist. Each tick sets the bar to the position as a percentage, e.g. 30000 of 120000
	 * ms gives 25. When the countdown ends, the bar returns to 0.
	 */
	public void timerStart() {
    	if (timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    	timer = new CountDownTimer(player.getDuration() - player.getCurrentPosition(), 1000) {
    	     public void onTick(long millisUntilFinished) {
    	    	 float pos = 100.0f * ((float)player.getCurrentPosition()/player.getDuration());
    	    	 playerTimeProgress.setProgress((int)pos);
    	     }

    	     public void onFinish() {
    	    	 playerTimeProgress.setProgress(0);
    	     }
    	};
    	timer.start();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the current player affects the button; completion leaves the player allocated so
		// the next tap replays it.
		if (mp==player)
			playerBtn.setSelected(false);
	}
	
	/**
	 * Can be called repeatedly; with no player and no timer it does nothing.
	 */
	public void stopPlayer() {
	    if (player != null) {
	        player.stop();
	        player.release();
	        player = null;
	        playerBtn.setSelected(false);
	    }
	    if (timer!=null) {
    		timer.cancel();
    		timer = null;
    	}
	}
	
    /**
     * One page per point, built on demand; with an offscreen limit of 1 only the current page and
     * its neighbours are alive.
     */
    private class POIAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return arrayOfPOI.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View poiView;

            LayoutInflater inflater = (LayoutInflater)
                    container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Portrait pages load html/<id>_<language>.html from assets with JavaScript enabled,
            // the language upper-cased under French locale rules; e.g. id 12 and "en" give
            // html/12_EN.html.
            if (arrayOfPOI.get(position).isPortrait()) {
            	poiView = inflater.inflate(R.layout.view_perso, null);
            	WebView text = (WebView)poiView.findViewById(R.id.text);
            	text.getSettings().setJavaScriptEnabled(true);
            	System.out.println(arrayOfPOI.get(position).getIdPOI()+".html");
            	text.loadUrl("file:///android_asset/html/"+arrayOfPOI.get(position).getIdPOI() + "_" + getString(R.string.app_language).toUpperCase(Locale.FRANCE)+".html");

                ((ViewPager) container).addView(poiView, 0);
            	
            }
            else {
                poiView = inflater.inflate(R.layout.view_poi, null);

                ImageView img = (ImageView) poiView.findViewById(R.id.image);
                
                // The photo index is the point's number minus 1, with number 0 also giving 0; e.g.
                // tour 3 and number 5 give 3/04_01.jpg, while numbers 0 and 1 both give 00.
                int photoIndex = arrayOfPOI.get(position).getNumber() - 1;
                if (photoIndex==-1) photoIndex = photoIndex + 1;
                String format = arrayOfPOI.get(position).getIdTour()+"/%1$02d_01.jpg";
                String imgName = String.format(format,photoIndex);
                System.out.println(imgName);
                img.setImageBitmap(getImageFromMedias(imgName));

                ((ViewPager) container).addView(poiView, 0);
            }


            return poiView;
        }

        /**
         * Photo pages have their bitmap recycled before removal, so memory is freed as pages leave
         * the offscreen window; portrait pages are only removed.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        	System.out.println("POI DESTROY ITEM");
        	if (!arrayOfPOI.get(position).isPortrait()) {
        		ImageView img = (ImageView)((View) object).findViewById(R.id.image);
	        	Drawable drawable = img.getDrawable();
	            if (drawable instanceof BitmapDrawable) {
	                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	                Bitmap bitmap = bitmapDrawable.getBitmap();
	                bitmap.recycle();
	            }
        	}
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is its own key, as returned by instantiateItem.
            return view == object;
        }
        
		@Override
		public void finishUpdate(View container) { }

		@Override
		public Parcelable saveState() {
			// No state is saved; pages are rebuilt from arrayOfPOI.
			return null;
		}

		@Override
		public void startUpdate(View container) { }
    }

    /**
     * Keeps currentPage, currentPOI, the title and the buttons in step with the swiped page, and
     * rebuilds the player for the new point, which stops audio of the previous one.
     */
    private class ZvPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @SuppressLint("DefaultLocale")
		@Override
        public void onPageSelected(int position) {
            currentPage = position;

            currentPOI = arrayOfPOI.get(currentPage);

            title.setText(currentPOI.getName().toUpperCase());
            if (currentPOI.isPortrait()) {
            	photosBtn.setEnabled(false);
            	textBtn.setEnabled(false);
            	playerView.setVisibility(View.GONE);
            	pageIndicator.setVisibility(View.GONE);
            }
            else {
            	photosBtn.setEnabled(currentPOI.hasPhotos());
            	textBtn.setEnabled(currentPOI.hasText());
            	playerView.setVisibility(View.VISIBLE);
            	pageIndicator.setVisibility(View.VISIBLE);
            }
            initPlayer();
        }

    }

    /**
     * Loads page photos through Tools, using this activity as the context.
     */
    private Bitmap getImageFromMedias(String image){
    	return Tools.getImageFromMedias(this,image);
    }
    
}
