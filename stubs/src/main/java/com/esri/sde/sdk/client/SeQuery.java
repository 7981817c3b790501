/*
 * Stand-in for the ArcSDE Java client's SeQuery (no registry serves the client): selects the columns
 * from the construct's table with its where clause over JDBC, and keeps the rows whose shape (WKT in
 * the filter's column) intersects every shape filter's shape, decided by JTS.
 */
package com.esri.sde.sdk.client;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public class SeQuery {
	private final SeConnection conn;
	private final String[] cols;
	private final SeSqlConstruct construct;
	private SeShapeFilter[] filters = new SeShapeFilter[0];
	private ResultSet rows;
	private SeColumnDefinition[] columns;

	public SeQuery(SeConnection conn, String[] cols, SeSqlConstruct construct) throws SeException {
		this.conn = conn;
		this.cols = cols;
		this.construct = construct;
	}

	/** Nothing to do yet: execute builds the statement, once the spatial constraints are known. */
	public void prepareQuery() throws SeException {
	}

	/** The order and mask arguments are not looked at. */
	public void setSpatialConstraints(short searchOrder, boolean calcMasks, SeShapeFilter[] filters)
			throws SeException {
		this.filters = filters;
	}

	public void execute() throws SeException {
		rows = open(String.join(", ", cols), construct);
		try {
			ResultSetMetaData meta = rows.getMetaData();
			columns = new SeColumnDefinition[cols.length];
			for (int i = 0; i < cols.length; i++) {
				String name = meta.getColumnName(i + 1);
				columns[i] = new SeColumnDefinition(name, SeColumnDefinition.typeCode(meta.getColumnType(i + 1),
						conn.isShapeColumn(construct.table, name)));
			}
		} catch (SQLException e) {
			throw new SeException("cannot read the columns of " + construct.table, e);
		}
	}

	/** The next row that passes the shape filters, or null after the last. */
	public SeRow fetch() throws SeException {
		try {
			while (rows.next()) {
				if (passes(rows, cols.length)) {
					Object[] values = new Object[cols.length];
					for (int i = 0; i < cols.length; i++) {
						values[i] = read(rows, i + 1, columns[i].getType());
					}
					return new SeRow(columns, values);
				}
			}
			return null;
		} catch (SQLException e) {
			throw new SeException("cannot fetch from " + construct.table, e);
		}
	}

	/** Counts the rows of the info's construct that pass this query's shape filters. */
	public SeLayer.SeLayerStats calculateLayerStatistics(SeQueryInfo info) throws SeException {
		int count = 0;
		try (ResultSet rs = open("1", info.construct)) {
			while (rs.next()) {
				if (passes(rs, 1)) {
					count++;
				}
			}
		} catch (SQLException e) {
			throw new SeException("cannot count the rows of " + info.construct.table, e);
		}
		return new SeLayer.SeLayerStats(count);
	}

	public void close() throws SeException {
		try {
			if (rows != null) {
				rows.close();
			}
		} catch (SQLException e) {
			throw new SeException("cannot close the query", e);
		}
	}

	/** Runs SELECT select, then each filter's column, FROM the table WHERE the caller's clause. */
	private ResultSet open(String select, SeSqlConstruct c) throws SeException {
		StringBuilder sql = new StringBuilder("SELECT ").append(select);
		for (SeShapeFilter f : filters) {
			sql.append(", ").append(f.column);
		}
		sql.append(" FROM ").append(c.table);
		if (c.where != null) {
			sql.append(" WHERE ").append(c.where);
		}
		try {
			Statement st = conn.jdbc.createStatement();
			st.closeOnCompletion();
			try {
				return st.executeQuery(sql.toString());
			} catch (SQLException e) {
				st.close();
				throw e;
			}
		} catch (SQLException e) {
			throw new SeException("cannot run " + sql, e);
		}
	}

	/** Whether the shapes in the columns after the first "skip" intersect every filter's shape. */
	private boolean passes(ResultSet rs, int skip) throws SQLException, SeException {
		for (int k = 0; k < filters.length; k++) {
			String wkt = rs.getString(skip + k + 1);
			if (wkt == null || !geometry(wkt).intersects(filters[k].shape.geometry)) {
				return false;
			}
		}
		return true;
	}

	private static Object read(ResultSet rs, int i, int type) throws SQLException, SeException {
		Object value;
		switch (type) {
		case 1:
			value = rs.getShort(i);
			break;
		case 2:
			value = rs.getInt(i);
			break;
		case 11:
			value = rs.getLong(i);
			break;
		case 3:
			value = rs.getFloat(i);
			break;
		case 4:
			value = rs.getDouble(i);
			break;
		case 7:
			Timestamp t = rs.getTimestamp(i);
			if (t == null) {
				return null;
			}
			Calendar c = Calendar.getInstance();
			c.setTime(t);
			return c;
		case 8:
			String wkt = rs.getString(i);
			return wkt == null ? null : new SeShape(geometry(wkt));
		default:
			value = rs.getString(i);
		}
		return rs.wasNull() ? null : value;
	}

	private static Geometry geometry(String wkt) throws SeException {
		try {
			return new WKTReader(SeShape.FACTORY).read(wkt);
		} catch (ParseException e) {
			throw new SeException("not a shape: " + wkt, e);
		}
	}
}
