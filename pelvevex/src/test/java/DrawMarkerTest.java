/*
 * Checks the draw and marker options against the WorldWind layers they fill: shapes, solids, paths
 * and text parsed from strings with named or hex colours, markers and their hover text, a pulsing
 * warning icon, and annotations and screen balloons. start runs once for the class. It finds each
 * tool's layers as the ones its create call added to the model, and sorts them by type into static
 * fields that every test reads. Since the applet and layers are shared, each test first empties
 * the layer it counts and removes any listener it added. Invalid input must return false and draw
 * nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelvevex.applet.option.DrawToolOption;
import com.pelvevex.applet.option.MarkerToolOption;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.AnnotationLayer;
import gov.nasa.worldwind.layers.IconLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Annotation;
import gov.nasa.worldwind.render.Box;
import gov.nasa.worldwind.render.Cone;
import gov.nasa.worldwind.render.Cylinder;
import gov.nasa.worldwind.render.Ellipsoid;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.PointPlacemark;
import gov.nasa.worldwind.render.Polygon;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.RigidShape;
import gov.nasa.worldwind.render.ScreenAnnotationBalloon;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.render.SurfaceText;
import gov.nasa.worldwind.render.UserFacingIcon;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwindx.examples.util.DirectedPath;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Drawing, markers, warning icons, annotations. */
public class DrawMarkerTest {
	/**
	 * Set once in start and shared by all tests, which run against the same applet.
	 */
	private static WWJApplet applet;
	private static DrawToolOption draw;
	private static RenderableLayer shapes;
	private static MarkerToolOption marker;
	private static RenderableLayer markers;
	private static IconLayer warnings;
	private static AnnotationLayer annotations;

	@BeforeClass
	public static void start() throws Exception {
		applet = AppletFixture.start();
		// The draw tool adds its contourLayer and one more layer; that other layer holds the
		// shapes.
		for (Layer l : newLayers(() -> applet.createDrawTool())) {
			if (l != applet.getDrawToolOption().contourLayer) {
				shapes = (RenderableLayer) l;
			}
		}
		draw = applet.getDrawToolOption();
		// The marker tool's layers are told apart by type; whatever is neither a RenderableLayer
		// nor an IconLayer is taken as the annotation layer.
		for (Layer l : newLayers(() -> applet.createMarkerTool())) {
			if (l instanceof RenderableLayer) {
				markers = (RenderableLayer) l;
			} else if (l instanceof IconLayer) {
				warnings = (IconLayer) l;
			} else {
				annotations = (AnnotationLayer) l;
			}
		}
		marker = applet.getMarkerToolOption();
		// All four layers must have been found, or every later test would fail on null.
		assertNotNull(shapes);
		assertNotNull(markers);
		assertNotNull(warnings);
		assertNotNull(annotations);
	}

	/** The layers the tool's create method put into the model. */
	private static List<Layer> newLayers(Callable<Boolean> create) throws Exception {
		// Both lists are copies, so removeAll below leaves the model's own list untouched, and the
		// earlier snapshot cannot change when create adds layers.
		List<Layer> before = new ArrayList<Layer>(AppletFixture.wwd.getModel().getLayers());
		assertTrue(create.call());
		List<Layer> added = new ArrayList<Layer>(AppletFixture.wwd.getModel().getLayers());
		// What remains are the layers present after create but not before it.
		added.removeAll(before);
		return added;
	}

	/**
	 * Copies an Iterable into a list in iteration order, so tests can index and count it.
	 */
	private static <T> List<T> list(Iterable<? extends T> items) {
		List<T> l = new ArrayList<T>();
		for (T item : items) {
			l.add(item);
		}
		return l;
	}

	private static Renderable last(RenderableLayer layer) {
		List<Renderable> l = list(layer.getRenderables());
		// Throws on an empty layer; each test draws before calling it.
		return l.get(l.size() - 1);
	}

