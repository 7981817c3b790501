/*
 * Wraps a WorldWind MeasureTool for drawing lines and shapes on the globe and feeds the drawn path
 * to a terrain-profile layer. The constructor configures the tool once and adds the profile layer;
 * startQuery picks the shape, arms the tool and adds a key listener that deletes the last point on
 * "d", and stopQueryTool disarms it, removes that listener and returns control-point positions as
 * JSON text. Two property listeners share the tool's events: one redraws the profile when
 * positions change, the other swaps the cursor when the armed state changes.
 */
package com.pelvevex.applet.option;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.layers.TerrainProfileLayer;
import gov.nasa.worldwind.util.UnitsFormat;
import gov.nasa.worldwind.util.measure.MeasureTool;
import gov.nasa.worldwind.util.measure.MeasureToolController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * 测量与标注工具类
 * 
 * 
 */
public final class QueryToolOption {

	/**
	 * wwd 球体窗体类.
	 */
	private WorldWindowGLCanvas wwd = null;

	/**
	 * measureTool 测量类.
	 */
	private MeasureTool measureTool = null;

	/**
	 * profile 地形截面类.
	 */
	private TerrainProfileLayer profile = new TerrainProfileLayer();

	/**
	 * measureToolListener 测量属性监听器.
	 */
	private PropertyChangeListener measureToolListener = new MeasureToolListener();

	/**
	 * removePointListener 删除点监听器.
	 */
	private KeyListener removePointListener;

	/**
	 * Gets the measure tool.
	 * 
	 * @return the measureTool
	 */
	public MeasureTool getMeasureTool() {
		return measureTool;
	}

	/**
	 * Sets the measure tool.
	 * 
	 * @param measureTool
	 *            the measureTool to set
	 */
	public void setMeasureTool(MeasureTool measureTool) {
		this.measureTool = measureTool;
	}

	/**
	 * 构造函数.
	 * 
	 * @param wwd
	 *            地球窗体
	 */
	public QueryToolOption(WorldWindowGLCanvas wwd) {
		this.wwd = wwd;

		// 初始化属性
		initMeasureTool();
	}

