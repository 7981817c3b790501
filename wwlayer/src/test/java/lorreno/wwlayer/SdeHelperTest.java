/*
 * Checks SdeHelper against a PostgreSQL database behind the ArcSDE client classes. connect opens
 * one connection and finds the sample layer before any test, close releases it after all tests,
 * and every test shares both. Tests either build shapes and compare their strings, or query by
 * where clause, shape or both. rows drains, closes and sorts a query, and printed captures
 * standard output as text.
 */
package lorreno.wwlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.esri.sde.sdk.client.SDEPoint;
import com.esri.sde.sdk.client.SeConnection;
import com.esri.sde.sdk.client.SeLayer;
import com.esri.sde.sdk.client.SeQuery;
import com.esri.sde.sdk.client.SeRow;
import com.esri.sde.sdk.client.SeShape;
import com.esri.sde.sdk.client.SeSqlConstruct;

import lorreno.objects.EPoint;
import lorreno.objects.EShape;

/**
 * SdeHelper over the ArcSDE stand-in; needs stubs/sde/postgres.sh run first (PostgreSQL on localhost:5151,
 * sample layer CITY_SITES: 1 Library and 2 Kiosk points, 3 Museum rectangle, 4 Park two-part polygon).
 */
public class SdeHelperTest {
	private static SeConnection conn;
	private static SeLayer layer;

	@BeforeClass
	public static void connect() {
		conn = SdeHelper.getTestConn();
		// A null fails the class setup, so the tests stop at once with this message instead of
		// each failing on a null connection.
		assertNotNull("PostgreSQL on localhost:5151 (stubs/sde/postgres.sh)", conn);
		layer = SdeHelper.getLayerByName(conn, "city_sites");
	}

	@AfterClass
	public static void close() {
		SdeHelper.closeSdeConn(conn);
	}

	/** Rows of the sample layer matching the where clause and shape, in objectid order. */
	private static List<SeRow> rows(String where, SeShape shape) throws Exception {
		SeQuery query = SdeHelper.createQueryObject(conn, layer, where, shape);
		List<SeRow> rows = new ArrayList<SeRow>();
		for (SeRow row = query.fetch(); row != null; row = query.fetch()) {
			rows.add(row);
		}
		SdeHelper.closeQuery(query);
		// The casts expect objectid back as an Integer. Subtracting ids 1 to 4 cannot overflow,
		// and the sort fixes the order in which the name lists are compared.
		rows.sort((a, b) -> (Integer) SdeHelper.getValue(a, "objectid") - (Integer) SdeHelper.getValue(b, "objectid"));
		return rows;
	}

	private static List<Object> names(List<SeRow> rows) {
		List<Object> names = new ArrayList<Object>();
		for (SeRow row : rows) {
			names.add(SdeHelper.getValue(row, "name"));
		}
		return names;
	}

