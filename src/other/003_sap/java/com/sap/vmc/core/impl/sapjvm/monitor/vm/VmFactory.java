package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.monitor.vm.Vm;

/**
 * The VM factory implementation.
 */
@Deprecated
public class VmFactory extends com.sap.vmc.core.monitor.vm.VmFactory {

    /**
     * @return the VM this code is running in
     */
    public static VmImpl getCurrentVm() {
        int index = VmNatives.getCurrentVmIndex();
        int uuid = getVmUuid(index);
        return new VmImpl(index, uuid);
    }

    @Deprecated
    public static class VmFactoryDelegateImpl implements VmFactoryDelegate {
        public VmFactoryDelegateImpl() {
        }

        /**
         * @see VmFactoryDelegate#decode(String)
         */
        public Vm decode(String encoded) {
            // The expected form is eight hex digits of index, '-', then the UUID in hex, e.g.
            // "0000000a-1f" gives index 10, UUID 31. Length 10 guarantees at least one UUID digit.
            if ((encoded.length() >= 10) && (encoded.charAt(8) == '-')) {
                String strIndex = encoded.substring(0, 8);
                String strUuid = encoded.substring(9);
                int index;
                int uuid;

                try {
                    index = Integer.parseInt(strIndex, 16);
                    // A value that does not fit an int, such as "ffffffff", throws here and makes
                    // decode return null.
                    uuid = Integer.parseInt(strUuid, 16);
                } catch (NumberFormatException e) {
                    return null;
                }

                // The VM is not checked for validity here, so the result may refer to a VM that no
                // longer exists.
                return getVm(index, uuid);
            }
            return null;
        }


        /**
         * @see VmFactoryDelegate#getAllVms()
         */
        public Vm[] getAllVms() {
            // Every slot up to the maximum is probed, and the filled ones are compacted in
            // ascending index order. With no VMs the result is an empty array, never null.
            int count = com.sap.vmc.core.impl.sapjvm.monitor.vm.VmFactory.getMaxVms();
            int indx = 0;

            Vm[] vms = new VmImpl[count];

            for (int i = 0; i < count; ++i) {
                Vm vm;

                if ((vm = getVmWithVmIndex(i)) != null) {
                    vms[indx] = vm;
                    ++indx;
                }
            }

            Vm[] ret = new Vm[indx];

            System.arraycopy(vms, 0, ret, 0, indx);

            return ret;
        }


        /**
         * Get the VM identified by the given index and UUID.
         */
        protected Vm getVm(int index, int uuid) {
            // Both decode and getVmWithVmIndex create VMs through this method, so overriding it
            // changes what both return.
            return new VmImpl(index, uuid);
        }

        /**
         * Get the VM at the given index.
         */
        private Vm getVmWithVmIndex(int vmIndex) {
            // The range check comes before any native call with the index.
            if ((vmIndex < 0) || (vmIndex >= com.sap.vmc.core.impl.sapjvm.monitor.vm.VmFactory.getMaxVms())) {
                return null;
            }

            if (!VmNatives.isVmIndexValid(vmIndex)) {
                return null;
            }

            int uuid = com.sap.vmc.core.impl.sapjvm.monitor.vm.VmFactory.getVmUuid(vmIndex);

            // -1 marks a slot without a UUID. Such slots are skipped.
            if (uuid == -1) {
                return null;
            }

            return getVm(vmIndex, uuid);
        }
    }

    /**
     * @return the number of VMs supported by this JVM. This is the maximum number of VMs
     */
    private static int getMaxVms() {
        return VmNatives.getMaxVms();
    }

    /**
     * Returns the current UUID of the VM at the given index.
     *
     * @param vmIndex the index at which to get the VM
     * @return the current UUID, or -1, if the index is out of range
     */
    private static int getVmUuid(int vmIndex) {
        // An out-of-range index returns -1 without reaching the native call.
        if ((vmIndex < 0) || (vmIndex >= com.sap.vmc.core.impl.sapjvm.monitor.vm.VmFactory.getMaxVms())) {
            return -1;
        }

        return VmNatives.getVmUniqueId(vmIndex);
    }
}
