/*
 * Hosts a World Wind globe in a browser applet and lets page script create, reach and drop a set
 * of tool objects that all share one canvas. On first load it only downloads native JOGL libraries
 * into the JVM library directory and writes config.ini. On later loads it builds the canvas and
 * creates the world-model, KML and base tools. It then asks the page's appletInit function for a
 * bounding box and loads a layer list from the layerUrl parameter on a background thread. Finally
 * it starts a polling thread that flies the camera along a route once fly() sets flyFlag.
 */
import com.pelvevex.applet.option.AirspaceToolOption;
import com.pelvevex.applet.option.AnalyseToolOption;
import com.pelvevex.applet.option.BaseToolOption;
import com.pelvevex.applet.option.DrawToolOption;
import com.pelvevex.applet.option.InitLayersOption;
import com.pelvevex.applet.option.KmlFilesOption;
import com.pelvevex.applet.option.MarkerToolOption;
import com.pelvevex.applet.option.MeasureToolOption;
import com.pelvevex.applet.option.ModelToolOption;
import com.pelvevex.applet.option.QueryToolOption;
import com.pelvevex.applet.option.ShpFilesOption;
import com.pelvevex.applet.option.WindowOption;
import com.pelvevex.applet.option.WorldModelOption;
import com.pelvevex.applet.option.WorldWindOption;
import com.pelvevex.utils.ScreenShotAction;
import gov.nasa.worldwindx.examples.util.SessionState;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.cache.BasicDataFileStore;
import gov.nasa.worldwind.cache.FileStore;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.view.orbit.OrbitView;
import gov.nasa.worldwind.wms.WMSTiledImageLayer;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public class WWJApplet extends JApplet implements KeyListener{
	private static final long serialVersionUID = 1L;
	/**
	 * The one canvas every tool option is built on; it is assigned in initOptions, so it stays
	 * null until init takes the config.ini branch.
	 */
	private WorldWindowGLCanvas wwd;
	private WorldWindOption worldwindOption = null;
	private InitLayersOption initLayersOption= null;
	private BaseToolOption baseToolOption= null;
	private MeasureToolOption measureToolOption= null;
	private QueryToolOption queryToolOption= null;
	private KmlFilesOption kmlFilesOption= null;
	private ShpFilesOption shpFilesOption= null;
	private WorldModelOption worldModelOption= null;
	private ModelToolOption modelToolOption =null;
	private MarkerToolOption markerToolOption =null;
	private DrawToolOption drawToolOption =null;
	private WindowOption windowOption=null;
	private AirspaceToolOption airspaceToolOption=null;
	private AnalyseToolOption analyseToolOption=null;
    
    
    /**
     * Page window handle taken in init after the first tools are created; it is null before that,
     * and tools constructed earlier never receive it.
     */
    private JSObject win;
    /**
     * Session state is keyed by the WorldWindOption class name, so saves and restores share one
     * slot regardless of which tool is active.
     */
    protected SessionState sessionState = new SessionState(WorldWindOption.class.getName());
    protected WMSTiledImageLayer wmsTiledImageLayer;
    public int clicked = 0;
    /**
     * Sector built from the appletInit reply in init and handed to initLayersOption.
     */
    private Sector xz;
    JLabel mLabel;
    
    public AirspaceToolOption getAirspaceTool(){
    	return airspaceToolOption;
    }
    public WindowOption getWindowOption(){
    	return windowOption;
    }
    public DrawToolOption getDrawToolOption(){
    	return drawToolOption;
    }
    public MarkerToolOption getMarkerToolOption(){
    	return markerToolOption;
    }
    public ModelToolOption getModelToolOption(){
    	return modelToolOption;
    }
    public WorldModelOption getWorldModelOption(){
    	return worldModelOption;
    }
    public KmlFilesOption getKmlFilesOption(){
    	return kmlFilesOption;
    }
    public ShpFilesOption getShpFilesOption(){
    	return shpFilesOption;
    }
    public InitLayersOption getInitLayersOption(){
    	return initLayersOption;
    }
    public MeasureToolOption getMeasureToolOption(){
    	return measureToolOption;
    }
    public QueryToolOption getQueryToolOption(){
    	return queryToolOption;
    }
    public BaseToolOption getBaseToolOption(){
    	return baseToolOption;
    }
    public WorldWindOption getWorldwindOption(){
    	return worldwindOption;
    }
    public AnalyseToolOption getAnalyseToolOption(){
    	return analyseToolOption;
    }
    /**
     * Assigns a fresh canvas to wwd rather than using wwgl, and must run before any create method,
     * since each of them passes wwd to its tool.
     */
    private void initOptions(JApplet applet,WorldWindowGLCanvas wwgl){
    	this.wwd = new WorldWindowGLCanvas();
    	worldwindOption = new WorldWindOption(applet,wwd);
    	initLayersOption = new InitLayersOption(applet,wwd);
    	
    }
    /**
     * Each create method builds its tool on wwd and returns false, printing the exception message,
     * if construction throws. The matching destroy method only clears the field; no other method
     * is called.
     */
    public boolean createBaseTool(){
    	try
        {
			baseToolOption = new BaseToolOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyBaseTool(){
    	baseToolOption = null;
    }
    public boolean createMeasureTool(){
    	try
        {
			// Also passes win, so this tool gets a usable window only when created after init has
			// fetched it.
			measureToolOption = new MeasureToolOption(wwd,win);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyMeasureTool(){
    	measureToolOption = null;
    }
    public boolean createQueryTool(){
    	try
        {
			queryToolOption = new QueryToolOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyQueryTool(){
    	queryToolOption = null;
    }
    public boolean createKmlFiles(){
    	try
        {
			kmlFilesOption = new KmlFilesOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyKmlFiles(){
    	kmlFilesOption = null;
    }
    public boolean createShpFiles(){
    	try
        {
			shpFilesOption = new ShpFilesOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyShpFiles(){
    	shpFilesOption = null;
    }
    public boolean createWorldModel(){
    	try
        {
			worldModelOption = new WorldModelOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyWorldModel(){
    	worldModelOption = null;
    }
    public boolean createModelTool(){
    	try
        {
			modelToolOption = new ModelToolOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyModelTool(){
    	modelToolOption = null;
    }
    public boolean createMarkerTool(){
    	try
        {
			markerToolOption = new MarkerToolOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyMarkerTool(){
    	markerToolOption = null;
    }
    public boolean createDrawTool(){
    	try
        {
			drawToolOption = new DrawToolOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyDrawTool(){
    	drawToolOption = null;
    }
    public boolean createWindowOption(){
    	try
        {
			// Like the measure tool, this needs win, which is non-null only after init's
			// configured branch.
			windowOption = new WindowOption(wwd,win);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyWindowOption(){
    	windowOption = null;
    }
    public boolean createAirspaceTool(){
    	try
        {
    		airspaceToolOption = new AirspaceToolOption(wwd);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyAirspaceTool(){
    	airspaceToolOption = null;
    }
    public boolean createAnalyseTool(){
    	try
        {
    		// Passes the applet itself, letting the analyse tool call back into these public
    		// methods.
    		analyseToolOption = new AnalyseToolOption(wwd,this);
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
    public void destroyAnalyseTool(){
    	analyseToolOption = null;
    }
    

    public JSObject getWindow(){
        return win;
    }
    
    public void init()
    {
    	try
        {
			//on first run, download the native libraries and write config.ini
        	FileStore store = new BasicDataFileStore();
            // The existence of config.ini in the World Wind write location serves as the marker
            // that native libraries were already installed.
            File cacheRoot = store.getWriteLocation();
            File config = new File(cacheRoot,"config.ini");
			  if (!config.exists()) {
				   	final JPanel mPanel = new JPanel();
			        mPanel.setSize(800, 600);
			        mPanel.setBackground(Color.WHITE);
			        mLabel = new JLabel("pls wait");
			        mPanel.add(mLabel);
			        // The placeholder panel is the only content added on this branch, so the user
			        // sees the wait label while the download thread runs.
			        getContentPane().add(mPanel);
				   new Thread(new Runnable() { 
					   String libs[] ={
						   "jogl.dll","jogl_cg.dll","jogl_awt.dll","gluegen-rt.dll"
					   } ;
					   URL website ;
					   URLConnection connection;
					   File dst ;
					   // Libraries are written straight into the directory named by
					   // sun.boot.library.path.
					   String pathOfDst = System.getProperty("sun.boot.library.path");
					   // A JVM data model of "64" selects the x64 folder on the server; any other
					   // value selects x32.
					   Boolean isX64 = (System.getProperty("sun.arch.data.model").equals("64"))? true:false; 
					   byte[] buffer = new byte[1024]; 
					   int byteRead = 0; 
					   OutputStream out = null;
					   InputStream in = null;
				       public void run() { 
				    	  
				    	   for (int i=0;i<libs.length;i++) {
							   try {
								   dst = new File(pathOfDst, libs[i]); 
								   // The source is the document base cut after its last slash,
								   // then lib/, the x64 or x32 folder and the library name, so the
								   // lib folder must sit beside the hosting page.
								   website = new URL(WWJApplet.this.getDocumentBase().toString().substring(0,WWJApplet.this.getDocumentBase().toString().lastIndexOf("/")+1)+"lib/"+(isX64?"x64":"x32")+"/"+libs[i]); 					  
								   connection = website.openConnection();
								   in =  connection.getInputStream();  	        
								   out = new FileOutputStream(dst);	 
								   // Copies in 1 KB chunks until read returns -1 at end of stream.
								   while ((byteRead = in.read(buffer)) != -1)
								   {
								      out.write(buffer, 0, byteRead);
								   }
							   } catch (FileNotFoundException e) {
								   // A failed library is only printed, and the loop moves on to
								   // the next name.
								   e.printStackTrace();
							   } catch (IOException e) {
								   e.printStackTrace();
							   }finally {
								   try {
									   if (in != null) in.close();
									   if (out != null) out.close();
								   } catch (IOException e) {
									   e.printStackTrace();
								   } 
							   }
				    	   } 
				    	   // config.ini is written after the loop whatever the download results
				    	   // were, so the next load always takes the configured branch. It records
				    	   // only isX64, and the label then asks the user to refresh the page.
				    	   Properties property = new Properties();
				    	   try {
							   FileWriter out =new FileWriter(config);
							   property.setProperty("isX64",isX64.toString());
							   property.store(out,"");
							   out.close();
							   mLabel.setText("请刷新页面以完成配置");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				       } 
					 
				   }).start();
				}else{
					// Order matters here: the canvas must exist before the tools, and the KML and
					// base tools must exist before initLayer uses them on the thread started
					// below.
					initOptions(this,wwd);
					createWorldModel();
					createKmlFiles();
					createBaseTool();
					win = JSObject.getWindow(this);
					
					// The page's appletInit must return "a,b,c,d" with at least four numbers, or
					// the split and parse throw and the rest of this branch is skipped.
					String boundingBox = (String) win.call("appletInit", null);
					String coors []= boundingBox.split(",");
					// Sector takes min lat, max lat, min lon, max lon, so the reply is read as
					// minLon,minLat,maxLon,maxLat. For example, "100,30,110,40" gives latitudes
					// 30..40 and longitudes 100..110.
					xz = new Sector(Angle.fromDegrees(Double.valueOf(coors[1])),Angle.fromDegrees(Double.valueOf(coors[3])),Angle.fromDegrees(Double.valueOf(coors[0])),Angle.fromDegrees(Double.valueOf(coors[2])));
					initLayersOption.setXz(xz);
					// The layer list is fetched off the applet thread because initLayer blocks on
					// network reads.
					Thread t = new Thread(new Runnable() {
					    public void run() {
					    	initLayer(getParameter("layerUrl"));
					    }
					});
					t.start();
					//飞行线程：flyFlag置位后沿路线飞行
					new Thread(new Runnable() {
					    public void run() {
					    	// Polls every 100 ms until destroy clears runflag. flyRoute runs on
					    	// this thread, so a second fly() call made during a flight only takes
					    	// effect after that flight has finished.
					    	while (runflag) {
					    		if (flyFlag) {
					    			flyRoute();
					    		}
					    		try {
					    			Thread.sleep(100);
					    		} catch (InterruptedException e) {
					    		}
					    	}
					    }
					}).start();
			        // Sets the starting eye position; the altitude is given in metres.
			        wwd.getView().setEyePosition(new Position(gov.nasa.worldwind.geom.Angle.fromDegrees(41.312400), gov.nasa.worldwind.geom.Angle.fromDegrees(122.461000),1418000.0));
			        
				}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    /**
     * Lets page script reload the layer list on a new thread, which adds the layers again from the
     * same parameter.
     */
    public void initLayers(){
    	 Thread t = new Thread(new Runnable() {
 		    public void run() {
 		    	initLayer(getParameter("layerUrl"));
 		    }
 		});
    	t.start();
    }
    /**
     * The response is read as records split by '#', with fields split by '&': [0] a path or URL,
     * [1] a name, [2] an enabled flag, [3] a type, and [4]..[7] extra fields used only for
     * PlaceName.
     */
    public void  initLayer(String url){
		//fetch the layer list from the given url and add each layer
		try {
		     URL website = new URL(url); 
		     URLConnection connection = website.openConnection();
		     BufferedReader in = new BufferedReader(
		    		 	new InputStreamReader(
		                        			connection.getInputStream()));
		    	
		     StringBuilder response = new StringBuilder();
		     String inputLine;
		     while ((inputLine = in.readLine()) != null) 
		         response.append(inputLine);
		    	
		     in.close();
		     // Lines are joined without separators, so line breaks in the response never split a
		     // record.
		     String layersArray[] = response.toString().split("#");
		     
			 for(int i=0;i<layersArray.length;i++){
				 // A record with fewer than four fields throws here, and the outer catch then
				 // skips every remaining record.
				 String layerArray[] = layersArray[i].split("&");
				 if(layerArray[3].equalsIgnoreCase("Kml")){
					 // For Kml, Dem and Tif, field [0] is appended to layerUrl up to but not
					 // including its last slash. For a list at .../data/list.txt and a field of
					 // /a.kml, this gives .../data/a.kml, so [0] needs a leading slash.
					 kmlFilesOption.addKml2(url.substring(0,url.lastIndexOf("/"))+layerArray[0],layerArray[1]);
					 // Boolean.parseBoolean gives true only for "true" in any case, so any other
					 // flag text adds the layer disabled.
					 kmlFilesOption.setKmlIsEnabled(layerArray[1],Boolean.parseBoolean(layerArray[2]));
				 }else if(layerArray[3].equalsIgnoreCase("Dem")){
					 initLayersOption.addWMSElevationsLayer1(url.substring(0,url.lastIndexOf("/"))+layerArray[0]);
				 }else if(layerArray[3].equalsIgnoreCase("Tif")){
					 baseToolOption.addTif(url.substring(0,url.lastIndexOf("/"))+layerArray[0],layerArray[1]);
				 }else if(layerArray[3].equalsIgnoreCase("PlaceName")){
					initLayersOption.setPlaceNameLayer(layerArray[0],layerArray[1],layerArray[2],layerArray[4],layerArray[5],layerArray[6],layerArray[7]);
				 }else if(layerArray[3].equalsIgnoreCase("OSM")){
					initLayersOption.addOSMLayer(layerArray[0],layerArray[1]);
				 }
				 else{
					 // Any unrecognised type is treated as a WMS layer, with field [1] passed as
					 // both of its name arguments.
					 initLayersOption.addWMSLayer(layerArray[0],layerArray[1],layerArray[1]);
					 worldwindOption.setWMSLayerIsEnabled(layerArray[1],Boolean.parseBoolean(layerArray[2]));
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    @Override
    public void start()
    {
        try
        {
            // win is null when init took the first-run branch, so this call throws and is silently
            // ignored.
            win.call("appletStart", null);
        }
        catch(Exception exp)
        {
        }
    }

    @Override
    public void stop()
    {
        try
        {
            win.call("appletStop", null);
        }
        catch(Exception exp)
        {
        }

        // World Wind is shut down on every stop, even when the page call fails.
        WorldWind.shutDown();
    }

    @Override
    public void destroy()
    {
        // Clearing runflag ends both the polling thread and any flight loop already in progress.
        runflag = false;
    }

    protected void saveSessionState()
    {
        try
        {
            // Failures are logged at SEVERE and never propagate to the caller.
            this.sessionState.saveSessionState(this.wwd);
        }
        catch (Exception e)
        {
            Logging.logger().log(java.util.logging.Level.SEVERE, "Unable to save session state", e);
        }
    }

    protected void restoreSessionState()
    {
        try
        {
            this.sessionState.restoreSessionState(this.wwd);
            // Redraws so the restored view shows without waiting for user input.
            this.wwd.redraw();
        }
        catch (Exception e)
        {
            Logging.logger().log(java.util.logging.Level.SEVERE, "Unable to restore session state", e);
        }
    }
    
    /**
     * Flight parameters written by fly() and read by flyRoute on the polling thread.
     */
    String coorString;
    double speedPerSecond;
    double zoom;
    double pitch;
    boolean doRecording;
    int frameRate;
    boolean flyFlag =false;
    boolean runflag =true;
    /**
     * Converts the map scale to an orbit zoom distance before storing it, and sets flyFlag last so
     * the polling thread sees a complete set of parameters.
     */
    public void fly(String coorString,double speedPerSecond,double scale,double pitch,boolean doRecording,int frameRate){
    	double theZoom = mapScaleToDistance (scale);
    	
    	this.coorString = coorString;
    	this.speedPerSecond = speedPerSecond;
    	this.zoom = theZoom;
    	this.pitch = pitch;
    	this.doRecording = doRecording;
        this.frameRate = frameRate;
        flyFlag =true;
      
    }
    
    //沿路线飞行：每秒前进speedPerSecond米，录制时每帧截图保存为编号的PNG，到终点后清除flyFlag
    private void flyRoute(){
    	// The whole flight runs in this one call: parse the route, then step along it frame by
    	// frame, and clear flyFlag whether it ends normally or throws.
    	try
        {
    		//路线格式同ModelToolOption.startFly：[{latitude:..,longitude:..},{latitude:..,longitude:..}]
    		String points = coorString.replaceAll("\"", "").replaceAll("latitude:", "").replaceAll("longitude:", "").replaceAll(" ", "").replaceAll("[},{]", "#");
    		// Quotes, labels and spaces are stripped, then every brace and comma becomes '#'. For
    		// example, [{latitude:1,longitude:2},{latitude:3,longitude:4}] becomes [#1#2###3#4#].
    		// Trimming two characters from each end gives 1#2###3#4, which splits into "1#2" and
    		// "3#4".
    		String pointsArray[] = points.substring(2, points.length() - 2).split("###");
    		List<LatLon> route = new ArrayList<LatLon>();
    		for (int k = 0; k < pointsArray.length; k++) {
    			String latLon[] = pointsArray[k].split("#");
    			LatLon point = LatLon.fromDegrees(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
    			//去掉连续重复的点
    			if (route.isEmpty() || !point.equals(route.get(route.size() - 1))) {
    				// Only consecutive duplicates are dropped, so a route that returns to an
    				// earlier point still keeps that point.
    				route.add(point);
    			}
    		}
    		final OrbitView view = (OrbitView) this.wwd.getView();
    		final Globe globe = this.wwd.getModel().getGlobe();
    		view.stopAnimations();
    		// Recording uses the requested frame rate; plain flights use 20 frames per second.
    		int rate = doRecording ? frameRate : 20;
    		// For example, 100 m/s at 20 frames per second gives 5 m per frame, with 50 ms sleeps
    		// between frames.
    		double step = speedPerSecond / rate;	//每帧前进的米数
    		double d = 0;	//当前航段上已飞的米数
    		int i = 1;
    		int frame = 0;
    		// A route with fewer than two distinct points makes route.get(1) throw; the exception
    		// is printed and flyFlag is still cleared.
    		while (runflag) {
    			LatLon from = route.get(i - 1);
    			LatLon to = route.get(i);
    			// Segment length in metres is the great-circle angle times the globe radius.
    			double length = LatLon.greatCircleDistance(from, to).radians * globe.getRadius();
    			// Distance past the end of a segment carries into the next one. On the last
    			// segment, d is instead clamped so the camera stops on the final point.
    			if (d > length && i < route.size() - 1) {
    				d -= length;
    				i++;
    				continue;
    			}
    			// Places the view centre on the great circle at fraction d/length, capped at 1.
    			final LatLon center = LatLon.interpolateGreatCircle(Math.min(d / length, 1), from, to);
    			final Angle heading = LatLon.greatCircleAzimuth(from, to);
    			// Frames are numbered 00000.png, 00001.png and so on, as relative paths.
    			final String file = doRecording ? String.format("%05d.png", frame++) : null;
    			// invokeAndWait applies the view changes on the Swing thread and blocks until that
    			// frame is drawn and captured, so frames never overlap.
    			SwingUtilities.invokeAndWait(new Runnable() {
    				public void run() {
    					view.setCenterPosition(new Position(center, globe.getElevation(center.getLatitude(), center.getLongitude())));
    					view.setZoom(zoom);
    					view.setPitch(Angle.fromDegrees(pitch));
    					view.setHeading(heading);
    					if (file != null) {
    						screenShot(file);
    					}
    					wwd.redrawNow();
    				}
    			});
    			// The loop ends only after a frame has been drawn at the final point.
    			if (d >= length) {
    				break;
    			}
    			d += step;
    			Thread.sleep(1000 / rate);
    		}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    	// Cleared here so the polling thread stops calling flyRoute until fly() is called again.
    	flyFlag = false;
    }
   
    //将比例尺对应为距离
    public double mapScaleToDistance (double scale) {
        OrbitView view = (OrbitView) this.wwd.getView();
        // The scale is divided by 100 and then by 37.8 to get the ground metres one pixel covers.
        double pixelSize = scale / 100 / 37.8;	//米
        Angle fieldOfView = view.getFieldOfView();
        // This finds the distance at which one pixel spans pixelSize. For example, scale 3780
        // gives 1 m per pixel; with a 45-degree field of view and an 800-pixel viewport, that is 1
        // / (2 × 0.4142 / 800) ≈ 965.7.
        double theDistance = pixelSize / (2 * fieldOfView.tanHalfAngle() / view.getViewport().getWidth());
        // The cast truncates the result, so 965.7 becomes 965.0.
        return (int)theDistance;
    }
    
    public void screenShot(String filePath){
    	// Each call builds a new ScreenShotAction on the shared canvas.
    	ScreenShotAction screenShotAction = new ScreenShotAction(wwd);
    	screenShotAction.screenShot(filePath);
    }

	/**
	 * The key handlers are empty, so key events delivered to this listener have no effect.
	 */
	@Override
	public void keyPressed(KeyEvent e) {

	}
	@Override
	public void keyReleased(KeyEvent e) {
		
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		
	}
}
