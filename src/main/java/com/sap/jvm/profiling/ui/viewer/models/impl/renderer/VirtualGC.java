/*
 * Wraps an SWT GC for chart rendering, drawing with a palette of seven colors, a font that is
 * applied lazily, and extra leading, ascent and descent added to the text metrics. A state id
 * fixed at construction picks which palette color is the foreground for lines and text. The fields
 * colorSet and fontSet record what is already applied to the GC, so repeated setForeground and
 * setFont calls are skipped; the color and font setters clear them when the value changes. The
 * fill, bar, highlight and bubble methods save the GC's colors, draw, then restore them. String
 * widths and derived fonts come from caches that all instances share.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.ui.swt.ColorCache;
import com.sap.jvm.profiling.ui.swt.FontCache;
import com.sap.jvm.profiling.ui.viewer.models.SWTHighlightSpec;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;

public final class VirtualGC {
  
  private final GC gc;
  
  /**
   * State id read by setStateColor: 0, 4, 2 and 6 select color1, color2, color3 and color4 as the
   * foreground. Any other id leaves the GC foreground untouched.
   */
  private final int state;

  private final FontProxyCache fontCache;
  
  /**
   * color1 is the main fill (polygons, rectangles, first bar layer) and color4 is used for bar
   * outlines and rectangle shadows. color2, color3 and color5 to color7 fill the inner bar layers.
   * color1 to color4 also serve as the per-state foreground.
   */
  private Color color1;
  private Color color2;
  private Color color3;
  private Color color4;
  private Color color5;
  private Color color6;
  private Color color7;
  
  /**
   * Font used for the next text operation. fontSet is false while this font has not yet been
   * pushed to the GC; the push happens just before measuring or drawing.
   */
  private FontProxy font;
  private boolean fontSet;

  // index of the color currently set as foreground on the GC, -1 if unknown
  private int colorSet;

  /**
   * Extra pixels added to the font metrics. Ascent plus leading also shifts drawn text downward,
   * so drawString and getBaseLine agree.
   */
  private final int additionalLeading;
  private final int additionalAscent;
  private final int additionalDescent;

  private final SWTHighlightSpec highlightSpec;

  private final StringWidthCache widthCache;
  
  public VirtualGC(GC gc, int initialStateId, int additionalLeading, int additionalAscent, int additionalDescent, 
                   SWTHighlightSpec highlightSpec) {
    // Reads the GC's current font and foreground so that the initial fontSet and colorSet flags
    // match what is already applied to the GC.
    Font swtFont = gc.getFont();
    FontData[] fontData = swtFont.getFontData();
    this.gc = gc;
    this.state = initialStateId;
    // For the four known state ids, the current foreground is taken as that state's color and
    // marked as applied. For other ids, colorSet keeps its default of 0 and no color is captured.
    if (initialStateId == 0) {
      colorSet = 0;
      color1 = gc.getForeground();
    } else if (initialStateId == 4) {
      colorSet = 1;
      color2 = gc.getForeground();
    } else if (initialStateId == 2) {
      colorSet = 2;
      color3 = gc.getForeground();
    } else if (initialStateId == 6) {
      colorSet = 3;
      color4 = gc.getForeground();
    }
    // Only the first FontData entry supplies the style and height recorded in the proxy.
    font = new FontProxy(swtFont, fontData[0].getStyle(), fontData[0].getHeight());
    fontCache = FontProxyCache.getFontCache();
    fontSet = true;
    this.additionalLeading = additionalLeading;
    this.additionalAscent = additionalAscent;
    this.additionalDescent = additionalDescent;
    this.highlightSpec = highlightSpec;
    widthCache = StringWidthCache.getCache();
  }
  
  public int getState() {
    return state;
  }
  
  public Color getColor1() {
    return color1;
  }
  
  public void setColor1(Color color) {
    // If the color slot currently applied to the GC changes, or is set to null, the applied marker
    // is cleared so the next setStateColor pushes the new color. An equal color keeps the marker
    // and avoids a redundant setForeground.
    if ((color == null || !color.equals(color1)) && colorSet == 0) {
      colorSet = -1;
    }
    color1 = color;
  }

  public Color getColor2() {
    return color2;
  }
  
  public void setColor2(Color color) {
    if ((color == null || !color.equals(color2)) && colorSet == 1) {
      colorSet = -1;
    }
    color2 = color;
  }

  public Color getColor3() {
    return color3;
  }
  
  public void setColor3(Color color) {
    if ((color == null || !color.equals(color3)) && colorSet == 2) {
      colorSet = -1;
    }
    color3 = color;
  }

  public Color getColor4() {
    return color4;
  }
  
  public void setColor4(Color color) {
    if ((color == null || !color.equals(color4)) && colorSet == 3) {
      colorSet = -1;
    }
    color4 = color;
  }

  public Color getColor5() {
    return color5;
  }
  
  public void setColor5(Color color) {
    if ((color == null || !color.equals(color5)) && colorSet == 4) {
      colorSet = -1;
    }
    color5 = color;
  }

  public Color getColor6() {
    return color6;
  }
  
  public void setColor6(Color color) {
    if ((color == null || !color.equals(color6)) && colorSet == 5) {
      colorSet = -1;
    }
    color6 = color;
  }

  public Color getColor7() {
    return color7;
  }
  
  public void setColor7(Color color) {
    if ((color == null || !color.equals(color7)) && colorSet == 6) {
      colorSet = -1;
    }
    color7 = color;
  }

  public FontProxy getFont() {
    return font;
  }
  
  public void setFont(FontProxy font) {
    // Compares the underlying SWT fonts rather than the proxies. A different font only marks the
    // GC as stale; the GC is updated on the next measure or draw. Passing a null proxy throws
    // here.
    if (!font.getFont().equals(this.font.getFont())) {
      fontSet = false;
    }
    this.font = font;
  }

  public void setFont(FontChange fontChange) {
    // Resolves the change through the shared FontProxyCache, so repeated identical changes reuse
    // one Font instance.
    setFont(fontCache.getFont(fontChange));
  }
  
  public void drawImage(ImageProxy image, int x, int y) {
    if (image.getImage() != null) {
      gc.drawImage(image.getImage(), x, y);
    }
  }
  
  public void drawImage(ImageProxy image, int srcX, int srcY, int srcWidth, int srcHeight, int destX, int destY) {
    // we do not support scaling
    if (image.getImage() != null) {
      // Source and destination sizes are passed as equal, so the image region is copied 1:1.
      gc.drawImage(image.getImage(), srcX, srcY, srcWidth, srcHeight, destX, destY, srcWidth, srcHeight);
    }
  }

  public int stringWidth(String string) {
    // returns width of string without any additional ends and paddings
    if (!fontSet) {
      return widthCache.updateWidth(this, string, font);
    }
    return widthCache.getWidth(this, string, font);
  }
  
  /**
   * Measurement callback for StringWidthCache. It measures the sanitized text, while the cache key
   * holds the unsanitized string.
   */
  private int stringWidthImpl(String string) {
    if (!fontSet) {
      gc.setFont(font.getFont());
      fontSet = true;
    }
    assert string != null;
    return gc.stringExtent(font.sanitize(string)).x;
  }
  
  public void drawLine(int x1, int y1, int x2, int y2) {
    // Applies the state's foreground only if a different color index is marked as set.
    setStateColor();
    gc.drawLine(x1, y1, x2, y2);
  }
  
  public void fillPolygon(int[] pointArray) {
    // Fills with color1 and restores the previous background, so callers' background settings are
    // kept.
    Color background = gc.getBackground();
    gc.setBackground(color1);
    gc.fillPolygon(pointArray);
    gc.setBackground(background);
  }
  
  public void fillRectangle(int x, int y, int width, int height, int shadowWidth) {
    Color oldBackground = gc.getBackground();
    gc.setBackground(color1);
    gc.fillRectangle(x, y, width, height);
    // The shadow is two color4 strips offset by shadowWidth. For example, x=0, y=0, width=10,
    // height=5, shadowWidth=2 fills a bottom strip at (2,5) of size 10x2 and a right strip at
    // (10,2) of size 2x5.
    if (shadowWidth > 0) {
      gc.setBackground(color4);
      gc.fillRectangle(x+shadowWidth, y+height, width, shadowWidth);
      gc.fillRectangle(x+width, y+shadowWidth, shadowWidth, height);
    }
    gc.setBackground(oldBackground);
  }

  public void drawPercentageBar(int x, int y, int width, int height, double percentage1) {
    // Needs at least the two border pixels; narrower bars draw nothing.
    if ( width < 2 ) {
      return;
    }
    Color oldForeground = gc.getForeground();
    gc.setForeground(color4);
    // Drawing a rectangle of width-1 by height-1 covers exactly width by height pixels, leaving an
    // interior of width-2. With width=102 and percentage1=0.5, the fill is (int)(0.5*100)=50
    // pixels starting at x+1.
    gc.drawRectangle(x, y, width-1, height-1);
    gc.setForeground(oldForeground);
    int pixelWidth = (int) (percentage1*(width-2));
    if ( pixelWidth > 0 ) {
      Color oldBackground = gc.getBackground();
      gc.setBackground(color1);
      gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
      gc.setBackground(oldBackground);
    }
  }
  
  public void drawPercentageBar(int x, int y, int width, int height, double percentage1, double percentage2) {
    // Layers are painted from longest to shortest on the same origin, each over the previous one.
    // A non-increasing order keeps every earlier layer visible as a band past the end of the next.
    assert percentage1 >= percentage2;
    if ( width < 2 ) {
      return;
    }
    Color oldForeground = gc.getForeground();
    gc.setForeground(color4);
    gc.drawRectangle(x, y, width-1, height-1);
    gc.setForeground(oldForeground);
    int pixelWidth = (int) (percentage1*(width-2));
    if ( pixelWidth > 0 ) {
      Color oldBackground = gc.getBackground();
      gc.setBackground(color1);
      gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
      // A layer is only reached if the previous layer had a positive width; a zero-width layer
      // stops all later ones.
      pixelWidth = (int) (percentage2*(width-2));
      if ( pixelWidth > 0 ) {
        gc.setBackground(color2);
        gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
      }
      gc.setBackground(oldBackground);
    }
  }

  public void drawPercentageBar(int x, int y, int width, int height,
                                double percentage1, double percentage2,
                                double percentage3) {
    assert percentage1 >= percentage2;
    assert percentage2 >= percentage3;
    if ( width < 2 ) {
      return;
    }
    Color oldForeground = gc.getForeground();
    gc.setForeground(color4);
    gc.drawRectangle(x, y, width-1, height-1);
    gc.setForeground(oldForeground);
    int pixelWidth = (int) (percentage1*(width-2));
    if ( pixelWidth > 0 ) {
      Color oldBackground = gc.getBackground();
      gc.setBackground(color1);
      gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
      pixelWidth = (int) (percentage2*(width-2));
      if ( pixelWidth > 0 ) {
        gc.setBackground(color2);
        gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
        pixelWidth = (int) (percentage3*(width-2));
        if ( pixelWidth > 0 ) {
          gc.setBackground(color3);
          gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
        }
      }
      gc.setBackground(oldBackground);
    }
  }
  
  public void drawPercentageBar(int x, int y, int width, int height,
                                double percentage1, double percentage2,
                                double percentage3, double percentage4,
                                double percentage5, double percentage6) {
    assert percentage1 >= percentage2;
    assert percentage2 >= percentage3;
    assert percentage3 >= percentage4;
    assert percentage4 >= percentage5;
    assert percentage5 >= percentage6;
    if ( width < 2 ) {
      return;
    }
    Color oldForeground = gc.getForeground();
    gc.setForeground(color4);
    gc.drawRectangle(x, y, width-1, height-1);
    gc.setForeground(oldForeground);
    // color4 is skipped for the fills here because it paints the outline; the fourth to sixth
    // layers use color5, color6 and color7.
    int pixelWidth = (int) (percentage1*(width-2));
    if ( pixelWidth > 0 ) {
      Color oldBackground = gc.getBackground();
      gc.setBackground(color1);
      gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
      pixelWidth = (int) (percentage2*(width-2));
      if ( pixelWidth > 0 ) {
        gc.setBackground(color2);
        gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
        pixelWidth = (int) (percentage3*(width-2));
        if ( pixelWidth > 0 ) {
          gc.setBackground(color3);
          gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
          pixelWidth = (int) (percentage4*(width-2));
          if ( pixelWidth > 0 ) {
            gc.setBackground(color5);
            gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
            pixelWidth = (int) (percentage5*(width-2));
            if ( pixelWidth > 0 ) {
              gc.setBackground(color6);
              gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
              pixelWidth = (int) (percentage6*(width-2));
              if ( pixelWidth > 0 ) {
                gc.setBackground(color7);
                gc.fillRectangle(x+1, y+1, pixelWidth, height-2);
              }
            }
          }
        }
      }
      gc.setBackground(oldBackground);
    }
  }

  public void drawHighlightedString(String string, int x, int y) {
    // The highlight font color applies only when a spec exists and gives a font color. Otherwise
    // the text is drawn with the normal state color.
    if (highlightSpec != null && highlightSpec.getFontColor() != null) {
      if (!fontSet) {
        gc.setFont(font.getFont());
        fontSet = true;
      }
      final Color fontColor = highlightSpec.getFontColor();
      final Color oldColor = gc.getForeground();
      gc.setForeground(fontColor);
      // remember to update colorSet because we are messing with the color ...
      colorSet = -1;
      // Drawn transparently, with the same vertical offset as drawString.
      gc.drawString(font.sanitize(string), x, y + additionalAscent + additionalLeading, true);
      gc.setForeground(oldColor);
    } else {
      // drawString sanitizes again, so the text passes through sanitize twice on this path.
      drawString(font.sanitize(string), x, y);
    }
  }  
  
  public void drawString(String string, int x, int y) {
    if (!fontSet) {
      gc.setFont(font.getFont());
      fontSet = true;
    }
    setStateColor();
    // The final true makes the text background transparent. The y offset moves the text below the
    // added ascent and leading.
    gc.drawString(font.sanitize(string), x, y + additionalAscent + additionalLeading, true);
  }  

  public void drawDigitBuble(int value, int x, int y) {
    // Values above 9 show "!", so the bubble always holds a single character.
    final String txt = value > 9 ? "!":"" + value;
    final Font oldFont = gc.getFont();
    final int oldAntialias = gc.getAntialias();
    final int oldAlpha = gc.getAlpha();
    final boolean oldAdvanced = gc.getAdvanced();
    // Bold font two points smaller than the current GC font, taken from the shared FontCache.
    final Font newFont = FontCache.getFont(oldFont.getDevice(), 
                                           oldFont.getFontData()[0].getName(), 
                                           oldFont.getFontData()[0].getHeight() - 2,
                                           SWT.BOLD);
    gc.setFont(newFont);
    final Color clF = gc.getForeground();
    final Color clB = gc.getBackground();
    gc.setForeground(ColorCache.getColor(gc.getDevice(), 180, 40, 0 ));
    gc.setBackground(ColorCache.getColor(gc.getDevice(), 220, 0, 0 ));
    final Point textSize = gc.stringExtent(txt);
    // The diameter is the diagonal of the text extent minus one, so the text box fits inside the
    // circle. For a 7x13 extent: sqrt(49+169)=14.76, rounded to 15, minus 1 gives 14. The text
    // offsets are then 14/2-7/2=4 and 14/2-13/2=1.
    final int bubleWidth =  (int) Math.round(Math.sqrt(textSize.x*textSize.x + textSize.y*textSize.y)) -1;
    final int txtXOff = bubleWidth / 2 - textSize.x/2;
    final int txtYOff = bubleWidth / 2 - textSize.y/2;
    gc.setAntialias(SWT.ON);
    // The translucent fill and outline are drawn with antialiasing. The white inner ring is drawn
    // at the same alpha. Text is drawn opaque with antialiasing off.
    gc.setAlpha(110);
    gc.fillOval(x, y, bubleWidth, bubleWidth);
    gc.setAlpha(180);
    gc.drawOval(x, y, bubleWidth, bubleWidth);
    gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
    gc.drawOval(x + 1, y + 1, bubleWidth - 2, bubleWidth - 2);
    gc.setAlpha(255);
    gc.setAntialias(SWT.OFF);
    gc.drawString(txt, x + txtXOff, y + txtYOff, true);
    // Restores every GC setting saved at the start, including advanced mode, which setAntialias
    // can switch on.
    gc.setFont(oldFont);
    gc.setForeground(clF);
    gc.setBackground(clB);
    gc.setAlpha(oldAlpha);
    gc.setAntialias(oldAntialias);
    gc.setAdvanced(oldAdvanced);
  }
  
  /**
   * Keeps colorSet in step with the GC foreground. Any code that changes the foreground directly
   * without resetting colorSet would make this skip a needed setForeground.
   */
  private void setStateColor() {
    if (state == 0) {
      if (colorSet != 0) {
        gc.setForeground(color1);
        colorSet = 0;
      }
    } else if (state == 4) {
      if (colorSet != 1) {
        gc.setForeground(color2);
        colorSet = 1;
      }
    } else if (state == 2) {
      if (colorSet != 2) {
        gc.setForeground(color3);
        colorSet = 2;
      }
    } else if (state == 6) {
      if (colorSet != 3) {
        gc.setForeground(color4);
        colorSet = 3;
      }
    }
  }
  
  public void drawHighlighted(int x, int y, int width, int height, boolean includesStart, boolean includesEnd) {
    if ( highlightSpec == null ) {
      return;
    }
    final Color backgroundColor = highlightSpec.getBackgroundColor();
    final Color foregroundColor = highlightSpec.getLineColor();
    if ( backgroundColor != null ) {
      final Color oldBackground = gc.getBackground();
      // Offsets let adjacent boxes join into one highlight. With both flags false, the fill covers
      // width+1 pixels from x, reaching one pixel into the next box. With both true, it covers
      // width-1 pixels from x+1.
      final int startOffset = includesStart ? 1 : 0;
      final int endOffset = includesEnd ? 0 : 1;
      gc.setBackground(backgroundColor);
      gc.fillRectangle(x+startOffset, y, width+endOffset-startOffset, height);
      gc.setBackground(oldBackground);
    }
    if ( foregroundColor != null ) {
      final Color oldForeground = gc.getForeground();
      gc.setForeground(foregroundColor);
      if ( includesStart ) {
        // only draw outer boundary for outer bars
        gc.drawLine(x, y, x, y+height-1);
      }
      if ( includesEnd ) {
        // only draw outer boundary for outer bars
        gc.drawLine(x+width-1, y, x+width-1, y+height-1);
      }
      // horizontal borders are drawn for all boxes
      gc.drawLine(x, y, x+width-1, y);
      gc.drawLine(x, y+height-1, x+width-1, y+height-1);
      gc.setForeground(oldForeground);
    }
  }
  
  public <N extends RendererNode> int drawPaintContext(SWTChartNodePaintContext<N> ctx, int x, int y, int width, int height, N node) {
    setStateColor();
    // The context draws directly on the GC with the state foreground already applied; its return
    // value is passed through unchanged.
    return ctx.draw(gc, x, y, width, height, node);
  }
  
  public int getBaseLine() {
    // Baseline is measured from the top of the line, so it includes the extra ascent and leading
    // that drawString adds.
    return font.getBaseLine()+additionalAscent+additionalLeading;
  }
  
  public int getDescent() {
    return font.getDescent()+additionalDescent;
  }
  
  public int getFontHeight() {
    return font.getHeight()+additionalLeading+additionalAscent+additionalDescent;
  }
  
  public void getClipping(Region region) {
    gc.getClipping(region);
  }
  
  public void setClipping(Region region) {
    gc.setClipping(region);
  }

  public void setClipping(Rectangle region) {
    gc.setClipping(region);
  }

  /**
   * One derived-font table shared by all VirtualGC instances. Its entries are never removed, so
   * each distinct FontChange creates one Font for the life of the process.
   */
  private static final class FontProxyCache {
    private static FontProxyCache fontCache;
    
    private final HashMap<FontChange, FontProxy> knownChanges;
    
    private FontProxyCache() {
      knownChanges = new HashMap<FontChange, FontProxy>();
    }
    
    /**
     * Synchronized lazy creation ensures that concurrent first calls get the same instance.
     * Lookups in getFont themselves are not synchronized.
     */
    public static synchronized FontProxyCache getFontCache() {
      if (fontCache == null) {
        fontCache = new FontProxyCache();
      }
      return fontCache;
    }
    
    public FontProxy getFont(FontChange fontChange) {
      FontProxy result = knownChanges.get(fontChange);
      if (result != null) {
        return result;
      }
      final FontProxy baseProxy = fontChange.getBaseFont();
      final Font baseFont = baseProxy.getFont();
      final FontData[] fontData = baseFont.getFontData().clone();
      for (int i = 0; i < fontData.length; i++) {
        // The height is based on the base proxy's requested size, not the font's actual height.
        // For example, a requested size of 10 with an increment of 2 gives 12, for every FontData
        // entry.
        fontData[i].setHeight(baseProxy.getRequestedSize() + fontChange.getIncrement());
        fontData[i].setStyle(fontChange.getStyle());
      }
      final Font newFont = new Font(baseFont.getDevice(), fontData);
      // The proxy records the same requested size, so chained changes add their increments from
      // this size.
      result = new FontProxy(newFont, fontChange.getStyle(), baseProxy.getRequestedSize() + fontChange.getIncrement());
      knownChanges.put(fontChange, result);
      return result;
    }
  }

  private static final class StringWidthCache {
    /**
     * Entry limit for the width map. When a miss finds more than this many entries, the whole map
     * is cleared before the new width is added.
     */
    private static final int MAX_CACHE_SIZE = 100000; 

    /**
     * Eagerly created shared instance. The public constructor allows separate instances, but
     * VirtualGC uses only this one.
     */
    private static final StringWidthCache cache = new StringWidthCache();
    
    private final Map<StringWidthCacheKey, Integer> widths;
    
    public StringWidthCache() {
      widths = new HashMap<StringWidthCacheKey, Integer>();
    }
    
    public static StringWidthCache getCache() {
      return cache;
    }
    
    public int getWidth(VirtualGC gc, String string, FontProxy font) {
      final StringWidthCacheKey key = new StringWidthCacheKey(string, font); 
      final Integer result = widths.get(key);
      if (result != null) {
        return result;
      } else {
        // On a miss, the width is measured with the passed VirtualGC's current GC state and stored
        // under the key.
        return updateWidthImpl(gc, key);
      }
    }
    
    public int updateWidth(VirtualGC gc, String string, FontProxy font) {
      return updateWidthImpl(gc, new StringWidthCacheKey(string, font));
    }
    
    private int updateWidthImpl(VirtualGC gc, StringWidthCacheKey key) {
      if (widths.size() > MAX_CACHE_SIZE) {
        widths.clear();
      }
      // Measuring goes through the VirtualGC, which first applies its pending font to the GC if
      // needed.
      final int w = gc.stringWidthImpl(key.string);
      widths.put(key, w);
      return w;
    }
  }
  /**
   * Cache key pairing a string with a font proxy, so the same text in different fonts gets
   * separate widths.
   */
  private static final class StringWidthCacheKey {
    private final String string;
    private final FontProxy font;
    
    private StringWidthCacheKey(String string2, FontProxy fontProxy) {
      string = string2;
      font = fontProxy;
    }

    @Override
    public int hashCode() {
      // XOR of both hashes. Equality needs both the string and the font proxy to match. A null
      // string or font would throw here.
      return string.hashCode() ^ font.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof StringWidthCacheKey) {
        StringWidthCacheKey other = (StringWidthCacheKey) obj;
        return string.equals(other.string) && font.equals(other.font);
      }
      return false;
    }
  }
}
