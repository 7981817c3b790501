/*
 * Checks that Model3DFactory.createModel gives null for a non-model file and a missing path, and
 * that OBJ and 3DS files become flat arrays holding three numbers per vertex and three indexes per
 * triangle.
 */
package com.pelvevex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.io.File;

import org.junit.Test;

public class Model3DFactoryTest {

	@Test
	public void loadsObjAnd3dsAndFailsOnOtherPaths() {
		assertNull(Model3DFactory.createModel("src/test/resources/page.js"));
		assertNull(Model3DFactory.createModel("src/test/resources/missing.obj"));

		// The quad base is fanned into two triangles, and the sides use v, v//vn and negative
		// indexes.
		Model3D obj = Model3DFactory.createModel("src/test/resources/pyramid.obj");
		assertEquals(5, obj.vertices.length / 3);
		// The pyramid has 5 vertices and 6 triangles: 4 sides plus the quad base split into 2.
		assertEquals(6, obj.triangles.length / 3);
		assertEquals(-1, obj.normals[2], 0);

		// Two mesh objects of 3 and 4 vertices, read through a file: URL; the second mesh's faces
		// count from its own first vertex.
		Model3D max = Model3DFactory.createModel(new File("src/test/resources/two_meshes.3ds").toURI().toString());
		assertEquals(7, max.vertices.length / 3);
		assertEquals(3, max.triangles.length / 3);
		// triangles[8] is the last index of the third triangle; the second mesh's local vertex 3,
		// offset by the first mesh's 3 vertices, gives 6.
		assertEquals(6, max.triangles[8]);
		// The mesh color is read from the 3DS file's material.
		assertEquals(new Color(200, 30, 30), max.color);
	}
}
