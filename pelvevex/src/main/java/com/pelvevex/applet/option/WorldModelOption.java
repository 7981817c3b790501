/*
 * Keeps the WorldWind canvas passed to its constructor and has no methods that use it.
 */
package com.pelvevex.applet.option;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;

/**
 * 世界模型
 */
public class WorldModelOption {
	private WorldWindowGLCanvas wwd = null;

	public WorldModelOption(WorldWindowGLCanvas wwd) {
		this.wwd = wwd;
	}
}
