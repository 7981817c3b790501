/*
 * Stand-in for the ArcSDE Java client's SeColumnDefinition (no registry serves the client): a column's
 * name and ArcSDE type code, mapped from its PostgreSQL type; a layer's spatial column (WKT text) is 8.
 */
package com.esri.sde.sdk.client;

import java.sql.Types;

public class SeColumnDefinition {
	private final String name;
	private final int type;

	SeColumnDefinition(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/** 1 smallint, 2 integer, 3 float, 4 double, 5 string, 7 date, 8 shape, 11 bigint. */
	static int typeCode(int sqlType, boolean shape) {
		if (shape) {
			return 8;
		}
		switch (sqlType) {
		case Types.SMALLINT:
			return 1;
		case Types.INTEGER:
			return 2;
		case Types.REAL:
			return 3;
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.NUMERIC:
			return 4;
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 7;
		case Types.BIGINT:
			return 11;
		default:
			return 5;
		}
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
