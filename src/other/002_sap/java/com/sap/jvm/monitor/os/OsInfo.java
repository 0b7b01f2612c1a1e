package com.sap.jvm.monitor.os;

import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

/**
    Provides access to the platform-dependent information about the operating system.
 */
public class OsInfo {
    /**
     * Name of the implementation class.
     */
    private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.impl.monitor.os.OsInfo$OsInfoDelegateImpl";
    
    
    /**
     * The delegate object.
     */
    private static OsInfoDelegate delegate = Factory.getInstance();
    
    
    //***************************************************************************
    //  P U B L I C   M E T H O D S
    //***************************************************************************
    /**
     *  Returns the size of the partition named by this abstract pathname.
     *
     *  @param filePath
     *         The file whose attribute shall be read
     *
     *  @return The size, in bytes, of the partition os the #filePath path named by this abstract pathname,
     *          or 0L if the named partition does not exist.
     */
    public static long getTotalSpace(String filePath) {
        // Each space query checks permissions before it reaches the delegate. With a security
        // manager installed, a caller needs the "getFileSystemAttributes" runtime permission and
        // read access to the path. Otherwise a SecurityException is thrown and the delegate is
        // never called. checkRead also rejects a null path with a NullPointerException, but only
        // while a security manager is present.
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(new RuntimePermission("getFileSystemAttributes"));
            security.checkRead(filePath);
        }
        
        // The delegate is whatever the factory returned during class initialization. If that was
        // null, this call throws NullPointerException after the permission checks have passed.
        return delegate.getTotalSpace(filePath);
    }
    
    /**
     *  Returns the number of unallocated bytes in the partition named by this abstract path name.
     *  
     *  @param filePath
     *         The file whose attribute shall be read
     *
     *  @return The number of unallocated bytes in the partition named by the #filePath
     *            or 0L if the named partition does not exist
     */
    public static long getFreeSpace(String filePath) {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(new RuntimePermission("getFileSystemAttributes"));
            security.checkRead(filePath);
        }
        
        return delegate.getFreeSpace(filePath);
    }
    
    /**
     *  Returns the number of bytes available to this virtual machine on the partition named by this abstract path name.
     *
     *  @param filePath
     *         The file whose attribute shall be read
     *
     *  @return The number of bytes available to this virtual machine on the partition named by the #filePath .
     */
    public static long getUsableSpace(String filePath) {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(new RuntimePermission("getFileSystemAttributes"));
            security.checkRead(filePath);
        }
        
        return delegate.getUsableSpace(filePath);
    }
    
    /**
     * The factory, to read the delegate object.
     */
    static class Factory {
        /**
         * Loads the implementation reflectively by name, so it needs a public no-argument
         * constructor. Only the three exceptions below are caught: they are traced and give null.
         * A ClassCastException, or an exception thrown by the constructor, still propagates and
         * fails the initialization of OsInfo.
         */
        static OsInfoDelegate getInstance() {
            try {
                Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
                return (OsInfoDelegate)clazz.newInstance();
            }
            catch (ClassNotFoundException ex) {
                Tracer tracer = TracerFactory.getTracer(OsInfo.class);
                tracer.error("Cannot find the implementation class", ex);
            }
            catch (InstantiationException ex) {
                Tracer tracer = TracerFactory.getTracer(OsInfo.class);
                tracer.error("Cannot instantiate the implementation class", ex);
            }
            catch (IllegalAccessException ex) {
                Tracer tracer = TracerFactory.getTracer(OsInfo.class);
                tracer.error("Cannot access the implementation class", ex);
            }

            // Reached only after one of the caught failures, which leaves the delegate null.
            return null;
        }
    }
    
    /**
     *  Interface defining methods provided by the delegate of this class.
     */
    protected interface OsInfoDelegate {
    /**
     *  Returns the size of the partition named by this abstract pathname.
     *
     *  @param filePath
     *         The file whose attribute shall be read
     *
     *  @return The size, in bytes, of the partition os the #filePath path named by this abstract pathname,
     *          or 0L if the named partition does not exist.
     */
    public long getTotalSpace(String filePath);
    
    /**
     *  Returns the number of unallocated bytes in the partition named by this abstract path name.
     *  
     *  @param filePath
     *         The file whose attribute shall be read
     *
     *  @return The number of unallocated bytes in the partition named by the #filePath
     *            or 0L if the named partition does not exist
     */
    public long getFreeSpace(String filePath);
    
    /**
     *  Returns the number of bytes available to this virtual machine on the partition named by this abstract path name.
     *
     *  @param filePath
     *         The file whose attribute shall be read
     *
     *  @return The number of bytes available to this virtual machine on the partition named by the #filePath .
     */
    public long getUsableSpace(String filePath);
   }
 }
