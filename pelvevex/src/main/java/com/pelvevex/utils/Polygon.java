/*
 * Draws a filled outline of lat/lon positions at a fixed elevation on a World Wind globe. The
 * constructor and setPositions pass the positions to PolygonDivider, which returns triangles whose
 * corners hold longitude in x and latitude in y. On each render, getVertices turns those corners
 * into Cartesian points relative to the centre of the bounding sector and caches them.
 * setPositions and setElevation clear that cache so the next render rebuilds it, while color and
 * opicity are read on every frame.
 */
package com.pelvevex.utils;

import com.jogamp.common.nio.Buffers;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.Logging;

import java.awt.Color;
import java.nio.DoubleBuffer;
import java.util.ArrayList;

import com.jogamp.opengl.GL2;

/**
 * Fills a lat/lon outline at one elevation by splitting it into triangles once, in the
 * constructor or in setPositions, and drawing them with OpenGL.
 */
public class Polygon implements Renderable {
	protected Sector sector = null;
	protected Iterable<? extends LatLon> positions;
	protected double elevation = 0; // 海拔高度
	protected Color color = null;
	protected int vertexCount = 0;
	/**
	 * Cached x, y, z doubles for every triangle corner, three corners per triangle; null means
	 * getVertices must rebuild them on the next render.
	 */
	protected DoubleBuffer vertices = null;
	/**
	 * Globe point under the sector centroid, subtracted from every vertex and pushed as the view's
	 * reference center, so the buffer holds small offsets instead of large globe coordinates.
	 */
	protected Vec4 referenceCenter = null;
	protected int antiAliasHint = GL2.GL_FASTEST; // 抗锯齿
	/**
	 * Sent as the alpha byte to glColor4ub, so its scale is 0–255; the default 100 gives about 39%
	 * opacity.
	 */
	protected int opicity = 100; // 透明度

	/**
	 * Raw list of PolygonDivider.Triangle, cast back to that type in getVertices.
	 */
	ArrayList triangles = null;

	public Polygon(Iterable<? extends LatLon> positions, double elevation, Color color) {
		if (positions == null) {
			String message = Logging.getMessage("nullValue.PositionsListIsNull");
			Logging.logger().severe(message);
			throw new IllegalArgumentException(message);
		}

		this.positions = positions;
		// The sector's centroid later fixes referenceCenter.
		this.sector = Sector.boundingSector(this.positions);
		this.elevation = elevation;
		this.color = color;

		PolygonDivider divider = new PolygonDivider(this.positions);
		triangles = divider.PolygonToTriangles();

	}

	public Iterable<? extends LatLon> getPositions() {
		return this.positions;
	}

	public void setPositions(Iterable<? extends LatLon> positions) {
		this.positions = positions;
		this.sector = Sector.boundingSector(this.positions);
		triangles = new PolygonDivider(this.positions).PolygonToTriangles();
		// Dropping the cache makes the next render rebuild the vertices from the new triangles.
		this.vertices = null;
	}

	public double getElevation() {
		return this.elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
		this.vertices = null;
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color color) {
		if (color != null) {
			this.color = color;
		}
	}

	public int getAntiAliasHint() {
		return this.antiAliasHint;
	}

	/**
	 * Any value other than these three hints is ignored and the current hint is kept.
	 */
	public void setAntiAliasHint(int antiAliasHint) {
		switch (antiAliasHint) {
		case GL2.GL_DONT_CARE:
		case GL2.GL_FASTEST:
		case GL2.GL_NICEST:
			this.antiAliasHint = antiAliasHint;
			break;
		}
	}

	public int getOpicity() {
		return opicity;
	}

	public void setOpicity(int opicity) {
		this.opicity = opicity;
	}

	/**
	 * Returns at once when the cache exists. Otherwise it writes nine doubles per triangle, so two
	 * triangles give vertexCount 6 and an 18-double buffer.
	 */
	protected void getVertices(DrawContext dc) {

		if (this.vertices != null)
			return;

		Vec4 refCenter = dc.getGlobe()
				.computePointFromPosition(this.sector.getCentroid().getLatitude(),
						this.sector.getCentroid().getLongitude(), this.elevation);

		int numTriangles = triangles.size();

		vertexCount = numTriangles * 3;

		// 每个三角形 3 个顶点，每个顶点 3 个坐标，均相对参考中心
		DoubleBuffer buffer = Buffers.newDirectDoubleBuffer(vertexCount * 3);
		for (int i = 0; i < numTriangles; i++) {
			PolygonDivider.Triangle triangle = (PolygonDivider.Triangle) triangles.get(i);

			// Triangle x holds longitude and y holds latitude, as PolygonDivider stores them.
			Angle lat = Angle.fromDegrees(triangle.p1.y);
			Angle lon = Angle.fromDegrees(triangle.p1.x);
			Vec4 p = dc.getGlobe().computePointFromPosition(lat, lon, this.elevation);
			buffer.put(p.x - refCenter.x).put(p.y - refCenter.y).put(p.z - refCenter.z);

			lat = Angle.fromDegrees(triangle.p2.y);
			lon = Angle.fromDegrees(triangle.p2.x);
			p = dc.getGlobe().computePointFromPosition(lat, lon, this.elevation);
			buffer.put(p.x - refCenter.x).put(p.y - refCenter.y).put(p.z - refCenter.z);

			lat = Angle.fromDegrees(triangle.p3.y);
			lon = Angle.fromDegrees(triangle.p3.x);
			p = dc.getGlobe().computePointFromPosition(lat, lon, this.elevation);
			buffer.put(p.x - refCenter.x).put(p.y - refCenter.y).put(p.z - refCenter.z);

			dc.getGlobe().computePositionFromPoint(p);
		}
		this.referenceCenter = refCenter;
		this.vertices = buffer;
	}

	@Override
	public void render(DrawContext dc) {
		if (dc == null) {
			String message = Logging.getMessage("nullValue.DrawContextIsNull");
			Logging.logger().severe(message);
			throw new IllegalStateException(message);
		}

		this.getVertices(dc);

		if (this.vertices == null) {
			return;
		}

		GL2 gl = dc.getGL().getGL2();
		// Saving these bits lets the pops restore the hint, blend, colour and vertex-array state
		// changed below.
		gl.glPushAttrib(GL2.GL_HINT_BIT | GL2.GL_COLOR_BUFFER_BIT | GL2.GL_CURRENT_BIT);
		gl.glPushClientAttrib(GL2.GL_CLIENT_VERTEX_ARRAY_BIT);
		dc.getView().pushReferenceCenter(dc, referenceCenter);

		gl.glEnable(GL2.GL_BLEND);

		// RGB comes from color; alpha comes from opicity, not from the colour's own alpha.
		gl.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) opicity);

		gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
		// Rewind is needed because the puts left the buffer position at its end, and the pointer
		// reads from the current position.
		gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, this.vertices.rewind());
		gl.glDrawArrays(GL2.GL_TRIANGLES, 0, this.vertexCount);

		gl.glPopClientAttrib();
		gl.glPopAttrib();
		dc.getView().popReferenceCenter(dc);

	}

}
