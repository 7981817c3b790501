/*
 * Holds a triangle mesh in flat arrays ready for drawing. The constructor copies the loaders'
 * vertex and triangle lists, measures the bounding box to get extent, and fills one normal per
 * triangle corner from the loader's normal or a computed face normal. open gives MaxLoader and
 * OBJLoader one way to read a path that is either a URL or a file.
 */
package com.pelvevex.model;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Model3D {
	/**
	 * x, y and z of every vertex, in model units.
	 */
	float[] vertices;
	/**
	 * Three vertex indexes per triangle.
	 */
	int[] triangles;
	/**
	 * x, y and z of the normal at every triangle corner, in the order of triangles.
	 */
	float[] normals;
	/**
	 * Diffuse colour from the file, or null when the file has none.
	 */
	Color color;
	/**
	 * Longest side of the bounding box; Model3DLayer divides by it so that the model is one unit
	 * across before it is scaled.
	 */
	double extent;
	private String path;

	/**
	 * normals holds one entry per triangle corner; a null list or a null entry gets the normal of
	 * its triangle.
	 */
	Model3D(List<float[]> vertices, List<int[]> triangles, List<float[]> normals, Color color) {
		this.vertices = new float[vertices.size() * 3];
		this.triangles = new int[triangles.size() * 3];
		this.normals = new float[triangles.size() * 9];
		this.color = color;

		float[] min = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
		// -Float.MAX_VALUE is the most negative float; Float.MIN_VALUE would be the smallest
		// positive one.
		float[] max = { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (int i = 0; i < vertices.size(); i++) {
			for (int k = 0; k < 3; k++) {
				float c = vertices.get(i)[k];
				this.vertices[i * 3 + k] = c;
				min[k] = Math.min(min[k], c);
				max[k] = Math.max(max[k], c);
			}
		}
		// Example: a box 2 wide, 4 deep and 1 high gives an extent of 4.
		extent = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));

		for (int i = 0; i < triangles.size(); i++) {
			int[] t = triangles.get(i);
			System.arraycopy(t, 0, this.triangles, i * 3, 3);

			// Face normal: cross product of the two edges leaving the first corner.
			float[] a = vertices.get(t[0]), b = vertices.get(t[1]), c = vertices.get(t[2]);
			float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
			float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
			// The normal is not unit length: for corners (0,0,0), (1,0,0) and (0,1,0) it is
			// (0,0,1), pointing to the side from which the corners run anticlockwise.
			float[] face = { uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx };

			for (int k = 0; k < 3; k++) {
				float[] n = (normals == null || normals.get(i * 3 + k) == null) ? face : normals.get(i * 3 + k);
				System.arraycopy(n, 0, this.normals, (i * 3 + k) * 3, 3);
			}
		}
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Opens path as a URL, or as a file path when it is not one.
	 */
	static InputStream open(String path) throws IOException {
		try {
			// A path with no scheme, such as models/plane.obj, throws MalformedURLException and is
			// opened as a file.
			return new URL(path).openStream();
		} catch (MalformedURLException e) {
			return new FileInputStream(path);
		}
	}
}
