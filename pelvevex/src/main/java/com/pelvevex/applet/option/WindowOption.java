/*
 * Bridges page JavaScript and the globe view through a JSObject. A left click reports the clicked
 * latitude and longitude to a named page function, and set2DCenter pushes the view centre back
 * through setCenter. The other methods reset heading or pitch, move the eye, set vertical
 * exaggeration and assign a sector to a named layer. Only one click listener is kept at a time,
 * held in mouseListener.
 */
package com.pelvevex.applet.option;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.view.BasicView;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import netscape.javascript.JSObject;

public class WindowOption {
	private WorldWindowGLCanvas wwd = null;
	private JSObject window = null;
	public MouseListener mouseListener = null;

	public WindowOption(WorldWindowGLCanvas wwd, JSObject win) {
		this.wwd = wwd;
		this.window = win;
	}

	/**
	 * 为当前窗口添加点击事件
	 * 
	 * @param callback 回调事件
	 */
	public void addMouseClickListener(final String callback) {
		// Only one click callback should be active.
		if (mouseListener != null) {
			wwd.getInputHandler().removeMouseListener(mouseListener);
		}
		// The crosshair marks pick mode until removeMouseClickListener restores the default
		// cursor.
		wwd.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		wwd.getInputHandler().addMouseListener(mouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mouseEvent) {
				// Reacts only to the left button, and only when the pointer is over the globe so
				// that a current position exists.
				if (mouseEvent.getButton() == MouseEvent.BUTTON1 && wwd.getCurrentPosition() != null) {
					Position curPos = wwd.getCurrentPosition();
					// callback names a page function. It receives latitude then longitude as quoted
					// strings, e.g. callback('30.5','120.1').
					window.eval(callback + "('" + curPos.getLatitude().getDegrees() + "','" + curPos.getLongitude().getDegrees() + "');");
					// Marks the event consumed so later listeners that check it can skip it.
					mouseEvent.consume();
				}
			}
		});
	}

	/**
	 * 移除鼠标点击事件
	 */
	public void removeMouseClickListener() {
		// mouseListener is not cleared here, so calling this again repeats the removal and the
		// cursor reset.
		if (mouseListener != null) {
			wwd.getInputHandler().removeMouseListener(mouseListener);
			wwd.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * 获取中心点坐标，通过回调函数setCenter(x,y,zoom)返回
	 */
	public void set2DCenter() {
		Position pst = ((BasicView) wwd.getView()).getCenterPosition();
		// Both casts need an orbit-style view. Arguments come as longitude, latitude, zoom, e.g.
		// setCenter(120.1,30.5,15000.0), the opposite order to the click callback.
		this.window.eval("setCenter(" + pst.getLongitude().degrees + "," + pst.getLatitude().degrees + "," + ((BasicOrbitView) (this.wwd.getView())).getZoom() + ");");
	}

	/**
	 * 回北
	 */
	public void setNorth() {
		this.wwd.getView().setHeading(Angle.fromDegrees(0));
		this.wwd.redraw();
	}

	/**
	 * 回正
	 */
	public void setVertical() {
		this.wwd.getView().setPitch(Angle.fromDegrees(0));
		this.wwd.redraw();
	}

	/**
	 * 设置三维中心
	 */
	public void set3DCenter(double x, double y, double z) {
		// x is longitude and y is latitude in degrees, and z is the eye elevation. Pitch and
		// heading are then zeroed so the view looks straight down with north up.
		this.wwd.getView().setEyePosition(new Position(Angle.fromDegrees(y), Angle.fromDegrees(x), z));
		this.wwd.getView().setPitch(Angle.fromDegrees(0));
		this.wwd.getView().setHeading(Angle.fromDegrees(0));
		this.wwd.redraw();
	}

	/**
	 * 设置夸张系数
	 */
	public void setVerticalExaggeration(double ratio) {
		this.wwd.getSceneController().setVerticalExaggeration(ratio);
	}

	/**
	 * 设置图层范围
	 */
	public void setExtentByLayerName(float minx, float miny, float maxx, float maxy, String layerName) {
		// miny and maxy become the latitude bounds, minx and maxx the longitude bounds. A missing
		// layer name throws here.
		this.wwd.getModel().getLayers().getLayerByName(layerName).setValue("gov.nasa.worldwind.avKey.Sector", new Sector(Angle.fromDegrees(miny), Angle.fromDegrees(maxy), Angle.fromDegrees(minx), Angle.fromDegrees(maxx)));
	}

}
