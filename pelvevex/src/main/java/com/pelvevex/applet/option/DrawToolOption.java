package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;
import gov.nasa.worldwindx.examples.util.DirectedPath;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.BasicShapeAttributes;
import gov.nasa.worldwind.render.Box;
import gov.nasa.worldwind.render.Cone;
import gov.nasa.worldwind.render.Cylinder;
import gov.nasa.worldwind.render.Ellipsoid;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Polygon;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ShapeAttributes;
import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfacePolyline;
import gov.nasa.worldwind.render.SurfaceShape;
import gov.nasa.worldwind.render.SurfaceText;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws shapes into one layer and tracks most of them by id so deleteShape can remove them. Both
 * layers are inserted into the window once, at construction.
 */
public class DrawToolOption {
    private WorldWindowGLCanvas wwd = null;
    private RenderableLayer layer ;   //shapeLayer
    /**
     * A repeated id replaces the entry. Only the newest shape under an id can then be removed by
     * id, and older ones stay until removedAll.
     */
    private Map<String, Renderable> shapes; 		//shapes by id
    public RenderableLayer contourLayer ;   //contour layer
    
    public DrawToolOption(WorldWindowGLCanvas wwd){
    	this.wwd = wwd;
    	layer = new RenderableLayer();
        shapes = new HashMap<String, Renderable>();
        contourLayer = new RenderableLayer();
        Utils.insertBeforePlacenames(this.wwd, layer);
        Utils.insertBeforePlacenames(this.wwd, contourLayer);
    }
    /*************************** Surface polygon ***************************/
    /**
    * Draws a polygon on the terrain surface
    * @param pointStr lat/lon pairs, format "110.1100,22.2232|110.5544,22.2345|110.7733,26.6689"
    * @param outMaterial outline color, e.g. "#FF00FF"
    * @param inMaterial interior color, e.g. "#FF00FF"
    * @param aplha interior opacity
    * @param id identifier
    */
    public Boolean addSurfacePolygon(String pointStr, String outMaterial, String inMaterial, double aplha, String id){
         try {
        	 // Points are separated by '|', unlike the ';' used by the line and path methods. In
        	 // each point the first number is passed as latitude and the second as longitude, and
        	 // any further fields are ignored.
        	 String[] ary = pointStr.split("\\|");
        	 List<LatLon> pathPositions = new ArrayList<LatLon>();
        	 ShapeAttributes normalAttributes = new BasicShapeAttributes();
        	 normalAttributes.setInteriorOpacity(aplha);
        	 normalAttributes.setOutlineMaterial(Utils.getMaterial(outMaterial));
        	 normalAttributes.setDrawOutline(true);
        	 normalAttributes.setDrawInterior(true);
        	 normalAttributes.setInteriorMaterial(Utils.getMaterial(inMaterial));
        	 
        	 for (int i = 0; i < ary.length; i++) {
        		LatLon position = LatLon.fromDegrees(
                		  Double.parseDouble(ary[i].split(",")[0]),
                		  Double.parseDouble(ary[i].split(",")[1]));
          	    pathPositions.add(position);
			}
             SurfaceShape shape = new SurfacePolygon(pathPositions);
             shape.setAttributes(normalAttributes);
             layer.addRenderable(shape);
             wwd.redraw();
             // The shape is tracked only after it is added without error. A failed parse leaves
             // nothing in the layer or the map.
             shapes.put(id, shape);
             return true;
        } catch (Exception e) {
            System.out.println("error:"+e.getMessage());
            return false;
        }
    }
    /**
     * This polygon is never put in shapes, so deleteShape cannot reach it. Only removedAll
     * clears it.
     */
    public Boolean addPolygon(String pointStr, String outMaterial, String inMaterial, double aplha, String id){
        try {
        	String[] ary = pointStr.split("\\|");
       	 	List<Position> positions = new ArrayList<Position>();
       	 	for (int i = 0; i < ary.length; i++) {
       	 		// Every vertex sits 100 m below the terrain, because the altitude of -100 is read
       	 		// relative to ground (set below).
       	 		Position p = new Position(Angle.fromDegrees(
           		  Double.parseDouble(ary[i].split(",")[0])), 
           		  Angle.fromDegrees(Double
           		  .parseDouble(ary[i].split(",")[1])),-100.0);
       	 		positions.add(p);
			}
       	 	/*设置polygon*/
       	 	ShapeAttributes normalAttributes = new BasicShapeAttributes();
       	 	normalAttributes.setInteriorOpacity(aplha);
       	 	normalAttributes.setOutlineMaterial(Utils.getMaterial(outMaterial));
       	 	normalAttributes.setInteriorMaterial(Utils.getMaterial(inMaterial));
       	 	normalAttributes.setDrawInterior(true);
       	 	normalAttributes.setDrawOutline(true);
       	 	normalAttributes.setEnableLighting(true);
       	 	Polygon polygon = new Polygon(positions);
       	 	polygon.setAttributes(normalAttributes);
       	 	polygon.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
       	 	layer.addRenderable(polygon);
       	 	wwd.redraw();
       	 	return true;
       } catch (Exception e) {
           System.out.println("error:"+e.getMessage());
           return false;
       }
    }
    /*************************** Lines ***************************/
    /**
     * Draws a polyline on the terrain surface
     * @param pointStr lat/lon pairs, format "110.1100,22.2232;110.5544,22.2345;110.7733,22.6689"
     * @param material line color, e.g. "#FF00FF"
     * @param Width line width
     * @param id identifier
     * @return whether drawing succeeded
     */
    public Boolean addSurfacePolyline(String pointStr, String material,double Width,String id){
        try {
        	// Points here are separated by ';'.
        	String[] ary = pointStr.split(";");
        	List<LatLon> pls = new ArrayList<LatLon>();
        	for (int i = 0; i < ary.length; i++) {
        		pls.add(LatLon.fromDegrees(
        				Double.parseDouble(ary[i].split(",")[0]),
          			    Double.parseDouble(ary[i].split(",")[1])));
			}
        	ShapeAttributes backgroundAttrs = new BasicShapeAttributes(); 
        	backgroundAttrs.setOutlineMaterial(Utils.getMaterial(material)); 
        	backgroundAttrs.setOutlineOpacity(1.0); 
        	backgroundAttrs.setOutlineWidth(Width); 
        	SurfacePolyline polyline = new SurfacePolyline(pls); 
        	// The line is left open, so the last point is not joined back to the first.
        	polyline.setClosed(false); 
        	polyline.setAttributes(backgroundAttrs); 
        	layer.addRenderable(polyline); 
            wwd.redraw();
            shapes.put(id, polyline);
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
        }
    }
    /*************************** Solid shapes ***************************/
    /**
     * Draws an Ellipsoid
     * @param latitude
     * @param longitude
     * @param elevation
     * @param id 
     * @param material
     * @param model altitude mode
     * @param northSouthRadius
     * @param verticalRadius
     * @param eastWestRadius
     * @param heading
     * @param tilt
     * @param roll
     * @return whether drawing succeeded
     */
    public Boolean addEllipsoidShape(double latitude,
    		double longitude,
    		double elevation,
    		String id, 
    		String material,
    		int model,
    		double northSouthRadius,
    		double verticalRadius,
    		double eastWestRadius,
    		double heading,
    		double tilt,
    		double roll){
        try {
        	// The red outline color and width have no effect while setDrawOutline(false) holds.
        	// The cylinder, cone and box methods use the same attributes.
        	ShapeAttributes attrs = new BasicShapeAttributes();
        	attrs.setInteriorMaterial(Utils.getMaterial(material));
        	attrs.setInteriorOpacity(1);
        	attrs.setEnableLighting(true);
        	attrs.setOutlineMaterial(Material.RED);
        	attrs.setOutlineWidth(2d);
        	attrs.setDrawInterior(true);
        	attrs.setDrawOutline(false);
        	Ellipsoid ellipsoid = new Ellipsoid(Position.fromDegrees(latitude,
	        		longitude, elevation), northSouthRadius, verticalRadius, 
	        		eastWestRadius, Angle.fromDegrees(heading), 
	        		Angle.fromDegrees(tilt), Angle.fromDegrees(roll));
        	// model is passed straight through as a WorldWind altitude mode constant.
        	ellipsoid.setAltitudeMode(model);
        	ellipsoid.setAttributes(attrs);
	        // The id doubles as the display name.
	        ellipsoid.setValue(AVKey.DISPLAY_NAME, id);
	        ellipsoid.setVisible(true);
	        layer.addRenderable(ellipsoid);
           	wwd.redraw();
           	shapes.put(id, ellipsoid);
           	return true;
        } catch (Exception e) {
           System.out.println(e.getMessage());
           return false;
       }
    }
    /**
     * Draws a Cylinder
     * @param latitude
     * @param longitude
     * @param elevation
     * @param id
     * @param material
     * @param model altitude mode
     * @param northSouthRadius
     * @param verticalRadius
     * @param eastWestRadius
     * @param heading
     * @param tilt
     * @param roll
     * @return whether drawing succeeded
     */
    public Boolean addCylinderShape(double latitude,
    		double longitude,
    		double elevation,
    		String id, 
    		String material,
    		int model,
    		double northSouthRadius,
    		double verticalRadius,
    		double eastWestRadius,
    		double heading,
    		double tilt,
    		double roll){
        // Same steps as the ellipsoid; only the shape class differs.
        try {
        	ShapeAttributes attrs = new BasicShapeAttributes();
        	attrs.setInteriorMaterial(Utils.getMaterial(material));
        	attrs.setInteriorOpacity(1);
        	attrs.setEnableLighting(true);
        	attrs.setOutlineMaterial(Material.RED);
        	attrs.setOutlineWidth(2d);
        	attrs.setDrawInterior(true);
        	attrs.setDrawOutline(false);
        	Cylinder cylinder = new Cylinder(Position.fromDegrees(latitude, 
	        		longitude, elevation), northSouthRadius, verticalRadius, 
	        		eastWestRadius, Angle.fromDegrees(heading), 
	        		Angle.fromDegrees(tilt), Angle.fromDegrees(roll));
	        cylinder.setAltitudeMode(model);
	        cylinder.setAttributes(attrs);
	        cylinder.setValue(AVKey.DISPLAY_NAME, id);
	        cylinder.setVisible(true);
	        layer.addRenderable(cylinder);
           	wwd.redraw();
           	shapes.put(id, cylinder);
           	return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
        }
    }
    /**
     * Draws a Cone
     * @param latitude
     * @param longitude
     * @param elevation
     * @param id
     * @param material
     * @param model altitude mode
     * @param northSouthRadius
     * @param verticalRadius
     * @param eastWestRadius
     * @param heading
     * @param tilt
     * @param roll
     * @return whether drawing succeeded
     */
    public Boolean addConeShape(double latitude,
    		double longitude,
    		double elevation,
    		String id, 
    		String material,
    		int model,
    		double northSouthRadius,
    		double verticalRadius,
    		double eastWestRadius,
    		double heading,
    		double tilt,
    		double roll){
        try {
        	ShapeAttributes attrs = new BasicShapeAttributes();
        	attrs.setInteriorMaterial(Utils.getMaterial(material));
        	attrs.setInteriorOpacity(1);
        	attrs.setEnableLighting(true);
        	attrs.setOutlineMaterial(Material.RED);
        	attrs.setOutlineWidth(2d);
        	attrs.setDrawInterior(true);
        	attrs.setDrawOutline(false);
        	Cone cone = new Cone(Position.fromDegrees(latitude,
	        		longitude, elevation), northSouthRadius, verticalRadius, 
	        		eastWestRadius, Angle.fromDegrees(heading), 
	        		Angle.fromDegrees(tilt), Angle.fromDegrees(roll));
        	cone.setAltitudeMode(model);
        	cone.setAttributes(attrs);
	        cone.setVisible(true);
	        cone.setValue(AVKey.DISPLAY_NAME, id);
	        layer.addRenderable(cone);
           	wwd.redraw();
           	shapes.put(id, cone);
           	return true;
        } catch (Exception e) {
           System.out.println(e.getMessage());
           return false;
       }
    }
    /**
     * Draws a Box
     * @param latitude
     * @param longitude
     * @param elevation
     * @param id
     * @param material
     * @param model altitude mode
     * @param northSouthRadius
     * @param verticalRadius
     * @param eastWestRadius
     * @param heading
     * @param tilt
     * @param roll
     * @return whether drawing succeeded
     */
    public Boolean addBoxShape(double latitude,
    		double longitude,
    		double elevation,
    		String id, 
    		String material,
    		int model,
    		double northSouthRadius,
    		double verticalRadius,
    		double eastWestRadius,
    		double heading,
    		double tilt,
    		double roll){
        try {
        	ShapeAttributes attrs = new BasicShapeAttributes();
        	attrs.setInteriorMaterial(Utils.getMaterial(material));
        	attrs.setInteriorOpacity(1);
        	attrs.setEnableLighting(true);
        	attrs.setOutlineMaterial(Material.RED);
        	attrs.setOutlineWidth(2d);
        	attrs.setDrawInterior(true);
        	attrs.setDrawOutline(false);
        	Box box = new Box(Position.fromDegrees(latitude,
	        		longitude, elevation), northSouthRadius, verticalRadius, 
	        		eastWestRadius, Angle.fromDegrees(heading), 
	        		Angle.fromDegrees(tilt), Angle.fromDegrees(roll));
        	box.setAltitudeMode(model);
        	box.setAttributes(attrs);
	        box.setVisible(true);
	        box.setValue(AVKey.DISPLAY_NAME, id);
	        layer.addRenderable(box);
           	wwd.redraw();
           	shapes.put(id, box);
           	return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
        }
    }
    /*************************** 3D paths ***************************/
    /**
     * Builds a path from a set of 2D points at a fixed height
     * @param ptr quoted coordinate string, see converter
     * @param material color
     * @param width line width
     * @param id identifier
     * @param height drawing height
     * @return true when drawn, false for bad input
     */
    public Boolean addPath(String ptr,String material, double width, String id,double height){
    	// Failures are printed as a stack trace and return false.
    	try {
    		ptr = converter(ptr);
	    	ShapeAttributes attrs = new BasicShapeAttributes();
	    	attrs.setOutlineMaterial(Utils.getMaterial(material));
	    	attrs.setOutlineWidth(width);
	    	ArrayList<Position> pathPositions = new ArrayList<Position>();
	    	String[] ary = ptr.split(";");
	       	for (int i = 0; i < ary.length; i++) {
	       		// height is applied to every point and read relative to ground. For example,
	       		// height 50 draws the path 50 m above the terrain under each point.
	       		Position p = Position.fromDegrees(
	           		  Double.parseDouble(ary[i].split(",")[0]), 
	           		  Double.parseDouble(ary[i].split(",")[1]),
	           		  height);
		   	    pathPositions.add(p);
			}
	       	Path path = new Path(pathPositions);
	       	path.setAttributes(attrs);
	       	path.setVisible(true);
	       	path.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
	       	// Segments follow great circles between points rather than straight lines in latitude
	       	// and longitude.
	       	path.setPathType(AVKey.GREAT_CIRCLE);
	       	shapes.put(id, path);
	       	layer.addRenderable(path);
	       	wwd.redraw();
    	} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
       	return true;
    }
    /**
     * Draws a path with direction arrows
     * @param pointStr 3D points, format "lat,lon,elevation;lat,lon,elevation"
     * @param material color
     * @param width line width
     * @param id identifier
     */
    public Boolean addDirectedPath(String pointStr,String material, double width, String id){
       try {
    	   ShapeAttributes attrs = new BasicShapeAttributes();
    	   attrs.setOutlineMaterial(Utils.getMaterial(material));
    	   attrs.setOutlineWidth(width);
    	   ArrayList pathPositions = new ArrayList();
    	   String[] ary = pointStr.split(";");
    	   for (int i = 0; i < ary.length; i++) {
    		   // Each point needs three fields: lat, lon, and elevation in meters relative to
    		   // ground.
    		   Position p = Position.fromDegrees(
           		  Double.parseDouble(ary[i].split(",")[0]), 
           		  Double.parseDouble(ary[i].split(",")[1]),
           		  Double.parseDouble(ary[i].split(",")[2]));
	    	   pathPositions.add(p);
    	   }
    	   Path path = new DirectedPath(pathPositions);
    	   path.setAttributes(attrs);
    	   path.setVisible(true);
    	   path.setAltitudeMode(WorldWind.RELATIVE_TO_GROUND);
    	   path.setPathType(AVKey.GREAT_CIRCLE);
    	   layer.addRenderable(path);
    	   wwd.redraw();
    	   shapes.put(id, path);
    	   return true;
       } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
       }
    }
    /*************************** 2D text ***************************/
    public Boolean addSurfaceText(double lat, double lon, String text, String color, double meters, String id){
        try {
       	    SurfaceText surfaceText = new SurfaceText(text, Position.fromDegrees(lat, lon, 0.0));
       	    surfaceText.setColor(Utils.getColor(color));
        	// Font.decode reads "family-STYLE-size", giving a bold 14-point font.
        	surfaceText.setFont(Font.decode("\u5b8b\u4f53-BOLD-14"));
        	// Text size is in meters on the ground, so the text scales with zoom.
        	surfaceText.setTextSize(meters);
        	layer.addRenderable(surfaceText);
            wwd.redraw();
            shapes.put(id, surfaceText);
            return true;
       } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
       }
    }
    /*************************** Operations ***************************/
    public Boolean deleteShape(String id){
    	 // The id leaves the shapes map with its shape, so a repeat call with the same id returns false.
    	 if (shapes.containsKey(id)) {
    		 layer.removeRenderable(shapes.remove(id));
    		 wwd.redraw();
    		 return true;
		}
    	 return false;
    }
    
    public Boolean removedAll(){
    	try {
    		layer.removeAllRenderables();
    		// The layer and the id map are emptied together to keep them in step. contourLayer is
    		// left untouched.
    		shapes.clear();
    		wwd.redraw();
    		return true;
    	} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
    }
    /**
     * Extracts coordinate pairs from a quoted string into "lat,lon;" form
     * @param ptr
     * @return
     */
    public String converter(String ptr){
    	// Splits on double quotes and takes the tokens at positions 3 and 7 of every group of 8.
    	// For example, [{"a":"1.5","b":"2.5"},{"a":"3","b":"4"}] splits into 17 tokens with values
    	// at 3, 7, 11 and 15, giving "1.5,2.5;3,4;". Input in any other shape yields wrong pairs
    	// or an empty string.
    	StringBuilder sb = new StringBuilder();
    	String[] tokens = ptr.split("\"");
		// The bound length-4 keeps i+4 inside the array.
		for (int i = 3; i < tokens.length-4; i=i+8) {
			sb.append(tokens[i] + ",");
			sb.append(tokens[i+4] + ";");
		}
		return sb.toString();
    }
}
