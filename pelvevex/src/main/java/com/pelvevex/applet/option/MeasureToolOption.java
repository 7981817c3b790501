/*
 * Runs interactive measurements on a WorldWind canvas: length and area through WorldWind's
 * MeasureTool, plus hand-built tools for route distance, extruded volume, height difference,
 * polygon outlines sent to page script, and slope with aspect. Each hand-built start method sets a
 * mode flag, clears the shared positions list, enables layers and registers a new click adapter on
 * the canvas input handler, and all but polygonAnalysis also register a motion adapter. In most
 * modes clicks add vertices, mouse moves keep the last vertex under the cursor, and a double click
 * ends the round. Draw helpers rebuild shapes in measureLayer and one labelled placemark in
 * textLayer, and stopMeasure removes the adapters held in the fields and empties the layers.
 */
package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.AirspaceLayer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.TerrainProfileLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.MultiResolutionPath;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.PointPlacemark;
import gov.nasa.worldwind.render.PointPlacemarkAttributes;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.airspaces.Polygon;
import gov.nasa.worldwind.util.WWUtil;
import gov.nasa.worldwind.util.measure.MeasureTool;
import gov.nasa.worldwind.util.measure.MeasureToolController;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import netscape.javascript.JSObject;

public final class MeasureToolOption 
{
	/**
	 * The canvas everything draws on; its input handler receives every adapter this class
	 * registers, and its current position supplies each picked point.
	 */
	private WorldWindowGLCanvas wwd = null;
	/**
	 * Holds the measured shapes; each draw step empties it before adding, so only the current
	 * round's shapes remain.
	 */
	protected RenderableLayer measureLayer;//测量图形
    /**
     * Holds the result label; every writer calls removeAllRenderables first, so at most one
     * placemark shows at a time.
     */
    protected RenderableLayer textLayer;
     
	/**
	 * Mode flags checked by the hand-built adapters, so an adapter still registered does nothing
	 * once stopMeasure clears its flag; polygonAnalysis and startMeasureSlope also run under
	 * isMeasureVolume.
	 */
	protected boolean isMeasureDistance;//测量距离
	protected boolean isMeasureVolume;//测量体积
	protected boolean isMeasureHeight;//测量高度
	protected boolean isMeasureSlope;//测量坡度
	/**
	 * Round state with two meanings: in the hand-built modes it is true while a round is under way
	 * and lets mouse moves drag the last vertex; in the MeasureTool mode it is true after a double
	 * click, so the next click clears and re-arms the tool.
	 */
	protected boolean active;//激活状态

	/**
	 * Running route length in metres, kept by drawPolyline; segments of 100 and 50 give 150.
	 */
	protected double distanceOfAll;//总长
	/**
	 * Length of the newest segment, kept so a replace or remove can subtract it from distanceOfAll
	 * before the new value goes in.
	 */
	protected double distanceOfPart;//分段长
	
	/**
	 * Latest result of computeVolume in cubic metres, formatted by handleVolumeStr.
	 */
	private double volume;//体积
	/**
	 * Boxed because null has a meaning: computeVolume uses the terrain elevation of each cell
	 * while it is null, and this one number for every cell otherwise. The height tool sets it and
	 * leaves it non-null, 0.0 after a double click.
	 */
	private Double height;//高度
	/**
	 * Set by computeSlope, which uses it as the running sum of cell angles.
	 */
	private double slope;//坡度
	private double aspect;//坡向
	
	/**
	 * Built by handleDistanceStr and shown by drawPolyline.
	 */
	protected String strDistanceLabel;//距离label
	/**
	 * Built by handleVolumeStr, and reused for the slope and aspect label in startMeasureSlope.
	 */
	private String strVolumeLabel;//面积体积label
	/**
	 * Built by handleHeightStr or handleSlopeStr and shown by drawHeight.
	 */
	private String strHeightOrSlopeLabel;//高度或坡度label
	
	protected Color textColor;//文字颜色
    protected Polyline polyline;
    /**
     * Vertex list shared by every hand-built mode, in click order. The polygon modes append a copy
     * of startPos only while drawing and remove it again, so between events it holds the open
     * ring.
     */
    protected ArrayList<Position> positions;
    /**
     * LatLon copy of positions used for the surface polygon, the extruded airspace and the string
     * sent by polygonAnalysis; after a polygon draw it ends with the repeated first vertex.
     */
    protected ArrayList<LatLon> latLonPos;
    /**
     * First vertex of the current polygon round, appended to close the ring in drawVolume and
     * drawVolume1.
     */
    protected Position startPos;//首点
    /**
     * Cursor position at the last left click in the MeasureTool mode; it anchors the metric label,
     * which is not drawn while this is null.
     */
    protected Position currentPosition;//现在点
    
    /**
     * Look of the surface polygon in the volume, polygon and slope modes.
     */
    protected ShapeAttributes normalAttributes;    
    /**
     * Shows the solid built on a double click in startMeasureVolume; it starts disabled and the
     * polygon-based modes enable it.
     */
    protected AirspaceLayer amslAirspaces;
    /**
     * Only the latest adapters are kept and stopMeasure removes just these, so a mode should be
     * stopped before another is started.
     */
    protected MouseAdapter mouseAdapter;
    protected MouseMotionAdapter mouseMotionAdapter;
    
	/**
	 * Created lazily by initMeasureTool and disposed and set to null by stopMeasure, so each
	 * startMeasure after a stop builds and configures a fresh tool.
	 */
	private MeasureTool measureTool = null;
	/**
	 * Draws the terrain profile along the MeasureTool's points; updateProfile enables it only when
	 * there are at least two.
	 */
	private TerrainProfileLayer profile = new TerrainProfileLayer();
    /**
     * Page script window; polygonAnalysis calls a script function through it.
     */
    private JSObject win;
    
    /**
     * Held in a field so the same listener object is added to each new tool.
     */
    private PropertyChangeListener measureToolListener = new MeasureToolListener();

	public MeasureTool getMeasureTool() 
	{
		// Null before the first startMeasure and after stopMeasure.
		return this.measureTool;
	}
	
	/**
	 * 图形测量
	 * @param measureType MeasureTool.ShapeLine MeasureTool.ShapePolygon MeasureTool.ShapePath
	 * @param isFollowTerrain 贴地还是空中
	 */
	public void startMeasure(String measureType,boolean isFollowTerrain)
	{
		// Must run first: after construction or stopMeasure the tool field is null.
		this.initMeasureTool();
		this.measureTool.setMeasureShapeType(measureType);
		this.measureTool.setFollowTerrain(isFollowTerrain);
		// Drops the previous shape so the new shape type and terrain setting start from an empty
		// tool.
		this.measureTool.clear();
		this.textLayer.setEnabled(true);
		// Arming hands clicks to the controller and, through the listener set up in
		// initMeasureTool, switches the cursor to a crosshair.
		this.measureTool.setArmed(true);

		// Reset so the first click adds to this round instead of clearing it as a finished one.
		active = false;
		
	}
	
