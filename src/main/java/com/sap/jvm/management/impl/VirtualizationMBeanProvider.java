package com.sap.jvm.management.impl;

import com.sap.jvm.management.HPVMVirtualizationMXBean;
import com.sap.jvm.management.KVMVirtualizationMXBean;
import com.sap.jvm.management.PowerFullPartitionVirtualizationMXBean;
import com.sap.jvm.management.PowerKVMVirtualizationMXBean;
import com.sap.jvm.management.PowerLinuxVirtualizationMXBean;
import com.sap.jvm.management.PowerVMVirtualizationMXBean;
import com.sap.jvm.management.SolarisZonesVirtualizationMXBean;
import com.sap.jvm.management.VSphereVirtualizationMXBean;
import com.sap.jvm.management.VirtualizationMXBean;
import com.sap.jvm.management.XenVirtualizationMXBean;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Virtualization Management implementation
 */
public final class VirtualizationMBeanProvider {
  /** String if no or unknown virtual computing platform is used */
  public static final String NO_OR_UNKNOWN_VIRTUAL_COMPUTING_PLATFORM = "No or unknown virtual computing platform";
  /** String identifying PowerVM virtualization platform */
  public static final String VIRTUALIZATION_PLATFORM_POWER_VM = "PowerVM";

  /** String identifying Xen virtualization platform */
  public static final String VIRTUALIZATION_PLATFORM_XEN = "Xen";

  /** String identifying KVM virtualization platform */
  public static final String VIRTUALIZATION_PLATFORM_KVM = "KVM";

  /** String identifying vSphere virtualization platform */
  public static final String VIRTUALIZATION_PLATFORM_VMWARE = "VMware vSphere";

  /** String identifying Solaris Zones virtualization platform */
  public static final String VIRTUALIZATION_PLATFORM_SOLARIS_ZONES = "Solaris Zones";

  /** String identifying HP virtualization platform */
  public static final String VIRTUALIZATION_PLATFORM_HP = "HP-UX Virtualization";

  /** String identifying HP virtual machine virtualization platform */
  public static final String VIRTUALIZATION_PLATFORM_HPVM = "Integrity Virtual Machine";

  /** String identifying HP virtual partition virtualization platform */
  public static final String VIRTUALIZATION_PLATFORM_HPVPARs = "Integrity Virtual Partition";

  /** String identifying Power Linux PowerVM*/
  public static final String VIRTUALIZATION_PLATFORM_LINUX_POWER_VM = "Linux PowerVM";

  /** String identifying PowerKVM */
  public static final String VIRTUALIZATION_PLATFORM_LINUX_POWER_KVM = "Linux PowerKVM";

  /** String identifying Power Linux full partiotion mode */
  public static final String VIRTUALIZATION_PLATFORM_LINUX_POWER_FULL_PARTITION = "Linux Power full partition mode";

  /** String key for special entry holding the virtual computing platform */
  public static final String VIRTUALIZATION_PLATFORM = "VirtualizationPlatform";

  /**
   * Maps each platform name reported under VIRTUALIZATION_PLATFORM to its MXBean interface. Keys
   * must match _implementations, or init() falls back to the generic bean.
   */
  static Map<String, Class<?>> _interfaces;

  /**
   * Maps the same platform names to implementation classes. Each class is created through its
   * no-argument constructor, so it needs an accessible one.
   */
  static HashMap<String, Class<? extends VirtualizationMXBean>> _implementations;

  /** filled in initialize method */
  private static VirtualizationMXBean _implementation = null;
  /** filled in initialize method */
  private static Class<?> _interface = null;

  /**
   * Private constructor.
   */
  private VirtualizationMBeanProvider() {
  }

  /**
   * Lazily runs init() on first use. After init() both _implementation and _interface are
   * non-null, so it runs only once per successful pass.
   */
  public static VirtualizationMXBean getImplementation() {
    if (_implementation == null) {
      init();
    }
    return _implementation;
  }

  /**
   * Shares the lazy init() with getImplementation(), so the interface and the implementation
   * always come from the same pass.
   */
  public static Class<?> getMbeanInterface() {
    if (_interface == null) {
      init();
    }
    return _interface;
  }

  /**
   * Returns a buffer of an int count followed by that many modified-UTF-8 strings, alternating key
   * and value.
   */
  private native static byte[] getVirtualizationInfo();