	@Test
	public void surfaceShapesAreDrawnAndRemovedById() throws Exception {
		// Empties the shared shape layer so the counts below start from zero.
		draw.removedAll();
		// Points are lat,lon pairs split on |, and colours are accepted as hex or as a name.
		assertTrue(draw.addSurfacePolygon("41.0,122.0|41.5,122.0|41.5,122.5", "#FF0000", "green", 0.5, "p"));
		SurfacePolygon polygon = (SurfacePolygon) last(shapes);
		// The locations keep the given order, with no closing point added.
		assertEquals(Arrays.asList(LatLon.fromDegrees(41, 122), LatLon.fromDegrees(41.5, 122), LatLon.fromDegrees(41.5, 122.5)),
				polygon.getLocations());
		// The interior colour and opacity come from the third and fourth arguments.
		assertEquals(Color.green, polygon.getAttributes().getInteriorMaterial().getDiffuse());
		assertEquals(0.5, polygon.getAttributes().getInteriorOpacity(), 0);

		assertTrue(draw.addPolygon("41.0,122.0|41.5,122.0|41.5,122.5", "red", "blue", 0.5, "q"));
		Polygon solid = (Polygon) last(shapes);
		// The solid polygon's boundary includes the last point at altitude -100, drawn relative to
		// ground.
		assertTrue(list(solid.getOuterBoundary()).contains(Position.fromDegrees(41.5, 122.5, -100)));
		assertEquals(WorldWind.RELATIVE_TO_GROUND, solid.getAltitudeMode());

		// Polylines split points on ; rather than |, and stay open.
		assertTrue(draw.addSurfacePolyline("41.0,122.0;41.5,122.5", "red", 3, "l"));
		SurfacePolyline line = (SurfacePolyline) last(shapes);
		assertFalse(line.isClosed());
		assertEquals(3, line.getAttributes().getOutlineWidth(), 0);
		assertEquals(3, list(shapes.getRenderables()).size());

		// a bad colour or a point without a second number: false, nothing drawn
		assertFalse(draw.addSurfacePolygon("41.0,122.0|41.5,122.0|41.5,122.5", "no colour", "green", 0.5, "x"));
		assertFalse(draw.addSurfacePolyline("41.0,122.0;41.5", "red", 3, "y"));
		assertFalse(draw.addPolygon("41.0,122.0|a,b", "red", "blue", 0.5, "z"));
		// Still three, since a failed call draws nothing.
		assertEquals(3, list(shapes.getRenderables()).size());

		assertTrue(draw.deleteShape("p"));
		assertFalse(list(shapes.getRenderables()).contains(polygon));
		// Deleting an id that was never drawn returns false.
		assertFalse(draw.deleteShape("no such id"));
		assertTrue(draw.removedAll());
		assertEquals(0, list(shapes.getRenderables()).size());
		// After removedAll, ids that were drawn can no longer be deleted.
		assertFalse(draw.deleteShape("l"));
	}

	@Test
	public void solids() throws Exception {
		draw.removedAll();
		// The asserts below tie the fourth argument to the display name, 2000 to the vertical
		// radius, 3000 to the east-west radius and 10 to the heading in degrees.
		assertTrue(draw.addEllipsoidShape(41, 122, 1000, "e", "blue", WorldWind.ABSOLUTE, 1000, 2000, 3000, 10, 0, 0));
		assertTrue(draw.addCylinderShape(41, 122.1, 1000, "c", "blue", WorldWind.ABSOLUTE, 1000, 2000, 3000, 10, 0, 0));
		assertTrue(draw.addConeShape(41, 122.2, 1000, "k", "blue", WorldWind.ABSOLUTE, 1000, 2000, 3000, 10, 0, 0));
		assertTrue(draw.addBoxShape(41, 122.3, 1000, "b", "blue", WorldWind.ABSOLUTE, 1000, 2000, 3000, 10, 0, 0));
		// A five-digit hex colour is rejected, and the box is not drawn.
		assertFalse(draw.addBoxShape(41, 122.4, 1000, "x", "#12345", WorldWind.ABSOLUTE, 1000, 2000, 3000, 10, 0, 0));
		List<Renderable> drawn = list(shapes.getRenderables());
		assertEquals(4, drawn.size());
		Class<?>[] types = { Ellipsoid.class, Cylinder.class, Cone.class, Box.class };
		String[] ids = { "e", "c", "k", "b" };
		// Shapes sit in the layer in call order, each 0.1° further east.
		for (int i = 0; i < 4; i++) {
			RigidShape shape = (RigidShape) drawn.get(i);
			assertEquals(types[i], shape.getClass());
			assertEquals(ids[i], shape.getValue(AVKey.DISPLAY_NAME));
			assertEquals(Position.fromDegrees(41, 122 + i * 0.1, 1000), shape.getCenterPosition());
			assertEquals(2000, shape.getVerticalRadius(), 0);
			assertEquals(3000, shape.getEastWestRadius(), 0);
			assertEquals(10, shape.getHeading().degrees, 1e-9);
			assertEquals(WorldWind.ABSOLUTE, shape.getAltitudeMode());
			assertEquals(Color.blue, shape.getAttributes().getInteriorMaterial().getDiffuse());
		}
	}

