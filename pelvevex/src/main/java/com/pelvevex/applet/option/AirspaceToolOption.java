/*
 * Keeps a registry of named airspace layers on a WorldWind canvas and fills them with
 * capped-cylinder shapes parsed from delimited text. A layer must first be made with
 * createAirspaceLayer; the add methods look it up by name and return false if it is missing. The
 * delete, hide and show methods change the layer and redraw the canvas. Every public method
 * catches exceptions, prints the message and returns false.
 */
package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.layers.AirspaceLayer;
import gov.nasa.worldwind.render.airspaces.CappedCylinder;
import gov.nasa.worldwind.render.airspaces.PartialCappedCylinder;

import java.util.HashMap;
import java.util.Map;

public class AirspaceToolOption {
	private WorldWindowGLCanvas wwd=null;
	/**
	 * Maps each name to its layer; the add, delete, hide and show methods find a layer only
	 * through this map.
	 */
	public Map<String,AirspaceLayer> layers;
	public int num=0;
	public AirspaceToolOption(WorldWindowGLCanvas wwd){
		this.wwd=wwd;
		init();
	}
	
	private void init(){
		layers=new HashMap<String,AirspaceLayer>();
	}
	
	public Boolean createAirspaceLayer(String name){
		try{
			
			AirspaceLayer layer=new AirspaceLayer();
			// A repeated name replaces the map entry, so the earlier layer can no longer be
			// reached by name.
			layers.put(name, layer);
			layer.setName(name);
			layer.setEnableBatchPicking(false);
			
			Utils.insertBeforePlacenames(this.wwd, layer);
			num++;
			return true;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}

	}
	public Boolean deleteAirspaceLayer(String name){
		try{
			if(layers.containsKey(name)){
				// The layer's airspaces are cleared and the layer is taken out of the model's
				// layer list before the map entry is dropped.
				layers.get(name).removeAllAirspaces();
			
				wwd.getModel().getLayers().remove(layers.get(name));
				wwd.redraw();
				layers.remove(name);
				num++;
			}
	        // An unknown name is not an error: nothing changes and the result is still true.
	        return true;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}

	/**
	 * Disabling keeps the layer and its airspaces, so showAirspaceLayer can bring them back
	 * unchanged.
	 */
	public Boolean hideAirspaceLayer(String name){  
		try{
			if(layers.containsKey(name)){
				layers.get(name).setEnabled(false);
				wwd.redraw();
			}
	        return true;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	
	}

	public Boolean showAirspaceLayer(String name){
		try{
			if(layers.containsKey(name)){
				layers.get(name).setEnabled(true);
				wwd.redraw();
			}
	        return true;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	
	}

	//Data format, records separated by ';':
    //lat,lon,min,max,minRad,maxRad,minAzi,maxAzi,minAzi1,maxAzi1,leftColor,rightColor,leftName,rightName
	public Boolean addPartialCappedCylinder(String layerName,String content){
		try{
			if(layers.containsKey(layerName)){
				// Each record yields two wedges with the same center, altitudes and radii. For
				// example, "30,120,0,5000,0,10000,0,90,90,180,#FF0000,#00FF00,A,B" gives a red
				// wedge from 0 to 90 degrees named A and a green wedge from 90 to 180 degrees
				// named B.
				String[] ary=content.split(";");
				AirspaceLayer layer=this.layers.get(layerName);
				PartialCappedCylinder partCyl;
				// A short or malformed record throws mid-loop. Wedges from earlier records stay in
				// the layer, but no redraw happens.
				for (int i = 0; i < ary.length; i++) {
					String[] strs=ary[i].split(",");
			        partCyl = new PartialCappedCylinder();
					partCyl.setCenter(LatLon.fromDegrees(Double.parseDouble(strs[0]), Double.parseDouble(strs[1])));
					partCyl.setAltitudes(Double.parseDouble(strs[2]), Double.parseDouble(strs[3]));
					// Both the lower and the upper altitude follow the terrain.
					partCyl.setTerrainConforming(true, true);
					partCyl.setRadii(Double.parseDouble(strs[4]), Double.parseDouble(strs[5]));
					partCyl.setAzimuths(Angle.fromDegrees(Double.parseDouble(strs[6])), Angle.fromDegrees(Double.parseDouble(strs[7])));
					
					
					
					partCyl.setValue("gov.nasa.worldwind.avkey.DisplayName", strs[12]);
					partCyl.getAttributes().setDrawOutline(true);
					partCyl.getAttributes().setMaterial(Utils.getMaterial(strs[10]));
					partCyl.getAttributes().setOutlineMaterial(Utils.getMaterial(strs[10]));

					{
			        partCyl.getAttributes().setOpacity(0.8);
					partCyl.getAttributes().setOutlineOpacity(0.2);

			        partCyl.getAttributes().setOutlineWidth(1);
					}
			        layer.addAirspace(partCyl);
					

					// The second wedge uses azimuth fields 8 and 9, color 11 and name 13.
					partCyl = new PartialCappedCylinder();
					partCyl.setCenter(LatLon.fromDegrees(Double.parseDouble(strs[0]), Double.parseDouble(strs[1])));
					partCyl.setAltitudes(Double.parseDouble(strs[2]), Double.parseDouble(strs[3]));
					partCyl.setTerrainConforming(true, true);
					partCyl.setRadii(Double.parseDouble(strs[4]), Double.parseDouble(strs[5]));
					partCyl.setAzimuths(Angle.fromDegrees(Double.parseDouble(strs[8])), Angle.fromDegrees(Double.parseDouble(strs[9])));
					
					partCyl.setValue("gov.nasa.worldwind.avkey.DisplayName", strs[13]);
					
					partCyl.getAttributes().setDrawOutline(true);
					partCyl.getAttributes().setMaterial(Utils.getMaterial(strs[11]));
					partCyl.getAttributes().setOutlineMaterial(Utils.getMaterial(strs[11]));
					{
					
			        partCyl.getAttributes().setOpacity(0.8);
					partCyl.getAttributes().setOutlineOpacity(0.2);

			        partCyl.getAttributes().setOutlineWidth(1);
					}
					
					
			        layer.addAirspace(partCyl);
				}
				
				wwd.redraw();
				
				return true;
			}
			// False here means only that no layer has this name.
			return false;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Each ';'-separated record has the fields
	 * lat,lon,radius,minAlt,maxAlt,fillColor,outlineColor,displayName, in that order.
	 */
	public Boolean addCappedCylinder(String layerName,String content){
		try{
			if(layers.containsKey(layerName)){
				String[] ary=content.split(";");
				AirspaceLayer layer=this.layers.get(layerName);
				for (int i = 0; i < ary.length; i++) {
					CappedCylinder cyl=new CappedCylinder();
					String[] strs=ary[i].split(",");
					
					cyl.setCenter(LatLon.fromDegrees(Double.parseDouble(strs[0]), Double.parseDouble(strs[1])));
					cyl.setRadius(Double.parseDouble(strs[2]));
					
					cyl.setAltitudes(Double.parseDouble(strs[3]),Double.parseDouble(strs[4]));
					// Only the lower altitude follows the terrain; the upper altitude does not.
					cyl.setTerrainConforming(true,false);
					
					cyl.setValue("gov.nasa.worldwind.avkey.DisplayName", strs[7]);
					
					cyl.getAttributes().setDrawOutline(true);
					cyl.getAttributes().setMaterial(Utils.getMaterial(strs[5]));
					// Unlike the partial cylinders, the fill and outline colors come from separate
					// fields, and the outline is nearly opaque (0.9).
					cyl.getAttributes().setOutlineMaterial(Utils.getMaterial(strs[6]));
					{
					cyl.getAttributes().setOpacity(0.8);
					cyl.getAttributes().setOutlineOpacity(0.9);

					cyl.getAttributes().setOutlineWidth(1);
					}
					
					layer.addAirspace(cyl);
				}
				
				wwd.redraw();
				
				return true;
			}
			return false;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}


}
