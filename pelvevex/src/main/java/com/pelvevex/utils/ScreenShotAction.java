/*
 * Saves the canvas image to a file. screenShot records the target, registers this object as a
 * rendering listener and asks for a frame. stageChanged then writes that frame, clears the target
 * and unregisters.
 */
package com.pelvevex.utils;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.event.RenderingEvent;
import gov.nasa.worldwind.event.RenderingListener;
import gov.nasa.worldwind.util.WWIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 截图：下一帧绘制完成后写入文件，格式由文件后缀决定
 */
public class ScreenShotAction implements RenderingListener {
	private WorldWindow wwd;
	private File snapFile;

	public ScreenShotAction(WorldWindow wwd) {
		this.wwd = wwd;
	}

	public void screenShot(String filePath) {
		this.snapFile = new File(filePath);
		// Removing first keeps repeated calls from registering the listener twice.
		this.wwd.removeRenderingListener(this);
		this.wwd.addRenderingListener(this);
		this.wwd.redraw();
	}

	public void stageChanged(RenderingEvent event) {
		if (event.getStage().equals(RenderingEvent.BEFORE_BUFFER_SWAP) && this.snapFile != null) {
			try {
				GLAutoDrawable glad = (GLAutoDrawable) event.getSource();
				AWTGLReadBufferUtil glReadBufferUtil = new AWTGLReadBufferUtil(glad.getGLProfile(), false);
				// Read before the buffer swap, the back buffer holds the finished frame; true
				// flips the rows into AWT's top-down order.
				BufferedImage image = glReadBufferUtil.readPixelsToBufferedImage(glad.getGL(), true);
				ImageIO.write(image, WWIO.getSuffix(this.snapFile.getPath()), this.snapFile);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Clearing in finally means each call writes at most one file, even when writing
				// fails.
				this.snapFile = null;
				this.wwd.removeRenderingListener(this);
			}
		}
	}
}
