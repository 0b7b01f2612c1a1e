package com.sap.jvm.impl.common.monitor.stacktrace;

/**
 * A reference to a string object together with the string's content.
 */
@Deprecated
public final class StringReferenceImpl extends ReferenceImpl {

    private final String content;

    public StringReferenceImpl(long address, TypeImpl type, boolean isReadOnly, String content) {
        super(address, type, isReadOnly);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String toString() {
        return "\"" + content + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