  /**
   * Get the available virtualization attributes reported by the native layer as a map of
   * key/value strings. The entry with the key <code>VirtualizationPlatform</code> names the
   * virtual computing platform.
   *
   * @return a String table containing information about the virtual computing platform,
   *         or null if the native data could not be read
   */
  public synchronized static Map<String, String> getPlatformAttributes() {
    Map<String, String> _infoMap = new HashMap<String, String>();
    try {
      // The native call runs inside doPrivileged, so the caller's protection domain does not
      // restrict it.
      byte[] rawData = (byte[])AccessController.doPrivileged(
        new PrivilegedAction()
        {
          public Object run() {
            return getVirtualizationInfo();
          }
        }
      );
      // A null buffer from the native layer yields an empty map, not null.
      if (rawData != null) {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(rawData));
        // numInfos counts strings, not pairs, so each iteration reads one key and one value.
        // Example: 6 gives 3 entries. An odd count such as 5 reads a sixth string, hits end of
        // buffer and ends up returning null.
        int numInfos = stream.readInt();
        for (int i = 0; i < numInfos; i += 2) {
          String key = stream.readUTF();
          String value = stream.readUTF();
          // A duplicate key keeps the later value.
          _infoMap.put(key, value);
        }
      }
      return _infoMap;

    } catch (IOException e) {
      e.printStackTrace();
    }
    //return null if exception occurs or reading a empty buffer
    return null;
  }

  /**
   * Resolves the platform to an interface/implementation pair, or installs a generic bean when
   * either lookup or the construction fails.
   */
  private static void init() {
    /* VM monitor mbean initialization */
    Map<String, String> attributes = getPlatformAttributes();
    String platform = (attributes == null) ? null : attributes.get(VIRTUALIZATION_PLATFORM);
    if (platform != null) {

      _interface = _interfaces.get(platform);
      Class<? extends VirtualizationMXBean> implClass = _implementations.get(platform);
      if (implClass != null && _interface != null) {
        try {
          _implementation = implClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
          // Both are cleared together so the fallback below replaces a half-resolved pair.
          _interface = null;
          _implementation = null;
        }
      }
    }

    if ((_interface == null) || (_implementation == null)) {
      _interface = VirtualizationMXBean.class;
      _implementation = new VirtualizationMXBean() {
        public String getVirtualizationPlatform() {
          return NO_OR_UNKNOWN_VIRTUAL_COMPUTING_PLATFORM;
        }

        public ObjectName getObjectName() {
          // Uses the same ObjectName as the platform-specific beans, so exactly one virtualization
          // bean occupies this name.
          return sun.management.Util.newObjectName("sap.management:type=Virtualization");
        }
      };

    }
  } /* static init */

  static {
    _interfaces = new HashMap<String, Class<?>>();
    _interfaces.put(VIRTUALIZATION_PLATFORM_VMWARE, VSphereVirtualizationMXBean.class);
    _interfaces.put(VIRTUALIZATION_PLATFORM_POWER_VM, PowerVMVirtualizationMXBean.class);
    _interfaces.put(VIRTUALIZATION_PLATFORM_XEN, XenVirtualizationMXBean.class);
    _interfaces.put(VIRTUALIZATION_PLATFORM_KVM, KVMVirtualizationMXBean.class);
    _interfaces.put(VIRTUALIZATION_PLATFORM_SOLARIS_ZONES, SolarisZonesVirtualizationMXBean.class);
    _interfaces.put(VIRTUALIZATION_PLATFORM_HP, HPVMVirtualizationMXBean.class);
    _interfaces.put(VIRTUALIZATION_PLATFORM_LINUX_POWER_VM, PowerLinuxVirtualizationMXBean.class);
    _interfaces.put(VIRTUALIZATION_PLATFORM_LINUX_POWER_KVM, PowerKVMVirtualizationMXBean.class);
    _interfaces.put(VIRTUALIZATION_PLATFORM_LINUX_POWER_FULL_PARTITION, PowerFullPartitionVirtualizationMXBean.class);

    _implementations = new HashMap<String, Class<? extends VirtualizationMXBean>>();
    _implementations.put(VIRTUALIZATION_PLATFORM_VMWARE, VSphereVirtualization.class);
    _implementations.put(VIRTUALIZATION_PLATFORM_POWER_VM, PowerVMVirtualization.class);
    _implementations.put(VIRTUALIZATION_PLATFORM_XEN, XenVirtualization.class);
    _implementations.put(VIRTUALIZATION_PLATFORM_KVM, KVMVirtualization.class);
    _implementations.put(VIRTUALIZATION_PLATFORM_SOLARIS_ZONES, SolarisZonesVirtualization.class);
    _implementations.put(VIRTUALIZATION_PLATFORM_HP, HPVMVirtualization.class);
    _implementations.put(VIRTUALIZATION_PLATFORM_LINUX_POWER_VM, PowerLinuxVirtualization.class);
    _implementations.put(VIRTUALIZATION_PLATFORM_LINUX_POWER_KVM, PowerKVMVirtualization.class);
    _implementations.put(VIRTUALIZATION_PLATFORM_LINUX_POWER_FULL_PARTITION, PowerFullPartitionVirtualization.class);

  }

}
