/*
 * Plain stand-in for WorldWind's sunlight example layer (no registry serves it): a sky gradient
 * that keeps the sun direction it is given.
 */
package gov.nasa.worldwindx.examples.sunlight;

import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.SkyGradientLayer;

public class AtmosphereLayer extends SkyGradientLayer {
	private Vec4 sunDirection;

	public void setSunDirection(Vec4 sunDirection) {
		// Stored only; WorldWind's layer shades by it.
		this.sunDirection = sunDirection;
	}
}
