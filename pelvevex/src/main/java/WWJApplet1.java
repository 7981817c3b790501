/*
 * Hosts a WorldWind globe in a browser applet and holds a set of tool objects that are built,
 * dropped and read through public create, destroy and get methods. init fetches the page's
 * JavaScript window, builds one canvas, constructs each tool around that canvas, asks the layer
 * option to add two WMS layers from the server named by the wmsServer applet parameter, and starts
 * a flight along a fixed coordinate list. Every tool gets the same canvas, and the measure and
 * window tools also get the page window, so both must exist before those tools are built. start
 * and stop send callbacks to page script, and stop then shuts WorldWind down.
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
import gov.nasa.worldwindx.examples.util.SessionState;

import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.ogc.wms.WMSCapabilities;
import gov.nasa.worldwind.ogc.wms.WMSLayerCapabilities;
import gov.nasa.worldwind.ogc.wms.WMSLayerStyle;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.WWUtil;
import gov.nasa.worldwind.wms.WMSTiledImageLayer;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/**
 * Each tool field stays null until its create method succeeds and goes back to null after its
 * destroy method, so callers of the getters must handle null.
 */
public class WWJApplet1 extends JApplet implements KeyListener
{
    private static final long serialVersionUID = 1L;

    /**
     * The single canvas handed to every option and tool. initOptions assigns it, and each create
     * method reads it, so those methods depend on initOptions having run first.
     */
    private WorldWindowGLCanvas wwd;
    private WorldWindOption worldwindOption = null;
    private InitLayersOption initLayersOption = null;
    private BaseToolOption baseToolOption = null;
    private MeasureToolOption measureToolOption = null;
    private QueryToolOption queryToolOption = null;
    private KmlFilesOption kmlFilesOption = null;
    private ShpFilesOption shpFilesOption = null;
    private WorldModelOption worldModelOption = null;
    private ModelToolOption modelToolOption = null;
    private MarkerToolOption markerToolOption = null;
    private DrawToolOption drawToolOption = null;
    private WindowOption windowOption = null;
    private AirspaceToolOption airspaceToolOption = null;
    private AnalyseToolOption analysisToolOption = null;

    /**
     * Page window obtained in init. It is passed to the measure and window tools, and start and
     * stop use it for their callbacks.
     */
    private JSObject win;
    /**
     * Keyed by the WorldWindOption class name. saveSessionState and restoreSessionState use it to
     * store and reload the canvas state.
     */
    protected SessionState sessionState = new SessionState(WorldWindOption.class.getName());
    protected WMSTiledImageLayer wmsTiledImageLayer;

    /**
     * getAirspaceTool.
     *
     * @return the airspaceToolOption
     */
    public AirspaceToolOption getAirspaceTool() {
        return this.airspaceToolOption;
    }

    /**
     * Like the other getters here, returns the current field as is: null before a successful
     * create call or after the matching destroy call.
     */
    public WindowOption getWindowOption() {
        return this.windowOption;
    }

    public DrawToolOption getDrawToolOption() {
        return this.drawToolOption;
    }

    public MarkerToolOption getMarkerToolOption() {
        return this.markerToolOption;
    }

    public ModelToolOption getModelToolOption() {
        return this.modelToolOption;
    }

    public WorldModelOption getWorldModelOption() {
        return this.worldModelOption;
    }

    public KmlFilesOption getKmlFilesOption() {
        return this.kmlFilesOption;
    }

    public ShpFilesOption getShpFilesOption() {
        return this.shpFilesOption;
    }

    public InitLayersOption getInitLayersOption() {
        return this.initLayersOption;
    }

    public MeasureToolOption getMeasureToolOption() {
        return this.measureToolOption;
    }

    public QueryToolOption getQueryToolOption() {
        return this.queryToolOption;
    }

    public BaseToolOption getBaseToolOption() {
        return this.baseToolOption;
    }

    public WorldWindOption getWorldwindOption() {
        return this.worldwindOption;
    }

    public AnalyseToolOption getAnalysisToolOption() {
        return this.analysisToolOption;
    }

    /**
     * Builds a new canvas and assigns it to wwd before constructing the world and layer options,
     * so both options and every tool created later share that one instance.
     */
    private void initOptions(JApplet applet, WorldWindowGLCanvas wwgl) {
        this.wwd = new WorldWindowGLCanvas();
        this.worldwindOption = new WorldWindOption(applet, this.wwd);
        this.initLayersOption = new InitLayersOption(applet, this.wwd);
    }

