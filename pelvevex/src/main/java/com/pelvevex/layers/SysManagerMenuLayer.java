/*
 * Draws eleven image buttons as screen annotations on a World Wind window and turns left clicks on
 * them into JavaScript calls on the page hosting the applet. Five 48-pixel buttons form a
 * left-hand column, and six 27-pixel buttons form a horizontal row placed from the viewport
 * height. The render method stores the last viewport size and calls initialize again whenever that
 * size changes, so every button is rebuilt from the current width and height. The layer registers
 * itself as a select listener, and selected maps the clicked annotation to a function name and a
 * single string argument.
 */
package com.pelvevex.layers;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.AnnotationAttributes;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.ScreenAnnotation;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import netscape.javascript.JSObject;

public class SysManagerMenuLayer extends RenderableLayer implements SelectListener
{
	/**
	 * Cast to Component in selected to change the cursor, so it must be an AWT component as well
	 * as a WorldWindow.
	 */
	protected WorldWindow wwd;
	/**
	 * Handle used by JSObject.getWindow to reach the hosting page's JavaScript window.
	 */
	private Applet applet = null;

	protected ScreenAnnotation queryAnnotation;
	protected ScreenAnnotation layerAnnotation;
	protected ScreenAnnotation analyseAnnotation; //空间分析
	protected ScreenAnnotation infoAnnotation;
	protected ScreenAnnotation systemAnnotation;
	protected ScreenAnnotation resetAnnotation;
	protected ScreenAnnotation outAnnotation;
	protected ScreenAnnotation inAnnotation;
	protected ScreenAnnotation panAnnotation;
	protected ScreenAnnotation overviewAnnotation;
	protected ScreenAnnotation screenAnnotation;
	protected Dimension size;
	
	// Dragging state.
	protected boolean draggingComponent = false;
	protected boolean draggingLayer = false;
	protected Point dragRefCursorPoint;
	protected Point dragRefPoint;
	protected int dragRefIndex = -1;
	protected Color dragColor = Color.RED;
	/**
	 * Last viewport size seen by render; both are zero until the first render, so the layout built
	 * from the constructor uses zero and is replaced once render sees a real viewport size.
	 */
	protected double height = 0d;
	protected double width = 0d;

	public SysManagerMenuLayer(WorldWindow wwd, Applet applet)
	{
		this.wwd = wwd;
		this.applet = applet;
		this.wwd.addSelectListener(this);
		// Runs after wwd is assigned because initialize ends with wwd.redraw().
		initialize();
	}

	/**
	 * Rebuilds every button from the current height and width; called from the constructor and
	 * again from render on each size change.
	 */
	protected void initialize()
	{
		// Set up the common attributes for screen annotations.
		AnnotationAttributes ca = new AnnotationAttributes();
		ca.setAdjustWidthToText("gov.nasa.worldwind.avkey.SizeFixed");
		ca.setInsets(new Insets(0, 0, 0, 0));
		ca.setBorderWidth(0); //设置注释边框的大小为0
		ca.setCornerRadius(0);
		ca.setSize(new Dimension(48, 48));//设置注释图片的大小
		ca.setBackgroundColor(new Color(0, 0, 0, 0));//完全透明图片框
		ca.setScale(1d);//设置比例
		// Left column is centred vertically; the top row sits near the top edge, centred horizontally.
		int height1 = (int) ((height - 300d) * 0.5);
		int width1 = 50;

		int height2 = (int) (height - 30d);
		int width2 = (int) ((width - 200d) * 0.5);
		// Clearing first keeps repeated calls from piling up duplicate buttons in the layer.
		this.removeAllRenderables();
		queryAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		queryAnnotation.getAttributes().setImageSource("com/reebotoo/images/CX.png");
		queryAnnotation.getAttributes().setDrawOffset(new Point(width1, height1+220));
		this.addRenderable(queryAnnotation);
		
		layerAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		layerAnnotation.getAttributes().setImageSource("com/reebotoo/images/TCKZ.png");
		layerAnnotation.getAttributes().setDrawOffset(new Point(width1, height1+165));
		this.addRenderable(layerAnnotation);
		
		analyseAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		analyseAnnotation.getAttributes().setImageSource("com/reebotoo/images/KJFX.png");
		analyseAnnotation.getAttributes().setDrawOffset(new Point(width1, height1+110));
		this.addRenderable(analyseAnnotation);
		
		infoAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		infoAnnotation.getAttributes().setImageSource("com/reebotoo/images/SSXX.png");
		infoAnnotation.getAttributes().setDrawOffset(new Point(width1, height1+55));
		this.addRenderable(infoAnnotation);
		
		systemAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		systemAnnotation.getAttributes().setImageSource("com/reebotoo/images/XTGL.png");
		systemAnnotation.getAttributes().setDrawOffset(new Point(width1, height1));
		this.addRenderable(systemAnnotation);
		
		
		resetAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		resetAnnotation.getAttributes().setImageSource("com/reebotoo/images/reset.png");
		resetAnnotation.getAttributes().setDrawOffset(new Point(width2, height2));
		// Replaces the shared 48 by 48 size with 27 by 27; the 30-pixel step between row buttons
		// leaves a 3-pixel gap.
		resetAnnotation.getAttributes().setSize(new Dimension(27, 27));//设置注释图片的大小
		this.addRenderable(resetAnnotation);
		//添加复位按钮
		
		outAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		outAnnotation.getAttributes().setImageSource("com/reebotoo/images/out.png");
		outAnnotation.getAttributes().setDrawOffset(new Point(width2+30, height2));
		outAnnotation.getAttributes().setSize(new Dimension(27, 27));//设置注释图片的大小
		this.addRenderable(outAnnotation);
		
		inAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		inAnnotation.getAttributes().setImageSource("com/reebotoo/images/in.png");
		inAnnotation.getAttributes().setDrawOffset(new Point(width2+60, height2));
		inAnnotation.getAttributes().setSize(new Dimension(27, 27));//设置注释图片的大小
		this.addRenderable(inAnnotation);
		
		panAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		panAnnotation.getAttributes().setImageSource("com/reebotoo/images/pan.png");
		panAnnotation.getAttributes().setDrawOffset(new Point(width2+90, height2));
		panAnnotation.getAttributes().setSize(new Dimension(27, 27));//设置注释图片的大小
		this.addRenderable(panAnnotation);
		
		overviewAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		overviewAnnotation.getAttributes().setImageSource("com/reebotoo/images/overview.png");
		overviewAnnotation.getAttributes().setDrawOffset(new Point(width2+120, height2));
		overviewAnnotation.getAttributes().setSize(new Dimension(27, 27));//设置注释图片的大小
		this.addRenderable(overviewAnnotation);
		
		screenAnnotation = new ScreenAnnotation("", new Point(0, 0), ca);
		screenAnnotation.getAttributes().setImageSource("com/reebotoo/images/screen.png");
		screenAnnotation.getAttributes().setDrawOffset(new Point(width2+150, height2));
		screenAnnotation.getAttributes().setSize(new Dimension(27, 27));//设置注释图片的大小
		this.addRenderable(screenAnnotation);
		
		// Requests a new frame so the rebuilt buttons are drawn.
		this.wwd.redraw();
	}

