/*
 * Checks DataBaseHelper against the database built from assets. It covers three cases: the order
 * of points for one tour and for every tour, an unknown tour id, and text columns that follow a
 * language change made after the helper exists. Each test starts from a cleared singleton, so the
 * database is opened afresh rather than reused.
 */
package com.selbetro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selbetro.frontoccidental.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	@Before
	public void restart() {
		// Closes and drops the singleton, so getHelper builds a new helper for this test.
		Host.restart();
	}

	/**
	 * Prints each point as "tour.order name, ", so the ORDER BY id_tour, ord is visible in a
	 * single string.
	 */
	static String points(ArrayList<POI> pois) {
		StringBuilder s = new StringBuilder();
		for (POI p : pois)
			s.append(p.getIdTour()).append('.').append(p.getOrder()).append(' ').append(p.getName()).append(", ");
		return s.toString();
	}

	@Test
	public void pointsOfOneTourOrOfEveryTour() {
		DataBaseHelper helper = DataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
		assertEquals("2.0 The mill (sample), 2.1 The farm (sample), ", points(helper.getPOIByTour(2)));
		assertEquals("1.0 The church (sample), 1.1 The bridge (sample), 1.2 Portrait (sample), "
				+ "2.0 The mill (sample), 2.1 The farm (sample), ", points(helper.getPOIByTour(0)));
		// No tour has id 0, so getTour gives null; only getPOIByTour treats 0 as every tour.
		assertNull(helper.getTour(0));
		assertEquals(0, helper.getPhotos(2).size());
	}

	@Test
	public void textsFollowTheLanguage() {
		DataBaseHelper helper = DataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
		assertEquals("Tour A: the valley", helper.getTour(1).getIndication());
		// Changing the qualifiers changes R.string.app_language, and the same helper reads the
		// French columns on its next query.
		RuntimeEnvironment.setQualifiers("fr");
		assertEquals("Circuit A : la vallée", helper.getTour(1).getIndication());
		assertEquals("Le pont (exemple)", helper.getPOIByTour(1).get(1).getName());
		assertEquals("Texte d'exemple du moulin.", helper.getPOI(4).getText());
	}
}
