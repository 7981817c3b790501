/*
 * Drives the applet through synthetic mouse events on the WorldWind canvas and through its fly
 * call. Before every press the pointer is moved there and the test waits until WorldWind's picking
 * reports the expected screen annotation under it, so no click lands before the button is drawn
 * and pickable. Page calls are checked in AppletFixture.calls. The recorded flight's frame images
 * are read from the working directory and deleted afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.pick.PickedObjectList;
import gov.nasa.worldwind.render.ScreenAnnotation;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuAndFlyTest {
	/**
	 * Shared by every test; set once before the first one runs.
	 */
	private static WWJApplet applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = AppletFixture.start();
	}

	private static void mouse(int id, int x, int y) throws Exception {
		// Only a press carries BUTTON1_DOWN_MASK, and only a move uses NOBUTTON.
		int mods = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		final MouseEvent e = new MouseEvent(AppletFixture.wwd, id, System.currentTimeMillis(), mods, x, y, 1, false, button);
		// invokeAndWait returns only after the canvas's listeners have handled the event.
		SwingUtilities.invokeAndWait(() -> AppletFixture.wwd.dispatchEvent(e));
	}

	/** Moves the mouse to x, glY (GL coordinates, origin bottom left) and presses once WorldWind picks there the button showing image. */
	private static int press(int x, int glY, String image) throws Exception {
		// GL y counts from the bottom and AWT y from the top: with a viewport height of 600 and
		// glY 68, y is 532.
		int y = AppletFixture.wwd.getView().getViewport().height - glY;
		mouse(MouseEvent.MOUSE_MOVED, x, y);
		// Picking follows redraws, so this polls for up to 20 s until the top picked object is a
		// ScreenAnnotation showing the expected image.
		assertTrue(AppletFixture.waitFor(() -> {
			PickedObjectList picked = AppletFixture.wwd.getObjectsAtCurrentPosition();
			return picked != null && picked.getTopObject() instanceof ScreenAnnotation
				&& image.equals(((ScreenAnnotation) picked.getTopObject()).getAttributes().getImageSource());
		}, 20000));
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		// The AWT y is returned so that a later release lands on the same point.
		return y;
	}

	private static void click(int x, int glY, String image) throws Exception {
		int y = press(x, glY, image);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
		mouse(MouseEvent.MOUSE_CLICKED, x, y);
	}

	// the menu places its left column at x 50 from (height - 300) / 2 up, the top row from (width - 200) / 2 at height - 30.
	@Test
	public void menuButtonsCallThePage() throws Exception {
		Rectangle vp = AppletFixture.wwd.getView().getViewport();
		// With a viewport height of 600 this is GL y (600 - 300) / 2 + 220 + 24 = 394, at x 50.
		click(50, (vp.height - 300) / 2 + 220 + 24, "com/reebotoo/images/CX.png");
		assertTrue(AppletFixture.calls.contains("showLeftMenu(queryDiv)"));
		// With a width of 800 and a height of 600 this is x 300 + 60 = 360 and GL y 583.
		click((vp.width - 200) / 2 + 60, vp.height - 30 + 13, "com/reebotoo/images/in.png");
		assertTrue(AppletFixture.calls.contains("topControls(in)"));
	}

	// Control 4: the view controls layer toggles, and its zoom-in button (20 + 64 + 16, 20 + 32 + 16) acts.
	@Test
	public void viewControlsToggleAndZoomIn() throws Exception {
		Layer layer = AppletFixture.wwd.getModel().getLayers().getLayerByName("View Controls");
		assertTrue(layer instanceof ViewControlsLayer);
		assertTrue(applet.getWorldwindOption().setControlIsEnabled(4, false));
		assertFalse(layer.isEnabled());
		assertTrue(applet.getWorldwindOption().setControlIsEnabled(4, true));
		assertTrue(layer.isEnabled());

		OrbitView view = (OrbitView) AppletFixture.wwd.getView();
		double zoom = view.getZoom();
		// The button is pressed and held, not released, until the zoom has dropped below 90% of
		// its starting value.
		int y = press(100, 68, "images/view-zoom-in-32x32.png");
		assertTrue(AppletFixture.waitFor(() -> view.getZoom() < zoom * 0.9, 10000));
		// Releasing afterwards ends the held press.
		mouse(MouseEvent.MOUSE_RELEASED, 100, y);
		mouse(MouseEvent.MOUSE_CLICKED, 100, y);
	}

	@Test
	public void recordedFlightReachesTheRouteEnd() throws Exception {
		String route = "[{\"latitude\":41.30,\"longitude\":122.46},{\"latitude\":41.303,\"longitude\":122.46},{\"latitude\":41.303,\"longitude\":122.464}]";
		// The route runs 0.003° north, then 0.004° east. fly runs on its own and clears flyFlag
		// when it ends.
		applet.fly(route, 3000, 5000, 45, true, 10);
		assertTrue(AppletFixture.waitFor(() -> !applet.flyFlag, 30000));

		OrbitView view = (OrbitView) AppletFixture.wwd.getView();
		assertEquals(41.303, view.getCenterPosition().getLatitude().degrees, 1e-6);
		assertEquals(122.464, view.getCenterPosition().getLongitude().degrees, 1e-6);
		// The last leg points east, hence a heading of about 90°.
		assertEquals(90, view.getHeading().degrees, 1);
		assertEquals(45, view.getPitch().degrees, 1e-6);
		LatLon end = LatLon.fromDegrees(41.303, 122.464);
		// The angular distance times the globe's radius gives metres; the eye must be closer to
		// the route's end than applet.zoom.
		double eyeToEnd = LatLon.greatCircleDistance(view.getEyePosition(), end).radians * AppletFixture.wwd.getModel().getGlobe().getRadius();
		assertTrue(eyeToEnd < applet.zoom);

		// 667 m at 300 m a frame: frames at 0, 300 and 600 m and at the end.
		File[] frames = new File(".").listFiles((dir, name) -> name.matches("\\d{5}\\.png"));
		try {
			assertEquals(4, frames.length);
			assertNotNull(ImageIO.read(frames[0]));
		} finally {
			for (File f : frames) {
				f.delete();
			}
		}
	}
}
