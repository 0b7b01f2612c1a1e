/*
 * Represents one step of a package tree: a package name plus a leaf flag, which together decide
 * how the node is labeled. Short labels come from the shared special-package labels of
 * NormalPackage or from getPartPackageName. Long labels spell out the full name, with a trailing
 * ".*" on non-leaf nodes that cover subpackages. Display ordering compares short labels ignoring
 * case, whereas uniqueness, equals and hashCode use both the name and the leaf flag.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
* One part of a package and its subpackages.
*/
public class NormalPackagePart implements UniqueEntry {

    protected final PackageName name;
    private final boolean isLeafPackage;

    public NormalPackagePart(PackageName name, boolean isLeafPackage) {
        this.name = name;
        this.isLeafPackage = isLeafPackage;
    }

    public PackageName getPackage() {
        return this.name;
    }

    public UTF8String getFullPackageName() {
        return name.getName();
    }

    public boolean isLeafPackage() {
        return isLeafPackage;
    }

    /**
     * @return The package part name (ends with .* if it represents all the subpackages)
     */
    public String getPartPackageName() {

        String result = name.getName().toString();

        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole name
        // is kept. For "com.sap.jvm" covering subpackages, a leaf yields "jvm" and a non-leaf
        // yields "jvm.*".
        if (isLeafPackage && name.includesSubPackages()) {
            return result.substring(result.lastIndexOf('.')+1);

        } else if (name.includesSubPackages()) {
            return result.substring(result.lastIndexOf('.')+1)+ ".*";

        } else {
            // A name that does not cover subpackages gets this fixed localized label whatever the
            // leaf flag is.
            return I18n.___2("<this pkg only>");
        }
    }

    public String getDisplayName() {
        String result = NormalPackage.getSpecialDisplayName(name);

        if (result != null) return result;

        return getPartPackageName();
    }

    public String getLongDisplayName() {
        String result = NormalPackage.getSpecialDisplayName(name);

        if (result != null) return result;

        // For "com.sap.jvm" covering subpackages, this gives "com.sap.jvm.*" on a non-leaf and
        // "com.sap.jvm" on a leaf.
        if (!this.isLeafPackage && this.name.includesSubPackages())     {
            return getFullPackageName() + ".*";
        }
        else {
            return getFullPackageName().toString();
        }
    }

    /**
     * Orders by name, then by isLeafPackage, the two fields equals compares.
     */
    public int compareToUnique(UniqueEntry other) {
        NormalPackagePart otherPackage = (NormalPackagePart) other;
        int result = name.compareTo(otherPackage.name);
        if (result != 0) {
            return result;
        }
        // Boolean.compare puts false before true, so among equal names the non-leaf part sorts
        // first.
        return Boolean.compare(isLeafPackage, otherPackage.isLeafPackage);
    }

    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalPackagePart otherPackage = (NormalPackagePart) other;
        // Parts under different parents can have the same short label, such as "jvm" twice, and
        // then compare as 0 here.
        return getDisplayName().compareToIgnoreCase(
            otherPackage.getDisplayName());
    }

    public PersistableProviderEntry getPersistable() {
        return new NormalPackagePartPers(name, isLeafPackage);
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        return  this.name.equals(((NormalPackagePart)obj).name) &&
                this.isLeafPackage == ((NormalPackagePart)obj).isLeafPackage;
    }

    @Override
	public int hashCode() {
        int hc = 17;
        int hashMultiplier = 59;
        hc = hc * hashMultiplier + name.hashCode();
        hc = hc * hashMultiplier + (this.isLeafPackage ? 1 : 0);
        return hc;
    }
}
