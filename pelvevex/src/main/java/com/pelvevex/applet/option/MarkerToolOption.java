/*
 * Keeps three globe layers in step with three id-keyed maps: placemarks and screen balloons on a
 * renderable layer, pulsing alarm icons on an icon layer, and text boxes on an annotation layer.
 * The constructor creates the layers and maps and inserts each layer into the window's layer list,
 * after which the add methods put an object on its layer, record it under the caller's id and
 * usually request a redraw. Each alarm icon gets a Swing Timer, kept under the same id, that
 * enlarges and shrinks the icon's red glow every 100 ms until deleteWarnIcon stops it.
 * startAddMarker and stopAddMarker form a click-to-place session whose last clicked position is
 * returned as JSON text.
 */
package com.pelvevex.applet.option;

import com.pelvevex.applet.common.Utils;

import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.AnnotationLayer;
import gov.nasa.worldwind.layers.IconLayer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Annotation;
import gov.nasa.worldwind.render.Balloon;
import gov.nasa.worldwind.render.BalloonAttributes;
import gov.nasa.worldwind.render.BasicBalloonAttributes;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Offset;
import gov.nasa.worldwind.render.PatternFactory;
import gov.nasa.worldwind.render.PointPlacemark;
import gov.nasa.worldwind.render.PointPlacemarkAttributes;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.ScreenAnnotationBalloon;
import gov.nasa.worldwind.render.Size;
import gov.nasa.worldwind.render.UserFacingIcon;
import gov.nasa.worldwindx.examples.util.ToolTipController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * 标注工具条类
 * 
 */
public class MarkerToolOption {

	/**
	 * 地球窗体
	 */
	private WorldWindowGLCanvas wwd = null;
	/**
	 * 点标记图层
	 */
	private RenderableLayer markerlayer;
	/**
	 * 报警图层
	 */
	private IconLayer warnlayer;
	/**
	 * 注释图层
	 */
	private AnnotationLayer annlayer;
	/**
	 * 点标记对象集合
	 */
	private Map<String, Renderable> markerList;
	/**
	 * 报警对象集合
	 */
	private Map<String, UserFacingIcon> warnList;
	/**
	 * 注释对象集合
	 */
	private Map<String, Annotation> annList;
	/**
	 * 中心点
	 */
	private Position centerPos;
	/**
	 * 标注点的鼠标状态
	 */
	private boolean isMarker;
	/**
	 * 标注的图标地址
	 */
	private String path;
	/**
	 * 标注显示的内容
	 */
	private String label;
	/**
	 * 定时器列表
	 */
	private Map<String, Timer> timerList;

	/** 报警图标背景的缩放序列. */
	protected double[] scales = { 1.05d, 1.15d, 1.25d, 1.35d, 1.45d, 1.55d, 1.65d, 1.75d, 1.9d, 2.1d, 2.0d, 1.9d, 1.75d,
			1.55d, 1.25d, 1.15d, 1.05d };
	/** The scale index. */
	private int scaleIndex = 0;

	/** startAddMarker 注册的鼠标监听器. */
	private MouseAdapter addMarkerListener;

	/**
	 * 构造函数.
	 * 
	 * @param wwd
	 *            the wwd
	 */
	public MarkerToolOption(WorldWindowGLCanvas wwd) {
		// The window must be stored before initMarkerTool runs, because the layer-insert helpers
		// read it.
		this.wwd = wwd;
		initMarkerTool();
	}

	/**
	 * 初始化函数.
	 */
	private void initMarkerTool() {
		// 初始化标绘对象图层
		markerlayer = new RenderableLayer();
		// 初始化图片报警对象图层
		warnlayer = new IconLayer();
		// 初始化注释标注对象图层
		annlayer = new AnnotationLayer();
		// 设置注释对象的最大显示高度
		annlayer.setMaxActiveAltitude(8000 * 1000.0d);
		// 初始化图标对象集合
		markerList = new HashMap<String, Renderable>();
		// 初始化报警对象集合
		warnList = new HashMap<String, UserFacingIcon>();
		// 初始化注释对象集合
		annList = new HashMap<String, Annotation>();
		// 初始化定时器集合
		timerList = new HashMap<String, Timer>();
		// 将标绘对象图层插入图层队列
		Utils.insertBeforePlacenames(wwd, markerlayer);
		// 将报警对象图层插入图层队列
		Utils.insertAfterPlacenames(wwd, warnlayer);
		// 将注释对象图层插入图层队列
		Utils.insertBeforeCompass(wwd, annlayer);
	}

