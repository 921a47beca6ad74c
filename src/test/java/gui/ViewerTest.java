/*
 * Runs the gui.Gui2 viewer as a separate process, feeds it a short match log on standard input and
 * expects it to echo the final line to standard error and then keep running. A second test checks
 * the Vektor and Premica arithmetic, with values chosen so each result can be worked out by hand.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.util.Premica;
import gui.util.Vektor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ViewerTest {
	/**
	 * Two rounds of the log format, ending with the L line that the test waits for.
	 */
	static final String LOG = "U 100 100\nC alice red\nC bob blue\nR 50 red\nR 50 blue\n"
			+ "P 0 10 20 0.5 50 red\nP 1 90 80 0.5 50 blue\nP 2 50 50 0.8 80 null\nF 0 25 0 2 0 3\n"
			+ "R 50 red\nR 50 blue\nP 0 10 20 0.5 30 red\nP 1 90 80 0.5 50 blue\nP 2 50 50 0.8 80 null\nF 0 25 0 2 1 3\n"
			+ "L bob out_of_turns\n";

	//started as the README starts it, under the display that .ci/run gives
	@Test
	void viewerReplaysALogToItsEnd() throws Exception {
		// The classpath also takes the jars in target/lib; standard output is thrown away.
		Process viewer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes:target/lib/*", "gui.Gui2", "10")
				.redirectOutput(Redirect.DISCARD).start();
		try {
			// Closing the stream after writing lets the viewer reach end of input after the L
			// line.
			try (OutputStream in = viewer.getOutputStream()) {
				in.write(LOG.getBytes());
			}
			BufferedReader err = new BufferedReader(new InputStreamReader(viewer.getErrorStream()));
			// Standard error is read on another thread, so get can limit the wait to 60 s;
			// anyMatch stops at the first matching line.
			CompletableFuture<Boolean> echoed = CompletableFuture.supplyAsync(() -> err.lines().anyMatch(line -> line.equals("L bob out_of_turns")));
			assertTrue(echoed.get(60, TimeUnit.SECONDS), "the L line was not replayed");
			// After the replay the window should stay open; the check is made a second later.
			Thread.sleep(1000);
			assertTrue(viewer.isAlive(), "the viewer ended");
		} finally {
			// The process is killed even when an assertion fails, so no viewer keeps running after
			// the test.
			viewer.destroyForcibly();
		}
	}

	@Test
	void vektorAndPremicaGeometry() {
		Vektor a = new Vektor(1, 2), b = new Vektor(4, 6);
		// The difference (3,4) forms a 3-4-5 triangle, so the distance is 5.
		assertEquals(5, Vektor.razdalja(a, b), 1e-6);
		Vektor sum = Vektor.sestej(a, b);
		assertEquals(5, sum.x);
		assertEquals(8, sum.y);
		// Two vectors multiply component by component: (1·4, 2·6) = (4,12).
		Vektor product = Vektor.zmnozi(a, b);
		assertEquals(4, product.x);
		assertEquals(12, product.y);
		Vektor scaled = Vektor.zmnozi(a, 3f);
		assertEquals(3, scaled.x);
		assertEquals(6, scaled.y);

		Vektor smer = new Premica(a, b).smerniVektor();
		assertEquals(3, smer.x);
		assertEquals(4, smer.y);
		// Dividing (3,4) by its length 5 gives (0.6,0.8); the check that follows shows smer itself
		// is unchanged.
		Vektor enotski = smer.enotski();
		assertEquals(0.6f, enotski.x, 1e-6);
		assertEquals(0.8f, enotski.y, 1e-6);
		assertEquals(3, smer.x);
		//in place, as Fleet turns its direction round
		assertTrue(enotski.primnozi(-1) == enotski);
		assertEquals(-0.8f, enotski.y, 1e-6);
		// primnozi with a vector changes a itself to (4,12), so any later use of a sees the new
		// values.
		assertTrue(a.primnozi(b) == a);
		assertEquals(4, a.x);
		assertEquals(12, a.y);

		//at right angles, as Fleet takes its trail's width
		Vektor normal = new Premica(new Vektor(0, 0), new Vektor(3, 4)).pravokotnica(new Vektor(2, 2)).smerniVektor();
		// The normal through (2,2) comes out as (-4,3) or its opposite, and (-4)·3 + 3·4 = 0.
		assertEquals(0, normal.x * 3 + normal.y * 4, 1e-6);
		assertEquals(1, normal.enotski().x * normal.enotski().x + normal.enotski().y * normal.enotski().y, 1e-6);
	}
}
