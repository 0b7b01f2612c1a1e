package com.sap.jvm.profiling.ui.swt;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

/**
 * Stores {@link Color} instances and returns the same instance for the same rgb value and device.
 */
public class ColorCache {
  
  /*
   * If the device changes and the previously used device is disposed, it is assumed that this device is not 
   * needed anymore and therefore all colors previously created are also disposed
   */
  
  private static final HashMap<Integer, Color> cache = new HashMap<Integer, Color>();
  private static Device currentDevice;
  
  
  public static Color getColor(Device device, int red, int green, int blue) {
    // Packs the components as 0xRRGGBB, e.g. (18, 52, 86) gives 0x123456. Each component must be
    // 0..255 or the bits overlap.
    return getColor(device, (red << 16) | (green << 8) | blue);
  }
  public static Color getColor(Device device, int rgb) {
    // Devices are compared by identity. On a device switch the map is emptied, but the colors are
    // disposed only if the previous device is already disposed.
    if (device != currentDevice) {
      if (currentDevice != null && currentDevice.isDisposed()) {
        for (Color color : cache.values()) {
          if (!color.isDisposed()) color.dispose();
        }
      }
      cache.clear();
      currentDevice = device;
    }
    Color result = cache.get(rgb);
    if (result == null) {
      // Unpacks the key again, e.g. 0x123456 gives 18, 52, 86.
      result = new Color(device, (rgb >> 16), (rgb >> 8) & 0xff, rgb & 0xff);
      cache.put(rgb, result);
    }
    return result;
  }
}
