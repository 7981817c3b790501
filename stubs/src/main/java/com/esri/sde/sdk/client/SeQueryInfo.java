/*
 * Stand-in for the ArcSDE Java client's SeQueryInfo (no registry serves the client): holds the
 * SeSqlConstruct that SeQuery.calculateLayerStatistics counts.
 */
package com.esri.sde.sdk.client;

public class SeQueryInfo {
	SeSqlConstruct construct;

	public void setConstruct(SeSqlConstruct construct) {
		this.construct = construct;
	}
}
