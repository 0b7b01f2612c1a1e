/*
 * Wraps an SWT image as a renderer Image whose bounds sit at 0,0 with the image's size. It can be
 * built from encoded bytes, decoded through ImageData. getImageFileData encodes the pixels again
 * on every call, which lets SwtRendererBase.drawImage build a temporary SWT image from any
 * renderer Image.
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

public class SwtRendererImage implements Image<org.eclipse.swt.graphics.Image> {
	
	private final org.eclipse.swt.graphics.Image image;
	private final Rectangle bounds;

	public SwtRendererImage(byte[] image_file_data, Device device) {
		this(new org.eclipse.swt.graphics.Image(device, new ImageData(new ByteArrayInputStream(image_file_data))));
	}
	
	public SwtRendererImage(org.eclipse.swt.graphics.Image image) {
		this.image = image;
		org.eclipse.swt.graphics.Rectangle imageBounds = image.getBounds();
		this.bounds = new Rectangle(0, 0, imageBounds.width, imageBounds.height);
	}
	
	public Rectangle getBounds() {
		return bounds;
	}

	public org.eclipse.swt.graphics.Image getImage() {
		return image;
	}

	public byte[] getImageFileData() {
		ImageLoader saver = new ImageLoader();
		saver.data = new ImageData[] {image.getImageData()};

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The bytes are PNG whatever format the image was loaded from.
		saver.save(bos, SWT.IMAGE_PNG);

		return bos.toByteArray();
	}

}
