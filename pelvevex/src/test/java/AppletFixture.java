/*
 * Shares one running applet among test classes. start opens it through AppletHost only once and
 * blocks until a few frames have been drawn. waitFor and redrawNow give tests two ways to wait for
 * rendering: polling with redraws, or drawing one frame synchronously on the event thread.
 */
import browser.AppletHost;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.RenderingEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts WWJApplet once per test JVM through the browser stand-in, as a page would (second start:
 * config.ini already written), with src/test/resources/page.js as its page.
 */
public class AppletFixture {
	/** Page functions called by the applet, as "name(arg,arg)". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static WWJApplet applet;
	public static WorldWindowGLCanvas wwd;
	/** Frames drawn so far. */
	public static volatile int frames;

	public static synchronized WWJApplet start(String... params) throws Exception {
		if (applet == null) {
			// createNewFile does nothing when the file exists, so content written by an earlier
			// run is kept.
			new File(WorldWind.getDataFileStore().getWriteLocation(), "config.ini").createNewFile();
			List<String> args = new ArrayList<String>();
			args.add("WWJApplet");
			args.add("page=" + new File("src/test/resources/page.js").getAbsolutePath());
			args.add("bbox=121.0,40.5,124.0,42.5");
			args.add("width=800");
			args.add("height=600");
			// Extra params follow the defaults in the argument list.
			Collections.addAll(args, params);
			applet = (WWJApplet) AppletHost.open(args.toArray(new String[0]));
			wwd = applet.getWorldwindOption().getWwd();
			// Counting after the buffer swap means frames counts only completed frames.
			wwd.addRenderingListener(e -> {
				if (e.getStage().equals(RenderingEvent.AFTER_BUFFER_SWAP)) {
					frames++;
				}
			});
			// The result is not checked: start returns after 60 s even if fewer frames were drawn.
			waitFor(() -> frames > 2, 60000);
		}
		return applet;
	}

	/** Waits until cond holds, redrawing the globe meanwhile; false when it never did. */
	public static boolean waitFor(BooleanSupplier cond, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (cond.getAsBoolean()) {
				return true;
			}
			if (wwd != null) {
				// Redrawing keeps frames coming, since many conditions depend on something being
				// drawn.
				wwd.redraw();
			}
			Thread.sleep(50);
		}
		// A last check after the deadline, so a condition that became true during the final sleep
		// still counts.
		return cond.getAsBoolean();
	}

	/** Renders a frame now, on the event thread. */
	public static void redrawNow() throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> wwd.redrawNow());
	}
}
