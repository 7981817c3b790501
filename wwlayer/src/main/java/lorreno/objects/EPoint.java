/*
 * A plane point whose public, mutable x and y are also read through getters.
 */
package lorreno.objects;

/**
 * 平面点，x、y坐标
 */
public class EPoint {
	public double x;
	public double y;

	public EPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
