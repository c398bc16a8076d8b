package com.selbetro.frontoccidental;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and prints each screen. -Dsteps lists what the user does, separated by ";": the id
 * of a button (action_map) or the text of a list item to tap, "swipe", "back", "seek 50",
 * "wait 5" (seconds), or "marker <name>" for a point on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		System.out.println(host.show());
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty())
				continue;
			if (step.equals("swipe"))
				host.swipe();
			else if (step.equals("back"))
				host.back();
			else if (step.startsWith("seek "))
				host.seek(Integer.parseInt(step.substring(5)));
			else if (step.startsWith("wait "))
				host.waitFor(Integer.parseInt(step.substring(5)));
			else if (step.startsWith("marker "))
				host.marker(step.substring(7));
			else
				host.tap(step);
			System.out.println("> " + step + "\n" + host.show());
		}
	}
}
