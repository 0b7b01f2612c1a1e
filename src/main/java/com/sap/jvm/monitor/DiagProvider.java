package com.sap.jvm.monitor;

/**
 * A diagnostics provider must provide a {@link #getDiagnosticInfo(byte[])} method
 * returning a <code>byte[]</code> which should contain diagnostic information.<br>
 * <br>
 * The input <code>byte[]</code> which is passed into the {@link #getDiagnosticInfo(byte[])} method
 * is intended as <b>optional</b> client specific request data and may contain binary data undecoded.<br>
 * <br>
 * The return object <code>byte[]</code> which is created within the <b>
 * {@link #getDiagnosticInfo(byte[])}</b> method must be a <code>byte[]</code> and should contain the
 * binary diagnostic data.<br>
 * <br>
 * Return null if the diagnosis information could not be generated.
 * 
 * @deprecated
 */
@Deprecated
public interface DiagProvider {
    /**
     * Returns diagnostic information for a diagnosis info request.<br>
     * <br>
     * The input <code>byte[]</code> is intended as <b>optional</b> client specific request data
     * and may contain binary data undecoded.<br>
     * <br>
     * The return object must be a <code>byte[]</code> and should contain the binary
     * diagnostic data.
     * 
     * @param request
     *            Optional client specific request data. Can also be null.
     * @return The diagnosis result.
     *         Return null if the diagnosis info could not be generated.
     * @deprecated
     */
    byte[] getDiagnosticInfo(byte[] request);
}
