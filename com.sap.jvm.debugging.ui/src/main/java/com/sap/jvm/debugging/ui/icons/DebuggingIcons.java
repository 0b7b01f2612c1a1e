/*
 * Loads each String constant of IconKeys whose name starts with ICON into a JFace ImageRegistry at
 * construction, keyed by the constant's value, which ImageRepository resolves to a class-path
 * resource. Callers then fetch images or descriptors by key, or ask for a base icon with up to
 * three overlays drawn on top. A composed descriptor is registered under a key built by joining
 * the base key with each overlay key that resolves to an image, so later requests for the same
 * combination reuse it. The registry passed to the constructor is the shared store for every
 * lookup and cached composition.
 */
package com.sap.jvm.debugging.ui.icons;

import com.sap.jvm.tracing.Trace;

import java.lang.reflect.Field;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A central place to access and registrate the icons used for JVM debugging
 */

public class DebuggingIcons {

	private final ImageRegistry imageRegistry;

	public DebuggingIcons(ImageRegistry imageRegistry) {
		this.imageRegistry = imageRegistry;
		// Registration runs in the constructor, so the getters can be used as soon as the object
		// exists.
		registerImages();
	}

	public Image getImage(String key) {
		return imageRegistry.get(key);
	}

	public ImageDescriptor getImageDescriptor(String key) {
		return imageRegistry.getDescriptor(key);
	}
	
	public ImageDescriptor getComposedImageDescriptor(String keyBase, String keyOverlay1, String keyOverlay2, String keyOverlay3) {
		// registerComposedImage returns the base key itself when no overlay resolves, so the
		// result may be the plain base descriptor.
		return imageRegistry.getDescriptor( registerComposedImage(keyBase, keyOverlay1, keyOverlay2, keyOverlay3) );
	}

	public Image getComposedImage(String keyBase, String keyOverlay1, String keyOverlay2, String keyOverlay3) {
		return imageRegistry.get( registerComposedImage(keyBase, keyOverlay1, keyOverlay2, keyOverlay3) );
	}

	/**
	 * Unlike the key-based variants, this composes an arbitrary Image and caches nothing; each
	 * call creates a new SWT Image, which the caller owns and has to dispose.
	 */
	public Image getComposedImage(Image img, String keyOverlay1, String keyOverlay2, String keyOverlay3) {
		return new ImageComposition(
				img, 
				imageRegistry.get(keyOverlay1),
				imageRegistry.get(keyOverlay2),
				imageRegistry.get(keyOverlay3)
		).createImage();
	}

	private void registerImages() {
		// Interface constants are public static, so reflection can read them with a null receiver.
		Field fieldArray[] = IconKeys.class.getDeclaredFields();
		for (int i = 0; i < fieldArray.length; i++) {
			// Only String fields prefixed ICON count; any other field of IconKeys is skipped.
			if (fieldArray[i].getType().equals(String.class) && fieldArray[i].getName().startsWith("ICON")) {
				try {
					final String value = (String) fieldArray[i].get(null);
					registerImage(value);
				} catch (IllegalAccessException ex) {
					Trace.error(ex.getMessage(), ex);
				}
			}
		}
	}

	private void registerImage(final String iconKey) {
		// The key doubles as the resource path, so a constant's value must match a file under the
		// resources folder.
		ImageDescriptor descr = ImageDescriptor.createFromURL( ImageRepository.getImageURL(iconKey) );
		imageRegistry.put(iconKey, descr);
	}
	
	private String registerComposedImage(String keyBase, String keyOv1, String keyOv2, String keyOv3) {
		if (keyBase == null) {
			Trace.error("The base icon <"+keyBase+">=null is not specified!");
		}
		
		// Example: base "decorators/brkp_obj.gif" with overlay 1 "decorators/dec_static.gif"
		// registered and overlays 2 and 3 unresolved gives the key
		// "decorators/brkp_obj.gifdecorators/dec_static.gif".
		StringBuffer key = new StringBuffer(keyBase);
		
		// When the base key is not registered, nothing is composed and the base key is returned
		// unchanged.
		if (imageRegistry.getDescriptor(keyBase) != null) {
			Image ov1 = imageRegistry.get(keyOv1);
			Image ov2 = imageRegistry.get(keyOv2);
			Image ov3 = imageRegistry.get(keyOv3);
			
			if (ov1 != null)
				key.append(keyOv1);
			if (ov2 != null)
				key.append(keyOv2);
			if (ov3 != null)
				key.append(keyOv3);
			
			// without any overlay the base icon is used as is
			if (key.toString().equals(keyBase))
				return keyBase;
			
			// do the composition and put it to the registry
			if (imageRegistry.get(key.toString()) == null) {
				// Only the descriptor is stored; the registry creates the Image from it when get
				// is first called for this key.
				imageRegistry.put(key.toString(), new ImageComposition(getImage(keyBase), ov1, ov2, ov3));
			}
		}
		return key.toString();
	}

	/**
	 * Stacks the base image and up to three overlays at the same origin on a canvas the size of
	 * the base.
	 */
	private static class ImageComposition extends CompositeImageDescriptor {
		Image baseImg;
		Image overlayImg;
		Image overlayImg2;
		Image overlayImg3;
		
		public ImageComposition(Image baseImg,
			                    Image overlayImg,
			                    Image overlayImg2,
			                    Image overlayImg3) {
			this.baseImg    = baseImg;
			this.overlayImg = overlayImg;
			this.overlayImg2 = overlayImg2;
			this.overlayImg3 = overlayImg3;
		}

		@Override
		protected void drawCompositeImage(int width, int height) {
			// Overlays are drawn in order at (0,0), so a later overlay paints over an earlier one
			// where they overlap.
			drawImage(baseImg.getImageData(), 0, 0);
			if (overlayImg != null) drawImage(overlayImg.getImageData(), 0, 0);
			if (overlayImg2 != null) drawImage(overlayImg2.getImageData(), 0, 0);
			if (overlayImg3 != null) drawImage(overlayImg3.getImageData(), 0, 0);
		}

		@Override
		protected Point getSize() {
			// Canvas size comes from the base image alone.
			return new Point(baseImg.getBounds().width, baseImg.getBounds().height);
		}
	}
}
