// Test page for a whole start in its own JVM: prints each call; once started, prints the layer
// names and the eye position, stops the applet as a page being left does, then closes the window as a
// user would.
function appletInit() { print("appletInit"); return "121.0,40.5,124.0,42.5"; }
function appletStop() { print("appletStop"); }
function appletStart() {
    print("appletStart");
    var Thread = Java.type("java.lang.Thread");
    new Thread(function() {
        Thread.sleep(8000);
        var wwd = applet.getWorldwindOption().getWwd();
        var names = [];
        for each (var l in wwd.getModel().getLayers()) names.push(l.getName());
        print("layers:" + names.join("|"));
        var eye = wwd.getView().getEyePosition();
        print("eye:" + eye.getLatitude().getDegrees() + "," + eye.getLongitude().getDegrees() + "," + eye.getElevation());
        applet.stop(); // the page is left: the applet stops, the browser's JVM goes on
        print("stopped");
        var frame = Java.type("javax.swing.SwingUtilities").getWindowAncestor(applet);
        var WindowEvent = Java.type("java.awt.event.WindowEvent");
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }).start();
}
