/*
 * Keeps one process-wide registry of resource name element types, keyed by tag, for writing
 * elements to resource streams and reading them back. The constructor gathers the elements that
 * three factories add to a list, and init maps each element's tag to a constructor wrapper.
 * writeElement emits the tag and then lets the element write itself. readElement reads the tag
 * back and builds a new element through the stored constructor, which reads the element's own
 * fields when it takes a ResourceReader.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.presentation.resource.PresentationResourceUtil;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.util.CtorWrapper;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ResourceNameElementsHandler {
    private final ArrayList<ResourceNameElement> elements = new ArrayList<ResourceNameElement>();
    private final Map<String, ClassInfo> tagToClassInfo = new HashMap<String, ClassInfo>();

    private static ResourceNameElementsHandler theInstance;
    
    /**
     * Lazily creates the shared instance.
     */
    public static synchronized ResourceNameElementsHandler getInstance() {
        // Synchronized, so two threads calling this first cannot each build their own registry.
        if(theInstance == null) {
            theInstance = new ResourceNameElementsHandler();
        }
        
        return theInstance;
    }

    private ResourceNameElementsHandler() {
        SnapshotResouceUtil.getFactory().addElements(elements);
        PresentationResourceUtil.getFactory().addElements(elements);
        ControllerResourceUtil.getFactory().addElements(elements);
        
        init();
    }

    public String getTag(final ResourceNameElement element) {
        return element.getTag();
    }
    
    /**
    * Helper function so we don't have to know the tags of classes: Reads tag and
    * element from stream.
    * 
    * @return the element we read for that tag, or null if the tag is unknown
    */
    public ResourceNameElement readElement(final ResourceReader reader) throws IOException {
        final String tag = reader.readString();
        final ClassInfo classInfo = tagToClassInfo.get(tag);
        // An unknown tag yields null with a warning, after only the tag string has been consumed.
        if(classInfo == null) {
            Trace.warn("Could not get element for tag '%s'", tag);
            return null;
        }
        if(classInfo.needsReader) {
            // A reader-taking constructor reads what element.write wrote, so the two must agree on
            // field order.
            return (ResourceNameElement)classInfo.ctorWrapper.newInstanceWithIOException(reader);
        } else {
            return (ResourceNameElement)classInfo.ctorWrapper.newInstanceWithIOException();
        }
    }
    
    /**
     * Writes the element to stream
     */
    public void writeElement(final ResourceNameElement element, final ResourceWriter writer) throws IOException {
        // The assert runs only with assertions enabled; without them an unregistered element is
        // still written, and readElement later returns null for its tag.
        assert containsElementWithTag(element.getTag());
        
        final String tag = getTag(element);
        writer.writeString(tag);
        element.write(writer);
    }
    
    private boolean containsElementWithTag(final String tag) {
        for (ResourceNameElement e : elements) {
            if (tag.equals(e.getTag())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * iterates over list of ResourceNameElements
     * and saves their constructor in a map
     */
    private void init() {
        for (ResourceNameElement type : elements) {
            CtorWrapper ctorWrapper;
            boolean needsReader = true;
            // A constructor taking a ResourceReader is preferred; otherwise the no-argument
            // constructor is used, and the element is rebuilt without reading any bytes after its
            // tag.
            if(CtorWrapper.hasConstructor(type.getClass(), ResourceReader.class)) {
                ctorWrapper = new CtorWrapper(type.getClass(), ResourceReader.class);
            } else {
                ctorWrapper = new CtorWrapper(type.getClass());
                needsReader = false;
            }
            String tag = getTag(type);
            // Duplicate tags are caught only with assertions enabled; otherwise the later
            // element's entry replaces the earlier one.
            assert (!tagToClassInfo.containsKey(tag));
            tagToClassInfo.put(tag, new ClassInfo(ctorWrapper, needsReader));
        }
    }

    /**
     * Pairs the resolved constructor with whether it must be passed the reader.
     */
    private class ClassInfo {
        public final CtorWrapper ctorWrapper;
        public final boolean needsReader;

        public ClassInfo(CtorWrapper ctorWrapper, boolean needsReader) {
            this.ctorWrapper = ctorWrapper;
            this.needsReader = needsReader;
        }
    }
}
