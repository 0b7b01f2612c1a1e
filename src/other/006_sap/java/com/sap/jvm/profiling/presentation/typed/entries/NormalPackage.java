/*
 * Wraps a PackageName and turns it into display text. Four special packages map to fixed texts,
 * and every other package uses its own name. compareToUnique orders by PackageName's own
 * compareTo, while compareTo orders by display text without regard to case. Equality and hash use
 * the PackageName alone.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalPackage implements UniqueEntry {

  /**
   * Protected so subclasses can read the wrapped name directly.
   */
  protected final PackageName name;
  
  public NormalPackage(PackageName name){
    this.name = name;
  }

  public PackageName getPackage() {
    return this.name;
  }

  /**
   * Prefers the special text, and falls back to the package's own name only when
   * getSpecialDisplayName returns null.
   */
  public static String getDisplayName(final PackageName name) {

    final String s = getSpecialDisplayName(name);
    if (s != null) {
      return s;
    }
    return name.getName().toString();
  }

  /**
   * Checks default, root, inlined-away and no-stack in that order, and the first match wins, so a
   * package matching more than one gets the earlier text. Returns null for an ordinary package.
   */
  public static String getSpecialDisplayName(final PackageName name) {
    if (name.isDefaultPackage()) {
      return I18n.___2("<default package>"); //$NON-NLS-1$
    }
    if (name.isRootPackage()) {
      return I18n.__("Display name for the synthetic root package", "<root>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    if (name.isInlinedAway()) {
      return I18n.___2("<inlined away>"); //$NON-NLS-1$
    }

    if (name.isNoStack()) {
      return I18n.___2("<no stack>"); //$NON-NLS-1$
    }

    return null;
  }

  public int compareToUnique(UniqueEntry other) {
    final PackageName otherName = ((NormalPackage) other).name;
    // Uses PackageName's own ordering, not display text, so it can differ from compareTo.
    return name.compareTo(otherName);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    final NormalPackage otherPackage = (NormalPackage) other;

    // Compares display texts, so special packages sort by the texts I18n returns for them rather
    // than by their names.
    return getDisplayName(name).compareToIgnoreCase(getDisplayName(otherPackage.name));
  }

  public PersistableProviderEntry getPersistable() {
    return new NormalPackagePers(name);
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    
    return name.equals(((NormalPackage)obj).name);
  }
  
  @Override
  public int hashCode() {
    int hash;
    hash = 17;

    // Uses only the wrapped name, the same field equals checks.
    hash = hash * 59 + this.name.hashCode();

    return hash;
  }
}