    /**
     * Every create method follows this pattern. It builds a new option around the shared canvas,
     * replacing any earlier instance, and returns true. If the constructor throws, it prints the
     * message, leaves the field as it was, and returns false.
     */
    public boolean createBaseTool() {
        try {
            this.baseToolOption = new BaseToolOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyBaseTool() {
        // Every destroy method only clears the reference. Nothing is called on the old object, so
        // anything it attached to the canvas is not detached here.
        this.baseToolOption = null;
    }

    /**
     * Also receives the page window, so it needs init to have set win first; with a null win the
     * tool gets null.
     */
    public boolean createMeasureTool() {
        try {
            this.measureToolOption = new MeasureToolOption(this.wwd, this.win);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyMeasureTool() {
        this.measureToolOption = null;
    }

    public boolean createKmlFiles() {
        try {
            this.kmlFilesOption = new KmlFilesOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyKmlFiles() {
        this.kmlFilesOption = null;
    }

    public boolean createShpFiles() {
        try {
            this.shpFilesOption = new ShpFilesOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyShpFiles() {
        this.shpFilesOption = null;
    }

    public boolean createQueryTool() {
        try {
            this.queryToolOption = new QueryToolOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyQueryTool() {
        this.queryToolOption = null;
    }

    public boolean createWorldModel() {
        try {
            this.worldModelOption = new WorldModelOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyWorldModel() {
        this.worldModelOption = null;
    }

    public boolean createModelTool() {
        try {
            this.modelToolOption = new ModelToolOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyModelTool() {
        this.modelToolOption = null;
    }

    public boolean createMarkerTool() {
        try {
            this.markerToolOption = new MarkerToolOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyMarkerTool() {
        this.markerToolOption = null;
    }

    public boolean createDrawTool() {
        try {
            this.drawToolOption = new DrawToolOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyDrawTool() {
        this.drawToolOption = null;
    }

    /**
     * Like the measure tool, this option is given both the canvas and the page window.
     */
    public boolean createWindowOption() {
        try {
            this.windowOption = new WindowOption(this.wwd, this.win);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyWindowOption() {
        this.windowOption = null;
    }

    public boolean createAirspaceTool() {
        try {
            this.airspaceToolOption = new AirspaceToolOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyAirspaceTool() {
        this.airspaceToolOption = null;
    }

    public boolean createAnalysisTool() {
        try {
            this.analysisToolOption = new AnalyseToolOption(this.wwd);
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

    public void destroyAnalysisTool() {
        this.analysisToolOption = null;
    }

    public JSObject getWindow() {
        return this.win;
    }

    @Override
    public void init() {
        try {
            // Fetched first because createMeasureTool and createWindowOption pass it on. If this
            // throws, control jumps to the catch below and nothing else is built.
            this.win = JSObject.getWindow(this);
            // Must come before the create calls, since each one reads wwd.
            initOptions(this, this.wwd);

            // Each create call handles its own failure and returns false. A tool that fails leaves
            // its field null and the remaining tools are still built. The return values are not
            // checked here.
            this.createModelTool();
            this.createBaseTool();
            this.createMeasureTool();
            this.createAnalysisTool();
            this.createKmlFiles();
            this.createShpFiles();
            this.createDrawTool();
            this.createWorldModel();
            this.createMarkerTool();
            this.createQueryTool();
            this.createWindowOption();
            // getParameter returns null when the page gives no wmsServer parameter. The same value
            // is used for both layer requests.
            String wmsServer = getParameter("wmsServer");
            this.initLayersOption.addWMSLayer(wmsServer, "sheng", "sheng", null);
            this.initLayersOption.addWMSLayer(wmsServer, "2012XBM_DILEI1", "2012XBM_DILEI1", null);
            double flyTicks = 10001;
            double speed = 0.0109;
            speed = 800;
            // A JSON array of objects holding latitude and longitude as strings, passed unparsed
            // to startFly. The last two entries are identical.
            String position = "[{\"latitude\":\"41.690197457396714\",\"longitude\":\"123.2713199332843\"}," +
                    " {\"latitude\":\"41.69204182472785\",\"longitude\":\"123.27904606781193\"}, " +
                    "{\"latitude\":\"41.694789045567546\",\"longitude\":\"123.2810737709387\"}, " +
                    "{\"latitude\":\"41.69814203175249\",\"longitude\":\"123.28106613280217\"}, " +
                    "{\"latitude\":\"41.70239817475099\",\"longitude\":\"123.27535896892839\"}, " +
                    "{\"latitude\":\"41.70665740470228\",\"longitude\":\"123.27127902240959\"}, " +
                    "{\"latitude\":\"41.71091867522787\",\"longitude\":\"123.26841867544559\"}, " +
                    "{\"latitude\":\"41.71549038844674\",\"longitude\":\"123.26840661424743\"}, " +
                    "{\"latitude\":\"41.716715946793755\",\"longitude\":\"123.27165999955356\"}, " +
                    "{\"latitude\":\"41.7164251020113\",\"longitude\":\"123.27898689568606\"}, " +
                    "{\"latitude\":\"41.71308685667381\",\"longitude\":\"123.28672727626746\"}, " +
                    "{\"latitude\":\"41.712183723370124\",\"longitude\":\"123.29283419198889\"}, " +
                    "{\"latitude\":\"41.712199867558766\",\"longitude\":\"123.3025982868592\"}, " +
                    "{\"latitude\":\"41.716180174025425\",\"longitude\":\"123.31438886335481\"}, " +
                    "{\"latitude\":\"41.71984797787755\",\"longitude\":\"123.32170560035854\"}, " +
                    "{\"latitude\":\"41.72656502786367\",\"longitude\":\"123.33145726571891\"}, " +
                    "{\"latitude\":\"41.73083687345304\",\"longitude\":\"123.33592608786353\"}, " +
                    "{\"latitude\":\"41.737240846886365\",\"longitude\":\"123.34039118419328\"}, " +
                    "{\"latitude\":\"41.74151269355361\",\"longitude\":\"123.34607958505667\"}, " +
                    "{\"latitude\":\"41.744262704188216\",\"longitude\":\"123.35339879298654\"}, " +
                    "{\"latitude\":\"41.74518557699883\",\"longitude\":\"123.36153653949482\"}, " +
                    "{\"latitude\":\"41.75189880473415\",\"longitude\":\"123.37332757375549\"}, " +
                    "{\"latitude\":\"41.75525561441926\",\"longitude\":\"123.38105156469538\"}, " +
                    "{\"latitude\":\"41.75708828046207\",\"longitude\":\"123.38796443037096\"}, " +
                    "{\"latitude\":\"41.7558752734907\",\"longitude\":\"123.3956958554741\"}, " +
                    "{\"latitude\":\"41.754661216475704\",\"longitude\":\"123.40180115689049\"}, " +
                    "{\"latitude\":\"41.750095994326514\",\"longitude\":\"123.4075013973145\"}, " +
                    "{\"latitude\":\"41.745835001754486\",\"longitude\":\"123.4140124906715\"}, " +
                    "{\"latitude\":\"41.74218175270754\",\"longitude\":\"123.41930146993941\"}, " +
                    "{\"latitude\":\"41.74157670552143\",\"longitude\":\"123.42784339503548\"}, " +
                    "{\"latitude\":\"41.747367446248425\",\"longitude\":\"123.43475567019613\"}, " +
                    "{\"latitude\":\"41.75011047009131\",\"longitude\":\"123.44004202392009\"}, " +
                    "{\"latitude\":\"41.749199058055055\",\"longitude\":\"123.45305658652472\"}, " +
                    "{\"latitude\":\"41.748895654504004\",\"longitude\":\"123.4636309520538\"}, " +
                    "{\"latitude\":\"41.75041889820477\",\"longitude\":\"123.4770520298533\"}, " +
                    "{\"latitude\":\"41.75254987216251\",\"longitude\":\"123.48762656974458\"}, " +
                    "{\"latitude\":\"41.75498409335583\",\"longitude\":\"123.49901519963767\"}, " +
                    "{\"latitude\":\"41.75894115011948\",\"longitude\":\"123.50593191166567\"}, " +
                    "{\"latitude\":\"41.76655296262672\",\"longitude\":\"123.51122567528462\"}, " +
                    "{\"latitude\":\"41.77690474299373\",\"longitude\":\"123.51937020678862\"}, " +
                    "{\"latitude\":\"41.78208003241208\",\"longitude\":\"123.52384897383516\"}, " +
                    "{\"latitude\":\"41.78603333939347\",\"longitude\":\"123.53483846702096\"}, " +
                    "{\"latitude\":\"41.789072644255214\",\"longitude\":\"123.54501524146204\"}, " +
                    "{\"latitude\":\"41.79454820743514\",\"longitude\":\"123.55438282793787\"}, " +
                    "{\"latitude\":\"41.80093806946047\",\"longitude\":\"123.56294159992973\"}, " +
                    "{\"latitude\":\"41.80641331748215\",\"longitude\":\"123.57109099564143\"}, " +
                    "{\"latitude\":\"41.81097499219769\",\"longitude\":\"123.57965044440417\"}, " +
                    "{\"latitude\":\"41.81553271368726\",\"longitude\":\"123.59105993139043\"}, " +
                    "{\"latitude\":\"41.81917935062204\",\"longitude\":\"123.59839503015542\"}, " +
                    "{\"latitude\":\"41.82585666166135\",\"longitude\":\"123.61713776003623\"}, " +
                    "{\"latitude\":\"41.83315481281219\",\"longitude\":\"123.62529754083528\"}, " +
                    "{\"latitude\":\"41.83619063352356\",\"longitude\":\"123.63345402498622\"}, " +
                    "{\"latitude\":\"41.83557237364134\",\"longitude\":\"123.64078755634489\"}, " +
                    "{\"latitude\":\"41.8346485968876\",\"longitude\":\"123.64811922101131\"}, " +
                    "{\"latitude\":\"41.832808222984085\",\"longitude\":\"123.65707840316203\"}, " +
                    "{\"latitude\":\"41.83490868613753\",\"longitude\":\"123.6766408006569\"}, " +
                    "{\"latitude\":\"41.8394506677453\",\"longitude\":\"123.69378052939399\"}, " +
                    "{\"latitude\":\"41.844912678499284\",\"longitude\":\"123.70603234179622\"}, " +
                    "{\"latitude\":\"41.85098659995453\",\"longitude\":\"123.71665953923427\"}, " +
                    "{\"latitude\":\"41.85554278162477\",\"longitude\":\"123.72401962251364\"}, " +
                    "{\"latitude\":\"41.85887899439318\",\"longitude\":\"123.73219366333245\"}, " +
                    "{\"latitude\":\"41.85793489429849\",\"longitude\":\"123.74769735472361\"}, " +
                    "{\"latitude\":\"41.85608070971592\",\"longitude\":\"123.75910867242055\"}, " +
                    "{\"latitude\":\"41.85606327212569\",\"longitude\":\"123.76727227751239\"}, " +
                    "{\"latitude\":\"41.85606342235605\",\"longitude\":\"123.76727259582134\"}, " +
                    "{\"latitude\":\"41.85606342235605\",\"longitude\":\"123.76727259582134\"}]";
            // If createModelTool failed, modelToolOption is still null and this throws a
            // NullPointerException, which the catch below handles.
            this.modelToolOption.startFly(position, flyTicks, 70, speed, 388309);
        } catch (Throwable t) {
            // Catching Throwable also covers errors such as a missing LiveConnect class. Only the
            // message is printed and init stops at the step that failed, so later steps never run.
            System.out.println(t.getMessage());
        }
    }

    private double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
        double d = 0.0;
        lat_a = lat_a * Math.PI / 180.0;
        lng_a = lng_a * Math.PI / 180.0;
        lat_b = lat_b * Math.PI / 180.0;
        lng_b = lng_b * Math.PI / 180.0;

        d = Math.sin(lat_a) * Math.sin(lat_b) + Math.cos(lat_a) * Math.cos(lat_b) * Math.cos(lng_b - lng_a);
        d = Math.sqrt(1.0 - d * d);
        d = Math.cos(lat_b) * Math.sin(lng_b - lng_a) / d;
        d = Math.asin(d) * 180.0 / Math.PI;

        return d;
    }

    @Override
    public void start() {
        try {
            // Calls the page function appletStart with a null argument array. Any failure,
            // including a null win after init broke early, is swallowed.
            this.win.call("appletStart", null);
        } catch (Exception e) {
        }
    }

    @Override
    public void stop() {
        try {
            // Swallowed the same way as in start, so the shutdown below still runs when the page
            // callback fails.
            this.win.call("appletStop", null);
        } catch (Exception e) {
        }

        // Releases WorldWind's shared resources after the page has been notified.
        WorldWind.shutDown();
    }

    protected void saveSessionState() {
        try {
            // Failures are logged at SEVERE and not rethrown, so callers cannot tell whether the
            // save worked.
            sessionState.saveSessionState(this.wwd);
        } catch (Exception e) {
            Logging.logger().log(Level.SEVERE, "Unable to save session state", e);
        }
    }

    protected void restoreSessionState() {
        try {
            sessionState.restoreSessionState(this.wwd);
            // Redraw so the restored view appears at once rather than on the next repaint. It is
            // skipped if the restore throws.
            this.wwd.redraw();
        } catch (Exception e) {
            Logging.logger().log(Level.SEVERE, "Unable to restore session state", e);
        }
    }

    /**
     * Adds one layer from a WMS server's capabilities to the canvas. It returns true as soon as
     * the first named layer whose name equals ServiceName exactly (case-sensitive) is added. It
     * returns false when no layer matches or when any step throws, such as a bad URI, a failed
     * fetch, a parse error or a layer with no name.
     */
    public Boolean addWMSLayer(String WMSServer, String ServiceName, String Title) {
        try {
            // Create a WMS Capabilities object from the server's capabilities URL.
            URI serverURI;
            // WMSServer must be the full capabilities URL; a malformed string throws
            // URISyntaxException, which the catch turns into false.
            serverURI = new URI(WMSServer);
            // Retrieval is a blocking network fetch, so calling this on the event thread stalls
            // the applet until the server answers.
            WMSCapabilities caps = WMSCapabilities.retrieve(serverURI);
            caps.parse();
            List<WMSLayerCapabilities> namedLayerCaps = caps.getNamedLayers();
            // Only named layers are searched, and the loop stops at the first match. A later layer
            // with the same name is never added.
            for (WMSLayerCapabilities lc : namedLayerCaps) {
                Set<WMSLayerStyle> styles = lc.getStyles();
                if (lc.getName().equals(ServiceName)) {
                    AVList params = new AVListImpl();
                    // Without styles, the request uses the layer name and, when present, its
                    // abstract. No style key is set, so the server's default style applies.
                    if (styles == null || styles.size() == 0) {
                        params.setValue("gov.nasa.worldwind.avkey.LayerNames", lc.getName());
                        String abs = lc.getLayerAbstract();
                        if (!WWUtil.isEmpty(abs)) {
                            params.setValue("gov.nasa.worldwind.avkey.LayerAbstract", abs);
                        }
                    } else {
                        // Each pass writes the same keys into one params list. The style left in
                        // StyleNames is the last non-null one the set's iterator yields. For
                        // example, styles A then B leave B.
                        for (WMSLayerStyle style : styles) {
                            params.setValue("gov.nasa.worldwind.avkey.LayerNames", lc.getName());
                            if (style != null) {
                                params.setValue("gov.nasa.worldwind.avkey.StyleNames", style.getName());
                            }
                            String abs = lc.getLayerAbstract();
                            if (!WWUtil.isEmpty(abs)) {
                                params.setValue("gov.nasa.worldwind.avkey.LayerAbstract", abs);
                            }
                        }
                    }
                    // The layer is built from the parsed capabilities plus the keys gathered
                    // above.
                    WMSTiledImageLayer wmsLayer = new WMSTiledImageLayer(caps, params);
                    wmsLayer.setName(Title);
                    wmsLayer.setEnabled(true);
                    wmsLayer.setOpacity(1.0);
                    // WorldWind altitudes are in meters, so the layer stays active from the ground
                    // up to 50,000,000 m.
                    wmsLayer.setMaxActiveAltitude(50000000);
                    // Adding to the model's layer list makes the canvas draw the layer. Calling
                    // again with the same name adds a second copy.
                    this.wwd.getModel().getLayers().add(wmsLayer);
                    return true;
                }
            }
        } catch (Exception ex) {
            // Only the message is printed. The exception type and stack trace are dropped, and the
            // method falls through to false.
            System.out.println(ex.getMessage());
        }
        return false;
    }

    /**
     * Key events are ignored: all three KeyListener methods have empty bodies.
     */
    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
