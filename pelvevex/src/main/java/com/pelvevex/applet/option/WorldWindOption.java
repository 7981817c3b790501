/*
 * Sets up the World Window inside the applet and lets page code switch built-in decoration layers
 * and WMS layers on or off by name. The constructor installs the configured model and replaces the
 * gradient sky with a plain sky colour. It also limits the world map and compass by eye altitude.
 * Turning on sun light swaps in an atmosphere layer, a lens flare and a lit tessellator, and saves
 * the original tessellator in tessellatorTemp. The Atmosphere option or turning sun light off then
 * puts that tessellator back. Session state can be saved and restored through SessionState.
 */
package com.pelvevex.applet.option;

import com.pelvevex.layers.SysManagerMenuLayer;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwindx.examples.util.HighlightController;
import gov.nasa.worldwindx.examples.util.SessionState;
import gov.nasa.worldwindx.examples.util.ToolTipController;

import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.CompassLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.SkyColorLayer;
import gov.nasa.worldwind.layers.SkyGradientLayer;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.terrain.RectangularTessellator;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwindx.examples.sunlight.AtmosphereLayer;
import gov.nasa.worldwindx.examples.sunlight.BasicSunPositionProvider;
import gov.nasa.worldwindx.examples.sunlight.LensFlareLayer;
import gov.nasa.worldwindx.examples.sunlight.RectangularNormalTessellator;
import gov.nasa.worldwindx.examples.sunlight.SunPositionProvider;

import java.awt.Color;
import java.util.logging.Level;

import javax.swing.JApplet;

public class WorldWindOption {
	private JApplet applet = null;
	private WorldWindowGLCanvas wwd = null;
	private ToolTipController toolTipController;
	private HighlightController highlightController;
	/**
	 * State is stored under this class's name.
	 */
	protected SessionState sessionState = new SessionState(WorldWindOption.class.getName());

	private RectangularNormalTessellator tessellator;
	private RectangularTessellator tessellatorTemp;
	private LensFlareLayer lensFlareLayer;
	private AtmosphereLayer atmosphereLayer;
	private ViewControlsLayer viewControlsLayer;
	private SysManagerMenuLayer sysManagerMenuLayer;

	/**
	 * This provider is never read in the code shown; the sun direction is computed inside
	 * setControlIsEnabled instead.
	 */
	private SunPositionProvider spp = new BasicSunPositionProvider();

	public WorldWindOption(JApplet applet, WorldWindowGLCanvas wwd) {
		this.applet = applet;
		this.wwd = wwd;
		this.initWorldWind();
	}

