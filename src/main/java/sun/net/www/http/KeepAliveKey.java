package sun.net.www.http;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * The key used to identify persistent http connections in the KeepAliveCache.
 */

class KeepAliveKey {

    /**
     * Read once at class load under doPrivileged, so the property lookup works regardless of the
     * caller's permissions. The flag then stays fixed for the JVM's lifetime.
     */
    private static boolean useKeyExtension = 
        (Boolean) AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> Boolean.getBoolean("com.sap.jvm.UseHttpKeepAliveCacheKeyExtension"));

    private String protocol = null;
    private String host = null;
    private int port = 0;
    private Object obj = null; // additional key
    private Object customObj = null; // additional custom key

    /**
     * Constructor
     *
     * @param url the URL containing the protocol, host and port information
     * @param obj an additional key object
     */
    public KeepAliveKey(URL url, Object obj) {
        this.protocol = url.getProtocol();
        this.host = url.getHost();
        // getPort gives -1 when the URL names no port, so an implicit default port and the same
        // port written out make different keys.
        this.port = url.getPort();
        this.obj = obj;
        if (useKeyExtension) {
            // The connection ID is captured when the key is built, so keys made under different
            // IDs never match.
            this.customObj = KeepAliveCache.connectionID.get();
        }
    }


    /**
     * Determine whether or not two objects of this type are equal
     */
    public boolean equals(Object obj) {
        if ( !(obj instanceof KeepAliveKey) )
            return false;
        KeepAliveKey kae = (KeepAliveKey)obj;
        return host.equals(kae.host)
            && (port == kae.port)
            && protocol.equals(kae.protocol)
            && this.obj == kae.obj
            && customObj == kae.customObj;
    }

    /**
     * The hashCode() for this object is the string hashCode() of
     * concatenation of the protocol, host name and port, plus the
     * hash codes of the additional keys when present.
     */
    public int hashCode() {
        String str = protocol+host+port;
        int result = str.hashCode();
        if (obj != null) {
             result += obj.hashCode();
        }
        if (this.customObj != null) {
            result += this.customObj.hashCode();
        }
        return result;
    }
}
