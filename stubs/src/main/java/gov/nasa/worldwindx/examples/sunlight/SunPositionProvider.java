/*
 * Plain stand-in for WorldWind's sunlight example interface (no registry serves it): only the type.
 */
package gov.nasa.worldwindx.examples.sunlight;

public interface SunPositionProvider {
}
