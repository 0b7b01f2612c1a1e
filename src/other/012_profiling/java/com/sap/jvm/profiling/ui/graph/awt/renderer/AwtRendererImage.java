/*
 * Wraps encoded image bytes as an AWT image for the renderer's Image interface. The constructor
 * decodes them once through ImageIcon and records their size as bounds at 0,0. getImageFileData
 * re-encodes by drawing the image onto a buffer of those bounds and writing it as PNG.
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

public class AwtRendererImage implements Image {

	private final java.awt.Image image;

	private final Rectangle bounds;

	public AwtRendererImage(byte[] imageFileData) {
		ImageIcon img = new ImageIcon(imageFileData);
		bounds = new Rectangle(0, 0, img.getIconWidth(), img.getIconHeight());
		image = img.getImage();
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public java.awt.Image getImage() {
		return this.image;
	}

	@Override
	public byte[] getImageFileData() {
		// TYPE_INT_RGB has no alpha channel, so any transparency in the source is lost in the PNG.
		BufferedImage bufferedImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bufferedImage.createGraphics();
		g2.drawImage(image, 0, 0, null);
		g2.dispose();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(bufferedImage, "png", bos);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return bos.toByteArray();

	}

}
