/*
 * Reads a little-endian chunked binary model file into a Model3D. load pulls the whole stream into
 * memory, and readChunks walks the chunk tree recursively, appending vertices, triangles and the
 * first diffuse colour to fields shared by every level of the recursion. Normals are passed as
 * null, so Model3D computes a face normal for each triangle.
 */
package com.pelvevex.model;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MaxLoader {
	/**
	 * Chunk ids that readChunks recognises; a chunk with any other id is skipped by its length.
	 */
	private static final int MAIN = 0x4D4D;
	private static final int EDITOR = 0x3D3D;
	private static final int OBJECT = 0x4000;
	private static final int MESH = 0x4100;
	private static final int VERTEX_LIST = 0x4110;
	private static final int FACE_LIST = 0x4120;
	private static final int MATERIAL = 0xAFFF;
	private static final int DIFFUSE = 0xA020;
	private static final int COLOR_FLOAT = 0x0010;
	private static final int COLOR_24 = 0x0011;

	private List<float[]> vertices = new ArrayList<float[]>();
	private List<int[]> triangles = new ArrayList<int[]>();
	private Color color;
	/**
	 * Index of the current mesh's first vertex; its faces count from there.
	 */
	private int meshStart;

	/**
	 * Collects the vertex and face lists of every mesh object into one model. The colour is the
	 * diffuse colour of the first material.
	 */
	public Model3D load(String path) throws IOException {
		InputStream in = Model3D.open(path);
		byte[] bytes;
		try {
			bytes = in.readAllBytes();
		} finally {
			in.close();
		}

		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		readChunks(buffer, buffer.limit());

		return new Model3D(vertices, triangles, null, color);
	}

	/**
	 * Reads the chunks from the buffer position up to end. Each chunk is a 2-byte id and a 4-byte
	 * length that includes these 6 bytes; container chunks are entered, the others skipped.
	 */
	private void readChunks(ByteBuffer buffer, int end) {
		// A chunk needs its 6 header bytes inside end; trailing bytes shorter than that are
		// ignored.
		while (buffer.position() + 6 <= end) {
			int start = buffer.position();
			int id = buffer.getShort() & 0xFFFF;
			// next is measured from the chunk start, so the end of the chunk is known however much
			// the case below reads.
			int next = start + buffer.getInt();

			switch (id) {
			case MAIN:
			case EDITOR:
			case MATERIAL:
			case DIFFUSE:
				readChunks(buffer, next);
				break;
			case OBJECT:
				// The object name comes first, ended by a 0 byte.
				while (buffer.get() != 0) {
				}
				readChunks(buffer, next);
				break;
			case MESH:
				// Setting meshStart before entering the mesh turns its local face indexes into
				// indexes of the shared vertex list: after a first mesh of 8 vertices, index 0 of
				// the second mesh becomes 8.
				meshStart = vertices.size();
				readChunks(buffer, next);
				break;
			case VERTEX_LIST:
				for (int n = buffer.getShort() & 0xFFFF; n > 0; n--) {
					vertices.add(new float[] { buffer.getFloat(), buffer.getFloat(), buffer.getFloat() });
				}
				break;
			case FACE_LIST:
				// Three vertex indexes and a flags word per face; the material subchunks after the
				// faces are skipped.
				for (int n = buffer.getShort() & 0xFFFF; n > 0; n--) {
					triangles.add(new int[] { meshStart + (buffer.getShort() & 0xFFFF), meshStart + (buffer.getShort() & 0xFFFF),
							meshStart + (buffer.getShort() & 0xFFFF) });
					buffer.getShort();
				}
				break;
			case COLOR_24:
				// Only the first colour chunk sets the colour; later ones are left unread.
				if (color == null) {
					color = new Color(buffer.get() & 0xFF, buffer.get() & 0xFF, buffer.get() & 0xFF);
				}
				break;
			case COLOR_FLOAT:
				if (color == null) {
					// Color's float constructor takes components from 0 to 1.
					color = new Color(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
				}
				break;
			}

			// Jumping to next skips whatever a case left unread, such as the subchunks after the
			// faces or a colour chunk met after the first.
			buffer.position(next);
		}
	}
}