	private static String printed(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The autoflushing stream sends output to buf at once, and the finally restores System.out
		// even when r throws.
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	// connection and layers

	@Test
	public void connectsAndFindsLayerByLowerCaseName() {
		SeConnection own = SdeHelper.makeConn("localhost", 5151, "sde", "sde", "sde");
		SeLayer found = SdeHelper.getLayerByName(own, "city_sites");
		assertEquals("CITY_SITES", found.getName());
		assertEquals("city_sites", found.getTableName());
		assertEquals("shape", found.getSpatialColumn());
		SdeHelper.closeSdeConn(own);
	}

	@Test
	public void missingLayerIsNull() {
		assertNull(SdeHelper.getLayerByName(conn, "no_such_layer"));
	}

	@Test
	public void refusedConnectionIsNull() throws Exception {
		int port;
		// Closing the socket bound to a free port leaves a port nothing listens on, so the
		// connection is refused and makeConn must return null, not throw.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertNull(SdeHelper.makeConn("localhost", port, "sde", "sde", "sde"));
	}

	// shapes

	@Test
	public void polygonStringsAndPrint() throws Exception {
		EPoint[] open = { new EPoint(0, 0), new EPoint(4, 0), new EPoint(4, 3), new EPoint(0, 3) };
		SeShape shape = SdeHelper.generatePoly(layer, new EShape(open));
		// Four open points give five, with the first repeated to close the ring and pairs split by
		// ';'. printShape prints the same ring without the .0 parts.
		assertEquals("0.0,0.0;4.0,0.0;4.0,3.0;0.0,3.0;0.0,0.0", SdeHelper.getShapeString(shape));
		assertEquals("0,0;4,0;4,3;0,3;0,0\n", printed(() -> {
			try {
				SdeHelper.printShape(shape);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
	}

	@Test
	public void closedRingIsKept() {
		EPoint[] closed = { new EPoint(0, 0), new EPoint(4, 0), new EPoint(4, 3), new EPoint(0, 0) };
		assertEquals("0.0,0.0;4.0,0.0;4.0,3.0;0.0,0.0",
				SdeHelper.getShapeString(SdeHelper.generatePoly(layer, closed)));
	}

	@Test
	public void circleRectanglePoint() throws Exception {
		SDEPoint[] circle = (SDEPoint[]) SdeHelper.generateCircle(layer, 10, 20, 5).getAllPoints(0, true).get(0);
		assertEquals(361, circle.length);
		for (SDEPoint p : circle) {
			assertEquals(5, Math.hypot(p.getX() - 10, p.getY() - 20), 1e-9);
		}
		SeShape rect = SdeHelper.generateRect(layer, 2, 1, 0, 3);
		assertEquals(0, rect.getExtent().getMinX(), 0);
		assertEquals(1, rect.getExtent().getMinY(), 0);
		assertEquals(2, rect.getExtent().getMaxX(), 0);
		assertEquals(3, rect.getExtent().getMaxY(), 0);
		assertEquals("1.5,2.0", SdeHelper.getShapeString(SdeHelper.generatePoint(layer, 1.5, 2)));
	}

	@Test
	public void roundsToFourDecimals() throws Exception {
		SeShape kiosk = SdeHelper.getShape(rows("objectid = 2", null).get(0));
		assertEquals("121.1235,31.6543", SdeHelper.getShapeString(kiosk));
	}

	@Test
	public void multiPartStringJoinsParts() throws Exception {
		SeShape park = SdeHelper.getShape(rows("name = 'Park'", null).get(0));
		// Every ring is joined by '_': the first part's outer ring, its hole, then the second
		// part's triangle. The string therefore does not show which ring is a hole.
		assertEquals("0.0,0.0;10.0,0.0;10.0,10.0;0.0,10.0;0.0,0.0_2.0,2.0;2.0,4.0;4.0,4.0;4.0,2.0;2.0,2.0"
				+ "_20.0,0.0;30.0,0.0;30.0,10.0;20.0,0.0", SdeHelper.getMultiPartShapeString(park));
	}

	// queries

	@Test
	public void whereClauseAndCount() throws Exception {
		assertEquals(List.of("Library", "Museum"), names(rows("floors > 2", null)));
		SeQuery query = SdeHelper.createQueryObject(conn, layer, "floors > 2", null);
		// getCount takes its where clause from this separate construct, so the construct repeats
		// the query's clause in order to count the same 2 rows.
		SeSqlConstruct construct = new SeSqlConstruct(layer.getTableName());
		construct.setWhere("floors > 2");
		assertEquals(2, SdeHelper.getCount(query, construct));
		SdeHelper.closeQuery(query);
	}

	@Test
	public void circleFindsOnlyRowsItTouches() throws Exception {
		// From (120, 30) the Library (120.5, 30.25) lies about 0.56 away, inside radius 1; the
		// Kiosk (121.1235, 31.6543) lies about 2.0 away, outside.
		SeShape circle = SdeHelper.generateCircle(layer, 120, 30, 1);
		assertEquals(List.of("Library"), names(rows(null, circle)));
		// The construct below has no where clause, yet the count is 1, the Museum alone, so the
		// query's circle limits the count too.
		SeQuery query = SdeHelper.createQueryObject(conn, layer, null, SdeHelper.generateCircle(layer, 200, 65, 6));
		assertEquals(1, SdeHelper.getCount(query, new SeSqlConstruct(layer.getTableName())));
		assertEquals("Museum", SdeHelper.getValue(query.fetch(), "name"));
		assertNull(query.fetch());
		SdeHelper.closeQuery(query);
	}

	@Test
	public void whereAndCircleTogether() throws Exception {
		SeShape wide = SdeHelper.generateCircle(layer, 120, 30, 5);
		// Radius 5 reaches both the Library and the Kiosk; floors < 2 then leaves only the Kiosk,
		// so both filters apply at once.
		assertEquals(List.of("Kiosk"), names(rows("floors < 2", wide)));
	}

	// rows and columns

	@Test
	public void readsRowValues() throws Exception {
		assertEquals(List.of("objectid", "floors", "visitors", "rating", "area", "name", "opened", "shape"),
				List.of(SdeHelper.getAllCols(layer, conn)));
		assertEquals(List.of("objectid", "floors", "visitors", "rating", "area", "name", "opened"),
				List.of(SdeHelper.getColsWithoutShape(layer, conn)));
		SeRow library = rows("objectid = 1", null).get(0);
		// Here NAME finds the column name, and visitors comes back as a Long rather than an
		// Integer.
		assertEquals("Library", SdeHelper.getValue(library, "NAME"));
		assertEquals(120000L, SdeHelper.getValue(library, "visitors"));
		Calendar opened = SdeHelper.getDateValue(library, "opened");
		assertEquals(1998, opened.get(Calendar.YEAR));
		// Calendar months count from zero, hence the Calendar.MAY constant.
		assertEquals(Calendar.MAY, opened.get(Calendar.MONTH));
		assertEquals(20, opened.get(Calendar.DAY_OF_MONTH));
		assertEquals(120.5, SdeHelper.getX(library), 0);
		assertEquals(30.25, SdeHelper.getY(library), 0);
		SeRow museum = rows("name = 'Museum'", null).get(0);
		assertEquals(200, SdeHelper.getCenterX(museum), 0);
		assertEquals(50, SdeHelper.getCenterY(museum), 0);
	}

	@Test
	public void nameMatchingAndMissingValues() throws Exception {
		SeRow park = rows("objectid = 4", null).get(0);
		assertNull(SdeHelper.getValue(park, "no_such_column"));
		assertNull(SdeHelper.getDateValue(park, "opened"));
		// Unlike getValue with NAME, getDateValue with OPENED is expected to give null, although
		// the Library row has an opened value.
		assertNull(SdeHelper.getDateValue(rows("objectid = 1", null).get(0), "OPENED"));
		String printed = printed(() -> {
			try {
				SdeHelper.printRowInfo(park);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// 146.0 is the Park's shape area: the 10 by 10 square (100), less the 2 by 2 hole (4),
		// plus the triangle with base and height 10 (50).
		assertTrue(printed, printed.contains("name : Park") && printed.contains("area : 146.0"));
		assertTrue(printed, !printed.contains("floors") && !printed.contains("opened"));
	}

	@Test
	public void tableLookupIgnoresCase() throws Exception {
		assertEquals("city_sites", SdeHelper.getTableByName("CITY_SITES", conn.getTables(2)).getName());
		assertNull(SdeHelper.getTableByName("nowhere", conn.getTables(2)));
	}
}
