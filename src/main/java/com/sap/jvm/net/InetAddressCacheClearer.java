package com.sap.jvm.net;

import com.sap.jvm.APIFactory;

/**
 * This class allows cached {@link InetAddress}es to be deleted.
 * Depending on the JVM, the cache will be cleared completely
 * or selectively.
 * 
 */
public class InetAddressCacheClearer {
  /**
   * Holds the object handed out by the deprecated getInstance(). The static methods never use it,
   * and the class has no fields of its own, so any instance behaves the same.
   */
  private static InetAddressCacheClearer instance = null;

  /**
   * Get the instance of this class.
   * 
   * @deprecated
   * This method is deprecated. Please use the
   * {@link #clear()} and {@link #removeHost(String)}
   * methods directly.
   */
  @Deprecated
    public static InetAddressCacheClearer getInstance(){
    // Only the deprecated instance methods need an object. It is created on first request and
    // reused after that.
    if (instance == null){
      instance = new InetAddressCacheClearer();
    }
    return instance;
  }
    
    /**
     * Clears the cache of {@link InetAddress} objects. 
     * 
     * @throws SecurityException if the security manager denies 
     *                           clearing the cache, i.e.
     *                           {@link SecurityManager#checkPermission(java.security.Permission)}
     *                           was called with {@link MonitoringPermission#CLEAR_INETADDRESS_CACHE_PERMISSION}.
     */
    public static void clear() {
	// Nothing is checked here. The documented SecurityException, and the choice between clearing
	// everything or only some entries, can only come from the delegate.
	APIFactory.clearInetAddressCache();
    }

    
    /**
     * Removes the {@link InetAddress} objects for a certain host from the cache.
     * This may not be implemented by every JVM.
     * 
     * @param host the host name
     * 
     * @throws SecurityException if the security manager denies 
     *                           clearing parts of the cache, i.e.
     *                           {@link SecurityManager#checkPermission(java.security.Permission)}
     *                           was called with {@link MonitoringPermission#CLEAR_INETADDRESS_CACHE_PERMISSION}.
     */
    public static void removeHost(String host) {
	// host is passed on unchanged, including null. How null or an unknown host is handled is left
	// to the delegate.
	APIFactory.removeHostFromInetAddressCache(host);
    }

    

    /**
     * Clears the cache of {@link InetAddress} objects
     * 
     * @throws SecurityException
     *             Thrown if the security manager denies clearing the cache,
     *             i.e.
     *             {@link SecurityManager#checkPermission(java.security.Permission)}
     *             was called with
     *             {@link MonitoringPermission#CLEAR_INETADDRESS_CACHE_PERMISSION}
     *             .
     * 
     * @deprecated Use {@link #clear()} instead.
     */
    @Deprecated
    public void clearCache() {
	// Same call as clear(), for callers that still hold the object from getInstance().
	APIFactory.clearInetAddressCache();
    }

    /**
     * Removes the {@link InetAddress} objects for a certain host from the cache.
     * This may not be implemented by every JVM.
     * 
     * @param host the host name
     * 
     * @throws SecurityException
     *             Thrown if the security manager denies clearing the cache,
     *             i.e.
     *             {@link SecurityManager#checkPermission(java.security.Permission)}
     *             was called with
     *             {@link MonitoringPermission#CLEAR_INETADDRESS_CACHE_PERMISSION}
     *             .
     * 
     * @deprecated Use {@link #removeHost(String)} instead.
     */
    @Deprecated
    public void remove(String host) {
	// Same call as removeHost(String).
	APIFactory.removeHostFromInetAddressCache(host);
    }
}
