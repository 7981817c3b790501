/*
 * Loads 3D models from files, picking a loader by file extension and caching each successful
 * result under its path in a shared static map. createModel checks that cache, then dispatches to
 * the OBJ or 3DS loader, where I/O errors turn into null.
 */
package com.pelvevex.model;

import java.io.IOException;
import java.util.HashMap;

public class Model3DFactory {
	private static final int FILETYPE_UNKNOWN = -1;
	private static final int FILETYPE_3DS = 1;
	private static final int FILETYPE_OBJ = 2;
	private static HashMap<Object, Model3D> cache = new HashMap<Object, Model3D>();

	public static Model3D createModel(String path) {
		// A cache hit returns the same Model3D instance that earlier callers received.
		Model3D model = cache.get(path);

		if (model != null) {
			return model;
		} else {
			int filetype = determineFiletype(path);
			switch (filetype) {
			case FILETYPE_3DS:
				model = createMaxModel(path);
				break;
			case FILETYPE_OBJ:
				model = createObjModel(path);
				break;
			default:
				return null;
			}

			// loading failed
			if (model == null) {
				// Failed loads are not cached, so a later call with this path tries loading again.
				return null;
			}

			model.setPath(path);
			cache.put(path, model);
			return model;
		}
	}

	public static Model3D createObjModel(String path) {
		Model3D model = null;

		try {
			model = (new OBJLoader()).load(path);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return model;
	}

	public static Model3D createMaxModel(String path) {
		Model3D model = null;

		try {
			model = (new MaxLoader()).load(path);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return model;
	}

	private static int determineFiletype(String path) {
		int type = FILETYPE_UNKNOWN;
		String[] tokens = path.split("\\.");

		// The check is case-sensitive on the text after the last dot, so "a.OBJ" is unknown; a
		// path without a dot compares its whole text.
		if (tokens[tokens.length - 1].equals("3ds")) {
			type = FILETYPE_3DS;
		} else if (tokens[tokens.length - 1].equals("obj")) {
			type = FILETYPE_OBJ;
		}

		return type;
	}
}
