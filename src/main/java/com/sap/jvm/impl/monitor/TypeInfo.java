package com.sap.jvm.impl.monitor;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

/**
 * Allows to identify classes and class loaders. Provides the implementation
 * for com.sap.jvm.monitor.TypeInfo.
 */
public final class TypeInfo extends com.sap.jvm.monitor.TypeInfo {

    /** Delegate implementation backed by the VM natives. */
    public final static class TypeInfoDelegateImpl implements com.sap.jvm.monitor.TypeInfo.TypeInfoDelegate {
        /**
         * Each method forwards straight to VmNatives. No argument checks or caching happen here.
         */
        public long getId(Class object) {
            return VmNatives.getClassId0(object);
        }

        public long getId(ClassLoader object) {
            return VmNatives.getClassLoaderId0(object);
        }

        public boolean setClassLoaderInfo(ClassLoader clid, byte[] category, byte[][] appServerInstanceGuids, ClassLoader[] parents) {
            // The native's boolean result is returned unchanged.
            return VmNatives.setClassLoaderInfo0(clid, category, appServerInstanceGuids, parents);
        }

        public void setClassLoaderDisabled(ClassLoader clid) {
            VmNatives.setClassLoaderDisabled0(clid);
        }
    }
}
