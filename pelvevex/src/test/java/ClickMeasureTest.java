/*
 * Drives the applet's mouse tools (marker placement, the page click callback, the query tool, and
 * the measure tool's polygon, distance, volume, height, slope and polygon-analysis modes) through
 * GlobeMouse. It checks their labels, drawings, JSON and page calls against values worked out by
 * hand from the plane f. Before every test, lookDown fetches the applet and puts the eye 8000 m
 * straight above 41N 122E, so the rectangle S..N, W..E lies on screen. The checks use the
 * positions GlobeMouse returns, which are what WorldWind picked under the cursor rather than the
 * requested corners. flat and along turn two such positions into metres with the constant factors
 * M_LAT and M_LON.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvevex.applet.option.MarkerToolOption;
import com.pelvevex.applet.option.MeasureToolOption;
import com.pelvevex.applet.option.QueryToolOption;
import com.pelvevex.applet.option.WindowOption;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.AirspaceLayer;
import gov.nasa.worldwind.layers.TerrainProfileLayer;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.PointPlacemark;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.airspaces.Airspace;
import gov.nasa.worldwind.util.measure.MeasureTool;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** The mouse-driven jobs, with clicks on a tilted plane: 1000 m at 41N 122E, rising 10 m per 0.001° east and 5 m per 0.001° north. */
public class ClickMeasureTest {
	/** Metres per degree of latitude and longitude at 41°N (WGS84). */
	static final double M_LAT = 111053.9, M_LON = 84135.2;
	// corners of a 0.02° × 0.01° rectangle around the view centre, south-west first, anticlockwise
	static final double S = 40.995, N = 41.005, W = 121.99, E = 122.01;

	/**
	 * Height in metres of the test plane; the north-east corner gives 1000 + 10000 × 0.01 + 5000 ×
	 * 0.005 = 1125.
	 */
	static double f(double lat, double lon) {
		return 1000 + 10000 * (lon - 122) + 5000 * (lat - 41);
	}

	/**
	 * Only latitude and longitude are used and the position's own elevation is ignored, so the
	 * result is the plane's height at the picked point.
	 */
	static double f(Position p) {
		return f(p.getLatitude().degrees, p.getLongitude().degrees);
	}

	/** Distance in metres between two points of the plane, along it. */
	static double along(Position a, Position b) {
		// The plane is flat, so the slope distance is the hypotenuse of ground distance and height
		// difference; from (S, W) to (S, E) that is about √(1682.7² + 200²) ≈ 1694.5 m.
		return Math.hypot(flat(a, b), f(b) - f(a));
	}

	/**
	 * Shared by the helpers and reassigned by lookDown before each test.
	 */
	static WWJApplet applet;

	@Before
	public void lookDown() throws Exception {
		applet = AppletFixture.start();
		// Also called from inside a test to bring the view back above the plane.
		GlobeMouse.terrain(ClickMeasureTest::f, 41, 122, 8000);
	}

	static MeasureToolOption measureTool() {
		// Fails the test if the tool could not be created, before its option is fetched.
		assertTrue(applet.createMeasureTool());
		return applet.getMeasureToolOption();
	}

	static double lat(Position p) {
		return p.getLatitude().degrees;
	}

	static double lon(Position p) {
		return p.getLongitude().degrees;
	}

