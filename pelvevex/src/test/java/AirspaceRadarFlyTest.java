/*
 * Drives the running applet through its airspace, radar and flight tools and checks the effects on
 * WorldWind layers and views. All tests share one applet and canvas from AppletFixture, so layers
 * and the view carry over from one test to the next. Checks that depend on rendering either force
 * a frame on the event thread with redrawNow or poll with waitFor, which redraws while it waits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvevex.applet.option.AirspaceToolOption;
import com.pelvevex.applet.option.AnalyseToolOption;
import com.pelvevex.applet.option.ModelToolOption;
import com.pelvevex.layers.DynamicRadarShadow;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.AirspaceLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.airspaces.Airspace;
import gov.nasa.worldwind.render.airspaces.CappedCylinder;
import gov.nasa.worldwind.render.airspaces.PartialCappedCylinder;
import gov.nasa.worldwind.view.firstperson.BasicFlyView;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Airspaces, radar scan, camera flight. */
public class AirspaceRadarFlyTest {
	/**
	 * Shared by all tests; AppletFixture starts the applet only once per JVM.
	 */
	private static WWJApplet applet;
	/** Three points, 0.1° apart: north, then east. */
	private static final String ROUTE = "[{\"latitude\":41.0,\"longitude\":122.0},{\"latitude\":41.1,\"longitude\":122.0},{\"latitude\":41.1,\"longitude\":122.1}]";

	@BeforeClass
	public static void start() throws Exception {
		applet = AppletFixture.start();
	}

	/**
	 * Copies the layer's airspaces into a list so that tests can count them and pick one by index.
	 */
	private static List<Airspace> airspaces(AirspaceLayer layer) {
		List<Airspace> l = new ArrayList<Airspace>();
		for (Airspace a : layer.getAirspaces()) {
			l.add(a);
		}
		return l;
	}

	private static View view() {
		return AppletFixture.wwd.getView();
	}

	/** The eye after a frame has been drawn with the current view. */
	private static Position eye() throws Exception {
		AppletFixture.redrawNow();
		return view().getEyePosition();
	}

	/** The eye's latitude now, NaN before the view has drawn a frame. */
	private static double eyeLatitude() {
		Position eye = view().getEyePosition();
		// Used inside waitFor conditions, so it must not throw before the first frame.
		return eye == null ? Double.NaN : eye.getLatitude().degrees;
	}

	@Test
	public void airspaceLayersAndCylinders() throws Exception {
		assertTrue(applet.createAirspaceTool());
		AirspaceToolOption tool = applet.getAirspaceTool();
		assertTrue(tool.createAirspaceLayer("air"));
		AirspaceLayer layer = (AirspaceLayer) AppletFixture.wwd.getModel().getLayers().getLayerByName("air");

		// Each record is latitude, longitude, radius, lower and upper altitude, fill and outline
		// colour and name; records are separated by semicolons, so this call adds two cylinders.
		assertTrue(tool.addCappedCylinder("air", "41.0,122.15,5000,0,3000,red,yellow,c1;41.1,122.2,3000,0,2000,blue,white,c2"));
		CappedCylinder cyl = (CappedCylinder) airspaces(layer).get(0);
		assertEquals(LatLon.fromDegrees(41.0, 122.15), cyl.getCenter());
		// radii[1] is the outer radius, the one the record sets.
		assertEquals(5000, cyl.getRadii()[1], 0);
		assertArrayEquals(new double[] { 0, 3000 }, cyl.getAltitudes(), 0);
		assertEquals("c1", cyl.getValue(AVKey.DISPLAY_NAME));
		assertEquals(Color.red, cyl.getAttributes().getMaterial().getDiffuse());
		assertEquals(Color.yellow, cyl.getAttributes().getOutlineMaterial().getDiffuse());
		assertEquals(2, airspaces(layer).size());

		// one record, two halves: azimuths, colour and name from the record's two sides
		assertTrue(tool.addPartialCappedCylinder("air", "41.4,122.4,0,3000,1000,6000,0,90,180,270,blue,green,left,right"));
		// Index 3 is the fourth airspace: the two cylinders come first, then the record's left and
		// right halves.
		PartialCappedCylinder right = (PartialCappedCylinder) airspaces(layer).get(3);
		// For this half, 180 and 270 are its azimuths, 1000 its inner radius, and green and right
		// its colour and name.
		assertEquals(180, right.getAzimuths()[0].degrees, 1e-9);
		assertEquals(270, right.getAzimuths()[1].degrees, 1e-9);
		assertEquals(1000, right.getRadii()[0], 0);
		assertEquals("right", right.getValue(AVKey.DISPLAY_NAME));
		assertEquals(Color.green, right.getAttributes().getMaterial().getDiffuse());
		assertEquals(4, airspaces(layer).size());

		// a short record or an unknown layer: false
		assertFalse(tool.addPartialCappedCylinder("air", "41.4,122.4,0,3000,1000,6000,0,90"));
		assertFalse(tool.addCappedCylinder("air", "41.0,122.15,5000"));
		assertFalse(tool.addCappedCylinder("no such layer", "41.0,122.15,5000,0,3000,red,yellow,c1"));

		assertTrue(tool.hideAirspaceLayer("air"));
		assertFalse(layer.isEnabled());
		assertTrue(tool.showAirspaceLayer("air"));
		assertTrue(layer.isEnabled());
		// Deleting takes the layer out of the model and empties it, and afterwards the tool no
		// longer knows the name.
		assertTrue(tool.deleteAirspaceLayer("air"));
		assertFalse(AppletFixture.wwd.getModel().getLayers().contains(layer));
		assertEquals(0, airspaces(layer).size());
		assertFalse(tool.addCappedCylinder("air", "41.0,122.15,5000,0,3000,red,yellow,c1"));
	}