	/**
	 * 地图上添加标绘点.
	 * 
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param path
	 *            标绘点的图标路径
	 * @param label
	 *            标绘点显示的内容
	 */
	public void addMarker(double lat, double lon, String path, String label, String id) {
		PointPlacemark placemark = new PointPlacemark(Position.fromDegrees(lat, lon));
		PointPlacemarkAttributes attrs = new PointPlacemarkAttributes();
		// Only the literal text "null" keeps the default placemark look; a real null reference
		// would throw here instead.
		if (!path.equals("null")) {
			attrs.setImageAddress(path);
			attrs.setLabelFont(Font.decode("\ufffd\ufffd\ufffd\ufffd-BOLD-14"));
			placemark.setAttributes(attrs);
		}
		// The label is set whatever the path, so a default-styled placemark still shows its text.
		placemark.setLabelText(label);
		// Clipping hides the placemark while it is on the far side of the globe.
		placemark.setClipToHorizon(true);

		markerlayer.addRenderable(placemark);
		// A repeated id replaces the map entry, but the earlier placemark stays on the layer, so
		// deleteMarker can only reach the newest one.
		markerList.put(id, placemark);
		// Without the redraw the new placemark would not appear until something else repaints the
		// window.
		wwd.redraw();
	}

	/**
	 * 地图上添加标绘点，鼠标悬停时显示注释.
	 */
	public void addMarkerAnnotation(double lat, double lon, String path, String label, final String text, final int width,
			final int height, String id) {
		PointPlacemark placemark = new PointPlacemark(Position.fromDegrees(lat, lon));
		PointPlacemarkAttributes attrs = new PointPlacemarkAttributes();
		if (!path.equals("null")) {
			attrs.setImageAddress(path);
			attrs.setLabelFont(Font.decode("\ufffd\ufffd\ufffd\ufffd-BOLD-14"));
			placemark.setAttributes(attrs);
		}
		placemark.setLabelText(label);
		// Storing id and text on the placemark itself lets the rollover handler read them from
		// whichever placemark is under the cursor.
		placemark.setValue("id", id);
		placemark.setValue("text", text);
		placemark.setClipToHorizon(true);

		// Each call with non-empty text builds its own controller listening for select events on
		// the window; the width and height it captures are applied to any hovered placemark that
		// carries a text value.
		if (text != null && !text.isEmpty())
			new ToolTipController(wwd) {
				@Override
				public void selected(SelectEvent event) {
					if (event.isRollover()) {
						if ((event.getTopObject() != null) && (event.getTopObject() instanceof PointPlacemark)) {
							// Clearing first keeps at most one hover box on screen; it also clears
							// annotations that callers added through addAnnotation.
							MarkerToolOption.this.removeAllAnnotation();
							PointPlacemark pp = (PointPlacemark) event.getTopObject();
							// Placemarks made by addMarker carry no text value, so hovering them
							// shows nothing.
							if (pp != null && pp.getPosition() != null && pp.getValue("text") != null) {
								MarkerToolOption.this.addAnnotation(pp.getValue("text").toString(),
										pp.getPosition().getLatitude().getDegrees(),
										pp.getPosition().getLongitude().getDegrees(), width, height,
										pp.getValue("id").toString());
							}
						}
					} else if (event.isHover()) {
						// A hover event, sent once the cursor rests, removes the box again.
						MarkerToolOption.this.removeAllAnnotation();
					}
				}
			};

		markerlayer.addRenderable(placemark);
		markerList.put(id, placemark);
		wwd.redraw();
	}