	@Override
	public void render(DrawContext dc)
	{
		// Re-layout the buttons whenever the viewport size changes.
		if(this.height != dc.getView().getViewport().getHeight() || this.width != dc.getView().getViewport().getWidth())
		{
			height = dc.getView().getViewport().getHeight();
			width = dc.getView().getViewport().getWidth();
			// Rebuilt before super.render so this same frame already draws the new positions.
			this.initialize();
		}
		super.render(dc);
	}

	public void selected(SelectEvent event)
	{
		// A rollover event restores the default cursor; every other select action sets the hand
		// cursor.
		if (event.getEventAction().equals(SelectEvent.ROLLOVER))
		{
			((Component)wwd).setCursor(Cursor.getDefaultCursor());
		}else{
			((Component)wwd).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		// Only left clicks are forwarded; all other actions end after the cursor update.
		if (event.getEventAction().equals(SelectEvent.LEFT_CLICK))
		{
			// JSObject.call takes its arguments as an array, here exactly one string naming the
			// panel or action.
			Object[] obj = new Object[1];
			String method = "";
			
			// Each test compares the top picked object by identity with one button; an event with
			// no picked objects matches none of them and leaves method empty.
			if (event.hasObjects() && event.getTopObject() == this.queryAnnotation)
			{
				obj[0] = "queryDiv";
				method = "showLeftMenu";
			}
			if (event.hasObjects() && event.getTopObject() == this.layerAnnotation)
			{
				obj[0] = "layerDiv";
				method = "showLeftMenu";
			}
			if (event.hasObjects() && event.getTopObject() == this.analyseAnnotation)
			{
				obj[0] = "spatialAnalyseDiv";
				method = "showLeftMenu";
			}
			if (event.hasObjects() && event.getTopObject() == this.infoAnnotation)
			{
				obj[0] = "infoDiv";
				method = "showLeftMenu";
			}
			if (event.hasObjects() && event.getTopObject() == this.systemAnnotation)
			{
				obj[0] = "systemManageDiv";
				method = "showLeftMenu";
			}
			
			// The row buttons all call the same topControls function and differ only in the action
			// string passed.
			if (event.hasObjects() && event.getTopObject() == this.resetAnnotation)
			{
				obj[0] = "reset";
				method = "topControls";
			}
			if (event.hasObjects() && event.getTopObject() == this.outAnnotation)
			{
				obj[0] = "out";
				method = "topControls";
			}
			if (event.hasObjects() && event.getTopObject() == this.inAnnotation)
			{
				obj[0] = "in";
				method = "topControls";
			}
			if (event.hasObjects() && event.getTopObject() == this.panAnnotation)
			{
				obj[0] = "pan";
				method = "topControls";
			}
			if (event.hasObjects() && event.getTopObject() == this.overviewAnnotation)
			{
				obj[0] = "overview";
				method = "topControls";
			}
			if (event.hasObjects() && event.getTopObject() == this.screenAnnotation)
			{
				obj[0] = "screen";
				method = "topControls";
			}
			// Forward the click to the hosting page's JavaScript.
			if(method != "")
			{
				// The page window is looked up on every click; for example, clicking the layer
				// button calls showLeftMenu("layerDiv").
				JSObject window = JSObject.getWindow(applet);
				window.call(method, obj);
			}
		}
	}
    
};
