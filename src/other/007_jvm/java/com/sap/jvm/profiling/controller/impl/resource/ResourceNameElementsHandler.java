/*
 * Maps resource name elements to string tags so they can be written and rebuilt later. The
 * constructor gathers prototype elements from three factories, and init then inspects each
 * prototype's class by reflection a single time. For each tag it records a constructor that takes
 * a ResourceReader if the class has one, and a no-argument constructor otherwise. writeElement
 * writes the tag followed by the element's own data. readElement reads a tag and builds a new
 * instance, passing the reader only when the recorded constructor takes it.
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

public final class ResourceNameElementsHandler
{
  public ResourceNameElementsHandler()
  {
    SnapshotResouceUtil.getFactory().addElements(elements);
    PresentationResourceUtil.getFactory().addElements(elements);
    ControllerResourceUtil.getFactory().addElements(elements);
    // init must run after the factories have filled elements, because it builds the tag map only
    // from what the list holds at that moment.
    init();
  }
  private final ArrayList<ResourceNameElement> elements = new ArrayList<ResourceNameElement>();
  private final Map<String, ClassInfo> tagToClassInfo = new HashMap<String, ClassInfo>();

  public String getTag(ResourceNameElement element)
  {
    return element.getTag();
  }

  public ResourceNameElement readElement(ResourceReader reader) throws IOException
  {
    final String tag = reader.readString();
    ClassInfo classInfo = tagToClassInfo.get(tag);
    if (classInfo == null) {
      Trace.warn("Could not get element for tag '%s'", tag);
      // An unknown tag yields null rather than an exception, so callers must handle null.
      return null;
    } else if (!classInfo.needsReader) {
      return (ResourceNameElement)classInfo.ctorWrapper.newInstanceWithIOException();
    } else {
      return (ResourceNameElement)classInfo.ctorWrapper.newInstanceWithIOException(reader);
    }
  }

  public void writeElement(ResourceNameElement element, ResourceWriter writer) throws IOException
  {
    assert containsElementWithTag(element.getTag());
    final String tag = getTag(element);
    // The tag has to come before the element's data because readElement reads it first to choose
    // the constructor.
    writer.writeString(tag);
    element.write(writer);
  }

  private boolean containsElementWithTag(String tag)
  {
    for(ResourceNameElement e : elements)
      if (tag.equals(e.getTag()))
        return true;
    return false;
  }

  private void init() {
    for (ResourceNameElement type : elements) {
      boolean needsReader = true;
      CtorWrapper ctorWrapper;
      // A class with both constructors gets the reader one, so needsReader stays true for it.
      if (CtorWrapper.hasConstructor(type.getClass(), ResourceReader.class)) {
        ctorWrapper = new CtorWrapper(type.getClass(), ResourceReader.class);
      } else {
        ctorWrapper = new CtorWrapper(type.getClass());
        needsReader = false;
      }

      final String tag = getTag(type);
      // With assertions disabled, a duplicate tag silently replaces the earlier mapping.
      assert !tagToClassInfo.containsKey(tag);
      tagToClassInfo.put(tag, new ClassInfo(ctorWrapper, needsReader));
    }
  }

  /**
   * <p>Internal Helper Class to do the Reflection Work just once</p>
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