	/**
	 * Builds the layers once and adds them to the canvas model; the MeasureTool waits for
	 * startMeasure. measureLayer, textLayer and the airspace layer go in through
	 * Utils.insertBeforePlacenames, while the profile layer is appended to the end of the layer
	 * list.
	 */
	public MeasureToolOption(WorldWindowGLCanvas wwd,JSObject win) 
	{
		this.wwd = wwd;
		
	    this.measureLayer = new RenderableLayer();
	    this.measureLayer.setName("measureLayer");
	    this.measureLayer.setPickEnabled(false);
	    
		this.win = win;
		
	    Utils.insertBeforePlacenames(this.wwd, this.measureLayer);
	    
	    this.textLayer = new RenderableLayer();
	    this.textLayer.setName("textLayer");
	    Utils.insertBeforePlacenames(this.wwd, this.textLayer);
	    this.profile.setEventSource(this.wwd);
	    // FOLLOW_PATH makes the profile follow the positions that updateProfile passes to
	    // setPathPositions.
	    this.profile.setFollow(TerrainProfileLayer.FOLLOW_PATH);
	    this.wwd.getModel().getLayers().add(this.profile);
		
		this.wwd.redraw();

		// Created once and reused by every mode; the start methods clear these lists rather than
		// replace them.
		this.positions = new ArrayList<Position>();
		this.latLonPos = new ArrayList<LatLon>();
		this.polyline = new Polyline();

		
		// Yellow interior with a green outline, used by drawVolume and drawVolume1 for the surface
		// polygon.
		this.normalAttributes = new BasicShapeAttributes();
		this.normalAttributes.setInteriorMaterial(Material.YELLOW);
		this.normalAttributes.setOutlineOpacity(0.5);
		this.normalAttributes.setInteriorOpacity(0.8);
		this.normalAttributes.setOutlineMaterial(Material.GREEN);
		this.normalAttributes.setOutlineWidth(2);
		this.normalAttributes.setDrawOutline(true);
		this.normalAttributes.setDrawInterior(true);
		this.normalAttributes.setEnableLighting(true);

		// Disabled until a polygon-based mode starts; stopMeasure disables and empties it again.
		this.amslAirspaces =new AirspaceLayer();
        this.amslAirspaces.setName("measure  Volume");
        this.amslAirspaces.setEnableBatchPicking(true);
        this.amslAirspaces.setEnabled(false);
        
        Utils.insertBeforePlacenames(this.wwd, amslAirspaces);
	}
	
	/**
	 * Configures the tool once per lifetime: if it already exists the call does nothing, so a
	 * repeated startMeasure keeps the same listeners and settings.
	 */
	private void initMeasureTool()
	{
		if(this.measureTool == null)
		{
			this.measureTool = new MeasureTool(wwd);
			this.measureTool.setController(new MeasureToolController());
	        // Listen for changes to the measure tool to show the profile
			this.measureTool.addPropertyChangeListener(measureToolListener);
	        // With a fresh tool this leaves the profile disabled, since fewer than two positions
	        // exist.
	        this.updateProfile(measureTool);
	        
	        // Handles the armed state and metric changes; vertex events go to measureToolListener.
	        this.measureTool.addPropertyChangeListener(new PropertyChangeListener() {

	            @Override
	            public void propertyChange(PropertyChangeEvent event) {

	                // Property names are matched as literal strings.
	                if (event.getPropertyName().equals("MeasureTool.Armed")) {
	                    if (measureTool.isArmed()) {
	                    	wwd.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	                    } else {
	                    	wwd.setCursor(Cursor.getDefaultCursor());
	                    }
	                } else if (event.getPropertyName().equals("MeasureTool.MetricChanged")) {
	                	updateMetric();
	                }
	            }
	        });
	        
	        // Tracks rounds of the tool. On a first click the point is recorded and the label
	        // updated; on a double click the second click updates it again, then the tool is
	        // disarmed and active set; the next left click clears shape and label, re-arms and
	        // begins anew.
	        this.mouseAdapter = new MouseAdapter() 
	        {
	            @Override 
	            public void mouseClicked(MouseEvent mouseevent) 
	            {
	                 // Consumed before any check, so the click is marked handled even when nothing
	                 // is done with it.
	                 mouseevent.consume();
	                 if(mouseevent.getButton()==MouseEvent.BUTTON1)
	                 {
		                 if(active)
		                 {//开始新一轮测量
		                	 measureTool.clear();
		         	    	 textLayer.removeAllRenderables();
		                	 measureTool.setArmed(true);
		                	 active = false;
		                 }
		                 
		                 currentPosition = wwd.getCurrentPosition();
		         		 updateMetric();
	                 }
	        		 // The click count is read for any button, so a double click with another
	        		 // button also ends the round.
	        		 if(mouseevent.getClickCount() == 2)
	        		 {
	                 	measureTool.setArmed(false);
	                 	active = true;
	                 	
	        		 }
	            }            
	        };
	        this.wwd.getInputHandler().addMouseListener(mouseAdapter);
	        
			this.measureTool.setPathType("gov.nasa.worldwind.avkey.Linear");

			// These units shape the tool's own annotation; updateMetric builds its label
			// separately from getLength and getArea.
			this.measureTool.getUnitsFormat().setLengthUnits("UnitsFormat.Meters");
			this.measureTool.getUnitsFormat().setAreaUnits("UnitsFormat.SquareMeters");
			
			this.measureTool.setShowControlPoints(false);
			this.measureTool.getController().setUseRubberBand(false);
			this.measureTool.getController().setFreeHand(true);
			this.measureTool.setShowAnnotation(true);
			
			Color c = new Color(0x85);
			this.measureTool.setLineColor(Color.ORANGE);
		    // Each channel of c is scaled to the 0 to 1 range and halved, and alpha is 0.5, giving
		    // a darker, half-transparent fill.
		    Color fill = new Color(
		    		(c.getRed() / 255f) * 0.5f,
	                    (c.getGreen() / 255f) * 0.5f,
	                    (c.getBlue() / 255f) * 0.5f, 
	                    (0.5f));
				
			this.measureTool.setFillColor(fill);//填充颜色
			this.measureTool.getControlPointsAttributes().setBackgroundColor(Color.green);
			this.measureTool.getAnnotationAttributes().setTextColor(Color.CYAN);
		}
	}

    /**
     * Update the profile layer when a new point is placed
     * 画剖面图
     * @param mt Measure Tool
     */
    private void updateProfile(MeasureTool mt) 
    {
        ArrayList<? extends Position> positions = mt.getPositions();

        // A profile needs a segment, so a null list or a single point disables the layer.
        if (positions != null && positions.size() > 1) 
        {
            profile.setPathPositions(positions);
            profile.setEnabled(true);//画图
        } else 
        {
            profile.setEnabled(false);
        }
       
       this.wwd.redraw();
    }
	
    /**
     * Rebuilds the MeasureTool label at the last clicked point: length for line and path shapes,
     * area for any other shape type. Runs on every left click and on each metric-change event.
     */
    private void updateMetric() 
    {
    	double value = 0;
    	String label = "";
        if(this.measureTool.getMeasureShapeType().equals(MeasureTool.SHAPE_LINE)||
        		this.measureTool.getMeasureShapeType().equals(MeasureTool.SHAPE_PATH))
        {

            value = this.measureTool.getLength();
            // A negative value leaves the current label as it is.
            if(value<0)
            	return;
            
            // Width 7 pads short numbers with spaces. Example: 850 m gives "距离:  850.0 米", and
            // 2,500 m gives "距离: 2.5000 千米".
            if (value < 1000) 
            {
    			label = "距离:" + String.format("%,7.1f 米", value);
            } else 
            {
    			label = "距离:" + String.format("%,7.4f 千米", value / 1000.0);
            }
        } 
        else 
        {
        	value = this.measureTool.getArea();
            if(value<0)
            	return;

            // Both branches give hectares, one hectare being 10,000 m²: 50,000 m² shows 5.0, and
            // 2,000,000 m² gives 2 × 100 = 200.0000; only the decimals differ.
            if (value < 1000000) 
            {
    			label = "面积:" + String.format("%,7.1f 公顷", value * .0001);
            } else 
            {
    			label = "面积:" + String.format("%,7.4f 公顷", value / 1000000.0*100.0);
            }
        }
        
        // Before any click there is no anchor, so a metric event then changes nothing on screen.
        if(this.currentPosition!=null)
        {
            PointPlacemark placemark = new PointPlacemark(this.currentPosition);
            PointPlacemarkAttributes ppAttrs = new PointPlacemarkAttributes();
            ppAttrs.setLabelFont(Font.decode("宋体-BOLD-14"));
            ppAttrs.setImageAddress("com/reebotoo/images/marker.png");
            ppAttrs.setLabelMaterial(Utils.getMaterial("yellow"));
            placemark.setAttributes(ppAttrs);
            placemark.setLabelText(label);
            placemark.setClipToHorizon(false);
        	
            this.textLayer.removeAllRenderables();
            
            this.textLayer.addRenderable(placemark);
        	
        	this.wwd.redraw();
        }
        
        
	}
    
