/*
 * Base for classes that read JVM structures from a dump: the constructor captures the dump's
 * symbol resolver and memory once, and subclasses turn symbol names into addresses and field
 * offsets through the two helpers, which fail through the resolver's OrFail calls.
 */
package com.sap.jvm.tools.dumps.tools.jvm;

import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.Memory;
import com.sap.jvm.tools.dumps.api.SymbolResolver;

public abstract class DumpContentHolder {
    protected final Dump dump;
    private final SymbolResolver resolver;
    protected final Memory memory;

    protected DumpContentHolder(Dump dump) {
        this.dump = dump;
        this.resolver = dump.getSymbolResolver();
        this.memory = dump.getMemory();
    }

    protected long getAddress(String symbol) throws RuntimeException {
        return resolver.getAddressOrFail(symbol);
    }

    protected int getOffset(String symbol) throws RuntimeException {
        return resolver.getOffsetOrFail(symbol);
    }
}
