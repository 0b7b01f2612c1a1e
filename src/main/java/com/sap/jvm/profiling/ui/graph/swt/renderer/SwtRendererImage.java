/*
 * Wraps an SWT image as a renderer Image and records its size as bounds at origin 0,0. It can be
 * built from encoded image bytes, decoded through SWT ImageData, or from an existing SWT image,
 * and getImageFileData encodes the pixels back to bytes.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class SwtRendererImage implements Image {

	private final org.eclipse.swt.graphics.Image image;
	private final Rectangle bounds;
	
	public SwtRendererImage(byte[] image_file_data, Device device) {
		this(new org.eclipse.swt.graphics.Image(device, new ImageData(new ByteArrayInputStream(image_file_data))));
	}	
	
	public SwtRendererImage(org.eclipse.swt.graphics.Image image) {
		this.image = image;
		org.eclipse.swt.graphics.Rectangle imageBounds = image.getBounds();
		// Bounds are read once here, so they describe the image as it was at construction.
		this.bounds = new Rectangle(0, 0, imageBounds.width, imageBounds.height);		
	}	
	
	@Override
	public Rectangle getBounds() {
		return this.bounds;
	}

	@Override
	public org.eclipse.swt.graphics.Image getImage() {
		return this.image;
	}

	/**
	 * Encodes the image as PNG.
	 */
	@Override
	public byte[] getImageFileData() {
		ImageLoader saver = new ImageLoader();
		saver.data = new ImageData[] { this.image.getImageData() };
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		saver.save(bos, SWT.IMAGE_PNG);
		return bos.toByteArray();
	}
	
}
