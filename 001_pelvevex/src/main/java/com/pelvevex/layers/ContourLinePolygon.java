package com.pelvevex.layers;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形内的等高线，getPositionList返回绘制时按该高程计算出的等高线坐标
 */
public class ContourLinePolygon extends gov.nasa.worldwind.render.ContourLinePolygon {

	public ContourLinePolygon(double elevation, ArrayList<? extends LatLon> positions) {
		super(elevation, positions);
	}

	public List<Position> getPositionList() {
		List<Position> list = new ArrayList<Position>();
		for (Renderable r : new ArrayList<Renderable>(this.getRenderables())) {
			if (r instanceof Path) {
				for (Position p : ((Path) r).getPositions()) {
					list.add(p);
				}
			}
		}
		return list;
	}
}
