/*
 * Draws a radar's terrain-blocked coverage as a fan of translucent triangles around a ground
 * point, raised by a model height above the terrain. render calls getVertices, which extends the
 * fan by addAngle degrees on each call where addAngle is non-zero and then zeroes it, so the sweep
 * only grows when setAddAngle is called again. Each triangle edge ends where getVisiablePosition,
 * sampling outward through getPoistion, finds terrain that reaches the tilted beam. Vertices are
 * stored relative to the radar point, which render pushes as the reference center.
 */
package com.pelvevex.layers;

import com.jogamp.common.nio.Buffers;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.Logging;

import java.awt.Color;
import java.nio.DoubleBuffer;

import com.jogamp.opengl.GL2;

public class DynamicRadarShadow implements Renderable {
	private LatLon center = null;
	private double radarAltitude = -1;
	private float radius = 0.0f;
	private float scanAngle = 0.0f;
	private double displayRange = 0.0;
	private DoubleBuffer vertices;
	private int vertexCount = 0;
	private Vec4 referenceCenter;
	private float addAngle = 10;
	private Color color = Color.BLUE;
	private float opicity = 1.0f;
	private int frequency = 100;
	private float increment = 0;
	private float sampleInterval = 20;
	private double tempRange = 0;
	private double modelHeight;

	public DynamicRadarShadow(LatLon center, float modelHeight, float distanceRange,
			float scanAngle) {
		this.center = center;
		this.radius = distanceRange;
		this.modelHeight = modelHeight;
		// Values of 90 or more become 90, values of -90 or less become 0, and others are kept.
		this.scanAngle = (scanAngle >= 90) ? 90 : (scanAngle <= -90) ? 0
				: scanAngle;
	}

	public void render(DrawContext dc) {
		if (dc == null) {
			String message = Logging.getMessage("nullValue.DrawContextIsNull");
			Logging.logger().severe(message);
			throw new IllegalStateException(message);
		}

		this.getVertices(dc);
		if (this.vertices == null)
			return;

		GL2 gl = dc.getGL().getGL2();

		int attrMask = GL2.GL_COLOR_BUFFER_BIT | GL2.GL_CURRENT_BIT
				| GL2.GL_HINT_BIT;
		gl.glPushAttrib(attrMask);
		gl.glPushClientAttrib(GL2.GL_CLIENT_VERTEX_ARRAY_BIT);

		// Vertices are offsets from the radar point, so pushing it as the reference center places
		// them on the globe while keeping the small numbers precise.
		dc.getView().pushReferenceCenter(dc, this.referenceCenter);

		try {

			// Additive blending of the shadow color.
			gl.glEnable(GL2.GL_BLEND);
			gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE);
			gl.glColor4f((float) color.getRed() / 255f, (float) color
					.getGreen() / 255f, (float) color.getBlue() / 255f,
					opicity);

			// Enable the vertex array. The vertex array points to the vertex
			// data.
			gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, this.vertices.rewind());

