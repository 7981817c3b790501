/*
 * Wraps ArcSDE client calls used by the layer code: opening and closing connections, finding
 * layers and tables, building query shapes, running attribute and spatial queries, and reading
 * values and geometry out of result rows. A connection from makeConn or getTestConn is used to
 * look up a layer by name and read its column names. createQueryObject then builds and executes an
 * SeQuery, whose rows are read with getValue, getShape and the coordinate helpers before
 * closeQuery releases it. Layer lookups and full column lists are kept in two static maps shared
 * by every caller and never cleared. Many methods catch SDK exceptions, print them and return
 * null, zero or an empty value instead of throwing.
 */
package lorreno.wwlayer;

import com.esri.sde.sdk.client.SDEPoint;
import com.esri.sde.sdk.client.SeColumnDefinition;
import com.esri.sde.sdk.client.SeConnection;
import com.esri.sde.sdk.client.SeException;
import com.esri.sde.sdk.client.SeExtent;
import com.esri.sde.sdk.client.SeLayer;
import com.esri.sde.sdk.client.SeQuery;
import com.esri.sde.sdk.client.SeQueryInfo;
import com.esri.sde.sdk.client.SeRow;
import com.esri.sde.sdk.client.SeShape;
import com.esri.sde.sdk.client.SeShapeFilter;
import com.esri.sde.sdk.client.SeSqlConstruct;
import com.esri.sde.sdk.client.SeTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import lorreno.objects.EPoint;
import lorreno.objects.EShape;

/**
 * sde帮助类
 *
 */
public class SdeHelper {
	/**
	 * Cache from the layer name exactly as the caller passed it to the layer found; entries are
	 * added on the first successful lookup and never removed, and the connection is not part of
	 * the key.
	 */
	private static Map<String, SeLayer> layerMap = new HashMap<String, SeLayer>();
	/**
	 * Cache from table name to its full column list, filled only by getAllCols;
	 * getColsWithoutShape neither reads nor writes it.
	 */
	private static Map<String, String[]> allColsMap = new HashMap<String, String[]>();

