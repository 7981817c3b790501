/*
 * Loads shapefiles into the World Window's layer list and later removes or toggles them by name.
 * addShp works on a background thread and names layers after the source file; addShp1 works at
 * once under a caller-given name. Only addShp1 records its layers in layerMap, and removeShp
 * relies on that record to find the exact layer objects. Both paths build layers the same way: an
 * OpenStreetMap places source becomes an OSM place layer, and any other source goes through
 * ShapefileLoader. The worker hands its layer-list changes to the Swing event thread.
 */
package com.pelvevex.applet.option;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.placename.PlaceNameLayer;
import gov.nasa.worldwind.util.WWIO;
import gov.nasa.worldwindx.examples.util.OpenStreetMapShapefileLoader;
import gov.nasa.worldwindx.examples.util.ShapefileLoader;

import java.awt.Cursor;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

public final class ShpFilesOption {
	private WorldWindowGLCanvas wwd = null;
	/**
	 * Written by addShp1 just before makeShapefileLayers reads it, so that order must be kept.
	 */
	protected Object shpSource;
	/**
	 * Maps each name given to addShp1 to every layer added under it, so removeShp can remove
	 * exactly those layers.
	 */
	private HashMap<String, List<Layer>> layerMap;

	public ShpFilesOption(WorldWindowGLCanvas wwd) {
		this.wwd = wwd;
		layerMap = new HashMap<String, List<Layer>>();
	}

	/**
	 * 添加shp线程方式
	 */
	public void addShp(String pathStr) {
		// The caller gets no result back; the layers are inserted before the place names rather
		// than appended, and they are not recorded in layerMap.
		WorkerThread loadTask = new WorkerThread(pathStr, this.wwd);
		loadTask.start();
	}

	/**
	 * 添加shp
	 */
	public String addShp1(String path, String layerName) {
		try {
			// path must be a URL string. A malformed one throws here, and its message is returned
			// instead of "ok".
			this.shpSource = new URL(path);
			List<Layer> layers = makeShapefileLayers();
			// Layers added earlier under this name stay in the map beside the new ones.
			List<Layer> named = new ArrayList<Layer>(layers);
			if (layerMap.containsKey(layerName))
				named.addAll(layerMap.get(layerName));
			layerMap.put(layerName, named);
			// These layers are appended at the end of the list, unlike the worker's layers, which
			// go before the place names.
			for (int i = 0; i < layers.size(); i++) {
				layers.get(i).setName(layerName);
				layers.get(i).setPickEnabled(true);
				wwd.getModel().getLayers().add(layers.get(i));
			}
			wwd.redraw();
			return "ok";
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * 根据图层name移除图层
	 */
	public void removeShp(String layerName) {
		// A null or empty name removes every recorded layer under every name and empties the map.
		if (layerName == null || layerName.isEmpty()) {
			for (String key : layerMap.keySet()) {
				List<Layer> layerList = layerMap.get(key);
				if (layerList != null) {
					for (int i = 0; i < layerList.size(); i++) {
						if (layerList.get(i) != null) {
							wwd.getModel().getLayers().remove(layerList.get(i));
						}
					}
				}
			}
			layerMap.clear();
		} else {
			List<Layer> layerList = layerMap.get(layerName);
			if (layerList != null) {
				for (int i = 0; i < layerList.size(); i++) {
					if (layerList.get(i) != null) {
						wwd.getModel().getLayers().remove(layerList.get(i));
					}
				}
				// An unknown name removes nothing, but the window still redraws.
				layerMap.remove(layerName);
			}
		}
		wwd.redraw();
	}

	/**
	 * 根据图层name和图层是否激活
	 */
	public boolean setShpIsEnabled(String name, Boolean isEnable) {
		try {
			LayerList layers = this.wwd.getModel().getLayers();
			// If the lookup or toggle throws, for example because no layer carries this name or
			// isEnable is null, the message is printed and false is returned.
			layers.getLayerByName(name).setEnabled(isEnable);
			// Every other layer of this name is toggled too.
			for (Layer layer : layers)
				if (name.equals(layer.getName()))
					layer.setEnabled(isEnable);
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return false;
	}

	/**
	 * Reads shpSource and returns a one-element list. For a non-OSM source that list is
	 * unmodifiable, which is why addShp1 copies it before merging.
	 */
	protected List<Layer> makeShapefileLayers() {
		if (OpenStreetMapShapefileLoader.isOSMPlacesSource(this.shpSource)) {
			Layer layer = OpenStreetMapShapefileLoader.makeLayerFromOSMPlacesSource(this.shpSource);
			List<Layer> layers = new ArrayList<Layer>();
			layers.add(layer);
			return layers;
		} else {
			ShapefileLoader loader = new ShapefileLoader();
			return java.util.Collections.singletonList(loader.createLayerFromSource(this.shpSource));
		}
	}

	/**
	 * shp文件后台加载线程
	 */
	public static class WorkerThread extends Thread {
		protected Object source;
		protected WorldWindowGLCanvas wwd = null;

		public WorkerThread(Object source, WorldWindowGLCanvas wwd) {
			this.source = source;
			this.wwd = wwd;
		}

		@Override
		public void run() {
			try {
				final List<Layer> layers = makeShapefileLayers();
				for (int i = 0; i < layers.size(); i++) {
					String name = makeDisplayName(this.source);
					// The first layer gets the bare display name and later ones get an index
					// suffix, e.g. "roads", "roads-1", "roads-2".
					layers.get(i).setName((i == 0) ? name : name + "-" + Integer.toString(i));
					layers.get(i).setPickEnabled(true);
				}
				// Layer-list changes are made on the Swing event thread, not on this worker
				// thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for (Layer layer : layers) {
							insertBeforePlacenames(wwd, layer);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether loading succeeded or failed, so the default cursor always comes
				// back.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						wwd.setCursor(Cursor.getDefaultCursor());
					}
				});
			}
		}

		protected List<Layer> makeShapefileLayers() {
			if (OpenStreetMapShapefileLoader.isOSMPlacesSource(this.source)) {
				Layer layer = OpenStreetMapShapefileLoader.makeLayerFromOSMPlacesSource(this.source);
				List<Layer> layers = new ArrayList<Layer>();
				layers.add(layer);
				return layers;
			} else {
				ShapefileLoader loader = new ShapefileLoader();
				return java.util.Collections.singletonList(loader.createLayerFromSource(this.source));
			}
		}

		protected String makeDisplayName(Object source) {
			// Takes the file name from the source's path. If either step yields null, the name
			// falls back to "Shapefile".
			String name = WWIO.getSourcePath(source);
			if (name != null) {
				name = WWIO.getFilename(name);
			}
			if (name == null) {
				name = "Shapefile";
			}
			return name;
		}
	}

	/**
	 * Inserts a specified layer into a World Window's layer list just before the last place name layer, or at the
	 * start of the list if there is none.
	 * 
	 * @param wwd the {@code WorldWindow} to insert the target layer into.
	 * @param layer the target layer to insert.
	 */
	public static void insertBeforePlacenames(WorldWindow wwd, Layer layer) {
		// Insert the layer into the layer list just before the placenames.
		int position = 0;
		LayerList layers = wwd.getModel().getLayers();
		// The loop keeps the index of the last PlaceNameLayer. With place names at 3 and 7, the
		// layer goes in at 7 and that place-name layer moves to 8. With none, position stays 0.
		for (Layer l : layers) {
			if (l instanceof PlaceNameLayer) {
				position = layers.indexOf(l);
			}
		}
		layers.add(position, layer);
	}

}
