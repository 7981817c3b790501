/*
 * Stand-in for the ArcSDE Java client's SeShapeFilter (no registry serves the client): a row passes
 * when the shape in its spatial column intersects this filter's shape, whatever the method number.
 */
package com.esri.sde.sdk.client;

public class SeShapeFilter {
	final String column;
	final SeShape shape;

	public SeShapeFilter(String layerName, String column, SeShape shape, int method) {
		this.column = column;
		this.shape = shape;
	}
}