	/**
	 * 获取layer
	 * 
	 * @param name
	 *            图层名
	 */
	public static SeLayer getLayerByName(SeConnection conn, String name) {
		// A cached layer is returned without touching conn, so a layer first found through one
		// connection is handed back for every later connection.
		if (layerMap.get(name) != null) {
			return layerMap.get(name);
		}
		try {
			// 获取
			Vector layers = conn.getLayers();
			for (int i = 0; i < layers.size(); i++) {
				SeLayer layer = (SeLayer) layers.get(i);
				// The argument is upper-cased before an exact comparison, so "roads" matches a
				// layer named "ROADS" but is cached under "roads"; a later call with "Roads"
				// misses the cache and scans again.
				if (layer.getName().equals(name.toUpperCase())) {
					layerMap.put(name, layer);
					return layer;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			return null;
		}
		// Reached when no layer matches; nothing is cached, so every later call for that name
		// scans the layer list again.
		return null;
	}

	/**
	 * 获取sde链接
	 */
	public static SeConnection makeConn(String server, int instance, String database, String user, String password) {
		SeConnection conn = null;
		try {
			System.out.println("尝试连接到SDE服务器：" + server);
			// On failure the method returns null rather than throwing, so callers must check for
			// null before using the connection.
			conn = new SeConnection(server, instance, database, user, password);
			System.out.println("成功连接到SDE服务器：" + server);
		} catch (SeException e) {
			System.out.println("连接到SDE服务器：" + server + "失败！");
			e.printStackTrace();
			return null;
		}
		return conn;
	}

	/**
	 * Same connect-and-report steps as makeConn, but with fixed local parameters instead of
	 * caller-supplied ones.
	 */
	public static SeConnection getTestConn() {
		SeConnection conn = null;
		String server = "localhost";
		int instance = 5151;
		String database = "sde";
		String user = "sde";
		String password = "sde";
		// *************连接SDE*************//
		try {
			System.out.println("尝试连接到SDE服务器：" + server);
			conn = new SeConnection(server, instance, database, user, password);
			System.out.println("成功连接到SDE服务器：" + server);
		} catch (SeException e) {
			System.out.println("连接到SDE服务器：" + server + "失败！");
			e.printStackTrace();
			return null;
		}
		return conn;
	}

	/**
	 * 生成圆形
	 * 
	 * @param x
	 * @param y
	 * @param radius
	 * @return
	 */
	public static SeShape generateCircle(SeLayer layer, double x, double y, double radius) {
		SeShape shape = null;
		try {
			// The shape takes the layer's coordinate reference; if generation then fails, the
			// caller gets a constructed but ungenerated shape, or null if construction itself
			// failed.
			shape = new SeShape(layer.getCoordRef());
			SDEPoint point = new SDEPoint(x, y);
			// Equal semi-axes make the ellipse a circle of the given radius centred on (x, y).
			shape.generateEllipse(point, radius, radius, 0.0d, 360);
		} catch (Exception e) {
			System.out.println("generateCircle error," + e.toString());
			e.printStackTrace();
		}
		return shape;
	}

	/**
	 * 生成点要素
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public static SeShape generatePoint(SeLayer layer, double x, double y) {
		SeShape shape = null;
		try {
			shape = new SeShape(layer.getCoordRef());
			int numPts = 1;
			SDEPoint[] ptArray = new SDEPoint[numPts];
			ptArray[0] = new SDEPoint(x, y);
			shape.generatePoint(numPts, ptArray);
		} catch (Exception e) {
			System.out.println("generateCircle error");
			e.printStackTrace();
		}
		return shape;
	}

	/**
	 * 关闭sde连接
	 */
	public static void closeSdeConn(SeConnection conn) {
		try {
			// Unlike closeQuery there is no null check, so a null conn raises a
			// NullPointerException, which this catch does not handle.
			conn.close();
		} catch (SeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭查询，释放内存
	 */
	public static void closeQuery(SeQuery query) {
		if (query != null) {
			try {
				query.close();
			} catch (SeException e) {
				System.out.println(e.toString());
			}
		}
	}

	/**
	 * 统计满足条件的要素个数
	 */
	public static int getCount(SeQuery query, SeSqlConstruct sqlConstruct) {
		try {
			SeQueryInfo qInfo = new SeQueryInfo();
			qInfo.setConstruct(sqlConstruct);
			// Counts through layer statistics instead of fetching rows; any failure returns 0,
			// which callers cannot tell apart from an empty result.
			SeLayer.SeLayerStats stats = query.calculateLayerStatistics(qInfo);
			return stats.getTotFeatures();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static SeTable getTableByName(String tableName, Vector tables) {
		for (int i = 0; i < tables.size(); i++) {
			SeTable table = (SeTable) tables.get(i);
			// Case-insensitive match; the first matching table wins and null is returned when none
			// matches.
			if (table.getName().equalsIgnoreCase(tableName)) {
				return table;
			}
		}
		return null;
	}

	public static String[] getAllCols(SeLayer layer, SeConnection conn) {
		String[] cols = new String[0];
		// 字段名
		String tableName = layer.getTableName();
		if (allColsMap.get(tableName) != null) {
			return allColsMap.get(tableName);
		}
		try {
			// If the table is not in the list, getTableByName returns null and describe throws a
			// NullPointerException, which the SeException handler does not catch.
			SeTable table = getTableByName(tableName, conn.getTables(2));
			SeColumnDefinition[] colDefs = table.describe();
			cols = new String[colDefs.length];
			for (int i = 0; i < colDefs.length; i++) {
				cols[i] = colDefs[i].getName();
			}
			// Only a successful describe is cached; after an SeException the empty array is
			// returned and the next call tries again.
			allColsMap.put(tableName, cols);
			return cols;
		} catch (SeException e) {
			e.printStackTrace();
		}
		return cols;
	}

	public static String[] getColsWithoutShape(SeLayer layer, SeConnection conn) {
		String[] cols = new String[0];
		// 字段名
		String tableName = layer.getTableName();
		try {
			SeTable table = getTableByName(tableName, conn.getTables(2));
			SeColumnDefinition[] colDefs = table.describe();
			ArrayList<String> list = new ArrayList<String>();
			cols = new String[colDefs.length - 1];
			for (int i = 0; i < colDefs.length; i++) {
				// 过滤掉表中的shape字段
				if (colDefs[i].getType() != 8) {
					list.add(colDefs[i].getName());
				}
			}
			// The result is sized from the filtered list, so columns A, SHAPE, B yield exactly {A,
			// B}.
			cols = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				cols[i] = list.get(i);
			}
			return cols;
		} catch (SeException e) {
			e.printStackTrace();
		}
		return cols;
	}

	public static Object getValue(SeRow row, String fieldname) {
		SeColumnDefinition[] colDefs = row.getColumns();
		for (int i = 0; i < colDefs.length; i++) {
			SeColumnDefinition colDef = colDefs[i];
			// Case-insensitive match on the first column with that name; null comes back both for
			// a missing column and for a read error, as well as for whatever the row itself holds.
			if (fieldname.equalsIgnoreCase(colDef.getName())) {
				try {
					return row.getObject(i);
				} catch (SeException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	public static Calendar getDateValue(SeRow row, String fieldname) {
		SeColumnDefinition[] colDefs = row.getColumns();
		for (int i = 0; i < colDefs.length; i++) {
			SeColumnDefinition colDef = colDefs[i];
			// Matches case-sensitively, unlike getValue, so the field name must be spelled exactly
			// as the column definition has it.
			if (fieldname.equals(colDef.getName())) {
				return row.getTime(i);
			}
		}
		return null;
	}

	public static double getX(SeRow row) {
		double x = 0d;
		SeShape shape = getShape(row);
		try {
			// Reads the first point array in the list and takes its first point: the coordinate of
			// a point feature, or the first vertex of a line or polygon. A row with no shape
			// column makes shape null, and that NullPointerException is not caught.
			ArrayList list = shape.getAllPoints(0, true);
			SDEPoint[] points = (SDEPoint[]) list.get(0);
			x = points[0].getX();
		} catch (SeException e) {
			e.printStackTrace();
		}
		return x;
	}

	public static double getY(SeRow row) {
		double y = 0d;
		SeShape shape = getShape(row);
		try {
			// Same path as getX, reading the Y of that first point.
			ArrayList list = shape.getAllPoints(0, true);
			SDEPoint[] points = (SDEPoint[]) list.get(0);
			y = points[0].getY();
		} catch (SeException e) {
			e.printStackTrace();
		}
		return y;
	}

	public static double getCenterX(SeRow row) {
		double x = 0d;
		SeShape shape = getShape(row);
		try {
			SeExtent extent = shape.getExtent();
			// Midpoint of the extent, not a centroid: minX 10 and maxX 30 give 10 + 20 / 2 = 20.
			return extent.getMinX() + (extent.getMaxX() - extent.getMinX()) / 2d;
		} catch (SeException e) {
			e.printStackTrace();
		}
		return x;
	}

	public static double getCenterY(SeRow row) {
		double y = 0d;
		SeShape shape = getShape(row);
		try {
			SeExtent extent = shape.getExtent();
			// Midpoint of the extent on the Y axis; 0 is returned only when reading the extent
			// throws an SeException.
			return extent.getMinY() + (extent.getMaxY() - extent.getMinY()) / 2d;
		} catch (SeException e) {
			e.printStackTrace();
		}
		return y;
	}

	public static SeShape getShape(SeRow row) {
		SeColumnDefinition[] colDefs = row.getColumns();
		for (int i = 0; i < colDefs.length; i++) {
			SeColumnDefinition colDef = colDefs[i];
			// Uses the same type code that getColsWithoutShape filters out as the shape column;
			// the first such column wins, and if reading it fails the loop moves on before finally
			// returning null.
			if (colDef.getType() == 8) {
				try {
					return row.getShape(i);
				} catch (SeException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 生成矩形
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static SeShape generateRect(SeLayer layer, double x1, double y1, double x2, double y2) {
		SeShape shape = null;
		try {
			shape = new SeShape(layer.getCoordRef());
			// The two corners become the rectangle's extent, taken in the layer's coordinate
			// reference.
			SeExtent extent = new SeExtent(x1, y1, x2, y2);
			shape.generateRectangle(extent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shape;
	}

	/**
	 * 生成多边形要素
	 * 
	 * @param xShape
	 * @return
	 */
	public static SeShape generatePoly(SeLayer layer, EShape xShape) {
		// Delegates with the wrapped shape's point array, so the ring-closing rule below applies.
		return generatePoly(layer, xShape.getPoints());
	}

	/**
	 * 生成多边形要素
	 * 
	 * @param pts
	 * @return
	 */
	public static SeShape generatePoly(SeLayer layer, EPoint[] pts) {
		SeShape shape = null;
		try {
			// definition of the part
			int numParts = 1;
			int[] partOffsets = new int[numParts];
			partOffsets[0] = 0;
			SDEPoint[] ptArray = null;
			// 处理生成面时出现洞的情况
			int numPts = pts.length;
			// The ring is closed only when it is open: four open points become five with the first
			// repeated, while five points whose first and last coincide stay five. An empty array
			// fails here, and the catch returns null.
			if (pts[0].x == pts[pts.length - 1].x && pts[0].y == pts[pts.length - 1].y) {// 首尾点相同
				ptArray = new SDEPoint[numPts];
				for (int i = 0; i < pts.length; i++) {
					ptArray[i] = new SDEPoint(pts[i].getX(), pts[i].getY());
				}
			} else {
				ptArray = new SDEPoint[numPts + 1];
				for (int i = 0; i < pts.length; i++) {
					ptArray[i] = new SDEPoint(pts[i].getX(), pts[i].getY());
				}
				ptArray[numPts] = new SDEPoint(pts[0].getX(), pts[0].getY());
			}

			shape = new SeShape(layer.getCoordRef());
			// A single part starting at offset 0 holds the whole ring.
			shape.generatePolygon(ptArray.length, numParts, partOffsets, ptArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shape;
	}

	/**
	 * 打印一行中的所有信息
	 * 
	 * @param row
	 */
	public static void printRowInfo(SeRow row) throws SeException {
		// rowNo is local and starts at 1 on every call, so the header always reads "Row 1".
		int max = row.getNumColumns();
		int rowNo = 1;
		System.out.println("\n\nContents of Row " + rowNo++);
		for (int i = 0; i < max; i++) {
			SeColumnDefinition colDef = row.getColumnDef(i);
			int type = colDef.getType();
			// 跳过空值
			if (row.getIndicator((short) i) == 1)
				continue;
			// Each handled type code selects its matching typed getter; codes without a case print
			// nothing, and the shape column's code prints only the name.
			switch (type) {
			case 7:
				System.out.println("\t" + colDef.getName() + " : " + row.getTime(i).getTime());
				break;
			case 4:
				System.out.println("\t" + colDef.getName() + " : " + row.getDouble(i));
				break;
			case 2:
				System.out.println("\n\t" + colDef.getName() + " : " + row.getInteger(i));
				break;
			case 11:
				System.out.println("\n\t" + colDef.getName() + " : " + row.getLong(i));
				break;
			case 3:
				System.out.println("\t" + colDef.getName() + " : " + row.getFloat(i));
				break;
			case 8:
				System.out.println("\t" + colDef.getName() + " : ");
				break;
			case 1:
				System.out.println("\t" + colDef.getName() + " : " + row.getShort(i));
				break;
			case 5:
				System.out.println("\t" + colDef.getName() + " : " + row.getString(i));
				break;
			default:
				break;
			}
		}
	}

	public static void printShape(SeShape shape) throws SeException {
		StringBuilder sb = new StringBuilder();
		// Prints only the first point array, truncating each coordinate to int: (12.9, 3.2) prints
		// as "12,3", joined with ";".
		ArrayList pointList = shape.getAllPoints(0, true);
		SDEPoint[] points = (SDEPoint[]) pointList.get(0);
		StringBuilder sbVb = new StringBuilder();
		sbVb.append("For i = 0 To " + points.length);
		sbVb.append("Set pPoint(i) = New Point");
		sbVb.append("pPoint(i).PutCoords 0, 0");
		sbVb.append("Next");
		sbVb.append("pGonColl.AddPoints " + points.length + ", pPoint(0)");
		for (int i = 0; i < points.length; i++) {
			SDEPoint point = points[i];
			if (i == 0) {
				sb.append(new StringBuilder(String.valueOf((int) point.getX())).append(",")
						.append((int) point.getY()).toString());
			} else {
				sb.append(new StringBuilder(";").append((int) point.getX()).append(",")
						.append((int) point.getY()).toString());
			}
		}
		System.out.println(sb.toString());
	}

	/**
	 * 获取shape的空间字符 1234,5678;2345,6789;5432,654
	 * 
	 * @param shape
	 * @return
	 */
	public static String getShapeString(SeShape shape) {
		try {
			StringBuilder sb = new StringBuilder();
			// Coordinates are rounded to four decimals, so 123.456789 becomes round(1234567.89) /
			// 10000.0 = 123.4568; any exception, including a null shape, yields "".
			ArrayList pointList = shape.getAllPoints(0, true);
			SDEPoint[] points = (SDEPoint[]) pointList.get(0);
			for (int i = 0; i < points.length; i++) {
				SDEPoint point = points[i];
				if (i == 0) {
					sb.append(Math.round(point.getX() * 10000) / 10000.0).append(",")
							.append(Math.round(point.getY() * 10000) / 10000.0);
				} else {
					sb.append(";").append(Math.round(point.getX() * 10000) / 10000.0).append(",")
							.append(Math.round(point.getY() * 10000) / 10000.0);
				}
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * 获取多图形shape的空间字符，各子部分之间以"_"分隔
	 * 
	 * @param theShape
	 * @return
	 * @throws Exception
	 */
	public static String getMultiPartShapeString(SeShape theShape) throws Exception {
		// 按[部分][子部分][x,y交替的坐标]存放
		double[][][] points = theShape.getAllCoords();
		// 获取图形的部分数
		int numParts = theShape.getNumParts();
		StringBuilder sb = new StringBuilder();
		// Parts and subparts are counted from 1 in the SDK calls but indexed from 0 in the
		// coordinate array, hence the +1 offsets.
		for (int partNo = 0; partNo < numParts; partNo++) {
			// 该部分的子部分数
			int numSubParts = theShape.getNumSubParts(partNo + 1);
			for (int subPartNo = 0; subPartNo < numSubParts; subPartNo++) {
				// 该子部分中点的个数
				int numPoints = theShape.getNumPoints(partNo + 1, subPartNo + 1);
				int pointNo = 0;
				// The array alternates x and y, so three points read x from indices 0, 2 and 4 and
				// y from 1, 3 and 5.
				for (; pointNo < numPoints * 2; pointNo += 2) {
					double x = Math.round(points[partNo][subPartNo][pointNo] * 10000d) / 10000d;
					double y = Math.round(points[partNo][subPartNo][pointNo + 1] * 10000d) / 10000d;
					if (pointNo == 0) {
						sb.append(x).append(",").append(y);
					} else {
						sb.append(";").append(x).append(",").append(y);
					}
				}
				// Every subpart ends with "_", giving "1.0,2.0;3.0,4.0_5.0,6.0_" before the last
				// character is dropped.
				sb.append("_");
			}
		}
		String value = sb.toString();
		// With no subparts the string is empty and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		return value.substring(0, value.length() - 1);
	}

	public static SeQuery createQueryObject(SeConnection conn, SeLayer layer, String whereClause, SeShape shape)
			throws Exception {
		// Selects every column, using the cached list from getAllCols.
		String[] cols = getAllCols(layer, conn);
		return createQueryObject(conn, layer, whereClause, shape, cols);
	}

	public static SeQuery createQueryObject(SeConnection conn, SeLayer layer, String whereClause, SeShape shape,
			String[] cols) throws Exception {
		String layerName = layer.getName();
		// 设置sql语句
		SeSqlConstruct sqlConstruct = new SeSqlConstruct(layer.getTableName());
		// A null where clause leaves the construct unfiltered, so only the shape, if any, limits
		// the rows.
		if (whereClause != null) {
			sqlConstruct.setWhere(whereClause);
		}
		// Query the layer
		SeQuery query = null;
		// The query is prepared first, then given any spatial constraint, then executed; the
		// caller owns the returned query and should release it with closeQuery.
		query = new SeQuery(conn, cols, sqlConstruct);
		query.prepareQuery();
		if (shape != null) {
			SeShape[] shapes = new SeShape[1];
			shapes[0] = shape;
			String spatialCol = layer.getSpatialColumn();
			SeShapeFilter[] filters = new SeShapeFilter[shapes.length];
			SeShapeFilter filter = null;
			for (int i = 0; i < shapes.length; i++) {
				// One filter per shape on the layer's spatial column; the filter-method code is
				// passed to the SDK unchanged.
				filter = new SeShapeFilter(layerName, spatialCol, shapes[i], 7);
				filters[i] = filter;
			}
			query.setSpatialConstraints((short) 3, false, filters);
		}
		query.execute();
		return query;
	}
}
