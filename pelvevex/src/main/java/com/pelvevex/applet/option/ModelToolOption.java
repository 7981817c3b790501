/*
 * Drives 3D models and camera flights on a World Wind canvas that is held in a static field, so
 * every instance shares the last canvas passed in. Models go into one Model3DLayer built by the
 * constructor, either as a single unkeyed model guarded by isHas or as keyed entries in modelMap,
 * and the latest one created is the one that the startAnimater and startFly3 timers move. startFly
 * parses a route string and splits a total frame count across the legs by their length. On each 50
 * ms Swing tick it interpolates the fly view's eye along the current leg, shifted south by a value
 * looked up from height and pitch. pauseFly, resumeFly and quitFly drive that same timer field and
 * swap between flyView and orbitView; setFly only aims the orbit view at a route's start, and
 * drawOrbit draws a route as a yellow line.
 */
package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;
import com.pelvevex.model.Model3DLayer;
import com.pelvevex.model.WWModel3D;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.view.firstperson.BasicFlyView;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Timer;

/**
 * Flight fields are written both by the public calls and by Swing timer ticks, with no locking
 * between them, so one instance runs at most one flight or motion at a time and each new start
 * replaces the previous run.
 */
public class ModelToolOption {

	/**
	 * Static, so constructing a second instance points every existing instance at the new canvas.
	 * The constructor must set it before initModelTool runs, because that method reads it.
	 */
	private static WorldWindowGLCanvas wwd = null;

	/**
	 * Created once by initModelTool. Its enabled flag gates every timer tick, so disabling it
	 * freezes a flight or motion in place while the timer keeps firing.
	 */
	private Model3DLayer layer;
	/**
	 * The last model created by any addModel overload. startAnimater and startFly3 move this one,
	 * and removeModel and clearModel leave the reference in place.
	 */
	private WWModel3D model;
	/**
	 * Set after the first successful unkeyed addModel; from then on both unkeyed overloads return
	 * true without adding anything. Nothing in this class resets it.
	 */
	private Boolean isHas = false;
	/**
	 * Models added with a key. clearModel replaces it with a fresh map.
	 */
	private HashMap<String, WWModel3D> modelMap;

	/**
	 * flyView is installed on the canvas during startFly flights. Whenever a flight ends, pauses
	 * or quits, orbitView takes over its state through copyViewState, so the camera does not jump.
	 */
	private BasicFlyView flyView = new BasicFlyView();
	private BasicOrbitView orbitView = new BasicOrbitView();

	/**
	 * Shared by startFly, startAnimater and startFly3. Starting one first stops the timer it held
	 * through quitFly, so stopAnimater and quitFly act on whichever was started last. pauseFly,
	 * and quitFly's switch back to orbitView, act only while flyView is the view in use.
	 */
	private javax.swing.Timer timer;
	/**
	 * Current model position for startFly3. It starts null, so the first tick steps from
	 * orbitPos.get(0). No method resets it, so a later startFly3 continues from wherever the model
	 * was left.
	 */
	private Position pos = null;

	/**
	 * Index of the leg that startFly3 is walking, from orbitPos.get(j) to orbitPos.get(j + 1). It
	 * is reset to 0 at each start and after the last leg, so the walk loops.
	 */
	private int j = 0;

	/**
	 * Holds 1 only after pauseFly has stopped a flight; the next startFly then resumes that flight
	 * and ignores its own arguments. The end of a route, quitFly and resumeFly all set it back to
	 * 0.
	 */
	private int reUse = 0;

	/**
	 * Set only by setFly, from a cast of the canvas view to BasicOrbitView.
	 */
	private BasicOrbitView mView;
	/**
	 * Flight progress: segment indexes the leg in orbitPos, currentPst counts ticks within that
	 * leg, to1 is the leg's frame budget and from1 stays 0. The fraction drawn is therefore
	 * currentPst / to1.
	 */
	private int segment, from1, to1, currentPst, state;
	/**
	 * latF to lonT are the current leg's end points in degrees, refreshed by toDegree. intepolate
	 * is the fraction of the leg covered at the current tick, from 0 to 1.
	 */
	private double latF, lonF, latT, lonT, intepolate;
	/**
	 * from and to are the current leg's end positions; current is the eye position computed last.
	 */
	private Position current, from, to;
	/**
	 * Degrees of latitude by which the eye is moved south. startFly recomputes it each tick from
	 * getCaculateValue.
	 */
	private double southOffset = 0;

	// 计算方位角
	private static double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
		// Spherical bearing from a to b in degrees. The law of cosines gives the cosine of the
		// central angle, and its sine divides cos(lat_b)·sin(Δlng); asin of that ratio is the
		// bearing's sine, between -90 (west) and 90 (east). Example: from (0, 0) to (0, 1) the
		// ratio is sin 1° / sin 1° = 1, which gives 90.
		double d = 0;
		lat_a = lat_a * Math.PI / 180;
		lng_a = lng_a * Math.PI / 180;
		lat_b = lat_b * Math.PI / 180;
		lng_b = lng_b * Math.PI / 180;
		d = Math.sin(lat_a) * Math.sin(lat_b) + Math.cos(lat_a) * Math.cos(lat_b) * Math.cos(lng_b - lng_a);
		d = Math.sqrt(1 - d * d);
		d = Math.cos(lat_b) * Math.sin(lng_b - lng_a) / d;
		d = Math.asin(d) * 180 / Math.PI;

		// asin cannot tell north from south, so a southward leg is mirrored about 90: 45 toward
		// the south-east becomes 135, and -45 toward the south-west becomes 225. A leg due south
		// has equal longitudes, fits neither branch and stays 0. Identical points give 0/0, which
		// is NaN.
		if (lng_b > lng_a && lat_b < lat_a) {
			d = 180 - d;
		}

		if (lng_b < lng_a && lat_b < lat_a) {
			d = 180 - d;
		}

		// Prints every result, and startFly's tick calls this method every 50 ms.
		System.out.println(d);