	@Test
	public void radarSweepGrowsToAFullTurnAndIsCleared() throws Exception {
		assertTrue(applet.createAnalyseTool());
		AnalyseToolOption tool = applet.getAnalyseToolOption();
		// Snapshot of the layers before the scan, so the difference afterwards is the layer that
		// radarScan added.
		List<Layer> before = new ArrayList<Layer>(AppletFixture.wwd.getModel().getLayers());
		// 36 sectors of 10° every 1800 / 36 = 50 ms
		tool.radarScan(41.15, 121.85, 100, 8000, 5, 1800, 36, 100, "radar");
		List<Layer> added = new ArrayList<Layer>(AppletFixture.wwd.getModel().getLayers());
		added.removeAll(before);
		RenderableLayer layer = (RenderableLayer) added.get(0);
		final DynamicRadarShadow radar = (DynamicRadarShadow) layer.getRenderables().iterator().next();
		assertEquals(Color.blue, radar.getColor());

		// Waits for the sweep to start, then samples it before it completes.
		assertTrue(AppletFixture.waitFor(() -> radar.getDisplayRange() > 0, 5000));
		double early = radar.getDisplayRange();
		assertTrue(early < 360);
		assertTrue(AppletFixture.waitFor(() -> radar.getDisplayRange() >= 360, 10000));
		// The sampled range is a whole number of 10° sectors.
		assertEquals(0, early % 10, 0);
		// Pausing and then drawing again checks that the range stays at 360 once the turn is
		// complete instead of growing past it.
		Thread.sleep(200);
		AppletFixture.redrawNow();
		assertEquals(360, radar.getDisplayRange(), 0);
		// a larger step after the full turn keeps all 36 sectors
		radar.setAddAngle(30);
		AppletFixture.redrawNow();
		// vertexCount is private, so reflection reads it; 36 sectors of 3 vertices each make 108.
		Field count = DynamicRadarShadow.class.getDeclaredField("vertexCount");
		count.setAccessible(true);
		assertEquals(36 * 3, count.getInt(radar));

		tool.clearRadarScan();
		// Clearing removes the radar from its layer.
		assertFalse(layer.getRenderables().iterator().hasNext());
	}

