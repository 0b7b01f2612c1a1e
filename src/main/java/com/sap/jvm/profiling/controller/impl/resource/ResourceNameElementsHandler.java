/*
 * Keeps one shared registry that maps tags to the element classes used in resource names,
 * collected from three factories. For each class it records a constructor: one taking a
 * ResourceReader when the class declares it, otherwise a no-argument one. Writing an element
 * stores its tag followed by its own data. Reading takes the tag, looks up the constructor and
 * builds the element from the reader when needed.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.presentation.resource.PresentationResourceUtil;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.util.AccessibleObjectWrapper;
import com.sap.jvm.profiling.util.CtorWrapper;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ResourceNameElementsHandler {
    
    private static AccessibleObjectWrapper.SetAccessibleHook setAccessibleHook = (AccessibleObject accessibleObject) -> {
        if (!accessibleObject.isAccessible()) {
            accessibleObject.setAccessible(true);
        }
    };
    
    private final ArrayList<ResourceNameElement> elements = new ArrayList<>();
    private final Map<String, ClassInfo> tagToClassInfo = new HashMap<>();
    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still build
     * only one instance.
     */
    private static ResourceNameElementsHandler theInstance;

    public static synchronized ResourceNameElementsHandler getInstance() {
        if (theInstance == null) {
            theInstance = new ResourceNameElementsHandler();
        }
        return theInstance;
    }

    /**
     * All factories must have added their elements before init runs, because init builds the tag
     * map only from the list as it stands then.
     */
    private ResourceNameElementsHandler() {
        
        // Add here the resource elements required for writing and reading
        SnapshotResouceUtil.getFactory().addElements(this.elements);
        PresentationResourceUtil.getFactory().addElements(this.elements);
        ControllerResourceUtil.getFactory().addElements(this.elements);

        init();
    }

    /**
     * @param element attention must have tag definition
     */
    public String getTag(ResourceNameElement element) {
        return element.getTag();
    }

    /**
     * A tag with no registered class is logged and yields null, so callers must handle a null
     * element. In that case the element's own data is left unread in the stream.
     */
    public ResourceNameElement readElement(ResourceReader reader) throws IOException {
        String tag = reader.readString();
        ClassInfo classInfo = tagToClassInfo.get(tag);
        if(classInfo == null) {
            Trace.warn(() -> "Could not get element for tag '" + tag + "'");
            return null;
        }
        if(!classInfo.needsReader) {
            return (ResourceNameElement) classInfo.ctorWrapper.newInstanceWithIOException();    
        } else {
            return (ResourceNameElement) classInfo.ctorWrapper.newInstanceWithIOException(reader);
        }
    }
    
    public void writeElement(ResourceNameElement element, ResourceWriter writer) throws IOException {
        // The assert only runs when assertions are enabled; otherwise an unknown tag is written
        // anyway and reads back as null.
        assert(containsElementWithTag(element.getTag()));
        String tag = getTag(element);
        writer.writeString(tag);
        element.write(writer);
    }

    private boolean containsElementWithTag(String tag) {
        for (ResourceNameElement e : this.elements) {
            if (tag.equals((e).getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A class that has a ResourceReader constructor gets its data from the stream. Any other class
     * is created with a no-argument constructor and reads nothing.
     */
    private void init() {
        for (ResourceNameElement type : this.elements) {
            
            boolean needsReader = true;
            CtorWrapper ctorWrapper;
            if(CtorWrapper.hasConstructor(type.getClass(), ResourceReader.class)) {
                ctorWrapper = new CtorWrapper(type.getClass(), setAccessibleHook, ResourceReader.class);    
            } else {
                ctorWrapper = new CtorWrapper(type.getClass(), setAccessibleHook);
                needsReader = false;
            }
            
            String tag = getTag(type);
            // With assertions disabled, a duplicate tag silently replaces the earlier class, so
            // the last class registered for that tag is the one used.
            assert(!this.tagToClassInfo.containsKey(tag));
            tagToClassInfo.put(tag, new ClassInfo(ctorWrapper, needsReader));
        }
    }
    
    /**
     * Records how to instantiate one element class and whether its constructor needs the reader.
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
