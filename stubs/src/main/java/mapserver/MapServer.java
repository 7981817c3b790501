/*
 * Stand-in for the GeoServer-style map server the applets take their layers from (none can be had here).
 * Listens on 127.0.0.1 and serves, from a data folder (default stubs/data), what stubs/data/server.txt lists:
 * - files of the folder (layer list, KML, GeoTIFF, shapefiles, icons, models, elevation-model XML); in .txt,
 *   .xml and .kml files ${server} becomes this server's address, e.g. http://127.0.0.1:8081;
 * - WMS at /geoserver/shwy/wms: GetCapabilities (1.1.1, 1.3.0) and GetMap, cut and resampled from the layer's
 *   raster to BBOX, WIDTH and HEIGHT: image/png, or application/bil16 (big-endian) for a 16-bit elevation raster;
 * - tiles at /tiles/NAME/zoom/row/column (row counted from the north, as OSMMapLayer asks), from a Web Mercator raster;
 * - WFS at /geoserver/shwy/wfs: GetFeature of place names inside BBOX as gzipped GML2.
 *
 *   java -cp stubs/target/classes mapserver.MapServer [port, default 8081] [data folder, default stubs/data]
 * (or -Dmapserver.port=... -Dmapserver.data=...)
 */
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class MapServer {
	/** Sample written where an elevation raster has no data (the code's MissingDataFlag). */
	static final int NO_DATA = 32767;
	static final String WMS = "/geoserver/shwy/wms";
	static final String WFS = "/geoserver/shwy/wfs";

	/** A raster with its bounding box (minLon, minLat, maxLon, maxLat in degrees). */
	static class Source {
		String name, title, style, file;
		double[] box;
		BufferedImage image;
	}

	final File dir;
	final String base;
	final Map<String, Source> wms = new LinkedHashMap<String, Source>();
	final Map<String, Source> tiles = new HashMap<String, Source>();
	final Map<String, File> names = new HashMap<String, File>();

	MapServer(File dir, String base) throws IOException {
		this.dir = dir;
		this.base = base;
		// server.txt: wms|name|title|style|raster|box, tiles|name|raster|box, wfs|type name|names file
		for (String line : Files.readAllLines(new File(dir, "server.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || f.length < 3) {
				continue;
			}
			if (f[0].equals("wfs")) {
				names.put(f[1], new File(dir, f[2]));
				continue;
			}
			Source s = new Source();
			s.name = f[1];
			boolean isWms = f[0].equals("wms");
			s.title = isWms ? f[2] : f[1];
			s.style = isWms ? f[3] : "";
			s.file = isWms ? f[4] : f[2];
			s.box = numbers(isWms ? f[5] : f[3]);
			s.image = ImageIO.read(new File(dir, s.file));
			(isWms ? wms : tiles).put(s.name, s);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("mapserver.port", "8081"));
		File data = new File(args.length > 1 ? args[1] : System.getProperty("mapserver.data", "stubs/data"));
		HttpServer server = start(port, data);
		System.out.println("map server at http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + data);
	}

	/** Starts the server on 127.0.0.1 (port 0: a free one, see getAddress()). */
	public static HttpServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final MapServer map = new MapServer(dataDir, "http://127.0.0.1:" + server.getAddress().getPort());
		server.createContext("/", ex -> {
			try {
				map.handle(ex);
			} catch (Exception e) {
				map.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server;
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				q.put(kv.substring(0, i).toUpperCase(), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		String request = q.getOrDefault("REQUEST", "");
		if (path.equals(WMS) && request.equalsIgnoreCase("GetCapabilities")) {
			send(ex, 200, "text/xml", capabilities(q.getOrDefault("VERSION", "1.3.0")).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals(WMS) && request.equalsIgnoreCase("GetMap")) {
			getMap(ex, q);
		} else if (path.equals(WFS) && request.equalsIgnoreCase("GetFeature")) {
			getFeature(ex, q);
		} else if (path.startsWith("/tiles/")) {
			String[] p = path.split("/");
			Source s = p.length == 6 ? tiles.get(p[2]) : null;
			if (s == null) {
				send(ex, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
				return;
			}
			png(ex, tile(s, Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5])));
		} else {
			file(ex, path);
		}
	}

	void file(HttpExchange ex, String path) throws IOException {
		File f = new File(dir, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
		if (!f.getPath().startsWith(dir.getCanonicalPath()) || !f.isFile()) {
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = f.getName().toLowerCase();
		String ext = n.substring(n.lastIndexOf('.') + 1);
		byte[] body = Files.readAllBytes(f.toPath());
		if (ext.equals("txt") || ext.equals("xml") || ext.equals("kml")) {
			body = new String(body, StandardCharsets.UTF_8).replace("${server}", base).getBytes(StandardCharsets.UTF_8);
		}
		String type = ext.equals("png") ? "image/png" : ext.equals("tif") ? "image/tiff" : ext.equals("xml") ? "text/xml"
				: ext.equals("kml") ? "application/vnd.google-earth.kml+xml"
				: ext.equals("txt") || ext.equals("obj") ? "text/plain; charset=UTF-8" : "application/octet-stream";
		send(ex, 200, type, body);
	}

	String capabilities(String version) {
		boolean v13 = !version.startsWith("1.1");
		String url = base + WMS + "?";
		String cs = v13 ? "CRS" : "SRS";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append(v13 ? "<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\""
				: "<WMT_MS_Capabilities version=\"1.1.1\"").append(" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n");
		sb.append("<Service><Name>").append(v13 ? "WMS" : "OGC:WMS").append("</Name><Title>shwy</Title>")
				.append("<OnlineResource xlink:type=\"simple\" xlink:href=\"").append(url).append("\"/></Service>\n");
		String dcp = "<DCPType><HTTP><Get><OnlineResource xlink:type=\"simple\" xlink:href=\"" + url
				+ "\"/></Get></HTTP></DCPType>";
		sb.append("<Capability><Request>\n<GetCapabilities><Format>").append(v13 ? "text/xml" : "application/vnd.ogc.wms_xml")
				.append("</Format>").append(dcp).append("</GetCapabilities>\n");
		sb.append("<GetMap><Format>image/png</Format><Format>application/bil16</Format>").append(dcp).append("</GetMap>\n");
		sb.append("</Request><Exception><Format>").append(v13 ? "XML" : "application/vnd.ogc.se_xml").append("</Format></Exception>\n");
		sb.append("<Layer><Title>shwy</Title><").append(cs).append(">EPSG:4326</").append(cs).append(">");
		if (v13) {
			sb.append("<CRS>CRS:84</CRS>");
		}
		sb.append('\n');
		for (Source s : wms.values()) {
			double[] b = s.box;
			sb.append("<Layer queryable=\"0\"><Name>").append(s.name).append("</Name><Title>").append(s.title)
					.append("</Title><Abstract>").append(s.title).append(", ").append(s.file).append("</Abstract>");
			if (v13) {
				sb.append("<EX_GeographicBoundingBox><westBoundLongitude>").append(b[0]).append("</westBoundLongitude><eastBoundLongitude>")
						.append(b[2]).append("</eastBoundLongitude><southBoundLatitude>").append(b[1])
						.append("</southBoundLatitude><northBoundLatitude>").append(b[3]).append("</northBoundLatitude></EX_GeographicBoundingBox>")
						.append("<BoundingBox CRS=\"EPSG:4326\" minx=\"").append(b[1]).append("\" miny=\"").append(b[0])
						.append("\" maxx=\"").append(b[3]).append("\" maxy=\"").append(b[2]).append("\"/>");
			} else {
				String xy = "minx=\"" + b[0] + "\" miny=\"" + b[1] + "\" maxx=\"" + b[2] + "\" maxy=\"" + b[3] + "\"";
				sb.append("<LatLonBoundingBox ").append(xy).append("/><BoundingBox SRS=\"EPSG:4326\" ").append(xy).append("/>");
			}
			if (!s.style.isEmpty()) {
				sb.append("<Style><Name>").append(s.style).append("</Name><Title>").append(s.style).append("</Title></Style>");
			}
			sb.append("</Layer>\n");
		}
		return sb.append("</Layer></Capability></").append(v13 ? "WMS_Capabilities" : "WMT_MS_Capabilities").append(">\n").toString();
	}

	void getMap(HttpExchange ex, Map<String, String> q) throws IOException {
		// LAYERS must name a single layer: a comma-separated list gives LayerNotDefined, whereas a
		// WMS server draws every listed layer in turn.
		Source s = wms.get(q.getOrDefault("LAYERS", ""));
		String style = q.getOrDefault("STYLES", "");
		String format = q.getOrDefault("FORMAT", "image/png");
		// Only EPSG:4326 and CRS:84 are accepted, while GeoServer serves GetMap in many other
		// coordinate systems by reprojecting.
		String crs = q.getOrDefault(q.containsKey("CRS") ? "CRS" : "SRS", "EPSG:4326");
		boolean elevations = s != null && s.image.getRaster().getSampleModel().getSampleSize(0) == 16;
		if (s == null) {
			exception(ex, "LayerNotDefined", "no layer " + q.get("LAYERS"));
		} else if (!style.isEmpty() && !style.equals(s.style)) {
			exception(ex, "StyleNotDefined", "layer " + s.name + " has no style " + style);
		} else if (!crs.equals("EPSG:4326") && !crs.equals("CRS:84")) {
			exception(ex, "InvalidCRS", crs);
		} else if (!format.equals(elevations ? "application/bil16" : "image/png")) {
			exception(ex, "InvalidFormat", format + " for layer " + s.name);
		} else {
			double[] b = numbers(q.get("BBOX"));
			// WMS 1.3.0 gives EPSG:4326 boxes as minLat,minLon,maxLat,maxLon
			if (crs.equals("EPSG:4326") && !q.getOrDefault("VERSION", "1.3.0").startsWith("1.1")) {
				b = new double[] { b[1], b[0], b[3], b[2] };
			}
			int w = Integer.parseInt(q.get("WIDTH"));
			int h = Integer.parseInt(q.get("HEIGHT"));
			if (elevations) {
				send(ex, 200, "application/bil16", bil16(s, b, w, h));
			} else {
				// TRANSPARENT and BGCOLOR are not read, so pixels outside the raster stay
				// transparent; WMS instead gives an opaque BGCOLOR background, white by default,
				// unless TRANSPARENT=TRUE.
				BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						out.setRGB(x, y, pixel(s, b[0] + (x + 0.5) * (b[2] - b[0]) / w, b[3] - (y + 0.5) * (b[3] - b[1]) / h));
					}
				}
				png(ex, out);
			}
		}
	}

	/** The source's colour at lon/lat (nearest pixel), transparent outside it. */
	static int pixel(Source s, double lon, double lat) {
		int x = (int) Math.floor((lon - s.box[0]) / (s.box[2] - s.box[0]) * s.image.getWidth());
		int y = (int) Math.floor((s.box[3] - lat) / (s.box[3] - s.box[1]) * s.image.getHeight());
		return x < 0 || y < 0 || x >= s.image.getWidth() || y >= s.image.getHeight() ? 0 : s.image.getRGB(x, y);
	}

	/**
	 * Elevation samples on a grid whose first and last rows and columns lie on the box edges (as WorldWind reads
	 * elevation tiles), each interpolated from the 16-bit source, whose samples lie the same way on its box.
	 */
	static byte[] bil16(Source s, double[] b, int w, int h) {
		java.awt.image.Raster r = s.image.getRaster();
		int sw = r.getWidth(), sh = r.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream(2 * w * h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double lon = b[0] + x * (b[2] - b[0]) / Math.max(1, w - 1);
				double lat = b[3] - y * (b[3] - b[1]) / Math.max(1, h - 1);
				double fx = (lon - s.box[0]) / (s.box[2] - s.box[0]) * (sw - 1);
				double fy = (s.box[3] - lat) / (s.box[3] - s.box[1]) * (sh - 1);
				int v = NO_DATA;
				if (fx >= 0 && fy >= 0 && fx <= sw - 1 && fy <= sh - 1) {
					int x0 = Math.min((int) fx, sw - 2), y0 = Math.min((int) fy, sh - 2);
					double dx = fx - x0, dy = fy - y0;
					v = (int) Math.round((r.getSample(x0, y0, 0) * (1 - dx) + r.getSample(x0 + 1, y0, 0) * dx) * (1 - dy)
							+ (r.getSample(x0, y0 + 1, 0) * (1 - dx) + r.getSample(x0 + 1, y0 + 1, 0) * dx) * dy);
				}
				out.write(v >> 8);
				out.write(v);
			}
		}
		return out.toByteArray();
	}

	/** A 256-pixel tile at zoom/row/column (row 0 at the north), from a source in Web Mercator. */
	static BufferedImage tile(Source s, int zoom, int row, int column) {
		BufferedImage out = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		double n = 1 << zoom;
		double top = mercator(s.box[3]), bottom = mercator(s.box[1]);
		for (int y = 0; y < 256; y++) {
			double merc = Math.PI * (1 - 2 * (row + (y + 0.5) / 256) / n);
			int sy = (int) Math.floor((top - merc) / (top - bottom) * s.image.getHeight());
			for (int x = 0; x < 256; x++) {
				double lon = (column + (x + 0.5) / 256) / n * 360 - 180;
				int sx = (int) Math.floor((lon - s.box[0]) / (s.box[2] - s.box[0]) * s.image.getWidth());
				if (sx >= 0 && sy >= 0 && sx < s.image.getWidth() && sy < s.image.getHeight()) {
					out.setRGB(x, y, s.image.getRGB(sx, sy));
				}
			}
		}
		return out;
	}

	static double mercator(double lat) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	void getFeature(HttpExchange ex, Map<String, String> q) throws IOException {
		String type = q.getOrDefault("TYPENAME", "");
		if (!names.containsKey(type) || !q.containsKey("BBOX")) {
			send(ex, 200, "text/xml", ("<ExceptionReport><Exception>no type " + type + " or no BBOX</Exception></ExceptionReport>")
					.getBytes(StandardCharsets.UTF_8));
			return;
		}
		double[] b = numbers(q.get("BBOX"));
		String element = type.substring(type.indexOf(':') + 1);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wfs:FeatureCollection"
				+ " xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:topp=\"http://www.openplans.org/topp\">\n");
		// names file: name|lat|lon a line
		List<String> lines = Files.readAllLines(names.get(type).toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || f.length < 3) {
				continue;
			}
			double lat = Double.parseDouble(f[1]), lon = Double.parseDouble(f[2]);
			// Only BBOX narrows the result; other WFS parameters such as MAXFEATURES or FILTER are
			// ignored, unlike in GeoServer.
			if (lon >= b[0] && lat >= b[1] && lon <= b[2] && lat <= b[3]) {
				sb.append("<gml:featureMember><topp:").append(element).append("><topp:full_name_nd>").append(f[0])
						.append("</topp:full_name_nd><topp:latitude>").append(lat).append("</topp:latitude><topp:longitude>")
						.append(lon).append("</topp:longitude></topp:").append(element).append("></gml:featureMember>\n");
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(sb.append("</wfs:FeatureCollection>\n").toString().getBytes(StandardCharsets.UTF_8));
		}
		send(ex, 200, "application/x-gzip", out.toByteArray());
	}

	void exception(HttpExchange ex, String code, String text) throws IOException {
		// The report is always labelled version 1.3.0 and sent as application/vnd.ogc.se_xml, the
		// WMS 1.1.1 exception type, whatever VERSION was asked; WMS 1.3.0 servers send text/xml.
		send(ex, 200, "application/vnd.ogc.se_xml", ("<?xml version=\"1.0\"?>\n<ServiceExceptionReport version=\"1.3.0\">"
				+ "<ServiceException code=\"" + code + "\">" + text + "</ServiceException></ServiceExceptionReport>\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	void png(HttpExchange ex, BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static double[] numbers(String list) {
		String[] f = list.split(",");
		double[] d = new double[4];
		for (int i = 0; i < 4; i++) {
			d[i] = Double.parseDouble(f[i].trim());
		}
		return d;
	}
}
