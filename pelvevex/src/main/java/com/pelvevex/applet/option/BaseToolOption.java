/*
 * Downloads a GeoTIFF from a URL into a temporary file, reads it as a raster and shows its image
 * as a surface image on its own layer of the canvas given to the constructor. Any failure on the
 * way prints the message and yields false instead of throwing.
 */
package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.data.BufferedImageRaster;
import gov.nasa.worldwind.data.DataRaster;
import gov.nasa.worldwind.formats.tiff.GeotiffReader;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.SurfaceImage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 基础工具：GeoTIFF影像
 */
public class BaseToolOption {
	private WorldWindowGLCanvas wwd = null;

	public BaseToolOption(WorldWindowGLCanvas wwd) {
		this.wwd = wwd;
	}

	/**
	 * 读取url处的GeoTIFF，作为名为name的图层贴在地球上
	 */
	public boolean addTif(String url, String name) {
		try {
			File file = File.createTempFile("tif", ".tif");
			file.deleteOnExit();
			// The try-with-resources closes the download stream before the reader opens the file,
			// so the copy is complete when it is read.
			try (InputStream in = new URL(url).openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			DataRaster[] rasters = new GeotiffReader(file).readDataRaster();
			// Only the first raster is used; if it is not a BufferedImageRaster the cast throws
			// and addTif returns false.
			BufferedImageRaster raster = (BufferedImageRaster) rasters[0];
			SurfaceImage image = new SurfaceImage(raster.getBufferedImage(), raster.getSector());
			RenderableLayer layer = new RenderableLayer();
			layer.setName(name);
			layer.setPickEnabled(false);
			layer.addRenderable(image);
			Utils.insertBeforePlacenames(this.wwd, layer);
			this.wwd.redraw();
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return false;
	}
}
