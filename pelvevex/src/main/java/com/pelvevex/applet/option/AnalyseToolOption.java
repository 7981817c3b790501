/*
 * Runs interactive terrain analyses on one WorldWind canvas: terrain profile, line of sight,
 * viewshed, flooding, water-level fluctuation, cut/fill volume and a radar sweep. Each start
 * method installs mouse listeners or java.util.Timer tasks that read and write shared fields
 * (startPos, endPos, positions, area, volume and the layers). The matching stop method removes the
 * current listeners, clears the drawn shapes and resets part of that state. Numeric results reach
 * the hosting web page through setValue, which calls a JavaScript function via the applet. Areas
 * come from a shoelace sum and volumes from a 500 × 500 sample grid, both using a fixed
 * metres-per-degree factor.
 */
package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;
import com.pelvevex.layers.ContourLinePolygon;
import com.pelvevex.layers.DynamicRadarShadow;
import com.pelvevex.utils.WaterArea;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.AirspaceLayer;
import gov.nasa.worldwind.layers.CompassLayer;
import gov.nasa.worldwind.layers.IconLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.TerrainProfileLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.ContourLine;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.PointPlacemark;
import gov.nasa.worldwind.render.PointPlacemarkAttributes;
import gov.nasa.worldwind.render.Polygon;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.util.WWUtil;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import netscape.javascript.JSObject;

/**
 * One instance serves all analyses. mouseAdapter and mouseMotionAdapter hold only the pair
 * installed by the latest start method, so a stop method can remove only that pair. startPos,
 * endPos, area and volume are also read and written by several analyses. Run one interactive
 * analysis at a time and call its stop method before starting another.
 */
public class AnalyseToolOption
{
    //WWJ事件组件
    private WorldWindowGLCanvas wwd = null;
    
    //applet组件
    private Applet applet = null;
    
    //地形剖面
    private TerrainProfileLayer tpl;
    
    //通视分析、波动分析、填挖方分析的图形图层
    private RenderableLayer sightLayer;
    
    //水域图形图层
    protected RenderableLayer waterAreaLayer;
    
    //水域对象
    protected WaterArea waterArea;
    
    //地形通视状态
    private boolean isSightAnalyse;
    
    //剖面分析分析状态
    private boolean isTerrainAnalyse;
    
    //填挖方分析分析状态
    private boolean isDigFillAnalyse;

    //分析用到的起点坐标
    private Position startPos = null;
    
    //分析用到的终点坐标
    private Position endPos = null;
    
    //通视分析用到的线坐标集合
    private ArrayList<Position> pathPositions;
    
    /**
     * Contour at the fixed elevation set in initAnalysisTool; its layer is created disabled.
     */
    protected ContourLine contourLine;
    
    //绘制轮廓线的图层
    private RenderableLayer contourLineLayer;
    
    /**
     * Created disabled; startFluctuateAnalyse draws the fluctuation polygons into sightLayer.
     */
    protected RenderableLayer fluctuateLayer;
    
    //水域多边形图形
    protected ContourLinePolygon fluctuatePolygon1 = null;
    
    /**
     * Holds the end-level contour in startFluctuateAnalyse, or the non-"water" contour built by
     * setElevation. fluctuatePolygon1 takes the start-level or "water" role and also serves as the
     * flood outline.
     */
    protected ContourLinePolygon fluctuatePolygon2 = null;
    
    //存放多边形顶点位置的集合，用于绘制多边形
    protected ArrayList<LatLon> fluctuatePositions;
    
    /**
     * Holds the extruded polygon shown after a cut/fill double click. startDigFillAnalyse enables
     * it and stopDigFillAnalyse disables it.
     */
    protected AirspaceLayer amslAirspaces;
    
    //视觉计算分析的文字绘制
    protected RenderableLayer textLayer;
    
    /**
     * Created by the first radar scan in createRadarLayer and reused afterwards; holds the current
     * DynamicRadarShadow.
     */
    protected RenderableLayer radarLayer;
    
    protected IconLayer iconlayer;
    
    //填挖方分析图形图层
    protected RenderableLayer cutFillLayer;
    
    //填挖方分析的顶点位置集合
    protected ArrayList<Position> positions;
    
    //通视分析的绘制路径 
    private Path path;
    
    //通视分析的绿色线样式 
    private BasicShapeAttributes greenLineAttributes;
    
    //通视分析的红色线样式
    private BasicShapeAttributes redLineAttributes;
    
    //分析得到的最大面积
    private double area;
    
    //分析得到的最大体积
    private double volume;
    
    //淹没分析的面积体积计时器，波动分析的计时器，由各自的停止方法取消，波动分析的也由再次开始取消
    private Timer floodTimer, fluctuateTimer;

    //鼠标适配器
    private MouseAdapter mouseAdapter;
    
    //鼠标运动适配器
    private MouseMotionAdapter mouseMotionAdapter;
    
    //动态雷达扫描
    protected DynamicRadarShadow radarScan;
    
    /**
     * Set to null together with radarScan in clearRadarScan.
     */
    protected DynamicRadarShadow radarScanTemp;
    
    //通过WWJ事件组件构造
    public AnalyseToolOption(WorldWindowGLCanvas wwd)
    {
        this.wwd = wwd;
        // wwd must be assigned first, because initialisation inserts layers into this canvas's
        // model. This constructor leaves applet null, so setValue, which carries every result
        // label to the page, needs the two-argument constructor.
        initAnalysisTool();
    }
    
    //通过WWJ事件组件和applet实例构造
    public AnalyseToolOption(WorldWindowGLCanvas wwd, Applet applet)
    {
        this.wwd = wwd;
        // setValue uses the applet to reach the page's JavaScript, so the flood, fluctuation and
        // cut/fill results depend on it.
        this.applet = applet;
        initAnalysisTool();
    }

    //初始化分析工具
    private void initAnalysisTool()
    {
        //地形剖面
        tpl = new TerrainProfileLayer();
        // This profile layer is configured but not added to the model. startTerrainAnalyse
        // replaces it with a fresh layer that it inserts, and stopTerrainAnalyse removes whichever
        // instance tpl then holds.
        tpl.setEventSource(wwd);
        tpl.setSize(new Dimension(655, 240));
        tpl.setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowCursor");
        tpl.setKeepProportions(true);
        tpl.setZeroBased(false);
        tpl.setShowEyePosition(true);
        tpl.setProfileLengthFactor(1000d);
        tpl.setShowPickedLine(true);
        tpl.setShowProfileLine(true);

        //通视分析图层
        sightLayer = new RenderableLayer();
        sightLayer.setName("lineOfSight");
        sightLayer.setPickEnabled(false);
        Utils.insertBeforePlacenames(wwd, sightLayer);
        wwd.redraw();

        //文字分析
        textLayer = new RenderableLayer();
        textLayer.setName("textLayer111");
        Utils.insertBeforePlacenames(wwd, textLayer);
        
        isSightAnalyse = false;
        
        isTerrainAnalyse = false;
        
        //等高线图层
        contourLineLayer = new RenderableLayer();
        contourLineLayer.setName("contourLines");
        contourLineLayer.setPickEnabled(false);
        
        contourLine = new ContourLine();
        contourLine.setElevation(2960.0);
        contourLineLayer.addRenderable(contourLine);
        // The contour layer starts hidden.
        contourLineLayer.setEnabled(false);
        Utils.insertBeforePlacenames(wwd, contourLineLayer);
        
        //波动分析图层
        fluctuateLayer = new RenderableLayer();
        fluctuateLayer.setName("fluctuateLayer");
        fluctuateLayer.setPickEnabled(false);
        fluctuateLayer.setEnabled(false);
        // fluctuatePositions is reused by the cut/fill double click, which fills it from positions
        // and clears it after each use.
        fluctuatePositions = new ArrayList<LatLon>();
        Utils.insertBeforePlacenames(wwd, fluctuateLayer);
        
        //通视分析红色线样式
        redLineAttributes = new BasicShapeAttributes();
        // Green marks the visible part of a sight line; red marks the part beyond the blocking
        // point.
        redLineAttributes.setDrawOutline(true);
        redLineAttributes.setDrawInterior(false);
        redLineAttributes.setOutlineMaterial(Material.RED);
        redLineAttributes.setOutlineWidth(2d);
        
        //通视分析绿色线样式
        greenLineAttributes = new BasicShapeAttributes();
        greenLineAttributes.setDrawOutline(true);
        greenLineAttributes.setDrawInterior(false);
        greenLineAttributes.setOutlineMaterial(Material.GREEN);
        greenLineAttributes.setOutlineWidth(2d);
        
        amslAirspaces = new AirspaceLayer();
        amslAirspaces.setName("fluctuate amslAirspaces");
        amslAirspaces.setEnableBatchPicking(true);
        amslAirspaces.setEnabled(false);
        Utils.insertBeforePlacenames(wwd, amslAirspaces);
        
        // Cut/fill vertex list that drawVolume edits. Between calls it holds only the placed
        // vertices, with no closing point.
        positions = new ArrayList<Position>();
        
        cutFillLayer = new RenderableLayer();
        cutFillLayer.setName("cutFillLayer");
        cutFillLayer.setEnabled(false);
        Utils.insertBeforePlacenames(wwd, cutFillLayer);
    }

