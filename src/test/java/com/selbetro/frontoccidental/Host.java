/*
 * Drives the app as a user would. The constructor resets static state, copies the stub expansion
 * file into the app's obb directory, and teaches the media shadows each track's name and duration.
 * It then opens the launch intent. Every action ends in settle(), which mirrors Android's back
 * stack: it runs pending work, closes finishing activities, opens started ones, and resumes the
 * top one if none is resumed. show() renders the visible views of the top screen as text lines.
 * stack and resumed are shared by all actions: the last entry of stack is the top, and resumed is
 * null only between a close and the next settle.
 */
package com.selbetro.frontoccidental;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbetro.database.DataBaseHelper;
import com.selbetro.utils.Tools;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the phone for the app under Robolectric: puts the expansion file where Google Play puts it,
 * starts the launcher activity, then taps, swipes and presses back as a user does, keeping the
 * activity stack. The map page is not rendered: its markers are read from the page's setMarker calls.
 */
public class Host {
	/**
	 * The same file name is used under stubs/ and in the app's obb directory.
	 */
	static final String OBB = "main.13.com.selbetro.frontoccidental.obb";
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Bottom of the back stack first, top last; current() reads the last entry.
	 */
	final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	ActivityController<? extends Activity> resumed;
	/**
	 * The last chooser intent started; show() prints it once and then clears it.
	 */
	Intent chooser;

