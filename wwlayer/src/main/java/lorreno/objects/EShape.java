/*
 * Holds the point array it is given and returns that same array.
 */
package lorreno.objects;

/**
 * 由点串组成的图形
 */
public class EShape {
	private final EPoint[] points;

	public EShape(EPoint[] points) {
		this.points = points;
	}

	public EPoint[] getPoints() {
		return points;
	}
}
