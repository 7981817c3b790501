/*
 * Builds a Mercator tiled image layer whose tiles are PNG images fetched from a tile server given
 * by URL and stored under a named cache. makeLevels sets up 18 levels of 256-pixel tiles over a
 * fixed sector, and URLBuilder turns each tile's level, row and column into a zoom/row/column URL
 * path.
 */
package com.pelvevex.layers;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.mercator.BasicMercatorTiledImageLayer;
import gov.nasa.worldwind.layers.mercator.MercatorSector;
import gov.nasa.worldwind.util.LevelSet;
import gov.nasa.worldwind.util.Tile;
import gov.nasa.worldwind.util.TileUrlBuilder;

import java.net.MalformedURLException;
import java.net.URL;

public class OSMMapLayer extends BasicMercatorTiledImageLayer {
	
	public OSMMapLayer(String url, String cache) {
		super(makeLevels(url, cache));
	}
	
	 private static LevelSet makeLevels(String url, String cache)
     {
         AVList params = new AVListImpl();

         params.setValue(AVKey.TILE_WIDTH, 256);
         params.setValue(AVKey.TILE_HEIGHT, 256);
         params.setValue(AVKey.DATA_CACHE_NAME, cache);
         params.setValue(AVKey.SERVICE, url);
         params.setValue(AVKey.DATASET_NAME, "*");
         params.setValue(AVKey.FORMAT_SUFFIX, ".png");
         params.setValue(AVKey.NUM_LEVELS, 18);
         params.setValue(AVKey.NUM_EMPTY_LEVELS, 0);
         // Sets the angular size of a level-zero tile; each later level halves it.
         params.setValue(AVKey.LEVEL_ZERO_TILE_DELTA, new LatLon(Angle.fromDegrees(22.5), Angle.fromDegrees(45.0)));
         params.setValue(AVKey.SECTOR, new MercatorSector(0, 1, Angle.fromDegrees(118.0), Angle.fromDegrees(126.0)));
         params.setValue(AVKey.TILE_URL_BUILDER, new URLBuilder());

         return new LevelSet(params);
     }
	 
	 private static class URLBuilder implements TileUrlBuilder
    {

		public static int initialValue = 1;
        public URL getURL(Tile tile, String imageFormat) throws MalformedURLException
        {
        	StringBuilder sb;
            sb = new StringBuilder(String.valueOf(tile.getLevel().getService()));
            sb.append("/");
            // Level numbers are offset by 3, so level 0 asks the server for zoom 3.
            sb.append(tile.getLevelNumber() + 3);
            sb.append("/");
 			// Flips the row so rows count down from the top. Example: level 0 is zoom 3, which has
 			// 8 rows, so row 0 becomes 7.
 			sb.append((1 << (tile.getLevelNumber() + 3)) - 1 - tile.getRow());
 			sb.append("/");
 			sb.append(tile.getColumn());

            return new URL(sb.toString());
        }
    }

	 @Override
	 public String toString()
	 {
		 return "OpenStreetMap";
	 }

}