	public Host() throws Exception {
		restart();
		// Gives the shadow environment an external storage directory.
		ShadowEnvironment.addExternalDir("sdcard");
		Files.copy(new File("stubs", OBB).toPath(), new File(context.getObbDir(), OBB).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The media player knows a track of the expansion file by its name, and every track as one
		// minute long.
		HashMap<Long, String> names = new HashMap<Long, String>();
		// getDataOffset is where an entry's bytes start inside the zip; a descriptor into the OBB
		// carries that offset, so the map turns it back into a name such as "audios/en/02.aac".
		try (ZipFile zip = ZipFile.builder().setFile(new File("stubs", OBB)).get()) {
			for (ZipArchiveEntry entry : Collections.list(zip.getEntries()))
				names.put(entry.getDataOffset(), entry.getName());
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> names.get(offset));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Each test is a new start of the app, so what the last one kept in static fields goes. */
	public static void restart() {
		// The old database is closed before its reference is dropped, so no connection from the
		// previous test stays open.
		if (DataBaseHelper.getHelper() != null)
			DataBaseHelper.getHelper().close();
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "helper", null);
		// Tools' cached expansion file is cleared too, alongside the helper.
		ReflectionHelpers.setStaticField(Tools.class, "expansionFile", null);
	}

	Activity current() {
		// Null once every activity has closed; show() then prints "(closed)".
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	void open(Intent intent) throws Exception {
		// With CLEAR_TOP, the first matching activity from the bottom and every activity above it
		// are closed. For example, with home, point and settings on the stack, opening home closes
		// all three, and a fresh home opens.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
			for (int i = 0; i < stack.size(); i++)
				if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName()))
					while (stack.size() > i)
						close(stack.get(stack.size() - 1));
		// The screen being covered is paused and stopped first, as Android does before the new one
		// resumes.
		if (resumed != null)
			resumed.pause().stop();
		// setup() takes the new activity through create, start and resume, so it becomes the
		// resumed one.
		resumed = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		stack.add(resumed);
		// The pages of the screen finish loading.
		for (WebView web : views(current().getWindow().getDecorView(), WebView.class))
			if (shadowOf(web).getWebViewClient() != null)
				shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	void close(ActivityController<? extends Activity> c) {
		// Only the resumed activity needs pause and stop; the others were stopped when they were
		// covered.
		if (c == resumed) {
			c.pause().stop();
			resumed = null;
		}
		// destroy() runs each activity's onDestroy, which is how the recreation test sees the old
		// player released.
		c.destroy();
		stack.remove(c);
	}

	/** What follows a user's action: finished activities close, started ones open. */
	void settle() throws Exception {
		// Runs posted work first, so the effects of a click, such as startActivity or finish, have
		// happened.
		ShadowLooper.idleMainLooper();
		ArrayList<Intent> started = new ArrayList<Intent>();
		// Adding each intent at the front reverses the order in which the shadow hands them back.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			started.add(0, i);
		// Closing runs from the top down. Finishing screens go before anything opens, so
		// InfoActivity's start-map-then-finish leaves the map directly above home.
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).get().isFinishing())
				close(stack.get(i));
		for (Intent intent : started)
			if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
				chooser = intent;
			else
				open(intent);
		// When the top closed and nothing new opened, the screen below restarts and resumes; for
		// example, back from the text screen to the point screen.
		if (resumed == null && !stack.isEmpty())
			(resumed = stack.get(stack.size() - 1)).restart().resume();
	}

	public Host tap(int id) throws Exception {
		View v = current().findViewById(id);
		// A disabled view is not clicked, as a real tap would do nothing, but settle still runs.
		if (v.isEnabled())
			v.performClick();
		settle();
		return this;
	}

	public Host tap(String text) throws Exception {
		// A string that names an id resource taps that view, for example "action_map". 0 means no
		// such id, and list rows are then matched by their text, for example "Tour A (sample)".
		int id = context.getResources().getIdentifier(text, "id", context.getPackageName());
		if (id != 0)
			return tap(id);
		for (ListView list : views(current().getWindow().getDecorView(), ListView.class))
			for (int i = 0; i < list.getCount(); i++)
				if (list.getItemAtPosition(i).toString().equals(text))
					list.performItemClick(null, i, i);
		settle();
		return this;
	}

	public Host swipe() throws Exception {
		ViewPager pager = views(current().getWindow().getDecorView(), ViewPager.class).get(0);
		// Moves the first pager found one page on; ViewPager clamps the index, so swiping on the
		// last page stays there.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		settle();
		return this;
	}

	public Host back() throws Exception {
		// The default back behaviour finishes the activity, and settle() then closes it and
		// resumes the one below.
		current().onBackPressed();
		settle();
		return this;
	}

	public Host seek(int percent) throws Exception {
		SeekBar bar = views(current().getWindow().getDecorView(), SeekBar.class).get(0);
		// Wrapping setProgress in start and stop tracking makes the listener see a user drag;
		// seek(50) leaves the bar at 50.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(percent);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		settle();
		return this;
	}

	public Host waitFor(int seconds) throws Exception {
		// Advances the main looper's clock by that many seconds, running every task that falls
		// due.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		settle();
		return this;
	}

	/** A tap on the map's marker of that point. */
	public Host marker(String name) throws Exception {
		WebView web = views(current().getWindow().getDecorView(), WebView.class).get(0);
		Matcher m = Pattern.compile("setMarker\\((\\d+), '" + Pattern.quote(name) + "'").matcher(loaded(web));
		m.find();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/poi/" + m.group(1));
		settle();
		return this;
	}

	static String loaded(WebView web) {
		// The Page shadow of a WebView keeps the text the page was given, which stands in for the
		// rendered map.
		return ((Page) Shadow.extract(web)).loaded.toString();
	}

	/** The screen as text: one line a view that shows something. */
	public String show() {
		if (current() == null)
			return "(closed)";
		StringBuilder screen = new StringBuilder(current().getClass().getSimpleName()).append('\n');
		show(current().getWindow().getDecorView(), screen);
		screen.append('\n');
		// Only the two screen types that own a player are checked; every other screen prints no
		// playing line.
		MediaPlayer player = current() instanceof PoiActivity ? ((PoiActivity) current()).player
				: current() instanceof ZvMapActivity ? ((ZvMapActivity) current()).player : null;
		if (player != null && player.isPlaying())
			screen.append("playing ").append(ReflectionHelpers.<String>getField(shadowOf(player).getDataSource(), "dataSource")).append('\n');
		if (chooser != null) {
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			screen.append("chooser ").append(chooser.getStringExtra(Intent.EXTRA_TITLE)).append(": ")
					.append(share.getStringExtra(Intent.EXTRA_SUBJECT)).append(" / ").append(share.getStringExtra(Intent.EXTRA_TEXT)).append('\n');
			chooser = null;
		}
		return screen.toString();
	}

	void show(View v, StringBuilder screen) {
		// Returning here also skips the view's children, so a GONE panel hides everything inside
		// it.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Image buttons print on one line as "[name selected disabled] ", with each flag present
		// only when it holds.
		if (v instanceof ImageButton)
			screen.append('[').append(context.getResources().getResourceEntryName(v.getId()))
					.append(v.isSelected() ? " selected" : "").append(v.isEnabled() ? "" : " disabled").append("] ");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			screen.append(((TextView) v).getText()).append('\n');
		else if (v instanceof SeekBar)
			screen.append("progress ").append(((SeekBar) v).getProgress()).append("%\n");
		else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			screen.append("image ").append(((ImageView) v).getDrawable().getIntrinsicWidth()).append('x')
					.append(((ImageView) v).getDrawable().getIntrinsicHeight()).append('\n');
		else if (v instanceof WebView)
			screen.append(loaded((WebView) v));
		else if (v instanceof ListView) {
			Adapter items = ((ListView) v).getAdapter();
			for (int i = 0; i < items.getCount(); i++)
				screen.append("- ").append(items.getItem(i)).append('\n');
		}
		// A pager prints "page x of y", then only the child at the current position, because it
		// also keeps neighbouring pages as children.
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			screen.append("page ").append(pager.getCurrentItem() + 1).append(" of ").append(pager.getAdapter().getCount()).append('\n');
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pagePosition(pager, pager.getChildAt(i)) == pager.getCurrentItem())
					show(pager.getChildAt(i), screen);
		} else if (v instanceof ViewGroup && !(v instanceof ListView) && !(v instanceof WebView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				show(((ViewGroup) v).getChildAt(i), screen);
	}

	static int pagePosition(ViewPager pager, View child) {
		// infoForChild is an internal ViewPager method reached by reflection; its ItemInfo holds
		// the page position of that child.
		Object item = ReflectionHelpers.callInstanceMethod(pager, "infoForChild", ClassParameter.from(View.class, child));
		return ReflectionHelpers.<Integer>getField(item, "position");
	}

	/**
	 * Depth first in tree order with the root itself included, so get(0) is the first match from
	 * the top of the screen.
	 */
	static <T extends View> ArrayList<T> views(View v, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return found;
	}
}
