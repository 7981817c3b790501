/*
 * Starts one WWJApplet through AppletFixture and checks what its page calls. Each create/destroy
 * pair is driven by reflection: the tool must sit on the fixture's canvas and be cleared
 * afterwards. A screenshot must land at canvas size, a KML file must become a named layer that can
 * be toggled, and a GeoTIFF must be draped over its sector. All tests share the applet, so the
 * lifecycle test leaves the KML and base tools created again for the tests that call
 * getKmlFilesOption and getBaseToolOption.
 */
import static org.junit.Assert.*;

import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.ogc.kml.KMLAbstractFeature;
import gov.nasa.worldwind.ogc.kml.KMLDocument;
import gov.nasa.worldwind.ogc.kml.impl.KMLController;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.SurfaceImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tool lifecycle, screenshot, KML and GeoTIFF, through WWJApplet as its page drives it. */
public class ToolsTest {
	/**
	 * Set once in start and shared by every test, so one test's create or destroy calls change
	 * what the others see.
	 */
	static WWJApplet applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = AppletFixture.start();
	}

	@Test
	public void eachToolIsCreatedOnTheCanvasAndDestroyed() throws Exception {
		// Each row pairs the suffix of a create/destroy method with the getter that returns that
		// tool; the getters are not uniform, for example AirspaceTool is paired with
		// getAirspaceTool, which has no Option suffix.
		String[][] tools = { { "BaseTool", "getBaseToolOption" }, { "MeasureTool", "getMeasureToolOption" },
				{ "QueryTool", "getQueryToolOption" }, { "KmlFiles", "getKmlFilesOption" },
				{ "ShpFiles", "getShpFilesOption" }, { "WorldModel", "getWorldModelOption" },
				{ "ModelTool", "getModelToolOption" }, { "MarkerTool", "getMarkerToolOption" },
				{ "DrawTool", "getDrawToolOption" }, { "WindowOption", "getWindowOption" },
				{ "AirspaceTool", "getAirspaceTool" }, { "AnalyseTool", "getAnalyseToolOption" } };
		for (String[] t : tools) {
			Method get = WWJApplet.class.getMethod(t[1]);
			// The create method must return Boolean true, and the row's name is the failure
			// message, so a failing assert names the tool.
			assertEquals(t[0], true, WWJApplet.class.getMethod("create" + t[0]).invoke(applet));
			Object tool = get.invoke(applet);
			// getDeclaredField searches only the tool's own class, so each tool class must declare
			// its wwd field itself; comparing it with AppletFixture.wwd proves the tool was built
			// on the applet's canvas.
			Field wwd = tool.getClass().getDeclaredField("wwd");
			wwd.setAccessible(true);
			assertSame(t[0], AppletFixture.wwd, wwd.get(tool));
			WWJApplet.class.getMethod("destroy" + t[0]).invoke(applet);
			// After destroy the getter must give null, which shows destroy drops the applet's
			// reference rather than only hiding the tool.
			assertNull(t[0], get.invoke(applet));
		}
		// The loop destroyed every tool, and kmlIsShownAndToggledByName and
		// geoTiffIsDrapedOnItsSector call these two getters on the same applet, so they would get
		// null without this.
		applet.createKmlFiles();
		applet.createBaseTool();
	}

	@Test
	public void screenShotWritesTheNextFrame() throws Exception {
		File file = File.createTempFile("shot", ".png");
		// Only the unique name is kept: removing the file means anything found there later was
		// written by the applet.
		file.delete();
		applet.screenShot(file.getPath());
		// screenShot can return before the image exists, so the test polls for up to 20 seconds
		// until the file is non-empty.
		assertTrue(AppletFixture.waitFor(() -> file.length() > 0, 20000));
		javax.swing.SwingUtilities.invokeAndWait(() -> { }); // the frame's write has ended
		BufferedImage image = ImageIO.read(file);
		// The written image must be exactly the canvas's width and height.
		assertEquals(AppletFixture.wwd.getWidth(), image.getWidth());
		assertEquals(AppletFixture.wwd.getHeight(), image.getHeight());
	}

	@Test
	public void kmlIsShownAndToggledByName() throws Exception {
		String url = new File("src/test/resources/test.kml").toURI().toString();
		// addKml2 returns true on success and adds a layer named by its second argument, which is
		// then looked up by that name.
		assertTrue(applet.getKmlFilesOption().addKml2(url, "kmlTest"));
		Layer layer = AppletFixture.wwd.getModel().getLayers().getLayerByName("kmlTest");
		// The layer's first renderable is taken to be the KMLController holding the parsed file.
		Renderable r = ((RenderableLayer) layer).getRenderables().iterator().next();
		KMLDocument doc = (KMLDocument) ((KMLController) r).getKmlRoot().getFeature();
		// test.kml's document holds two features, the first named Jinzhou.
		assertEquals(2, doc.getFeatures().size());
		assertEquals("Jinzhou", ((KMLAbstractFeature) doc.getFeatures().get(0)).getName());

		// setKmlIsEnabled returns true when a KML layer of that name exists and sets the layer's
		// enabled flag; an unknown name gives false.
		assertTrue(applet.getKmlFilesOption().setKmlIsEnabled("kmlTest", false));
		assertFalse(layer.isEnabled());
		assertTrue(applet.getKmlFilesOption().setKmlIsEnabled("kmlTest", true));
		assertTrue(layer.isEnabled());
		assertFalse(applet.getKmlFilesOption().setKmlIsEnabled("noSuchKml", true));
		// A URL that cannot be loaded gives false instead of an exception.
		assertFalse(applet.getKmlFilesOption().addKml2(url + ".missing", "kmlMissing"));
	}

	@Test
	public void geoTiffIsDrapedOnItsSector() throws Exception {
		String url = new File("src/test/resources/test.tif").toURI().toString();
		assertTrue(applet.getBaseToolOption().addTif(url, "tifTest"));
		RenderableLayer layer = (RenderableLayer) AppletFixture.wwd.getModel().getLayers().getLayerByName("tifTest");
		SurfaceImage image = (SurfaceImage) layer.getRenderables().iterator().next();
		// test.tif must be placed over 41 to 41.5 degrees latitude and 122 to 122.5 degrees
		// longitude, within 1e-6 degree.
		assertEquals(41.0, image.getSector().getMinLatitude().degrees, 1e-6);
		assertEquals(41.5, image.getSector().getMaxLatitude().degrees, 1e-6);
		assertEquals(122.0, image.getSector().getMinLongitude().degrees, 1e-6);
		assertEquals(122.5, image.getSector().getMaxLongitude().degrees, 1e-6);
		// A failed load returns false and must add no layer under the requested name.
		assertFalse(applet.getBaseToolOption().addTif(url + ".missing", "tifMissing"));
		assertNull(AppletFixture.wwd.getModel().getLayers().getLayerByName("tifMissing"));
	}
}
