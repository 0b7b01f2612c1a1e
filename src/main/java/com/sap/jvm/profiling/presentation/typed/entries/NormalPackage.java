/*
 * Wraps a package name as an entry that can be shown, sorted and persisted. getDisplayName swaps
 * in localized labels for the synthetic default, root, inlined-away and no-stack packages and
 * otherwise uses the package's own name; NormalPackagePart also calls the special-label lookup.
 * Display order compares that text ignoring case, while uniqueness, equals and hashCode use the
 * package name object itself.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalPackage implements UniqueEntry {

    protected final PackageName name;

    public NormalPackage(PackageName name) {
        this.name = name;
    }

    public PackageName getPackage() {
        return this.name;
    }

    public static String getDisplayName(PackageName packageName) {
        // A non-null special label wins; only regular packages fall through to their plain name.
        String result = getSpecialDisplayName(packageName);
        if (result != null) {
            return result;
        }
        return packageName.getName().toString();
    }

    public static String getSpecialDisplayName(PackageName packageName) {
        // The checks run in this order, so a name matching more than one kind gets the first label
        // that matches.
        if (packageName.isDefaultPackage()) {
            return I18n.___2("<default package>");
        } else if (packageName.isRootPackage()) {
            return I18n.__("Display name for the synthetic root package",
                "<root>");
        } else if (packageName.isInlinedAway()) {
            return I18n.___2("<inlined away>");
        } else if (packageName.isNoStack()) {
            return I18n.___2("<no stack>");
        }
        /* Return null if this is a regular package, so that we can recognize
         * that it's a regular package.
         */
        return null;
    }

    public int compareToUnique(UniqueEntry other) {
        PackageName otherName = ((NormalPackage) other).name;
        return name.compareTo(otherName);
    }

    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalPackage otherPackage = (NormalPackage) other;
        // Special packages sort by their label text, so a label like "<default package>" lands
        // wherever its leading '<' falls among regular names.
        return getDisplayName(name).compareToIgnoreCase(
            getDisplayName(otherPackage.name));
    }

    public PersistableProviderEntry getPersistable() {
        return new NormalPackagePers(name);
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        return this.name.equals(((NormalPackage)obj).name);
    }

    @Override
	public int hashCode() {
        // Mixes with 17 and 59 over the single name field, matching equals, which compares only
        // that field.
        int hc = 17;
        int hashMultiplier = 59;
        hc = hc * hashMultiplier + name.hashCode();
        return hc;
    }
}
