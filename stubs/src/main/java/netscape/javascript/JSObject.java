/*
 * Stand-in for the browser Java plug-in's netscape.javascript.JSObject (LiveConnect), used by
 * browser.AppletHost. The page is a JavaScript file (the applet's document base) run by Nashorn,
 * with the applet bound as "applet"; call and eval run the page's own functions and code.
 */
package netscape.javascript;

import java.applet.Applet;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class JSObject {
	private static final Map<Applet, JSObject> windows = new HashMap<Applet, JSObject>();
	private final ScriptEngine engine;

	private JSObject(Applet applet) throws Exception {
		engine = new NashornScriptEngineFactory().getScriptEngine();
		engine.put("applet", applet);
		try (Reader in = new InputStreamReader(applet.getDocumentBase().openStream(), StandardCharsets.UTF_8)) {
			engine.eval(in);
		}
	}

	/** The page window of this applet; the page script runs once, on the first call. */
	public static synchronized JSObject getWindow(Applet applet) {
		JSObject win = windows.get(applet);
		if (win == null) {
			try {
				win = new JSObject(applet);
			} catch (Exception e) {
				// Failures here and in call and eval come out as RuntimeException, where the
				// plug-in's JSObject throws netscape.javascript.JSException.
				throw new RuntimeException(e);
			}
			windows.put(applet, win);
		}
		return win;
	}

	/** Calls the page function of that name; args may be null. */
	public synchronized Object call(String name, Object[] args) {
		try {
			return ((Invocable) engine).invokeFunction(name, args == null ? new Object[0] : args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Evaluates code in the page. */
	public synchronized Object eval(String code) {
		try {
			return engine.eval(code);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