	// setFly places the orbit camera at the route's lead-in point, facing the route
	@Test
	public void setFlyPlacesTheCamera() throws Exception {
		assertTrue(applet.createModelTool());
		ModelToolOption tool = applet.getModelToolOption();
		// A two-point route running east along 41.0°, flown at 3000 m with pitch 0.
		tool.setFly("[{\"latitude\":41.0,\"longitude\":122.0},{\"latitude\":41.0,\"longitude\":122.3}]", 3000, 0);
		BasicOrbitView orbit = (BasicOrbitView) view();
		Position eye = eye();
		assertEquals(41.0, eye.getLatitude().degrees, 1e-6);
		// 121.9 is 0.1° west of the first point, and a heading of 90 faces east along the route.
		assertEquals(121.9, eye.getLongitude().degrees, 1e-6);
		assertEquals(3000, eye.getElevation(), 1);
		assertEquals(90, orbit.getHeading().degrees, 0.2);
	}

	@Test
	public void flightMovesTheEyeAlongTheRoutePausesResumesAndQuits() throws Exception {
		assertTrue(applet.createModelTool());
		final ModelToolOption tool = applet.getModelToolOption();
		// length / speed * 3600 = 2 s = 40 ticks of 50 ms, 20 a segment; at 2000 m and pitch 30
		// the eye sits 0.0033 * 3 degrees south of the route point, facing north
		final double south = 0.0099;
		tool.startFly(ROUTE, 2000, 30, 3600, 2);
		assertTrue(view() instanceof BasicFlyView);
		// Passing 41.02 shows that the eye is moving north along the first segment, whose
		// longitude stays at 122.0.
		assertTrue(AppletFixture.waitFor(() -> eyeLatitude() > 41.02, 5000));
		Position flying = view().getEyePosition();
		assertEquals(122.0, flying.getLongitude().degrees, 1e-9);
		assertEquals(2000, flying.getElevation(), 1e-3);
		assertEquals(30, view().getPitch().degrees, 1e-9);
		// A heading of 0 is north, the direction of the first segment.
		assertEquals(0, view().getHeading().degrees, 1e-9);

		// invokeAndWait runs pauseFly on the event thread and waits for it, so the view has been
		// swapped before the asserts run.
		SwingUtilities.invokeAndWait(() -> tool.pauseFly());
		assertTrue(view() instanceof BasicOrbitView);
		Position paused = eye();
		assertTrue(paused.getLatitude().degrees >= flying.getLatitude().degrees - 1e-6);
		// The pause lands no earlier than the sample taken in flight, and before the eye reaches
		// its place at the second route point.
		assertTrue(paused.getLatitude().degrees < 41.1 - south);
		Thread.sleep(300);
		// 300 ms later the eye has not moved, so the pause stopped the flight.
		assertEquals(paused.getLatitude().degrees, eye().getLatitude().degrees, 1e-6);

		SwingUtilities.invokeAndWait(() -> tool.resumeFly());
		assertTrue(view() instanceof BasicFlyView);
		// the end of the route hands the camera back to an orbit view at the last point (as the fly
		// view last drew it, up to a tick of 0.005 degrees short)
		assertTrue(AppletFixture.waitFor(() -> view() instanceof BasicOrbitView, 5000));
		Position end = eye();
		// The eye ends 0.0099° south of the last point's latitude, at 41.0901.
		assertEquals(41.1 - south, end.getLatitude().degrees, 1e-6);
		assertEquals(122.1, end.getLongitude().degrees, 0.011);

		// a new flight starts again from the first point
		tool.startFly(ROUTE, 2000, 30, 3600, 2);
		// A latitude below 41.05, after the previous flight ended near 41.09, shows that the new
		// flight started over.
		assertTrue(AppletFixture.waitFor(() -> eyeLatitude() < 41.05, 5000));
		SwingUtilities.invokeAndWait(() -> tool.quitFly());
		assertTrue(view() instanceof BasicOrbitView);
		Position quit = eye();
		Thread.sleep(300);
		// After quitting, the eye stays where it was, still on the first segment at longitude
		// 122.0.
		assertEquals(quit.getLatitude().degrees, eye().getLatitude().degrees, 1e-6);
		assertTrue(quit.getLatitude().degrees < 41.1 - south);
		assertEquals(122.0, quit.getLongitude().degrees, 1e-6);
	}
}
