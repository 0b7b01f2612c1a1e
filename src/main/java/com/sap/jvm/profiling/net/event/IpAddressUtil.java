/*
 * Helpers that serialize IP addresses behind a family flag, hand out per-family placeholder
 * addresses and order addresses. write stores the boolean isIPv4 and then lets the address write
 * itself; read consumes that boolean and passes control to the IPv4 or IPv6 implementation's read,
 * so the two must stay paired in this order. The placeholders are the UNKNOWN constants of
 * IpAddressV4Impl and IpAddressV6Impl, chosen by the family that the event or address reports.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class IpAddressUtil {
  
  public static IpAddress read(final ResourceReader in) throws IOException {
    if (in.readBoolean()) {
      return IpAddressV4Impl.read(in);
    } else {
      return IpAddressV6Impl.read(in);
    }
  }
  
  public static void write(final ResourceWriter out, final IpAddress ipAddress) throws IOException {
    assert ipAddress.isIPv4() || ipAddress.isIPv6();
    out.writeBoolean(ipAddress.isIPv4());
    ipAddress.write(out);
  }
  
  public static IpAddress getUnknownAddress(final SocketOpenEvent thisEvent) {
    if (thisEvent.isIPv4()) {
      return IpAddressV4Impl.UNKNOWN;
    }
    assert thisEvent.isIPv6();
    return IpAddressV6Impl.UNKNOWN;
  }

  public static IpAddress getUnknownAddress(final SocketBindEvent thisEvent) {
    if (thisEvent.isIPv4()) {
      return IpAddressV4Impl.UNKNOWN;
    }
    assert thisEvent.isIPv6();
    return IpAddressV6Impl.UNKNOWN;
  }

  public static IpAddress getDefaultUnknownAddress() {
    return IpAddressV4Impl.UNKNOWN;
  }

  public static boolean isUnknown(final IpAddress ipAddress) {
    if (ipAddress.isIPv4()) {
      return IpAddressV4Impl.UNKNOWN.equals(ipAddress);
    }
    assert ipAddress.isIPv6();
    return IpAddressV6Impl.UNKNOWN.equals(ipAddress);
  }

  /**
   * Total order in which null sorts first, any IPv4 address sorts before any IPv6 one, and
   * same-family pairs use their own compareTo; for example, compare(null, v4) is -1 and
   * compare(v6, v4) is +1.
   */
  public static int compare(final IpAddress lhs, final IpAddress rhs) {
    if (lhs == null) {
      return rhs == null ? 0 : -1;
    } else if (rhs == null) {
      return +1;
    }

    if (lhs.getClass() != rhs.getClass()) {
      assert (lhs instanceof IpAddressV4Impl || lhs instanceof IpAddressV6Impl) && (rhs instanceof IpAddressV4Impl || rhs instanceof IpAddressV6Impl);
      return lhs instanceof IpAddressV4Impl ? -1 : +1;
    }

    if (lhs instanceof IpAddressV4Impl) {
      return ((IpAddressV4Impl) lhs).compareTo((IpAddressV4Impl) rhs);
    }

    assert lhs instanceof IpAddressV6Impl;
    return ((IpAddressV6Impl) lhs).compareTo((IpAddressV6Impl) rhs);
  }
}
