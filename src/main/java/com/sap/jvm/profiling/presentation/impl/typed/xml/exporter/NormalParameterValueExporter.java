/*
 * Writes a NormalParameterValue entry as an empty parameter-value element. The attributes depend
 * on what kind of value the entry holds. Class and method values are written as index references
 * and registered with the MappingInfoCollector so the referenced objects can be resolved. Any
 * other value is written as its display string.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml.exporter;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameter;
import com.sap.jvm.profiling.presentation.impl.typed.xml.MappingInfoCollector;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XMLElementConstants;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlSink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * XML exporter for {@link NormalParameterValue}.
 */
public class NormalParameterValueExporter implements EntryExporter, XMLElementConstants {

    @Override
    public void exportEntry(ProviderEntry entry, XmlSink sink, MappingInfoCollector mapping) {
        NormalParameterValue paramEntry = (NormalParameterValue) entry;
        // The order of the instanceof checks decides which form is written. Class parameters are
        // tested first, then method parameters, and everything else uses the display value.
        if(paramEntry.getValue() instanceof ClassParameter){
            ClassObject classObj = ((ClassParameter)paramEntry.getValue()).getValue();
            // The class object is registered with the collector, and the element then refers to it
            // only through its index in class-id.
            mapping.addMappingInfo(classObj);
            sink.emptyElement("parameter-value", 
                              sink.newAttribute("class-id", classObj.getIndex()));
        }else if(paramEntry.getValue() instanceof MethodParameter){
            // A method parameter refers to two objects: the method and its receiver class.
            MethodParameter param = (MethodParameter)paramEntry.getValue();
            MethodObject methodObj = param.getMethod();
            ClassObject receiver = param.getReceiverClass();
            // Both the method and the receiver are added to the collector before their indexes are
            // written, so each id attribute has mapping information behind it.
            mapping.addMappingInfo(methodObj);
            mapping.addMappingInfo(receiver);
            sink.emptyElement("parameter-value",
                              sink.newAttribute("method-id", methodObj.getIndex()),
                              sink.newAttribute("reciever-class-id", receiver.getIndex()));
        }else{
            // This fallback covers every value that is neither a ClassParameter nor a
            // MethodParameter. It writes the display string and registers nothing.
            String value = paramEntry.getDisplayValue();
            sink.emptyElement("parameter-value", 
                              sink.newAttribute("value", value));
        }
    }
}
