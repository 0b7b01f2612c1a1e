package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.vm.Vm;

/**
 * An instance of this class represents a java virtual machine factory. It is used to get the current Java virtual
 * machine.
 */
public class VmFactory extends com.sap.jvm.monitor.vm.VmFactory {
    /**
     * Return the number of VMs which are supported.
     *
     * @return the number of supported VMs.
     */
    private static int getMaxVms() {
        return VmNatives.getMaxVms0();
    }

    /**
     * Gets the UUID of the VM at index <code>vmIndex</code>. Returns -1 if the index is out of range.
     *
     * @param vmIndex The index of VM targeted by the call
     * @return The UUID of the requested VM.
     */
    private static int getVmUuid(final int vmIndex) {
        // -1 means the index is out of range. getVmWithVmIndex also treats a native result of -1
        // as no valid VM.
        int result = -1;

        if (vmIndex >= 0 && vmIndex < getMaxVms()) {
            result = VmNatives.getVmUniqueId0(vmIndex);
        }

        return result;
    }

    public static class VmFactoryDelegateImpl implements com.sap.jvm.monitor.vm.VmFactory.VmFactoryDelegate {

        /**
         * Gets the VM associated with the specified index string representation.
         *
         * @param encodedVmHandle The string representation of the VM handle.
         * @return The VM instance associated with the specified index.
         */
        public Vm decode(final String encodedVmHandle) {
            Vm vm = null;

            // The expected format is 8 hex digits of index, then '-', then a hex unique id. For
            // example, "0000000a-1f" gives index 10 and id 31. A length of at least 10 guarantees
            // at least one id digit. A null handle throws NullPointerException.
            if (encodedVmHandle.length() >= 10 && encodedVmHandle.charAt(8) == '-') {
                String vmIndexPart = encodedVmHandle.substring(0, 8);
                String uniqueIdPart = encodedVmHandle.substring(9);

                int vmIndex, vmUniqueId;
                try {
                    // Values above 7fffffff fail to parse and return null. The parsed index is not
                    // checked against getMaxVms().
                    vmIndex = Integer.parseInt(vmIndexPart, 16);
                    vmUniqueId = Integer.parseInt(uniqueIdPart, 16);
                } catch (NumberFormatException e) {
                    return null;
                }
                vm = getVm(vmIndex, vmUniqueId);
            }

            return vm;
        }

        /**
         * Gets the VM associated with the specified VM index and UUID.
         *
         * @see com.sap.jvm.monitor.vm.Vm
         * @param vmIndex The VM index.
         * @param vmUniqueId The VM UUID.
         * @return The VM instance associated with the specified index and UUID.
         */
        protected Vm getVm(final int vmIndex, final int vmUniqueId) {
            return new VmImpl(vmIndex, vmUniqueId);
        }

        /**
         * Gets the VM associated with the specified VM index. The returned Vm object is the same as that from <code>{@link
         * #getVm(int vmIndex, int vmUniqueId)}</code>, except that we find the current UUID for the VM for you.
         *
         * @param vmIndex The VM index.
         * @return The VM instance associated with the specified index, or null if there is no valid VM at it.
         */
        private Vm getVmWithVmIndex(final int vmIndex) {
            Vm vm = null;

            // A VM is returned only if the index is in range, the native side reports it valid,
            // and it has a unique id other than -1.
            if (vmIndex >= 0 && vmIndex < getMaxVms()) {
                if (VmNatives.isVmIndexValid0(vmIndex)) {
                    int vmUniqueId = getVmUuid(vmIndex);
                    if (vmUniqueId != -1) {
                        vm = getVm(vmIndex, vmUniqueId);
                    }
                }
            }

            return vm;
        }

        /**
         * Gets the current Java virtual machine. That is the VM instance that the instance of this class is running in.
         *
         * @return The VM instance corresponding to the VM the class is running in.
         */
        public VmImpl getCurrentVm() {
            // The current index is not validated here. If it is out of range, the VM is built with
            // id -1.
            int vmIndex = VmNatives.getCurrentVmIndex0();
            int vmUniqueId = getVmUuid(vmIndex);
            return new VmImpl(vmIndex, vmUniqueId);
        }

        /**
         * Gets all Java virtual machines supported by this class factory.
         *
         * @return An array of all supported VMs
         */
        public Vm[] getAllVms() {
            int max = getMaxVms();
            int index = 0;

            /* Allocate room for the highest possible number of VMs */
            Vm rawVms[] = new VmImpl[max];

            /* get any valid VMs. */
            for (int i = 0; i < max; i++) {
                // Each index is checked on its own, so the result reflects the VMs that were valid
                // at the moment each one was queried.
                Vm actVm = getVmWithVmIndex(i);
                if (actVm != null) {
                    rawVms[index++] = actVm;
                }
            }

            /* Return an array of the correct size */
            Vm vms[] = new Vm[index];
            System.arraycopy(rawVms, 0, vms, 0, index);

            return vms;
        }
    }

}
