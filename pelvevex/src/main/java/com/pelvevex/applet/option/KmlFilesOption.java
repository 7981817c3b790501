/*
 * Loads KML or KMZ from a URL into a named layer, and later shows or hides a layer by that name.
 * Both methods redraw the canvas, and both return false after printing the message when anything
 * throws.
 */
package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.ogc.kml.KMLRoot;
import gov.nasa.worldwind.ogc.kml.impl.KMLController;

import java.net.URL;

/**
 * KML、KMZ文件
 */
public class KmlFilesOption {
	private WorldWindowGLCanvas wwd = null;

	public KmlFilesOption(WorldWindowGLCanvas wwd) {
		this.wwd = wwd;
	}

	/**
	 * 解析url处的KML或KMZ，显示在名为name的图层中
	 */
	public boolean addKml2(String url, String name) {
		try {
			KMLRoot root = KMLRoot.createAndParse(new URL(url));
			RenderableLayer layer = new RenderableLayer();
			layer.setName(name);
			layer.addRenderable(new KMLController(root));
			Utils.insertBeforePlacenames(this.wwd, layer);
			this.wwd.redraw();
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return false;
	}

	/**
	 * 根据图层name设置是否显示
	 */
	public boolean setKmlIsEnabled(String name, Boolean isEnable) {
		try {
			// The lookup is by name, so only one layer changes even when several share the name;
			// if the lookup finds nothing, setEnabled throws and false comes back.
			Layer layer = this.wwd.getModel().getLayers().getLayerByName(name);
			layer.setEnabled(isEnable);
			this.wwd.redraw();
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return false;
	}
}
