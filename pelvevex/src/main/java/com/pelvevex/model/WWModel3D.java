/*
 * Pairs the model loaded for a path with a position that can be moved; Model3DLayer reads both on
 * every frame it draws.
 */
package com.pelvevex.model;

import gov.nasa.worldwind.geom.Position;

public class WWModel3D {
	/**
	 * Shared with every other WWModel3D of the same path; null when the file did not load, and
	 * Model3DLayer then draws nothing for it.
	 */
	Model3D model;
	private Position position;

	public WWModel3D(String path, Position position) {
		this.model = Model3DFactory.createModel(path);
		this.position = position;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}
}
