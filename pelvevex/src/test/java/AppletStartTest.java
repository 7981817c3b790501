/*
 * Runs AppletHost as a child JVM twice against one temporary WorldWind cache. The first run only
 * has to write config.ini; the second must show the globe, print the page's calls and exit cleanly
 * when the page closes the window. Both runs report through their output, so the test reads logs
 * instead of inspecting objects.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** WWJApplet started by the browser stand-in in its own JVM, as a page starts it. */
public class AppletStartTest {

	/**
	 * The alluser store property points WorldWind's data at the temporary cache, so both runs use
	 * the same config.ini.
	 */
	private ProcessBuilder host(File cache) {
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--limit-modules", "java.se,jdk.unsupported,jdk.dynalink",
				"-Dgov.nasa.worldwind.platform.alluser.store=" + cache.getPath(),
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=9", "-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=9",
				"-cp", System.getProperty("java.class.path"), "browser.AppletHost", "WWJApplet",
				"page=" + new File("src/test/resources/closing-page.js").getAbsolutePath()).redirectErrorStream(true);
	}

	@Test
	public void firstStartWritesConfigThenSecondStartShowsGlobe() throws Exception {
		File cache = Files.createTempDirectory("wwcache").toFile();
		File config = new File(cache, "WorldWindData/config.ini");

		// first start: config.ini is written and the page is asked to reload
		Process first = host(cache).redirectOutput(new File(cache, "first.log")).start();
		long end = System.currentTimeMillis() + 60000;
		while (!config.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// The short pause gives the first run time to finish writing after the file appears.
		Thread.sleep(500);
		first.destroyForcibly().waitFor();
		assertTrue(Files.readString(config.toPath()).contains("isX64="));

		// second start: the globe, the page's calls, and closing the window stops the applet
		Process p = host(cache).start();
		// Reading all output until the stream closes happens before waitFor, so the child cannot
		// block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(out, 0, p.exitValue());
		// The markers must appear in this order: init, start, the layer list, stop, then stopped.
		assertTrue(out, out.matches("(?s).*appletInit.*appletStart.*layers:.*appletStop.*stopped.*"));
		// A trailing | lets the last name in the line also pass the |name| check.
		String layers = out.substring(out.indexOf("layers:")).split("\n")[0] + "|";
		for (String name : new String[] { "Compass", "Sky", "Scale bar", "World Map", "statusLayer" }) {
			assertTrue(layers, layers.contains("|" + name + "|"));
		}
		Matcher eye = Pattern.compile("eye:([-\\d.E]+),([-\\d.E]+),([-\\d.E]+)").matcher(out);
		assertTrue(out, eye.find());
		assertEquals(41.3124, Double.parseDouble(eye.group(1)), 1e-3);
		assertEquals(122.461, Double.parseDouble(eye.group(2)), 1e-3);
		assertEquals(1418000.0, Double.parseDouble(eye.group(3)), 1000);
	}
}
