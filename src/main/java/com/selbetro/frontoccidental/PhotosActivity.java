/*
 * Pages through the photos of one point. onCreate reads "tourId" and "poiId" from the extras, asks
 * DataBaseHelper for the photo names of that point, and hands them to a ViewPager. The inner
 * adapter builds each page only when the pager asks for it, loading the bitmap through
 * Tools.getImageFromMedias. Both fields are set before the adapter is attached, and the adapter
 * reads them on every call.
 */
package com.selbetro.frontoccidental;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.selbetro.database.DataBaseHelper;
import com.selbetro.utils.Tools;

import java.util.ArrayList;

/**
 * The photos of the point "poiId", one page each, read from photos/<tourId>/ in the expansion file.
 */
public class PhotosActivity extends Activity {
	/**
	 * Folder prefix for every photo path, taken from the extras rather than looked up from the
	 * point.
	 */
	int tourId;
	/**
	 * Names in photo id order; an empty list gives a pager with no pages.
	 */
	ArrayList<String> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		tourId = getIntent().getExtras().getInt("tourId");
		photos = DataBaseHelper.getHelper(getApplicationContext()).getPhotos(getIntent().getExtras().getInt("poiId"));

		ViewPager viewPager = (ViewPager) findViewById(R.id.photoview);
		viewPager.setAdapter(new PhotosAdapter());
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getBaseContext(), getString(R.string.facebook_appid));
	}

	private class PhotosAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and then added to the container by hand, as PagerAdapter
			// requires.
			View photoView = getLayoutInflater().inflate(R.layout.view_poi, null);
			ImageView img = (ImageView) photoView.findViewById(R.id.image);
			// With tourId 1 and the name "01_02.jpg", the path asked for is "1/01_02.jpg".
			img.setImageBitmap(Tools.getImageFromMedias(PhotosActivity.this, tourId + "/" + photos.get(position)));
			container.addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager drops are removed here, so only the pages it keeps stay in the
			// container.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key returned by instantiateItem, so identity is enough.
			return view == object;
		}
	}
}
