package com.sap.jvm.session;

import java.security.AccessController;
import java.security.BasicPermission;
import java.security.Permission;

/**
 * Defines the permission for controlling access to shared session properties
 */
public class SessionPermission extends BasicPermission {

  private static final long serialVersionUID = -8982866249662064192L;

  /*
   * Controlling permission checks.
   * system property com.sap.jvm.PerformPermissionChecks needs to be set in order to
   * perform security checks at all.
   */
  private static String performChecksProp = null; 
  static {

    try {
      // Only presence is tested, so any value, even "false", turns checks on.
      performChecksProp = System.getProperty("com.sap.jvm.PerformPermissionChecks");
    } catch (SecurityException e) {
      // assume that permission checks need to be done for AccessControlException
      performChecksProp = "true";
    }
  }

  /**
   * Fixed at class initialization; setting the system property later has no effect.
   */
  public final static boolean IS_PERMISSION_CHECK_REQUIRED = performChecksProp != null;

  /*
   * special permission which may be reqiured by store implementations
   */
  public final static SessionPermission SESSION_STORE_PERMISSION =  new SessionPermission("session_store");

  /**
   * check the received permission
   * @param perm the permission to be checked
   */
  public final static void checkPermission(SessionPermission perm) {

    if (!IS_PERMISSION_CHECK_REQUIRED) {
      return;
    }

    // Throws AccessControlException when the current access control context lacks the permission.
    AccessController.checkPermission(perm);
  }

  /**
   * Creates a new SessionPermission given the name
   * @param name the name of the SessionPermission
   */
  public SessionPermission(String name) {
    super(name);

    if (name == null) {
      throw new NullPointerException("name can't be null");
    }
    if (name.length() == 0) {
      throw new IllegalArgumentException("name can't be empty");
    }
  }

  /**
   * A permission implies only an equal one, that is, the same class and exact name; "*" or "a.*"
   * patterns match nothing else.
   */
  @Override
  public boolean implies(Permission permission) {
    // we don't support wildcards
    return this.equals(permission);
  }
}
