/*
 * Stand-in for the ArcSDE Java client's SeTable (no registry serves the client): a PostgreSQL table,
 * described from the JDBC metadata.
 */
package com.esri.sde.sdk.client;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SeTable {
	private final SeConnection conn;
	private final String name;

	SeTable(SeConnection conn, String name) {
		this.conn = conn;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The table's columns in their order. */
	public SeColumnDefinition[] describe() throws SeException {
		List<SeColumnDefinition> cols = new ArrayList<SeColumnDefinition>();
		// "_" is a wildcard in the metadata's name pattern, so it is escaped
		String pattern = name.replace("_", "\\_");
		try (ResultSet rs = conn.jdbc.getMetaData().getColumns(null, conn.jdbc.getSchema(), pattern, "%")) {
			while (rs.next()) {
				String col = rs.getString("COLUMN_NAME");
				cols.add(new SeColumnDefinition(col,
						SeColumnDefinition.typeCode(rs.getInt("DATA_TYPE"), conn.isShapeColumn(name, col))));
			}
		} catch (SQLException e) {
			throw new SeException("cannot describe " + name, e);
		}
		return cols.toArray(new SeColumnDefinition[0]);
	}
}
