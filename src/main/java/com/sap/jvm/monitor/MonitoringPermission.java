package com.sap.jvm.monitor;

import java.security.AccessController;
import java.security.BasicPermission;
import java.security.Permission;
import java.security.PrivilegedAction;

/**
 * Access to the monitoring data of the Virtual Machine is controlled through a
 * set of permissions. Entries in a security policy file can be used to grant
 * permissions to the code (combinations) and select parts of the underlying
 * data. <br />
 * For more details about Java permissions and how to develop secure applications
 * using permissions in general, please refer to the Java Security Guide.<br />
 * <br />
 * A MonitoringPermission "foobar" means the application is permitted to do
 * "foobar" on monitoring, e.g. read or write On the other hand, no
 * MonitoringPermission"foobar" means, that the application is denied to perform
 * "foobar" monitoring, e.g. to read or write. The application can still perform
 * other monitoring permission.<br />
 */
public class MonitoringPermission extends BasicPermission {

    /**
     * Changing this value makes previously serialized permissions fail to deserialize.
     */
    private static final long serialVersionUID = 2030200712916057393L;

    /**
     * Fixed once at class initialization. Later changes to the system property or to the security
     * manager do not affect it.
     */
    public static final boolean IS_PERMISSION_CHECK_REQUIRED;

    /**
     * A permission to get any information about a VM, such as
     * name, memory info, etc.
     */
    public static final MonitoringPermission READ_PERMISSION;

    /**
     * A permission to make any changes in VM configuration.
     */
    public static final MonitoringPermission WRITE_PERMISSION;

    /**
     * A permission to manage VM, such as perform GC, exit VM, etc.
     */
    public static final MonitoringPermission EXECUTE_PERMISSION;

    static {
        // Checks default to on. They are switched off only when no security manager is installed
        // and the property can be read and does not parse as "true".
        boolean doChecks = true;
        if (System.getSecurityManager() == null) {
            try {
                // The property defaults to "false", so checks without a security manager need an
                // explicit opt-in.
                String performChecksProp = AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty("com.sap.jvm.PerformPermissionChecks", "false"));
                if (performChecksProp != null) {
                    doChecks = Boolean.parseBoolean(performChecksProp);
                }
            } catch (SecurityException e) {
                // the exception is suppressed; checks stay enabled
            }
        }
        IS_PERMISSION_CHECK_REQUIRED = doChecks;
        READ_PERMISSION = new MonitoringPermission("read");
        WRITE_PERMISSION = new MonitoringPermission("write");
        EXECUTE_PERMISSION = new MonitoringPermission("execute");
    }

    /**
     * With a security manager installed, it always decides. Without one, the access-control
     * context is checked only if IS_PERMISSION_CHECK_REQUIRED is true. Otherwise every permission
     * is granted.
     */
    public static final void checkPermission(MonitoringPermission perm) {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkPermission(perm);
        } else if (IS_PERMISSION_CHECK_REQUIRED) {
            AccessController.checkPermission(perm);
        }
    }

    /**
     * Creates a new permission with the specified java.lang.String
     * name.
     * 
     * @param name the monitoring permission name
     * @throws NullPointerException if name is null
     * @throws IllegalArgumentException if name is empty
     */
    public MonitoringPermission(String name) {
        super(name);
        if (name == null) {
            throw new NullPointerException("name can't be null");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name can't be empty");
        }
    }

    /**
     * A monitoring permission implies only a permission that is equal to it.
     * 
     * @param permission the permission to check against
     * @return <code>true</code> if the argument equals this permission, else <code>false</code>.
     * @see BasicPermission#implies(java.security.Permission)
     */
    @Override
    public boolean implies(Permission permission) {
        // Unlike BasicPermission, no wildcard matching is done. "read" implies only "read", and a
        // permission named "*" implies nothing else.
        return equals(permission);
    }
}