	/**
	 * 删除标绘点.
	 * 
	 * @param id
	 *            the id
	 * @return the boolean
	 */
	public Boolean deleteMarker(String id) {
		// An unknown id returns false and skips the redraw.
		if (markerList.containsKey(id)) {
			// markerList also holds balloons from addScreenAnnotationBalloon, so their ids are
			// removed here as well.
			markerlayer.removeRenderable(markerList.remove(id));
			wwd.redraw();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 地图上添加图片标绘点.
	 * 
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param iconPath
	 *            标绘点的图标路径
	 * @param width
	 *            标绘点的图标宽度
	 * @param height
	 *            标绘点的图标高度
	 * @param id
	 *            the id
	 * @param text
	 *            the text
	 * @return the boolean
	 */
	public Boolean addMarkerIcon(double lat, double lon, String iconPath, int width, int height, String id,
			String text) {
		try {
			// getBufferedImage catches its own errors and may return null; any exception raised
			// further on is caught below and reported as false.
			final BufferedImage bufferedImage = getBufferedImage(iconPath);
			UserFacingIcon icon = new UserFacingIcon(bufferedImage,
					new Position(Angle.fromDegrees(lat), Angle.fromDegrees(lon), 0));
			// The icon is drawn at width by height pixels, apart from the loaded image's own size.
			icon.setSize(new Dimension(width, height));

			warnlayer.addIcon(icon);
			// These icons get no timer, so deleteWarnIcon returns false for their ids and leaves
			// them on the layer.
			warnList.put(id, icon);
			wwd.redraw();
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}
	}

	/**
	 * 获取图片.
	 * 
	 * @param imageSource
	 *            the image source
	 * @return the buffered image
	 */
	public BufferedImage getBufferedImage(String imageSource) {
		BufferedImage bimage = null;
		try {
			URL imageUrl = new URL(imageSource);
			// ImageIcon waits for the image to finish loading, so the sizes read below are final;
			// a failed load gives -1, the image creation then throws, and the outer catch leaves
			// the result null.
			ImageIcon icon = new ImageIcon(imageUrl);
			Image image = icon.getImage();
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			try {
				GraphicsDevice gs = ge.getDefaultScreenDevice();
				GraphicsConfiguration gc = gs.getDefaultConfiguration();
				// A translucent image matching the default screen keeps the source's alpha
				// channel.
				bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), Transparency.TRANSLUCENT);
			} catch (HeadlessException e) {
			}
			if (bimage == null) {
				// The fallback has no alpha channel, so transparent source pixels come out black.
				bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			}
			// Drawing copies the loaded Image into a BufferedImage, the type UserFacingIcon is
			// built from here.
			Graphics g = bimage.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// Returns null when the text is not a valid URL or the image cannot be sized.
		return bimage;
	}

	/**
	 * 删除所有标注.
	 */
	public void removeAllMarkers() {
		// Only the layer is emptied and nothing is redrawn; markerList keeps its entries, so
		// deleteMarker still finds those ids.
		markerlayer.removeAllRenderables();
	}

	/**
	 * 添加报警点.
	 * 
	 * @param lat
	 *            latitude
	 * @param lon
	 *            longitude
	 * @param id
	 *            the id
	 * @return the boolean
	 */
	public Boolean addWarnIcon(double lat, double lon, String id) {
		try {
			// Deleting first means one icon and one timer per id: an earlier pair under this id is
			// stopped and taken off the layer before the new one is made.
			deleteWarnIcon(id);
			final UserFacingIcon icon = new UserFacingIcon("images/ding.png",
					new Position(Angle.fromDegrees(lat), Angle.fromDegrees(lon), 0));
			icon.setSize(new Dimension(24, 24));
			warnlayer.addIcon(icon);
			warnList.put(id, icon);
			// A fresh 128-pixel blurred red circle is made per call and used as the icon's
			// background glow.
			final BufferedImage circleRed = createBitmap(PatternFactory.PATTERN_CIRCLE, Color.RED);
			// The Swing Timer fires every 100 ms on the event-dispatch thread.
			Timer timer = new Timer(100, new ActionListener() {

				// This listener's own counter shadows the field, so each icon's pulse runs on its
				// own count.
				int scaleIndex = 0;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Pre-increment with modulo walks indices 1 to 16 and then 0, so one 17-tick
					// cycle takes 1.7 s and grows the glow from 1.05 up to 2.1 and back.
					icon.setBackgroundScale(scales[++scaleIndex % scales.length]);
					wwd.redraw(); // 重绘，否则不会循环显示图标缩放效果
				}
			});
			icon.setBackgroundImage(circleRed);
			// Each icon's timer counts its own scaleIndex, which starts at 0.
			scaleIndex = 0;
			// 启动定时器
			timer.start();
			// The timer must be stored under the id, because deleteWarnIcon is the only place that
			// stops it.
			timerList.put(id, timer);
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}

	}

