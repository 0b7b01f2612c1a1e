/*
 * Converts colors, font styles, fonts, rectangles and images between the graph renderer's own
 * types and SWT types. The conversions that build SWT colors or fonts return a new object on every
 * call.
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

/**
 * SWT utility methods.
 * 
 */
public abstract class Util
{
  
  public static Color getSWTColor(com.sap.jvm.profiling.ui.graph.renderer.Color color)
  {
    // Uses the display of the calling thread, so this must run on an SWT UI thread.
    return new Color(Display.getCurrent(), color.red, color.green, color.blue);
  }
  
  public static com.sap.jvm.profiling.ui.graph.renderer.Color getColor(Color color)
  {
    return new com.sap.jvm.profiling.ui.graph.renderer.Color(color.getRed(), color.getGreen(), color.getBlue());
  }
  
  public static int getSWTFontStyle(Font.Style style)
  {
    switch (style)
    {
      case NORMAL:
        return SWT.NORMAL;
      case BOLD:
        return SWT.BOLD;
      case ITALIC:
        return SWT.ITALIC;
    }
    // Any style without a case here falls back to NORMAL.
    return SWT.NORMAL;
  }

  public static Font.Style getFontStyle(int swt_style)
  {
    // Only exact single styles match. A combined value such as SWT.BOLD | SWT.ITALIC matches no
    // case and returns NORMAL.
    switch (swt_style)
    {
      case SWT.NORMAL:
        return Font.Style.NORMAL;
      case SWT.BOLD:
        return Font.Style.BOLD;
      case SWT.ITALIC:
        return Font.Style.ITALIC;
    }
    return Font.Style.NORMAL;
  }

  public static org.eclipse.swt.graphics.Font getSWTFont(GC gc, Font font)
  {
    // The new SWT font is created on the GC's device and belongs to the caller.
    return new org.eclipse.swt.graphics.Font(gc.getDevice(), new FontData(font.getName(), font.getSize(), Util.getSWTFontStyle(font.getStyle())));
  }

  public static Font getFont(org.eclipse.swt.graphics.Font font)
  {
    // Only the first FontData entry is used, and its height becomes the font size.
    FontData data = font.getFontData()[0];
    return new Font(data.getName(), data.getHeight(), getFontStyle(data.getStyle()));
  }
  
  public static int getStringWidth(GC gc, String text)
  {
    return text == null ? 0 : gc.textExtent(text).x;
  }

  public static Rectangle getRectangle(com.sap.jvm.profiling.ui.graph.geometry.Rectangle rec, int screeen_height)
  {
    // Flips the y axis: with screeen_height 100 and a rectangle at y 10 with height 5, the SWT
    // rectangle starts at y 89 with height 6.
    return new Rectangle(rec.x, screeen_height - rec.y - 1, rec.width, rec.height + 1);
  }
  
  public static Image getImage(org.eclipse.swt.graphics.Image image)
  {
    return new SwtRendererImage(image);
  }
  
}
