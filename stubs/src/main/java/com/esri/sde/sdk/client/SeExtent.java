/*
 * Stand-in for the ArcSDE Java client's SeExtent (no registry serves the client): the box spanned by
 * two corners, given in any order.
 */
package com.esri.sde.sdk.client;

public class SeExtent {
	private final double minX, minY, maxX, maxY;

	public SeExtent(double x1, double y1, double x2, double y2) {
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}
}