    /**
     *   开始剖面分析
     *   followType 视景跟随类型
     *   graphSize 图形大小
     *   profileLength 剖面长度
     */
    public void startTerrainAnalyse(String followType, String graphSize, double profileLength)
    {
        // Stays 0 when no CompassLayer exists, so the profile is then inserted at the front of the
        // layer list.
        int compassPosition = 0;
        isTerrainAnalyse = true;
        
        startPos = null;
        endPos = null;

        LayerList layers = wwd.getModel().getLayers();

        // The loop keeps the index of the last CompassLayer found, and inserting tpl at that index
        // places the profile directly before the compass.
        for (Layer l : layers)
        {
            if (l instanceof CompassLayer)
                compassPosition = layers.indexOf(l);
        }
        
        // Each call builds a new layer and only the newest is referenced by tpl, so pair each call
        // with stopTerrainAnalyse. followType must be non-null because equals is called on it. A
        // value other than "view", "cursor" or "free" sets no follow mode and installs no
        // listeners.
        tpl=new TerrainProfileLayer();
        tpl.setEventSource(wwd);
        tpl.setSize(new Dimension(655, 240));
        tpl.setZeroBased(false);
        tpl.setShowEyePosition(true);
        tpl.setProfileLengthFactor(1000d);
        tpl.setShowPickedLine(true);
        tpl.setShowProfileLine(true);

        //设置视景跟随方式
        if (followType.equals("view"))
        {
            tpl.setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowView");
            tpl.setZeroBased(false);
            // Following the view uses a profile length factor of 0.1 instead of the 1000 set
            // above.
            tpl.setProfileLengthFactor(0.1d);
        }
        else if (followType.equals("cursor"))
        {
            tpl.setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowCursor");
        }
        else if (followType.equals("free"))
        {           
            tpl.setFollow("gov.nasa.worldwind.TerrainProfileLayer.FollowNone");

            //鼠标适配器
            mouseAdapter = new MouseAdapter()
            {
                // In free mode the user clicks to pick the profile ends, and mouse movement drags
                // the open end.
                public void mouseClicked(MouseEvent mouseevent)
                {
                    mouseevent.consume();

                    Position position = wwd.getCurrentPosition();
                    
                    //左键点击设置起点或终点
                    if (mouseevent.getButton() == MouseEvent.BUTTON1 && position != null)
                    {
                        if (isTerrainAnalyse)
                        {
                            // Whenever startPos is set here, endPos is null, so this branch runs
                            // whenever a start exists. The first click sets the start. The second
                            // sets the end and clears startPos. The third falls to the else branch
                            // and begins a new profile.
                            if (startPos != null && (startPos == null || endPos == null))
                            {
                                endPos = position;
                                startPos = null;
                                tpl.setEndLatLon(endPos);
                            }
                            else
                            {
                                startPos = position;
                                endPos = null;
                                tpl.setStartLatLon(startPos);
                                // Setting both ends to the clicked point gives a zero-length
                                // profile until the mouse moves.
                                tpl.setEndLatLon(startPos);
                            }
                        }
                    }                   
                }
            };
            
            wwd.getInputHandler().addMouseListener(mouseAdapter);
            //鼠标移动适配器
            mouseMotionAdapter = new MouseMotionAdapter()
            {
                public void mouseMoved(MouseEvent mouseevent)
                {
                    if (isTerrainAnalyse)
                    {
                        Position position = wwd.getCurrentPosition();
                                       
                        if (position != null)
                        {
                            // The profile end follows the cursor only while a start is set and no
                            // end has been chosen; after the second click the profile stays fixed.
                            if (startPos != null && endPos == null)
                            {
                                tpl.setEndLatLon(position);
                            }
                        }
                    }
                }
            };
            
            wwd.getInputHandler().addMouseMotionListener(mouseMotionAdapter);
        }
        
        // graphSize must be non-null because equals is called on it. An unrecognised value keeps
        // the 655 × 240 size set above.
        if (graphSize.equals("Small"))
        {
            tpl.setSize(new Dimension(250, 100));
        }
        else if (graphSize.equals("Medium"))
        {
            tpl.setSize(new Dimension(450, 100));
        }
        else if (graphSize.equals("Large"))
        {
            tpl.setSize(new Dimension(655, 240));
        }
        layers.add(compassPosition, tpl);
        wwd.redraw();
    }
    
    //结束剖面分析
    public void stopTerrainAnalyse()
    {
        LayerList layers = wwd.getModel().getLayers();
        
        isTerrainAnalyse = false;
        
        // Clearing both ends lets the next free-mode click start a new profile.
        startPos = null;
        
        endPos = null;
        
        // The null checks cover a stop before any start. The removed adapters are whichever pair
        // the latest start method installed.
        if (mouseMotionAdapter != null)
        {
            wwd.getInputHandler().removeMouseMotionListener(mouseMotionAdapter);
        }
        if (mouseAdapter != null)
        {
            wwd.getInputHandler().removeMouseListener(mouseAdapter);
        }

        layers.remove(tpl);
        wwd.redraw();
    }
    