	/**
	 * 删除报警对象.
	 * 
	 * @param id
	 *            the id
	 * @return the boolean
	 */
	public Boolean deleteWarnIcon(String id) {
		// Removal needs both an icon and a timer under the id; the warnList entry itself is kept,
		// and the next addWarnIcon for that id overwrites it.
		if (warnList.containsKey(id)) {
			if (timerList.containsKey(id)) {
				warnlayer.removeIcon(warnList.get(id));
				// Stopping the timer also ends its redraw every 100 ms.
				timerList.get(id).stop();
				timerList.remove(id);
				wwd.redraw();
				return true;
			}
			return false;
		} else
			return false;
	}

	/**
	 * Create a bitmap with clear border and blurred center.
	 * 
	 * @param pattern
	 *            one of the {@link gov.nasa.worldwind.render.PatternFactory}
	 *            constants to create
	 * @param color
	 *            the color to create the image in
	 * 
	 * @return the generated {@link BufferedImage}
	 */
	private BufferedImage createBitmap(String pattern, Color color) {
		// The background is the same colour with zero alpha, so the pattern fades into
		// transparency instead of into black.
		BufferedImage image = PatternFactory.createPattern(pattern, new Dimension(128, 128), 0.7f, color,
				new Color(color.getRed(), color.getGreen(), color.getBlue(), 0));
		// Four passes of blur with a size of 13 spread the circle's hard edge into a soft glow.
		image = PatternFactory.blur(image, 13);
		image = PatternFactory.blur(image, 13);
		image = PatternFactory.blur(image, 13);
		image = PatternFactory.blur(image, 13);
		return image;
	}

	/**
	 * 在地球上添加注释.
	 * 
	 * @param strText
	 *            前台显示的内容
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param width
	 *            标注宽度
	 * @param height
	 *            标注高度
	 * @param id
	 *            the id
	 * @return the boolean
	 */
	public Boolean addAnnotation(String strText, double lat, double lon, int width, int height, String id) {
		try {
			// The annotation is pinned at zero elevation.
			Position ps = new Position(Angle.fromDegrees(lat), Angle.fromDegrees(lon), 0);
			Annotation pAnnotation = new GlobeAnnotation(strText, ps);
			pAnnotation.getAttributes().setSize(new Dimension(width, height));
			pAnnotation.getAttributes().setScale(1);
			pAnnotation.getAttributes().setOpacity(0.8);
			// SIZE_FIXED keeps the given width instead of fitting the box to its text.
			pAnnotation.getAttributes().setAdjustWidthToText(AVKey.SIZE_FIXED);
			pAnnotation.getAttributes().setFont(Font.decode("\ufffd\ufffd\ufffd\ufffd-BOLD-14"));
			pAnnotation.getAttributes().setTextColor(Color.black);
			pAnnotation.getAttributes().setBackgroundColor(Color.white);
			pAnnotation.getAttributes().setBorderColor(Color.darkGray);
			pAnnotation.getAttributes().setTextAlign(AVKey.LEFT);
			pAnnotation.getAttributes().setEffect(AVKey.TEXT_EFFECT_SHADOW);
			pAnnotation.getAttributes().setFrameShape(AVKey.SHAPE_RECTANGLE);
			pAnnotation.getAttributes().setLeader(AVKey.SHAPE_TRIANGLE);

			pAnnotation.getAttributes().setCornerRadius(5);
			// The box scales with eye distance between half size and full size.
			pAnnotation.getAttributes().setDistanceMaxScale(1);
			pAnnotation.getAttributes().setDistanceMinScale(0.5);

			// The box is drawn 20 by 40 pixels away from its point, and the triangle leader points
			// back to that position.
			pAnnotation.getAttributes().setDrawOffset(new Point(20, 40));

			annlayer.addAnnotation(pAnnotation);
			// A repeated id replaces the map entry while the older box stays on the layer until
			// removeAllAnnotation runs.
			annList.put(id, pAnnotation);
			wwd.redraw();
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}

	}

	/**
	 * 删除注释.
	 * 
	 * @param id
	 *            the id
	 * @return the boolean
	 */
	public Boolean deleteAnnotation(String id) {
		if (annList.containsKey(id)) {
			annlayer.removeAnnotation(annList.get(id));
			annList.remove(id);
			wwd.redraw();
			return true;
		} else
			return false;
	}

