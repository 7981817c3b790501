/*
 * Extends WorldWind's contour-line polygon so that the positions of the drawn contour line can be
 * read back as one list.
 */
package com.pelvevex.layers;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形内的等高线，getPositionList返回绘制时按该高程计算出的等高线中最长一段的坐标（地形瓦片边上另有零碎小段，不计）
 */
public class ContourLinePolygon extends gov.nasa.worldwind.render.ContourLinePolygon {

	public ContourLinePolygon(double elevation, ArrayList<? extends LatLon> positions) {
		super(elevation, positions);
	}

	public List<Position> getPositionList() {
		List<Position> list = new ArrayList<Position>();
		// The loop runs over a copy, so changes to the renderables during the scan do not disturb
		// it.
		for (Renderable r : new ArrayList<Renderable>(this.getRenderables())) {
			if (r instanceof Path) {
				List<Position> path = new ArrayList<Position>();
				for (Position p : ((Path) r).getPositions()) {
					path.add(p);
				}
				// Strictly greater keeps the first of two equally long paths; with no Path at all
				// the result is an empty list.
				if (path.size() > list.size()) {
					list = path;
				}
			}
		}
		return list;
	}
}
