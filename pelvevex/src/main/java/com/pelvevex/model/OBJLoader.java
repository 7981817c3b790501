/*
 * Parses a Wavefront OBJ text model into a Model3D. Vertex and normal lines fill two lists; each
 * face line is split into corners, resolved to indexes and fanned into triangles, with a parallel
 * list of per-corner normals that holds null where the face gave none.
 */
package com.pelvevex.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class OBJLoader {

	/**
	 * Reads the v, vn and f lines and ignores all others. Every polygon is fanned into triangles
	 * from its first corner: a face "f 1 2 3 4" gives 1 2 3 and 1 3 4.
	 */
	public Model3D load(String path) throws IOException {
		List<float[]> vertices = new ArrayList<float[]>();
		List<float[]> fileNormals = new ArrayList<float[]>();
		List<int[]> triangles = new ArrayList<int[]>();
		List<float[]> normals = new ArrayList<float[]>();

		BufferedReader reader = new BufferedReader(new InputStreamReader(Model3D.open(path), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming first means a blank line gives the single token "" and matches no
				// keyword.
				String[] tokens = line.trim().split("\\s+");

				if (tokens[0].equals("v") || tokens[0].equals("vn")) {
					float[] xyz = { Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]) };
					(tokens[0].equals("v") ? vertices : fileNormals).add(xyz);
				} else if (tokens[0].equals("f")) {
					// A corner is v, v/vt, v//vn or v/vt/vn; indexes count from 1, negative ones
					// from the end of the list read so far.
					int n = tokens.length - 1;
					// v holds the zero-based vertex index of each corner, and vn holds that
					// corner's file normal or null.
					int[] v = new int[n];
					float[][] vn = new float[n][];
					for (int i = 0; i < n; i++) {
						String[] parts = tokens[i + 1].split("/");
						v[i] = index(parts[0], vertices.size());
						if (parts.length > 2 && parts[2].length() > 0) {
							vn[i] = fileNormals.get(index(parts[2], fileNormals.size()));
						}
					}
					// A face with fewer than three corners adds no triangle.
					for (int i = 1; i < n - 1; i++) {
						triangles.add(new int[] { v[0], v[i], v[i + 1] });
						normals.add(vn[0]);
						normals.add(vn[i]);
						normals.add(vn[i + 1]);
					}
				}
			}
		} finally {
			reader.close();
		}

		return new Model3D(vertices, triangles, normals, null);
	}

	private static int index(String token, int count) {
		int i = Integer.parseInt(token);
		// Example: "3" gives 2, and "-1" after five vertices gives 4, the last one.
		return i < 0 ? count + i : i - 1;
	}
}
