/*
 * Exercises the applet's WorldWindOption, InitLayersOption and WindowOption against the live
 * WorldWind model that AppletFixture starts once, and checks each call's effect on the layer list,
 * the globe's tessellator and the orbit view. All tests share one applet and one model, so each
 * test undoes what it changes. Layers are re-enabled, vertical exaggeration goes back to 1 and
 * sunlight is switched off again. The helpers re-read the layer list on every call because some
 * control ids replace layers in it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvevex.applet.option.InitLayersOption;
import com.pelvevex.applet.option.WindowOption;
import com.pelvevex.applet.option.WorldWindOption;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.LatLonGraticuleLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.SkyGradientLayer;
import gov.nasa.worldwind.terrain.Tessellator;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwindx.examples.sunlight.AtmosphereLayer;
import gov.nasa.worldwindx.examples.sunlight.LensFlareLayer;
import gov.nasa.worldwindx.examples.sunlight.RectangularNormalTessellator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Built-in layer switches (control ids other than 4), layer switch by name, graticule, view commands. */
public class LayerSwitchViewTest {
	/**
	 * Shared by every test; set once before the first one runs.
	 */
	private static WWJApplet applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = AppletFixture.start();
	}

	/**
	 * Read from the model on each call rather than cached, so a layer that a control call swaps in
	 * is seen.
	 */
	private static LayerList layers() {
		return AppletFixture.wwd.getModel().getLayers();
	}

	/**
	 * Keeps list order and matches subclasses through isInstance. It returns an empty list when no
	 * layer is of the type, so a caller's get(0) then throws.
	 */
	private static <T> List<T> layersOf(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Layer l : layers()) {
			if (type.isInstance(l)) {
				found.add(type.cast(l));
			}
		}
		return found;
	}

	@Test
	public void controlIdsToggleTheirLayersOtherIdsAreRefused() throws Exception {
		WorldWindOption option = applet.getWorldwindOption();
		// Ids and names pair by index, e.g. ids[3] = 5 goes with names[3] = "Compass".
		int[] ids = { 1, 2, 3, 5, 7 };
		String[] names = { "Stars", "Sky", "World Map", "Compass", "Scale bar" };
		for (int i = 0; i < ids.length; i++) {
			// every layer of the name: WorldWind's configuration and initLayers both add some
			List<Layer> named = new ArrayList<Layer>();
			for (Layer l : layers()) {
				if (names[i].equals(l.getName())) {
					named.add(l);
				}
			}
			// Without this the loops below could check nothing and pass on an empty list.
			assertFalse(names[i], named.isEmpty());
			// True means the id was accepted. Every layer of that name must then be off, not just
			// the first one found.
			assertTrue(option.setControlIsEnabled(ids[i], false));
			for (Layer l : named) {
				assertFalse(names[i], l.isEnabled());
			}
			// Switching back on leaves the shared model as the other tests expect it.
			assertTrue(option.setControlIsEnabled(ids[i], true));
			for (Layer l : named) {
				assertTrue(names[i], l.isEnabled());
			}
		}
		// Ids 0 and 10 are refused with false.
		assertFalse(option.setControlIsEnabled(0, true));
		assertFalse(option.setControlIsEnabled(10, true));
	}

	// 8 puts a plain white-horizon sky in, 9 swaps in the sunlight layer and tessellator and back
	@Test
	public void atmosphereAndSunlight() throws Exception {
		WorldWindOption option = applet.getWorldwindOption();
		// The original sky is kept so the test can prove that control 8 replaces the layer rather
		// than recolouring it.
		SkyGradientLayer before = layersOf(SkyGradientLayer.class).get(0);
		assertTrue(option.setControlIsEnabled(8, true));
		SkyGradientLayer sky = layersOf(SkyGradientLayer.class).get(0);
		assertNotSame(before, sky);
		assertEquals(Color.white, sky.getHorizonColor());
		assertTrue(sky.isEnabled());
		// A lens flare layer is already in the list at this point and stays disabled under control
		// 8.
		assertFalse(layersOf(LensFlareLayer.class).get(0).isEnabled());

		// The current tessellator is saved so that switching 9 off can be checked to restore this
		// very instance.
		Tessellator plain = AppletFixture.wwd.getModel().getGlobe().getTessellator();
		// The frame count is taken before the switch. The wait below then needs at least three new
		// frames, showing the scene keeps drawing with the new tessellator and atmosphere.
		int frames = AppletFixture.frames;
		assertTrue(option.setControlIsEnabled(9, true));
		AtmosphereLayer atmosphere = layersOf(AtmosphereLayer.class).get(0);
		assertTrue(atmosphere.isEnabled());
		// The layer found by type must be the same object registered under the name "Atmosphere".
		assertSame(atmosphere, layers().getLayerByName("Atmosphere"));
		assertTrue(AppletFixture.wwd.getModel().getGlobe().getTessellator() instanceof RectangularNormalTessellator);
		assertTrue(layers().getLayerByName("lensFlareLayer") instanceof LensFlareLayer);
		assertTrue(AppletFixture.waitFor(() -> AppletFixture.frames > frames + 2, 10000));

		// Switching off restores the saved tessellator (assertSame) and disables both sunlight
		// layers without removing them.
		assertTrue(option.setControlIsEnabled(9, false));
		assertSame(plain, AppletFixture.wwd.getModel().getGlobe().getTessellator());
		assertFalse(atmosphere.isEnabled());
		assertFalse(layers().getLayerByName("lensFlareLayer").isEnabled());
	}

	@Test
	public void layerSwitchByName() throws Exception {
		WorldWindOption option = applet.getWorldwindOption();
		assertTrue(option.setWMSLayerIsEnabled("Place Names", false));
		assertFalse(layers().getLayerByName("Place Names").isEnabled());
		assertTrue(option.setWMSLayerIsEnabled("Place Names", true));
		assertTrue(layers().getLayerByName("Place Names").isEnabled());
		assertFalse(option.setWMSLayerIsEnabled("no such layer", true));
	}

	@Test
	public void graticuleIsAddedOnceThenHiddenAndShown() throws Exception {
		InitLayersOption option = applet.getInitLayersOption();
		// On a list with no graticule, show adds exactly one.
		option.showLatLonGraticuleLayer();
		assertEquals(1, layersOf(LatLonGraticuleLayer.class).size());
		LatLonGraticuleLayer graticule = layersOf(LatLonGraticuleLayer.class).get(0);
		assertTrue(graticule.isEnabled());
		// Hide only disables the layer; the same instance stays in the list.
		option.hideLatLonGraticuleLayer();
		assertFalse(graticule.isEnabled());
		// A second show adds no duplicate: the count stays 1 and the saved instance is enabled
		// again.
		option.showLatLonGraticuleLayer();
		assertEquals(1, layersOf(LatLonGraticuleLayer.class).size());
		assertTrue(graticule.isEnabled());
	}

	@Test
	public void viewCommands() throws Exception {
		// Creates the window option that the next line fetches.
		assertTrue(applet.createWindowOption());
		WindowOption option = applet.getWindowOption();
		BasicOrbitView view = (BasicOrbitView) AppletFixture.wwd.getView();

		// Pitch and heading are made non-zero so that set3DCenter's reset of both to 0 can be
		// seen.
		view.setPitch(Angle.fromDegrees(40));
		view.setHeading(Angle.fromDegrees(30));
		// Longitude comes first: 123.0 is the longitude and 42.0 the latitude, as the eye
		// assertions below show; 50000 is the eye elevation in metres.
		option.set3DCenter(123.0, 42.0, 50000);
		// Forces a frame so the eye position reflects the new centre before it is read.
		AppletFixture.redrawNow();
		Position eye = view.getEyePosition();
		assertEquals(42.0, eye.getLatitude().degrees, 1e-6);
		assertEquals(123.0, eye.getLongitude().degrees, 1e-6);
		assertEquals(50000, eye.getElevation(), 1);
		assertEquals(0, view.getPitch().degrees, 1e-9);
		assertEquals(0, view.getHeading().degrees, 1e-9);

		view.setHeading(Angle.fromDegrees(30));
		view.setPitch(Angle.fromDegrees(40));
		// setNorth zeroes only the heading, leaving pitch at 40; setVertical then zeroes the
		// pitch.
		option.setNorth();
		assertEquals(0, view.getHeading().degrees, 1e-9);
		assertEquals(40, view.getPitch().degrees, 1e-9);
		option.setVertical();
		assertEquals(0, view.getPitch().degrees, 1e-9);

		// Set to 3 and back to 1 so the following checks see unexaggerated terrain.
		option.setVerticalExaggeration(3);
		assertEquals(3, AppletFixture.wwd.getSceneController().getVerticalExaggeration(), 0);
		option.setVerticalExaggeration(1);

		option.setExtentByLayerName(121f, 40.5f, 124f, 42.5f, "Place Names");
		// The floats run west, south, east, north, while Sector.fromDegrees takes min lat, max
		// lat, min lon, max lon. So (121, 40.5, 124, 42.5) must become (40.5, 42.5, 121, 124).
		assertEquals(Sector.fromDegrees(40.5, 42.5, 121, 124), layers().getLayerByName("Place Names").getValue(AVKey.SECTOR));

		// Cleared so that the first recorded page call is the one set2DCenter makes.
		AppletFixture.calls.clear();
		option.set2DCenter();
		String call = AppletFixture.calls.get(0);
		assertTrue(call, call.startsWith("setCenter("));
		// substring(10) skips the 10 characters of "setCenter(" and the final ")" is dropped. For
		// example, "setCenter(123.0,42.0,50000.0)" splits into "123.0", "42.0" and "50000.0".
		String[] args = call.substring(10, call.length() - 1).split(",");
		assertEquals(123.0, Double.parseDouble(args[0]), 0.01);
		assertEquals(42.0, Double.parseDouble(args[1]), 0.01);
		// The centre repeats set3DCenter's, and the third value must match the view's zoom within
		// 1.
		assertEquals(view.getZoom(), Double.parseDouble(args[2]), 1);
	}
}
