package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;

import java.util.HashSet;

/**
 * Collector for mapping entries for XML export
 */
public class MappingInfoCollector implements XMLElementConstants {

  /**
   * Each set deduplicates its kind. add() returning false is what ends the recursive walks below.
   */
  private final HashSet<MethodObject> methodObjects;
  private final HashSet<ClassObject> classObjects;
  private final HashSet<ClassLoaderObject> classLoaders;

  /*
   * Constructs a new collector.
   */
  public MappingInfoCollector() {
    methodObjects = new HashSet<MethodObject>();
    classObjects = new HashSet<ClassObject>();
    classLoaders = new HashSet<ClassLoaderObject>();
  }

  /**
   * Adds the specified {@link MethodObject} and recursively all referenced class loaders and classes
   * to the collection of known objects.
   * @param method The method to be added
   */
  public void addMappingInfo(MethodObject method) {
    // Only a method seen for the first time walks on to its class, so repeated calls for the same
    // method cost one set lookup.
    if(methodObjects.add(method)) {
      addMappingInfo(method.getMethodClass());
    }
  }

  /**
   * Adds the specified {@link ClassObject} and recursively all referenced class loaders to the
   * collection of known objects
   * @param classObj The class to be added
   */
  public void addMappingInfo(ClassObject classObj) {
    if(classObjects.add(classObj)) {
      addMappingInfo(classObj.getClassLoader());
    }
  }

  /**
   * Adds the specified {@link ClassLoaderObject} recursively to the collection of known objects.
   * @param classLoader The class loader to be added
   */
  public void addMappingInfo(ClassLoaderObject classLoader) {
    // A loader that is already known stops the walk here. Cycles through parents, or through a
    // loader's own class and that class's loader, therefore end.
    if(classLoaders.add(classLoader)) {
      int nrParents = classLoader.getNrOfParents();
      for(int i=0; i<nrParents; i++) {
        addMappingInfo(classLoader.getParent(i));
      }
      ClassObject loaderClazz = classLoader.getClassObject();
      // A loader without a class object is still recorded; only its class is skipped.
      // exportClassLoaderInfo writes no class-id for such a loader.
      if(loaderClazz != null) {
        addMappingInfo(loaderClazz);
      }
    }
  }

  /**
   * Exports the collected mapping information into the specified sink
   * @param sink The sink to which output should be written
   */
  public void exportMappingInfo(XmlSink sink) {
    // Loaders come first, then classes, then methods, so each class's loader-id and each method's
    // class-id refer to a definition already written. A loader's class-id may still refer to a
    // class-def that appears later.
    exportClassLoaderInfo(sink);
    exportClassInfo(sink);
    exportMethodInfo(sink);
  }

  /**
   * Clears the possessed collection of mapping objects
   */
  public void clear() {
    classLoaders.clear();
    classObjects.clear();
    methodObjects.clear();
  }

  /*
   * Exports information about the saved methods to the given sink.
   */
  private void exportMethodInfo(XmlSink sink) {
    // An empty set writes nothing, not even the section comment.
    if(methodObjects.size() == 0) {
      return;
    }
    sink.writeComment("Method definitions");
    // HashSet iteration order is unspecified, so element order within a section can differ between
    // runs with the same content.
    for(MethodObject method : methodObjects) {
      sink.emptyElement(METHOD_DEF_ELEMENT
        , sink.newAttribute(METHOD_DEF_ID_ATTRIB, method.getIndex())
        , sink.newAttribute(METHOD_DEF_RETURN_TYPE_ATTRIB, method.getReturnType())
        , sink.newAttribute(METHOD_DEF_CLASS_ID_ATTRIB, method.getMethodClass().getIndex())
        , sink.newAttribute(METHOD_DEF_NAME_ATTRIB, method.getName())
        , sink.newAttribute(METHOD_DEF_SIGNATURE_ATTRIB, method.getSignature()));
    }
  }

  /*
   * Exports information about the saved classes to the given sink.
   */
  private void exportClassInfo(XmlSink sink) {
    if(classObjects.size() == 0) {
      return;
    }
    sink.writeComment("Class definitions");
    for(ClassObject classObj : classObjects) {
      sink.emptyElement(CLASS_DEF_ELEMENT
        , sink.newAttribute(CLASS_DEF_ID_ATTRIB, classObj.getIndex())
        , sink.newAttribute(CLASS_DEF_NAME_ATTRIB, classObj.getName())
        , sink.newAttribute(CLASS_DEF_PACKAGE_ATTRIB, classObj.getPackageName())
        , sink.newAttribute(CLASS_DEF_LOADER_ID_ATTRIB, classObj.getClassLoader().getIndex()));
    }
  }

  /*
   * Exports information about the saved class loaders to the given sink.
   */
  private void exportClassLoaderInfo(XmlSink sink) {
    if(classLoaders.size() == 0) {
      return;
    }
    sink.writeComment("Class loader definitions");
    for(ClassLoaderObject classLoader : classLoaders) {
      // This condition must match the null check in addMappingInfo(ClassLoaderObject), which
      // decides whether the loader's class was collected.
      if(classLoader.getClassObject() == null) {
        sink.beginElement(CLASSLOADER_DEF_ELEMENT
          , sink.newAttribute(CLASSLOADER_DEF_ID_ATTRIB, classLoader.getIndex())
          , sink.newAttribute(CLASSLOADER_DEF_NAME_ATTRIB, classLoader.getName()));
      } else {
        sink.beginElement(CLASSLOADER_DEF_ELEMENT
          , sink.newAttribute(CLASSLOADER_DEF_ID_ATTRIB, classLoader.getIndex())
          , sink.newAttribute(CLASSLOADER_DEF_NAME_ATTRIB, classLoader.getName())
          , sink.newAttribute(CLASSLOADER_DEF_CLASS_ID_ATTRIB, classLoader.getClassObject().getIndex()));
      }
      // Parents and URLs become child elements because a loader may have several of each. Every
      // parent was collected along with this loader, so its id also has a loader-def in this
      // section.
      for(int parent=0; parent<classLoader.getNrOfParents(); parent++) {
        String parentId = Integer.toString(classLoader.getParent(parent).getIndex());
        sink.inlineElement(CLASSLOADER_DEF_PARENT_ELEMENT, parentId);
      }
      for(int urlId=0; urlId<classLoader.getNrOfURLs(); urlId++) {
        sink.inlineElement(CLASSLOADER_DEF_URL_ELEMENT, classLoader.getURLString(urlId));
      }
      sink.endElement(CLASSLOADER_DEF_ELEMENT);
    }
  }

}