		return d;
	}

	/**
	 * Caches the leg's end points as plain degrees for the per-tick interpolation. It must run
	 * after each change of from or to, as setFly, startFly and the leg switch in the tick all do.
	 */
	private void toDegree() {

		latF = from.getLatitude().getDegrees();
		lonF = from.getLongitude().getDegrees();
		latT = to.getLatitude().getDegrees();
		lonT = to.getLongitude().getDegrees();

	}

	// 2个点的正弦值
	public double getSin(double y, double x) {
		// Sine of the angle of the vector (x, y) from the x axis: y divided by the vector's
		// length. Example: y 3 and x 4 give 3 / 5 = 0.6. (0, 0) gives 0/0, which is NaN.
		return y / Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	// 2个点的余弦值
	public double getCos(double y, double x) {
		// Cosine of the same angle: x divided by the vector's length. Example: y 3 and x 4 give 4
		// / 5 = 0.8.
		return x / Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	/**
	 * Approximate distance in meters. It treats the radian differences of latitude and longitude
	 * as flat x and y, does not shrink longitude toward the poles, and scales the result by the
	 * equatorial radius. startFly only uses ratios between legs, so the scale cancels there.
	 */
	private Double computePlaneDistance(double p1y, double p1x, double p2y, double p2x) {
		// 地球的半径
		Double R = 6378137D;

		Double length = null;

		p1y = p1y * Math.PI / 180.0;
		p1x = p1x * Math.PI / 180.0;
		p2y = p2y * Math.PI / 180.0;
		p2x = p2x * Math.PI / 180.0;

		// startFly passes latitude first, as y, so d1 is the longitude difference and d2 the
		// latitude difference, both in radians.
		double d1 = Math.abs(p1x - p2x);
		double d2 = Math.abs(p1y - p2y);
		length = Math.sqrt(d1 * d1 + d2 * d2);
		length = length * R;
		// Math.round returns a long, so dividing by the long 10000 truncates to whole meters
		// before the cast. Example: one degree of latitude is 111319.49 m, which rounds to
		// 1113194908 and comes back as 111319.0. A leg shorter than about a meter becomes 0.
		length = (double) (Math.round(length * 10000) / 10000);

		return length;
	}

	// 按固定路程移动
	public void setFly(String points, double elevation, double pitch) {

		// Puts the orbit view's eye at the start of a route without animating. It parses the same
		// string format as startFly, prepends a lead-in point, and aims the heading along the
		// first leg; elevation sets the eye's altitude and pitch is in degrees.
		List<Position> orbitPos = new ArrayList<Position>();
		// Quotes go first, so JSON keys such as "latitude": reduce to the bare labels that the
		// next lines strip.
		points = points.replaceAll("\"", "");
		// 输入格式为 {latitude:21.630588272251898,longitude:109.6972818021363},{latitude:21.626671096229298,longitude:109.69994432513063},{latitude:21.623614498495138,longitude:109.70106516361642}
		// 格式化为 21.630588272251898#109.6972818021363###21.626671096229298#109.69994432513063###21.623614498495138#109.70106516361642
		points = points.replaceAll("latitude:", "");
		points = points.replaceAll("longitude:", "");
		points = points.replaceAll(" ", "");
		// The character class turns every brace and comma into #. Latitude must therefore come
		// before longitude inside each object, because the fields are read by position, not by
		// label.
		points = points.replaceAll("[},{]", "#");
		// Drops the first two and the last two characters, which needs one wrapping character
		// outside the braces, such as array brackets. Example:
		// [{latitude:1,longitude:2},{latitude:3,longitude:4}] becomes [#1#2###3#4#] and then
		// 1#2###3#4. Without a wrapper, this cut removes part of the first latitude.
		points = points.substring(2, points.length() - 2);

		// 分割字符
		String[] pointsArray = points.split("###");
		Position posT = null;

		// 添加第二个点控制方位
		String[] tempArray0 = pointsArray[0].split("#");
		// Needs at least two points, or pointsArray[1] throws.
		String[] tempArray1 = pointsArray[1].split("#");
		Double deltaX = Double.parseDouble(tempArray1[0]) - Double.parseDouble(tempArray0[0]);
		Double deltaY = Double.parseDouble(tempArray1[1]) - Double.parseDouble(tempArray0[1]);
		// Lead-in point one third of the first leg behind the first point, at 1000 m. Example: for
		// points (3, 6) and (6, 9) both deltas are 3, so it lands at (2, 5). It lies on the line
		// through the first two points, so the heading from it matches the first leg.
		orbitPos.add(new Position(Angle.fromDegrees(Double.parseDouble(tempArray0[0]) - deltaX / 3), Angle.fromDegrees(Double.parseDouble(tempArray0[1]) - deltaY / 3), 1000));

		// 解析数组，写完轨迹点后加入到集合中
		for (int i = 1; i < pointsArray.length; i++) {
			String[] tempArray = pointsArray[i].split("#");
			posT = new Position(Angle.fromDegrees(Double.parseDouble(tempArray[0])), Angle.fromDegrees(Double.parseDouble(tempArray[1])), 1000);//高度1000米
			if (i == 0) {
				orbitPos.add(posT);
			} else {
				if (!posT.equals(orbitPos.get(orbitPos.size() - 1))) {
					orbitPos.add(posT);
				}
			}
		}

		segment = 0;
		from1 = 0;
		currentPst = 0;
		state = 0;
		// Throws ClassCastException unless the canvas shows a BasicOrbitView, for instance while a
		// startFly flight has flyView installed.
		mView = (BasicOrbitView) wwd.getView();
		from = orbitPos.get(segment);
		to = orbitPos.get(segment + 1);
		toDegree();
		// Heading from the lead-in to the second point. Both lie on one line with the first point,
		// so this is the first leg's direction.
		Angle heading = Angle.fromDegrees(gps2d(latF, lonF, latT, lonT));
		// 获取两点的差值
		// currentPst is 0, so the camera goes to the route's start; to1 is still 0 before any startFly.
		intepolate = 0;
		// 2个点中间，上一个点所走的百分比
		// Position是最新位置
		current = new Position(Angle.fromDegrees((latT - latF) * intepolate + latF), Angle.fromDegrees((lonT - lonF) * intepolate + lonF), elevation);
		// The eye goes to the lead-in point at the requested elevation; the 1000 m stored in the
		// list is not used for the eye.
		mView.setEyePosition(current);
		mView.setHeading(heading);
		mView.setPitch(Angle.fromDegrees(pitch));
		System.out.println("inter " + intepolate + " " + "currpst " + currentPst + " " + "curr " + current + "line");
		wwd.repaint();
	}

	/**
	 * Registered on the input handler only while a startFly flight runs or has been resumed. It
	 * marks each click as consumed so that handlers which check consumption skip it; presses,
	 * releases, enters and exits pass through untouched.
	 */
	private MouseListener mouseConsumer = new MouseListener() {

		@Override
		public void mouseReleased(MouseEvent e) {

		}

		@Override
		public void mousePressed(MouseEvent e) {

		}

		@Override
		public void mouseExited(MouseEvent e) {

		}

		@Override
		public void mouseEntered(MouseEvent e) {

		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Only clicks are consumed here, so press and release events still reach the other
			// listeners.
			e.consume();
		}
	};

	/**
	 * Registered and removed together with mouseConsumer. It marks every move and drag as consumed
	 * while a flight holds the view.
	 */
	private MouseMotionListener motionConsumer = new MouseMotionListener() {

		@Override
		public void mouseMoved(MouseEvent e) {
			// Moves are marked consumed for handlers that check consumption.
			e.consume();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// Drags are marked consumed for handlers that check consumption.
			e.consume();
		}
	};

	// 按设置的时间飞行
	public void startFly(String points, final double elevation, final double pitch, double speed, double length) {

		// A paused flight resumes instead of restarting, so points, elevation, pitch, speed and
		// length are all ignored while reUse is 1.
		if (reUse == 1) {
			resumeFly();
			return;
		}

		// Stops whatever run the timer holds, whichever method started it, and restores the orbit
		// view if flyView was in use. This happens before parsing, so a route that fails to parse
		// still ends the previous run.
		quitFly();

		// Total ticks for the route: length / speed × 3600, truncated to int, then × 20 ticks per
		// second at 50 ms. Example: length 30 and speed 60 give 0.5 × 3600 = 1800 s and 36000
		// ticks. Speed 0 makes the quotient infinite; the cast gives Integer.MAX_VALUE, and × 20
		// overflows to -20.
		final int frameCount = ((int) (length / speed * 3600)) * 20;
		final List<Position> orbitPos = new ArrayList<Position>();
		final double rate = speed / 50;// 飞行速度除以50

		points = points.replaceAll("\"", "");
		// 输入格式为 {latitude:21.630588272251898,longitude:109.6972818021363},{latitude:21.626671096229298,longitude:109.69994432513063},{latitude:21.623614498495138,longitude:109.70106516361642}
		// 格式化为 21.630588272251898#109.6972818021363###21.626671096229298#109.69994432513063###21.623614498495138#109.70106516361642
		points = points.replaceAll("latitude:", "");
		points = points.replaceAll("longitude:", "");
		points = points.replaceAll(" ", "");
		// Brackets are not in the character class and are cut by the substring below, so the
		// wrapper described for setFly is needed here too.
		points = points.replaceAll("[},{]", "#");
		points = points.substring(2, points.length() - 2);

		// 分割字符
		String[] pointsArray = points.split("###");

		Position posT = null;
		// 解析数组，写完轨迹点后加入到集合中
		for (int i = 0; i < pointsArray.length; i++) {
			String[] tempArray = pointsArray[i].split("#");
			// Altitude 10 only matters for the equality test below; the eye uses elevation
			// instead.
			posT = new Position(Angle.fromDegrees(Double.parseDouble(tempArray[0])), Angle.fromDegrees(Double.parseDouble(tempArray[1])), 10);
			// Consecutive duplicates are dropped so that no leg has zero length; a point repeated
			// later in the route is kept.
			if (i == 0) {
				orbitPos.add(posT);
			} else {
				if (!posT.equals(orbitPos.get(orbitPos.size() - 1))) {
					orbitPos.add(posT);
				}
			}
		}
		// 计算飞行点间距
		// 两点间大概距离的百分比
		List<Double> percentList = new ArrayList<Double>();
		// Sum of the whole-meter leg distances, so the shares computed below add up to frameCount,
		// apart from truncation when they are read.
		Double totalLength = 0.0D;
		double tmp;
		// One distance per leg, in leg order. Index k of percentList is the leg from
		// orbitPos.get(k) to orbitPos.get(k + 1).
		for (int k = 0; k < orbitPos.size() - 1; k++) {
			tmp = computePlaneDistance(orbitPos.get(k).latitude.degrees, orbitPos.get(k).longitude.degrees, orbitPos.get(k + 1).latitude.degrees, orbitPos.get(k + 1).longitude.degrees);
			percentList.add(tmp);
			totalLength += tmp;
		}
		// Each leg's distance becomes its share of frameCount. Example: legs of 300 m and 100 m
		// with 12000 frames get 9000 and 3000. The values stay fractional here and are truncated
		// when read into to1. If every leg measures 0, each share is 0/0, which is NaN, and
		// intValue turns NaN into 0.
		for (int k = 0; k < orbitPos.size() - 1; k++) {
			percentList.set(k, (percentList.get(k) / totalLength) * frameCount);
		}

		// launch fly
		segment = 0;
		// Progress restarts at the first frame of the first leg.
		from1 = 0;
		currentPst = 0;
		state = 0;

		// Needs two distinct points, or get(1) throws here, after quitFly has already run.
		from = orbitPos.get(segment);
		to = orbitPos.get(segment + 1);
		// Frame budget of the first leg. The leg shows currentPst from 0 through to1, so it lasts
		// to1 + 1 ticks.
		to1 = percentList.get(0).intValue();

		// Fills latF to lonT for the first tick.
		toDegree();

		// The route is parsed, so a bad route throws before the mouse is taken.
		wwd.getInputHandler().addMouseListener(mouseConsumer);
		wwd.getInputHandler().addMouseMotionListener(motionConsumer);
		// 设置飞行视图
		wwd.setView(flyView);

		// Fires every 50 ms on the Swing event thread. Each tick draws one frame and then advances
		// currentPst.
		timer = new javax.swing.Timer(50, new ActionListener() {
			Angle heading;

			public void actionPerformed(ActionEvent e) {
				// With the layer disabled, a tick does nothing, so the flight holds its place
				// while the timer keeps running.
				if (layer.isEnabled()) {

					heading = Angle.fromDegrees(gps2d(latF, lonF, latT, lonT));
					// 获取两点的差值
					// A segment whose share truncated to 0 frames goes straight to its end point.
					intepolate = (to1 == from1) ? 1 : ((double) currentPst) / (to1 - from1);
					// 2个点中间，上一个点所走的百分比
					// Position是最新位置
					current = new Position(Angle.fromDegrees((latT - latF) * intepolate + latF), Angle.fromDegrees((lonT - lonF) * intepolate + lonF), elevation);	
					
					// The table value depends only on elevation and pitch, which stay fixed for
					// the whole flight, so every tick gets the same offset. Example: elevation
					// 1000 and pitch 45 give 0.004675 degrees, about 520 m south.
					southOffset=getCaculateValue(current.getElevation(),pitch);
					
					//自定义误差处理
					current = new Position(Angle.fromDegrees(current.getLatitude().getDegrees()-southOffset), current.getLongitude(), current.getElevation());	
					
					// Pitch is set again on every tick, together with the shifted position.
					flyView.setPitch(Angle.fromDegrees(pitch));

					// 4.按照坐标，角度展示以及重绘

					flyView.setEyePosition(current);
					// Heading is always 0, so the camera faces north whatever the route direction.
					// With a pitched view, the eye sitting southOffset degrees south of the route position
					// keeps that position ahead of the eye rather than beneath it.
					flyView.setHeading(Angle.fromDegrees(0));
					System.out.println("inter " + intepolate + " " + "currpst " + currentPst + " " + "curr " + current + "line");
					wwd.repaint();
					// Advancing after the frame means the leg's last tick draws intepolate 1, the
					// leg's end point. The next leg's first tick draws that same point again with
					// currentPst 0.
					currentPst++;

					// Example: a to1 of 4 draws the fractions 0, 0.25, 0.5, 0.75 and 1, then moves
					// to the next leg.
					if (currentPst > to1) {
						segment++;
						// segment has passed the last leg, index size - 2. The flight ends with
						// the eye at the final point and hands the camera back to orbitView.
						if (segment == orbitPos.size() - 1) {
							timer.stop();
							wwd.getInputHandler().removeMouseListener(mouseConsumer);
							wwd.getInputHandler().removeMouseMotionListener(motionConsumer);
							reUse = 0;
							System.out.println("jieshu");
							// Copying the state before switching keeps the camera where the flight
							// left it, instead of returning to orbitView's older state.
							orbitView.copyViewState(flyView);
							wwd.setView(orbitView);
							wwd.redraw();
							return;
						}
						// The next leg starts at the point where the previous one ended.
						from = orbitPos.get(segment);
						to = orbitPos.get(segment + 1);
						toDegree();
						currentPst = 0;
						from1 = 0;
						// Next leg's frame budget, truncated from its fractional share.
						to1 = percentList.get(segment).intValue();
					}
				}
			}
		});
		// The first tick fires after one 50 ms delay; until then the canvas shows flyView as it
		// was left.
		timer.start();
	}

	public ModelToolOption(WorldWindowGLCanvas wwd) {
		// The canvas must be stored before initModelTool runs, because that method inserts the
		// layer into it.
		ModelToolOption.wwd = wwd;
		initModelTool();
	}

	// 计算误差（根据高程和视角，算出误差角）
	private double getCaculateValue222(double height, double pitch) {
		// Angle at the Earth's centre, in degrees, subtended by a chord of length
		// height·tan(pitch) on a sphere of radius re + height, computed as 2·asin(z / 2r).
		// Math.tan reads pitch in radians. Example: height 1000 and pitch π/4 give z = 1000 and
		// about 0.0090 degrees.
		double h = height;// 介质的高度
		double beta = pitch;// 介质关于卫星的张角
		double re = 6371000;// 地球平均半径

		double z = h * Math.tan(beta);
		// 介质的高度关于卫星的张角
		return 2 * Math.toDegrees(Math.asin(z / (2 * (re + h))));
	}

	/**
	 * Looks up the southward eye offset, in degrees of latitude, for a height in meters and a
	 * pitch in degrees. Rows are tried from the top, and the first row whose band [low, high)
	 * holds height and whose ceiling is not below pitch wins. Within a band, each row therefore
	 * covers pitches from the previous ceiling up to its own. Heights below 0 or from 200000 up,
	 * and any pitch above 90, fall through to 0.
	 */
	private double getCaculateValue(double height, double pitch) {

		// Example: height 300 and pitch 12 fail the 5 and 10 ceilings and return 0.004 from the 15
		// row. Any pitch of 5 or less, negatives included, returns 0 in every band.
		if (height >= 0 && height < 500 && pitch <= 5) {
			return 0;
		}
		if (height >= 0 && height < 500 && pitch <= 10) {
			return 0.001;
		}
		if (height >= 0 && height < 500 && pitch <= 15) {
			return 0.004;
		}
		if (height >= 0 && height < 500 && pitch <= 20) {
			return 0.005;
		}
		if (height >= 0 && height < 500 && pitch <= 30) {
			return 0.006;
		}
		if (height >= 0 && height < 500 && pitch <= 45) {
			return 0.012;
		}
		if (height >= 0 && height < 500 && pitch <= 60) {
			return 0.024;
		}
		if (height >= 0 && height < 500 && pitch <= 75) {
			return 0.048;
		}
		if (height >= 0 && height < 500 && pitch <= 90) {
			return 0.096;
		}

		// Lower bounds are inclusive, so height 500 is read from this band, not from the one
		// below. This band has no 15 ceiling, so a pitch above 10 up to 20 gives 0.0010.
		if (height >= 500 && height < 1000 && pitch <= 5) {
			return 0;
		}
		if (height >= 500 && height < 1000 && pitch <= 10) {
			return 0.0004;
		}
		if (height >= 500 && height < 1000 && pitch <= 20) {
			return 0.0010;
		}
		if (height >= 500 && height < 1000 && pitch <= 30) {
			return 0.0015;
		}
		if (height >= 500 && height < 1000 && pitch <= 45) {
			return 0.003;
		}
		if (height >= 500 && height < 1000 && pitch <= 60) {
			return 0.0042;
		}
		if (height >= 500 && height < 1000 && pitch <= 75) {
			return 0.008;
		}
		if (height >= 500 && height < 1000 && pitch <= 90) {
			return 0.096;
		}

		// This band has no 10 ceiling, so any pitch above 5 up to 15 gives 0.00154.
		if (height >= 1000 && height < 2000 && pitch <= 5) {
			return 0;
		}
		if (height >= 1000 && height < 2000 && pitch <= 15) {
			return 0.00154;
		}
		if (height >= 1000 && height < 2000 && pitch <= 20) {
			return 0.0018;
		}
		if (height >= 1000 && height < 2000 && pitch <= 30) {
			return 0.00264;
		}
		if (height >= 1000 && height < 2000 && pitch <= 45) {
			return 0.004675;
		}
		if (height >= 1000 && height < 2000 && pitch <= 60) {
			return 0.00825;
		}
		if (height >= 1000 && height < 2000 && pitch <= 75) {
			return 0.0192;
		}
		if (height >= 1000 && height < 2000 && pitch <= 90) {
			return 0.0672;
		}

		if (height >= 2000 && height < 3000 && pitch <= 5) {
			return 0;
		}
		if (height >= 2000 && height < 3000 && pitch <= 10) {
			// This band scales its values by 1 + (height + 2000) / 2000, which runs from 3 at 2000
			// m to just under 3.5 near 3000 m. Example: height 2500 and pitch 30 give 0.0033 ×
			// 3.25 = 0.010725. At 2000 m and pitch 10 the value is 0.0033, against 0.00154 in the
			// band below.
			return 0.0011*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 20) {
			return 0.0022*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 30) {
			return 0.0033000000000000004*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 45) {
			return 0.0055000000000000005*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 60) {
			return 0.008400000000000001*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 75) {
			return 0.022000000000000002*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 90) {
			return 0.05280000000000001*(1+(height+2000)/2000);
		}

		// Fixed values again, with no height scaling. There is no 15 ceiling, so a pitch above 10
		// up to 20 gives 0.008.
		if (height >= 3000 && height < 4000 && pitch <= 5) {
			return 0;
		}
		if (height >= 3000 && height < 4000 && pitch <= 10) {
			return 0.004;
		}
		if (height >= 3000 && height < 4000 && pitch <= 20) {
			return 0.008;
		}
		if (height >= 3000 && height < 4000 && pitch <= 30) {
			return 0.012;
		}
		if (height >= 3000 && height < 4000 && pitch <= 45) {
			return 0.0216;
		}
		if (height >= 3000 && height < 4000 && pitch <= 60) {
			return 0.039200000000000006;
		}
		if (height >= 3000 && height < 4000 && pitch <= 75) {
			return 0.08000000000000002;
		}
		if (height >= 3000 && height < 4000 && pitch <= 90) {
			return 0.134;
		}

		// One band for 4000 up to 7000 m, so every height in that range shares each value.
		if (height >= 4000 && height < 7000 && pitch <= 5) {
			return 0;
		}
		if (height >= 4000 && height < 7000 && pitch <= 10) {
			return 0.0072;
		}
		if (height >= 4000 && height < 7000 && pitch <= 20) {
			return 0.0135;
		}
		if (height >= 4000 && height < 7000 && pitch <= 30) {
			return 0.021;
		}
		if (height >= 4000 && height < 7000 && pitch <= 45) {
			return 0.046400000000000004;
		}
		if (height >= 4000 && height < 7000 && pitch <= 60) {
			return 0.0816;
		}
		if (height >= 4000 && height < 7000 && pitch <= 75) {
			return 0.18560000000000001;
		}
		if (height >= 4000 && height < 7000 && pitch <= 90) {
			return 0.256;
		}

		// From this band upward every band has a 15 ceiling again, and the values no longer depend
		// on height within a band.
		if (height >= 7000 && height < 10000 && pitch <= 5) {
			return 0;
		}
		if (height >= 7000 && height < 10000 && pitch <= 10) {
			return 0.006;
		}
		if (height >= 7000 && height < 10000 && pitch <= 15) {
			return 0.013;
		}
		if (height >= 7000 && height < 10000 && pitch <= 20) {
			return 0.019;
		}
		if (height >= 7000 && height < 10000 && pitch <= 30) {
			return 0.034;
		}
		if (height >= 7000 && height < 10000 && pitch <= 45) {
			return 0.064;
		}
		if (height >= 7000 && height < 10000 && pitch <= 60) {
			return 0.110;
		}
		if (height >= 7000 && height < 10000 && pitch <= 75) {
			return 0.256;
		}
		if (height >= 7000 && height < 10000 && pitch <= 90) {
			return 0.512;
		}

		if (height >= 10000 && height < 15000 && pitch <= 5) {
			return 0;
		}
		if (height >= 10000 && height < 15000 && pitch <= 10) {
			return 0.010;
		}
		if (height >= 10000 && height < 15000 && pitch <= 15) {
			return 0.020;
		}
		if (height >= 10000 && height < 15000 && pitch <= 20) {
			return 0.030;
		}
		if (height >= 10000 && height < 15000 && pitch <= 30) {
			return 0.060;
		}
		if (height >= 10000 && height < 15000 && pitch <= 45) {
			return 0.090;
		}
		if (height >= 10000 && height < 15000 && pitch <= 60) {
			return 0.160;
		}
		if (height >= 10000 && height < 15000 && pitch <= 75) {
			return 0.370;
		}
		if (height >= 10000 && height < 15000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 15000 && height < 20000 && pitch <= 5) {
			return 0;
		}
		if (height >= 15000 && height < 20000 && pitch <= 10) {
			return 0.012;
		}
		if (height >= 15000 && height < 20000 && pitch <= 15) {
			return 0.026;
		}
		if (height >= 15000 && height < 20000 && pitch <= 20) {
			return 0.045;
		}
		if (height >= 15000 && height < 20000 && pitch <= 30) {
			return 0.080;
		}
		if (height >= 15000 && height < 20000 && pitch <= 45) {
			return 0.130;
		}
		if (height >= 15000 && height < 20000 && pitch <= 60) {
			return 0.260;
		}
		if (height >= 15000 && height < 20000 && pitch <= 75) {
			return 0.400;
		}
		if (height >= 15000 && height < 20000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 20000 && height < 25000 && pitch <= 5) {
			return 0;
		}
		if (height >= 20000 && height < 25000 && pitch <= 10) {
			return 0.0195;
		}
		if (height >= 20000 && height < 25000 && pitch <= 15) {
			return 0.039;
		}
		if (height >= 20000 && height < 25000 && pitch <= 20) {
			return 0.066;
		}
		if (height >= 20000 && height < 25000 && pitch <= 30) {
			return 0.1;
		}
		if (height >= 20000 && height < 25000 && pitch <= 45) {
			return 0.189;
		}
		if (height >= 20000 && height < 25000 && pitch <= 60) {
			return 0.33;
		}
		if (height >= 20000 && height < 25000 && pitch <= 75) {
			return 0.72;
		}
		if (height >= 20000 && height < 25000 && pitch <= 90) {
			return 1.44;
		}

		if (height >= 25000 && height < 30000 && pitch <= 5) {
			return 0;
		}
		if (height >= 25000 && height < 30000 && pitch <= 10) {
			return 0.02;
		}
		if (height >= 25000 && height < 30000 && pitch <= 15) {
			return 0.045;
		}
		if (height >= 25000 && height < 30000 && pitch <= 20) {
			return 0.07;
		}
		if (height >= 25000 && height < 30000 && pitch <= 30) {
			return 0.120;
		}
		if (height >= 25000 && height < 30000 && pitch <= 45) {
			return 0.220;
		}
		if (height >= 25000 && height < 30000 && pitch <= 60) {
			return 0.360;
		}
		if (height >= 25000 && height < 30000 && pitch <= 75) {
			return 0.720;
		}
		if (height >= 25000 && height < 30000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 30000 && height < 40000 && pitch <= 5) {
			return 0;
		}
		if (height >= 30000 && height < 40000 && pitch <= 10) {
			return 0.03;
		}
		if (height >= 30000 && height < 40000 && pitch <= 15) {
			return 0.055;
		}
		if (height >= 30000 && height < 40000 && pitch <= 20) {
			return 0.082;
		}
		if (height >= 30000 && height < 40000 && pitch <= 30) {
			return 0.150;
		}
		if (height >= 30000 && height < 40000 && pitch <= 45) {
			return 0.300;
		}
		if (height >= 30000 && height < 40000 && pitch <= 60) {
			return 0.500;
		}
		if (height >= 30000 && height < 40000 && pitch <= 75) {
			return 1.000;
		}
		if (height >= 30000 && height < 40000 && pitch <= 90) {
			return 1.440;
		}

		// A single band covers 40000 up to 100000 m; at pitch 90 it returns 2.4 degrees.
		if (height >= 40000 && height < 100000 && pitch <= 5) {
			return 0;
		}
		if (height >= 40000 && height < 100000 && pitch <= 10) {
			return 0.035;
		}
		if (height >= 40000 && height < 100000 && pitch <= 15) {
			return 0.07;
		}
		if (height >= 40000 && height < 100000 && pitch <= 20) {
			return 0.1;
		}
		if (height >= 40000 && height < 100000 && pitch <= 30) {
			return 0.2;
		}
		if (height >= 40000 && height < 100000 && pitch <= 45) {
			return 0.35;
		}
		if (height >= 40000 && height < 100000 && pitch <= 60) {
			return 0.65;
		}
		if (height >= 40000 && height < 100000 && pitch <= 75) {
			return 1.3;
		}
		if (height >= 40000 && height < 100000 && pitch <= 90) {
			return 2.4;
		}

		// The last band runs up to, but not including, 200000 m.
		if (height >= 100000 && height < 200000 && pitch <= 5) {
			return 0;
		}
		if (height >= 100000 && height < 200000 && pitch <= 10) {
			return 0.08;
		}
		if (height >= 100000 && height < 200000 && pitch <= 15) {
			return 0.14;
		}
		if (height >= 100000 && height < 200000 && pitch <= 20) {
			return 0.28;
		}
		if (height >= 100000 && height < 200000 && pitch <= 30) {
			return 0.5;
		}
		if (height >= 100000 && height < 200000 && pitch <= 45) {
			return 0.9;
		}
		if (height >= 100000 && height < 200000 && pitch <= 60) {
			return 1.6;
		}
		if (height >= 100000 && height < 200000 && pitch <= 75) {
			return 3.2;
		}
		if (height >= 100000 && height < 200000 && pitch <= 90) {
			return 5.4;
		}
		// Reached for heights outside 0 up to 200000, or for a pitch above 90.
		return 0;

	}

	/**
	 * Same row order and fall-through to 0 as getCaculateValue. The difference is that the
	 * 500–1000 band is scaled by height / 500 and the 1000–2000 band by height / 1000, so values
	 * in those bands grow with height instead of staying flat.
	 */
	private double getCaculateValue1(double height, double pitch) {

		if (height >= 0 && height < 500 && pitch <= 5) {
			return 0;
		}
		if (height >= 0 && height < 500 && pitch <= 10) {
			return 0.001;
		}
		if (height >= 0 && height < 500 && pitch <= 15) {
			return 0.004;
		}
		if (height >= 0 && height < 500 && pitch <= 20) {
			return 0.005;
		}
		if (height >= 0 && height < 500 && pitch <= 30) {
			return 0.006;
		}
		if (height >= 0 && height < 500 && pitch <= 45) {
			return 0.012;
		}
		if (height >= 0 && height < 500 && pitch <= 60) {
			return 0.024;
		}
		if (height >= 0 && height < 500 && pitch <= 75) {
			return 0.048;
		}
		if (height >= 0 && height < 500 && pitch <= 90) {
			return 0.096;
		}

		if (height >= 500 && height < 1000 && pitch <= 5) {
			return 0;
		}
		if (height >= 500 && height < 1000 && pitch <= 10) {
			// Example: height 750 and pitch 8 give 0.0001 × 1.5 = 0.00015.
			return 0.0001 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 20) {
			return 0.0007 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 30) {
			return 0.001 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 45) {
			return 0.0021 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 60) {
			return 0.0045 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 75) {
			return 0.008 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 90) {
			return 0.096 * (height / 500);
		}

		if (height >= 1000 && height < 2000 && pitch <= 5) {
			return 0;
		}
		if (height >= 1000 && height < 2000 && pitch <= 15) {
			// Example: height 1500 and pitch 12 give 0.00176 × 1.5 = 0.00264, the same value that
			// getCaculateValue returns at its 30 ceiling.
			return 0.0017600000000000003 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 20) {
			return 0.0024000000000000002 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 30) {
			return 0.0038399999999999997 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 45) {
			return 0.0068000000000000005 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 60) {
			return 0.0120 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 75) {
			return 0.0256 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 90) {
			return 0.07680000000000001 * (height / 1000);
		}

		if (height >= 2000 && height < 3000 && pitch <= 5) {
			return 0;
		}
		if (height >= 2000 && height < 3000 && pitch <= 10) {
			return 0.0009000000000000001*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 20) {
			return 0.0018000000000000002*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 30) {
			return 0.0027*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 45) {
			return 0.0045000000000000005*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 60) {
			return 0.0069*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 75) {
			return 0.018000000000000002*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 90) {
			return 0.0432*(1+(height+2000)/2000);
		}

		if (height >= 3000 && height < 4000 && pitch <= 5) {
			return 0;
		}
		if (height >= 3000 && height < 4000 && pitch <= 10) {
			return 0.004;
		}
		if (height >= 3000 && height < 4000 && pitch <= 20) {
			return 0.008;
		}
		if (height >= 3000 && height < 4000 && pitch <= 30) {
			return 0.012;
		}
		if (height >= 3000 && height < 4000 && pitch <= 45) {
			return 0.0216;
		}
		if (height >= 3000 && height < 4000 && pitch <= 60) {
			return 0.039200000000000006;
		}
		if (height >= 3000 && height < 4000 && pitch <= 75) {
			return 0.08000000000000002;
		}
		if (height >= 3000 && height < 4000 && pitch <= 90) {
			return 0.134;
		}

		if (height >= 4000 && height < 7000 && pitch <= 5) {
			return 0;
		}
		if (height >= 4000 && height < 7000 && pitch <= 10) {
			return 0.0072;
		}
		if (height >= 4000 && height < 7000 && pitch <= 20) {
			return 0.0216;
		}
		if (height >= 4000 && height < 7000 && pitch <= 30) {
			return 0.028000000000000004;
		}
		if (height >= 4000 && height < 7000 && pitch <= 45) {
			return 0.046400000000000004;
		}
		if (height >= 4000 && height < 7000 && pitch <= 60) {
			return 0.0816;
		}
		if (height >= 4000 && height < 7000 && pitch <= 75) {
			return 0.18560000000000001;
		}
		if (height >= 4000 && height < 7000 && pitch <= 90) {
			return 0.256;
		}

		if (height >= 7000 && height < 10000 && pitch <= 5) {
			return 0;
		}
		if (height >= 7000 && height < 10000 && pitch <= 10) {
			return 0.006;
		}
		if (height >= 7000 && height < 10000 && pitch <= 15) {
			return 0.013;
		}
		if (height >= 7000 && height < 10000 && pitch <= 20) {
			return 0.019;
		}
		if (height >= 7000 && height < 10000 && pitch <= 30) {
			return 0.034;
		}
		if (height >= 7000 && height < 10000 && pitch <= 45) {
			return 0.064;
		}
		if (height >= 7000 && height < 10000 && pitch <= 60) {
			return 0.110;
		}
		if (height >= 7000 && height < 10000 && pitch <= 75) {
			return 0.256;
		}
		if (height >= 7000 && height < 10000 && pitch <= 90) {
			return 0.512;
		}

		if (height >= 10000 && height < 15000 && pitch <= 5) {
			return 0;
		}
		if (height >= 10000 && height < 15000 && pitch <= 10) {
			return 0.010;
		}
		if (height >= 10000 && height < 15000 && pitch <= 15) {
			return 0.020;
		}
		if (height >= 10000 && height < 15000 && pitch <= 20) {
			return 0.030;
		}
		if (height >= 10000 && height < 15000 && pitch <= 30) {
			return 0.060;
		}
		if (height >= 10000 && height < 15000 && pitch <= 45) {
			return 0.090;
		}
		if (height >= 10000 && height < 15000 && pitch <= 60) {
			return 0.160;
		}
		if (height >= 10000 && height < 15000 && pitch <= 75) {
			return 0.370;
		}
		if (height >= 10000 && height < 15000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 15000 && height < 20000 && pitch <= 5) {
			return 0;
		}
		if (height >= 15000 && height < 20000 && pitch <= 10) {
			return 0.012;
		}
		if (height >= 15000 && height < 20000 && pitch <= 15) {
			return 0.026;
		}
		if (height >= 15000 && height < 20000 && pitch <= 20) {
			return 0.045;
		}
		if (height >= 15000 && height < 20000 && pitch <= 30) {
			return 0.080;
		}
		if (height >= 15000 && height < 20000 && pitch <= 45) {
			return 0.130;
		}
		if (height >= 15000 && height < 20000 && pitch <= 60) {
			return 0.260;
		}
		if (height >= 15000 && height < 20000 && pitch <= 75) {
			return 0.400;
		}
		if (height >= 15000 && height < 20000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 20000 && height < 25000 && pitch <= 5) {
			return 0;
		}
		if (height >= 20000 && height < 25000 && pitch <= 10) {
			return 0.0195;
		}
		if (height >= 20000 && height < 25000 && pitch <= 15) {
			return 0.039;
		}
		if (height >= 20000 && height < 25000 && pitch <= 20) {
			return 0.066;
		}
		if (height >= 20000 && height < 25000 && pitch <= 30) {
			return 0.1;
		}
		if (height >= 20000 && height < 25000 && pitch <= 45) {
			return 0.189;
		}
		if (height >= 20000 && height < 25000 && pitch <= 60) {
			return 0.33;
		}
		if (height >= 20000 && height < 25000 && pitch <= 75) {
			return 0.72;
		}
		if (height >= 20000 && height < 25000 && pitch <= 90) {
			return 1.44;
		}

		if (height >= 25000 && height < 30000 && pitch <= 5) {
			return 0;
		}
		if (height >= 25000 && height < 30000 && pitch <= 10) {
			return 0.02;
		}
		if (height >= 25000 && height < 30000 && pitch <= 15) {
			return 0.045;
		}
		if (height >= 25000 && height < 30000 && pitch <= 20) {
			return 0.07;
		}
		if (height >= 25000 && height < 30000 && pitch <= 30) {
			return 0.120;
		}
		if (height >= 25000 && height < 30000 && pitch <= 45) {
			return 0.220;
		}
		if (height >= 25000 && height < 30000 && pitch <= 60) {
			return 0.360;
		}
		if (height >= 25000 && height < 30000 && pitch <= 75) {
			return 0.720;
		}
		if (height >= 25000 && height < 30000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 30000 && height < 40000 && pitch <= 5) {
			return 0;
		}
		if (height >= 30000 && height < 40000 && pitch <= 10) {
			return 0.03;
		}
		if (height >= 30000 && height < 40000 && pitch <= 15) {
			return 0.055;
		}
		if (height >= 30000 && height < 40000 && pitch <= 20) {
			return 0.082;
		}
		if (height >= 30000 && height < 40000 && pitch <= 30) {
			return 0.150;
		}
		if (height >= 30000 && height < 40000 && pitch <= 45) {
			return 0.300;
		}
		if (height >= 30000 && height < 40000 && pitch <= 60) {
			return 0.500;
		}
		if (height >= 30000 && height < 40000 && pitch <= 75) {
			return 1.000;
		}
		if (height >= 30000 && height < 40000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 40000 && height < 100000 && pitch <= 5) {
			return 0;
		}
		if (height >= 40000 && height < 100000 && pitch <= 10) {
			return 0.035;
		}
		if (height >= 40000 && height < 100000 && pitch <= 15) {
			return 0.07;
		}
		if (height >= 40000 && height < 100000 && pitch <= 20) {
			return 0.1;
		}
		if (height >= 40000 && height < 100000 && pitch <= 30) {
			return 0.2;
		}
		if (height >= 40000 && height < 100000 && pitch <= 45) {
			return 0.35;
		}
		if (height >= 40000 && height < 100000 && pitch <= 60) {
			return 0.65;
		}
		if (height >= 40000 && height < 100000 && pitch <= 75) {
			return 1.3;
		}
		if (height >= 40000 && height < 100000 && pitch <= 90) {
			return 2.4;
		}

		if (height >= 100000 && height < 200000 && pitch <= 5) {
			return 0;
		}
		if (height >= 100000 && height < 200000 && pitch <= 10) {
			return 0.08;
		}
		if (height >= 100000 && height < 200000 && pitch <= 15) {
			return 0.14;
		}
		if (height >= 100000 && height < 200000 && pitch <= 20) {
			return 0.28;
		}
		if (height >= 100000 && height < 200000 && pitch <= 30) {
			return 0.5;
		}
		if (height >= 100000 && height < 200000 && pitch <= 45) {
			return 0.9;
		}
		if (height >= 100000 && height < 200000 && pitch <= 60) {
			return 1.6;
		}
		if (height >= 100000 && height < 200000 && pitch <= 75) {
			return 3.2;
		}
		if (height >= 100000 && height < 200000 && pitch <= 90) {
			return 5.4;
		}
		// Reached for heights outside 0 up to 200000, or for a pitch above 90.
		return 0;

	}

	/**
	 * Same lookup structure as the tables above. Unlike getCaculateValue1, its 1000–2000 band has
	 * a 10 ceiling, and its 3000–4000 and 4000–7000 bands have 15 ceilings.
	 */
	private double getCaculateValue2(double height, double pitch) {

		if (height >= 0 && height < 500 && pitch <= 5) {
			return 0;
		}
		if (height >= 0 && height < 500 && pitch <= 10) {
			return 0.001;
		}
		if (height >= 0 && height < 500 && pitch <= 15) {
			return 0.004;
		}
		if (height >= 0 && height < 500 && pitch <= 20) {
			return 0.005;
		}
		if (height >= 0 && height < 500 && pitch <= 30) {
			return 0.006;
		}
		if (height >= 0 && height < 500 && pitch <= 45) {
			return 0.012;
		}
		if (height >= 0 && height < 500 && pitch <= 60) {
			return 0.024;
		}
		if (height >= 0 && height < 500 && pitch <= 75) {
			return 0.048;
		}
		if (height >= 0 && height < 500 && pitch <= 90) {
			return 0.096;
		}

		if (height >= 500 && height < 1000 && pitch <= 5) {
			return 0;
		}
		if (height >= 500 && height < 1000 && pitch <= 10) {
			// Example: height 500 and pitch 10 give 0.00042 × 1 = 0.00042; at height 900 the same
			// pitch gives 0.00042 × 1.8 = 0.000756.
			return 0.00041999999999999996 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 20) {
			return 0.0010199999999999999 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 30) {
			return 0.0015 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 45) {
			return 0.00246 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 60) {
			return 0.0045 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 75) {
			return 0.0096 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 90) {
			return 0.096 * (height / 500);
		}

		if (height >= 1000 && height < 2000 && pitch <= 5) {
			return 0;
		}
		if (height >= 1000 && height < 2000 && pitch <= 10) {
			// Example: height 1200 and pitch 9 give 0.0009 × 1.2 = 0.00108.
			return 0.0009 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 20) {
			return 0.0018 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 30) {
			return 0.0028799999999999997 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 45) {
			return 0.0051 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 60) {
			return 0.0090 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 75) {
			return 0.0192 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 90) {
			return 0.096 * (height / 1000);
		}

		if (height >= 2000 && height < 3000 && pitch <= 5) {
			return 0;
		}
		if (height >= 2000 && height < 3000 && pitch <= 10) {
			// Example: height 2000 and pitch 10 give 0.001 × 3 = 0.003.
			return 0.001 * (1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 20) {
			return 0.002 * (1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 30) {
			return 0.003 * (1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 45) {
			return 0.0005 * (1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 60) {
			return 0.0075 * (1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 75) {
			return 0.020 * (1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 90) {
			return 0.0576 * (1+(height+2000)/2000);
		}

		if (height >= 3000 && height < 4000 && pitch <= 5) {
			return 0;
		}
		if (height >= 3000 && height < 4000 && pitch <= 10) {
			return 0.003;
		}
		if (height >= 3000 && height < 4000 && pitch <= 15) {
			return 0.0042;
		}
		if (height >= 3000 && height < 4000 && pitch <= 20) {
			return 0.006;
		}
		if (height >= 3000 && height < 4000 && pitch <= 30) {
			return 0.009;
		}
		if (height >= 3000 && height < 4000 && pitch <= 45) {
			return 0.0162;
		}
		if (height >= 3000 && height < 4000 && pitch <= 60) {
			return 0.0294;
		}
		if (height >= 3000 && height < 4000 && pitch <= 75) {
			return 0.06;
		}
		if (height >= 3000 && height < 4000 && pitch <= 90) {
			return 0.134;
		}

		if (height >= 4000 && height < 7000 && pitch <= 5) {
			return 0;
		}
		if (height >= 4000 && height < 7000 && pitch <= 10) {
			return 0.005399999999999999;
		}
		if (height >= 4000 && height < 7000 && pitch <= 15) {
			return 0.0096;
		}
		if (height >= 4000 && height < 7000 && pitch <= 20) {
			return 0.0162;
		}
		if (height >= 4000 && height < 7000 && pitch <= 30) {
			return 0.021;
		}
		if (height >= 4000 && height < 7000 && pitch <= 45) {
			return 0.0348;
		}
		if (height >= 4000 && height < 7000 && pitch <= 60) {
			return 0.06119999999999999;
		}
		if (height >= 4000 && height < 7000 && pitch <= 75) {
			return 0.1392;
		}
		if (height >= 4000 && height < 7000 && pitch <= 90) {
			return 0.256;
		}

		if (height >= 7000 && height < 10000 && pitch <= 5) {
			return 0;
		}
		if (height >= 7000 && height < 10000 && pitch <= 10) {
			return 0.006;
		}
		if (height >= 7000 && height < 10000 && pitch <= 15) {
			return 0.013;
		}
		if (height >= 7000 && height < 10000 && pitch <= 20) {
			return 0.019;
		}
		if (height >= 7000 && height < 10000 && pitch <= 30) {
			return 0.034;
		}
		if (height >= 7000 && height < 10000 && pitch <= 45) {
			return 0.064;
		}
		if (height >= 7000 && height < 10000 && pitch <= 60) {
			return 0.110;
		}
		if (height >= 7000 && height < 10000 && pitch <= 75) {
			return 0.256;
		}
		if (height >= 7000 && height < 10000 && pitch <= 90) {
			return 0.512;
		}

		if (height >= 10000 && height < 15000 && pitch <= 5) {
			return 0;
		}
		if (height >= 10000 && height < 15000 && pitch <= 10) {
			return 0.010;
		}
		if (height >= 10000 && height < 15000 && pitch <= 15) {
			return 0.020;
		}
		if (height >= 10000 && height < 15000 && pitch <= 20) {
			return 0.030;
		}
		if (height >= 10000 && height < 15000 && pitch <= 30) {
			return 0.060;
		}
		if (height >= 10000 && height < 15000 && pitch <= 45) {
			return 0.090;
		}
		if (height >= 10000 && height < 15000 && pitch <= 60) {
			return 0.160;
		}
		if (height >= 10000 && height < 15000 && pitch <= 75) {
			return 0.370;
		}
		if (height >= 10000 && height < 15000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 15000 && height < 20000 && pitch <= 5) {
			return 0;
		}
		if (height >= 15000 && height < 20000 && pitch <= 10) {
			return 0.012;
		}
		if (height >= 15000 && height < 20000 && pitch <= 15) {
			return 0.026;
		}
		if (height >= 15000 && height < 20000 && pitch <= 20) {
			return 0.045;
		}
		if (height >= 15000 && height < 20000 && pitch <= 30) {
			return 0.080;
		}
		if (height >= 15000 && height < 20000 && pitch <= 45) {
			return 0.130;
		}
		if (height >= 15000 && height < 20000 && pitch <= 60) {
			return 0.260;
		}
		if (height >= 15000 && height < 20000 && pitch <= 75) {
			return 0.400;
		}
		if (height >= 15000 && height < 20000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 20000 && height < 25000 && pitch <= 5) {
			return 0;
		}
		if (height >= 20000 && height < 25000 && pitch <= 10) {
			return 0.0195;
		}
		if (height >= 20000 && height < 25000 && pitch <= 15) {
			return 0.039;
		}
		if (height >= 20000 && height < 25000 && pitch <= 20) {
			return 0.066;
		}
		if (height >= 20000 && height < 25000 && pitch <= 30) {
			return 0.1;
		}
		if (height >= 20000 && height < 25000 && pitch <= 45) {
			return 0.189;
		}
		if (height >= 20000 && height < 25000 && pitch <= 60) {
			return 0.33;
		}
		if (height >= 20000 && height < 25000 && pitch <= 75) {
			return 0.72;
		}
		if (height >= 20000 && height < 25000 && pitch <= 90) {
			return 1.44;
		}

		if (height >= 25000 && height < 30000 && pitch <= 5) {
			return 0;
		}
		if (height >= 25000 && height < 30000 && pitch <= 10) {
			return 0.02;
		}
		if (height >= 25000 && height < 30000 && pitch <= 15) {
			return 0.045;
		}
		if (height >= 25000 && height < 30000 && pitch <= 20) {
			return 0.07;
		}
		if (height >= 25000 && height < 30000 && pitch <= 30) {
			return 0.120;
		}
		if (height >= 25000 && height < 30000 && pitch <= 45) {
			return 0.220;
		}
		if (height >= 25000 && height < 30000 && pitch <= 60) {
			return 0.360;
		}
		if (height >= 25000 && height < 30000 && pitch <= 75) {
			return 0.720;
		}
		if (height >= 25000 && height < 30000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 30000 && height < 40000 && pitch <= 5) {
			return 0;
		}
		if (height >= 30000 && height < 40000 && pitch <= 10) {
			return 0.03;
		}
		if (height >= 30000 && height < 40000 && pitch <= 15) {
			return 0.055;
		}
		if (height >= 30000 && height < 40000 && pitch <= 20) {
			return 0.082;
		}
		if (height >= 30000 && height < 40000 && pitch <= 30) {
			return 0.150;
		}
		if (height >= 30000 && height < 40000 && pitch <= 45) {
			return 0.300;
		}
		if (height >= 30000 && height < 40000 && pitch <= 60) {
			return 0.500;
		}
		if (height >= 30000 && height < 40000 && pitch <= 75) {
			return 1.000;
		}
		if (height >= 30000 && height < 40000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 40000 && height < 100000 && pitch <= 5) {
			return 0;
		}
		if (height >= 40000 && height < 100000 && pitch <= 10) {
			return 0.035;
		}
		if (height >= 40000 && height < 100000 && pitch <= 15) {
			return 0.07;
		}
		if (height >= 40000 && height < 100000 && pitch <= 20) {
			return 0.1;
		}
		if (height >= 40000 && height < 100000 && pitch <= 30) {
			return 0.2;
		}
		if (height >= 40000 && height < 100000 && pitch <= 45) {
			return 0.35;
		}
		if (height >= 40000 && height < 100000 && pitch <= 60) {
			return 0.65;
		}
		if (height >= 40000 && height < 100000 && pitch <= 75) {
			return 1.3;
		}
		if (height >= 40000 && height < 100000 && pitch <= 90) {
			return 2.4;
		}

		if (height >= 100000 && height < 200000 && pitch <= 5) {
			return 0;
		}
		if (height >= 100000 && height < 200000 && pitch <= 10) {
			return 0.08;
		}
		if (height >= 100000 && height < 200000 && pitch <= 15) {
			return 0.14;
		}
		if (height >= 100000 && height < 200000 && pitch <= 20) {
			return 0.28;
		}
		if (height >= 100000 && height < 200000 && pitch <= 30) {
			return 0.5;
		}
		if (height >= 100000 && height < 200000 && pitch <= 45) {
			return 0.9;
		}
		if (height >= 100000 && height < 200000 && pitch <= 60) {
			return 1.6;
		}
		if (height >= 100000 && height < 200000 && pitch <= 75) {
			return 3.2;
		}
		if (height >= 100000 && height < 200000 && pitch <= 90) {
			return 5.4;
		}
		// Reached for heights outside 0 up to 200000, or for a pitch above 90.
		return 0;

	}

	/**
	 * Same lookup structure, with a 15 ceiling in every band. In the 500–1000 and 1000–2000 bands
	 * each coefficient is half of getCaculateValue4's.
	 */
	private double getCaculateValue3(double height, double pitch) {

		if (height >= 0 && height < 500 && pitch <= 5) {
			return 0;
		}
		if (height >= 0 && height < 500 && pitch <= 10) {
			return 0.001;
		}
		if (height >= 0 && height < 500 && pitch <= 15) {
			return 0.004;
		}
		if (height >= 0 && height < 500 && pitch <= 20) {
			return 0.005;
		}
		if (height >= 0 && height < 500 && pitch <= 30) {
			return 0.006;
		}
		if (height >= 0 && height < 500 && pitch <= 45) {
			return 0.012;
		}
		if (height >= 0 && height < 500 && pitch <= 60) {
			return 0.024;
		}
		if (height >= 0 && height < 500 && pitch <= 75) {
			return 0.048;
		}
		if (height >= 0 && height < 500 && pitch <= 90) {
			return 0.096;
		}

		if (height >= 500 && height < 1000 && pitch <= 5) {
			return 0;
		}
		if (height >= 500 && height < 1000 && pitch <= 10) {
			// Example: height 600 and pitch 8 give 0.00035 × 1.2 = 0.00042.
			return 0.00035 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 15) {
			return 0.0006 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 20) {
			return 0.00085 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 30) {
			return 0.00125 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 45) {
			return 0.00205 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 60) {
			return 0.00375 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 75) {
			return 0.008 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 90) {
			return 0.048 * (height / 500);
		}

		if (height >= 1000 && height < 2000 && pitch <= 5) {
			return 0;
		}
		if (height >= 1000 && height < 2000 && pitch <= 10) {
			// Example: height 1500 and pitch 8 give 0.00075 × 1.5 = 0.001125.
			return 0.00075 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 15) {
			return 0.0011 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 20) {
			return 0.0015 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 30) {
			return 0.0024 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 45) {
			return 0.00425 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 60) {
			return 0.0075 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 75) {
			return 0.016 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 90) {
			return 0.048 * (height / 1000);
		}

		if (height >= 2000 && height < 3000 && pitch <= 5) {
			return 0;
		}
		if (height >= 2000 && height < 3000 && pitch <= 10) {
			// Example: height 2400 and pitch 10 give 0.0008 × 3.2 = 0.00256.
			return 0.0008*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 15) {
			return 0.0012000000000000001*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 20) {
			return 0.0016*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 30) {
			return 0.0024000000000000002*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 45) {
			return 0.0040*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 60) {
			return 0.0060*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 75) {
			return 0.0160*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 90) {
			return 0.038400000000000004*(1+(height+2000)/2000);
		}

		if (height >= 3000 && height < 4000 && pitch <= 5) {
			return 0;
		}
		if (height >= 3000 && height < 4000 && pitch <= 10) {
			return 0.005;
		}
		if (height >= 3000 && height < 4000 && pitch <= 15) {
			return 0.007;
		}
		if (height >= 3000 && height < 4000 && pitch <= 20) {
			return 0.01;
		}
		if (height >= 3000 && height < 4000 && pitch <= 30) {
			return 0.015;
		}
		if (height >= 3000 && height < 4000 && pitch <= 45) {
			return 0.027;
		}
		if (height >= 3000 && height < 4000 && pitch <= 60) {
			return 0.049;
		}
		if (height >= 3000 && height < 4000 && pitch <= 75) {
			return 0.100;
		}
		if (height >= 3000 && height < 4000 && pitch <= 90) {
			return 0.134;
		}

		if (height >= 4000 && height < 7000 && pitch <= 5) {
			return 0;
		}
		if (height >= 4000 && height < 7000 && pitch <= 10) {
			return 0.009;
		}
		if (height >= 4000 && height < 7000 && pitch <= 15) {
			return 0.016;
		}
		if (height >= 4000 && height < 7000 && pitch <= 20) {
			return 0.027;
		}
		if (height >= 4000 && height < 7000 && pitch <= 30) {
			return 0.035;
		}
		if (height >= 4000 && height < 7000 && pitch <= 45) {
			return 0.058;
		}
		if (height >= 4000 && height < 7000 && pitch <= 60) {
			return 0.102;
		}
		if (height >= 4000 && height < 7000 && pitch <= 75) {
			return 0.232;
		}
		if (height >= 4000 && height < 7000 && pitch <= 90) {
			return 0.256;
		}

		if (height >= 7000 && height < 10000 && pitch <= 5) {
			return 0;
		}
		if (height >= 7000 && height < 10000 && pitch <= 10) {
			return 0.006;
		}
		if (height >= 7000 && height < 10000 && pitch <= 15) {
			return 0.013;
		}
		if (height >= 7000 && height < 10000 && pitch <= 20) {
			return 0.019;
		}
		if (height >= 7000 && height < 10000 && pitch <= 30) {
			return 0.034;
		}
		if (height >= 7000 && height < 10000 && pitch <= 45) {
			return 0.064;
		}
		if (height >= 7000 && height < 10000 && pitch <= 60) {
			return 0.110;
		}
		if (height >= 7000 && height < 10000 && pitch <= 75) {
			return 0.256;
		}
		if (height >= 7000 && height < 10000 && pitch <= 90) {
			return 0.512;
		}

		if (height >= 10000 && height < 15000 && pitch <= 5) {
			return 0;
		}
		if (height >= 10000 && height < 15000 && pitch <= 10) {
			return 0.010;
		}
		if (height >= 10000 && height < 15000 && pitch <= 15) {
			return 0.020;
		}
		if (height >= 10000 && height < 15000 && pitch <= 20) {
			return 0.030;
		}
		if (height >= 10000 && height < 15000 && pitch <= 30) {
			return 0.060;
		}
		if (height >= 10000 && height < 15000 && pitch <= 45) {
			return 0.090;
		}
		if (height >= 10000 && height < 15000 && pitch <= 60) {
			return 0.160;
		}
		if (height >= 10000 && height < 15000 && pitch <= 75) {
			return 0.370;
		}
		if (height >= 10000 && height < 15000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 15000 && height < 20000 && pitch <= 5) {
			return 0;
		}
		if (height >= 15000 && height < 20000 && pitch <= 10) {
			return 0.012;
		}
		if (height >= 15000 && height < 20000 && pitch <= 15) {
			return 0.026;
		}
		if (height >= 15000 && height < 20000 && pitch <= 20) {
			return 0.045;
		}
		if (height >= 15000 && height < 20000 && pitch <= 30) {
			return 0.080;
		}
		if (height >= 15000 && height < 20000 && pitch <= 45) {
			return 0.130;
		}
		if (height >= 15000 && height < 20000 && pitch <= 60) {
			return 0.260;
		}
		if (height >= 15000 && height < 20000 && pitch <= 75) {
			return 0.400;
		}
		if (height >= 15000 && height < 20000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 20000 && height < 25000 && pitch <= 5) {
			return 0;
		}
		if (height >= 20000 && height < 25000 && pitch <= 10) {
			return 0.0195;
		}
		if (height >= 20000 && height < 25000 && pitch <= 15) {
			return 0.039;
		}
		if (height >= 20000 && height < 25000 && pitch <= 20) {
			return 0.066;
		}
		if (height >= 20000 && height < 25000 && pitch <= 30) {
			return 0.1;
		}
		if (height >= 20000 && height < 25000 && pitch <= 45) {
			return 0.189;
		}
		if (height >= 20000 && height < 25000 && pitch <= 60) {
			return 0.33;
		}
		if (height >= 20000 && height < 25000 && pitch <= 75) {
			return 0.72;
		}
		if (height >= 20000 && height < 25000 && pitch <= 90) {
			return 1.44;
		}

		if (height >= 25000 && height < 30000 && pitch <= 5) {
			return 0;
		}
		if (height >= 25000 && height < 30000 && pitch <= 10) {
			return 0.02;
		}
		if (height >= 25000 && height < 30000 && pitch <= 15) {
			return 0.045;
		}
		if (height >= 25000 && height < 30000 && pitch <= 20) {
			return 0.07;
		}
		if (height >= 25000 && height < 30000 && pitch <= 30) {
			return 0.120;
		}
		if (height >= 25000 && height < 30000 && pitch <= 45) {
			return 0.220;
		}
		if (height >= 25000 && height < 30000 && pitch <= 60) {
			return 0.360;
		}
		if (height >= 25000 && height < 30000 && pitch <= 75) {
			return 0.720;
		}
		if (height >= 25000 && height < 30000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 30000 && height < 40000 && pitch <= 5) {
			return 0;
		}
		if (height >= 30000 && height < 40000 && pitch <= 10) {
			return 0.03;
		}
		if (height >= 30000 && height < 40000 && pitch <= 15) {
			return 0.055;
		}
		if (height >= 30000 && height < 40000 && pitch <= 20) {
			return 0.082;
		}
		if (height >= 30000 && height < 40000 && pitch <= 30) {
			return 0.150;
		}
		if (height >= 30000 && height < 40000 && pitch <= 45) {
			return 0.300;
		}
		if (height >= 30000 && height < 40000 && pitch <= 60) {
			return 0.500;
		}
		if (height >= 30000 && height < 40000 && pitch <= 75) {
			return 1.000;
		}
		if (height >= 30000 && height < 40000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 40000 && height < 100000 && pitch <= 5) {
			return 0;
		}
		if (height >= 40000 && height < 100000 && pitch <= 10) {
			return 0.035;
		}
		if (height >= 40000 && height < 100000 && pitch <= 15) {
			return 0.07;
		}
		if (height >= 40000 && height < 100000 && pitch <= 20) {
			return 0.1;
		}
		if (height >= 40000 && height < 100000 && pitch <= 30) {
			return 0.2;
		}
		if (height >= 40000 && height < 100000 && pitch <= 45) {
			return 0.35;
		}
		if (height >= 40000 && height < 100000 && pitch <= 60) {
			return 0.65;
		}
		if (height >= 40000 && height < 100000 && pitch <= 75) {
			return 1.3;
		}
		if (height >= 40000 && height < 100000 && pitch <= 90) {
			return 2.4;
		}

		if (height >= 100000 && height < 200000 && pitch <= 5) {
			return 0;
		}
		if (height >= 100000 && height < 200000 && pitch <= 10) {
			return 0.08;
		}
		if (height >= 100000 && height < 200000 && pitch <= 15) {
			return 0.14;
		}
		if (height >= 100000 && height < 200000 && pitch <= 20) {
			return 0.28;
		}
		if (height >= 100000 && height < 200000 && pitch <= 30) {
			return 0.5;
		}
		if (height >= 100000 && height < 200000 && pitch <= 45) {
			return 0.9;
		}
		if (height >= 100000 && height < 200000 && pitch <= 60) {
			return 1.6;
		}
		if (height >= 100000 && height < 200000 && pitch <= 75) {
			return 3.2;
		}
		if (height >= 100000 && height < 200000 && pitch <= 90) {
			return 5.4;
		}
		// Reached for heights outside 0 up to 200000, or for a pitch above 90.
		return 0;

	}

	/**
	 * Same lookup structure, with a 15 ceiling in every band. Its 500–2000 coefficients are double
	 * those of getCaculateValue3, and its 3000–7000 rows match getCaculateValue3 row for row.
	 */
	private double getCaculateValue4(double height, double pitch) {

		if (height >= 0 && height < 500 && pitch <= 5) {
			return 0;
		}
		if (height >= 0 && height < 500 && pitch <= 10) {
			return 0.001;
		}
		if (height >= 0 && height < 500 && pitch <= 15) {
			return 0.004;
		}
		if (height >= 0 && height < 500 && pitch <= 20) {
			return 0.005;
		}
		if (height >= 0 && height < 500 && pitch <= 30) {
			return 0.006;
		}
		if (height >= 0 && height < 500 && pitch <= 45) {
			return 0.012;
		}
		if (height >= 0 && height < 500 && pitch <= 60) {
			return 0.024;
		}
		if (height >= 0 && height < 500 && pitch <= 75) {
			return 0.048;
		}
		if (height >= 0 && height < 500 && pitch <= 90) {
			return 0.096;
		}

		if (height >= 500 && height < 1000 && pitch <= 5) {
			return 0;
		}
		if (height >= 500 && height < 1000 && pitch <= 10) {
			// Example: height 600 and pitch 25 give 0.0025 × 1.2 = 0.003.
			return 0.0007 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 15) {
			return 0.0012 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 20) {
			return 0.0017 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 30) {
			return 0.0025 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 45) {
			return 0.0041 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 60) {
			return 0.0075 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 75) {
			return 0.016 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 90) {
			return 0.096 * (height / 500);
		}

		if (height >= 1000 && height < 2000 && pitch <= 5) {
			return 0;
		}
		if (height >= 1000 && height < 2000 && pitch <= 10) {
			// Example: height 1000 and pitch 10 give 0.0015 × 1 = 0.0015.
			return 0.0015 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 15) {
			return 0.0022 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 20) {
			return 0.003 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 30) {
			return 0.0048 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 45) {
			return 0.0085 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 60) {
			return 0.015 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 75) {
			return 0.032 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 90) {
			return 0.096 * (height / 1000);
		}

		if (height >= 2000 && height < 3000 && pitch <= 5) {
			return 0;
		}
		if (height >= 2000 && height < 3000 && pitch <= 10) {
			// Example: height 2000 and pitch 10 give 0.0012 × 3 = 0.0036.
			return 0.0012*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 15) {
			return 0.0018*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 20) {
			return 0.0024*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 30) {
			return 0.0036*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 45) {
			return 0.0060*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 60) {
			return 0.010499999999999999*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 75) {
			return 0.022000000000000002*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 90) {
			return 0.0576*(1+(height+2000)/2000);
		}

		if (height >= 3000 && height < 4000 && pitch <= 5) {
			return 0;
		}
		if (height >= 3000 && height < 4000 && pitch <= 10) {
			return 0.005;
		}
		if (height >= 3000 && height < 4000 && pitch <= 15) {
			return 0.007;
		}
		if (height >= 3000 && height < 4000 && pitch <= 20) {
			return 0.010;
		}
		if (height >= 3000 && height < 4000 && pitch <= 30) {
			return 0.015;
		}
		if (height >= 3000 && height < 4000 && pitch <= 45) {
			return 0.027;
		}
		if (height >= 3000 && height < 4000 && pitch <= 60) {
			return 0.049;
		}
		if (height >= 3000 && height < 4000 && pitch <= 75) {
			return 0.100;
		}
		if (height >= 3000 && height < 4000 && pitch <= 90) {
			return 0.134;
		}

		if (height >= 4000 && height < 7000 && pitch <= 5) {
			return 0;
		}
		if (height >= 4000 && height < 7000 && pitch <= 10) {
			return 0.009;
		}
		if (height >= 4000 && height < 7000 && pitch <= 15) {
			return 0.016;
		}
		if (height >= 4000 && height < 7000 && pitch <= 20) {
			return 0.027;
		}
		if (height >= 4000 && height < 7000 && pitch <= 30) {
			return 0.035;
		}
		if (height >= 4000 && height < 7000 && pitch <= 45) {
			return 0.058;
		}
		if (height >= 4000 && height < 7000 && pitch <= 60) {
			return 0.102;
		}
		if (height >= 4000 && height < 7000 && pitch <= 75) {
			return 0.232;
		}
		if (height >= 4000 && height < 7000 && pitch <= 90) {
			return 0.256;
		}

		if (height >= 7000 && height < 10000 && pitch <= 5) {
			return 0;
		}
		if (height >= 7000 && height < 10000 && pitch <= 10) {
			return 0.006;
		}
		if (height >= 7000 && height < 10000 && pitch <= 15) {
			return 0.013;
		}
		if (height >= 7000 && height < 10000 && pitch <= 20) {
			return 0.019;
		}
		if (height >= 7000 && height < 10000 && pitch <= 30) {
			return 0.034;
		}
		if (height >= 7000 && height < 10000 && pitch <= 45) {
			return 0.064;
		}
		if (height >= 7000 && height < 10000 && pitch <= 60) {
			return 0.110;
		}
		if (height >= 7000 && height < 10000 && pitch <= 75) {
			return 0.256;
		}
		if (height >= 7000 && height < 10000 && pitch <= 90) {
			return 0.512;
		}

		if (height >= 10000 && height < 15000 && pitch <= 5) {
			return 0;
		}
		if (height >= 10000 && height < 15000 && pitch <= 10) {
			return 0.010;
		}
		if (height >= 10000 && height < 15000 && pitch <= 15) {
			return 0.020;
		}
		if (height >= 10000 && height < 15000 && pitch <= 20) {
			return 0.030;
		}
		if (height >= 10000 && height < 15000 && pitch <= 30) {
			return 0.060;
		}
		if (height >= 10000 && height < 15000 && pitch <= 45) {
			return 0.090;
		}
		if (height >= 10000 && height < 15000 && pitch <= 60) {
			return 0.160;
		}
		if (height >= 10000 && height < 15000 && pitch <= 75) {
			return 0.370;
		}
		if (height >= 10000 && height < 15000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 15000 && height < 20000 && pitch <= 5) {
			return 0;
		}
		if (height >= 15000 && height < 20000 && pitch <= 10) {
			return 0.012;
		}
		if (height >= 15000 && height < 20000 && pitch <= 15) {
			return 0.026;
		}
		if (height >= 15000 && height < 20000 && pitch <= 20) {
			return 0.045;
		}
		if (height >= 15000 && height < 20000 && pitch <= 30) {
			return 0.080;
		}
		if (height >= 15000 && height < 20000 && pitch <= 45) {
			return 0.130;
		}
		if (height >= 15000 && height < 20000 && pitch <= 60) {
			return 0.260;
		}
		if (height >= 15000 && height < 20000 && pitch <= 75) {
			return 0.400;
		}
		if (height >= 15000 && height < 20000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 20000 && height < 25000 && pitch <= 5) {
			return 0;
		}
		if (height >= 20000 && height < 25000 && pitch <= 10) {
			return 0.0195;
		}
		if (height >= 20000 && height < 25000 && pitch <= 15) {
			return 0.039;
		}
		if (height >= 20000 && height < 25000 && pitch <= 20) {
			return 0.066;
		}
		if (height >= 20000 && height < 25000 && pitch <= 30) {
			return 0.1;
		}
		if (height >= 20000 && height < 25000 && pitch <= 45) {
			return 0.189;
		}
		if (height >= 20000 && height < 25000 && pitch <= 60) {
			return 0.33;
		}
		if (height >= 20000 && height < 25000 && pitch <= 75) {
			return 0.72;
		}
		if (height >= 20000 && height < 25000 && pitch <= 90) {
			return 1.44;
		}

		if (height >= 25000 && height < 30000 && pitch <= 5) {
			return 0;
		}
		if (height >= 25000 && height < 30000 && pitch <= 10) {
			return 0.02;
		}
		if (height >= 25000 && height < 30000 && pitch <= 15) {
			return 0.045;
		}
		if (height >= 25000 && height < 30000 && pitch <= 20) {
			return 0.07;
		}
		if (height >= 25000 && height < 30000 && pitch <= 30) {
			return 0.120;
		}
		if (height >= 25000 && height < 30000 && pitch <= 45) {
			return 0.220;
		}
		if (height >= 25000 && height < 30000 && pitch <= 60) {
			return 0.360;
		}
		if (height >= 25000 && height < 30000 && pitch <= 75) {
			return 0.720;
		}
		if (height >= 25000 && height < 30000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 30000 && height < 40000 && pitch <= 5) {
			return 0;
		}
		if (height >= 30000 && height < 40000 && pitch <= 10) {
			return 0.03;
		}
		if (height >= 30000 && height < 40000 && pitch <= 15) {
			return 0.055;
		}
		if (height >= 30000 && height < 40000 && pitch <= 20) {
			return 0.082;
		}
		if (height >= 30000 && height < 40000 && pitch <= 30) {
			return 0.150;
		}
		if (height >= 30000 && height < 40000 && pitch <= 45) {
			return 0.300;
		}
		if (height >= 30000 && height < 40000 && pitch <= 60) {
			return 0.500;
		}
		if (height >= 30000 && height < 40000 && pitch <= 75) {
			return 1.000;
		}
		if (height >= 30000 && height < 40000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 40000 && height < 100000 && pitch <= 5) {
			return 0;
		}
		if (height >= 40000 && height < 100000 && pitch <= 10) {
			return 0.035;
		}
		if (height >= 40000 && height < 100000 && pitch <= 15) {
			return 0.07;
		}
		if (height >= 40000 && height < 100000 && pitch <= 20) {
			return 0.1;
		}
		if (height >= 40000 && height < 100000 && pitch <= 30) {
			return 0.2;
		}
		if (height >= 40000 && height < 100000 && pitch <= 45) {
			return 0.35;
		}
		if (height >= 40000 && height < 100000 && pitch <= 60) {
			return 0.65;
		}
		if (height >= 40000 && height < 100000 && pitch <= 75) {
			return 1.3;
		}
		if (height >= 40000 && height < 100000 && pitch <= 90) {
			return 2.4;
		}

		if (height >= 100000 && height < 200000 && pitch <= 5) {
			return 0;
		}
		if (height >= 100000 && height < 200000 && pitch <= 10) {
			return 0.08;
		}
		if (height >= 100000 && height < 200000 && pitch <= 15) {
			return 0.14;
		}
		if (height >= 100000 && height < 200000 && pitch <= 20) {
			return 0.28;
		}
		if (height >= 100000 && height < 200000 && pitch <= 30) {
			return 0.5;
		}
		if (height >= 100000 && height < 200000 && pitch <= 45) {
			return 0.9;
		}
		if (height >= 100000 && height < 200000 && pitch <= 60) {
			return 1.6;
		}
		if (height >= 100000 && height < 200000 && pitch <= 75) {
			return 3.2;
		}
		if (height >= 100000 && height < 200000 && pitch <= 90) {
			return 5.4;
		}
		// Reached for heights outside 0 up to 200000, or for a pitch above 90.
		return 0;

	}

	// 更多配置
	private double getCaculateValue_bak1(double height, double pitch) {

		// Every row here repeats getCaculateValue4 with the same bounds and values, so both
		// methods return the same result for any height and pitch.
		if (height >= 0 && height < 500 && pitch <= 5) {
			return 0;
		}
		if (height >= 0 && height < 500 && pitch <= 10) {
			return 0.001;
		}
		if (height >= 0 && height < 500 && pitch <= 15) {
			return 0.004;
		}
		if (height >= 0 && height < 500 && pitch <= 20) {
			return 0.005;
		}
		if (height >= 0 && height < 500 && pitch <= 30) {
			return 0.006;
		}
		if (height >= 0 && height < 500 && pitch <= 45) {
			return 0.012;
		}
		if (height >= 0 && height < 500 && pitch <= 60) {
			return 0.024;
		}
		if (height >= 0 && height < 500 && pitch <= 75) {
			return 0.048;
		}
		if (height >= 0 && height < 500 && pitch <= 90) {
			return 0.096;
		}

		if (height >= 500 && height < 1000 && pitch <= 5) {
			return 0;
		}
		if (height >= 500 && height < 1000 && pitch <= 10) {
			return 0.0007 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 15) {
			return 0.0012 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 20) {
			return 0.0017 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 30) {
			return 0.0025 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 45) {
			return 0.0041 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 60) {
			return 0.0075 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 75) {
			return 0.016 * (height / 500);
		}
		if (height >= 500 && height < 1000 && pitch <= 90) {
			return 0.096 * (height / 500);
		}

		if (height >= 1000 && height < 2000 && pitch <= 5) {
			return 0;
		}
		if (height >= 1000 && height < 2000 && pitch <= 10) {
			return 0.0015 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 15) {
			return 0.0022 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 20) {
			return 0.003 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 30) {
			return 0.0048 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 45) {
			return 0.0085 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 60) {
			return 0.015 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 75) {
			return 0.032 * (height / 1000);
		}
		if (height >= 1000 && height < 2000 && pitch <= 90) {
			return 0.096 * (height / 1000);
		}

		if (height >= 2000 && height < 3000 && pitch <= 5) {
			return 0;
		}
		if (height >= 2000 && height < 3000 && pitch <= 10) {
			return 0.0012*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 15) {
			return 0.0018*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 20) {
			return 0.0024*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 30) {
			return 0.0036*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 45) {
			return 0.0060*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 60) {
			return 0.010499999999999999*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 75) {
			return 0.022000000000000002*(1+(height+2000)/2000);
		}
		if (height >= 2000 && height < 3000 && pitch <= 90) {
			return 0.0576*(1+(height+2000)/2000);
		}

		if (height >= 3000 && height < 4000 && pitch <= 5) {
			return 0;
		}
		if (height >= 3000 && height < 4000 && pitch <= 10) {
			return 0.005;
		}
		if (height >= 3000 && height < 4000 && pitch <= 15) {
			return 0.007;
		}
		if (height >= 3000 && height < 4000 && pitch <= 20) {
			return 0.010;
		}
		if (height >= 3000 && height < 4000 && pitch <= 30) {
			return 0.015;
		}
		if (height >= 3000 && height < 4000 && pitch <= 45) {
			return 0.027;
		}
		if (height >= 3000 && height < 4000 && pitch <= 60) {
			return 0.049;
		}
		if (height >= 3000 && height < 4000 && pitch <= 75) {
			return 0.100;
		}
		if (height >= 3000 && height < 4000 && pitch <= 90) {
			return 0.134;
		}

		if (height >= 4000 && height < 7000 && pitch <= 5) {
			return 0;
		}
		if (height >= 4000 && height < 7000 && pitch <= 10) {
			return 0.009;
		}
		if (height >= 4000 && height < 7000 && pitch <= 15) {
			return 0.016;
		}
		if (height >= 4000 && height < 7000 && pitch <= 20) {
			return 0.027;
		}
		if (height >= 4000 && height < 7000 && pitch <= 30) {
			return 0.035;
		}
		if (height >= 4000 && height < 7000 && pitch <= 45) {
			return 0.058;
		}
		if (height >= 4000 && height < 7000 && pitch <= 60) {
			return 0.102;
		}
		if (height >= 4000 && height < 7000 && pitch <= 75) {
			return 0.232;
		}
		if (height >= 4000 && height < 7000 && pitch <= 90) {
			return 0.256;
		}

		if (height >= 7000 && height < 10000 && pitch <= 5) {
			return 0;
		}
		if (height >= 7000 && height < 10000 && pitch <= 10) {
			return 0.006;
		}
		if (height >= 7000 && height < 10000 && pitch <= 15) {
			return 0.013;
		}
		if (height >= 7000 && height < 10000 && pitch <= 20) {
			return 0.019;
		}
		if (height >= 7000 && height < 10000 && pitch <= 30) {
			return 0.034;
		}
		if (height >= 7000 && height < 10000 && pitch <= 45) {
			return 0.064;
		}
		if (height >= 7000 && height < 10000 && pitch <= 60) {
			return 0.110;
		}
		if (height >= 7000 && height < 10000 && pitch <= 75) {
			return 0.256;
		}
		if (height >= 7000 && height < 10000 && pitch <= 90) {
			return 0.512;
		}

		if (height >= 10000 && height < 15000 && pitch <= 5) {
			return 0;
		}
		if (height >= 10000 && height < 15000 && pitch <= 10) {
			return 0.010;
		}
		if (height >= 10000 && height < 15000 && pitch <= 15) {
			return 0.020;
		}
		if (height >= 10000 && height < 15000 && pitch <= 20) {
			return 0.030;
		}
		if (height >= 10000 && height < 15000 && pitch <= 30) {
			return 0.060;
		}
		if (height >= 10000 && height < 15000 && pitch <= 45) {
			return 0.090;
		}
		if (height >= 10000 && height < 15000 && pitch <= 60) {
			return 0.160;
		}
		if (height >= 10000 && height < 15000 && pitch <= 75) {
			return 0.370;
		}
		if (height >= 10000 && height < 15000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 15000 && height < 20000 && pitch <= 5) {
			return 0;
		}
		if (height >= 15000 && height < 20000 && pitch <= 10) {
			return 0.012;
		}
		if (height >= 15000 && height < 20000 && pitch <= 15) {
			return 0.026;
		}
		if (height >= 15000 && height < 20000 && pitch <= 20) {
			return 0.045;
		}
		if (height >= 15000 && height < 20000 && pitch <= 30) {
			return 0.080;
		}
		if (height >= 15000 && height < 20000 && pitch <= 45) {
			return 0.130;
		}
		if (height >= 15000 && height < 20000 && pitch <= 60) {
			return 0.260;
		}
		if (height >= 15000 && height < 20000 && pitch <= 75) {
			return 0.400;
		}
		if (height >= 15000 && height < 20000 && pitch <= 90) {
			return 0.620;
		}

		if (height >= 20000 && height < 25000 && pitch <= 5) {
			return 0;
		}
		if (height >= 20000 && height < 25000 && pitch <= 10) {
			return 0.0195;
		}
		if (height >= 20000 && height < 25000 && pitch <= 15) {
			return 0.039;
		}
		if (height >= 20000 && height < 25000 && pitch <= 20) {
			return 0.066;
		}
		if (height >= 20000 && height < 25000 && pitch <= 30) {
			return 0.1;
		}
		if (height >= 20000 && height < 25000 && pitch <= 45) {
			return 0.189;
		}
		if (height >= 20000 && height < 25000 && pitch <= 60) {
			return 0.33;
		}
		if (height >= 20000 && height < 25000 && pitch <= 75) {
			return 0.72;
		}
		if (height >= 20000 && height < 25000 && pitch <= 90) {
			return 1.44;
		}

		if (height >= 25000 && height < 30000 && pitch <= 5) {
			return 0;
		}
		if (height >= 25000 && height < 30000 && pitch <= 10) {
			return 0.02;
		}
		if (height >= 25000 && height < 30000 && pitch <= 15) {
			return 0.045;
		}
		if (height >= 25000 && height < 30000 && pitch <= 20) {
			return 0.07;
		}
		if (height >= 25000 && height < 30000 && pitch <= 30) {
			return 0.120;
		}
		if (height >= 25000 && height < 30000 && pitch <= 45) {
			return 0.220;
		}
		if (height >= 25000 && height < 30000 && pitch <= 60) {
			return 0.360;
		}
		if (height >= 25000 && height < 30000 && pitch <= 75) {
			return 0.720;
		}
		if (height >= 25000 && height < 30000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 30000 && height < 40000 && pitch <= 5) {
			return 0;
		}
		if (height >= 30000 && height < 40000 && pitch <= 10) {
			return 0.03;
		}
		if (height >= 30000 && height < 40000 && pitch <= 15) {
			return 0.055;
		}
		if (height >= 30000 && height < 40000 && pitch <= 20) {
			return 0.082;
		}
		if (height >= 30000 && height < 40000 && pitch <= 30) {
			return 0.150;
		}
		if (height >= 30000 && height < 40000 && pitch <= 45) {
			return 0.300;
		}
		if (height >= 30000 && height < 40000 && pitch <= 60) {
			return 0.500;
		}
		if (height >= 30000 && height < 40000 && pitch <= 75) {
			return 1.000;
		}
		if (height >= 30000 && height < 40000 && pitch <= 90) {
			return 1.440;
		}

		if (height >= 40000 && height < 100000 && pitch <= 5) {
			return 0;
		}
		if (height >= 40000 && height < 100000 && pitch <= 10) {
			return 0.035;
		}
		if (height >= 40000 && height < 100000 && pitch <= 15) {
			return 0.07;
		}
		if (height >= 40000 && height < 100000 && pitch <= 20) {
			return 0.1;
		}
		if (height >= 40000 && height < 100000 && pitch <= 30) {
			return 0.2;
		}
		if (height >= 40000 && height < 100000 && pitch <= 45) {
			return 0.35;
		}
		if (height >= 40000 && height < 100000 && pitch <= 60) {
			return 0.65;
		}
		if (height >= 40000 && height < 100000 && pitch <= 75) {
			return 1.3;
		}
		if (height >= 40000 && height < 100000 && pitch <= 90) {
			return 2.4;
		}

		if (height >= 100000 && height < 200000 && pitch <= 5) {
			return 0;
		}
		if (height >= 100000 && height < 200000 && pitch <= 10) {
			return 0.08;
		}
		if (height >= 100000 && height < 200000 && pitch <= 15) {
			return 0.14;
		}
		if (height >= 100000 && height < 200000 && pitch <= 20) {
			return 0.28;
		}
		if (height >= 100000 && height < 200000 && pitch <= 30) {
			return 0.5;
		}
		if (height >= 100000 && height < 200000 && pitch <= 45) {
			return 0.9;
		}
		if (height >= 100000 && height < 200000 && pitch <= 60) {
			return 1.6;
		}
		if (height >= 100000 && height < 200000 && pitch <= 75) {
			return 3.2;
		}
		if (height >= 100000 && height < 200000 && pitch <= 90) {
			return 5.4;
		}
		return 0;

	}


	// 更多配置
	private double getCaculateValue_bak(double height, double pitch) {

		// Coarser table. Its bands start at 1000 m, so any height below 1000 returns 0. The
		// 1000–5000, 5000–10000, 10000–20000 and 20000–40000 bands hold fixed values with no
		// height scaling, while the two top bands match the other tables.
		if (height >= 1000 && height < 5000 && pitch <= 5) {
			return 0;
		}
		if (height >= 1000 && height < 5000 && pitch <= 10) {
			return 0.002;
		}
		if (height >= 1000 && height < 5000 && pitch <= 15) {
			return 0.004;
		}
		if (height >= 1000 && height < 5000 && pitch <= 20) {
			return 0.005;
		}
		if (height >= 1000 && height < 5000 && pitch <= 30) {
			return 0.006;
		}
		if (height >= 1000 && height < 5000 && pitch <= 45) {
			return 0.012;
		}
		if (height >= 1000 && height < 5000 && pitch <= 60) {
			return 0.024;
		}
		if (height >= 1000 && height < 5000 && pitch <= 75) {
			return 0.048;
		}
		if (height >= 1000 && height < 5000 && pitch <= 90) {
			return 0.096;
		}

		if (height >= 5000 && height < 10000 && pitch <= 5) {
			return 0;
		}
		if (height >= 5000 && height < 10000 && pitch <= 10) {
			return 0.002;
		}
		if (height >= 5000 && height < 10000 && pitch <= 15) {
			return 0.004;
		}
		if (height >= 5000 && height < 10000 && pitch <= 20) {
			return 0.008;
		}
		if (height >= 5000 && height < 10000 && pitch <= 30) {
			return 0.016;
		}
		if (height >= 5000 && height < 10000 && pitch <= 45) {
			return 0.032;
		}
		if (height >= 5000 && height < 10000 && pitch <= 60) {
			return 0.064;
		}
		if (height >= 5000 && height < 10000 && pitch <= 75) {
			return 0.128;
		}
		if (height >= 5000 && height < 10000 && pitch <= 90) {
			return 0.256;
		}

		if (height >= 10000 && height < 20000 && pitch <= 5) {
			return 0;
		}
		if (height >= 10000 && height < 20000 && pitch <= 10) {
			return 0.006;
		}
		if (height >= 10000 && height < 20000 && pitch <= 15) {
			return 0.012;
		}
		if (height >= 10000 && height < 20000 && pitch <= 20) {
			return 0.024;
		}
		if (height >= 10000 && height < 20000 && pitch <= 30) {
			return 0.04;
		}
		if (height >= 10000 && height < 20000 && pitch <= 45) {
			return 0.080;
		}
		if (height >= 10000 && height < 20000 && pitch <= 60) {
			return 0.130;
		}
		if (height >= 10000 && height < 20000 && pitch <= 75) {
			return 0.260;
		}
		if (height >= 10000 && height < 20000 && pitch <= 90) {
			return 0.520;
		}

		if (height >= 20000 && height < 40000 && pitch <= 5) {
			return 0;
		}
		if (height >= 20000 && height < 40000 && pitch <= 10) {
			return 0.015;
		}
		if (height >= 20000 && height < 40000 && pitch <= 15) {
			return 0.030;
		}
		if (height >= 20000 && height < 40000 && pitch <= 20) {
			return 0.060;
		}
		if (height >= 20000 && height < 40000 && pitch <= 30) {
			return 0.100;
		}
		if (height >= 20000 && height < 40000 && pitch <= 45) {
			return 0.170;
		}
		if (height >= 20000 && height < 40000 && pitch <= 60) {
			return 0.300;
		}
		if (height >= 20000 && height < 40000 && pitch <= 75) {
			return 0.600;
		}
		if (height >= 20000 && height < 40000 && pitch <= 90) {
			return 1.200;
		}

		if (height >= 40000 && height < 100000 && pitch <= 5) {
			return 0;
		}
		if (height >= 40000 && height < 100000 && pitch <= 10) {
			return 0.035;
		}
		if (height >= 40000 && height < 100000 && pitch <= 15) {
			return 0.07;
		}
		if (height >= 40000 && height < 100000 && pitch <= 20) {
			return 0.1;
		}
		if (height >= 40000 && height < 100000 && pitch <= 30) {
			return 0.2;
		}
		if (height >= 40000 && height < 100000 && pitch <= 45) {
			return 0.35;
		}
		if (height >= 40000 && height < 100000 && pitch <= 60) {
			return 0.65;
		}
		if (height >= 40000 && height < 100000 && pitch <= 75) {
			return 1.3;
		}
		if (height >= 40000 && height < 100000 && pitch <= 90) {
			return 2.4;
		}

		if (height >= 100000 && height < 200000 && pitch <= 5) {
			return 0;
		}
		if (height >= 100000 && height < 200000 && pitch <= 10) {
			return 0.08;
		}
		if (height >= 100000 && height < 200000 && pitch <= 15) {
			return 0.14;
		}
		if (height >= 100000 && height < 200000 && pitch <= 20) {
			return 0.28;
		}
		if (height >= 100000 && height < 200000 && pitch <= 30) {
			return 0.5;
		}
		if (height >= 100000 && height < 200000 && pitch <= 45) {
			return 0.9;
		}
		if (height >= 100000 && height < 200000 && pitch <= 60) {
			return 1.6;
		}
		if (height >= 100000 && height < 200000 && pitch <= 75) {
			return 3.2;
		}
		if (height >= 100000 && height < 200000 && pitch <= 90) {
			return 5.4;
		}
		// Reached for heights below 1000 or from 200000 up, or for a pitch above 90.
		return 0;

	}

	/**
	 * Builds the single model layer this instance uses and the empty key map. It runs once, from
	 * the constructor.
	 */
	private void initModelTool() {

		layer = new Model3DLayer();
		layer.setMaitainConstantSize(true);
		layer.setSize(1000000);
		layer.setName("\u0123\ufffd\u0372\ufffd");

		modelMap = new HashMap<String, WWModel3D>();

		// The layer reaches the canvas only through this Utils call; no other method here adds it.
		Utils.insertBeforeLayerName(wwd, layer, "\u0123\ufffd\ufffd");
	}

	/**
	 * Adds one model at a fixed position at 1000 m the first time either unkeyed overload
	 * succeeds; later calls change nothing and still return true. Any exception while loading or
	 * adding prints its message and returns false.
	 */
	public boolean addModel(String path) {
		try {
			if (!isHas) {
				model = new WWModel3D(path, new Position(Angle.fromDegrees(38.21355130594258),
						Angle.fromDegrees(125.12839387213447), 1000));

				layer.addModel(model);

				wwd.redraw();
				// Set only after the model is in the layer, so a failed attempt does not block the
				// next one.
				isHas = true;
			}

			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}

	/**
	 * Same as the first overload, but with a caller-chosen position. isHas is shared, so once
	 * either overload has added a model, this one adds nothing.
	 */
	public boolean addModel(String path, double latitude, double longitude, double elevation) {
		try {
			if (!isHas) {
				model = new WWModel3D(path, new Position(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude), elevation));
				layer.addModel(model);

				wwd.redraw();
				isHas = true;
			}

			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}

	/**
	 * Adds a model under a key whatever isHas holds, and makes it the current model for
	 * startAnimater and startFly3. Exceptions print their message and return false.
	 */
	public boolean addModel(String key, String path, double latitude, double longitude, double elevation) {
		try {
			model = new WWModel3D(path, new Position(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude), elevation));
			// A repeated key replaces the map entry while the earlier model stays in the layer,
			// where removeModel and clearModel no longer reach it.
			modelMap.put(key, model);

			layer.addModel(model);

			wwd.redraw();

			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}

	/**
	 * Takes the keyed model out of the layer and then drops the key. The model field keeps
	 * pointing at it if it was the latest one added.
	 */
	public void removeModel(String key) {
		layer.removeModel(modelMap.get(key));
		modelMap.remove(key);
		wwd.redraw();
	}

	/**
	 * Clears only keyed models. A model added by an unkeyed overload is not in the map, so it
	 * stays in the layer, and isHas stays true.
	 */
	public void clearModel() {
		for (String key : modelMap.keySet()) {
			layer.removeModel(modelMap.get(key));
		}
		// The old map is replaced only after the loop has finished reading it.
		modelMap = new HashMap<String, WWModel3D>();
		wwd.redraw();
	}

	/**
	 * 50 ms ticks moving the current model 0.3 degrees east each, 6 degrees per second, keeping
	 * latitude and altitude. A flight or motion started earlier is stopped first.
	 */
	public void startAnimater() {
		quitFly();
		timer = new javax.swing.Timer(50, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (layer.isEnabled()) {
					// Reads the model's position afresh on each tick. This needs a model from
					// addModel; with model still null, the first enabled tick throws inside the
					// timer.
					model.setPosition(new Position(model.getPosition().getLatitude(),
							Angle.fromDegrees(model.getPosition().getLongitude().getDegrees() + 0.3),
							model.getPosition().getAltitude()));

					wwd.redraw();
				}
			}
		});

		timer.start();
	}

	/**
	 * Unlike quitFly, this leaves reUse, the mouse listeners and the installed view as they are,
	 * so stopping a startFly flight this way keeps flyView on the canvas.
	 */
	public void stopAnimater() {
		if (timer != null)
			timer.stop();
	}

	/**
	 * Same spherical formula as gps2d, but without its southward correction or printing. The
	 * result stays between -90 and 90, so a leg toward the south-east gives the same value as its
	 * mirror toward the north-east.
	 */
	private double computeHeading(double lat_a, double lng_a, double lat_b, double lng_b) {
		double d = 0;
		lat_a = lat_a * Math.PI / 180;
		lng_a = lng_a * Math.PI / 180;
		lat_b = lat_b * Math.PI / 180;
		lng_b = lng_b * Math.PI / 180;
		d = Math.sin(lat_a) * Math.sin(lat_b) + Math.cos(lat_a) * Math.cos(lat_b) * Math.cos(lng_b - lng_a);
		d = Math.sqrt(1 - d * d);
		d = Math.cos(lat_b) * Math.sin(lng_b - lng_a) / d;
		d = Math.asin(d) * 180 / Math.PI;
		return d;
	}

	public void pauseFly() {
		// The listeners come off on every call, even when no flight is running or the timer
		// belongs to startAnimater or startFly3.
		wwd.getInputHandler().removeMouseListener(mouseConsumer);
		wwd.getInputHandler().removeMouseMotionListener(motionConsumer);

		// Only a flight with flyView installed is stopped and marked for resumption; the progress
		// fields stay as they are.
		if (timer != null && wwd.getView() == flyView) {
			timer.stop();
			// Makes the next startFly call resume this flight instead of parsing a new route.
			reUse = 1;
			orbitView.copyViewState(flyView);
			wwd.setView(orbitView);
			wwd.redraw();
		}
	}

	public void resumeFly() {
		// Acts whenever timer is non-null. After startAnimater or startFly3 it also installs
		// flyView and takes the mouse.
		if (timer != null) {
			reUse = 0;
			wwd.getInputHandler().addMouseListener(mouseConsumer);
			wwd.getInputHandler().addMouseMotionListener(motionConsumer);
			wwd.setView(flyView);
			wwd.redraw();
			// The timer continues from currentPst, segment and to1 as pauseFly left them, so the
			// flight picks up at its next frame.
			timer.start();

		}
	}

	public void quitFly() {
		// Does nothing before the first start. Afterwards the timer object is stopped but kept, so
		// the progress fields and the timer stay in place.
		if (timer != null) {
			wwd.getInputHandler().removeMouseListener(mouseConsumer);
			wwd.getInputHandler().removeMouseMotionListener(motionConsumer);

			timer.stop();
			// Clearing reUse makes the next startFly parse a fresh route instead of resuming.
			reUse = 0;
			// Only a startFly flight installs flyView; after startAnimater or startFly3 the
			// current view is kept.
			if (wwd.getView() == flyView) {
				orbitView.copyViewState(flyView);
				wwd.setView(orbitView);
			}
			wwd.redraw();
		}
	}

	/**
	 * Walks the current model along orbitPos, moving speed degrees along the larger axis every 10
	 * ms at a fixed 1000 m and ignoring the list's altitudes. After the last leg, j returns to 0,
	 * so the model heads back toward orbitPos.get(1). It keeps looping until another start,
	 * stopAnimater or quitFly.
	 */
	public void startFly3(final List<Position> orbitPos, final double speed) {
		j = 0;
		// Stops an earlier flight or motion, as startFly does.
		quitFly();

		timer = new javax.swing.Timer(10, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (layer.isEnabled()) {
					// Direction code from where the model is before the move; a different code
					// after the move means the target point was passed. orbitPos needs at least two
					// points, or get(j + 1) throws on the first tick.
					int vt = getDirection(pos == null ? orbitPos.get(j) : pos, orbitPos.get(j + 1));

					// The first tick starts from the list's first point; later ticks start from
					// wherever the previous step left the model.
					if (pos == null) {
						pos = getNewPosition(orbitPos.get(j), orbitPos.get(j + 1), speed, 1000);
					} else {
						pos = getNewPosition(pos, orbitPos.get(j + 1), speed, 1000);
					}

					// Needs a model from addModel, or this throws inside the timer.
					model.setPosition(pos);

					wwd.redraw();
					System.out.println("vt:" + vt);

					// A step can overshoot the target, and the overshoot is kept. Example: at
					// longitude 0.995 heading east to 1 on one latitude with speed 0.01, the code
					// is 4 before the step and 3 after it lands on 1.005, so the walk moves to the
					// next leg.
					if (vt != getDirection(pos, orbitPos.get(j + 1))) {
						// j stops at size - 2 so that get(j + 1) stays inside the list; any other
						// value wraps back to the first leg.
						if (j < orbitPos.size() - 2) {
							j++;
							System.out.println(j + ":" + orbitPos.size());
						} else {
							j = 0;
						}
					}

				}
			}
		});

		timer.start();
	}

	/**
	 * Direction from start to end: 1 south-west, 2 south-east or due south, 3 north-west or due
	 * west, 4 north-east, due north, due east or the same point, so passing a point on a leg along
	 * one latitude or longitude changes the code too. Example: start (10, 20) and end (9, 21)
	 * give 2.
	 */
	private int getDirection(Position startPos, Position endPos) {
		int v = 0;

		if (startPos.getLatitude().getDegrees() > endPos.getLatitude().getDegrees()
				&& startPos.getLongitude().getDegrees() > endPos.getLongitude().getDegrees()) {
			v = 1;
		} else if (startPos.getLatitude().getDegrees() > endPos.getLatitude().getDegrees()
				&& startPos.getLongitude().getDegrees() <= endPos.getLongitude().getDegrees()) {
			v = 2;
		} else if (startPos.getLatitude().getDegrees() <= endPos.getLatitude().getDegrees()
				&& startPos.getLongitude().getDegrees() > endPos.getLongitude().getDegrees()) {
			v = 3;
		} else {
			v = 4;
		}

		return v;
	}

	private Position getNewPosition(Position startPos, Position endPos, double step, double elevation) {
		// Moves startPos toward endPos by step degrees along whichever axis changes more, and the
		// other axis by the matching proportion.
		// Example: from (0, 0) toward (2, 1) the slope is 2, so a step of 0.01 lands at (0.01,
		// 0.005).
		Position posT = null;

		// Equal longitudes include identical points. These take the else branch and step south by
		// step.
		if (startPos.getLongitude().getDegrees() == endPos.getLongitude().getDegrees()) {
			if (startPos.getLatitude().getDegrees() < endPos.getLatitude().getDegrees()) {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() + step),
						startPos.getLongitude(), elevation);
			} else {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() - step),
						startPos.getLongitude(), elevation);
			}
		} else if (startPos.getLatitude().getDegrees() == endPos.getLatitude().getDegrees()) {
			// Same latitude: only longitude moves, by the full step, toward the target.
			if (startPos.getLongitude().getDegrees() < endPos.getLongitude().getDegrees()) {
				posT = new Position(startPos.getLatitude(),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() + step), elevation);
			} else {
				posT = new Position(startPos.getLatitude(),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() - step), elevation);
			}
		} else if (startPos.getLatitude().getDegrees() > endPos.getLatitude().getDegrees()
				&& startPos.getLongitude().getDegrees() > endPos.getLongitude().getDegrees()) {
			// In every diagonal branch the slope is built as a positive latitude-per-longitude
			// ratio and the branch sets the signs of the moves. Above 1, latitude moves the full
			// step; otherwise longitude does. A diagonal step is therefore longer than step, up to step·√2
			// at slope 1.
			double slope = (endPos.getLatitude().getDegrees() - startPos.getLatitude().getDegrees())
					/ (endPos.getLongitude().getDegrees() - startPos.getLongitude().getDegrees());

			if (slope > 1) {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() - step),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() - step / slope), elevation);
			} else {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() - step * slope),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() - step), elevation);
			}
		} else if (startPos.getLatitude().getDegrees() > endPos.getLatitude().getDegrees()
				&& startPos.getLongitude().getDegrees() < endPos.getLongitude().getDegrees()) {
			double slope = (startPos.getLatitude().getDegrees() - endPos.getLatitude().getDegrees())
					/ (endPos.getLongitude().getDegrees() - startPos.getLongitude().getDegrees());

			// Example: from (1, 0) toward (0, 2) the slope is 0.5, so a step of 0.01 lands at
			// (0.995, 0.01).
			if (slope > 1) {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() - step),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() + step / slope), elevation);
			} else {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() - step * slope),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() + step), elevation);
			}
		} else if (startPos.getLatitude().getDegrees() < endPos.getLatitude().getDegrees()
				&& startPos.getLongitude().getDegrees() > endPos.getLongitude().getDegrees()) {
			double slope = (endPos.getLatitude().getDegrees() - startPos.getLatitude().getDegrees())
					/ (startPos.getLongitude().getDegrees() - endPos.getLongitude().getDegrees());

			// Example: from (0, 1) toward (3, 0) the slope is 3, so a step of 0.03 lands at (0.03,
			// 0.99).
			if (slope > 1) {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() + step),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() - step / slope), elevation);
			} else {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() + step * slope),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() - step), elevation);
			}
		} else {
			double slope = (startPos.getLatitude().getDegrees() - endPos.getLatitude().getDegrees())
					/ (startPos.getLongitude().getDegrees() - endPos.getLongitude().getDegrees());

			if (slope > 1) {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() + step),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() + step / slope), elevation);
			} else {
				posT = new Position(Angle.fromDegrees(startPos.getLatitude().getDegrees() + step * slope),
						Angle.fromDegrees(startPos.getLongitude().getDegrees() + step), elevation);
			}
		}

		// Always non-null, because the branches cover every pair of positions.
		return posT;
	}

	// 更具航点，画轨迹线
	public void drawOrbit(List<Position> orbitPos) {
		// Each call builds and appends a new layer named flyLine, so a second call draws another
		// line on top instead of replacing the first. Nothing in this class removes these layers.
		RenderableLayer renderableLayer = new RenderableLayer();
		renderableLayer.setName("flyLine");

		ShapeAttributes orbitAttributes = new BasicShapeAttributes();
		orbitAttributes.setOutlineMaterial(new Material(Color.yellow));
		orbitAttributes.setOutlineWidth(3);

		// The line uses the positions exactly as given, with none of the lead-in or duplicate
		// handling that setFly and startFly apply.
		Path path = new Path(orbitPos);
		path.setAttributes(orbitAttributes);

		path.setVisible(true);
		// Rhumb-line segments keep a constant compass bearing between each pair of points.
		path.setPathType(AVKey.RHUMB_LINE);
		path.setFollowTerrain(true);
		path.setTerrainConformance(10);
		path.setDrawVerticals(true);

		renderableLayer.addRenderable(path);

		// Appended after every existing layer, including the model layer.
		wwd.getModel().getLayers().add(renderableLayer);
		wwd.redraw();
	}
}
