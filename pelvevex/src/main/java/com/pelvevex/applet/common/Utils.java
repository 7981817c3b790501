/*
 * Places a new layer in the globe's layer list relative to place-name layers, compass layers or a
 * layer found by name, and turns colour strings into AWT colours and materials. Each insert method
 * scans the model's LayerList and adds at the index it finds, so where the new layer is drawn
 * depends on where the matching layer sits at the time of the call.
 */
package com.pelvevex.applet.common;

import com.pelvevex.applet.option.ShpFilesOption;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.layers.CompassLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.placename.PlaceNameLayer;
import gov.nasa.worldwind.render.Material;

import java.awt.Color;
import java.lang.reflect.Field;

/**
 * 图层插入位置和颜色的公用方法
 */
public class Utils {

	/**
	 * 插入到最后一个地名图层之前，没有地名图层时插到最前
	 */
	public static void insertBeforePlacenames(WorldWindow wwd, Layer layer) {
		ShpFilesOption.insertBeforePlacenames(wwd, layer);
	}

	/**
	 * 插入到最后一个地名图层之后，没有地名图层时插到最后
	 */
	public static void insertAfterPlacenames(WorldWindow wwd, Layer layer) {
		LayerList layers = wwd.getModel().getLayers();
		// Starting at the last index makes the add below land at the end when there is no
		// place-name layer; otherwise the last match wins, so place names at 3 and 5 put the new
		// layer at 6.
		int position = layers.size() - 1;
		for (Layer l : layers) {
			if (l instanceof PlaceNameLayer) {
				position = layers.indexOf(l);
			}
		}
		layers.add(position + 1, layer);
	}

	/**
	 * 插入到最后一个指南针图层之前，没有指南针图层时插到最前
	 */
	public static void insertBeforeCompass(WorldWindow wwd, Layer layer) {
		LayerList layers = wwd.getModel().getLayers();
		int position = 0;
		for (Layer l : layers) {
			if (l instanceof CompassLayer) {
				position = layers.indexOf(l);
			}
		}
		layers.add(position, layer);
	}

	/**
	 * 插入到指定名称的图层之前，没有该图层时插到最后
	 */
	public static void insertBeforeLayerName(WorldWindow wwd, Layer layer, String targetName) {
		LayerList layers = wwd.getModel().getLayers();
		// With no match the position stays at size, which appends; the break keeps the first layer
		// of that name.
		int position = layers.size();
		for (Layer l : layers) {
			if (l.getName() != null && l.getName().equals(targetName)) {
				position = layers.indexOf(l);
				break;
			}
		}
		layers.add(position, layer);
	}

	/**
	 * "#RRGGBB"或颜色名（red、yellow、black等，不分大小写），其他返回null
	 */
	public static Color getColor(String color) {
		if (color == null) {
			return null;
		}
		if (color.matches("#[0-9a-fA-F]{6}")) {
			return Color.decode(color);
		}
		try {
			// Lower-casing lets "RED" and "Red" find Color's lower-case constant red; a name with
			// no such field throws and falls through to null.
			Field field = Color.class.getField(color.toLowerCase());
			if (field.getType() == Color.class) {
				return (Color) field.get(null);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static Material getMaterial(String color) {
		return new Material(getColor(color));
	}
}