    /**
     *   开始视线分析
     *   startHeight 起点高度
     *   endHeight 终点高度
     */
    public void startSightAnalyse1(double startHeight, double endHeight)
    {
        // Line-of-sight mode. A click places the start at the cursor's elevation plus startHeight.
        // After that, each mouse move rebuilds endPos from the cursor plus endHeight and redraws
        // the sight line.
        isSightAnalyse = true;
        
        mouseAdapter = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent mouseEvent)
            {
                mouseEvent.consume();
                
                if (isSightAnalyse && wwd.getCurrentPosition() != null)
                {
                    //左键点击设置起点或终点
                    if (mouseEvent.getButton() == MouseEvent.BUTTON1)
                    {
                        // mouseMoved also assigns endPos once a start exists. A click after the
                        // cursor has moved therefore lands in the last branch and clears both
                        // points; a click with no movement since the start sets the end.
                        if (startPos == null)
                        {
                            startPos = new Position(wwd.getCurrentPosition().getLatitude(), wwd.getCurrentPosition()
                                .getLongitude(), wwd.getCurrentPosition().getElevation() + startHeight);
                            // A new start clears the layer, which removes the previous sight line.
                            sightLayer.removeAllRenderables();
                        }
                        else if (endPos == null)
                        {
                            endPos = new Position(wwd.getCurrentPosition().getLatitude(), wwd.getCurrentPosition()
                                .getLongitude(), wwd.getCurrentPosition().getElevation() + endHeight);
                        }
                        else
                        {
                            startPos = null;
                            endPos = null;

                        }

                        wwd.redraw();
                    }

                    //双击清除起点
                    if (mouseEvent.getClickCount() == 2)
                    {
                        // AWT reports a double click as a click with count 1 followed by one with
                        // count 2. The second click first runs the branch above, and then this
                        // reset drops the start point.
                        startPos = null;

                    }
                }
            }
        };
        wwd.getInputHandler().addMouseListener(mouseAdapter);

        mouseMotionAdapter = new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent mouseevent)
            {
                if (isSightAnalyse)
                {
                    if (wwd.getCurrentPosition() != null)
                    {
                        if (startPos != null)
                        {
                            endPos = new Position(wwd.getCurrentPosition().getLatitude(), wwd.getCurrentPosition()
                                .getLongitude(), wwd.getCurrentPosition().getElevation() + endHeight);
                            sightLayer.removeAllRenderables();

                            // Each Path gets its own list: the first list feeds the green segment
                            // and the second the red one.
                            pathPositions = new ArrayList<Position>();
                            // isBlocked returns the blocking terrain point or null. When the line
                            // is blocked, it is split there: green from the start to the block,
                            // red from the block to the end.
                            Position middlePos = isBlocked(startPos, endPos);
                            if (middlePos != null)
                            {
                                pathPositions.add(startPos);
                                pathPositions.add(middlePos);
                                path = new Path(pathPositions);
                                path.setAttributes(greenLineAttributes);
                                sightLayer.addRenderable(path);

                                pathPositions = new ArrayList<Position>();
                                pathPositions.add(middlePos);
                                pathPositions.add(endPos);
                                path = new Path(pathPositions);
                                path.setAttributes(redLineAttributes);
                                sightLayer.addRenderable(path);
                            }
                            else
                            {
                                pathPositions.add(startPos);
                                pathPositions.add(endPos);
                                path = new Path(pathPositions);
                                path.setAttributes(greenLineAttributes);
                                sightLayer.addRenderable(path);
                            }
                            wwd.redraw();
                        }
                    }
                }
            }
        };
        wwd.getInputHandler().addMouseMotionListener(mouseMotionAdapter);
    }
    
    /**
     *   开始可视域分析
     *   startHeight 起点高度
     *   endHeight 终点高度
     */
    public void startSightAnalyse(double startHeight, double endHeight)
    {
        // Viewshed mode. Clicks follow the same sequence as in startSightAnalyse1, but mouse
        // movement does not assign endPos here. Instead, each move builds a grid over a circle
        // centred on the start and reaching to the cursor. It colours each cell by whether its
        // centre is visible from startPos and labels the summed visible area at the cursor.
        isSightAnalyse = true;
        
        mouseAdapter = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent mouseEvent)
            {
                mouseEvent.consume();
                
                if (isSightAnalyse && wwd.getCurrentPosition() != null)
                {
                    //左键点击设置起点或终点
                    if (mouseEvent.getButton() == MouseEvent.BUTTON1)
                    {
                        if (startPos == null)
                        {
                            startPos = new Position(wwd.getCurrentPosition().getLatitude(), wwd.getCurrentPosition()
                                .getLongitude(), wwd.getCurrentPosition().getElevation() + startHeight);
                            sightLayer.removeAllRenderables();
                        }
                        else if (endPos == null)
                        {
                            endPos = new Position(wwd.getCurrentPosition().getLatitude(), wwd.getCurrentPosition()
                                .getLongitude(), wwd.getCurrentPosition().getElevation() + endHeight);
                        }
                        else
                        {
                            startPos = null;
                            endPos = null;

                        }

                        wwd.redraw();
                    }

                    //双击清除起点
                    if (mouseEvent.getClickCount() == 2)
                    {
                        startPos = null;

                    }
                }
            }
        };
        wwd.getInputHandler().addMouseListener(mouseAdapter);

        mouseMotionAdapter = new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent mouseevent)
            {
                if (isSightAnalyse)
                {
                    if (wwd.getCurrentPosition() != null)
                    {
                        if (startPos != null)
                        {
                            sightLayer.removeAllRenderables();
                        	
                        	//被遮挡区域的显示样式
                        	ShapeAttributes normalAttributesRed = new BasicShapeAttributes();
                            // Both attribute sets are rebuilt on every mouse move: red fills
                            // blocked cells and green fills visible ones.
                            normalAttributesRed.setInteriorMaterial(Material.RED);
                            normalAttributesRed.setOutlineOpacity(0.5);
                            normalAttributesRed.setInteriorOpacity(0.8);
                            normalAttributesRed.setOutlineWidth(1d);
                            normalAttributesRed.setDrawOutline(false);
                            normalAttributesRed.setDrawInterior(true);
                            normalAttributesRed.setEnableLighting(true);   
                            
                            //可视区域的显示样式
                        	ShapeAttributes normalAttributesGreen = new BasicShapeAttributes();
                            normalAttributesGreen.setInteriorMaterial(Material.GREEN);
                            normalAttributesGreen.setOutlineOpacity(0.5);
                            normalAttributesGreen.setInteriorOpacity(0.8);
                            normalAttributesGreen.setOutlineWidth(1d);
                            normalAttributesGreen.setDrawOutline(false);
                            normalAttributesGreen.setDrawInterior(true);
                            normalAttributesGreen.setEnableLighting(true);   
                        	
                        	// caclPositionList sets the cell size to a tenth of the radius, so the
                        	// grid spans about 20 by 20 cells whatever the cursor distance.
                        	ArrayList<Rect> list=caclPositionList(startPos,wwd.getCurrentPosition(),0.001);
                        	// With the cursor on the start point the radius is 0, and the cell
                        	// count is (int) of 0/0, which is 0. The list is then empty, and the
                        	// handler returns with the cells cleared and the old label still
                        	// shown.
                        	if(list.size()<1) return;
                        	
                        	double viewArea=0;
                        	for(int i=0;i<list.size();i++)
                        	{
                        		Rect rect=list.get(i);
                        		// The target for each cell is the ground at its centre, with no
                        		// added height.
                        		Position middlePos = isBlocked(startPos, rect.Center);
                        		SurfacePolygon polygon = new SurfacePolygon(rect.list);
                        		if (middlePos != null){                       			
                					polygon.setAttributes(normalAttributesRed);                        					                   				
                    			}
                    			else{
                    				polygon.setAttributes(normalAttributesGreen);       
                    				// Only visible cells add to the area. Each cell ring closes on
                    				// its first corner, and that repeated corner adds a zero term
                    				// to the shoelace sum.
                    				viewArea+=computeArea(rect.list);
                    			}
                                sightLayer.addRenderable(polygon);
                        	}
                        	
                        	String areaLabel = "";
                        	// Below 1,000,000 m² the label is in square metres, and from there on
                        	// in square kilometres: 2,500,000 m² shows as 2.50.
                        	if (viewArea < 1000000)
                            {
                                areaLabel = String.format("可视范围：%.2f米²", viewArea);
                            }
                            else
                            {
                                areaLabel = String.format("可视范围：%.2f千米²", viewArea / 1000000d);
                            }
                        	
                        	textLayer.removeAllRenderables();
                            // The label is anchored at the cursor and has no icon image.
                            PointPlacemark placemark = new PointPlacemark(wwd.getCurrentPosition());
                            PointPlacemarkAttributes ppAttrs = new PointPlacemarkAttributes();
                            ppAttrs.setLabelFont(Font.decode("宋体-BOLD-14"));
                            ppAttrs.setImageAddress(null);                       
                            ppAttrs.setLabelMaterial(Utils.getMaterial("yellow"));
                             
                            placemark.setAttributes(ppAttrs);
                            placemark.setLabelText(areaLabel);                           
                            placemark.setClipToHorizon(false);
  
                            textLayer.addRenderable(placemark);
                            
                            wwd.redraw();
                        }
                    }
                }
            }
        };
        wwd.getInputHandler().addMouseMotionListener(mouseMotionAdapter);
    }
    
    //将以center为圆心、到out距离为半径的圆划分为网格单元
    private ArrayList<Rect> caclPositionList(Position center,Position out,double off)
    {
    	// The radius is the planar distance in degrees between the two points, with latitude and
    	// longitude degrees treated as equal, and off is replaced by r / 10. Example: center (30,
    	// 120) and out (30, 120.1) give r = 0.1 and off = 0.01. This yields a 20 × 20 grid of
    	// 0.01° cells spanning longitude 119.9–120.1 and latitude 30.1 down to 29.9. Cells whose
    	// centre lies farther than r from center are skipped, leaving roughly 314 of the 400.
    	ArrayList<Rect> list = new ArrayList<Rect>();
    	
    	double r2=Math.pow(center.getLatitude().getDegrees()-out.getLatitude().getDegrees(),2)+Math.pow(center.getLongitude().getDegrees()-out.getLongitude().getDegrees(),2);
		double r= Math.sqrt(r2);
				
		off=r/10;
		
    	double xlt=center.getLongitude().getDegrees()-r;
    	double xrb=center.getLongitude().getDegrees()+r;
    	double ylt=center.getLatitude().getDegrees()+r;
    	double yrb=center.getLatitude().getDegrees()-r;
    	
    	// The longitude extent sets the count, and the same count is used for latitude because the
    	// box is square in degrees.
    	int size=(int)Math.ceil((xrb-xlt)/off);
    	
    	for(int i=0;i<size;i++)
    	{
    		double lt=xlt+off*i;
    		double rb=xlt+off*(i+1);
    		
    		for(int k=0;k<size;k++)
    		{
    			double lt1=ylt-off*k;
        		double rb1=ylt-off*(k+1);
        		
        		Rect rect=new Rect();
        		
        		// The centre takes the globe's terrain elevation, so isBlocked treats it as a
        		// point on the ground.
        		Position centerP=new Position(Angle.fromDegrees(lt1+(rb1-lt1)/2d), Angle.fromDegrees(lt+(rb-lt)/2d), wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(lt1+(rb1-lt1)/2d), Angle.fromDegrees(lt+(rb-lt)/2d)));
        		
        		double temp=Math.pow(center.getLatitude().getDegrees()-centerP.getLatitude().getDegrees(),2)+Math.pow(center.getLongitude().getDegrees()-centerP.getLongitude().getDegrees(),2);
	            // Comparing squared distances avoids a square root per cell.
	            if(temp>r2)
	            {
	            	continue;
	            }
	            
	    		// Corners run top-left, bottom-left, bottom-right, top-right at the centre point's
	    		// elevation, and the first corner is repeated to close the ring.
	    		Position p1=new Position(Angle.fromDegrees(lt1), Angle.fromDegrees(lt), center.getElevation());
	    		Position p2=new Position(Angle.fromDegrees(rb1), Angle.fromDegrees(lt), center.getElevation());
	    		Position p3=new Position(Angle.fromDegrees(rb1), Angle.fromDegrees(rb), center.getElevation());
	    		Position p4=new Position(Angle.fromDegrees(lt1), Angle.fromDegrees(rb), center.getElevation());
	    		
	            ArrayList<Position> corners = new ArrayList<Position>();
	            corners.add(p1);
	            corners.add(p2);
	            corners.add(p3);
	            corners.add(p4);
	            corners.add(p1);
	            
	            rect.list=corners;
	            rect.Center=centerP;
	            
	            list.add(rect);	            
    		}    		
    	}  
    	return list;
    }
    
    /**
     * One grid cell: its closed corner ring for drawing and area, and its centre for the
     * visibility test.
     */
    public class Rect {
        public ArrayList<Position> list;
        public Position Center;
    }

    
    //判断是否被遮挡
    //如果返回null，表示可视，否则返回遮挡点
    private Position isBlocked(Position pos1, Position pos2)
    {
        // Samples the straight line between the points in latitude/longitude space and compares
        // the terrain at each sample with the sight line's height. That height is interpolated
        // linearly by great-circle distance from the western end. Points that share a longitude,
        // including identical points, skip the loop and give null.
        double elev1 = pos1.getElevation();
        double elev2 = pos2.getElevation();
        double d2 = this.computeDistance(pos1.getLatitude().getDegrees(), pos1.getLongitude().getDegrees(), pos2
            .getLatitude().getDegrees(), pos2.getLongitude().getDegrees());
        double lon2 = pos2.getLongitude().getDegrees();
        double lat2 = pos2.getLatitude().getDegrees();
        double lon1 = pos1.getLongitude().getDegrees();
        double lat1 = pos1.getLatitude().getDegrees();

        // Elevations are swapped together with the coordinates, so interpolation still starts from
        // the western point's height.
        boolean swapped = lon1 > lon2;
        if (swapped)
        {
            double temp = lon1;
            lon1 = lon2;
            lon2 = temp;
            temp = lat1;
            lat1 = lat2;
            lat2 = temp;
            temp = elev1;
            elev1 = elev2;
            elev2 = temp;
        }

        // Compute the slope of the line connecting (lat1, lon1) to (lat2,
        // lon2).
        double slope = (lat2 - lat1) / (lon2 - lon1);
        // step is the longitude change for half a metre of path, and the loop advances by five
        // steps. A sample is therefore taken about every 2.5 m, so a 1,000 m line gets about 400
        // samples.
        double step = (lon2 - lon1) / d2 / 2d;

        // The sweep runs west to east because of the swap above. When the line is blocked, the
        // point returned is the one above the sight line nearest pos1: the westernmost one, or the
        // easternmost one when pos1 is the east end.
        Position block = null;
        for (double lon = lon1; lon < lon2; lon += step * 5d)
        {
            double lat = lat1 + (lon - lon1) * slope;
            Double groundElevation = wwd.getModel().getGlobe()
                .getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
            double segmentDistance = this.computeDistance(lat1, lon1, lat, lon);
            // The expected height rises linearly with the fraction of distance covered: ends at
            // 100 m and 200 m give 150 m at the halfway sample.
            double expectedElevation = elev1 + (elev2 - elev1) * (segmentDistance / d2);

            if (groundElevation > expectedElevation)
            {
                block = new Position(Angle.fromDegrees(lat), Angle.fromDegrees(lon), groundElevation);
                if (!swapped)
                    return block;
            }
        }
        return block;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6,378,137 m (the WGS84 equatorial
     * radius), rounded to 0.1 mm. Example: 0.001° of longitude on the equator gives about 111.3195
     * m.
     */
    protected double computeDistance(double lat1, double lon1, double lat2, double lon2)
    {
        double rad1 = rad(lat1);
        double rad2 = rad(lat2);

        double latSteps = rad1 - rad2;
        double longSteps = rad(lon1) - rad(lon2);

        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latSteps / 2), 2) + Math.cos(rad1) * Math.cos(rad2)
            * Math.pow(Math.sin(longSteps / 2), 2)));
        distance = distance * 6378137d;

        distance = Math.round(distance * 10000d) / 10000d;
        return distance;
    }

    private static double rad(double degrees)
    {
        return degrees * Math.PI / 180d;
    }

    //停止视线分析
    public void stopSightAnalyse()
    {
        // startPos and endPos keep their values here, so a following sight start keeps any start
        // point already set.
        this.wwd.setCursor(Cursor.getDefaultCursor());
        sightLayer.removeAllRenderables();
        
        textLayer.removeAllRenderables();
        
        if (mouseMotionAdapter != null)
        {
            wwd.getInputHandler().removeMouseMotionListener(mouseMotionAdapter);
        }
        if (mouseAdapter != null)
        {
            wwd.getInputHandler().removeMouseListener(mouseAdapter);
        }
        wwd.redraw();
        
        // With the flag false, any listener still registered does nothing.
        isSightAnalyse = false;
    }

    /**
     *    开始水域分析
     *    points  坐标点
     *    startLevel 起始淹没标高
     *    endLevel 结束淹没标高
     *    totalTime 总计时间
     *    steps 淹没步骤
     *    minDisplayDistance 最小显示距离
     *    opacity 透明度
     */
    public void startWaterFloodAnalyse(String points, double startLevel, double endLevel, long totalTime,
        long steps,int minDisplayDistance,int opacity)
    {
        // points holds "latitude,longitude" pairs separated by "|". Null or empty input returns
        // without drawing anything.
        if (points == null || points.equals(""))
        {
            return;
        }
        
        // The area is created dynamic at the start level; createWaterArea first stops any previous
        // flood.
        createWaterArea(points, startLevel, true, minDisplayDistance, opacity);
        
        if (waterArea == null)
        {
            return;
        }
        
        // Overrides the opacity that createWaterArea just applied from the opacity argument,
        // setting it to 0.
        waterArea.setOpicity(0);
        
        //计算随时间变化过程中的高程
        Timer waterLevelTimer = new Timer("WaterFlood");
        // Example: levels 10 to 20 in 5 steps over 5,000 ms give levelStep 2 and period 1,000 ms.
        // steps of 0 throws ArithmeticException from the long division. A totalTime smaller than
        // steps gives period 0, which Timer.schedule rejects.
        double levelStep = (endLevel - startLevel) / steps;
        long period = totalTime / steps;

        // Outline at the final level around the water area. It goes into waterAreaLayer, so
        // stopWaterFloodAnalyse removes it with the rest.
        fluctuatePolygon1 = new ContourLinePolygon(endLevel, (ArrayList<LatLon>)waterArea.getPositions());
        
        fluctuatePolygon1.setLineWidth(1.0d);
        fluctuatePolygon1.setColor(new Color(73, 131, 204));
        
        waterAreaLayer.addRenderable(fluctuatePolygon1);
        

        // The first run comes at once (delay 0) and raises the level to startLevel + levelStep.
        waterLevelTimer.schedule(new TimerTask()
            {

                private double waterLevel = startLevel;
                // flooded captures the area this task animates, so the check below can tell when
                // waterArea has been replaced or nulled.
                private WaterArea flooded = waterArea;

                public void run()
                {
                    // Flooding stops when the end level is reached, when the water area has been
                    // removed by a stop or replaced by a new flood, or when it is no longer dynamic.
                    if (waterArea != flooded || waterArea.getElevation() >= endLevel || !waterArea.isDynamic())
                    {    
                        waterLevelTimer.cancel();
                        return;
                    }
                    
                    // The stop test reads the elevation before this increment, so the last level
                    // can pass endLevel. From 0 to 10 in steps of 3 the levels are 3, 6, 9, 12,
                    // and then the timer cancels.
                    waterLevel += levelStep;
                    waterArea.setElevation(waterLevel);

                    wwd.redraw();
                }

            }, 0, period);
        
        // Starts after 3 s and runs every second, reporting the largest area and volume found so
        // far. It is cancelled by stopWaterFloodAnalyse, which createWaterArea also calls before a
        // new flood.
        floodTimer = new Timer("WaterFluctuate");
        
        floodTimer.schedule(new TimerTask()
        {
            public void run()
            {
        
                if (fluctuatePolygon1.getPositionList().size() > 0)
                {
                    double tempArea = computeArea(fluctuatePolygon1.getPositionList());
                    // The volume under the flat endLevel surface, minus the terrain volume under
                    // the same outline, gives the water held between the ground and that level.
                    // For 1,000 m² at level 50 this is 50,000 m³ less the summed ground heights
                    // times cell areas.
                    double tempVolume = computeVolume(fluctuatePolygon1.getPositionList(), endLevel)
                        - computeVolume(fluctuatePolygon1.getPositionList(), null);
                    //如果当前面积大于最大面积，重新设置面积
                    String areaLabel = "";
                    String volumeLabel = "";
                    // area and volume only grow here, and only the two stop methods set them back
                    // to 0. The page is notified only when a new maximum appears.
                    if (tempArea > area)
                    {
                        area = tempArea;

                        if (area < 1000000)
                        {
                            areaLabel = String.format("%.2f米²", area);
                        }
                        else
                        {
                            areaLabel = String.format("%.2f千米²", area / 1000000d);
                        }

                        setValue("areaLabel", areaLabel);
                    }
                    
                    //如果当前体积大于最大体积，重新设置体积
                    if (tempVolume > volume)
                    {
                        volume = tempVolume;

                        // Volumes switch unit at 1,000,000,000 m³, which is one cubic kilometre.
                        if (volume < 1000000000)
                        {
                            volumeLabel = String.format("%.2f米³", volume);
                        }
                        else
                        {
                            volumeLabel = String.format("%.2f千米³", volume / 1000000000d);
                        }

                        setValue("volumeLabel", volumeLabel);
                    }
                }
            }

        }, 3000, 1000);
    }
    
    //创建淹没区域
    private void createWaterArea(String points, double elevation, boolean dynamic, double minDisplayDistance, int opacity)
    {
        // Creates the water layer on first use and parses the points. Entries without exactly two
        // comma parts are skipped, and non-numeric parts throw NumberFormatException. It then
        // stops any previous flood and adds a new WaterArea.
        if (waterAreaLayer == null)
        {
            waterAreaLayer = new RenderableLayer();
            Utils.insertBeforePlacenames(wwd, waterAreaLayer);
        }
        
        if (points == null || points.equals(""))
        {
            return;
        }
        String[] parts = points.split("\\|");
        int count = parts.length;
        
        ArrayList<LatLon> latLons = new ArrayList<LatLon>();
        for (int i = 0; i < count; i++)
        {
            String[] coordinates = parts[i].split(",");
            if (coordinates.length == 2)
            {
                latLons.add(LatLon.fromDegrees(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])));
            }
        }

        if (waterArea != null)
        {
            // Stopping first cancels the old statistics timer, resets the maxima and clears the
            // layer. The old level task then sees waterArea changed and cancels itself.
            stopWaterFloodAnalyse();
        }

        waterArea = new WaterArea(latLons, elevation);
        waterArea.setColor(Color.BLUE);
        waterArea.setOpicity(opacity);
        waterArea.setDynamicFlag(dynamic);
        waterArea.setMinDisplayDistance(minDisplayDistance);
        
        waterAreaLayer.addRenderable(waterArea);
    }

    //停止水流淹没分析
    public void stopWaterFloodAnalyse()
    {
        // Nulling waterArea below is what ends the level-raising task, whose Timer is local to
        // startWaterFloodAnalyse.
        if (floodTimer != null) floodTimer.cancel();
        // Resets the shared maxima, which the fluctuation statistics also use.
        area = 0d;
        volume = 0d;
        if (waterAreaLayer != null)
        {
            waterAreaLayer.removeAllRenderables();
            if (waterArea != null)
            {
                waterArea = null;
            }

            wwd.redraw();
        }
    }
    
    /**
     * 开始波动分析
     * 
     * points 坐标点
     * startWaterLevel 起始水位标高
     * endWaterLevel 结束水位标高
     */
    public void startFluctuateAnalyse(String points, double startWaterLevel, double endWaterLevel)
    {
        // Draws the water body at two levels from one outline: contour lines plus flat polygons at
        // startWaterLevel (yellow) and endWaterLevel (red), all in sightLayer. Every second it
        // reports the largest difference between the two contour areas. points must be non-null
        // and uses the flood format. A restart cancels the previous timer here.
        if (fluctuateTimer != null) fluctuateTimer.cancel();
        // sightLayer is shared with the sight and cut/fill analyses, so their shapes are cleared
        // too.
        sightLayer.removeAllRenderables();
        String[] parts = points.split("\\|");

        ArrayList<Position> startPositions = new ArrayList<Position>();
        ArrayList<Position> endPositions = new ArrayList<Position>();
        ArrayList<LatLon> positionList=new ArrayList<LatLon>();
        for (int i = 0; i < parts.length; i++)
        {
            String[] coordinates = parts[i].split(",");
            if (coordinates.length == 2)
            {
                // Each valid pair goes into three parallel lists: positions at the start level,
                // positions at the end level, and plain LatLons for the contours.
                startPositions.add(Position.fromDegrees(Double.parseDouble(coordinates[0]), Double
                    .parseDouble(coordinates[1]), startWaterLevel));
                endPositions.add(Position.fromDegrees(Double.parseDouble(coordinates[0]), Double
                    .parseDouble(coordinates[1]), endWaterLevel));
                
                positionList.add(LatLon.fromDegrees(Double.parseDouble(coordinates[0]), Double
                        .parseDouble(coordinates[1])));
            }
        }

        ShapeAttributes normalAttributes1 = new BasicShapeAttributes();
        normalAttributes1.setInteriorMaterial(Material.YELLOW);
        normalAttributes1.setOutlineOpacity(0.5);
        normalAttributes1.setInteriorOpacity(0.8);
        normalAttributes1.setOutlineWidth(1d);
        normalAttributes1.setDrawOutline(true);
        normalAttributes1.setDrawInterior(true);
        normalAttributes1.setEnableLighting(true);

        ShapeAttributes normalAttributes2 = new BasicShapeAttributes();
        normalAttributes2.setInteriorMaterial(Material.RED);
        normalAttributes2.setOutlineOpacity(0.5);
        normalAttributes2.setInteriorOpacity(0.5);
        normalAttributes2.setOutlineWidth(1d);
        normalAttributes2.setDrawOutline(true);
        normalAttributes2.setDrawInterior(true);
        normalAttributes2.setEnableLighting(true);
        
        fluctuatePolygon1 = new ContourLinePolygon(startWaterLevel, positionList);
        fluctuatePolygon1.setColor(new Color(192, 95, 34));
        fluctuatePolygon1.setLineWidth(0.1d);
        
        fluctuatePolygon2 = new ContourLinePolygon(endWaterLevel, positionList);
        fluctuatePolygon2.setColor(new Color(121, 24, 105));
        fluctuatePolygon2.setLineWidth(0.1d);
        
        sightLayer.addRenderable(fluctuatePolygon1);
        sightLayer.addRenderable(fluctuatePolygon2);

        Polygon pgon1 = new Polygon(startPositions);
        pgon1.setAttributes(normalAttributes1);
        sightLayer.addRenderable(pgon1);
        
        Polygon pgon2 = new Polygon(endPositions);
        pgon2.setAttributes(normalAttributes2);
        sightLayer.addRenderable(pgon2);
        
        // area is not reset here, so it starts from whatever maximum an earlier run left until a
        // stop method sets it to 0.
        fluctuateTimer = new Timer("WaterFluctuate");
        fluctuateTimer.schedule(new TimerTask()
        {
            public void run()
            {
                String areaLabel = "";
                // computeArea needs at least three points; here both contours must have more than
                // three.
                if (fluctuatePolygon1.getPositionList().size() > 3 && fluctuatePolygon2.getPositionList().size() > 3)
                {
                    // The absolute difference does not depend on which level encloses more: 5,000
                    // m² and 3,200 m² give 1,800 m².
                    double tempArea = Math.abs(computeArea(fluctuatePolygon2.getPositionList())
                        - computeArea(fluctuatePolygon1.getPositionList()));
                    //如果当前面积大于最大面积，重新设置面积
                    
                    if (tempArea > area)
                    {
                        area = tempArea;

                        if (area < 1000000)
                        {
                            areaLabel = String.format("%.2f米²", area);
                        }
                        else
                        {
                            areaLabel = String.format("%.2f千米²", area / 1000000d);
                        }

                        setValue("fluctuateAreaLabel", areaLabel);
                    }
                }
            }

        }, 3000, 1000);
        
        wwd.redraw();
    }
        
    /**
     * Replaces one contour over the cut/fill vertex list positions at the given elevation. Type
     * "water" swaps fluctuatePolygon1 (green), and any other value swaps fluctuatePolygon2
     * (orange). type must be non-null.
     */
    public void setElevation(double elevation, String type)
    {
        if (type.equals("water"))
        {
            if(fluctuatePolygon1!=null){
            	sightLayer.removeRenderable(fluctuatePolygon1);
            }
            fluctuatePolygon1 = new ContourLinePolygon(elevation, positions);
            
            fluctuatePolygon1.setLineWidth(2d);
            fluctuatePolygon1.setColor(Color.GREEN);
            sightLayer.addRenderable(fluctuatePolygon1);
        }
        else
        {
        	if(fluctuatePolygon2!=null){
            	sightLayer.removeRenderable(fluctuatePolygon2);
            }
            fluctuatePolygon2 = new ContourLinePolygon(elevation, positions);
            
            fluctuatePolygon2.setLineWidth(2d);
            fluctuatePolygon2.setColor(Color.ORANGE);
            sightLayer.addRenderable(fluctuatePolygon2);
        }

        
        // The timer's only task cancels the timer on its first run, one second after this call.
        Timer timer = new Timer("WaterFluctuate");
        timer.schedule(new TimerTask()
            { 
                public void run()
                {
                    timer.cancel();
                }

            }, 1000, 1000);
        wwd.redraw();
    }

    
    //停止波动分析
    public void stopFluctuateAnalyse()
    {
        // Cancels the statistics timer, zeroes the shared maxima and drops both contours. Clearing
        // sightLayer also removes any sight or cut/fill shapes.
        if (fluctuateTimer != null) fluctuateTimer.cancel();
        area = 0d;
        volume = 0d;
        fluctuatePolygon1 = null;
        fluctuatePolygon2 = null;
        
        sightLayer.removeAllRenderables();
        wwd.redraw();
    }
    
    /**
     *   开始填挖方分析
     *   depth 基准高程
     */
    public void startDigFillAnalyse(double depth)
    {
        // Left clicks add a vertex at the cursor, and Ctrl-clicks remove the last one. Once two
        // vertices exist, mouse movement drags the newest vertex. A double click closes the
        // polygon, shows it extruded, computes cut and fill volumes against the reference
        // elevation depth and reports them.
        amslAirspaces.setEnabled(true);
        isDigFillAnalyse = true;
        // Starts with an empty vertex list.
        positions.clear();
        mouseAdapter = new MouseAdapter()
        {

            public void mouseClicked(MouseEvent mouseevent)
            {
                mouseevent.consume();
                
                if (isDigFillAnalyse && wwd.getCurrentPosition() != null)
                {
                    //左键点击添加顶点，按住Ctrl时删除最后一个顶点
                    if (mouseevent.getButton() == MouseEvent.BUTTON1)
                    {   
                        // Any previous extruded result is removed as soon as editing resumes.
                        amslAirspaces.removeAllAirspaces();
                        if (!mouseevent.isControlDown())
                        {
                            drawVolume(wwd.getCurrentPosition(), "add");
                        }
                        else
                        {
                            drawVolume(wwd.getCurrentPosition(), "remove");
                        }
                    }
                    
                    // The second click of a double click has already added a vertex through the
                    // branch above before the polygon is closed here.
                    if (mouseevent.getClickCount() == 2)
                    {
                        amslAirspaces.removeAllAirspaces();
                        
                        gov.nasa.worldwind.render.airspaces.Polygon poly = new gov.nasa.worldwind.render.airspaces.Polygon();
                        // altitude starts at 0, so the extrusion runs from 0 up to the highest
                        // vertex altitude. It stays flat when no vertex is above 0.
                        double altitude = 0.0d;
                        for (int i = 0; i < positions.size(); i++)
                        {
                            if (altitude < positions.get(i).getAltitude())
                            {
                                altitude = positions.get(i).getAltitude();
                            }
                            
                            // Position is a LatLon, so vertices are copied straight into the
                            // LatLon list the airspace polygon takes; the list is cleared again
                            // below.
                            fluctuatePositions.add(positions.get(i));
                        }
                        
                        poly.setLocations(fluctuatePositions);
                        poly.setAltitudeDatum("gov.nasa.worldwind.avkey.AboveMeanSeaLevel",
                            "gov.nasa.worldwind.avkey.AboveMeanSeaLevel");
                        poly.setAltitudes(0, altitude);
                        poly.getAttributes().setDrawOutline(false); 
                        poly.getAttributes().setMaterial(new Material(Color.ORANGE));
                        poly.getAttributes().setOutlineMaterial(
                            new Material(WWUtil.makeColorBrighter(Color.YELLOW))); 
                        poly.getAttributes().setOpacity(0.5); 
                        poly.getAttributes().setOutlineOpacity(0.9);
                        poly.getAttributes().setOutlineWidth(2.0);
                        amslAirspaces.addAirspace(poly); 
                        
                        // temp[0] is the cut (ground above depth) and temp[1] the fill (ground
                        // below depth). The net value is cut minus fill and may be negative.
                        double temp[] = computeDig(positions, depth);
                        double  volume1=temp[0];
                        double  volume2=temp[1];
                        double  volume3=volume1-volume2;
                        
                        // Clearing the vertices makes the next click start a new polygon.
                        positions.clear();
                        
                        fluctuatePositions.clear();
                        
                        String volume1Label = "";
                        String volume2Lable="";
                        String volume3Lable="";
                        if (volume1 < 1000000000)
                        {
                            volume1Label = String.format("%.2f米³", volume1);
                        }
                        else
                        {
                            volume1Label = String.format("%.2f千米³", volume1 / 1000000000d);
                        }
                        
                        if (volume2 < 1000000000)
                        {
                            volume2Lable = String.format("%.2f米³", volume2);
                        }
                        else
                        {
                            volume2Lable = String.format("%.2f千米³", volume2 / 1000000000d);
                        }
                        
                        // The net volume picks its unit by magnitude because it can be negative:
                        // −2e9 m³ shows as −2.00 in cubic kilometres.
                        if (Math.abs(volume3) < 1000000000)
                        {
                            volume3Lable = String.format("%.2f米³", volume3);
                        }
                        else
                        {
                            volume3Lable = String.format("%.2f千米³", volume3 / 1000000000d);
                        }

                        setValue("digLabel", volume1Label);
                        setValue("fillLabel", volume2Lable);
                        setValue("digFillLabel", volume3Lable);
                    }
                    
                    wwd.redraw();
                }
            }
        };
        
        wwd.getInputHandler().addMouseListener(mouseAdapter);

        mouseMotionAdapter = new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent mouseevent)
            {
                if (isDigFillAnalyse)
                {
                    // Once two vertices exist, the first move adds a third vertex at the cursor.
                    // Every later move replaces the last vertex with the cursor position, giving a
                    // rubber-band edge. drawVolume ignores a null cursor position.
                    if (positions.size() >= 2)
                    {
                        if (positions.size() == 2)
                        {
                            drawVolume(wwd.getCurrentPosition(), "add");
                        }
                        drawVolume(wwd.getCurrentPosition(), "replace");
                        
                    }

                    mouseevent.consume();
                }
            }
        };
        wwd.getInputHandler().addMouseMotionListener(mouseMotionAdapter);
    }
    
    //停止填挖方分析
    public void stopDigFillAnalyse()
    {
        // Removes the extruded result and the drawn polygon, hides the airspace layer, detaches
        // the latest listeners and empties the vertex list.
        amslAirspaces.removeAllAirspaces();
        
        sightLayer.removeAllRenderables();
        
        amslAirspaces.setEnabled(false);
        
        if (mouseMotionAdapter != null)
        {
            wwd.getInputHandler().removeMouseMotionListener(mouseMotionAdapter);
        }
        if (mouseAdapter != null)
        {
            wwd.getInputHandler().removeMouseListener(mouseAdapter);
        }
        
        isDigFillAnalyse = false;
        
        positions.clear();
        
        wwd.redraw();   
    }
    
    
    /**
     *   动态雷达扫描分析
     *   latitude 纬度
     *   longitude 经度
     *   innerRadius 内环半径
     *   outerRadius 外环半径
     *   sweepAngle 起始角度
     *   period 扫描间隔
     *   sectorCount 扇区个数
     *   sampleInterval 采样间隔
     *   label 标注文字
     */
    public void radarScan(double latitude, double longitude, float innerRadius, float outerRadius, float sweepAngle,int period,int sectorCount, float sampleInterval, String label)
   {
       // Replaces any current scan: clearRadarScan removes the old shapes, and createRadarLayer
       // builds a new sweep at the given centre. The no-argument radarScan then starts the timer
       // that advances it.
       clearRadarScan();
       createRadarLayer(latitude, longitude, innerRadius, sweepAngle, outerRadius, sectorCount, period, sampleInterval, label);
       
       radarScan();
   }
    
    //清除雷达扫描图形
    public void clearRadarScan()
    {
        // Does nothing until a radar layer exists. Nulling radarScan makes a running sweep timer
        // cancel itself on its next tick.
        if (radarLayer != null)
        {
        	radarLayer.removeAllRenderables();
        	if (iconlayer != null)
                iconlayer.removeAllIcons();
            if (radarScan != null)
            {
                radarScan = null;
                radarScanTemp = null;
            }
            wwd.redraw();
        }
    }
    
    //创建雷达扫描图层
    private void createRadarLayer(double latitude, double longitude, float innerRadius, float sweepAngle, float outerRadius, int sectorCount, int period, float sampleInterval, String label)
    { 
    	if (radarLayer == null)
        {
    		radarLayer = new RenderableLayer();
    		Utils.insertBeforePlacenames(wwd, radarLayer);
        }
        
        LatLon localLatLon = LatLon.fromDegrees(latitude, longitude);
        
        radarScan = new DynamicRadarShadow(localLatLon, innerRadius, outerRadius, sweepAngle);
        radarScan.setColor(Color.blue);
        // The display range starts at 0, and the sweep timer stops once the shadow reports 360 or
        // more.
        radarScan.setDisplayRange(0d);
        // Both values come from integer division: period 3,600 ms with 36 sectors gives a 100 ms
        // tick and a 10° increment. sectorCount 0 throws ArithmeticException, and more than 360
        // sectors gives an increment of 0.
        radarScan.setFrequency(period/sectorCount);
        radarScan.setIncrement(360/sectorCount);
        radarScan.setSampleInterval(sampleInterval);
        radarLayer.addRenderable(radarScan);
    }
    
    //雷达扫描分析计算
    private void radarScan()
    {
        // Each tick passes the shadow's increment to setAddAngle and redraws. The timer period is
        // the shadow's frequency, read once when the task is scheduled.
        Timer radarTimer = new Timer("flashRadar");
        
        radarTimer.schedule(new TimerTask()
        {
            public void run()
            {
                if (radarScan == null || radarScan.getDisplayRange() >= 360)
                {
                	radarTimer.cancel();
                    return;
                }

                radarScan.setAddAngle(radarScan.getIncrement());
                wwd.redraw();
            }
        }, 0, radarScan.getFrequency());
    }
    
    //绘制鼠标点击位置构成的多边形
    private void drawVolume(Position position, String type)
    {      
        // Edits the cut/fill vertex list and redraws the polygon. For drawing it appends startPos
        // (the first vertex) as a closing point and removes that last element again at the end, so
        // between calls positions holds only vertices. "add" appends a vertex, "replace"
        // overwrites the last vertex and "remove" drops it.
        if (position != null)
        {
            if (type == "add")
            {   
                positions.add(position);
                // The first vertex clears old shapes and becomes startPos, the closing point for
                // every later call. This is the same startPos field the profile and sight analyses
                // use.
                if (positions.size() == 1)
                {
                    sightLayer.removeAllRenderables();
                    startPos = position;   
                }
                positions.add(startPos);
            }
            else if (type == "replace")
            {
                int i = positions.size() - 1;
                if (i < 0)
                    i = 0;
                positions.set(i, position);
                positions.add(startPos);
            }
            else if (type == "remove" && positions.size() > 0)
            {
                positions.remove(positions.size() - 1);
                positions.add(startPos);
            }
            
            // More than three elements, counting the closing point, means at least three vertices,
            // the minimum for a filled polygon.
            if (positions.size() > 3)
            {
                ArrayList<LatLon> latLonPos = new ArrayList<LatLon>();
                for (int i = 0; i < positions.size(); i++)
                {
                    latLonPos.add(positions.get(i));
                }
                
                ShapeAttributes normalAttributes = new BasicShapeAttributes();
                normalAttributes.setInteriorMaterial(Material.YELLOW);
                normalAttributes.setOutlineOpacity(0.5);
                normalAttributes.setInteriorOpacity(0.8);
                normalAttributes.setOutlineMaterial(Material.GREEN);
                normalAttributes.setOutlineWidth(2d);
                normalAttributes.setDrawOutline(true);
                normalAttributes.setDrawInterior(true);
                normalAttributes.setEnableLighting(true);

                SurfacePolygon surfacePolygon = new SurfacePolygon(latLonPos);
                surfacePolygon.setAttributes(normalAttributes);
                
                // Only the newest polygon stays on the layer.
                sightLayer.removeAllRenderables();
                sightLayer.addRenderable(surfacePolygon);
            }
            // Drops the closing point appended above.
            positions.remove(positions.size() - 1);
            wwd.redraw();
        }
    }
    
    //计算面积
    private double computeArea(List<Position> positionList)
    {
        // Fewer than three points enclose nothing and give 0.
        double area = 0d;
        int count = positionList.size();
        if (count < 3)
            return area;
        
        // prev starts at the last index, so the first term pairs the last point with the first and
        // closes the ring. A ring whose last point repeats the first adds a zero term.
        int prev = count - 1;
        for (int index = 0; index < count; index++)
        {
            double lat = positionList.get(index).getLatitude().getDegrees();
            double lon = positionList.get(index).getLongitude().getDegrees();
            double prevLat = positionList.get(prev).getLatitude().getDegrees();
            double prevLon = positionList.get(prev).getLongitude().getDegrees();
            // Each step adds the cross product of consecutive points (lon_i·lat_prev −
            // lat_i·lon_prev), whose sum is twice the signed area.
            double cross1 = lat * prevLon;
            double cross2 = lon * prevLat;
            area += (cross2 - cross1);
            prev = index;
        }
        // Shoelace area in square degrees, with the sign dropped so vertex order does not matter.
        // 1.23498769E10 is 111130², the same per-degree factor computeVolume uses on each axis, with
        // longitude scaled by cos(latitude). For example, a 0.01° × 0.01° square at the equator
        // gives 1e-4 × 1.235e10 ≈ 1,234,988.
        area = Math.abs(area / 2.0) * 1.23498769E10 * Math.cos(Math.toRadians(positionList.get(0).getLatitude().getDegrees()));
        return area;
    }
    
    //设置applet参数
    private void setValue (String key, String value)
    {
        // Uses the applet given to the two-argument constructor. Calls come from timer threads as
        // well as from mouse handlers.
        JSObject window = JSObject.getWindow(applet);
        //调用页面中的javascript函数setValue
        window.call("setValue", new Object[] { key, value });
    }
    
    //计算体积
    private double computeVolume(List<Position> positionList, Double height)
    {
        // Approximates the volume of a prism over the polygon by sampling the centres of a 500 ×
        // 500 grid (250,000 points) over its bounding box. For each point inside the polygon it
        // adds the cell area times a height. That height is the fixed value when one is given,
        // otherwise the terrain elevation at the point. Fewer than three points give 0.
        double volume = 0d;
        int count = positionList.size();
        if (count < 3)
            return volume;
        
        //精度
        int steps = 500;
        
        System.out.println(positionList.size());
        
        double[] lons = new double[count];
        double[] lats = new double[count];
        
        // The bounds start at the opposite extremes, so the first point sets all four.
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;

        for (int index = 0; index < count; index++)
        {
            double lat = positionList.get(index).getLatitude().getDegrees();
            double lon = positionList.get(index).getLongitude().getDegrees();

            if (lat < minLat)
            {
                minLat = lat;
            }

            if (lat > maxLat)
            {
                maxLat = lat;
            }

            if (lon < minLon)
            {
                minLon = lon;
            }

            if (lon > maxLon)
            {
                maxLon = lon;
            }
               
            lats[index] = lat;
            lons[index] = lon;
        }
        
        // A polygon with no latitude or longitude extent gives a zero step and a volume of 0.
        double latStep = (maxLat - minLat) / steps;
        double lonStep = (maxLon - minLon) / steps;
        
        for (int latIndex = 0; latIndex < steps; latIndex++)
        {
            // The half-step offset puts each sample at its cell's centre: with latStep 0.002, the
            // first latitude is minLat + 0.001.
            double lat = minLat + (latStep / 2) + latStep * latIndex;
            for (int lonIndex = 0; lonIndex < steps; lonIndex++)
            {   
                double lon = minLon + (lonStep / 2) + lonStep * lonIndex;
                if (checkDotInPolygon(lons, lats, lon, lat))
                {
                    double elevation = 0d;
                    if (height == null)
                    {
                        elevation = wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
                    }
                    else
                    {
                        elevation = height;
                    }
                    
                    // The cell area uses 111130 per degree on both axes, longitude scaled by
                    // cos(latitude). For example, a 0.01° box at the equator gives 2e-5° steps,
                    // about 2.22 m sides and 4.94 m² per cell.
                    volume += latStep * 111130d * lonStep * 111130d * Math.cos(Math.toRadians(lat)) * elevation;
                }
            }
        }
        
        return Math.abs(volume);
    }
    
    //计算填挖方体积
    private double[] computeDig(List<Position> positionList, Double height)
    {
         // Samples the same 500 × 500 grid as computeVolume and splits the terrain relative to
         // height. Cells where the ground is above it add cell area times the excess to temp[0]
         // (cut); the others add area times the shortfall to temp[1] (fill). Fewer than three
         // points give {0, 0}. height must be non-null because it is unboxed in the comparison.
         double temp[]=new double[2];
        int count = positionList.size();
        if (count < 3)
            return temp;
        
        //精度
        int steps = 500;

        System.out.println(positionList.size());
        
        double[] lons = new double[count];
        double[] lats = new double[count];
        
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;

        for (int index = 0; index < count; index++)
        {
            double lat = positionList.get(index).getLatitude().getDegrees();
            double lon = positionList.get(index).getLongitude().getDegrees();

            if (lat < minLat)
            {
                minLat = lat;
            }

            if (lat > maxLat)
            {
                maxLat = lat;
            }

            if (lon < minLon)
            {
                minLon = lon;
            }

            if (lon > maxLon)
            {
                maxLon = lon;
            }
               
            lats[index] = lat;
            lons[index] = lon;
        }
        
        double latStep = (maxLat - minLat) / steps;
        double lonStep = (maxLon - minLon) / steps;
        
        for (int latIndex = 0; latIndex < steps; latIndex++)
        {
            double lat = minLat + (latStep / 2) + latStep * latIndex;
            for (int lonIndex = 0; lonIndex < steps; lonIndex++)
            {   
                double lon = minLon + (lonStep / 2) + lonStep * lonIndex;
                if (checkDotInPolygon(lons, lats, lon, lat))
                {
                    double elevation = wwd.getModel().getGlobe().getElevation(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
                    // Ground exactly at height goes to the fill branch and adds 0.
                    if (elevation > height)
                    {
                        // Example: a 4.94 m² cell with ground at 105 m and height 100 adds 24.7 m³
                        // to cut.
                        temp[0] += latStep * 111130d * lonStep * 111130d * Math.cos(Math.toRadians(lat)) * (elevation - height);
                    }
                    else
                    {
                        temp[1] += latStep * 111130d * lonStep * 111130d * Math.cos(Math.toRadians(lat)) * (height - elevation);
                    }
                    
                }
            }
        }     
        return temp;
    }
    
    //判断点是否在多边形之内
    private boolean checkDotInPolygon(double[] lons, double[] lats, double lon, double lat)
    {     
        // Even-odd ray test that counts the polygon edges crossed by a ray running east
        // (increasing longitude) from the point. The first block handles the closing edge from the
        // last vertex to the first, and the loop handles the rest. A point equal to a vertex, or
        // exactly on a crossing edge, counts as inside.
        boolean flag = false;
        int crossings = 0;
        if (lons[lons.length - 1] == lon && lats[lats.length - 1] == lat)
        {
            flag = true;
        }
        else if ((lats[lats.length - 1] > lat && lats[0] < lat) || (lats[lats.length - 1] < lat && lats[0] > lat))
        {
            // crossLon is the edge's longitude at the point's latitude, found by linear
            // interpolation between the edge's ends. The edge must straddle that latitude
            // strictly, so horizontal edges and edges ending exactly at it add nothing.
            double crossLon = (lons[0] * lat + lons[lons.length - 1] * lats[0] - lons[lons.length - 1] * lat - lons[0]
                * lats[lats.length - 1])
                / (lats[0] - lats[lats.length - 1]);
            if (crossLon == lon)
            {
                flag = true;
            }
            else if (crossLon > lon)
            {
                crossings++;
            }
        }

        if (!flag)
        {
            for (int j = 0; j < lons.length - 1; j++)
            {
                if (lons[j] == lon && lats[j] == lat)
                {
                    flag = true;
                    break;
                }
                if ((lats[j] > lat && lats[j + 1] < lat) || (lats[j] < lat && lats[j + 1] > lat))
                {
                    double crossLon = (lons[j] * lat + lons[j + 1] * lats[j] - lons[j + 1] * lat - lons[j]
                        * lats[j + 1])
                        / (lats[j] - lats[j + 1]);
                    
                    if (crossLon == lon)
                    {
                        flag = true;
                        break;
                    }
                    else if (crossLon > lon)
                    {
                        crossings++;
                    }
                }
            }
        }
        if (!flag)
        {
            // Example: a unit square with corners (lon, lat) (0,0), (1,0), (1,1), (0,1) and the
            // point (0.5, 0.5). The closing edge crosses at lon 0, west of the point, and the edge
            // from (1,0) to (1,1) crosses at lon 1, east of it. crossings is therefore 1 and the
            // point is inside.
            if (crossings % 2 == 1)
            {
                flag = true;
            }
        } 
        return flag;
    }
}