	/**
	 * 初始化
	 */
	private void initWorldWind() {
		this.wwd.setModel((Model) WorldWind.createConfigurationComponent("gov.nasa.worldwind.avkey.ModelClassName"));
		this.applet.getContentPane().add(this.wwd, "Center");
		this.toolTipController = new ToolTipController(this.wwd, "gov.nasa.worldwind.avkey.DisplayName", null);
		LayerList layers = this.wwd.getModel().getLayers();
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i) instanceof SkyGradientLayer) {
				// The gradient sky is swapped for a flat sky colour at the same position in the
				// list.
				layers.set(i, new SkyColorLayer());
			} else if (layers.get(i) instanceof WorldMapLayer) {
				// Maximum active altitudes are in metres: the world map hides above 8,000 km and
				// the compass above 20,000 km.
				layers.get(i).setMaxActiveAltitude(8e6);
			} else if (layers.get(i) instanceof CompassLayer) {
				layers.get(i).setMaxActiveAltitude(2e7);
			}
		}
	}

	/**
	 * 保存状态
	 */
	protected void saveSessionState() {
		try {
			this.sessionState.saveSessionState(this.wwd);
		} catch (Exception e) {
			Logging.logger().log(Level.SEVERE, "Unable to save session state", e);
		}
	}

	/**
	 * 恢复保存的状态
	 */
	protected void restoreSessionState() {
		try {
			this.sessionState.restoreSessionState(this.wwd);
			this.wwd.redraw();
		} catch (Exception e) {
			Logging.logger().log(Level.SEVERE, "Unable to restore session state", e);
		}
	}

	/**
	 * 设置wwd
	 */
	public void setWwd(WorldWindowGLCanvas wwgl) {
		// Only fills an empty slot; once a canvas is set, later calls are ignored.
		if (this.wwd == null) {
			this.wwd = wwgl;
		}
	}

	/**
	 * 获取wwd
	 */
	public WorldWindowGLCanvas getWwd() {
		return this.wwd;
	}

	/**
	 * 恒星、天空、世界地图、视图控件、指南针、标志、比例尺、大气、太阳光
	 */
	public boolean setControlIsEnabled(int ControlID, Boolean isEnable) {
		// IDs 1 to 9 map to layer names; any other ID leaves name empty and returns false. The ==
		// checks below compare references and hold only because name is only ever given string
		// literals, which are interned.
		String name = "";
		switch (ControlID) {
		case 1:
			name = "Stars";
			break;
		case 2:
			name = "Sky";
			break;
		case 3:
			name = "World Map";
			break;
		case 4:
			name = "View Controls";
			break;
		case 5:
			name = "Compass";
			break;
		case 6:
			name = "Logo";
			break;
		case 7:
			name = "Scale bar";
			break;
		case 8:
			name = "Atmosphere";
			break;
		case 9:
			name = "Sun Light";
			break;
		}
		if (name == "") {
			return false;
		}
		LayerList layers = wwd.getModel().getLayers();
		if (name == "Atmosphere") {
			// Every SkyGradientLayer is replaced by one named "Atmosphere" with a white horizon,
			// and any LensFlareLayer by a fresh disabled flare that has no sun direction. isEnable
			// is used only by the final toggle loop.
			SkyGradientLayer layer = new SkyGradientLayer();
			layer.setName(name);
			layer.setHorizonColor(Color.white);

			this.lensFlareLayer = new LensFlareLayer();
			this.lensFlareLayer.setSunDirection(null);
			this.lensFlareLayer.setEnabled(false);
			for (int i = 0; i < layers.size(); i++) {
				Layer l = layers.get(i);
				if (l instanceof SkyGradientLayer) {
					wwd.getModel().getLayers().set(i, layer);
				}
				if (l instanceof LensFlareLayer) {
					wwd.getModel().getLayers().set(i, this.lensFlareLayer);
				}
			}
			if (this.tessellatorTemp != null) {
				this.wwd.getModel().getGlobe().setTessellator(this.tessellatorTemp);
			}
		} else if (name == "Sun Light") {
			// Sun light is reported under "Atmosphere" so that the final loop toggles the
			// atmosphere layer it installs.
			name = "Atmosphere";
			if (isEnable) {
				this.atmosphereLayer = new AtmosphereLayer();
				this.atmosphereLayer.setName(name);
				for (int i = 0; i < layers.size(); i++) {
					Layer l = layers.get(i);
					if (l instanceof SkyGradientLayer) {
						wwd.getModel().getLayers().set(i, this.atmosphereLayer);
					}
					if (l instanceof ViewControlsLayer) {
						// The view-controls and menu layers are remembered so the loop after this
						// branch can write them back into their slots.
						this.viewControlsLayer = (ViewControlsLayer) l;
					}
					if (l instanceof SysManagerMenuLayer) {
						this.sysManagerMenuLayer = (SysManagerMenuLayer) l;
					}
				}

				// The preset flare only replaces an existing LensFlareLayer; if the list has none,
				// it is not added.
				this.lensFlareLayer = LensFlareLayer.getPresetInstance("LensFlare.PresetBold");
				this.lensFlareLayer.setName("lensFlareLayer");
				for (int i = 0; i < layers.size(); i++) {
					Layer l = layers.get(i);
					if (l instanceof LensFlareLayer) {
						wwd.getModel().getLayers().set(i, this.lensFlareLayer);
					}
				}
				
				// The original tessellator is captured only once, so enabling sun light again does
				// not save the lit tessellator over it. The cast assumes the globe's tessellator
				// is rectangular.
				if (tessellatorTemp == null) {
					tessellatorTemp = (RectangularTessellator) wwd.getModel().getGlobe().getTessellator();
				}

				this.tessellator = new RectangularNormalTessellator();
				this.tessellator.setLightColor(Color.WHITE);
				this.tessellator.setAmbientColor(Color.BLACK);
				this.wwd.getModel().getGlobe().setTessellator(this.tessellator);

				Position eyePos = this.wwd.getView().getEyePosition();

				// Unit Y is rotated 0° about X, then 90° about Z, which turns it onto the local X
				// axis. The origin transform at the eye's latitude and longitude then places it in
				// world coordinates.
				Vec4 sun = Vec4.UNIT_Y;
				sun = sun.transformBy3(Matrix.fromRotationX(Angle.fromDegrees(0.0)));
				sun = sun.transformBy3(Matrix.fromRotationZ(Angle.fromDegrees(90.0).multiply(-1.0)));// 此处修改太阳光角度
				sun = sun.transformBy3(this.wwd.getModel().getGlobe().computeModelCoordinateOriginTransform(eyePos.getLatitude(), eyePos.getLongitude(), 0.0));

				// Light travels from the sun, so the tessellator is given the reverse of the sun
				// direction.
				Vec4 light = sun.getNegative3();
				tessellator.setLightDirection(light);

				this.lensFlareLayer.setSunDirection(sun);
				this.atmosphereLayer.setSunDirection(sun);
			} else {
				if (this.tessellatorTemp != null) {
					this.wwd.getModel().getGlobe().setTessellator(this.tessellatorTemp);
				}
				// Turning sun light off disables only the flare here; the atmosphere layer is
				// disabled by the final loop.
				if (layers.getLayerByName("lensFlareLayer") != null) {
					layers.getLayerByName("lensFlareLayer").setEnabled(isEnable);
				}
			}
			// Writes the remembered view-controls and menu layer instances back into the slots of
			// the same type.
			for (int i = 0; i < layers.size(); i++) {
				Layer l = layers.get(i);
				if (l instanceof ViewControlsLayer && this.viewControlsLayer != null) {
					wwd.getModel().getLayers().set(i, this.viewControlsLayer);
				}
				if (l instanceof SysManagerMenuLayer && this.sysManagerMenuLayer != null) {
					wwd.getModel().getLayers().set(i, this.sysManagerMenuLayer);
				}
			}
			this.wwd.redraw();
		}

		// Every layer of this name is toggled. If none has it, nothing is toggled but true is still returned.
		for (Layer l : layers) {
			if (name.equals(l.getName())) {
				l.setEnabled(isEnable);
			}
		}

		this.wwd.redraw();
		return true;
	}

	/**
	 * 地图服务
	 */
	public boolean setWMSLayerIsEnabled(String name, Boolean isEnable) {
		try {
			LayerList layers = this.wwd.getModel().getLayers();
			// Toggles only the first layer with this name. A missing name or a null isEnable
			// throws, and false is returned.
			layers.getLayerByName(name).setEnabled(isEnable);
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return false;
	}
}
