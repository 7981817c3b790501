/*
 * Stand-in for the ArcSDE Java client's SeLayer (no registry serves the client): one row of the
 * layers catalog; SeLayerStats carries the feature count SeQuery.calculateLayerStatistics gives.
 */
package com.esri.sde.sdk.client;

public class SeLayer {
	private final String name;
	private final String tableName;
	private final String spatialColumn;
	private final SeCoordinateReference coordRef = new SeCoordinateReference();

	SeLayer(String name, String tableName, String spatialColumn) {
		this.name = name;
		this.tableName = tableName;
		this.spatialColumn = spatialColumn;
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}

	public String getSpatialColumn() {
		return spatialColumn;
	}

	public SeCoordinateReference getCoordRef() {
		return coordRef;
	}

	public static class SeLayerStats {
		private final int totFeatures;

		SeLayerStats(int totFeatures) {
			this.totFeatures = totFeatures;
		}

		public int getTotFeatures() {
			return totFeatures;
		}
	}
}
