/*
 * Builds and edits the layer stack and terrain of a World Wind canvas that an applet hands in. The
 * constructor stores the applet and canvas and at once adds a fixed set of overlay layers and
 * select listeners. Later calls add or remove imagery layers (WMS, OSM tiles), place names and
 * elevation models on that same canvas model. The sector xz is shared state read by the
 * three-argument WMS method and by the place name method, and it stays null until setXz is called.
 * Most add methods print a failure and return false rather than throw.
 */
package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;
import com.pelvevex.layers.AnotherBar;
import com.pelvevex.layers.OSMMapLayer;
import com.pelvevex.layers.SysManagerMenuLayer;
import gov.nasa.worldwindx.examples.util.StatusLayer;
import gov.nasa.worldwindx.examples.ClickAndGoSelectListener;

import gov.nasa.worldwind.Factory;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.ElevationModel;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.CompassLayer;
import gov.nasa.worldwind.layers.LatLonGraticuleLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.SkyColorLayer;
import gov.nasa.worldwind.layers.SkyGradientLayer;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.ViewControlsSelectListener;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.layers.placename.PlaceNameLayer;
import gov.nasa.worldwind.layers.placename.PlaceNameService;
import gov.nasa.worldwind.layers.placename.PlaceNameServiceSet;
import gov.nasa.worldwind.ogc.wms.WMSCapabilities;
import gov.nasa.worldwind.ogc.wms.WMSLayerCapabilities;
import gov.nasa.worldwind.ogc.wms.WMSLayerStyle;
import gov.nasa.worldwind.terrain.BasicElevationModelFactory;
import gov.nasa.worldwind.terrain.CompoundElevationModel;
import gov.nasa.worldwind.util.WWUtil;
import gov.nasa.worldwind.wms.WMSTiledImageLayer;
import gov.nasa.worldwindx.examples.sunlight.LensFlareLayer;

import java.awt.Color;
import java.awt.Font;
import java.net.URI;
import java.util.List;
import java.util.Set;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

public final class InitLayersOption
{
    private JApplet applet = null;
    private WorldWindowGLCanvas wwd = null;
    /**
     * Region handed to the three-argument WMS layer and used as the coverage of the place name
     * service; null unless setXz has run first.
     */
    private Sector xz; 

    public Sector getXz() {
        return xz;
    }

    public void setXz(Sector xz) {
        this.xz = xz;
    }
    
    /**
     * Because initLayers runs here, each new instance adds another full set of overlay layers and
     * listeners to the canvas, so one instance per canvas is expected; wwd must be non-null.
     */
    public InitLayersOption(JApplet applet, WorldWindowGLCanvas wwd)
    {
        super();
        this.wwd = wwd;
        this.applet = applet;  
        this.initLayers();
    }

    /**
     * Disables every graticule layer in the list but leaves it in place, so
     * showLatLonGraticuleLayer can re-enable it later; with none present nothing changes.
     */
    public void hideLatLonGraticuleLayer()
    {
        LayerList layers = wwd.getModel().getLayers();
        for (int i = 0; i < layers.size(); i++)
        {
            if (layers.get(i) instanceof LatLonGraticuleLayer)
            {
                layers.get(i).setEnabled(false);
            }
        }
    }

    /**
     * Enables only the first graticule layer found and stops. Only when none exists is a new one
     * created and placed before the place names by Utils, so repeated show calls do not stack
     * duplicates.
     */
    public void showLatLonGraticuleLayer()
    {
        LayerList layers = wwd.getModel().getLayers();
        for (int i = 0; i < layers.size(); i++)
        {
            if (layers.get(i) instanceof LatLonGraticuleLayer)
            {
                layers.get(i).setEnabled(true);
                return;
            }
        }

        Utils.insertBeforePlacenames(this.wwd, new LatLonGraticuleLayer());
    }