	/**
	 * 清空所有注释.
	 * 
	 * @return true, if successful
	 */
	public Boolean removeAllAnnotation() {
		// Clearing the layer and the map together keeps them in step; the hover handler relies on
		// this between boxes.
		annlayer.removeAllAnnotations();
		annList.clear();
		wwd.redraw();
		return true;
	}

	/**
	 * 更改注释的html文字.
	 * 
	 * @param id
	 *            the id
	 * @param htmlText
	 *            the html text
	 * @return the boolean
	 */
	public Boolean changeAnnotationText(String id, String htmlText) {
		if (annList.containsKey(id)) {
			annList.get(id).setText(htmlText);
			wwd.redraw();
			return true;
		} else
			return false;
	}

	/**
	 * Adds a box fixed at screen pixel x, y; it goes on the placemark layer and map, so
	 * deleteMarker and removeAllMarkers also act on it.
	 */
	public Boolean addScreenAnnotationBalloon(String htmlText, int x, int y, int width, int height, String id) {
		try {
			Balloon balloon = new ScreenAnnotationBalloon(htmlText, new Point(x, y));
			BalloonAttributes attrs = new BasicBalloonAttributes();

			attrs.setSize(Size.fromPixels(width, height));// 设置标注显示的大小
			// A zero pixel offset places the balloon exactly at the given point.
			attrs.setOffset(new Offset(0d, 0d, AVKey.PIXELS, AVKey.PIXELS));// 设置标注显示的位置偏移
			attrs.setInsets(new Insets(10, 10, 10, 10));// 设置标注内容的距离标注边缘的内朔宽度

			attrs.setLeaderShape(AVKey.SHAPE_NONE);// 设置标注的指示器显示等状态，AVKey.SHAPE_NONE表示不显示指示器
			attrs.setTextColor(Utils.getColor("black"));// 设置标注内容的文本颜色
			attrs.setInteriorMaterial(Material.BLACK);// 设置标注内部的背景颜色
			attrs.setFont(Font.decode("\ufffd\ufffd\ufffd\ufffd-BOLD-14"));
			attrs.setInteriorOpacity(1.0);// 设置标注背景的透明度 0-1
			attrs.setOutlineMaterial(Material.WHITE);// 设置标注的边框颜色

			balloon.setAttributes(attrs);

			markerlayer.addRenderable(balloon);
			markerList.put(id, balloon);
			wwd.redraw();
			return true;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			return false;
		}
	}

	/**
	 * 开始标注点.
	 * 
	 * @param newPath
	 *            标注图标的地址
	 * @param newLabel
	 *            标注显示的文字
	 */
	public void startAddMarker(String newPath, String newLabel) {
		// The click listener reads path and label when a click occurs, so a later call changes
		// what the next click places.
		path = newPath;
		label = newLabel;
		isMarker = true;
		// The listener of an earlier call is removed first, so one listener places the markers
		// until stopAddMarker removes it.
		wwd.getInputHandler().removeMouseListener(addMarkerListener);
		wwd.getInputHandler().addMouseListener(addMarkerListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mouseEvent) {
				mouseEvent.consume();
				// getCurrentPosition is null when the cursor is off the globe, and then the click
				// places nothing.
				if (isMarker && wwd.getCurrentPosition() != null) {
					// Clearing first leaves only the most recent click's marker on the layer.
					removeAllMarkers();
					centerPos = wwd.getCurrentPosition();
					System.out.println(centerPos.getLatitude().getDegrees() + "    "
							+ centerPos.getLongitude().getDegrees());
					// The id comes from the current time as locale text, which has one-second
					// resolution, so two clicks in the same second share an id.
					addMarker(centerPos.getLatitude().getDegrees(), centerPos.getLongitude().getDegrees(), path, label,
							new Date().toLocaleString());
				} else
					return;
			}
		});
	}

	/**
	 * 停止标注点.
	 * 
	 * @return 标注的地理位置
	 */
	public String stopAddMarker() {
		isMarker = false;
		wwd.getInputHandler().removeMouseListener(addMarkerListener);
		// centerPos is not reset between sessions, so an earlier session's last click is returned
		// when none happened now; otherwise the text looks like
		// {"latitude":"30.5","longitude":"114.3"}, with both numbers quoted.
		if (centerPos == null)
			return "";
		else
			return "{\"latitude\":\"" + centerPos.getLatitude().getDegrees() + "\",\"longitude\":\""
					+ centerPos.getLongitude().getDegrees() + "\"}";
	}

}
