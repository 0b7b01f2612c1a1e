/*
 * Wraps a decoded AWT image together with its pixel bounds; it is built from encoded image bytes
 * or from an ImageIcon, and it can encode the picture again as PNG bytes.
 */
package com.sap.jvm.profiling.ui.graph.awt.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Primitive bitmap structure, backed by an Icon.
 */
public class AwtRendererImage implements Image {
	
	private final java.awt.Image image;
	private final Rectangle bounds;

	public AwtRendererImage(byte[] imageFileData) {
		this(new ImageIcon(imageFileData));
	}
	
	public AwtRendererImage(ImageIcon img) {
		// The bounds start at the origin and take the icon's pixel size, and they also set the
		// size of the buffer that getImageFileData draws into.
		bounds = new Rectangle(0,0,img.getIconWidth(),img.getIconHeight());
		this.image = img.getImage();
	}

	public Rectangle getBounds() {
		return bounds;
	}
	
	public java.awt.Image getImage() {
		return image;
	}

	public byte[] getImageFileData() {
		// The buffer has no alpha channel and starts out black, so transparent pixels come out
		// black. If PNG encoding throws, the stack trace is printed and the bytes written so far,
		// possibly none, are returned.
		BufferedImage bufferedImage = new BufferedImage(bounds.width,bounds.height,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bufferedImage.createGraphics();
		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(bufferedImage,"png",bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
}
