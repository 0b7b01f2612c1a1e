package com.sap.jvm.util.zip;

import com.sap.jvm.APIFactory;

import java.util.zip.ZipEntry;

/**
 * This class provides access to extended properties of the {@code ZipEntry} e.g. to manage user permissions
 * of zip entries.
 *
 */
public final class ZipEntryExtension {

  /** User has permission for read access of the corresponding file */
  public static final int USER_READ         = 1 << 8;
  /** User has permission for write access of the corresponding file */
  public static final int USER_WRITE        = 1 << 7;
  /** User has permission for execute access of the corresponding file */
  public static final int USER_EXECUTE      = 1 << 6;
  /** Group has permission for read access of the corresponding file */
  public static final int GROUP_READ        = 1 << 5;
  /** Group has permission for write access of the corresponding file */
  public static final int GROUP_WRITE       = 1 << 4;
  /** Group has permission for execute access of the corresponding file */
  public static final int GROUP_EXECUTE     = 1 << 3;
  /** Other has permission for read access of the corresponding file */
  public static final int OTHER_READ        = 1 << 2;
  /** Other has permission for write access of the corresponding file */
  public static final int OTHER_WRITE       = 1 << 1;
  /** Other has permission for execute access of the corresponding file */
  public static final int OTHER_EXECUTE     = 1;


  /**
   * Set the bit mask for Unix-Pemissions
   *
   * @param mask Bitwise OR-Mask for all desired properties
   */
  public static void setUnixMode(ZipEntry entry, int mask) {
    // The mask is passed on unchanged. Its bits match the usual octal Unix layout, so 0644 equals
    // USER_READ|USER_WRITE|GROUP_READ|OTHER_READ, which is 256+128+32+4=420.
    APIFactory.zipEntrySetUnixMode(entry, mask);
  }

  /**
   * Gets the bit mask for Unix permissions.
   *
   * @return bitwise OR of Unix file permission bits
   */
  public static int getUnixMode(ZipEntry entry) {
    return APIFactory.zipEntryGetUnixMode(entry);
  }

  /**
   * Check if bit is set for UnixPermission Mask
   *
   * @return True if bit is set
   */
  public static boolean isUnixModeBitSet(ZipEntry entry, int mask) {
     // Every bit in mask must be set, not just one. For USER_READ|USER_WRITE (384), a mode of 420
     // gives true but 256 gives false. A mask of 0 always yields true.
     return (getUnixMode(entry)&mask)==mask;
  }
}
