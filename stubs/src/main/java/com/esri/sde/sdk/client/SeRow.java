/*
 * Stand-in for the ArcSDE Java client's SeRow (no registry serves the client): one fetched row, its
 * column definitions and values (Short, Integer, Long, Float, Double, String, Calendar, SeShape; null
 * for SQL NULL).
 */
package com.esri.sde.sdk.client;

import java.util.Calendar;

public class SeRow {
	private final SeColumnDefinition[] columns;
	private final Object[] values;

	SeRow(SeColumnDefinition[] columns, Object[] values) {
		this.columns = columns;
		this.values = values;
	}

	public SeColumnDefinition[] getColumns() {
		return columns;
	}

	public SeColumnDefinition getColumnDef(int i) {
		return columns[i];
	}

	public int getNumColumns() {
		return columns.length;
	}

	/** 1 when the value is null, else 0. */
	public int getIndicator(short i) {
		return values[i] == null ? 1 : 0;
	}

	public Object getObject(int i) throws SeException {
		return values[i];
	}

	public Short getShort(int i) throws SeException {
		return value(i, Short.class);
	}

	public Integer getInteger(int i) throws SeException {
		return value(i, Integer.class);
	}

	public Long getLong(int i) throws SeException {
		return value(i, Long.class);
	}

	public Float getFloat(int i) throws SeException {
		return value(i, Float.class);
	}

	public Double getDouble(int i) throws SeException {
		return value(i, Double.class);
	}

	public String getString(int i) throws SeException {
		return value(i, String.class);
	}

	public Calendar getTime(int i) {
		return (Calendar) values[i];
	}

	public SeShape getShape(int i) throws SeException {
		return value(i, SeShape.class);
	}

	private <T> T value(int i, Class<T> type) throws SeException {
		if (values[i] != null && !type.isInstance(values[i])) {
			throw new SeException("column " + columns[i].getName() + " holds no " + type.getSimpleName(), null);
		}
		return type.cast(values[i]);
	}
}
