/*
 * Loads icons from classpath resources and composes a background icon with up to four corner
 * overlays into a new ImageIcon. getImage wraps the URL found by getImageUrl, and
 * createIconWithOverlay paints onto a fresh image without changing its inputs.
 */
package com.sap.jvm.debugging.ui.swing.icons;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageRepository {
	public static ImageIcon getImage(final String name, final String description) {
		return new ImageIcon(getImageUrl(name), description);
	}

	public static URL getImageUrl(final String name) {
		// Class.getResource resolves a name without a leading slash relative to this class's
		// package, and it returns null when nothing is found.
		return ImageRepository.class.getResource(name);
	}

	public static ImageIcon createIconWithOverlay(final ImageIcon background,
	                                              final ImageIcon topLeft,
	                                              final ImageIcon topRight,
	                                              final ImageIcon bottomLeft,
	                                              final ImageIcon bottomRight)
	{
		// The canvas takes the background's size and has an alpha channel, so transparent parts
		// stay transparent and any overlay part past the edges is clipped.
		final BufferedImage image =
		    new BufferedImage(background.getIconWidth(), background.getIconHeight(), BufferedImage.TYPE_INT_ARGB);

		final Graphics2D graphics = image.createGraphics();

		graphics.drawImage(background.getImage(), 0, 0, null);

		if (topLeft != null) {
			graphics.drawImage(topLeft.getImage(), 0, 0, null);
		}

		if (topRight != null) {
			// Right-aligns the overlay: a 16-pixel-wide background with a 7-pixel-wide overlay
			// gives x = 9.
			final int xPosition = background.getIconWidth() - topRight.getIconWidth();
			graphics.drawImage(topRight.getImage(), xPosition, 0, null);
		}

		if (bottomLeft != null) {
			final int yPosition = background.getIconHeight() - bottomLeft.getIconHeight();
			graphics.drawImage(bottomLeft.getImage(), 0, yPosition, null);
		}

		if (bottomRight != null) {
			final int xPosition = background.getIconWidth() - bottomRight.getIconWidth();
			final int yPosition = background.getIconHeight() - bottomRight.getIconHeight();
			graphics.drawImage(bottomRight.getImage(), xPosition, yPosition, null);
		}

		graphics.dispose();

		return new ImageIcon(image);
	}
}
