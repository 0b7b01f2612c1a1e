/*
 * Rejects image sample-model dimensions whose width, height, pixel count or computed size exceed
 * limits read once from system properties when the class loads. The static initializer reads the
 * on/off switch and the four limits. checkWidthAndHeight then compares its arguments against them
 * in a fixed order and throws IllegalArgumentException at the first limit passed. When the switch
 * is off, every call returns without checking.
 */
package java.awt.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class performs optional extra checks on the dimensions and size of images.
 * The limits and the switch for the checks are read from system properties.
 */
class ImageDimensionsChecker {
    
    /**
     * True only when the switch property is exactly the string "true"; a missing property, any
     * other value or other casing leaves the checks off.
     */
    private static final boolean addExtraChecks;
    private static final long maxWidth;
    private static final long maxHeight;
    private static final long maxNrOfPixels;
    private static final long maxSize;
    
    private static final String DISABLE_TEXT = "You can disable all extra checks by setting the system property 'com.sap.jvm.addExtraChecksInSampleModel' to false.";
    
    static {
        // Each property is read inside doPrivileged so the read can succeed under a security
        // manager even when callers lack property permission. Long.getLong falls back to the given
        // default when a property is missing or not a valid long, so the unboxing below never sees
        // null.
        Boolean addExtraChecksBoolean = AccessController.doPrivileged( new PrivilegedAction<Boolean>() {
           public Boolean run() { return ("true".equals(System.getProperty("com.sap.jvm.addExtraChecksInSampleModel"))); }   
        });       
        Long maxWidthLong = AccessController.doPrivileged( new PrivilegedAction<Long>() {
            public Long run() { return Long.getLong("com.sap.jvm.maxSampleModelWidth", 10000000L); }   
        });
        Long maxHeightLong = AccessController.doPrivileged( new PrivilegedAction<Long>() {
            public Long run() { return Long.getLong("com.sap.jvm.maxSampleModelHeight", 10000000L); }   
        });
        Long maxNrOfPixelsLong = AccessController.doPrivileged( new PrivilegedAction<Long>() {
            public Long run() { return Long.getLong("com.sap.jvm.maxSampleModelPixels", 2000000000L); }
        });
        Long maxSizeLong = AccessController.doPrivileged( new PrivilegedAction<Long>() {
            public Long run() { return Long.getLong("com.sap.jvm.maxSampleModelSize", 2000000000L); }   
        });
        
        addExtraChecks = addExtraChecksBoolean;
        maxWidth = maxWidthLong;
        maxHeight = maxHeightLong;
        maxNrOfPixels = maxNrOfPixelsLong;
        maxSize = maxSizeLong;
    }
    
    /**
     * Performs the actual checks. The class attributes maxWidth, maxHeight,
     * maxNrOfPixels, maxSize are used to limit the corresponding values.
     * If, for instance the product of Width multiplied by Height exceeds the
     * maximum value, the method throws an IllegalArgumentException.
     */
    public static void checkWidthAndHeight(int pixelSize, int width, int height) {
        // Checked first, so with the switch off the limits are never consulted.
        if (!addExtraChecks)
            return;
        
        if (width > maxWidth) {
            throw (new IllegalArgumentException("Width " + width +
                                                " is larger than maximum width " +
                                                maxWidth + ". " +
                                                "You can change the max width via the system property 'com.sap.jvm.maxSampleModelWidth'. " +
                                                DISABLE_TEXT));
        }
        if (height > maxHeight) {
            throw (new IllegalArgumentException("Height " + height +
                                                " is larger than maximum height" +
                                                maxHeight + ". " +
                                                "You can change the max height via the system property 'com.sap.jvm.maxSampleModelHeight'. " +
                                                DISABLE_TEXT));
        }
        // The cast comes before the multiply so the product is computed in long: 100000 by 100000
        // gives 10000000000, which would overflow int.
        long s = (long) width * height;
        // Uses >= unlike the width and height checks, so a pixel count exactly equal to
        // maxNrOfPixels is rejected, while a width or height equal to its limit passes.
        if (s >= maxNrOfPixels) {
            throw (new IllegalArgumentException("Width " + width +
                                                " times Height " + height +
                                                "results in " + s +
                                                " pixels which is larger than the maximum allowed number of pixels " +
                                                maxNrOfPixels + ". " +
                                                "You can change the maximum allowed numver of pixels via the system property 'com.sap.jvm.maxSampleModelPixels'. " +
                                                DISABLE_TEXT));
        }
        // The pixel count is multiplied by pixelSize and divided by 8. For example, 40000 by 40000
        // with pixelSize 32 passes the pixel check at 1600000000 but gives 6400000000 here, above
        // the default maxSize of 2000000000.
        s = (s * pixelSize) / 8;
        if (s >= maxSize) {
            throw (new IllegalArgumentException("Width " + width +
                                                " times Height " + height +
                                                " leads to an image of size " +
                                                s + " which is larger than the maximum size " +
                                                maxSize + ". " +
                                                "You can change the maximum size via the system property 'com.sap.jvm.maxSampleModelSize'. " +
                                                DISABLE_TEXT));
        }
    }
}