    /**
     * Each overlay is placed through Utils.insertBeforeCompass, so its position relative to the
     * compass comes from that helper rather than from plain appending. Sky color, sky gradient and
     * lens flare go in disabled, so they are in the list to be toggled but are not drawn at start.
     */
    private void initLayers()
    {
    	//Compass
        CompassLayer compassLayer = new CompassLayer();
        compassLayer.setName("Compass");
        Utils.insertBeforeCompass(this.wwd, compassLayer);
        //Sky
        SkyColorLayer skyColorLayer=new SkyColorLayer();
        skyColorLayer.setName("Sky");
        skyColorLayer.setEnabled(false);
        Utils.insertBeforeCompass(this.wwd, skyColorLayer);
        //Scale bar
        AnotherBar scalebarLayer=new AnotherBar();
        scalebarLayer.setName("Scale bar");
        Utils.insertBeforeCompass(this.wwd, scalebarLayer);
        SkyGradientLayer skyGradientLayer = new SkyGradientLayer();
        skyGradientLayer.setEnabled(false);
        Utils.insertBeforeCompass(this.wwd, skyGradientLayer);
        //Lens Flare
        LensFlareLayer lensFlareLayer=new LensFlareLayer();
        lensFlareLayer.setEnabled(false);
        Utils.insertBeforeCompass(this.wwd, lensFlareLayer);
        //World Map
        WorldMapLayer worldMapLayer = new WorldMapLayer();
        worldMapLayer.setName("World Map");
        worldMapLayer.setBorderWidth(35);
        Utils.insertBeforeCompass(this.wwd, worldMapLayer);
        //status
        StatusLayer statusLayer = new StatusLayer();
        // The status layer takes its position readouts from events on this canvas, so it must be
        // bound to the same wwd it is drawn in.
        statusLayer.setEventSource(this.wwd);
        statusLayer.setName("statusLayer");
        Utils.insertBeforeCompass(this.wwd, statusLayer);
        //View Controls
        ViewControlsLayer viewControlsLayer = new ViewControlsLayer();
        Utils.insertBeforeCompass(this.wwd, viewControlsLayer);
        // The listener gets the same ViewControlsLayer instance that was just inserted; without it
        // the controls would draw but picking them would not move the view.
        this.wwd.addSelectListener(new ViewControlsSelectListener(wwd, viewControlsLayer));
        //System menu
        Utils.insertBeforeCompass(this.wwd, new SysManagerMenuLayer(wwd, applet));
        //Click to fly
        this.wwd.addSelectListener(new ClickAndGoSelectListener(wwd, WorldMapLayer.class));
    }
    