	@Test
	public void clickToPlaceKeepsTheLastClickAndReturnsItAsJson() throws Exception {
		assertTrue(applet.createMarkerTool());
		MarkerToolOption tool = applet.getMarkerToolOption();
		// the input handler calls the listener added last first: this one sees what the tool's did
		boolean[] consumed = { true };
		// consumed starts true and every click overwrites it, so the assertFalse below passes only
		// if this listener saw the last click unconsumed.
		MouseAdapter spy = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				consumed[0] = e.isConsumed();
			}
		};
		AppletFixture.wwd.getInputHandler().addMouseListener(spy);
		tool.startAddMarker("null", "here");
		// Stopping before any click gives the empty string.
		assertEquals("", tool.stopAddMarker());

		tool.startAddMarker("null", "here");
		GlobeMouse.click(S, W);
		// Only b, the last of the two clicks, is expected back and drawn.
		Position b = GlobeMouse.click(N, E);
		String json = tool.stopAddMarker();
		// Latitude and longitude are quoted strings in the picked doubles' default text form.
		assertEquals("{\"latitude\":\"" + lat(b) + "\",\"longitude\":\"" + lon(b) + "\"}", json);
		// Reads the tool's markerlayer field by reflection; a single placemark shows that the
		// first click's marker was replaced.
		List<Renderable> markers = GlobeMouse.drawings(tool, "markerlayer");
		assertEquals(1, markers.size());
		assertEquals("here", ((PointPlacemark) markers.get(0)).getLabelText());
		assertEquals(lat(b), ((PointPlacemark) markers.get(0)).getPosition().getLatitude().degrees, 1e-9);

		// after stopping, a click reaches the window's own input handling unconsumed
		GlobeMouse.click(S, E);
		AppletFixture.wwd.getInputHandler().removeMouseListener(spy);
		assertFalse(consumed[0]);
		// A second stop with no new clicks returns the same result again, and the click at (S, E)
		// added no marker.
		assertEquals(json, tool.stopAddMarker());
		assertEquals(markers, GlobeMouse.drawings(tool, "markerlayer"));
	}

	@Test
	public void clickCallbackCallsThePageWithLatLonUntilRemoved() throws Exception {
		assertTrue(applet.createWindowOption());
		WindowOption win = applet.getWindowOption();
		// calls records the page calls; it is cleared so the counts below start from zero.
		AppletFixture.calls.clear();
		// removed before any click: no page call
		win.addMouseClickListener("onClick");
		win.removeMouseClickListener();
		GlobeMouse.click(S, E);
		assertEquals(0, AppletFixture.calls.size());
		// that click went on to the view, which flies to it: look down again
		lookDown();
		// a second callback replaces the first one, also before any click: one page call a click
		win.addMouseClickListener("onClick");
		win.addMouseClickListener("onClick");
		Position a = GlobeMouse.click(S, W);
		Position b = GlobeMouse.click(N, E);
		// Each click makes one call, in click order, with the picked latitude and then longitude.
		assertEquals("[onClick(" + lat(a) + "," + lon(a) + "), onClick(" + lat(b) + "," + lon(b) + ")]",
				AppletFixture.calls.toString());

		win.removeMouseClickListener();
		GlobeMouse.click(S, E);
		// After removal the count stays at the two calls made before it.
		assertEquals(2, AppletFixture.calls.size());
	}

	@Test
	public void queryReturnsTheDrawnPointsAndKeyDRemovesTheLast() throws Exception {
		assertTrue(applet.createQueryTool());
		QueryToolOption query = applet.getQueryToolOption();
		// a second start (another shape type) leaves one key listener: one d removes one point
		query.startQuery("Line");
		query.startQuery("Path");
		Position a = GlobeMouse.click(S, W);
		Position b = GlobeMouse.click(S, E);
		Position c = GlobeMouse.click(N, E);
		// The query length follows the terrain: about 1694.5 + 1111.7 ≈ 2806 m for a→b→c, checked
		// to within 0.5%.
		assertEquals(along(a, b) + along(b, c), query.getLength(), 0.005 * query.getLength());
		// The query also puts its terrain profile layer (field profile) into the model.
		assertTrue(AppletFixture.wwd.getModel().getLayers().contains(GlobeMouse.field(query, "profile")));

		// A key press of d, dispatched on the event thread and handled before the call returns.
		SwingUtilities.invokeAndWait(() -> AppletFixture.wwd.dispatchEvent(new KeyEvent(AppletFixture.wwd,
				KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_D, 'd')));
		// paused, a click adds nothing
		query.pauseQuery();
		GlobeMouse.click(N, W);
		String json = query.stopQueryTool();
		// The result must be a JSON array of at least two objects whose lat and lon are quoted
		// numbers.
		assertTrue(json, json.matches("\\[\\{\"latitude\":\"[-0-9.E]+\",\"longitude\":\"[-0-9.E]+\"}, \\{.*}]"));
		double[] n = numbers(json);
		// After the d only a and b remain, in click order; c was removed, and the paused click at
		// (N, W) was not added.
		assertArrayEquals(new double[] { lat(a), lon(a), lat(b), lon(b) }, n, 1e-7);
		// The length drops with the removed point to the a→b segment alone.
		assertEquals(along(a, b), query.getLength(), 0.005 * query.getLength());

		query.clearQuery();
		// After clearQuery the query has no points, so stopping gives an empty array.
		assertEquals("[]", query.stopQueryTool());
	}

	static double[] numbers(String json) {
		// Every run of characters other than digits, minus, point and capital E becomes one space,
		// so {"latitude":"40.995","longitude":"121.99"} becomes 40.995 121.99. The lowercase keys
		// vanish while an exponent such as 1.0E-4 stays. A text with no number leaves one empty
		// part, which parseDouble rejects.
		String[] parts = json.replaceAll("[^-0-9.E]+", " ").trim().split(" ");
		double[] n = new double[parts.length];
		for (int i = 0; i < n.length; i++) {
			n[i] = Double.parseDouble(parts[i]);
		}
		return n;
	}

	@Test
	public void measureToolLabelsThePolygonAreaAndANewClickStartsAgain() throws Exception {
		MeasureToolOption m = measureTool();
		m.startMeasure(MeasureTool.SHAPE_POLYGON, false);
		Position a = GlobeMouse.click(S, W);
		Position b = GlobeMouse.click(S, E);
		// Two points are not yet a polygon, so there is no area label.
		assertEquals("", GlobeMouse.labels(m));
		Position c = GlobeMouse.doubleClick(N, E);
		// area of the triangle, on the ellipsoid, in hectares
		double area = Math.abs((lon(b) - lon(a)) * (lat(c) - lat(a)) - (lon(c) - lon(a)) * (lat(b) - lat(a))) / 2
				* M_LAT * M_LON / 10000;
		// For the triangle S-W, S-E, N-E the formula gives 0.02 × 0.01 / 2 = 0.0001 square degrees
		// × 111053.9 × 84135.2 ≈ 934,000 m², about 93.4 hectares. The label must agree within
		// 0.3%, so it gives the ground area, not the area along the slope.
		String label = GlobeMouse.labels(m);
		assertTrue(label, label.startsWith("面积:") && label.endsWith(" 公顷"));
		assertEquals(area, GlobeMouse.number(label), 0.003 * area);
		// The double click's two clicks at c add one control point, not two.
		assertEquals(3, m.getMeasureTool().getControlPoints().size());
		TerrainProfileLayer profile = (TerrainProfileLayer) GlobeMouse.field(m, "profile");
		assertTrue(profile.isEnabled() && AppletFixture.wwd.getModel().getLayers().contains(profile));
		// The terrain profile holds one position more than the three control points.
		assertEquals(4, profile.getPathPositions().size());
		// A finished polygon leaves the tool disarmed until the next click.
		assertFalse(m.getMeasureTool().isArmed());

		// after a double click, the next click clears the shape and starts a new one
		GlobeMouse.click(N, W);
		assertEquals(1, m.getMeasureTool().getControlPoints().size());
		assertTrue(m.getMeasureTool().isArmed());
		m.stopMeasure();
	}

	@Test
	public void distanceLabelFollowsTheCursorAndSumsTheSegments() throws Exception {
		MeasureToolOption m = measureTool();
		m.startMeasureDistance("2");
		// a Ctrl-click with no point yet and a move before the first click draw nothing
		GlobeMouse.click(S, W, 1, InputEvent.CTRL_DOWN_MASK);
		GlobeMouse.move(S, E);
		assertEquals("", GlobeMouse.labels(m));
		// nor does a Ctrl-click on the only point, with no move before it (count 2: no move is sent)
		GlobeMouse.click(S, W);
		GlobeMouse.click(S, W, 2, InputEvent.CTRL_DOWN_MASK);

		Position a = GlobeMouse.click(S, W);
		// From a to b is 0.005° of longitude, about 0.005 × 84135.2 ≈ 421 m, shown in 米 and
		// checked to 0.5%.
		Position b = GlobeMouse.move(S, 121.995);
		double ab = flat(a, b);
		String label = GlobeMouse.labels(m);
		assertTrue(label, label.startsWith("距离:") && label.endsWith(" 米"));
		// The label follows ground distance (flat), not the distance along the slope.
		assertEquals(ab, GlobeMouse.number(label), 0.005 * ab);
		GlobeMouse.click(S, 121.995);
		Position c = GlobeMouse.move(N, E);
		GlobeMouse.doubleClick(N, E);
		// The b→c leg is √(1262² + 1110.5²) ≈ 1681 m, so the total is about 2102 m, which the
		// label now shows in 千米.
		double abc = ab + flat(b, c);
		label = GlobeMouse.labels(m);
		assertTrue(label, label.startsWith("距离:") && label.endsWith(" 千米"));
		assertEquals(abc / 1000, GlobeMouse.number(label), 0.005 * abc / 1000);
		List<Renderable> path = GlobeMouse.drawings(m, "measureLayer");
		assertEquals(1, path.size());
		// One Path is drawn for the whole measurement, and it begins exactly at the picked a.
		assertEquals(a, ((Path) path.get(0)).getPositions().iterator().next());
		m.stopMeasure();
	}

	/** Ground distance in metres, ignoring the height difference. */
	static double flat(Position a, Position b) {
		// Treats the small area as flat with constant metres per degree at 41°N; 0.02° east is
		// 0.02 × 84135.2 ≈ 1682.7 m.
		double x = (lon(b) - lon(a)) * M_LON;
		double y = (lat(b) - lat(a)) * M_LAT;
		return Math.sqrt(x * x + y * y);
	}

	@Test
	public void volumeLabelSumsTheTerrainAndTheDoubleClickBuildsThePrism() throws Exception {
		MeasureToolOption m = measureTool();
		m.startMeasureVolume();
		Position a = GlobeMouse.click(S, W);
		Position b = GlobeMouse.click(S, E);
		// two points make no shape yet
		assertEquals("", GlobeMouse.labels(m));
		assertEquals(0, GlobeMouse.drawings(m, "measureLayer").size());
		// A move comes before each later click, as a user's cursor would make one.
		GlobeMouse.move(N, E);
		Position c = GlobeMouse.click(N, E);
		GlobeMouse.move(N, W);
		Position d = GlobeMouse.doubleClick(N, W);
		// the plane's mean height over the rectangle is its height at the centre
		double width = (Math.min(lon(b), lon(c)) - Math.max(lon(a), lon(d))) * M_LON;
		double height = (Math.min(lat(c), lat(d)) - Math.max(lat(a), lat(b))) * M_LAT;
		// About 1682.7 × 1110.5 × 1000 ≈ 1.869 × 10⁹ m³, so the label should read about 1.87 km³,
		// checked to 0.01.
		double volume = width * height * f(41, 122);
		String label = GlobeMouse.labels(m);
		assertTrue(label, label.startsWith("体积: ") && label.endsWith("千米³"));
		assertEquals(volume / 1e9, GlobeMouse.number(label), 0.01);
		assertTrue(GlobeMouse.drawings(m, "measureLayer").get(0) instanceof SurfacePolygon);
		List<Airspace> prism = new ArrayList<Airspace>();
		for (Airspace s : ((AirspaceLayer) GlobeMouse.field(m, "amslAirspaces")).getAirspaces()) {
			prism.add(s);
		}
		assertEquals(1, prism.size());
		assertEquals(0, prism.get(0).getAltitudes()[0], 0);
		// The prism runs from 0 up to the plane's height at c, the highest corner, which is about
		// 1125 m.
		assertEquals(f(c), prism.get(0).getAltitudes()[1], 0.05);
		// no point is left to take away
		GlobeMouse.click(N, W, 1, InputEvent.CTRL_DOWN_MASK);
		m.stopMeasure();
	}

	@Test
	public void heightLabelGivesTheDifferenceOfTwoClicks() throws Exception {
		MeasureToolOption m = measureTool();
		m.startMeasureHeight();
		// moving before the first click draws nothing
		GlobeMouse.move(N, E);
		assertEquals("", GlobeMouse.labels(m));

		Position a = GlobeMouse.click(S, W);
		Position b = GlobeMouse.move(S, E);
		// Two decimals of the height difference, updated while the cursor moves: (S, W) to (S, E)
		// gives 10000 × 0.02 = 200.00 米.
		assertEquals(String.format("高度: %.2f 米", f(b) - f(a)), GlobeMouse.labels(m));
		Position c = GlobeMouse.click(N, E);
		// A click fixes the second point; (N, E) gives 200 + 5000 × 0.01 = 250.00 米.
		assertEquals(String.format("高度: %.2f 米", f(c) - f(a)), GlobeMouse.labels(m));
		assertEquals(2, GlobeMouse.drawings(m, "measureLayer").size());

		// a third click starts a new measurement
		GlobeMouse.click(N, W);
		// The third click empties both the label and the drawings.
		assertEquals("", GlobeMouse.labels(m));
		assertEquals(0, GlobeMouse.drawings(m, "measureLayer").size());
		m.stopMeasure();
	}

	@Test
	public void slopeLabelGivesAspectAndSlopeOfThePlane() throws Exception {
		MeasureToolOption m = measureTool();
		m.startMeasureSlope();
		// the rectangle, then its west half: the second analysis takes only its own points
		for (double east : new double[] { E, 122 }) {
			// a Ctrl-click with no point takes nothing away
			GlobeMouse.click(S, W, 1, InputEvent.CTRL_DOWN_MASK);
			Position a = GlobeMouse.click(S, W);
			GlobeMouse.click(S, east);
			GlobeMouse.move(N, east);
			Position c = GlobeMouse.click(N, east);
			GlobeMouse.move(N, W);
			GlobeMouse.doubleClick(N, W);
			String label = GlobeMouse.labels(m);
			// rising to the north-east, the plane faces south-west; the slope is taken along the
			// diagonal of a 1/100 grid step of the rectangle
			double dLat = (lat(c) - lat(a)) / 100, dLon = (lon(c) - lon(a)) / 100;
			// For the full rectangle dLat = 0.0001 and dLon = 0.0002, giving a rise of 2.5 m over
			// √(16.83² + 11.11²) ≈ 20.16 m, about 7.07°. The west half has dLon = 0.0001, a rise
			// of 1.5 m over about 13.93 m, about 6.15°, so a point left over from the first pass
			// would show in the second.
			double slope = Math.toDegrees(Math.atan((10000 * dLon + 5000 * dLat) / Math.hypot(dLon * M_LON, dLat * M_LAT)));
			assertTrue(label, label.startsWith("坡向:西南\n  坡度: "));
			// number reads the first number in the label, which is the slope, since the aspect
			// part has no digits.
			assertEquals(slope, GlobeMouse.number(label), 0.02);
		}
		m.stopMeasure();
	}

	@Test
	public void polygonAnalysisSendsTheOutlineToThePage() throws Exception {
		MeasureToolOption m = measureTool();
		m.polygonAnalysis();
		AppletFixture.calls.clear();
		Position a = GlobeMouse.click(S, W);
		Position b = GlobeMouse.click(S, E);
		Position c = GlobeMouse.click(N, E);
		GlobeMouse.doubleClick(N, E);
		// The expected outline is lon:lat| pairs of the picked positions, closing back on a.
		String ring = pair(a) + pair(b) + pair(c) + pair(c) + pair(c) + pair(a);
		// The page gets one call with the whole outline, after the double click.
		assertEquals("[polygonAnalysis(" + ring + ")]", AppletFixture.calls.toString());
		assertEquals(1, GlobeMouse.drawings(m, "measureLayer").size());

		// the finished outline takes no more points
		GlobeMouse.click(N, W);
		// The click after the finished outline makes no further call.
		assertEquals(1, AppletFixture.calls.size());
		m.stopMeasure();
	}

	static String pair(Position p) {
		return lon(p) + ":" + lat(p) + "|";
	}

	@Test
	public void stopMeasureRemovesListenersAndDrawings() throws Exception {
		MeasureToolOption m = measureTool();
		m.stopMeasure();
		m.startMeasureDistance("2");
		GlobeMouse.click(S, W);
		GlobeMouse.move(S, E);
		// After one click and a move, the distance line is already drawn.
		assertEquals(1, GlobeMouse.drawings(m, "measureLayer").size());
		m.stopMeasure();
		assertEquals(0, GlobeMouse.drawings(m, "measureLayer").size());
		assertEquals("", GlobeMouse.labels(m));
		GlobeMouse.click(N, W);
		GlobeMouse.move(N, E);
		// The click and move after stopping draw nothing, since they reach no listener of the
		// tool.
		assertEquals(0, GlobeMouse.drawings(m, "measureLayer").size());

		m.startMeasure(MeasureTool.SHAPE_LINE, true);
		MeasureTool tool = m.getMeasureTool();
		GlobeMouse.click(S, W);
		// The tool's layer is in the model while measuring.
		assertTrue(AppletFixture.wwd.getModel().getLayers().contains(tool.getLayer()));
		m.stopMeasure();
		assertNull(m.getMeasureTool());
		// stopMeasure drops the tool and takes its layer out of the model.
		assertFalse(AppletFixture.wwd.getModel().getLayers().contains(tool.getLayer()));
		GlobeMouse.click(S, E);
		assertEquals("", GlobeMouse.labels(m));
	}
}
