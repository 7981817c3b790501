/*
 * Tests the AnalyseToolOption analyses against synthetic terrains installed with
 * GlobeMouse.terrain. The terrains are closed-form elevation functions, so expected results can be
 * worked out by hand. The analyses are the free profile, line of sight, viewshed, flood,
 * fluctuation, and cut and fill. Input is given as GlobeMouse clicks and moves at a latitude and
 * longitude. Drawn shapes are read from the tool's private fields with GlobeMouse.field and
 * drawings. Values sent to the page are taken from the setValue calls recorded in
 * AppletFixture.calls. Each test installs its own terrain and gets its tool from the one shared
 * applet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvevex.applet.option.AnalyseToolOption;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.AirspaceLayer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.TerrainProfileLayer;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.airspaces.Airspace;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.DoubleBinaryOperator;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The terrain analyses on test terrains of known shape: a plane, a north-south ridge and a
 * cone-shaped valley, each installed by the test that reads it.
 */
public class TerrainAnalyseTest {
	/**
	 * Metres per degree of latitude and of longitude, used to turn degree extents into metres.
	 */
	static final double M_LAT = ClickMeasureTest.M_LAT, M_LON = ClickMeasureTest.M_LON;
	/**
	 * Rises 10000 m per degree eastward: 1000 m at 122°E, 1050 m at 122.005°E and 1100 m at
	 * 122.01°E.
	 */
	static final DoubleBinaryOperator PLANE = (lat, lon) -> 1000 + 10000 * (lon - 122);
	/** 1000 m, with a ridge along 122°E rising to 1500 m over 0.005° of longitude on each side. */
	static final DoubleBinaryOperator RIDGE = (lat, lon) -> 1000 + Math.max(0, 500 - 100000 * Math.abs(lon - 122));
	/** A valley whose floor is 41N 122E, its sides rising 1 m for each 5 m from there. */
	static final DoubleBinaryOperator VALLEY = (lat, lon) -> 0.2 * Math.hypot((lat - 41) * M_LAT, (lon - 122) * M_LON);
	/** A square around the valley, "lat,lon|..." as the page gives it. */
	static final String SQUARE = "40.992,121.992|40.992,122.008|41.008,122.008|41.008,121.992";

