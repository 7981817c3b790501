/*
 * Starts a MapServer on a free local port serving the files under ../stubs/data, and points the
 * applet's layerUrl at that server. It then drives InitLayersOption, ShpFilesOption and the marker
 * tool against the server. The server base, WMS endpoint, applet and layer list are static and set
 * once in start for every test. Loading and tile downloads are asynchronous, so tests poll with
 * AppletFixture.waitFor. Tile checks use tileShown, which walks WorldWind's file store for a
 * fetched image with at least one non-transparent pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvevex.applet.option.InitLayersOption;
import com.pelvevex.applet.option.ShpFilesOption;
import com.pelvevex.layers.OSMMapLayer;
import mapserver.MapServer;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.data.BufferedImageRaster;
import gov.nasa.worldwind.formats.dds.DDSDecompressor;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.ElevationModel;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.IconLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.placename.PlaceNameLayer;
import gov.nasa.worldwind.layers.placename.PlaceNameService;
import gov.nasa.worldwind.render.WWIcon;
import gov.nasa.worldwind.terrain.CompoundElevationModel;
import gov.nasa.worldwind.wms.WMSTiledImageLayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** Layers from the map server stand-in (stubs/data), started on a free port; WWJApplet reads its layer list. */
public class MapLayersTest {
	/**
	 * Base URL without a trailing slash; every other URL in the tests appends a path to it.
	 */
	static String server;
	static String wms;
	static WWJApplet applet;
	static LayerList layers;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server bind any free port; the real port is read back from its bound
		// address.
		server = "http://127.0.0.1:" + MapServer.start(0, new File("../stubs/data")).getAddress().getPort();
		wms = server + "/geoserver/shwy/wms";
		// The applet reads its layer list from layers.txt on this server as it starts.
		applet = AppletFixture.start("layerUrl=" + server + "/layers.txt");
		layers = AppletFixture.wwd.getModel().getLayers();
	}

	/** True when the file store holds a tile of cacheName with a visible pixel. */
	static boolean tileShown(String cacheName) {
		// Downloaded tiles sit under the file store's write location in a subdirectory named by
		// cacheName.
		File dir = new File(WorldWind.getDataFileStore().getWriteLocation(), cacheName);
		AVList fullSphere = new AVListImpl();
		// The DDS decompressor is handed a full-sphere sector in its parameters; only the decoded
		// pixels are used.
		fullSphere.setValue(AVKey.SECTOR, Sector.FULL_SPHERE);
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			return files.anyMatch(p -> {
				try {
					BufferedImage image = p.toString().endsWith(".dds") ? ((BufferedImageRaster) new DDSDecompressor()
							.decompress(p.toFile(), fullSphere)).getBufferedImage() : ImageIO.read(p.toFile());
					// Pixels are scanned row-major through one flat index: x = i % width, y = i /
					// width, so with width 256, i = 300 is (44, 1). The first pixel whose alpha
					// (top 8 bits, >>> 24) is non-zero ends the scan; a null image is never
					// scanned.
					for (int i = 0; image != null && i < image.getWidth() * image.getHeight(); i++) {
						if ((image.getRGB(i % image.getWidth(), i / image.getWidth()) >>> 24) != 0) {
							return true;
						}
					}
				} catch (Exception e) {
				}
				// A file that fails to decode counts as not shown and the walk goes on to the next
				// file.
				return false;
			});
		} catch (Exception e) {
			// Before any tile arrives the directory is missing and the walk throws; returning
			// false lets waitFor keep polling.
			return false;
		}
	}

	/**
	 * Returns the first layer of the type whose name matches, or of any name when name is null;
	 * null when nothing matches.
	 */
	static <T> T find(Class<T> type, String name) {
		for (Layer l : layers) {
			if (type.isInstance(l) && (name == null || name.equals(l.getName()))) {
				return type.cast(l);
			}
		}
		return null;
	}

	/** The service of the place names layer from this server with tiles of delta degrees. */
	static PlaceNameService placeNames(double delta) {
		for (Layer l : layers) {
			// Only service 0 of each place-name layer is looked at.
			PlaceNameService s = l instanceof PlaceNameLayer ? ((PlaceNameLayer) l).getPlaceNameServiceSet().getService(0) : null;
			// The tile delta is compared with ==, so callers pass the exact value the service
			// holds, such as 1 or 0.5. The URL prefix picks this server's layer over any other
			// place-name layer.
			if (s != null && s.getService().startsWith(server) && s.getTileDelta().getLatitude().degrees == delta) {
				return s;
			}
		}
		return null;
	}

	/** The list adds one layer of each kind. */
	@Test
	public void layerList() throws Exception {
		// "sheng" is the signal that the layer list has been read; the wait allows up to 60 s
		// before the other entries are checked.
		assertTrue(AppletFixture.waitFor(() -> layers.getLayerByName("sheng") != null, 60000));
		assertTrue(layers.getLayerByName("marks").isEnabled());
		assertNotNull(layers.getLayerByName("image"));
		assertNotNull(placeNames(1));
		assertNotNull(find(OSMMapLayer.class, null));
		assertTrue(layers.getLayerByName("sheng").isEnabled());
		boolean dem = false;
		// The globe's elevation model is cast to a compound model; the list's "dem" entry must be
		// among its children.
		for (ElevationModel em : ((CompoundElevationModel) AppletFixture.wwd.getModel().getGlobe().getElevationModel())
				.getElevationModels()) {
			dem |= "dem".equals(em.getName());
		}
		assertTrue(dem);
	}

	/** WMS layers with the capabilities' style, with a cache name, removed by name. */
	@Test
	public void wmsLayers() throws Exception {
		InitLayersOption il = applet.getInitLayersOption();
		// The third argument is the name the layer is found by; its style comes from the server's
		// capabilities, not from the call.
		assertTrue(il.addWMSLayer(wms, "2012XBM_DILEI1", "地类"));
		WMSTiledImageLayer layer = (WMSTiledImageLayer) layers.getLayerByName("地类");
		assertEquals("dilei_class", ((AVList) layer.getValue(AVKey.CONSTRUCTION_PARAMETERS)).getStringValue(AVKey.STYLE_NAMES));
		// A layer name the server does not offer is refused with false and adds nothing.
		assertFalse(il.addWMSLayer(wms, "nope", "nope"));
		// The fourth argument sets the cache name that tileShown then searches.
		assertTrue(il.addWMSLayer(wms, "sheng", "省界", "shwy/sheng"));
		// No cache name was given for the first layer, so its name is read from the first level of
		// its tile levels.
		assertTrue(AppletFixture.waitFor(() -> tileShown(layer.getLevels().getFirstLevel().getCacheName())
				&& tileShown("shwy/sheng"), 60000));
		// Layers are removed by the display name given when they were added.
		il.removeWMSLayer("地类");
		il.removeWMSLayer("省界");
		assertNull(layers.getLayerByName("地类"));
		assertNull(layers.getLayerByName("省界"));
	}

	/** The globe's elevation at 41.3N 122.5E is the DEM's there (355 m), from either elevation model. */
	@Test
	public void wmsElevations() throws Exception {
		InitLayersOption il = applet.getInitLayersOption();
		Globe globe = AppletFixture.wwd.getModel().getGlobe();
		Angle lat = Angle.fromDegrees(41.3), lon = Angle.fromDegrees(122.5);
		CompoundElevationModel earth = (CompoundElevationModel) globe.getElevationModel();
		// Counted first so that exactly one added model can be checked.
		int models = earth.getElevationModels().size();
		il.addWMSElevationsLayer1(server + "/elevation.xml");
		assertEquals(models + 1, earth.getElevationModels().size());
		// The tolerance is 1 m; the wait covers the elevation tiles still loading.
		assertTrue(AppletFixture.waitFor(() -> Math.abs(globe.getElevation(lat, lon) - 355) < 1, 60000));
		// The second form replaces the globe's model, hence the wait until the model's name is
		// "WMS dem".
		il.addWMSElevationsLayer(wms, "dem", "WMS dem");
		assertTrue(AppletFixture.waitFor(() -> globe.getElevationModel().getName().equals("WMS dem")
				&& Math.abs(globe.getElevation(lat, lon) - 355) < 1, 60000));
	}

	/** The OSM tile layer gets its tiles. */
	@Test
	public void osmTiles() throws Exception {
		// Arguments are the tile base URL, the cache name (also searched by tileShown) and the
		// layer name.
		assertTrue(applet.getInitLayersOption().addOSMLayer(server + "/tiles/osm", "shwy/osm13", "osm13"));
		assertNotNull(find(OSMMapLayer.class, "osm13"));
		assertTrue(AppletFixture.waitFor(() -> tileShown("shwy/osm13"), 60000));
	}

	/** The place names layer gets the names inside its tiles; a non-number → false. */
	@Test
	public void placeNames() throws Exception {
		InitLayersOption il = applet.getInitLayersOption();
		String wfs = server + "/geoserver/shwy/wfs";
		// "far" cannot be read as a number, so the call returns false.
		assertFalse(il.setPlaceNameLayer(wfs, "topp:placenames", "Arial-BOLD-14", "0", "far", "0", "0.5"));
		assertTrue(il.setPlaceNameLayer(wfs, "topp:placenames", "Arial-BOLD-14", "0", "3000000", "0", "0.5"));
		PlaceNameService service = placeNames(0.5);
		// 台安 lies at 41.4128N 122.4361E
		String path = service.createFileCachePathFromTile((int) ((41.4128 + 90) / 0.5), (int) ((122.4361 + 180) / 0.5));
		// The cache file appears only once the service's response for that tile has been fetched
		// and stored.
		assertTrue(AppletFixture.waitFor(() -> WorldWind.getDataFileStore().findFile(path, false) != null, 60000));
		URL file = WorldWind.getDataFileStore().findFile(path, false);
		// The cached tile is gzip-compressed; it is decoded as UTF-8 before the name element is
		// searched for.
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(file.toURI())))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<topp:full_name_nd>台安<"));
		}
	}

	/** Shapefiles by URL added ("ok" or the error message), toggled, removed; addShp in the background. */
	@Test
	public void shapefiles() throws Exception {
		applet.createShpFiles();
		ShpFilesOption shp = applet.getShpFilesOption();
		// "ok" is returned on success.
		assertEquals("ok", shp.addShp1(server + "/roads.shp", "roads"));
		assertEquals("ok", shp.addShp1(server + "/roads.shp", "roads2"));
		// a second shapefile under the same name: toggled and removed with the first
		assertEquals("ok", shp.addShp1(server + "/roads.shp", "roads"));
		Layer roads = layers.getLayerByName("roads");
		// The shapefile must have produced at least one shape.
		assertTrue(((RenderableLayer) roads).getNumRenderables() > 0);
		assertTrue(shp.setShpIsEnabled("roads", false));
		for (Layer l : layers) {
			// Both layers named "roads" must be disabled, not only the first.
			assertTrue(!"roads".equals(l.getName()) || !l.isEnabled());
		}
		assertFalse(shp.setShpIsEnabled("nope", true));
		// A failed load returns an error text containing the URL and adds no layer.
		assertTrue(shp.addShp1(server + "/none.shp", "none").contains(server + "/none.shp"));
		assertNull(layers.getLayerByName("none"));
		// Both "roads" layers go, while "roads2" stays.
		shp.removeShp("roads");
		assertNull(layers.getLayerByName("roads"));
		assertNotNull(layers.getLayerByName("roads2"));
		// With an empty name, "roads2" is removed as well.
		shp.removeShp("");
		assertNull(layers.getLayerByName("roads2"));
		// addShp works in the background and names the layer after the file, so the test polls for
		// "roads.shp".
		shp.addShp(server + "/roads.shp");
		assertTrue(AppletFixture.waitFor(() -> layers.getLayerByName("roads.shp") != null, 30000));
	}

	/** An icon fetched from a URL. */
	@Test
	public void markerIconFromUrl() throws Exception {
		applet.createMarkerTool();
		assertTrue(applet.getMarkerToolOption().addMarkerIcon(41.3, 122.5, server + "/icon.png", 32, 32, "i1", "icon"));
		BufferedImage image = null;
		// Keeps the image of the last icon in the layer.
		for (WWIcon icon : find(IconLayer.class, null).getIcons()) {
			image = (BufferedImage) icon.getImageSource();
		}
		assertEquals(32, image.getWidth());
		// The centre pixel must equal the same pixel of the file on disk.
		assertEquals(ImageIO.read(new File("../stubs/data/icon.png")).getRGB(16, 16), image.getRGB(16, 16));
		// An icon URL the server cannot serve makes the call return false.
		assertFalse(applet.getMarkerToolOption().addMarkerIcon(41.3, 122.5, server + "/none.png", 32, 32, "i2", "icon"));
	}
}
