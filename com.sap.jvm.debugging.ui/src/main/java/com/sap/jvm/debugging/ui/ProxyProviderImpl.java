package com.sap.jvm.debugging.ui;

import com.sap.jvm.util.http.ProxyProvider;

import java.net.Proxy;
import java.net.URL;

/**
 * Provides access to the real ProxyProvider implementation.
 */
public final class ProxyProviderImpl implements ProxyProvider {
  
  /**
   * Return a proxy to a given URL.
   */
  public Proxy getProxy(final URL url) {
    // Proxy lookup for each URL is delegated to the plugin's default instance.
    return Plugin.getDefault().getProxy(url);
  }

}