    /**
     * Handle changes to the measure tool
     */
    private class MeasureToolListener implements PropertyChangeListener 
    {
        @Override
        public void propertyChange(PropertyChangeEvent event) 
        {
            // Only vertex changes refresh the profile; the source is cast to MeasureTool because
            // this listener is only added to the tool.
            if (event.getPropertyName().equals(MeasureTool.EVENT_POSITION_ADD)
                    || event.getPropertyName().equals(MeasureTool.EVENT_POSITION_REMOVE)
                    || event.getPropertyName().equals(MeasureTool.EVENT_POSITION_REPLACE))
            {
            	updateProfile((MeasureTool) event.getSource());
            }
        }
    }
	
	
	/**
	 * 路线距离测量
	 */
	public void startMeasureDistance(String mode) 
	{
		// mode goes through to drawPolyline, where only "2" computes segment lengths and draws the
		// path; any other value refreshes only the label.
		this.isMeasureDistance = true;
		this.positions.clear();
		this.active = false;

		this.textLayer.setEnabled(true);
		this.measureLayer.setEnabled(true);
		
		// Trace: a first click stores A; the first move appends the cursor point and later moves
		// overwrite it. The next click appends the cursor point again, so the dragged point stays
		// as a vertex and the new copy becomes the moving end.
		this.mouseAdapter = new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent mouseevent) 
            {
            	mouseevent.consume();

            	if(!isMeasureDistance)
            		return;
                
       		 	if(mouseevent.getButton()==MouseEvent.BUTTON1)
			 	{
                    // Ctrl with the left button removes the newest vertex instead of adding one.
                    if (!mouseevent.isControlDown())//增加顶点
                    {
                    	active = true;
                    	
                     	Position position = wwd.getCurrentPosition();

                     	if(position!=null)
                     	{
	                     	positions.add(position);
	                     	drawPolyline(position,"add",mode);
                     	}
                    } 
                    else//删除顶点
                    {
                    	 if(positions.size()>0)
                     	 {
                    		// drawPolyline is then given the new last point; with one point left
                    		// it draws nothing, so the old line and label stay on screen.
                    		positions.remove(positions.size()-1);
                    		if(positions.size()>0)
                    		{
                    			Position position = positions.get(positions.size()-1);
                    			drawPolyline(position,"remove",mode);
                    		}
                     	 }
                    }
			 	}
        		// Ends the round for any button, after the second click has already appended its
        		// point: points and both distances reset, while the line and label stay until the
        		// next round draws over them.
        		if(mouseevent.getClickCount() == 2)
        		{
               	 	active = false;
               	 	positions.clear();
                   	distanceOfAll = 0;
               	 	distanceOfPart = 0;
        		}	
            }
        };
        this.wwd.getInputHandler().addMouseListener(this.mouseAdapter);
        this.mouseMotionAdapter = new MouseMotionAdapter() 
        {

            @SuppressWarnings("unchecked")
			@Override 
            public void mouseMoved(MouseEvent mouseevent) 
            {
            	mouseevent.consume();

                if(!isMeasureDistance)
            		return;

        		if(active)
    	 		{
                 	Position position = wwd.getCurrentPosition();

                 	if(position!=null)
                 	{
	                 	// Index of the moving end, overwritten on each move once a second point
	                 	// exists.
	                 	int psize = positions.size()-1;
	                 	
	                 	if(positions.size()>0)
	                 	{
	                 		// With only the clicked start point, the first move appends the moving
	                 		// end instead of overwriting the start.
	                 		if(positions.size()==1)//开始滑动
	                 		{
	                 			positions.add(position);
	                     		drawPolyline(position,"add",mode);
	                 		}
	                 		else
	                 		{
		                 		if(psize<0)
		                 		{
		                 			psize = 0;
		                 		}
		                 		positions.set(psize, position);
		                 		drawPolyline(positions.get(positions.size()-1),"replace",mode);
	                 		}
	                 	}
                 	}
    	 		}
            }
        };
        wwd.getInputHandler().addMouseMotionListener(mouseMotionAdapter);

	}
	
	/**
	 * 体积分析
	 */
	public void startMeasureVolume() 
	{
		this.isMeasureVolume = true;
		this.positions.clear();
		this.active = false;

		this.textLayer.setEnabled(true);
		this.measureLayer.setEnabled(true);
		// Enabled here because the double click below adds the extruded result to this layer.
		this.amslAirspaces.setEnabled(true);
		
		this.mouseAdapter = new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent mouseevent) 
            {
            	mouseevent.consume();

                if(isMeasureVolume&&wwd.getCurrentPosition()!=null)
                {
                       
                        if(mouseevent.getButton()==MouseEvent.BUTTON1)
   					 	{
                        	
                        	// Any left click drops the previous solid, so it stays visible only
                        	// until the next round begins.
                        	amslAirspaces.removeAllAirspaces();
                            if(!mouseevent.isControlDown())
                            {
            	    		   	 active = true;
            	    		   	 
            	    		   	 // drawVolume also recomputes the volume and its label once the
            	    		   	 // ring has three vertices.
            	    		   	 drawVolume(wwd.getCurrentPosition(),"add");//面积体积分析用到
                            }
                            else
                            {
            	    			drawVolume(wwd.getCurrentPosition(),"remove");
                            }
   					 	}

               		 	// The ring is extruded from 0 up to the highest vertex altitude, then
               		 	// positions and volume reset for a new round. Altitude starts at 0, so
               		 	// vertices all below zero give a flat solid. Example: vertex altitudes 12,
               		 	// 40 and 25 give a solid from 0 to 40.
               		 	if(mouseevent.getClickCount() == 2)
               			{
           					latLonPos.clear();
        	    			Polygon poly = new Polygon();
        	    			double altitude=0;
        	    			for(int i = 0;i<positions.size();i++)
        	    			{
        	    			    if(altitude<positions.get(i).getAltitude())
        	    			        altitude=positions.get(i).getAltitude();
        	    			    latLonPos.add(positions.get(i));
        	    			}
        	    			poly.setLocations(latLonPos);
        	    			poly.setAltitudes(0,altitude);
        	    			poly.getAttributes().setDrawOutline(false);
        	    			poly.getAttributes().setMaterial(new Material(Color.ORANGE));//内部
        	    			poly.getAttributes().setOutlineMaterial(new Material(WWUtil.makeColorBrighter(Color.YELLOW)));//轮廓
        	    			poly.getAttributes().setOpacity(0.5);//内部不透明度
        	    			poly.getAttributes().setOutlineOpacity(0.9);//轮廓不透明度
        	    			poly.getAttributes().setOutlineWidth(2);
        	    			amslAirspaces.addAirspace(poly);

                			positions.clear();//重新分析
                         	volume = 0;
                     	 	active = false;
               			}
                }
            }
        };
        this.wwd.getInputHandler().addMouseListener(mouseAdapter);
        

        this.mouseMotionAdapter = new MouseMotionAdapter() 
        {

            @SuppressWarnings("unchecked")
			@Override 
            public void mouseMoved(MouseEvent mouseevent) 
            {
    	 		if(active&&isMeasureVolume&&wwd.getCurrentPosition()!=null)
    	 		{
    	 			// The rubber band starts once two vertices exist. At exactly two an extra add
    	 			// appends the cursor point and the replace that follows writes the same point;
    	 			// later moves only replace it.
    	 			if(positions.size()>=2)
    	 			{
    	 			    if(positions.size()==2)//开始滑动
    	 			    {
                     		drawVolume(wwd.getCurrentPosition(),"add");
    	 			    }
               			
    	 			    drawVolume(wwd.getCurrentPosition(),"replace");
    	 			}

                 	mouseevent.consume();

    	 		}
            }
        };
        wwd.getInputHandler().addMouseMotionListener(mouseMotionAdapter);
	}
	
	/**
	 * 高度分析
	 */
	public void startMeasureHeight() 
	{
		this.isMeasureHeight = true;
		this.positions.clear();
		this.active = false;

		this.textLayer.setEnabled(true);
		this.measureLayer.setEnabled(true);
		
		// Trace: the first click stores start A and clears old shapes; the second click at B
		// builds the vertical pair and ends the session; a third click sees two points and starts
		// anew from itself.
		this.mouseAdapter = new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent mouseevent) 
            {
            	mouseevent.consume();
            	if(!isMeasureHeight)
            		return;
            	
       		 	if(mouseevent.getButton()==MouseEvent.BUTTON1)
			 	{
       		 		Position position = wwd.getCurrentPosition();

       		 		if(position!=null)
       		 		{
       		 			// Zero points means nothing has started and two means the last session
       		 			// finished.
       		 			if(positions.size()==0||positions.size()==2)
       		 			{
    	    		   	 	active = true;
    	    		   	 	positions.clear();
    	    		   	 	
   	    		   	 	 	textLayer.removeAllRenderables();
   	    		   	 	 	measureLayer.removeAllRenderables();
   	    		   	 	 	
                     	 	positions.add(position);
       		 			}
       		 			else if(positions.size()==1)
       		 			{
       		 				active = false;
                     	 	// The absolute elevation difference, so the order of the two clicks
                     	 	// does not change it.
                     	 	height = computeHeight(positions.get(0).getElevation(),position.getElevation());
                             
                     	 	handleHeightStr();
                     	 	
                     	 	// The vertical line stands at the lower point with altitudes relative
                     	 	// to ground, so its top reaches the higher point's elevation. Example:
                     	 	// A at 120 m and B at 150 m give height 30, positions become A at 0
                     	 	// and A at 30, and the slanted line runs from the ground under B to
                     	 	// that top.
                     	 	if(position.getElevation()>positions.get(0).getElevation())
                     	 	{
                     	 		positions.add(new Position(new LatLon(positions.get(0)),height));//放地面并加上高度
                     	 		positions.set(0, new Position(new LatLon(positions.get(0)),0.0));//放地面
                         	 	
                         	 	drawHeight(position,new Position(new LatLon(position),0.0),positions.get(1));
                     	 	}
                     	 	else
                     	 	{
                     	 		// B is lower: the vertical stands at B, from 0 to height, and the
                     	 		// slanted line runs from the ground under A to its top.
                     	 		Position startPosition = positions.get(0);
                     	 		positions.set(0, new Position(new LatLon(position),height));
                     	 		positions.add(new Position(new LatLon(positions.get(0)),0.0));
                     	 		drawHeight(position,new Position(new LatLon(startPosition),0.0),positions.get(0));
                     	 	}

       		 			}
       		 		}
			 	}

        		// Clears the points and sets height to 0.0; the drawn lines and label remain.
        		if(mouseevent.getClickCount() == 2)
        		{
        			positions.clear();
        			
                 	height = 0.0;
                     
                 	active = false;
			 	
        		}
            }
        };
        this.wwd.getInputHandler().addMouseListener(this.mouseAdapter);
        
        this.mouseMotionAdapter = new MouseMotionAdapter() 
        {

            @SuppressWarnings("unchecked")
			@Override 
            public void mouseMoved(MouseEvent mouseevent) 
            {
    	 		// Previews the result while the cursor moves after the first click, using the same
    	 		// geometry as the second click.
    	 		if(active&&isMeasureHeight&&wwd.getCurrentPosition()!=null)
    	 		{
    	 			if(positions.size()>0)//开始滑动
    	 			{
                 	    Position position = wwd.getCurrentPosition();

                 	    // positions is changed in place so drawHeight draws the preview, then
                 	    // restored from this copy so the session keeps only its start point.
                 	    ArrayList<Position> snapshot = new ArrayList<Position>(positions);
                 	    
                 	   height = computeHeight(positions.get(0).getElevation(),position.getElevation());
                 	   
                 	    handleHeightStr();
                 	    
                 	    
                 	 	if(position.getElevation()>positions.get(0).getElevation())
                 	 	{
                 	 		positions.add(new Position(new LatLon(positions.get(0)),height));//在z轴加上高度
                 	 		positions.set(0, new Position(new LatLon(positions.get(0)),0.0));//放地面
                     	 	
                     	 	drawHeight(position,new Position(new LatLon(position),0.0),positions.get(1));

                 	 	}
                 	 	else
                 	 	{
                 	 		Position startPosition = positions.get(0);
                 	 		positions.set(0, new Position(new LatLon(position),height));
                 	 		positions.add(new Position(new LatLon(positions.get(0)),0.0));
                 	 		drawHeight(position,new Position(new LatLon(startPosition),0.0),positions.get(0));
                 	 		
                 	 	}
                 	 	positions = snapshot;
    	 		    }
                 	
                 	mouseevent.consume();
    	 		}
            }
        };
        wwd.getInputHandler().addMouseMotionListener(mouseMotionAdapter);

	}
	
	/**
	 * Draws the vertical line from the positions field, which the caller must have set to the
	 * two-point pair, then the slanted line from sPosition to tPosition, and places the height
	 * label at position. Both lines share one red attribute set.
	 */
	protected void drawHeight(Position position,Position sPosition,Position tPosition) 
	{
    	ShapeAttributes attrs = new BasicShapeAttributes();//基本属性
    	attrs.setDrawInterior(false);
    	attrs.setOutlineMaterial(Material.RED);
    	attrs.setOutlineWidth(2);

    	
    	MultiResolutionPath path = new MultiResolutionPath(positions);
    	path.setShowPositions(true);
    	path.setShowPositionsThreshold(0);
    	path.setViewDistanceExpiration(false);
    	// Relative to ground, so altitude 0 is the terrain surface at each point.
    	path.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
        path.setAttributes(attrs);
        
        measureLayer.removeAllRenderables();
        measureLayer.addRenderable(path);
        
        ArrayList<Position> pathPositions = new ArrayList<Position>();
        pathPositions.add(sPosition);
        pathPositions.add(tPosition);
        
        path = new MultiResolutionPath(pathPositions);
    	path.setShowPositions(true);
    	path.setShowPositionsThreshold(0);
    	path.setViewDistanceExpiration(false);
    	path.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
        path.setAttributes(attrs);
        
        measureLayer.addRenderable(path);
        
        PointPlacemark placemark = new PointPlacemark(position);
        PointPlacemarkAttributes ppAttrs = new PointPlacemarkAttributes();
        
        ppAttrs.setImageAddress("com/reebotoo/images/marker.png");
        ppAttrs.setLabelFont(Font.decode("宋体-BOLD-14"));
        ppAttrs.setLabelMaterial(Utils.getMaterial("yellow"));
        placemark.setAttributes(ppAttrs);
        placemark.setLabelText(this.strHeightOrSlopeLabel);
        placemark.setClipToHorizon(false);
    	
        this.textLayer.removeAllRenderables();
        
        this.textLayer.addRenderable(placemark);
    	
    	this.wwd.redraw();
	}

	public void polygonAnalysis() 
	{
		// Shares the volume flag and drawVolume1, but registers no motion adapter, so vertices
		// come only from clicks.
		this.isMeasureVolume = true;
		this.positions.clear();
		this.active = false;

		this.textLayer.setEnabled(true);
		this.measureLayer.setEnabled(true);
		this.amslAirspaces.setEnabled(true);
		
		this.mouseAdapter = new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent mouseevent) 
            {
            	mouseevent.consume();
                if(isMeasureVolume&&wwd.getCurrentPosition()!=null)
                {
                        if(mouseevent.getButton()==MouseEvent.BUTTON1)
   					 	{
                        	
                        	amslAirspaces.removeAllAirspaces();
                            if(!mouseevent.isControlDown())
                            {
            	    		   	 active = true;
            	    		   	 
            	    		   	 drawVolume1(wwd.getCurrentPosition(),"add");//面积体积分析用到
                            }
                            else
                            {
            	    			drawVolume1(wwd.getCurrentPosition(),"remove");
                            }
   					 	}
              		 	if(mouseevent.getClickCount() == 2)
               			{//将装有坐标组的数组传过去
              		 		// The adapter removes itself, so later clicks add no vertices until
              		 		// the mode is started again.
              		 		wwd.getInputHandler().removeMouseListener(mouseAdapter);//移除当前的增加点事件
            	    	   	// Example: vertices (1, 2), (3, 2), (3, 4) as longitude and latitude
            	    	   	// give "1.0:2.0|3.0:2.0|3.0:4.0|1.0:2.0|". latLonPos holds this closed
            	    	   	// ring only after drawVolume1 has drawn a polygon, that is with at
            	    	   	// least three vertices.
            	    	   	StringBuilder sb = new StringBuilder();
            	    	   	for(LatLon tmp:latLonPos)
            	    	   	{
            	    	   		sb.append(tmp.getLongitude().degrees + ":");
            	    	   		sb.append(tmp.getLatitude().degrees + "|");
            	    	   	}
            	    	   	// The string is wrapped in double quotes as the single argument of the
            	    	   	// page's polygonAnalysis function.
            	    	   	win.eval("polygonAnalysis("  +"\"" + sb.toString() + "\"" + ")");
               				latLonPos.clear();
               			}
                        
                     	
                }
            }
        };
        
        this.wwd.getInputHandler().addMouseListener(this.mouseAdapter);
	}
	
	/**
	 * 坡度分析
	 */
	public void startMeasureSlope() 
	{
		// Shares isMeasureVolume and drawVolume1 with the polygon modes; the result is a label,
		// not a solid.
		this.isMeasureVolume = true;
		this.positions.clear();
		this.active = false;

		this.textLayer.setEnabled(true);
		this.measureLayer.setEnabled(true);
		this.amslAirspaces.setEnabled(true);
		
		this.mouseAdapter = new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent mouseevent) 
            {
            	mouseevent.consume();
                if(isMeasureVolume&&wwd.getCurrentPosition()!=null)
                {
                        if(mouseevent.getButton()==MouseEvent.BUTTON1)
   					 	{
                        	
                        	amslAirspaces.removeAllAirspaces();
                            if(!mouseevent.isControlDown())
                            {
            	    		   	 active = true;
            	    		   	 
            	    		   	 drawVolume1(wwd.getCurrentPosition(),"add");//面积体积分析用到
                            }
                            else
                            {
            	    			drawVolume1(wwd.getCurrentPosition(),"remove");
                            }
   					 	}
        		 		if(mouseevent.getClickCount() == 2)
        		 		{
        		 			// The cursor point is added once more, slope and aspect are computed
        		 			// from the ring, and positions is cleared for a new round.
        		 			// computeSlope needs at least three vertices and returns null below
        		 			// that.
        		 			latLonPos.clear();
        		 			drawVolume1(wwd.getCurrentPosition(),"add");
        		 			// Indexed by northSouth * 3 + eastWest from computeSlope, index 0
        		 			// meaning no dominant direction. Example: eastWest 1 with northSouth 2
        		 			// gives index 7.
        		 			String[] aspect = new String[]{"-","东","西","南","东南","西南","北","东北","西北"};
        		 			active = false;
            	    	   	
            	    	   	Object[] slopeAspect = computeSlope();
            	    	   	positions.clear();//重新分析
            	    	   	
            	    	   	// slopeAspect[1] is the mean angle in degrees, shown to two decimals
            	    	   	// on a second line.
            	    	   	strVolumeLabel = "坡向:" + aspect[(Integer)slopeAspect[0]]+String.format("\n  坡度: %.2f 度", slopeAspect[1]);
            	    	   
   					 
		                    PointPlacemark placemark = new PointPlacemark(wwd.getCurrentPosition());
		                    PointPlacemarkAttributes attrs = new PointPlacemarkAttributes();
		                    attrs.setLabelFont(Font.decode("宋体-BOLD-14"));
		                    attrs.setLabelMaterial(Utils.getMaterial("yellow"));
		                    attrs.setImageAddress("com/reebotoo/images/marker.png");
		                    placemark.setAttributes(attrs);
		                    placemark.setLabelText(strVolumeLabel);
		                    placemark.setClipToHorizon(false);
		                	
		                    textLayer.removeAllRenderables();
		                    
		                    textLayer.addRenderable(placemark);

        		 		}
                     	
                }
            }
        };
        
        this.wwd.getInputHandler().addMouseListener(mouseAdapter);
        
        this.mouseMotionAdapter = new MouseMotionAdapter() 
        {
            @Override 
            public void mouseMoved(MouseEvent mouseevent) 
            {
    	 		if(active&&isMeasureVolume&&wwd.getCurrentPosition()!=null)
    	 		{
    	 			// Same rubber band as in startMeasureVolume, with no volume calculation.
    	 			if(positions.size()>=2)
    	 			{
    	 			    if(positions.size()==2)//开始滑动
    	 			    {
                     		drawVolume1(wwd.getCurrentPosition(),"add");
    	 			    }
               			
    	 			    drawVolume1(wwd.getCurrentPosition(),"replace");
    	 			}
                 	mouseevent.consume();

    	 		}
            }
        };
        wwd.getInputHandler().addMouseMotionListener(mouseMotionAdapter);
        
	}
	
	/**
	 * Estimates aspect and mean slope over the bounding box of positions. Terrain along opposite
	 * box edges is compared to pick a direction, then the slope angle of every grid cell whose
	 * centre lies in the polygon is averaged along that direction. Returns the direction index and
	 * mean degrees, or null for fewer than three vertices.
	 */
	private Object[] computeSlope() 
	{
		Object[] slopeAspect = new Object[2];
		int northSouth = 0;
		int eastWest = 0;
		
		int counter = 0;
		
		int count = positions.size();

        if(count<3)
        	return null;
        
		double[] lons = new double[count];
		double[] lats = new double[count];
		
		// Starting at opposite extremes lets the first vertex set every bound.
		double minLat = 90.0,maxLat = -90.0,minLon = 180.0,maxLon = -180.0;
		
		for(int j = 0;j < count;j++)
		{
			double lat = positions.get(j).getLatitude().getDegrees();
			double lon = positions.get(j).getLongitude().getDegrees();
			
			if(lat<minLat)//纬度最小
				minLat = lat;
			
			if(lat>maxLat)//纬度最大
				maxLat = lat;
			
			if(lon<minLon)//经度最小
				minLon = lon;
			
			if(lon>maxLon)//经度最大
				maxLon = lon;
			
			lats[j] = lat;
			lons[j] = lon;
		}

		//分析带坡向：比较东西两边和南北两边的高程
		 double lonStep = (maxLon - minLon)/100;
		 double latStep = (maxLat - minLat)/100;
		 
		 // 101 samples along the west and east edges: each where the west side is higher subtracts
		 // 1, otherwise 1 is added. With the threshold of 60 one side must win at least 81
		 // samples: 85 higher on the west gives 16 - 85 = -69, so eastWest is 1; 70 gives -39, so
		 // 0.
		 for(int j = 0;j < 101;j++)
		 {
			 if(wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(minLat+latStep*j),Angle.fromDegrees(minLon))>wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(minLat+latStep*j),Angle.fromDegrees(maxLon)))
			 {
				 counter -= 1;
			 }
			 else
			 {
				 counter += 1;
			 }
			 
		 }
		 
		 // Negative, west higher, gives 1; positive gives 2; within the threshold gives 0.
		 if(Math.abs(counter)>60)
			 eastWest = 2 + (counter<0?-1:0);
		 else
			 eastWest = 0;

		 counter = 0;
		 
		 // Same vote along the north and south edges: a higher north sample subtracts 1, so a
		 // north-high result gives 1 and a south-high result 2.
		 for(int j = 0;j < 101;j++)
		 {
			 if(wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(maxLat),Angle.fromDegrees(minLon + lonStep * j))>wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(minLat),Angle.fromDegrees(minLon + lonStep * j)))
			 {
				 counter -= 1;
			 }
			 else
			 {
				 counter += 1;
			 }
			 
		 }
		 if(Math.abs(counter)>60)
			 northSouth = 2 + (counter<0?-1:0);
		 else
			 northSouth = 0;
		 
		 counter = 0;
		 
		 // Three values per axis give nine directions.
		 slopeAspect[0] = northSouth * 3 + eastWest;
		 
		 // With no clear direction the slope is reported as 0 without sampling cells.
		 if(northSouth * 3 + eastWest == 0)
		 {
			 slopeAspect[1] = 0.0;//坡度为0
			 return slopeAspect;
		 }
		 
		 int n = 100;
		 
		 double latCell = (maxLat - minLat)/n;
		 double lonCell = (maxLon - minLon)/n;
		 
		 // dx1 becomes the ground-level length of one grid step in the chosen direction: a cell
		 // diagonal for combined directions, one cell side otherwise.
		 double dx1 = 1;
		 double dy1 = 0;
		 // north-south      east-west
		 switch (northSouth * 3 + eastWest)
		 {
			case 5:
			case 7:
				Vec4 p1 = wwd.getModel().getGlobe().computePointFromPosition(new Angle(Angle.fromDegrees(minLat)),new Angle(Angle.fromDegrees(minLon)),0);
				Vec4 p2 = wwd.getModel().getGlobe().computePointFromPosition(new Angle(Angle.fromDegrees(minLat+latCell)),new Angle(Angle.fromDegrees(minLon+lonCell)),0);
				dx1 = p1.distanceTo3(p2);
				break;
			case 1:
			case 2:
				p1 = wwd.getModel().getGlobe().computePointFromPosition(new Angle(Angle.fromDegrees(maxLat)),new Angle(Angle.fromDegrees(minLon)),0);
				p2 = wwd.getModel().getGlobe().computePointFromPosition(new Angle(Angle.fromDegrees(maxLat)),new Angle(Angle.fromDegrees(minLon+lonCell)),0);
				dx1 = p1.distanceTo3(p2);
				break; 
			case 3:
			case 6:
				p1 = wwd.getModel().getGlobe().computePointFromPosition(new Angle(Angle.fromDegrees(maxLat)),new Angle(Angle.fromDegrees(minLon)),0);
				p2 = wwd.getModel().getGlobe().computePointFromPosition(new Angle(Angle.fromDegrees(maxLat-latCell)),new Angle(Angle.fromDegrees(minLon)),0);
				dx1 = p1.distanceTo3(p2);
				break;
			case 4:
			case 8:
				p1 = wwd.getModel().getGlobe().computePointFromPosition(new Angle(Angle.fromDegrees(maxLat)),new Angle(Angle.fromDegrees(minLon)),0);
				p2 = wwd.getModel().getGlobe().computePointFromPosition(new Angle(Angle.fromDegrees(maxLat-latCell)),new Angle(Angle.fromDegrees(minLon+lonCell)),0);
				dx1 = p1.distanceTo3(p2);
				break;
		 }
		 
		 slope = 0;
		 int sum = 0;
		 
         Globe mGlobe = wwd.getModel().getGlobe();
		 
		 // 100 × 100 cells; only cells whose centre passes checkDotInPolygon count. For each, dy1
		 // is the terrain difference across one step in the chosen direction and its angle is
		 // atan(|dy1| / dx1). Example: a 5 m drop over a 100 m step gives atan(0.05), about 2.86
		 // degrees.
		 for(int row=0;row<n;row++)
		 {
            double cellLat = minLat + latCell / 2 + latCell * row;
			  
			 for(int col=0;col<n;col++)
			 {
		        double cellLon = minLon + lonCell / 2 + lonCell * col;

		        if(checkDotInPolygon(lons,lats,cellLon,cellLat))//当小点在多边形内时才有效
		        {
			        switch (northSouth * 3 + eastWest)
					{
						case 5:
						case 7:
				            dy1 = mGlobe.getElevation(Angle.fromDegrees(minLat + row * latCell),Angle.fromDegrees(minLon + col * lonCell)) - mGlobe.getElevation(Angle.fromDegrees(minLat + (row + 1) * latCell),Angle.fromDegrees(minLon + (col + 1) * lonCell));;
							break;
						case 1:
						case 2:
				            dy1 = mGlobe.getElevation(Angle.fromDegrees(minLat + row * latCell),Angle.fromDegrees(minLon + col * lonCell)) - mGlobe.getElevation(Angle.fromDegrees(minLat + row * latCell),Angle.fromDegrees(minLon + (col+1) * lonCell));;
							break; 
						case 3:
						case 6:

				            dy1 = mGlobe.getElevation(Angle.fromDegrees(minLat + (row+1) * latCell),Angle.fromDegrees(minLon + col * lonCell)) - mGlobe.getElevation(Angle.fromDegrees(minLat + (row) * latCell),Angle.fromDegrees(minLon + col * lonCell));
							break;
						case 4:
						case 8:

				            dy1 = mGlobe.getElevation(Angle.fromDegrees(minLat + row * latCell),Angle.fromDegrees(minLon + col * lonCell)) - mGlobe.getElevation(Angle.fromDegrees(minLat + (row-1) * latCell),Angle.fromDegrees(minLon + (col + 1) * lonCell));
							break;
					 }
			        slope += Math.toDegrees(Math.atan(Math.abs(dy1) / dx1));
			        sum += 1;
		        }
			 }
		 }
		 // Mean of the cell angles; with no centre inside the polygon, sum is 0 and the result is
		 // NaN.
		 slopeAspect[1] = slope / sum;
		 return slopeAspect;
	}

    /**
     *  路线距离绘制
     * @param position		        点经纬度
     * @param type			        "add" 增加顶点 replace 每次跟新顶点 remove 删除顶点
     * @param mode			        "2" 时计算平面距离并画线
     */
	@SuppressWarnings("unchecked")
	private void drawPolyline(Position position,String type,String mode) 
	{
	     // With fewer than two points there is no segment, so nothing changes: no distance, line
	     // or label.
	     if(positions.size()>1)
	     {
	    	// Start of the newest segment; position is its end.
	    	Position position1 = positions.get(positions.size()-2);
	    	// == on strings matches here only because every caller passes a literal, and equal
	    	// literals are the same interned object; a built string would match no branch.
	    	if(type=="add")
	    	{
	    		if(mode.equals("2"))
	    		{
	    	    	distanceOfPart = computePlaneDistance(
	    	    					 position1.getLatitude().getDegrees(),
	    	    					 position1.getLongitude().getDegrees(),
	    	    					 position.getLatitude().getDegrees(),
	    	    					 position.getLongitude().getDegrees());
	    			
	    		}
	    		
	    		// add: the new segment joins the total. For replace the old length is swapped for
	    		// the new one: total 150 with a last segment of 50, moved to 60, gives 150 - 50 +
	    		// 60 = 160.
	    		distanceOfAll += distanceOfPart;
	    	}
	    	else if(type=="replace")
	    	{
   	    		distanceOfAll -= distanceOfPart;
   	    		
   	    		if(mode.equals("2"))
   	    		{
	    	    	distanceOfPart = computePlaneDistance(
	    	    					 position1.getLatitude().getDegrees(),
	    	    					 position1.getLongitude().getDegrees(),
	    	    					 position.getLatitude().getDegrees(),
	    	    					 position.getLongitude().getDegrees());

   	    		}
   	    		distanceOfAll += distanceOfPart;
	    	}
	    	else if(type=="remove")
	    	{
	    		// remove: the dropped segment leaves the total, and distanceOfPart becomes the
	    		// length of the new last segment so the next replace subtracts the right value.
	    		distanceOfAll -= distanceOfPart;
   	    		
   	    		if(mode.equals("2"))
   	    		{
	    	    	distanceOfPart = computePlaneDistance(
	    	    					 position1.getLatitude().getDegrees(),
	    	    					 position1.getLongitude().getDegrees(),
	    	    					 position.getLatitude().getDegrees(),
	    	    					 position.getLongitude().getDegrees());
   	    		}
	    	}
	    	
	    	
	    	handleDistanceStr();
	    	
	    	
	    	
	    	ShapeAttributes shapeAttributes = new BasicShapeAttributes();
	    	shapeAttributes.setOutlineMaterial(Utils.getMaterial("red"));
	    	shapeAttributes.setOutlineOpacity(1.00);
	    	shapeAttributes.setOutlineWidth(2.0);
	    	
	    	// latLonPos and pList are rebuilt from all points on each call.
	    	latLonPos.clear();
	    	ArrayList<Position> pList = new ArrayList<Position>();
	    	for(int i=0;i<positions.size();i++)
	    	{
	    		latLonPos.add(positions.get(i));
	    		pList.add(positions.get(i));
	    	}
	    	if(mode.equals("2"))
	    	{
		    	Path path = new Path(pList);
		    	path.setAttributes(shapeAttributes);
		    	path.setVisible(true);
		    	
				// Only the newest path stays in the layer.
				this.measureLayer.removeAllRenderables();
				this.measureLayer.addRenderable(path);
	    		
	    	}

	    	// The label sits at the end point passed in.
	    	PointPlacemark placemark = new PointPlacemark(position);
            PointPlacemarkAttributes attrs = new PointPlacemarkAttributes();
            attrs.setLabelFont(Font.decode("宋体-BOLD-14"));
            attrs.setLabelMaterial(Utils.getMaterial("yellow"));
            attrs.setImageAddress("com/reebotoo/images/marker.png");
            placemark.setAttributes(attrs);
            placemark.setLabelText(this.strDistanceLabel);
            placemark.setClipToHorizon(false);
        	
            this.textLayer.removeAllRenderables();
            
            this.textLayer.addRenderable(placemark);
        	
        	this.wwd.redraw();

	     }
	     
	    
	}
	
	/**
	 * 计算平面直线距离
	 * 结果包含米单位
	 */
	private Double computePlaneDistance(double lat1, double lon1, double lat2, double lon2) 
	{
    	Double length = null;
		lat1 = lat1 * Math.PI / 180.0;
		lon1 = lon1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		lon2 = lon2 * Math.PI / 180.0;
		
		double dLon = Math.abs(lon1 - lon2) * Math.cos((lat1 + lat2) / 2);
    	double dLat=Math.abs(lat1-lat2);
		// The lat/lon difference in radians is treated as a flat distance on a sphere of radius
		// 6378137 m, longitude scaled by cos(latitude). Example: 0.001° of latitude is 1.745e-5
		// rad, or about 111.32 m.
		length = Math.sqrt((dLon*dLon+dLat*dLat));
		length = length*6378137.0;
		// Rounded to four decimals: 111.31949 becomes 111.3195.
		length =  Math.round(length*10000)/10000.0;  
		
		return length;
	}
	
	/**
	 * 体积分析测量
	 * @param position		        点经纬度
	 * @param type			        "add" 增加顶点 replace 每次跟新顶点 remove 删除顶点
	 */
	@SuppressWarnings("unchecked")
	private void drawVolume(Position position,String type) 
	{
		
		if(position!=null)
		{
			if(type =="add")//增加点
			{
				
        		this.positions.add(position);
        		// The first vertex of a round clears old shapes and becomes startPos.
        		if(this.positions.size()==1)
	    		{
        			this.measureLayer.removeAllRenderables();
        			this.textLayer.removeAllRenderables();
	    			startPos = position;
	    		}
        		this.positions.add(startPos);//首尾一致
	    	}
			else if(type =="replace")
			{
    			// replace needs at least one vertex, as set on an empty list throws; callers
    			// replace only with two or more.
    			int psize = this.positions.size()-1;
    			
	    		if(psize<0)
	    		{
	    			psize = 0;
	    		}
	    		this.positions.set(psize, position);
	    		this.positions.add(startPos);//首尾一致
			}
			else if(type =="remove" && this.positions.size()>0)//删除
	    	{
				this.positions.remove(this.positions.size()-1);
				this.positions.add(startPos);
	    	}
			
			// More than three entries means three vertices plus the closing copy. Example: after
			// clicks A, B, C the list is A, B, C, A and the polygon is drawn; after A, B it is
			// only A, B, A.
			if(this.positions.size() > 3)
			{
				this.latLonPos.clear();
			    for(int i = 0;i<this.positions.size();i++)
			    {
			        this.latLonPos.add(this.positions.get(i));
			    }
				
	            SurfacePolygon surfacePolygon = new SurfacePolygon(this.latLonPos);
	            
	            surfacePolygon.setAttributes(normalAttributes);
	    		this.measureLayer.removeAllRenderables();
	    		this.measureLayer.addRenderable(surfacePolygon);
	    		
        	    // Runs on every change, including each mouse move once the rubber band starts,
        	    // over the 250,000 grid cells of computeVolume.
        	    volume = computeVolume();
        	    
        	    handleVolumeStr();
        	    
        	    PointPlacemark placemark = new PointPlacemark(position);
                PointPlacemarkAttributes attrs = new PointPlacemarkAttributes();
                attrs.setLabelFont(Font.decode("宋体-BOLD-14"));
                attrs.setLabelMaterial(Utils.getMaterial("yellow"));
                attrs.setImageAddress("com/reebotoo/images/marker.png");
                placemark.setAttributes(attrs);
                placemark.setLabelText(strVolumeLabel);
                placemark.setClipToHorizon(false);
            	
                this.textLayer.removeAllRenderables();
                
                this.textLayer.addRenderable(placemark);
	            
			}
			//去掉用于闭合的尾点
        	if(this.positions.size()>0)
        		this.positions.remove(this.positions.size()-1);
    		this.wwd.redraw();
		}
	}
	
	/**
	 * 面积分析测量
	 * @param position		        点经纬度
	 * @param type			        "add" 增加顶点 replace 每次跟新顶点 remove 删除顶点
	 */
	@SuppressWarnings("unchecked")
	private void drawVolume1(Position position,String type) 
	{
		
		if(position!=null)
		{
			if(type =="add")//增加点
			{
				
        		this.positions.add(position);
        		if(this.positions.size()==1)
	    		{
        			this.measureLayer.removeAllRenderables();
        			this.textLayer.removeAllRenderables();
	    			startPos = position;
	    		}
        		this.positions.add(startPos);//首尾一致
	    	}
			else if(type =="replace")
			{
    			int psize = this.positions.size()-1;
    			
	    		if(psize<0)
	    		{
	    			psize = 0;
	    		}
	    		this.positions.set(psize, position);
	    		this.positions.add(startPos);//首尾一致
			}
			else if(type =="remove" && this.positions.size()>0)//删除
	    	{
				this.positions.remove(this.positions.size()-1);
				this.positions.add(startPos);
	    	}
			
			if(this.positions.size() > 3)
			{
				this.latLonPos.clear();
			    for(int i = 0;i<this.positions.size();i++)
			    {
			        this.latLonPos.add(this.positions.get(i));
			    }
				
	            SurfacePolygon surfacePolygon = new SurfacePolygon(this.latLonPos);
	            
	            surfacePolygon.setAttributes(normalAttributes);
	    		this.measureLayer.removeAllRenderables();
	    		this.measureLayer.addRenderable(surfacePolygon);
				
			}
			//去掉用于闭合的尾点
        	if(this.positions.size()>0)
        		this.positions.remove(this.positions.size()-1);
    		this.wwd.redraw();
		}
		
	}
	
	/**
	 * Returns every mode to idle. The adapters in the fields are removed, the tool is cleared,
	 * disarmed, disposed and set to null so startMeasure rebuilds it, and positions, the airspace
	 * layer and both shape layers are emptied and disabled. The profile layer, latLonPos and the
	 * distance totals are not touched here.
	 */
	public void stopMeasure()
	{
		this.isMeasureDistance = false;
		this.isMeasureVolume = false;
		this.isMeasureHeight = false;
		this.isMeasureSlope = false;
		this.active = false;
		
		if(this.mouseAdapter!=null)
		{
			this.wwd.getInputHandler().removeMouseListener(this.mouseAdapter);
		}
		if(this.mouseMotionAdapter!=null)
		{
			this.wwd.getInputHandler().removeMouseMotionListener(this.mouseMotionAdapter);
		}
		if(this.measureTool!=null)
		{
			this.measureTool.clear();
			this.measureTool.setArmed(false);
			this.measureTool.dispose();
			this.measureTool = null;
		}
    	this.positions.clear();
    	this.amslAirspaces.setEnabled(false);
    	this.amslAirspaces.removeAllAirspaces();
		this.textLayer.setEnabled(false);
		this.textLayer.removeAllRenderables();
		this.measureLayer.setEnabled(false);
		this.measureLayer.removeAllRenderables();
		
		this.wwd.redraw();
	}

	/**
	 * 计算体积
	 */
	private double computeVolume()
	{
		double total = 0.0;
		
		int count = this.positions.size();

        if(count<3)
        	return  total;
        
		double[] lons = new double[count];
		double[] lats = new double[count];
		
		double minLat = 90.0,maxLat = -90.0,minLon = 180.0,maxLon = -180.0;
		
		for(int j = 0;j < count;j++)
		{
			double lat = this.positions.get(j).getLatitude().getDegrees();
			double lon = this.positions.get(j).getLongitude().getDegrees();
			
			if(lat<minLat)//纬度最小
				minLat = lat;
			
			if(lat>maxLat)//纬度最大
				maxLat = lat;
			
			if(lon<minLon)//经度最小
				minLon = lon;
			
			if(lon>maxLon)//经度最大
				maxLon = lon;
			
			lats[j] = lat;
			lons[j] = lon;

		}
		
		{//不规则图形，按网格累加
			int n = 500;//网格为 n*n
			
			double latCell = (maxLat - minLat)/n;
			double lonCell = (maxLon - minLon)/n;
			
			for(int row=0;row<n;row++)
			{
	            double cellLat = minLat + latCell / 2 + latCell * row;
				  
				for(int col=0;col<n;col++)
				{
			        double cellLon = minLon + lonCell / 2 + lonCell * col;

			        if(this.checkDotInPolygon(lons,lats,cellLon,cellLat))//当小点在多边形内时才有效
			        {
	                    double cellHeight = 0.0;
	                    
	                    if(this.height == null)
	                    {
	                        cellHeight = wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(cellLat), Angle.fromDegrees(cellLon));
	                    }
	                    else
	                    {
	                        cellHeight = this.height;
	                    }
			            // Each inside cell adds its area times its height. Both cell sides use
			            // 111130 m per degree, longitude scaled by cos(latitude). Example: a 0.001°
			            // by 0.001° cell at the equator is about 111.13 m × 111.13 m ≈ 12,350 m², so
			            // at a height of 10 m it adds about 123,500 m³.
			            total += (latCell*111130.0) * (lonCell*111130.0*Math.cos(Math.toRadians(cellLat))) * cellHeight;
			        }

				}
			}
		}
		// Cells below zero height subtract from the sum, and the sign of the total is dropped.
		return Math.abs(total);
	}

	/**
	 * 判断点是否在多边形内
	 * 射线法：点发出的射线与多边形边界的交点数为奇数时点在多边形内，点在顶点或边上也算在内
	 * @param x 多边形顶点经度
	 * @param y 多边形顶点纬度
	 * @param lon 点经度
	 * @param lat 点纬度
	 * @return 点在多边形内或边上时为 true
	 */
	private boolean checkDotInPolygon(double[] x,double[] y,double lon,double lat) 
	{
	    boolean sign = false;
	    int count = 0;
	    // The loop below tests vertices 0 to n-2, so the last vertex is checked here.
	    if ((x[x.length-1] == lon && y[y.length-1] == lat))
	        sign = true;
	    else
	    {
	    	//首尾两点连成的边
	    	if((y[y.length-1] > lat&&y[0] < lat)||(y[y.length-1] < lat&&y[0] > lat))
	    	{
	    		// Longitude where the closing edge, last vertex to first, meets the point's
	    		// latitude, by linear interpolation. Example: first vertex (0, 0), last (2, 2) at
	    		// latitude 1 gives a = (0 - 2) / (0 - 2) = 1.
	    		double a = (x[0]*lat+x[x.length-1]*y[0]-x[x.length-1]*lat-x[0]*y[y.length-1]) / 
	    				   (y[0]-y[y.length-1]);
	    		// a equal to lon puts the point on the edge; a greater than lon means the eastward
	    		// ray crosses it.
	    		if(a==lon)
	    			sign = true;
	    		else if(a>lon)
	    			count++;
	    	}
	    }
	    if (!sign) {
	        for (int i=0;i<x.length-1;i++) {
	            if (x[i] == lon && y[i] == lat) {
	                sign = true;
	                break;
	            }
	            // Strict comparisons leave out any edge with an end exactly on the point's
	            // latitude, horizontal edges included.
	            if ((y[i]>lat && y[i+1]<lat) || (y[i]<lat && y[i+1]>lat)) 
	            {//边跨过该点的纬度时求交点经度
	                double a = (x[i]*lat+x[i+1]*y[i]-x[i+1]*lat-x[i]*y[i+1]) / (y[i]-y[i+1]);
	                if (a == lon) {
	                    sign = true;
	                    break;
	                }
	                if (a > lon) {
	                    count++;
	                }
	            }
	        }
	    }
	    if (!sign) {
	        // An odd count of crossings east of the point means inside: a point in a square
	        // crosses one edge, a point west of it crosses two.
	        if (count%2==1) {
	            sign = true;
	        }
	        else
	            sign = false;
	    }
	    return sign;
	}
	
	/**
	 * Example: elevations 120 and 150 give 30 in either order.
	 */
	private double computeHeight(double startElevation,double endElevation) 
	{
        //高度可以是负数，所以要做转化
    	return Math.abs(endElevation-startElevation);
	}
	
	private void handleHeightStr() 
	{
		// Example: 30.0 gives "高度: 30.00 米".
		this.strHeightOrSlopeLabel = String.format("高度: %.2f 米",height);
	}
	
	private void handleSlopeStr() 
	{
		// Two-line label from the slope and aspect fields, both to two decimals.
		this.strHeightOrSlopeLabel = String.format("坡度: %.2f 度",slope)+String.format("\n 坡向: %.2f 度",aspect);
	}
	
	private void handleDistanceStr() 
	{
		// Same 1,000 m switch as updateMetric. Example: 1,234.5 m gives "距离: 1.2345 千米".
		if (distanceOfAll<1000)
		{
			this.strDistanceLabel = "距离:" + String.format("%,7.1f 米",distanceOfAll);
		}
		else
		{
			this.strDistanceLabel = "距离:" + String.format("%,7.4f 千米",distanceOfAll/1000.0);
		}
	}
	
	private void handleVolumeStr() 
	{
		// 1,000,000,000 m³ is one cubic kilometre. Example: 2,500,000,000 m³ shows "体积: 2.50千米³".
		if (volume<1000000000.0)
		{//0-999999999
			this.strVolumeLabel = String.format("体积: %.2f米³",volume);
		}
		else
		{//>=1E9
			this.strVolumeLabel = String.format("体积: %.2f千米³",volume/1000000000.0);
		}
	}

}
