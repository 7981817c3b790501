/*
 * Stand-in for the ArcSDE Java client's SeSqlConstruct (no registry serves the client): the table a
 * query reads and the caller's where clause (SQL, or null for every row).
 */
package com.esri.sde.sdk.client;

public class SeSqlConstruct {
	final String table;
	String where;

	public SeSqlConstruct(String table) {
		this.table = table;
	}

	public void setWhere(String where) {
		this.where = where;
	}
}
