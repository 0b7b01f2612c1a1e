package com.sap.jvm.profiling.ui.icons;

import com.sap.jvm.profiling.icons.IconKeys;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.ui.util.ProfilingUtilPlugin;

import java.lang.reflect.Field;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * This Class manages all Profiling Icons It registers the Icon Keys with a ImageRegistry
 * 
 */
public class ProfilingIcons {
    /**
     * The plug-in owns this registry. This class puts entries into it but never disposes them.
     */
    private final ImageRegistry imageRegistry;

    /**
     * Load all the declaredIcons into the RCP Image Repository
     * 
     * @param imageRegistry
     */
    public ProfilingIcons(ImageRegistry imageRegistry) {
        this.imageRegistry = imageRegistry;
        // Registration runs once per instance. A second instance on the same registry would put
        // the same keys again, and ImageRegistry.put rejects keys that already exist.
        registerImages();
    }

    /**
     * @param key
     * @return the configured Image
     */
    public Image getImage(String key) {
        return imageRegistry.get(key);
    }

    /**
     * @param key
     * @return The ImageDescriptor of a given Iconkey
     */
    public ImageDescriptor getImageDescriptor(String key) {
        return imageRegistry.getDescriptor(key);
    }

    /**
     * @param keyBase
     * @param keyOverlay1
     * @param keyOverlay2
     * @param keyOverlay3
     * @return the ImageDescriptor of a composed Image
     */
    public ImageDescriptor getComposedImageDescriptor(String keyBase, String keyOverlay1, String keyOverlay2,
            String keyOverlay3) {
        return imageRegistry.getDescriptor(registerComposedImage(keyBase, keyOverlay1, keyOverlay2, keyOverlay3));
    }

    /**
     * @param keyBase
     * @param keyOverlay1
     * @param keyOverlay2
     * @param keyOverlay3
     * @return the Image of a composed Image
     */
    public Image getComposedImage(String keyBase, String keyOverlay1, String keyOverlay2, String keyOverlay3) {
        return imageRegistry.get(registerComposedImage(keyBase, keyOverlay1, keyOverlay2, keyOverlay3));
    }

    /**
     * @param img
     * @param keyOverlay1
     * @param keyOverlay2
     * @param keyOverlay3
     * @return composed Image of a single swt image and given Keys for up to three Overlays
     */
    public Image getComposedImage(Image img, String keyOverlay1, String keyOverlay2, String keyOverlay3) {
        // Builds a new Image on every call without storing it in the registry, so the caller owns
        // the result and must dispose it. Overlay keys with no registered image are not drawn.
        return new ImageComposition(img, imageRegistry.get(keyOverlay1), imageRegistry.get(keyOverlay2),
                imageRegistry.get(keyOverlay3)).createImage();
    }

    /**
     * Registers every String constant of IconKeys whose name starts with "ICON".
     */
    private void registerImages() {
        // Load declaredIcon
        Field[] fieldArray = IconKeys.class.getDeclaredFields();
        // Only fields declared directly on IconKeys are scanned. Constants added to a subinterface
        // such as ProfilingIconKeys are not registered here.
        for (int i = 0; i < fieldArray.length; i++) {
            if (fieldArray[i].getType().equals(String.class) && fieldArray[i].getName().startsWith("ICON")) { //$NON-NLS-1$
                try {
                    // Interface constants are static, so no instance is passed.
                    String value = (String) fieldArray[i].get(null);
                    registerImage(value);
                } catch (IllegalAccessException ex) {
                    // The failing field is logged and skipped, and the remaining constants are
                    // still registered.
                    ProfilingUtilPlugin.getDefault().logError(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * @param iconKey
     *            Register a Image with the RCP Image Registry
     */
    private void registerImage(String iconKey) {
        ImageDescriptor descr = ImageDescriptor.createFromURL(ImageRepository.getImageURL(iconKey));
        imageRegistry.put(iconKey, descr);
    }

    /**
     * @param keyBase
     * @param keyOv1
     * @param keyOv2
     * @param keyOv3
     * @return the key of composed Image defined by keyBase and Overlays, or null if no base key is given
     */
    @SuppressWarnings("nls")
    private String registerComposedImage(String keyBase, String keyOv1, String keyOv2, String keyOv3) {
        if (keyBase == null) {
            ProfilingUtilPlugin.getDefault().logError("The base icon <" + keyBase + ">=null is not specified!");
            return null;
        }

        // The composed key is the base key followed by each overlay key whose image resolved, in
        // argument order. For example, base "B" with overlay "X" found and "Y" missing gives "BX".
        StringBuffer key = new StringBuffer(keyBase);
        // If the base key is not registered, the base key is returned unchanged and no composition
        // is stored.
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

            // No overlay resolved, so the plain base image is used as is.
            if (key.toString().equals(keyBase))
                return keyBase;

            // Checked first because ImageRegistry.put rejects an existing key. Later calls with
            // the same key reuse the stored composition.
            if (imageRegistry.get(key.toString()) == null) {
                // Image not found, so create a new composed one
                imageRegistry.put(key.toString(), new ImageComposition(getImage(keyBase), ov1, ov2, ov3));
            }
        }
        return key.toString();
    }

    /**
     * Class to create a image composition
     */
    private static class ImageComposition extends CompositeImageDescriptor {
        Image baseImg;
        Image overlayImg;
        Image overlayImg2;
        Image overlayImg3;

        public ImageComposition(Image baseImg, Image overlayImg, Image overlayImg2, Image overlayImg3) {
            this.baseImg = baseImg;
            this.overlayImg = overlayImg;
            this.overlayImg2 = overlayImg2;
            this.overlayImg3 = overlayImg3;
        }

        @Override
        protected void drawCompositeImage(int width, int height) {
            // The base image must be non-null. Overlays are painted over it at the origin in
            // argument order, so later overlays cover earlier ones.
            drawImage(baseImg.getImageData(), 0, 0);

            if (overlayImg != null)
                drawImage(overlayImg.getImageData(), 0, 0);
            if (overlayImg2 != null)
                drawImage(overlayImg2.getImageData(), 0, 0);
            if (overlayImg3 != null)
                drawImage(overlayImg3.getImageData(), 0, 0);
        }

        @Override
        protected Point getSize() {
            // The result always has the base image's size, and overlay pixels beyond it are cut
            // off.
            return new Point(baseImg.getBounds().width, baseImg.getBounds().height);
        }
    }
}