	/**
	 * Shared by every test; set once before the first one runs.
	 */
	static WWJApplet applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = AppletFixture.start();
	}

	/**
	 * Fails the test at once if the tool cannot be created.
	 */
	static AnalyseToolOption analyseTool() {
		assertTrue(applet.createAnalyseTool());
		return applet.getAnalyseToolOption();
	}

	static double lat(LatLon p) {
		return p.getLatitude().degrees;
	}

	static double lon(LatLon p) {
		return p.getLongitude().degrees;
	}

	/** The value of the last page call setValue(key, value), or null. */
	static String pageValue(String key) {
		// The last match wins, so repeated setValue calls for a key yield the latest value.
		String value = null;
		// The list is held while it is iterated so it cannot change under the loop.
		synchronized (AppletFixture.calls) {
			for (String c : AppletFixture.calls) {
				if (c.startsWith("setValue(" + key + ",")) {
					// The offset is key.length() + 10 because "setValue(" has 9 characters plus
					// the comma. "setValue(areaLabel,12米²)" thus yields "12米²", with the final ")"
					// dropped.
					value = c.substring(key.length() + 10, c.length() - 1);
				}
			}
		}
		return value;
	}

	/** The colour at lat, lon in the next frame, as applet.screenShot writes it. */
	static Color pixel(double lat, double lon) throws Exception {
		AppletFixture.redrawNow();
		// The empty temp file is deleted so that a non-zero length later means screenShot has
		// written the image.
		File shot = File.createTempFile("frame", ".png");
		shot.delete();
		applet.screenShot(shot.getPath());
		assertTrue(AppletFixture.waitFor(() -> shot.length() > 0, 20000));
		javax.swing.SwingUtilities.invokeAndWait(() -> { }); // the frame's write has ended
		// Maps lat and lon to the pixel in the screenshot.
		java.awt.Point p = GlobeMouse.point(lat, lon);
		return new Color(ImageIO.read(shot).getRGB(p.x, p.y));
	}

	@Test
	public void freeProfileRunsBetweenTwoClicksAndStopRemovesIt() throws Exception {
		GlobeMouse.terrain(PLANE, 41, 122, 8000);
		AnalyseToolOption tool = analyseTool();
		tool.startTerrainAnalyse("free", "Small", 0);
		TerrainProfileLayer profile = (TerrainProfileLayer) GlobeMouse.field(tool, "tpl");
		assertTrue(AppletFixture.wwd.getModel().getLayers().contains(profile));
		// "Small" sizes the profile at 250 by 100.
		assertEquals(new Dimension(250, 100), profile.getSize());

		Position a = GlobeMouse.click(41, 121.99);
		// Between the clicks a move updates the end point live.
		GlobeMouse.move(41.004, 122.0);
		assertEquals(41.004, lat(profile.getEndLatLon()), 0.0002);
		Position b = GlobeMouse.click(41, 122.01);
		assertEquals(a, profile.getStartLatLon());
		assertEquals(b, profile.getEndLatLon());
		AppletFixture.redrawNow();
		// The plane rises eastward, so the minimum lies at the west point a and the maximum at the
		// east point b; the fields are read after a redraw.
		assertEquals(PLANE.applyAsDouble(lat(a), lon(a)), (Double) GlobeMouse.field(profile, "minElevation"), 0.5);
		assertEquals(PLANE.applyAsDouble(lat(b), lon(b)), (Double) GlobeMouse.field(profile, "maxElevation"), 0.5);

		// a third click starts a new profile
		Position c = GlobeMouse.click(41.004, 122.0);
		assertEquals(c, profile.getStartLatLon());
		assertEquals(c, profile.getEndLatLon());

		tool.stopTerrainAnalyse();
		assertFalse(AppletFixture.wwd.getModel().getLayers().contains(profile));
	}

	@Test
	public void sightLineTurnsRedBehindTheRidge() throws Exception {
		GlobeMouse.terrain(RIDGE, 41, 122, 8000);
		AnalyseToolOption tool = analyseTool();
		// Before the start click, moves draw nothing.
		tool.startSightAnalyse1(10, 10);
		// moving before the start point is clicked draws nothing
		GlobeMouse.move(41, 122.01);
		assertEquals(0, GlobeMouse.drawings(tool, "sightLayer").size());

		GlobeMouse.click(41, 121.99);
		GlobeMouse.move(41, 122.01);
		List<Renderable> lines = GlobeMouse.drawings(tool, "sightLayer");
		assertEquals(2, lines.size());
		// The visible part is drawn first in green, the hidden part second in red.
		Path green = (Path) lines.get(0), red = (Path) lines.get(1);
		assertEquals(Material.GREEN, green.getAttributes().getOutlineMaterial());
		assertEquals(Material.RED, red.getAttributes().getOutlineMaterial());
		// the sight line runs at 1010 m; the ridge's west side passes it at 121.9951°E
		Position blocked = red.getPositions().iterator().next();
		assertEquals(121.9951, lon(blocked), 0.0001);
		assertEquals(1010, blocked.getElevation(), 5);

		// A target west of the ridge is seen whole, as one green line.
		GlobeMouse.move(41.004, 121.992);
		lines = GlobeMouse.drawings(tool, "sightLayer");
		assertEquals(1, lines.size());
		assertEquals(Material.GREEN, ((Path) lines.get(0)).getAttributes().getOutlineMaterial());

		// a click ends the line, the next sets an observer east of the ridge; looking west, the red
		// part starts on the ridge's east side
		GlobeMouse.click(41, 122.01);
		GlobeMouse.click(41, 122.01);
		GlobeMouse.move(41, 121.99);
		red = (Path) GlobeMouse.drawings(tool, "sightLayer").get(1);
		// By symmetry, the ridge's east side reaches 1010 m at 122.0049°E.
		assertEquals(122.0049, lon(red.getPositions().iterator().next()), 0.0001);

		tool.stopSightAnalyse();
		assertEquals(0, GlobeMouse.drawings(tool, "sightLayer").size());
		// After the stop, clicks and moves draw nothing.
		GlobeMouse.click(41, 121.99);
		GlobeMouse.move(41, 122.01);
		assertEquals(0, GlobeMouse.drawings(tool, "sightLayer").size());
	}

	@Test
	public void viewshedLabelsTheAreaSeenUpToTheRidge() throws Exception {
		GlobeMouse.terrain(RIDGE, 41, 122, 12000);
		AnalyseToolOption tool = analyseTool();
		tool.startSightAnalyse(10, 0);
		Position o = GlobeMouse.click(41, 121.994);
		Position b = GlobeMouse.move(41, 121.979);
		// The radius is in degrees, treated the same in both directions; the result is scaled by
		// M_LAT · M_LON below.
		double r = Math.hypot(lat(b) - lat(o), lon(b) - lon(o));
		// the circle of radius r degrees around the observer, less the part east of the ridge
		double d = 122 - lon(o);
		// Subtracts the circular segment beyond a chord at distance d from the centre:
		// r²·acos(d/r) - d·√(r² - d²). Here r ≈ 0.015 and d ≈ 0.006. Degrees² times M_LAT · M_LON
		// gives m², and dividing by 1e6 gives km².
		double seen = (Math.PI * r * r - (r * r * Math.acos(d / r) - d * Math.sqrt(r * r - d * d))) * M_LAT * M_LON;
		String label = GlobeMouse.labels(tool);
		assertTrue(label, label.startsWith("可视范围：") && label.endsWith("千米²"));
		// Allows 3% for the grid of cells the viewshed is built from.
		assertEquals(seen / 1e6, GlobeMouse.number(label), 0.03 * seen / 1e6);
		int red = 0, green = 0;
		for (Renderable cell : GlobeMouse.drawings(tool, "sightLayer")) {
			Material m = ((SurfacePolygon) cell).getAttributes().getInteriorMaterial();
			red += m == Material.RED ? 1 : 0;
			green += m == Material.GREEN ? 1 : 0;
		}
		assertTrue(red + " red", red > 50);
		// Green cells must outnumber red ones by more than 1.5 to 1.
		assertTrue(green + " green", green > 3 * red / 2);

		tool.stopSightAnalyse();
		assertEquals(0, GlobeMouse.drawings(tool, "sightLayer").size());
		assertEquals("", GlobeMouse.labels(tool));
	}

	@Test
	public void floodAreaAndVolumeOfTheValleyReachThePage() throws Exception {
		GlobeMouse.terrain(VALLEY, 41, 122, 2500);
		AnalyseToolOption tool = analyseTool();
		// This point lies just east of SQUARE, whose longitudes end at 122.008.
		Color before = pixel(40.997, 122.010);
		assertFalse(before.equals(Color.BLACK));
		AppletFixture.calls.clear();
		tool.startWaterFloodAnalyse(SQUARE, 0, 100, 1000, 10, 0, 50);
		RenderableLayer water = (RenderableLayer) GlobeMouse.field(tool, "waterAreaLayer");
		// The flood starts with two renderables on its water layer.
		assertEquals(2, water.getNumRenderables());
		assertTrue(AppletFixture.waitFor(() -> pageValue("volumeLabel") != null, 15000));
		// at 100 m the water fills the valley to 500 m from its floor: a disc of 500 m radius and a
		// cone of water a third of that cylinder
		double area = Math.PI * 500 * 500;
		String areaLabel = pageValue("areaLabel");
		assertTrue(areaLabel, areaLabel.endsWith("米²"));
		assertEquals(area, GlobeMouse.number(areaLabel), 0.01 * area);
		String volumeLabel = pageValue("volumeLabel");
		assertTrue(volumeLabel, volumeLabel.endsWith("米³"));
		assertEquals(area * 100 / 3, GlobeMouse.number(volumeLabel), 0.01 * area * 100 / 3);

		// the globe's imagery, drawn before the water, keeps its pixels beside the square
		assertEquals(before, pixel(40.997, 122.010));

		// a new flood, outlined clockwise, fills its square and rises by its own timer alone
		tool.startWaterFloodAnalyse(SQUARE, 0, 100, 10000, 10, 0, 50);
		// The first flood is replaced at once. After 1.5 s its elevation must still be exactly 10,
		// so no timer of the first flood has raised it.
		tool.startWaterFloodAnalyse("41.008,121.992|41.008,122.008|40.992,122.008|40.992,121.992", 0, 100, 100000, 10, 0, 50);
		Thread.sleep(1500);
		assertEquals(10, ((com.pelvevex.utils.WaterArea) GlobeMouse.field(tool, "waterArea")).getElevation(), 0);
		// The valley floor shows water blue.
		assertEquals(Color.BLUE, pixel(41, 122));

		tool.stopWaterFloodAnalyse();
		// Stopping empties the water layer.
		assertEquals(0, water.getNumRenderables());
	}

	@Test
	public void fluctuationAreaBetweenTwoLevelsReachesThePage() throws Exception {
		GlobeMouse.terrain(VALLEY, 41, 122, 2500);
		AnalyseToolOption tool = analyseTool();
		// a stopped flood before it sends nothing more, and leaves no area to beat
		tool.startWaterFloodAnalyse(SQUARE, 0, 100, 1000, 10, 0, 50);
		// Waiting for the area label, then stopping and clearing the calls, checks that the
		// stopped flood sends nothing later.
		assertTrue(AppletFixture.waitFor(() -> pageValue("areaLabel") != null, 15000));
		tool.stopWaterFloodAnalyse();
		AppletFixture.calls.clear();
		tool.startFluctuateAnalyse(SQUARE, 75, 100);
		assertEquals(4, GlobeMouse.drawings(tool, "sightLayer").size());
		assertTrue(AppletFixture.waitFor(() -> pageValue("fluctuateAreaLabel") != null, 15000));
		assertEquals(null, pageValue("areaLabel"));
		// rings of 375 m and 500 m around the valley floor
		double area = Math.PI * (500 * 500 - 375 * 375);
		String label = pageValue("fluctuateAreaLabel");
		assertTrue(label, label.endsWith("米²"));
		assertEquals(area, GlobeMouse.number(label), 0.015 * area);

		Object before = GlobeMouse.field(tool, "fluctuatePolygon1");
		// A new level replaces the contour with one at 90 m and redraws the sight layer.
		tool.setElevation(90, "water");
		List<Renderable> drawn = GlobeMouse.drawings(tool, "sightLayer");
		Object after = GlobeMouse.field(tool, "fluctuatePolygon1");
		assertFalse(drawn.contains(before));
		assertTrue(drawn.contains(after));
		assertEquals(90, ((gov.nasa.worldwind.render.ContourLine) after).getElevation(), 0);

		// the fluctuation's timer ends with the stop, before its contours are dropped
		List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
		// Uncaught exceptions from other threads are collected for 1.5 s after the stop, and the
		// previous handler is then restored; "[]" means none were thrown.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		tool.stopFluctuateAnalyse();
		assertEquals(0, GlobeMouse.drawings(tool, "sightLayer").size());
		Thread.sleep(1500);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertEquals("[]", thrown.toString());
	}

	@Test
	public void cutAndFillAgainstABaseLevelReachThePage() throws Exception {
		GlobeMouse.terrain(PLANE, 41, 122, 8000);
		AnalyseToolOption tool = analyseTool();
		tool.startDigFillAnalyse(1050);
		// a double click after two points outlines nothing
		AppletFixture.calls.clear();
		// A click followed by a double click gives only two points, so every label reads zero.
		GlobeMouse.click(40.995, 121.99);
		GlobeMouse.doubleClick(40.995, 122.01);
		assertEquals("0.00米³", pageValue("digLabel"));
		assertEquals("0.00米³", pageValue("fillLabel"));
		assertEquals("0.00米³", pageValue("digFillLabel"));

		AppletFixture.calls.clear();
		Position a = GlobeMouse.click(40.995, 121.99);
		Position b = GlobeMouse.click(40.995, 122.01);
		GlobeMouse.move(41.005, 122.01);
		GlobeMouse.click(41.005, 122.01);
		GlobeMouse.move(41.005, 121.99);
		Position c = GlobeMouse.doubleClick(41.005, 121.99);
		// the plane crosses 1050 m at 122.005°E: cut east of it, fill west of it
		double w = lon(a), e = lon(b), z = 122.005, h = (lat(c) - lat(a)) * M_LAT * M_LON;
		// Each side is a wedge of the plane against 1050 m: slope 10000 m per degree times width²
		// / 2, times h. With e = 122.01 and z = 122.005 that is 10000 · 0.000025 / 2 · h.
		double cut = 10000 * (e - z) * (e - z) / 2 * h, fill = 10000 * (z - w) * (z - w) / 2 * h;
		assertEquals(cut, GlobeMouse.number(pageValue("digLabel")), 0.02 * cut);
		assertEquals(fill, GlobeMouse.number(pageValue("fillLabel")), 0.01 * fill);
		assertEquals(cut - fill, GlobeMouse.number(pageValue("digFillLabel")), 0.01 * fill);
		assertTrue(pageValue("digFillLabel").endsWith("米³"));
		AirspaceLayer prism = (AirspaceLayer) GlobeMouse.field(tool, "amslAirspaces");
		List<Airspace> spaces = new ArrayList<Airspace>();
		for (Airspace s : prism.getAirspaces()) {
			spaces.add(s);
		}
		assertEquals(1, spaces.size());
		// The prism's top is the plane's height at the highest corner, 41.005N 122.01E, which is
		// 1100 m.
		assertEquals(PLANE.applyAsDouble(41.005, 122.01), spaces.get(0).getAltitudes()[1], 1);

		tool.stopDigFillAnalyse();
		// Stopping empties the prism layer and the sight layer, and later clicks draw nothing.
		assertFalse(prism.getAirspaces().iterator().hasNext());
		assertEquals(0, GlobeMouse.drawings(tool, "sightLayer").size());
		GlobeMouse.click(40.995, 121.99);
		assertEquals(0, GlobeMouse.drawings(tool, "sightLayer").size());
	}
}
