/*
 * Plain stand-in for WorldWind's sunlight example tessellator (no registry serves it): the plain
 * rectangular tessellator, keeping the light colour, ambient colour and light direction it is given.
 */
package gov.nasa.worldwindx.examples.sunlight;

import java.awt.Color;

import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.terrain.RectangularTessellator;

public class RectangularNormalTessellator extends RectangularTessellator {
	private Color lightColor;
	private Color ambientColor;
	private Vec4 lightDirection;

	public Color getLightColor() {
		return lightColor;
	}

	public void setLightColor(Color lightColor) {
		this.lightColor = lightColor;
	}

	public Color getAmbientColor() {
		return ambientColor;
	}

	public void setAmbientColor(Color ambientColor) {
		this.ambientColor = ambientColor;
	}

	public Vec4 getLightDirection() {
		return lightDirection;
	}

	public void setLightDirection(Vec4 lightDirection) {
		this.lightDirection = lightDirection;
	}
}