			gl.glDrawArrays(GL2.GL_TRIANGLES, 0, this.vertexCount);
		} finally {
			gl.glPopClientAttrib();
			gl.glPopAttrib();
			dc.getView().popReferenceCenter(dc);
		}
	}

	private void getVertices(DrawContext dc) {
		// The cached fan is reused until setAddAngle sets a new non-zero step.
		if (this.vertices != null && this.addAngle == 0) {
			return;
		}

		tempRange = displayRange;
		// Grows the sweep by one step, for example 20 to 30 with step 10; once it reaches 360 it
		// stays at 360 and no triangles are added.
		displayRange = (displayRange >= 360) ? 360 : displayRange + this.addAngle;

		// Gives the triangle count for the whole sweep: the earlier triangles plus those of this
		// pass. Example: range 20 to 30, step 10 gives 2 + 1 triangles, 9 vertices and 27 doubles.
		int totalCount = this.vertexCount / 3 + (int) Math.ceil(Math.max(0, displayRange - tempRange) / this.addAngle);

		float dAngle = addAngle;
		// Zeroing the step makes the next render reuse this buffer.
		addAngle = 0;

		this.vertexCount = totalCount * 3;

		DoubleBuffer verts = Buffers.newDirectDoubleBuffer(this.vertexCount * 3);
		// Copies the earlier triangles first; this copies them whole only because render rewound
		// the old buffer after it was built.
		if (this.vertices != null)
			verts.put(this.vertices);

		this.radarAltitude = dc.getModel().getGlobe()
				.getElevation(center.getLatitude(), center.getLongitude())
				+ modelHeight;

		Vec4 cP = dc.getGlobe().computePointFromPosition(center.getLatitude(),
				center.getLongitude(), this.radarAltitude);

		double rScanAngle = scanAngle * Math.PI / 180;
		double rTempRange, rDisplayRange;

		for (double insAngle = tempRange; insAngle < displayRange; insAngle += dAngle) {
			
			
			// Built from the same position as cP, so this apex vertex is always the local origin.
			Vec4 cP1 = dc.getGlobe().computePointFromPosition(
					center.getLatitude(), center.getLongitude(), this.radarAltitude);
			
			verts.put(cP1.x - cP.x);
			verts.put(cP1.y - cP.y);
			verts.put(cP1.z - cP.z);
			
			// compute first vertex.
			rTempRange = insAngle * Math.PI / 180;
			Vec4 p = getVisiablePosition(this.radius, this.sampleInterval,
					rTempRange, rScanAngle, dc);
			

			verts.put(p.x - cP.x);
			verts.put(p.y - cP.y);
			verts.put(p.z - cP.z);

			// compute second vertex.
			rDisplayRange = (insAngle + dAngle) * Math.PI / 180;
			Vec4 p1 = getVisiablePosition(this.radius, this.sampleInterval,
					rDisplayRange, rScanAngle, dc);

			verts.put(p1.x - cP.x);
			verts.put(p1.y - cP.y);
			verts.put(p1.z - cP.z);
			
		}
		this.referenceCenter = cP;
		this.vertices = verts;
	}
	
	/**
	 * Walks outward in sampleInterval steps and returns the first point whose terrain is at or
	 * above the beam; if none is found, it returns the point at full radius. Example: radius 100
	 * and interval 20 test 20, 40, 60 and 80, then force 100.
	 */
	private Vec4 getVisiablePosition(float radius, float sampleInterval, double rTempRange, double rScanAngle, DrawContext dc){
				
		for (float i = sampleInterval; i < radius; i+=sampleInterval) {
			Vec4 o = getPoistion(i, rTempRange, rScanAngle, dc, false);
			if(o != null)
				return o;
		}
		return getPoistion(radius, rTempRange, rScanAngle, dc, true);
	}
	
	private Vec4 getPoistion(float radius, double rTempRange, double rScanAngle, DrawContext dc, boolean forceResult){
		// Distance in degrees, roughly 111130 meters per degree.
		double degreeDistance = radius / 111130.0f;
		double pLat = degreeDistance * Math.sin(rTempRange);
		double pLon = degreeDistance * Math.cos(rTempRange);

		double lat = center.getLatitude().getDegrees() + pLat;
		double lon = center.getLongitude().getDegrees() + pLon;

		Angle aLat = Angle.fromDegrees(lat);
		Angle aLon = Angle.fromDegrees(lon);

		double groundElevation = dc.getGlobe().getElevation(aLat, aLon);

		// The beam climbs linearly with distance: at 1000 m and a 30 degree scan angle it is 500 m
		// above the radar.
		double beamAltitude = radius * Math.sin(rScanAngle) + this.radarAltitude;

		if (groundElevation >= beamAltitude || forceResult) {
			return dc.getGlobe().computePointFromPosition(aLat, aLon,
					radius * Math.sin(rScanAngle)
					+ this.radarAltitude);
		}
		
		return null;
	}

	public double getDisplayRange() {
		return this.displayRange;
	}

	public void setDisplayRange(double displayRange) {
		this.displayRange = displayRange;
	}

	public float getAddAngle() {
		return addAngle;
	}

	public void setAddAngle(float addAngle) {
		this.addAngle = addAngle;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public float getIncrement() {
		return increment;
	}

	public void setIncrement(float increment) {
		this.increment = increment;
	}

	public float getSampleInterval() {
		return sampleInterval;
	}

	public void setSampleInterval(float sampleInterval) {
		// Keeps the sampling step between 20 and 1000.
		this.sampleInterval = (sampleInterval > 1000) ? 1000 : (sampleInterval < 20) ? 20 : sampleInterval;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
