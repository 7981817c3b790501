/*
 * Draws every WWModel3D added to it as lit, coloured triangles placed at its position on the
 * globe. doRender saves the GL state and sets up one light and colour tracking for the whole
 * frame. draw then gives each model a frame oriented to the surface and scales it so that its
 * longest side is size meters, or follows the eye distance. The saved state is restored even if
 * drawing throws.
 */
package com.pelvevex.model;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.OGLStackHandler;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jogamp.opengl.GL2;

public class Model3DLayer extends AbstractLayer {
	/**
	 * Copy-on-write, so the page can add and remove models while a frame is drawn.
	 */
	private List<WWModel3D> models = new CopyOnWriteArrayList<WWModel3D>();
	private boolean maitainConstantSize = false;
	/**
	 * Length in meters of the model's longest side. With constant size on, that is its length
	 * when the eye is one equatorial radius away; it grows and shrinks with the eye distance, so
	 * the model covers about the same part of the screen.
	 */
	private double size = 1;

	public void addModel(WWModel3D model) {
		models.add(model);
	}

	public void removeModel(WWModel3D model) {
		models.remove(model);
	}

	public void setMaitainConstantSize(boolean maitainConstantSize) {
		this.maitainConstantSize = maitainConstantSize;
	}

	public void setSize(double size) {
		this.size = size;
	}

	@Override
	protected void doRender(DrawContext dc) {
		GL2 gl = dc.getGL().getGL2();
		OGLStackHandler ogsh = new OGLStackHandler();

		// Pushing these attribute groups and the modelview lets the pop in finally undo the
		// lighting, enable, colour and matrix changes before later layers draw.
		ogsh.pushAttrib(gl, GL2.GL_ENABLE_BIT | GL2.GL_LIGHTING_BIT | GL2.GL_CURRENT_BIT | GL2.GL_TRANSFORM_BIT);
		ogsh.pushModelview(gl);
		try {
			// A white light shining from the eye along the view direction: the light position is
			// given in eye coordinates, so the modelview is the identity while it is set.
			gl.glPushMatrix();
			gl.glLoadIdentity();
			// w = 0 makes the light directional, along +z in eye space, which points towards the
			// viewer.
			gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, new float[] { 0, 0, 1, 0 }, 0);
			gl.glPopMatrix();
			gl.glEnable(GL2.GL_LIGHTING);
			gl.glEnable(GL2.GL_LIGHT0);
			// Two-sided lighting also lights back faces, so meshes of either winding are shaded.
			gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, GL2.GL_TRUE);
			gl.glEnable(GL2.GL_COLOR_MATERIAL);
			// With colour material on, the glColor in draw sets both the ambient and the diffuse
			// reflectance.
			gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
			// glScaled scales the normals too.
			gl.glEnable(GL2.GL_NORMALIZE);
			gl.glEnable(GL2.GL_DEPTH_TEST);

			for (WWModel3D m : models) {
				if (m.model != null) {
					draw(dc, gl, m.model, m.getPosition());
				}
			}
		} finally {
			ogsh.pop(gl);
		}
	}

	private void draw(DrawContext dc, GL2 gl, Model3D model, Position position) {
		// Model x points east, y north and z up at the position.
		Matrix orientation = dc.getGlobe().computeSurfaceOrientationAtPosition(position);
		// Example: a size of 100 and an extent of 20 give a scale of 5, so the longest side spans
		// 100 m.
		double scale = size / model.extent;
		if (maitainConstantSize) {
			Vec4 point = dc.getGlobe().computePointFromPosition(position);
			// An eye two equatorial radii away doubles that scale.
			scale *= dc.getView().getEyePoint().distanceTo3(point) / dc.getGlobe().getEquatorialRadius();
		}

		Color color = model.color != null ? model.color : Color.LIGHT_GRAY;
		// Casting 0 to 255 to byte wraps values above 127 to negatives, which glColor3ub reads
		// back as unsigned.
		gl.glColor3ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());

		gl.glPushMatrix();
		// false asks for column-major order, which glMultMatrixd expects.
		gl.glMultMatrixd(orientation.toArray(new double[16], 0, false), 0);
		gl.glScaled(scale, scale, scale);

		gl.glBegin(GL2.GL_TRIANGLES);
		for (int i = 0; i < model.triangles.length; i++) {
			int v = model.triangles[i] * 3;
			// Normals are stored per corner in the order of triangles, so corner i uses the three
			// floats at i*3.
			gl.glNormal3f(model.normals[i * 3], model.normals[i * 3 + 1], model.normals[i * 3 + 2]);
			gl.glVertex3f(model.vertices[v], model.vertices[v + 1], model.vertices[v + 2]);
		}
		gl.glEnd();

		gl.glPopMatrix();
	}
}
