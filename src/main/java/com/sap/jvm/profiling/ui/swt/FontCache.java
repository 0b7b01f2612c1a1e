package com.sap.jvm.profiling.ui.swt;

import java.util.HashMap;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Stores {@link Font} instances and returns the same instance for the same font name etc. and device.
 */
public class FontCache {
  
  /*
   * If the device changes and the previously used device is disposed, it is assumed that this device is not 
   * needed anymore and therefore all fonts previously created are also disposed
   */
  
  private static final HashMap<FontKey, Font> cache = new HashMap<FontKey, Font>();
  private static Device currentDevice;
  
  /**
   * @return the font
   */
  public static Font getFont(Device device, String name, int height, int style) {
    // This follows the same device rule as the other caches: identity comparison, with disposal
    // only when the old device is already disposed.
    if (device != currentDevice) {
      if (currentDevice != null && currentDevice.isDisposed()) {
        for (Font font : cache.values()) {
          if (!font.isDisposed()) font.dispose();
        }
      }
      cache.clear();
      currentDevice = device;
    }
    // Name, height and style together identify a font. The name must not be null, because hashCode
    // dereferences it.
    FontKey key = new FontKey(name, height, style);
    Font result = cache.get(key);
    if (result == null) {
      result = new Font(device, new FontData(name, height, style));
      cache.put(key, result);
    }
    return result;
  }
  
  /**
   * @return the font
   */
  public static Font getDerivedFont(Device device, Font baseFont, int heightOffset, int style) {
    // Only the first FontData of the base font is read. The height is offset, e.g. base 10 with
    // offset 2 gives 12, and the base style is replaced by the given style.
    return getFont(device, baseFont.getFontData()[0].getName(), baseFont.getFontData()[0].getHeight() + heightOffset, style);
  }
  
  private static final class FontKey {
    
    public FontKey(String name, int height, int style) {
      this.name = name;
      this.height = height;
      this.style = style;
    }
    
    public final String name;
    public final int height;
    public final int style;
    
    @Override
    public int hashCode() {
      // Keys that are equal under equals give equal hashes, since equals compares all three
      // fields.
      return name.hashCode() ^ (height << 2) ^ style;
    }
    
    @Override
    public boolean equals(Object obj) {
      if (obj instanceof FontKey) {
        FontKey other = (FontKey)obj;
        return name.equals(other.name) && height == other.height && style == other.style;
      }
      return false;
    }
  }
}
