/*
 * Stand-in for the ArcSDE Java client's SeShape (no registry serves the client): a JTS geometry. Parts
 * are the members of a multi-geometry (else one part); a polygon part's subparts are its outer ring then
 * its holes. Part and subpart numbers are 1-based.
 */
package com.esri.sde.sdk.client;

import java.util.ArrayList;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.util.GeometricShapeFactory;

public class SeShape {
	static final GeometryFactory FACTORY = new GeometryFactory();
	/** Empty until a generate call or a row fills it. */
	Geometry geometry = FACTORY.createGeometryCollection();

	public SeShape(SeCoordinateReference coordRef) {
	}

	SeShape(Geometry geometry) {
		this.geometry = geometry;
	}

	public void generatePoint(int numPts, SDEPoint[] points) throws SeException {
		Point[] pts = new Point[numPts];
		for (int i = 0; i < numPts; i++) {
			pts[i] = FACTORY.createPoint(new Coordinate(points[i].getX(), points[i].getY()));
		}
		geometry = numPts == 1 ? pts[0] : FACTORY.createMultiPoint(pts);
	}

	public void generateRectangle(SeExtent extent) throws SeException {
		geometry = FACTORY.toGeometry(
				new Envelope(extent.getMinX(), extent.getMaxX(), extent.getMinY(), extent.getMaxY()));
	}

	/** A polygon of numPoints points round the center; a and b are the half axes, angle turns a from x (radians). */
	public void generateEllipse(SDEPoint center, double a, double b, double angle, int numPoints)
			throws SeException {
		GeometricShapeFactory f = new GeometricShapeFactory(FACTORY);
		f.setCentre(new Coordinate(center.getX(), center.getY()));
		f.setWidth(2 * a);
		f.setHeight(2 * b);
		f.setRotation(angle);
		f.setNumPoints(numPoints);
		geometry = f.createEllipse();
	}

	/** Each part, from its offset to the next, is one closed ring. */
	public void generatePolygon(int numPts, int numParts, int[] partOffsets, SDEPoint[] points)
			throws SeException {
		Polygon[] parts = new Polygon[numParts];
		try {
			for (int p = 0; p < numParts; p++) {
				int end = p + 1 < numParts ? partOffsets[p + 1] : numPts;
				Coordinate[] ring = new Coordinate[end - partOffsets[p]];
				for (int i = 0; i < ring.length; i++) {
					SDEPoint pt = points[partOffsets[p] + i];
					ring[i] = new Coordinate(pt.getX(), pt.getY());
				}
				parts[p] = FACTORY.createPolygon(ring);
			}
		} catch (IllegalArgumentException e) {
			throw new SeException("not a closed ring of 4 points or more", e);
		}
		geometry = numParts == 1 ? parts[0] : FACTORY.createMultiPolygon(parts);
	}

	/** Each part's points (of every subpart), as SDEPoint[]; the arguments are not looked at. */
	public ArrayList<SDEPoint[]> getAllPoints(int rotation, boolean withSubParts) throws SeException {
		ArrayList<SDEPoint[]> list = new ArrayList<SDEPoint[]>();
		for (int p = 0; p < getNumParts(); p++) {
			Coordinate[] cs = geometry.getGeometryN(p).getCoordinates();
			SDEPoint[] pts = new SDEPoint[cs.length];
			for (int i = 0; i < cs.length; i++) {
				pts[i] = new SDEPoint(cs[i].x, cs[i].y);
			}
			list.add(pts);
		}
		return list;
	}

	/** [part][subpart][x, y, x, y, ...] */
	public double[][][] getAllCoords() throws SeException {
		double[][][] all = new double[getNumParts()][][];
		for (int p = 0; p < all.length; p++) {
			all[p] = new double[getNumSubParts(p + 1)][];
			for (int s = 0; s < all[p].length; s++) {
				Coordinate[] cs = subPart(p + 1, s + 1);
				all[p][s] = new double[cs.length * 2];
				for (int i = 0; i < cs.length; i++) {
					all[p][s][2 * i] = cs[i].x;
					all[p][s][2 * i + 1] = cs[i].y;
				}
			}
		}
		return all;
	}

	public int getNumParts() throws SeException {
		return geometry.getNumGeometries();
	}

	public int getNumSubParts(int part) throws SeException {
		Geometry g = geometry.getGeometryN(part - 1);
		return g instanceof Polygon ? 1 + ((Polygon) g).getNumInteriorRing() : 1;
	}

	public int getNumPoints(int part, int subPart) throws SeException {
		return subPart(part, subPart).length;
	}

	private Coordinate[] subPart(int part, int subPart) {
		Geometry g = geometry.getGeometryN(part - 1);
		if (!(g instanceof Polygon)) {
			return g.getCoordinates();
		}
		Polygon poly = (Polygon) g;
		return subPart == 1 ? poly.getExteriorRing().getCoordinates()
				: poly.getInteriorRingN(subPart - 2).getCoordinates();
	}

	public SeExtent getExtent() throws SeException {
		Envelope env = geometry.getEnvelopeInternal();
		if (env.isNull()) {
			throw new SeException("an empty shape has no extent", null);
		}
		return new SeExtent(env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY());
	}
}