	@Test
	public void pathsAndText() throws Exception {
		draw.removedAll();
		// The JSON gives lat and lon as strings; the last argument becomes every point's altitude,
		// and the path follows great circles.
		assertTrue(draw.addPath("[{\"lat\":\"41.1\",\"lon\":\"122.1\"},{\"lat\":\"41.2\",\"lon\":\"122.3\"}]", "yellow", 3, "path", 50));
		Path path = (Path) last(shapes);
		assertEquals(Arrays.asList(Position.fromDegrees(41.1, 122.1, 50), Position.fromDegrees(41.2, 122.3, 50)), list(path.getPositions()));
		assertEquals(AVKey.GREAT_CIRCLE, path.getPathType());

		// Directed-path points are lat,lon,altitude triples split on ;, drawn relative to ground.
		assertTrue(draw.addDirectedPath("41,122,100;41.2,122.2,200", "#0000FF", 2, "dp"));
		DirectedPath directed = (DirectedPath) last(shapes);
		assertEquals(Position.fromDegrees(41.2, 122.2, 200), list(directed.getPositions()).get(1));
		assertEquals(WorldWind.RELATIVE_TO_GROUND, directed.getAltitudeMode());
		// Points without an altitude are rejected.
		assertFalse(draw.addDirectedPath("41,122;41.2,122.2", "#0000FF", 2, "dp2"));

		assertTrue(draw.addSurfaceText(41.3, 122.4, "文字", "red", 500, "t"));
		SurfaceText text = (SurfaceText) last(shapes);
		assertEquals("文字", text.getText());
		assertEquals(Color.red, text.getColor());
		// The size argument 500 becomes the text size.
		assertEquals(500, text.getTextSize(), 0);
		assertFalse(draw.addSurfaceText(41.3, 122.4, "文字", "nocolour", 500, "t2"));
		// Path, directed path and text make three; the failed calls added nothing.
		assertEquals(3, list(shapes.getRenderables()).size());
	}

	@Test
	public void markersComeAndGo() throws Exception {
		marker.removeAllMarkers();
		// Arguments are latitude, longitude, the text "null", the label and the id.
		marker.addMarker(41.1, 122.1, "null", "标注", "m1");
		marker.addMarker(41.2, 122.2, "null", "second", "m2");
		// Markers are kept in the order added, so the first one is m1.
		PointPlacemark first = (PointPlacemark) list(markers.getRenderables()).get(0);
		assertEquals(Position.fromDegrees(41.1, 122.1), first.getPosition());
		assertEquals("标注", first.getLabelText());
		assertTrue(marker.deleteMarker("m1"));
		assertEquals(1, list(markers.getRenderables()).size());
		assertFalse(marker.deleteMarker("no such id"));
		marker.removeAllMarkers();
		assertEquals(0, list(markers.getRenderables()).size());
	}

	private static void moveMouse(int x, int y) throws Exception {
		// Dispatched synchronously on the event thread with no modifiers or button; x and y are
		// canvas coordinates with the origin at the top left.
		SwingUtilities.invokeAndWait(() -> AppletFixture.wwd.dispatchEvent(new MouseEvent(AppletFixture.wwd, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, x, y, 0, false)));
	}

