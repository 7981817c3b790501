/*
 * Turns geographic positions into mouse input on the canvas. point projects a position, at its
 * terrain elevation, through the current view to a canvas point. click and move first rest the
 * cursor there, redrawing until WorldWind reports a position under it, then send AWT events
 * synchronously on the event thread and return the position WorldWind picked. terrain must run
 * first, since the points depend on the elevation model and view it sets. labels, drawings and
 * field read an option's private layer fields by reflection for the tests' checks.
 */
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.PointPlacemark;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.terrain.ZeroElevationModel;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.DoubleBinaryOperator;

import javax.swing.SwingUtilities;

/**
 * A user's mouse on AppletFixture.wwd: mouse events dispatched to the canvas on the event thread at
 * the screen point of a geographic position, so WorldWind picks the terrain under the cursor; and a
 * test terrain of known shape installed on the globe.
 */
public class GlobeMouse {
	/** Installs terrain elev(lat, lon) (degrees to metres, within 0..5000) and looks straight down on it. */
	public static void terrain(final DoubleBinaryOperator elev, double lat, double lon, double eyeAltitude) throws Exception {
		Globe globe = AppletFixture.wwd.getModel().getGlobe();
		// Every elevation query, single or batched, is answered from elev in place of the globe's
		// real terrain.
		globe.setElevationModel(new ZeroElevationModel() {
			public double getUnmappedElevation(Angle la, Angle lo) {
				return elev.applyAsDouble(la.degrees, lo.degrees);
			}

			public double getElevations(Sector s, List<? extends LatLon> lls, double res, double[] buf) {
				for (int i = 0; i < lls.size(); i++) {
					// Fills buf in the order of lls, one value per location.
					buf[i] = elev.applyAsDouble(lls.get(i).latitude.degrees, lls.get(i).longitude.degrees);
				}
				return 0;
			}

			public double getMaxElevation() {
				// Fixed bounds of 0 and 5000 m; elev must stay within them, as these extremes are
				// all the globe is told.
				return 5000;
			}

			public double[] getExtremeElevations(Angle la, Angle lo) {
				return new double[] { 0, 5000 };
			}

			public double[] getExtremeElevations(Sector s) {
				return new double[] { 0, 5000 };
			}
		});
		View view = AppletFixture.wwd.getView();
		// A running view animation would otherwise keep moving the eye after it is set.
		view.stopAnimations();
		view.setEyePosition(Position.fromDegrees(lat, lon, eyeAltitude));
		view.setHeading(Angle.ZERO);
		// North up, looking straight down.
		view.setPitch(Angle.ZERO);
		AppletFixture.redrawNow();
		AppletFixture.redrawNow();
	}

	/** The canvas point (AWT, origin top left) where the terrain at lat, lon shows. */
	public static java.awt.Point point(double lat, double lon) {
		Globe globe = AppletFixture.wwd.getModel().getGlobe();
		View view = AppletFixture.wwd.getView();
		Vec4 s = view.project(globe.computePointFromPosition(Angle.fromDegrees(lat), Angle.fromDegrees(lon),
				globe.getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon))));
		// WorldWind's screen y runs up from the bottom row and AWT's runs down from the top, so
		// with a 600-pixel viewport s.y = 100 gives 499.
		return new java.awt.Point((int) Math.round(s.x), (int) Math.round(view.getViewport().height - 1 - s.y));
	}

	/**
	 * A left click at lat, lon (count 2 for the second click of a double click), the mouse first
	 * moved there and resting until WorldWind shows the position under it; returns that position.
	 */
	public static Position click(double lat, double lon, int count, int modifiers) throws Exception {
		java.awt.Point p = point(lat, lon);
		// The second click of a double click is sent at once, with no move between the two clicks.
		if (count == 1) {
			rest(p);
		}
		// Only the press carries the button-down mask, as AWT reports a click.
		int down = InputEvent.BUTTON1_DOWN_MASK | modifiers;
		send(MouseEvent.MOUSE_PRESSED, p, down, count);
		send(MouseEvent.MOUSE_RELEASED, p, modifiers, count);
		send(MouseEvent.MOUSE_CLICKED, p, modifiers, count);
		// Pixel rounding can put the picked position slightly off lat, lon.
		return current();
	}

	public static Position click(double lat, double lon) throws Exception {
		return click(lat, lon, 1, 0);
	}

	/** Two clicks at lat, lon, as AWT reports a double click. */
	public static Position doubleClick(double lat, double lon) throws Exception {
		click(lat, lon, 1, 0);
		// Returns the position picked at the second click.
		return click(lat, lon, 2, 0);
	}

	/**
	 * The mouse moved to lat, lon. WorldWind picks after its move listeners ran, so the cursor
	 * arrives with a first move and rests with a second one, which the listeners see picked.
	 */
	public static Position move(double lat, double lon) throws Exception {
		java.awt.Point p = point(lat, lon);
		rest(p);
		// The second move: the first one has been picked by now, so listeners see a position.
		send(MouseEvent.MOUSE_MOVED, p, 0, 0);
		return current();
	}

	/** The position under the cursor, read on the event thread as listeners read it, not during a frame. */
	public static Position current() throws Exception {
		Position[] p = new Position[1];
		// Read on the event thread after the queued events have run.
		SwingUtilities.invokeAndWait(() -> p[0] = AppletFixture.wwd.getCurrentPosition());
		return p[0];
	}

	private static void rest(java.awt.Point p) throws Exception {
		send(MouseEvent.MOUSE_MOVED, p, 0, 0);
		AppletFixture.redrawNow();
		// Up to 100 more frames until WorldWind has a position under the cursor; if it still has
		// none, the caller gets null.
		for (int i = 0; i < 100 && current() == null; i++) {
			AppletFixture.redrawNow();
		}
	}

	private static void send(final int id, final java.awt.Point p, final int modifiers, final int count) throws Exception {
		// invokeAndWait returns only after every listener has handled the event; moves report no
		// button and the others report button 1.
		SwingUtilities.invokeAndWait(() -> AppletFixture.wwd.dispatchEvent(new MouseEvent(AppletFixture.wwd, id,
				System.currentTimeMillis(), modifiers, p.x, p.y, count, false,
				id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
	}

	/** The label texts of the placemarks on an option's text layer (field textLayer). */
	public static String labels(Object option) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Renderable r : ((RenderableLayer) field(option, "textLayer")).getRenderables()) {
			if (r instanceof PointPlacemark) {
				// Texts are joined with no separator, so a layer with no placemarks gives an empty
				// string.
				sb.append(((PointPlacemark) r).getLabelText());
			}
		}
		return sb.toString();
	}

	/** The renderables on an option's layer field. */
	public static List<Renderable> drawings(Object option, String layer) throws Exception {
		List<Renderable> list = new java.util.ArrayList<Renderable>();
		for (Renderable r : ((RenderableLayer) field(option, layer)).getRenderables()) {
			list.add(r);
		}
		return list;
	}

	/** The first number in text. */
	public static double number(String text) {
		// An optional minus, digits with commas as thousands separators, and optional decimals:
		// 面积:1,234.56 公顷 gives 1234.56.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?[0-9][0-9,]*(\\.[0-9]+)?").matcher(text);
		if (!m.find()) {
			throw new AssertionError("no number in: " + text);
		}
		return Double.parseDouble(m.group().replace(",", ""));
	}

	public static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
