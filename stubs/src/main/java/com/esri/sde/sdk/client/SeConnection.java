/*
 * Stand-in for the ArcSDE Java client's SeConnection (no registry serves the client, and there is no
 * ArcSDE server): a JDBC connection to PostgreSQL at server:instance/database, whose table "layers"
 * (layer_name in upper case, table_name, spatial_column) is the layers catalog.
 */
package com.esri.sde.sdk.client;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class SeConnection {
	final Connection jdbc;

	public SeConnection(String server, int instance, String database, String user, String password)
			throws SeException {
		try {
			jdbc = DriverManager.getConnection("jdbc:postgresql://" + server + ":" + instance + "/" + database, user,
					password);
		} catch (SQLException e) {
			throw new SeException("cannot connect to " + server + ":" + instance + "/" + database, e);
		}
	}

	/** Every layer of the catalog, as SeLayer. */
	public Vector<SeLayer> getLayers() throws SeException {
		Vector<SeLayer> layers = new Vector<SeLayer>();
		try (Statement st = jdbc.createStatement();
				ResultSet rs = st.executeQuery("SELECT layer_name, table_name, spatial_column FROM layers")) {
			while (rs.next()) {
				layers.add(new SeLayer(rs.getString(1), rs.getString(2), rs.getString(3)));
			}
		} catch (SQLException e) {
			throw new SeException("cannot read the layers catalog", e);
		}
		return layers;
	}

	/** Every table of the current schema, as SeTable; the privilege argument is not looked at. */
	public Vector<SeTable> getTables(int privileges) throws SeException {
		Vector<SeTable> tables = new Vector<SeTable>();
		try {
			DatabaseMetaData meta = jdbc.getMetaData();
			try (ResultSet rs = meta.getTables(null, jdbc.getSchema(), "%", new String[] { "TABLE" })) {
				while (rs.next()) {
					tables.add(new SeTable(this, rs.getString("TABLE_NAME")));
				}
			}
		} catch (SQLException e) {
			throw new SeException("cannot list the tables", e);
		}
		return tables;
	}

	/** Whether the catalog names this column of this table as a layer's spatial column. */
	boolean isShapeColumn(String table, String column) throws SeException {
		for (SeLayer layer : getLayers()) {
			if (layer.getTableName().equalsIgnoreCase(table) && layer.getSpatialColumn().equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}

	public void close() throws SeException {
		try {
			jdbc.close();
		} catch (SQLException e) {
			throw new SeException("cannot close the connection", e);
		}
	}
}