	/**
	 * 初始化.
	 */
	private void initMeasureTool() {

		if (measureTool == null) {
			measureTool = new MeasureTool(wwd);
			measureTool.setController(new MeasureToolController());
			// measureToolListener is set where it is declared, which runs before the constructor
			// body, so it is not null here.
			measureTool.addPropertyChangeListener(measureToolListener);

			// Run once with no positions, this hides the profile until at least two points exist.
			this.updateProfile(measureTool);
			measureTool.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Position events are left to measureToolListener, so this branch does
					// nothing.
					if (event.getPropertyName().equals(MeasureTool.EVENT_POSITION_ADD)
							|| event.getPropertyName().equals(MeasureTool.EVENT_POSITION_REMOVE)
							|| event.getPropertyName().equals(MeasureTool.EVENT_POSITION_REPLACE)) {
					} else if (event.getPropertyName().equals(MeasureTool.EVENT_ARMED)) {
						if (measureTool.isArmed()) {
							wwd.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
						} else {
							wwd.setCursor(Cursor.getDefaultCursor());
						}

					} else if (event.getPropertyName().equals(MeasureTool.EVENT_METRIC_CHANGED)) {
						updateMetric();
					}
				}
			});

			measureTool.setPathType(AVKey.LINEAR);

			// 设置单位
			measureTool.getUnitsFormat().setLengthUnits(UnitsFormat.METERS);
			measureTool.getUnitsFormat().setAreaUnits(UnitsFormat.SQUARE_METERS);

			measureTool.setFollowTerrain(true);
			measureTool.setShowControlPoints(false);

			// use rubber-banding by default
			measureTool.getController().setUseRubberBand(true);
			measureTool.getController().setFreeHand(true);

			// 更高级的属性
			measureTool.setShowAnnotation(false);

			// The int is packed RGB, giving red 0, green 0, blue 133; the fill halves each channel
			// and uses 50% alpha, about (0, 0, 0.26, 0.5).
			Color c = new Color(0x85);
			measureTool.setLineColor(Color.ORANGE);
			Color fill = new Color(c.getRed() / 255f * 0.5f, c.getGreen() / 255f * 0.5f, c.getBlue() / 255f * 0.5f, 0.5f);
			measureTool.setFillColor(fill);

			measureTool.getControlPointsAttributes().setBackgroundColor(Color.green);

			measureTool.getAnnotationAttributes().setTextColor(Color.CYAN);

			/** 画点的颜色 */
			measureTool.setShowControlPoints(true);
			// These later calls decide the final state: control points are shown, with a red
			// background.
			measureTool.getControlPointsAttributes().setBackgroundColor(Color.red);

		}
		// Configure the terrain profile to follow the measured path.
		// 在右下角显示地形截面

		profile.setEventSource(wwd);

		// FOLLOW_PATH draws the profile along the positions that updateProfile passes in.
		profile.setFollow(TerrainProfileLayer.FOLLOW_PATH);

		profile.setShowProfileLine(false);
		wwd.getModel().getLayers().add(profile);

		// The listener is built once, so the remove-then-add in startQuery always handles the same
		// instance.
		removePointListener = new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				// Either "d" or "D" triggers it, because the check ignores case.
				if ("d".equalsIgnoreCase(String.valueOf(e.getKeyChar()))) {
					removePoint();

				}
			}
		};
	}

	/**
	 * start Query tool.
	 * 
	 * @param item
	 *            the shape type
	 */
	public void startQuery(String item) {
		clearQuery();
		// An unrecognised item leaves the previous shape type in place but still clears and arms
		// the tool.
		if (item.equals("Line")) {
			measureTool.setMeasureShapeType(MeasureTool.SHAPE_LINE);
		} else if (item.equals("Path")) {
			measureTool.setMeasureShapeType(MeasureTool.SHAPE_PATH);
		} else if (item.equals("Polygon"))
			measureTool.setMeasureShapeType(MeasureTool.SHAPE_POLYGON);
		else if (item.equals("Circle"))
			measureTool.setMeasureShapeType(MeasureTool.SHAPE_CIRCLE);
		else if (item.equals("Ellipse"))
			measureTool.setMeasureShapeType(MeasureTool.SHAPE_ELLIPSE);
		else if (item.equals("Square"))
			measureTool.setMeasureShapeType(MeasureTool.SHAPE_SQUARE);
		else if (item.equals("Rectangle"))
			measureTool.setMeasureShapeType(MeasureTool.SHAPE_QUAD);

		measureTool.setArmed(true);
		// The key listener is added here, once however often this is called, and removed in
		// stopQueryTool.
		wwd.getInputHandler().removeKeyListener(removePointListener);
		wwd.getInputHandler().addKeyListener(removePointListener);
	}

	/**
	 * stop query Tool.
	 * 
	 * @return the query tool
	 */
	public String stopQueryTool() {
		if (measureTool != null)
			measureTool.setArmed(false);
		ArrayList points = measureTool.getControlPoints();
		List pointsList = new ArrayList();
		for (int i = 1; i < points.size(); i++) {
			MeasureTool.ControlPoint point = (MeasureTool.ControlPoint) points.get(i);
			pointsList.add("{\"latitude\":\"" + point.getPosition().getLatitude().getDegrees() + "\",\"longitude\":\""
					+ point.getPosition().getLongitude().getDegrees() + "\"}");
		}
		wwd.getInputHandler().removeKeyListener(removePointListener);
		// List.toString joins the entries inside brackets with ", ", for example
		// [{"latitude":"1.0","longitude":"2.0"}]; with no entries it returns "[]".
		return pointsList.toString();
	}

	/**
	 * Clear query.
	 */
	public void clearQuery() {
		if (measureTool != null)
			measureTool.clear();
	}

	/**
	 * removePoint 方法.
	 */
	private void removePoint() {
		if (measureTool != null)
			measureTool.removeControlPoint();
	}

	/**
	 * pause Query.
	 */
	public void pauseQuery() {
		// Toggles the armed state, and the cursor is set to match it directly here as well.
		measureTool.setArmed(measureTool.isArmed() ? false : true);
		wwd.setCursor(!measureTool.isArmed() ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/**
	 * updates the profile plot.
	 * 
	 * @param mt
	 *            Measure Tool.
	 */
	private void updateProfile(MeasureTool mt) {
		ArrayList positions = mt.getPositions();
		// A profile needs at least two positions; with one or none it is hidden.
		if (positions != null && positions.size() > 1) {
			profile.setPathPositions(positions);
			profile.setEnabled(true);
		} else {
			profile.setEnabled(false);
		}
		wwd.redraw();
	}

	/**
	 * Update metric.
	 */
	private void updateMetric() {
		 double value = measureTool.getLength();
		 value = measureTool.getArea();
		 value = measureTool.getHeight();
	}

	/**
	 * Gets the length.
	 * 
	 * @return the length
	 */
	public double getLength() {
		return this.measureTool.getLength();
	}

	/**
	 * MeasureToolListener 测量工具监听器用来更新图层和参数
	 */
	private class MeasureToolListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent event) {
			// The source is cast to MeasureTool because this listener is registered only on the
			// measure tool.
			if (event.getPropertyName().equals(MeasureTool.EVENT_POSITION_ADD) || event.getPropertyName().equals(MeasureTool.EVENT_POSITION_REMOVE)
					|| event.getPropertyName().equals(MeasureTool.EVENT_POSITION_REPLACE)) {
				updateProfile((MeasureTool) event.getSource());

			}
		}
	}
}