    /**
     * Requests and parses the server's capabilities, then fills params by hand: the requested
     * layer name, WMS 1.1.1, PNG images, the server URL as the GetMap URL and CacheFile as the
     * local cache name. It returns true once the layer is appended; a bad URI, network failure or
     * parse error prints its message and returns false.
     */
    public Boolean addWMSLayer(String WMSServer,String ServiceName,String Title,String CacheFile)
    {
        try
        {
        	URI serverURI = new URI(WMSServer);
            WMSCapabilities caps = WMSCapabilities.retrieve(serverURI);
            caps.parse();
    
            AVList params = new AVListImpl();
            params.setValue("gov.nasa.worldwind.avkey.LayerNames", ServiceName);
            params.setValue("gov.nasa.worldwind.avkey.WMSVersion", "1.1.1");
            params.setValue("gov.nasa.worldwind.avkey.ImageFormat", "image/png");
            params.setValue("gov.nasa.worldwind.avkey.FormatSuffixKey", ".png");
    
            params.setValue("gov.nasa.worldwind.avkey.GetMapURL", WMSServer);
            params.setValue("gov.nasa.worldwind.avkey.DataCacheNameKey", CacheFile);
    
            // The URL builder takes its values from this same params list, so it is created only
            // after the name, version and format keys above are set.
            params.setValue("gov.nasa.worldwind.avkey.TileURLBuilder", new WMSTiledImageLayer.URLBuilder(params));
    
            WMSTiledImageLayer wmsLayer = new WMSTiledImageLayer(caps, params);
            wmsLayer.setName(Title);
            wmsLayer.setEnabled(true);
            wmsLayer.setOpacity(1.0);
            // The layer stays active only while the eye altitude is at or below 5e7 metres (50,000
            // km); the same limit is used for the other imagery layers here.
            wmsLayer.setMaxActiveAltitude(5e7);
            // Appended at the end of the list, so it is drawn after layers added earlier.
            this.wwd.getModel().getLayers().add(wmsLayer);
            return true;
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        return false;
    }
    
    /**
     * Same pattern as the WMS variant but with no capabilities request; any exception from
     * building the tile layer is printed and yields false.
     */
    public Boolean  addOSMLayer(String baseUrl, String cacheName, String name)
    {
    	try
        {
    		OSMMapLayer layer = new OSMMapLayer(baseUrl, cacheName); 
    		layer.setName(name);
            layer.setEnabled(true);
            layer.setOpacity(1.0);
            layer.setMaxActiveAltitude(5e7);
            this.wwd.getModel().getLayers().add(layer);
            return true;
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    	return false;
    }
    
    /**
     * Walks the server's named layers and uses the first whose name equals layerName exactly,
     * case-sensitive; if none match, the loop ends and false is returned, the same as on an
     * exception.
     */
    public Boolean addWMSLayer(String wmsServer, String layerName, String title)
    {
        try
        {

        	URI serverURI = new URI(wmsServer);
            WMSCapabilities caps = WMSCapabilities.retrieve(serverURI);
            caps.parse();

            List<WMSLayerCapabilities> namedLayerCaps = caps.getNamedLayers();

            for (WMSLayerCapabilities lc : namedLayerCaps)
            {
                Set<WMSLayerStyle> styles = lc.getStyles();
                if (!lc.getName().equals(layerName))
                    continue;

                AVList params = new AVListImpl();

                // Without advertised styles, only the layer name and abstract are set.
                if (styles == null || styles.size() == 0)
                {
                    params.setValue("gov.nasa.worldwind.avkey.LayerNames", lc.getName());
                    String abs = lc.getLayerAbstract();
                    if (!WWUtil.isEmpty(abs))
                    {
                        params.setValue("gov.nasa.worldwind.avkey.LayerAbstract", abs);
                    }
                }
                else
                {
                    // Otherwise the style name is set for each style in turn; the last one is kept.
                    for (WMSLayerStyle style : styles)
                    {
                        params.setValue("gov.nasa.worldwind.avkey.LayerNames", lc.getName());

                        if (style != null)
                        {
                            params.setValue("gov.nasa.worldwind.avkey.StyleNames", style.getName());
                        }

                        String abs = lc.getLayerAbstract();
                        if (!WWUtil.isEmpty(abs))
                        {
                            params.setValue("gov.nasa.worldwind.avkey.LayerAbstract", abs);
                        }
                    }
                }

                params.setValue("gov.nasa.worldwind.avKey.Sector", xz);
                // From here on the path matches the four-argument variant: name, full opacity, the
                // 5e7 m altitude limit, then appended to the list.
                WMSTiledImageLayer wmsLayer = new WMSTiledImageLayer(caps, params);
                wmsLayer.setName(title);
                wmsLayer.setEnabled(true);
                wmsLayer.setOpacity(1.0);
                wmsLayer.setMaxActiveAltitude(5e7);
                this.wwd.getModel().getLayers().add(wmsLayer);
                return true;
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        return false;
    }
    
    /**
     * Removes whatever layer the name lookup returns, WMS or not; other layers sharing that name
     * stay, and an unknown name does nothing.
     */
    public void removeWMSLayer(String name)
    {
    	
    	Layer layer=this.wwd.getModel().getLayers().getLayerByName(name);
        if(layer!=null)
        {     	        	
        	this.wwd.getModel().getLayers().remove(layer);
        }   	
    }

    /**
     * Builds the elevation model from the capabilities through the configured elevation model
     * factory, asking for 16-bit big-endian BIL samples and treating the value 32767 as missing
     * data. The result replaces the globe's whole elevation model rather than joining it. Errors
     * print a stack trace and the caller gets no signal.
     */
    public void addWMSElevationsLayer(String wmsUrl, String layerName, String name)
    {
    	try 
    	{
			WMSCapabilities caps = WMSCapabilities.retrieve(new URI(wmsUrl));
			caps.parse();
	
			AVList params = new AVListImpl();
			params.setValue("gov.nasa.worldwind.avkey.LayerNames", layerName);
			params.setValue("gov.nasa.worldwind.avkey.ImageFormat", "application/bil16");
			params.setValue("gov.nasa.worldwind.avkey.ByteOrder", "gov.nasa.worldwind.avkey.BigEndian");
			params.setValue("gov.nasa.worldwind.avkey.MissingDataFlag", Double.parseDouble("32767"));
			
			Factory factory = (Factory)WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ElevationModelFactory");
			final ElevationModel elevationModel = (ElevationModel)factory.createFromConfigSource(caps, params);
			elevationModel.setName(name);
			
			// The swap is deferred to the Swing event thread, so this method returns before the
			// globe changes; elevationModel is final so the Runnable can capture it.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					Globe globe=wwd.getModel().getGlobe();
					globe.setElevationModel(elevationModel);
				}
			});
    	}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Builds a model from the configuration at xmlUrl. If the globe already holds a compound
     * model, the new one is added to it with network retrieval on. Otherwise it replaces the
     * current model with retrieval off. Unlike the method above, this runs on the caller's thread
     * and lets exceptions propagate.
     */
    public void addWMSElevationsLayer1(String xmlUrl)
    {
        Factory emf = new BasicElevationModelFactory();
        ElevationModel elevationModel=(ElevationModel)emf.createFromConfigSource(xmlUrl, null);
 
        if(wwd.getModel().getGlobe().getElevationModel() instanceof CompoundElevationModel)
        {    	    	
        	elevationModel.setNetworkRetrievalEnabled(true);
        	((CompoundElevationModel)wwd.getModel().getGlobe().getElevationModel()).addElevationModel(elevationModel);
        }
        else
        {
        	elevationModel.setNetworkRetrievalEnabled(false);
        	wwd.getModel().getGlobe().setElevationModel(elevationModel);
        }
    }
    
    /**
     * Appends an OSM tile layer with default name, opacity and altitude limits; there is no error
     * handling and no return value.
     */
    public void addOSMLayer(String wmtsURL, String cacheName)
    {
    	Layer layer = new OSMMapLayer(wmtsURL, cacheName);
        wwd.getModel().getLayers().add(layer);
    }

    // Adds a place name layer
    public boolean setPlaceNameLayer(String url,String layerName,String font,String zoom,String max,String min,String til)
    {
        try
        {
        	// A non-numeric max, min or til throws NumberFormatException, which the catch below
        	// turns into false.
        	double maxZoom=Double.valueOf(max);
        	double minZoom=Double.valueOf(min);
        	double tile=Double.valueOf(til);
        	
        	PlaceNameServiceSet set=new PlaceNameServiceSet();
        	// til gives the tile size in degrees for both latitude and longitude, e.g. "2" yields
        	// 2° by 2° tiles over the xz sector; Font.decode parses the font text.
        	PlaceNameService service = new PlaceNameService(url,layerName,"Earth/PlaceName", xz,new LatLon(Angle.fromDegrees(tile),Angle.fromDegrees(tile)),Font.decode(font),true);
            
            service.setColor(new Color(255, 255, 0));
            // Labels appear only while the view distance lies between minZoom and maxZoom.
            service.setMinDisplayDistance(minZoom);
            service.setMaxDisplayDistance(maxZoom);
            
            set.addService(service, false);
            // The layer is appended at the end of the list rather than placed through Utils, so it
            // draws after all earlier layers.
            PlaceNameLayer layer = new PlaceNameLayer(set); 
            wwd.getModel().getLayers().add(layer);            
        	return true;
        }
        catch(Exception e)
        {
        	return false;
        }
    }
}
