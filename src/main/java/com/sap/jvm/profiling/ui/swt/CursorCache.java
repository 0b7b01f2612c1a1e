package com.sap.jvm.profiling.ui.swt;

import java.util.HashMap;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;

/**
 * Stores {@link Cursor} instances and returns the same instance for the same cursor type and device.
 */
public class CursorCache {
  
  /*
   * If the device changes and the previously used device is disposed, it is assumed that this device is not 
   * needed anymore and therefore all cursors previously created are also disposed
   */
  
  private static final HashMap<Integer, Cursor> cache = new HashMap<Integer, Cursor>();
  private static Device currentDevice;
  
  /**
   * @return the {@link Cursor}
   */
  public static Cursor getCursor(Device device, int type) {
    // Devices are compared by identity. Switching devices empties the cache, but the cursors are
    // disposed only if the old device is already disposed.
    if (device != currentDevice) {
      if (currentDevice != null && currentDevice.isDisposed()) {
        for (Cursor cursor : cache.values()) {
          if (!cursor.isDisposed()) cursor.dispose();
        }
      }
      cache.clear();
      currentDevice = device;
    }
    // The cursor type alone is the key, so there is one cursor per type for the current device.
    Cursor result = cache.get(type);
    if (result == null) {
      result = new Cursor(device, type);
      cache.put(type, result);
    }
    return result;
  }
}
