/*
 * Plain stand-in for WorldWind's sunlight example layer (no registry serves it): a layer that keeps
 * the sun direction and draws nothing.
 */
package gov.nasa.worldwindx.examples.sunlight;

import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.DrawContext;

public class LensFlareLayer extends AbstractLayer {
	private Vec4 sunDirection;

	public static LensFlareLayer getPresetInstance(String preset) {
		return new LensFlareLayer();
	}

	public void setSunDirection(Vec4 sunDirection) {
		this.sunDirection = sunDirection;
	}

	/**
	 * Draws nothing, where WorldWind's layer draws the flare.
	 */
	@Override
	protected void doRender(DrawContext dc) {
	}
}
