/*
 * Entry for one segment of a package tree, combining a package name with a flag telling whether it
 * is the leaf. It derives short and long display text from the name, its sub-package setting and
 * the flag; special names from NormalPackage take precedence. compareToUnique orders by package
 * name, then by flag. compareTo orders by short display name ignoring case. equals and hashCode
 * use the same two fields as compareToUnique.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalPackagePart implements UniqueEntry {
    protected final PackageName name;
    private final boolean isLeafPackage;

    public NormalPackagePart(PackageName name, boolean isLeafPackage) {
        this.name = name;
        this.isLeafPackage = isLeafPackage;
    }

    public PackageName getPackage() {
        return name;
    }

    public UTF8String getFullPackageName() {
        return name.getName();
    }

    public boolean isLeafPackage() {
        return isLeafPackage;
    }

    /**
     * A leaf that includes sub-packages gives its last segment, so com.sap.jvm gives jvm, while a
     * non-leaf gives jvm.*. A name without sub-packages gives the localized this-package-only
     * label. A name with no dot yields the whole string, because lastIndexOf returns -1.
     */
    public String getPartPackageName() {
        String result = name.getName().toString();
        if (isLeafPackage && name.includesSubPackages()) {
            return result.substring(result.lastIndexOf('.') + 1);
        } else {
            if (name.includesSubPackages()) {
                return result.substring(result.lastIndexOf('.') + 1) + ".*";
            }
            return I18n.___2("<this pkg only>");
        }
    }

    @Override
    public String getDisplayName() {
        // A non-null special name overrides the computed part name.
        String result = NormalPackage.getSpecialDisplayName(name);
        if (result != null) {
            return result;
        }
        return getPartPackageName();
    }

    public String getLongDisplayName() {
        String result = NormalPackage.getSpecialDisplayName(name);
        if (result != null) {
            return result;
        }
        // A leaf or single-package name shows the full name plain; otherwise .* is appended, so
        // com.sap becomes com.sap.*.
        if (isLeafPackage || !name.includesSubPackages()) {
            return getFullPackageName().toString();
        }
        return getFullPackageName() + ".*";
    }

    @Override
    public int compareToUnique(UniqueEntry other) {
        NormalPackagePart otherPackage = (NormalPackagePart)other;
        PackageName otherName = otherPackage.name;
        int result = name.compareTo(otherName);
        if (result != 0) {
            return result;
        }
        // For the same name, false sorts before true, so the non-leaf part comes first.
        return Boolean.compare(isLeafPackage, otherPackage.isLeafPackage);
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalPackagePart otherPackage = (NormalPackagePart)other;
        // Display names can tie for different packages with the same last segment, such as a.util
        // and b.util, which compareToUnique still tells apart.
        return getDisplayName().compareToIgnoreCase(otherPackage.getDisplayName());
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        return new NormalPackagePartPers(name, isLeafPackage);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NormalPackagePart)) {
            return false;
        }
        return name.equals(((NormalPackagePart) obj).name) && isLeafPackage == ((NormalPackagePart) obj).isLeafPackage;
    }

    @Override
    public int hashCode() {
        int hc = 17;
        final int hashMultiplier = 59;
        hc = hc * hashMultiplier + name.hashCode();
        // Mixes in the flag so the hash agrees with equals on both fields.
        hc = hc * hashMultiplier + (isLeafPackage ? 1 : 0);
        return hc;
    }

}
