/*
 * Holds one method parameter tracing specification and converts it to and from its standalone wire
 * form. read and write use the same field order: offset, name, description, method, index, include
 * type, modifier count, modifiers and parameter type. The index, include type and count are single
 * bytes. The combined sampling and tracing response builds these objects from its own layout and
 * reads them back through the getters.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MethodParameterSpecImpl implements MethodParameterSpec {
    
    private final int offset;
    private final String name;
    private final String description;
    private final String method;
    private final int index;
    private final MethodParameterIncludeType includeType;
    private final ArrayList<String> modifiers;
    private final String parameterType;
    
    public static MethodParameterSpecImpl read(ResourceReader reader) throws IOException {
        int offset = reader.readInt32();
        String specName = reader.readString();
        String description = reader.readString();
        String method = reader.readString();
        // Index and modifier count are single bytes here, unlike the int32 index in the combined
        // response's layout.
        int index = reader.readInt8();
        byte includeType = reader.readInt8();
        int nrOfModifiers = reader.readInt8();
        List<String> modifiers = new ArrayList<String>();
        for (int i = 0; i < nrOfModifiers; i++) {
            modifiers.add(reader.readString());
        }
        String parameterType = reader.readString();
        
        return new MethodParameterSpecImpl(offset, specName, description, method, index, MethodParameterIncludeType.get(includeType), modifiers, parameterType);
    }
    
    public MethodParameterSpecImpl(
            int offset,
            String name,
            String description, 
            String method, 
            int index,
            MethodParameterIncludeType includeType,
            List<String> modifiers,
            String parameterType) {
        // This is checked only when assertions are enabled, and values down to -2 are accepted.
        assert index >= -2;
        
        this.offset = offset;
        this.name = name;
        this.description = description;
        this.method = method;
        this.index = index;
        this.includeType = includeType;
        // Copied so that later changes to the caller's list do not reach this spec.
        this.modifiers = new ArrayList<String>(modifiers);
        this.parameterType = parameterType;
    }
    
    public int getOffset() {
        return offset;
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getDescription() {
        return description;
    }
    
    @Override
    public int getIndex() {
        return index;
    }
    
    @Override
    public String getMethod() {
        return method;
    }
    
    @Override
    public List<String> getModifiers() {
        // Returns a fresh copy on each call, so the stored list cannot be changed from outside.
        return new ArrayList<String>(modifiers);
    }
    
    @Override
    public MethodParameterIncludeType getIncludeType() {
        return includeType;
    }
    
    @Override
    public String getParameterType() {
        return parameterType;
    }
    
    public void write(PacketResourceWriter writer) throws IOException {
        // When no packet is open, the spec writes itself as a whole packet. Otherwise it is
        // appended to the packet the caller already opened, and that packet is left open.
        boolean finalized = writer.isFinalized();
        if (finalized) {
            writer.initializePacket((short) 412);
        }
        
        writer.writeInt32(offset);
        writer.writeString(name);
        writer.writeString(description);
        writer.writeString(method);
        writer.writeInt8(index);
        writer.writeInt8(includeType.getType());
        writer.writeInt8(modifiers.size());
        for (int i = 0; i < modifiers.size(); i++) {
            writer.writeString(modifiers.get(i));
        }
        writer.writeString(parameterType);
        
        if (finalized) {
            writer.finalizePacket();
        }
    }
}
