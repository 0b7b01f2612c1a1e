/*
 * Draws several same-sized images on top of each other at one position, as a single icon. The
 * images are loaded lazily from their URIs on the first size query. The first image's size gives
 * the node's size. Render centres the stack vertically and can clip it on the left or right.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;

import java.net.URI;

/**
 * Implements the abstract {@link OverlayImageNode} for a SWT UI.
 */
public final class SWTOverlayImageNode extends OverlayImageNode implements SWTRendererNode {

	/**
	 * Null until ensureImages runs, which happens on the first getWidth or getHeight call.
	 */
	private ImageProxy[] images;

	private final URI[] imageURIs;

	public SWTOverlayImageNode(URI[] images, int[] indices, String accessableString) {
		super(images, indices, accessableString);
		assert images.length > 0;
		this.imageURIs = images;
	}

	/**
	 * Loads every image in one pass and asserts that each has the same size as the first.
	 */
	private void ensureImages() {
		if (this.images == null) {
			this.images = new ImageProxy[this.imageURIs.length];
			for(int i = 0; i < this.images.length; i++) {
				this.images[i] = SWTRendererNodeConverter.getImage(this.imageURIs[i]);
				assert this.images[i].getWidth() == this.images[0].getWidth();
				assert this.images[i].getHeight() == this.images[0].getHeight();
			}
		}
	}


	@Override
	public String asAccessibleString() {
		return this.getAccessibleString();
	}

	@Override
	public int getBaseLine(VirtualGC gc) {
		return 0;
	}

	@Override
	public int getDescent(VirtualGC gc) {
		return 0;
	}

	@Override
	public int getHeight(VirtualGC gc) {
		ensureImages();
		return this.images[0].getHeight();
	}

	@Override
	public int getWidth(VirtualGC gc) {
		ensureImages();
		return this.images[0].getWidth();
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined,
			RendererContext ctx) {
		assert this.getWidth(gc) - skipLeft > 0;
		assert availableWidth > 0;

		int imageWidth = this.images[0].getWidth();
		int imageHeight = this.images[0].getHeight();
		// Centred in the row, e.g. row height 20 and image height 16 gives y + 2.
		int realY = y + (ctx.getHeight() - imageHeight) / 2;
		// A partial draw is needed when part of the image is skipped or when the image is wider
		// than the space left.
		if (skipLeft != 0 || imageWidth > availableWidth) {
			// Skipped or clipped into multiple lines
			int usedWidth = Math.min(imageWidth - skipLeft, availableWidth);
			if (ctx.startsInHighlighted()) {
				gc.drawHighlighted(x, y, usedWidth - skipLeft, ctx.getHeight(), false, false);
			}
			for(int index: this.getIndices()) {
				// Copies the source area that starts at skipLeft, so the clipped part lines up
				// with the part already drawn.
				gc.drawImage(this.images[index], skipLeft, 0, usedWidth, imageHeight, x, realY);
			}
			assert usedWidth <= availableWidth;
			assert usedWidth > 0;
			assert usedWidth >= Math.min(this.getWidth(gc) - skipLeft, availableWidth);
			return usedWidth;
		} else {
			// Not skipped, Image trivially fits completely.
			if (ctx.startsInHighlighted()) {
				gc.drawHighlighted(x, y, imageWidth, ctx.getHeight(), false, false);
			}
			for(int index: this.getIndices()) {
				gc.drawImage(this.images[index], x, realY);
			}
			return imageWidth;
		}
	}

	@Override
	public String asString() {
		// Has no text of its own, and its accessible text comes from the constructor argument.
		return "";
	}

}