	// the mouse over the placemark shows its text as an annotation
	@Test
	public void hoverShowsTheMarkerText() throws Exception {
		marker.removeAllAnnotation();
		// select listeners are called last added first: this one sees a rollover after the tool's handlers
		List<Object> rolled = java.util.Collections.synchronizedList(new ArrayList<Object>());
		SelectListener spy = e -> rolled.add(e.getTopObject());
		AppletFixture.wwd.addSelectListener(spy);
		// The view centre keeps the marker on screen.
		Position at = ((BasicOrbitView) AppletFixture.wwd.getView()).getCenterPosition();
		marker.addMarkerAnnotation(at.getLatitude().degrees, at.getLongitude().degrees, "null", "label", "hover text", 200, 60, "h");
		// Draws a frame now so the new placemark can be picked.
		AppletFixture.redrawNow();
		// WorldWind's screen y runs up from the bottom, so the AWT y below is the canvas height
		// minus p.y.
		Vec4 p = AppletFixture.wwd.getView().project(AppletFixture.wwd.getModel().getGlobe().computePointFromPosition(at));
		// 5 px right of and 15 px above the point: on the default pushpin, which stands up and right of it
		int x = (int) p.x + 5, y = AppletFixture.wwd.getHeight() - (int) p.y - 15;
		moveMouse(x, y);
		// Waits up to 5 s for the hover handler to put up the annotation.
		assertTrue(AppletFixture.waitFor(() -> annotations.getAnnotations().iterator().hasNext(), 5000));
		Annotation shown = annotations.getAnnotations().iterator().next();
		assertEquals("hover text", shown.getText());
		// The annotation stands at the marker's position.
		assertEquals(at.getLatitude().degrees, ((GlobeAnnotation) shown).getPosition().getLatitude().degrees, 1e-9);
		// off to bare globe, letting the input handler settle before the next test
		moveMouse(x - 200, y);
		// A condition that is never true turns waitFor into a 300 ms pause.
		AppletFixture.waitFor(() -> false, 300);
		assertTrue(marker.deleteMarker("h"));

		// a marker without text under the mouse: the hover handler passes the rollover on to later listeners
		marker.addMarker(at.getLatitude().degrees, at.getLongitude().degrees, "null", "plain", "p");
		moveMouse(x, y);
		// The spy must see the plain placemark as the top object under the cursor.
		assertTrue(AppletFixture.waitFor(() -> rolled.contains(list(markers.getRenderables()).get(0)), 5000));
		// Removed so it does not collect later tests' rollovers.
		AppletFixture.wwd.removeSelectListener(spy);
		moveMouse(x - 200, y);
		AppletFixture.waitFor(() -> false, 300);
		assertTrue(marker.deleteMarker("p"));
	}

	@Test
	public void warnIconPulsesUntilDeleted() throws Exception {
		assertTrue(marker.addWarnIcon(41.2, 122.3, "w"));
		final UserFacingIcon icon = (UserFacingIcon) warnings.getIcons().iterator().next();
		// The icon stands at the given point at altitude 0.
		assertEquals(Position.fromDegrees(41.2, 122.3, 0), icon.getPosition());
		assertNotNull(icon.getBackgroundImage());
		final double scale = icon.getBackgroundScale();
		// The background scale changes within 2 s, so the pulse is running.
		assertTrue(AppletFixture.waitFor(() -> icon.getBackgroundScale() != scale, 2000));

		assertTrue(marker.deleteWarnIcon("w"));
		assertFalse(warnings.getIcons().iterator().hasNext());
		// Lets any step already under way finish, then checks over 300 ms that the scale no longer
		// changes.
		Thread.sleep(150);
		double stopped = icon.getBackgroundScale();
		Thread.sleep(300);
		assertEquals(stopped, icon.getBackgroundScale(), 0);
		// A deleted or unknown id returns false.
		assertFalse(marker.deleteWarnIcon("w"));
		assertFalse(marker.deleteWarnIcon("no such id"));
	}

	@Test
	public void annotations() throws Exception {
		marker.removeAllAnnotation();
		assertTrue(marker.addAnnotation("<b>one</b>", 41.3, 122.4, 200, 80, "a1"));
		assertTrue(marker.addAnnotation("two", 41.4, 122.5, 200, 80, "a2"));
		// The first annotation in the layer is a1, with its text kept as given, markup included.
		GlobeAnnotation one = (GlobeAnnotation) annotations.getAnnotations().iterator().next();
		assertEquals("<b>one</b>", one.getText());
		assertEquals(Position.fromDegrees(41.3, 122.4, 0), one.getPosition());
		assertTrue(marker.changeAnnotationText("a1", "changed"));
		// The same annotation object is changed in place.
		assertEquals("changed", one.getText());
		assertFalse(marker.changeAnnotationText("no such id", "x"));
		assertTrue(marker.deleteAnnotation("a1"));
		// A second delete of the same id returns false.
		assertFalse(marker.deleteAnnotation("a1"));
		assertEquals("two", annotations.getAnnotations().iterator().next().getText());
		assertTrue(marker.removeAllAnnotation());
		assertFalse(annotations.getAnnotations().iterator().hasNext());

		marker.removeAllMarkers();
		assertTrue(marker.addScreenAnnotationBalloon("<p>balloon</p>", 100, 120, 200, 100, "b"));
		// Screen balloons go to the marker layer, are placed in screen pixels and are removed with
		// deleteMarker.
		ScreenAnnotationBalloon balloon = (ScreenAnnotationBalloon) list(markers.getRenderables()).get(0);
		assertEquals("<p>balloon</p>", balloon.getText());
		assertEquals(new Point(100, 120), balloon.getScreenLocation());
		assertTrue(marker.deleteMarker("b"));
		assertEquals(0, list(markers.getRenderables()).size());
	}
}
