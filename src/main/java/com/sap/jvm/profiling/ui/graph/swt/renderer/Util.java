/*
 * Converts between the renderer's own color, font, rectangle and image types and SWT's
 * equivalents, so drawing code written against the renderer types can run on an SWT GC. Every
 * helper is static and independent of the others. The SWT Color and Font objects built here are
 * new operating-system resources that the caller must dispose. Font style values that match no
 * case map to NORMAL.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Image;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public abstract class Util {

    // colors
    
    public static Color getSWTColor(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
        // Display.getCurrent() yields a display only on the UI thread, so this must be called from
        // that thread.
        return new Color(Display.getCurrent(), color.red, color.green, color.blue);
    }
    
    public static com.sap.jvm.profiling.ui.graph.renderer.Color getColor(Color color) {
        return new com.sap.jvm.profiling.ui.graph.renderer.Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    // fonts
    
    public static int getSWTFontStyle(Font.Style style) {
        switch(style) {
        case NORMAL:
            return SWT.NORMAL;
        case BOLD:
            return SWT.BOLD;
        case ITALIC:
            return SWT.ITALIC;
        default:
            return SWT.NORMAL;
        }
    }

    /**
     * Only exact matches are mapped: a combined style such as SWT.BOLD | SWT.ITALIC falls to the
     * default and becomes NORMAL.
     */
    public static Font.Style getFontStyle(int swt_style) {
        switch(swt_style) {
        case SWT.NORMAL:
            return Font.Style.NORMAL;
        case SWT.BOLD:
            return Font.Style.BOLD;
        case SWT.ITALIC:
            return Font.Style.ITALIC;
        default:
            return Font.Style.NORMAL;
        }
    }
    
    public static org.eclipse.swt.graphics.Font getSWTFont(GC gc, Font font) {
        return new org.eclipse.swt.graphics.Font(gc.getDevice(), new FontData(font.getName(), font.getSize(), getSWTFontStyle(font.getStyle())));
    }

    public static Font getFont(org.eclipse.swt.graphics.Font font) {
        // Only the first FontData entry is read.
        FontData data = font.getFontData()[0];
        return new Font(data.getName(), data.getHeight(), getFontStyle(data.getStyle()));
    }

    // measures
    
    public static int getStringWidth(GC gc, String str) {
        // A null string measures as 0 pixels wide instead of reaching the GC.
        return str == null ? 0 : gc.textExtent(str).x;
    }

    // geometrical shapes
    
    public static Rectangle getRectangle(com.sap.jvm.profiling.ui.graph.geometry.Rectangle rec, int screeen_height) {
        // Flips the vertical axis: with a screen height of 100 and rec.y = 10, the SWT rectangle
        // starts at y = 100 - 10 - 1 = 89, and its height is one pixel larger.
        return new Rectangle(rec.x, screeen_height - rec.y - 1, rec.width, rec.height + 1);
    }

    // images
    
    public static Image getImage(org.eclipse.swt.graphics.Image image) {
        return new SwtRendererImage(image);
    }

}
