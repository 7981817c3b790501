/*
 * Plain stand-in for WorldWind's sunlight example class (no registry serves it): only the type.
 */
package gov.nasa.worldwindx.examples.sunlight;

public class BasicSunPositionProvider implements SunPositionProvider {
}
