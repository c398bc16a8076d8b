/*
 * Runs the app end to end through Host, using taps, swipes, back presses, seeks and waits, and
 * then checks the screen text, button states and media player state. The tests cover the saved
 * language, paging through points, audio playback with seeking and recreation, photos, texts, the
 * map and its markers, sharing, the bottom bar, and reading media from the expansion file. Every
 * test builds a fresh Host, which resets the app's static state.
 */
package com.selbetro.frontoccidental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbetro.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static String text(Host host, int id) {
		// Reads a TextView of the activity now on top of Host's stack.
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	static boolean plays(MediaPlayer player, String audio) {
		// True only when the player is playing and its source is that path; Host maps
		// expansion-file offsets back to entry names, so sources compare as paths.
		return player.isPlaying() && shadowOf(player).getDataSource().equals(DataSource.toDataSource(audio));
	}

	@Test
	public void homeListsToursInSavedLanguageAndOpensFirstPoint() throws Exception {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// Committed before Host starts the launcher, so MainActivity's onCreate already finds
		// "fr".
		context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().putString("DefaultLanguage", "fr").commit();
		Host host = new Host();
		assertTrue(host.show().contains("Circuits\n- Circuit A (exemple)\n- Circuit B (exemple)\n"));
		host.tap("Circuit B (exemple)");
		assertEquals("LE MOULIN (EXEMPLE)", text(host, R.id.poititle));
		assertTrue(host.current().findViewById(R.id.action_main).isSelected());
	}

	@Test
	public void swipingFollowsThePoints() throws Exception {
		Host host = new Host().tap("Tour A (sample)");
		// Tour A has three points, so its pager shows "page 1 of 3".
		assertTrue(host.show().contains("THE CHURCH (SAMPLE)\npage 1 of 3\nimage 320x200\n"));
		assertTrue(host.current().findViewById(R.id.action_photos).isEnabled());
		host.swipe();
		assertEquals("THE BRIDGE (SAMPLE)", text(host, R.id.poititle));
		// The photo and text buttons are enabled per point, and the second point has both turned
		// off.
		assertFalse(host.current().findViewById(R.id.action_photos).isEnabled());
		assertFalse(host.current().findViewById(R.id.action_text).isEnabled());
		host.swipe();
		assertTrue(host.show().contains("page 3 of 3\nfile:///android_asset/html/3_EN.html\n"));
		// On the third page the player view is GONE, and show() skips it.
		assertEquals(View.GONE, host.current().findViewById(R.id.playerview).getVisibility());
		// The closing screen may still be drawn, so it shows no recycled bitmap.
		View screen = host.current().getWindow().getDecorView();
		host.back();
		for (ImageView image : Host.views(screen, ImageView.class))
			assertFalse(image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void playerPlaysSeeksPausesAndEnds() throws Exception {
		// Opening tour B lands on its first point, and the player button starts the audio at once.
		Host host = new Host().tap("Tour B (sample)").tap(R.id.action_player);
		PoiActivity poi = (PoiActivity) host.current();
		assertTrue(plays(poi.player, "audios/en/04.aac"));
		assertTrue(poi.playerBtn.isSelected());
		host.waitFor(6);
		// Host makes each track 60000 ms long, so 6 seconds is 6000 / 60000 = 10 percent.
		assertEquals(10, ((SeekBar) poi.findViewById(R.id.progress_player)).getProgress());
		host.seek(50);
		// 50 percent of 60000 ms is 30000 ms.
		assertEquals(30000, poi.player.getCurrentPosition());
		host.tap(R.id.action_player);
		assertFalse(poi.player.isPlaying() || poi.playerBtn.isSelected());
		// Resuming at 30 seconds and then waiting 31 seconds passes the end of the 60-second
		// track, so playback stops and the button is deselected.
		host.tap(R.id.action_player).waitFor(31);
		assertFalse(poi.player.isPlaying() || poi.playerBtn.isSelected());
		// Turning the phone makes a new screen, and the old one stops its audio.
		host.tap(R.id.action_player);
		MediaPlayer player = poi.player;
		host.resumed.recreate();
		// END is the state of a released player, so the old screen released its player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void photosShowThePointsPhotos() throws Exception {
		Host host = new Host().tap("Tour A (sample)").tap(R.id.action_photos);
		// The first point of tour A has two photos.
		assertEquals(2, ((ViewPager) host.current().findViewById(R.id.photoview)).getAdapter().getCount());
		assertTrue(host.swipe().show().contains("page 2 of 2\nimage 320x200\n"));
		// The media loader logs under the tag "MEDIAS"; the two names must appear and the
		// not-found message must not.
		assertTrue(logged("IMAGE1/01_02.jpg") && logged("IMAGE1/01_03.jpg") && !logged("IMAGE NOT FOUND"));
		assertEquals(PoiActivity.class, host.back().current().getClass());
	}

	static boolean logged(String message) {
		// Matches by prefix, so a logged message with extra text after the name still counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MEDIAS"))
			if (item.msg.startsWith(message))
				return true;
		return false;
	}

	@Test
	public void textShowsThePointsText() throws Exception {
		Host host = new Host().tap("Tour B (sample)").swipe().tap(R.id.action_text);
		// show() starts with the activity's simple name, then the title and then the text of the
		// point.
		assertTrue(host.show().startsWith("TextActivity\nThe farm (sample)\nSample text of the farm.\n"));
		assertEquals(PoiActivity.class, host.back().current().getClass());
	}

	@Test
	public void markerOnTheMapOfEveryTourOpensThatPoint() throws Exception {
		// Opened from home with no "tourId", so the map covers every tour and its title is "Map".
		Host host = new Host().tap(R.id.action_map);
		assertEquals("Map", text(host, R.id.tourtitle));
		MediaPlayer player = ((ZvMapActivity) host.current()).player;
		assertTrue(plays(player, "audios/carte.aac"));
		host.marker("The mill (sample)");
		// Opening a point from the map releases the map's audio.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals("THE MILL (SAMPLE)", text(host, R.id.poititle));
		assertEquals("TOUR B: THE PLATEAU", text(host, R.id.tourtitle));
		assertTrue(host.current().findViewById(R.id.action_map).isSelected());
	}

	@Test
	public void languageChoiceFollowsEverywhere() throws Exception {
		// SettingsActivity returns to home after the choice, and the next assertion relies on
		// that.
		Host host = new Host().tap(R.id.action_settings).tap(R.id.action_fr);
		assertEquals("fr", host.context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).getString("DefaultLanguage", null));
		assertTrue(host.show().startsWith("MainActivity\nCircuits\n- Circuit A (exemple)\n"));
		host.tap("Circuit A (exemple)").tap(R.id.action_player);
		assertTrue(plays(((PoiActivity) host.current()).player, "audios/fr/01.aac"));
		assertTrue(host.tap(R.id.action_text).show().contains("Texte d'exemple de l'église."));
		// Back from the text, then two swipes, reach the third page, which loads the French HTML
		// file.
		assertTrue(host.back().swipe().swipe().show().contains("html/3_FR.html"));
		host.tap(R.id.action_settings).tap(R.id.action_en);
		assertTrue(host.show().startsWith("MainActivity\nTours\n- Tour A (sample)\n"));
	}

	@Test
	public void everyScreenSharesAndOpensInfo() throws Exception {
		Host host = new Host();
		// Each string goes through Host.tap(String): the tour title matches a list row, and the
		// others resolve as id names.
		for (String screen : new String[] { "Tour A (sample)", "action_map", "action_info", "action_settings" }) {
			host.tap(screen);
			assertTrue(host.tap(R.id.action_share).show().contains(
					"chooser Share with: Western Front audio guide / Discover the Western Front with its audio guide."));
			host.tap(R.id.action_info);
			assertTrue(host.show().startsWith("InfoActivity\nWestern Front audio guide: tours"));
			assertFalse(host.current().findViewById(R.id.action_info).isEnabled());
			// Home returns to MainActivity each time, which the check after the loop confirms.
			host.tap(R.id.action_main);
		}
		assertEquals(MainActivity.class, host.current().getClass());
	}

	@Test
	public void barLeadsToEveryScreen() throws Exception {
		Host host = new Host().tap(R.id.action_map);
		// Baseline count, since the launcher and the map have already logged their activations.
		int resumed = ShadowLog.getLogsForTag("AppEventsLogger").size();
		assertEquals("Map", text(host, R.id.tourtitle));
		host.tap(R.id.action_settings).tap(R.id.action_map).tap(R.id.action_info).tap(R.id.action_settings).tap(R.id.action_main);
		assertEquals(MainActivity.class, host.current().getClass());
		host.tap("Tour B (sample)").tap(R.id.action_map);
		assertEquals("Tour B (sample)", text(host, R.id.tourtitle));
		host.tap(R.id.action_main).tap("Tour B (sample)").tap(R.id.action_settings);
		assertEquals(SettingsActivity.class, host.current().getClass());
		host.tap(R.id.action_main).tap("Tour A (sample)").tap(R.id.action_back);
		assertEquals(MainActivity.class, host.current().getClass());
		// Each screen shown reports the app's activation.
		assertEquals(resumed + 13, ShadowLog.getLogsForTag("AppEventsLogger").size());
	}

	@Test
	public void expansionFileGivesStoredMedia() throws Exception {
		Host host = new Host();
		// The descriptor points into the expansion file, so its start offset is where the stored
		// AAC bytes begin.
		AssetFileDescriptor afd = Tools.getAudioFromMedias(host.context, "audios/en/02.aac");
		byte[] head = new byte[2];
		RandomAccessFile obb = new RandomAccessFile(new java.io.File("stubs", Host.OBB), "r");
		obb.seek(afd.getStartOffset());
		obb.readFully(head);
		obb.close();
		afd.close();
		// An ADTS frame starts with twelve bits set.
		assertTrue(head[0] == (byte) 0xFF && (head[1] & 0xF0) == 0xF0);
		// The stored entry is 2549 bytes long.
		assertEquals(2549, afd.getLength());
		assertEquals(320, Tools.getImageFromMedias(host.context, "2/04_02.jpg").getWidth());
		// An image name absent from the expansion file gives null rather than an exception.
		assertNull(Tools.getImageFromMedias(host.context, "2/99_01.jpg"));
	}

	@Test
	public void mapOpensWithoutTheExpansionFile() throws Exception {
		Host host = new Host();
		// The copy that Host placed in the obb directory is removed before the map opens, so the
		// map has no audio to play.
		new File(host.context.getObbDir(), Host.OBB).delete();
		assertFalse(((ZvMapActivity) host.tap(R.id.action_map).current()).player.isPlaying());
		assertEquals("Map", text(host, R.id.tourtitle));
	}
}
