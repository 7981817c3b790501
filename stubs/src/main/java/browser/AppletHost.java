/*
 * Stand-in for a browser's Java plug-in: opens a window, creates the applet class named on the
 * command line, gives it its parameters (name=value arguments) and a document base (the page
 * script, parameter "page", default stubs/page.js), calls init(), shows it and calls start();
 * closing the window calls stop().
 *
 *   java ... browser.AppletHost WWJApplet page=stubs/page.js bbox=121,40,124,42 layerUrl=http://...
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub, AppletContext {
	private final Map<String, String> params = new HashMap<String, String>();
	private final Applet applet;
	private final URL page;

	public AppletHost(Applet applet, String[] args) throws Exception {
		this.applet = applet;
		for (String a : args) {
			int i = a.indexOf('=');
			if (i > 0) {
				params.put(a.substring(0, i), a.substring(i + 1));
			}
		}
		String p = params.containsKey("page") ? params.get("page") : "stubs/page.js";
		page = p.contains(":/") ? new URL(p) : new File(p).getAbsoluteFile().toURI().toURL();
		applet.setStub(this);
	}

	public static void main(String[] args) throws Exception {
		open(args);
	}

	/** Opens the window and starts the applet named by args[0]; args[1..] are name=value parameters. */
	public static Applet open(String[] args) throws Exception {
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(applet, args);
		final JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.getContentPane().add(applet);
		frame.setSize(Integer.parseInt(host.param("width", "1024")), Integer.parseInt(host.param("height", "768")));
		applet.init();
		frame.setVisible(true);
		frame.validate();
		applet.start();
		return applet;
	}

	private String param(String name, String def) {
		return params.containsKey(name) ? params.get(name) : def;
	}

	/**
	 * Always true here, even after stop; a browser reports the applet inactive once stop has been
	 * called.
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	/**
	 * Returns the page itself; a browser gives the URL of the directory holding the applet's code.
	 */
	public URL getCodeBase() {
		return page;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Empty here, so the frame keeps its size; a browser resizes the applet's area.
	 */
	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		// Always null; a browser returns a playable clip for the URL.
		return null;
	}

	public Image getImage(URL url) {
		return java.awt.Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// Returns this host's one applet whatever the name; a browser gives null when no applet on
		// the page has that name.
		return applet;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		// Only prints the URL; a browser opens the page.
		System.out.println("showDocument " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	/**
	 * The stream is discarded, so getStream always gives null; a browser keeps it under its key.
	 */
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
