/*
 * Tests ModelToolOption by reading its model layer's private models list through reflection. Each
 * test starts the applet through AppletFixture and creates its own model tool. The tests cover
 * adding and removing models by key, the step-wise animation, route flights, the orbit line and
 * the camera flight commands. Motion is judged from the first model's position sampled before and
 * after a stop, and stops and flight calls run on the Swing event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvevex.applet.option.ModelToolOption;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ModelToolOptionTest {
	/**
	 * Resolved once against the working directory, so the tool gets a full path.
	 */
	private static final String OBJ = new File("src/test/resources/pyramid.obj").getAbsolutePath();

	/** A new ModelToolOption with its own model layer, as a page gets it from createModelTool. */
	private static ModelToolOption createModelTool() throws Exception {
		WWJApplet applet = AppletFixture.start();
		assertTrue(applet.createModelTool());
		return applet.getModelToolOption();
	}

	/** The models on the tool's layer; both fields are private. */
	@SuppressWarnings("unchecked")
	private static List<Object> models(ModelToolOption tool) throws Exception {
		// Follows tool.layer, then that layer's models; the cast is unchecked.
		return (List<Object>) field(field(tool, "layer"), "models");
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class; a field kept in a
		// superclass would throw NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Position position(ModelToolOption tool) throws Exception {
		// Only the first model's position is read.
		return ((com.pelvevex.model.WWModel3D) models(tool).get(0)).getPosition();
	}

	@Test
	public void keyedModelsComeAndGoKeylessOnlyOnce() throws Exception {
		ModelToolOption tool = createModelTool();

		assertTrue(tool.addModel("a", OBJ, 41, 122, 1000));
		assertEquals(1, models(tool).size());
		// Removing by key leaves the list empty.
		tool.removeModel("a");
		assertEquals(0, models(tool).size());

		// Keyless adds keep a single model: three calls, two of them with no position, leave one
		// entry.
		assertTrue(tool.addModel(OBJ));
		assertTrue(tool.addModel(OBJ));
		assertTrue(tool.addModel(OBJ, 41, 123, 1000));
		assertEquals(1, models(tool).size());

		// Keys "b" and "c" join the keyless model for 3; clearModel takes away only the keyed two.
		tool.addModel("b", OBJ, 41, 122, 1000);
		tool.addModel("c", OBJ, 41.5, 122, 1000);
		assertEquals(3, models(tool).size());
		tool.clearModel();
		assertEquals(1, models(tool).size());
	}

	@Test
	public void animaterAndFly3MoveTheModelAndDrawOrbitAddsALine() throws Exception {
		final ModelToolOption tool = createModelTool();
		tool.addModel("m", OBJ, 41, 122, 1000);
		final Position start = position(tool);

		tool.startAnimater();
		// a second start replaces the first motion; stopAnimater below stops both
		tool.startAnimater();
		// The wait ends once the first tick has moved the model off its start.
		assertTrue(AppletFixture.waitFor(() -> !start.equals(positionOf(tool)), 5000));
		// Stopped on the event thread, like the page's calls.
		SwingUtilities.invokeAndWait(() -> tool.stopAnimater());
		Position stopped = position(tool);
		// Each tick moves the model 0.3° of longitude from 122, so the number of ticks must be
		// whole; at 122.9° it is exactly 3.
		double ticks = (stopped.getLongitude().degrees - 122) / 0.3;
		assertEquals(Math.round(ticks), ticks, 1e-6);
		assertEquals(41, stopped.getLatitude().degrees, 1e-9);
		// An unchanged position after 300 ms shows that no motion, including the replaced one,
		// keeps running.
		Thread.sleep(300);
		assertEquals(stopped, position(tool));

		final List<Position> route = Arrays.asList(Position.fromDegrees(40, 122, 0), Position.fromDegrees(41, 122.5, 0),
				Position.fromDegrees(40, 123, 0));
		// startFly3 while the model's motion runs takes its place
		tool.startAnimater();
		tool.startFly3(route, 0.001);
		// The animation keeps latitude at 41, so a change there means the route flight has taken
		// over.
		assertTrue(AppletFixture.waitFor(() -> positionOf(tool).getLatitude().degrees != 41, 5000));
		SwingUtilities.invokeAndWait(() -> tool.stopAnimater());
		Position flown = position(tool);
		// These bounds hold only on the first leg, from 40N 122E to 41N 122.5E.
		assertTrue(flown.getLatitude().degrees > 40 && flown.getLatitude().degrees < 41);
		assertTrue(flown.getLongitude().degrees > 122 && flown.getLongitude().degrees < 122.5);
		Thread.sleep(300);
		assertEquals(flown, position(tool));

		// legs along one longitude, then one latitude: the model passes the corner and heads east
		double lat = flown.getLatitude().degrees + 0.02, lon = flown.getLongitude().degrees;
		// The new route starts at the current position, goes 0.02° north and then 0.05° east;
		// passing lon + 0.01 shows the corner was turned.
		tool.startFly3(Arrays.asList(flown, Position.fromDegrees(lat, lon, 0), Position.fromDegrees(lat, lon + 0.05, 0)), 0.001);
		assertTrue(AppletFixture.waitFor(() -> positionOf(tool).getLongitude().degrees > lon + 0.01, 5000));
		SwingUtilities.invokeAndWait(() -> tool.stopAnimater());

		tool.drawOrbit(route);
		boolean line = false;
		for (Layer l : AppletFixture.wwd.getModel().getLayers()) {
			// drawOrbit must add a layer named "flyLine".
			line |= "flyLine".equals(l.getName());
		}
		assertTrue(line);

		// after the model's motion, a camera flight pauses, starts and quits as without it
		final View view = AppletFixture.wwd.getView();
		// Pausing with no camera flight must leave the same view instance in place.
		SwingUtilities.invokeAndWait(() -> tool.pauseFly());
		assertSame(view, AppletFixture.wwd.getView());
		SwingUtilities.invokeAndWait(() -> tool.startFly("[{\"latitude\":41.3,\"longitude\":122.4},"
				+ "{\"latitude\":41.4,\"longitude\":122.4}]", 3000, 60, 3600, 2));
		assertTrue(AppletFixture.waitFor(() -> {
			Position eye = AppletFixture.wwd.getView().getEyePosition();
			// The route runs along 122.4°E, so the eye's longitude must settle exactly there.
			return eye != null && Math.abs(eye.getLongitude().degrees - 122.4) < 1e-9;
		}, 5000));
		SwingUtilities.invokeAndWait(() -> tool.quitFly());
		// After quitting, the window again holds an orbit view.
		assertTrue(AppletFixture.wwd.getView() instanceof BasicOrbitView);
	}

	/**
	 * Wraps position's checked exceptions so it can be called inside waitFor lambdas.
	 */
	private static Position positionOf(ModelToolOption tool) {
		try {
			return position(tool);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
