/*
 * Starts the map server on a free port, opens WWJApplet1 in AppletHost with a page script and the
 * server's WMS address, then checks that start reached the page, built its tools and added the
 * server's WMS layers, and that addWMSLayer accepts only layers the server has.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import browser.AppletHost;
import mapserver.MapServer;

import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.wms.WMSTiledImageLayer;

import java.io.File;

import org.junit.Test;

/** WWJApplet1 started by the browser stand-in against the map server stand-in. */
public class WWJApplet1Test {
	@Test
	public void startAddsTheServersWmsLayers() throws Exception {
		// Port 0 lets the system choose a free port; the WMS URL is built from the port actually
		// bound.
		String wms = "http://127.0.0.1:" + MapServer.start(0, new File("../stubs/data")).getAddress().getPort()
				+ "/geoserver/shwy/wms";
		WWJApplet1 applet = (WWJApplet1) AppletHost.open(new String[] { "WWJApplet1",
				"page=" + new File("src/test/resources/page.js").getAbsolutePath(), "wmsServer=" + wms });
		// AppletFixture.calls records the page script functions the applet called, so this shows
		// start ran through to the page.
		assertTrue(AppletFixture.calls.contains("appletStart()"));
		assertTrue(applet.getAnalysisToolOption() != null && applet.getMeasureToolOption() != null
				&& applet.getWindowOption() != null && applet.getModelToolOption() != null);
		LayerList layers = applet.getWorldwindOption().getWwd().getModel().getLayers();
		for (String name : new String[] { "sheng", "2012XBM_DILEI1" }) {
			WMSTiledImageLayer layer = (WMSTiledImageLayer) layers.getLayerByName(name);
			// A layer's service URL must begin with the given address, which shows it came from
			// this server.
			assertTrue(layer.getLevels().getFirstLevel().getService().startsWith(wms));
		}
		// The third argument is the name the layer is listed under; a layer the server does not
		// offer gives false.
		assertTrue(applet.addWMSLayer(wms, "sheng", "省界"));
		assertEquals(WMSTiledImageLayer.class, layers.getLayerByName("省界").getClass());
		assertFalse(applet.addWMSLayer(wms, "nope", "nope"));
	}
}
