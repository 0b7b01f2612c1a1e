/*
 * Gathers the distinct methods, classes and class loaders that exported data refers to, and writes
 * them to an XmlSink as definition elements. Each add call also pulls in what the object depends
 * on: a method adds its class, a class adds its loader, and a loader adds its parents and its own
 * class object, so one method can bring in a whole loader chain. exportMappingInfo writes loaders,
 * then classes, then methods, each group sorted by id. clear empties all three sets so the
 * collector can be reused.
 */
package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class MappingInfoCollector implements XMLElementConstants {
  
  /**
   * Each set holds an object at most once, as judged by its equals and hashCode.
   */
  private final HashSet<MethodObject> methodObjects;
  private final HashSet<ClassObject> classObjects;
  private final HashSet<ClassLoaderObject> classLoaders;
  
  
  public MappingInfoCollector() {
    methodObjects = new HashSet<MethodObject>();
    classObjects  = new HashSet<ClassObject>();
    classLoaders  = new HashSet<ClassLoaderObject>();
  }
  
  public void addMappingInfo(MethodObject method) {    
    // HashSet.add returns false for an object already collected, which stops the recursion at that
    // point; this keeps repeated adds cheap and ends cycles, such as a loader whose class object
    // leads back to the same loader.
    if (methodObjects.add(method)) {
      addMappingInfo(method.getMethodClass());
    }    
  }  
  
  public void addMappingInfo(ClassObject classObj) {
    if (classObjects.add(classObj)) {
      addMappingInfo(classObj.getClassLoader());
    }
  }
  
  /**
   * Example: adding a loader L that has parent P and class object C, where C's loader is P, adds
   * L, then P and P's chain, then C. P is not visited again from C because it is already in the
   * set.
   */
  public void addMappingInfo(ClassLoaderObject classLoader) {
    if (classLoaders.add(classLoader)) {
      int nrParents = classLoader.getNrOfParents();
      for (int i = 0; i < nrParents; ++i) {
        addMappingInfo(classLoader.getParent(i));          
      }
            
      ClassObject loaderClazz = classLoader.getClassObject();
      if (loaderClazz != null) {
        // don't get empty class objects
        addMappingInfo(loaderClazz);
      }      
    }
  }

  public void exportMappingInfo(XmlSink sink) {
    exportClassLoaderInfo(sink);
    exportClassInfo(sink);    
    exportMethodInfo(sink);
  }
  
  public void clear() {
    classLoaders.clear();
    classObjects.clear();
    methodObjects.clear();
  }
  
  private void exportMethodInfo(XmlSink sink) {
    // An empty group writes nothing, not even its comment.
    if (methodObjects.size() == 0) {
      return;
    }
    
    sink.writeComment("Method definitions");
    List<MethodObject> sortedMethods = new ArrayList<MethodObject>(methodObjects);
    Collections.sort(sortedMethods, new Comparator<MethodObject>() {
      public int compare(MethodObject m1, MethodObject m2) {
        long id1 = m1.getId();
        long id2 = m2.getId();
        // Compares with < and == instead of subtracting, so ids far apart cannot overflow into a
        // wrong sign; classes and loaders are ordered the same way.
        return (id1 < id2) ? -1 : ((id1 == id2) ? 0 : 1);
      }
    });
    
    for (MethodObject method : sortedMethods) {
      // class-id holds the getIndex value that is written as the id of the matching class-def.
      sink.emptyElement("method-def", 
          sink.newAttribute("id",          method.getIndex()),
          sink.newAttribute("return-type", method.getReturnType()),
          sink.newAttribute("class-id",    method.getMethodClass().getIndex()),
          sink.newAttribute("name",        method.getName()),
          sink.newAttribute("signature",   method.getSignature()));
    }    
  }
  
  private void exportClassInfo(XmlSink sink) {
    if (classObjects.size() == 0) {
      return;
    }
    
    sink.writeComment("Class definitions");
    List<ClassObject> sortedClasses = new ArrayList<ClassObject>(classObjects);
    Collections.sort(sortedClasses, new Comparator<ClassObject>() {
      public int compare(ClassObject c1, ClassObject c2) {
        long id1 = c1.getId();
        long id2 = c2.getId();
        return (id1 < id2) ? -1 : ((id1 == id2) ? 0 : 1);
      }
    });
    
    for (ClassObject classObj : sortedClasses) {          
      sink.emptyElement("class-def", 
              sink.newAttribute("id",         classObj.getIndex()),
              sink.newAttribute("name",       classObj.getName()),
              sink.newAttribute("package",    classObj.getPackageName()),
              sink.newAttribute("loader-id",  classObj.getClassLoader().getIndex()));      
    }
    
  }
  
  private void exportClassLoaderInfo(XmlSink sink) {
    if (classLoaders.size() == 0) {
      return;
    }
    
    sink.writeComment("Class loader definitions");
    List<ClassLoaderObject> sortedClassLoaders = new ArrayList<ClassLoaderObject>(classLoaders);
    Collections.sort(sortedClassLoaders, new Comparator<ClassLoaderObject>() {
      public int compare(ClassLoaderObject cl1, ClassLoaderObject cl2) {
        long id1 = cl1.getId();
        long id2 = cl2.getId();
        return (id1 < id2) ? -1 : ((id1 == id2) ? 0 : 1);
      }
    });
    
    for (ClassLoaderObject classLoader : sortedClassLoaders) {
      // A loader with no class object gets no class-id attribute. Otherwise class-id refers to a
      // class-def that exportClassInfo writes after the loaders.
      if (classLoader.getClassObject() == null) {
        // empty class object
        sink.beginElement("loader-def", 
            sink.newAttribute("id",   classLoader.getIndex()),
            sink.newAttribute("name", classLoader.getName()));    
      } else {
        sink.beginElement("loader-def", 
            sink.newAttribute("id",       classLoader.getIndex()),
            sink.newAttribute("name",     classLoader.getName()),
            sink.newAttribute("class-id", classLoader.getClassObject().getIndex()));
      }
      
      // Inside the open loader-def element, each parent is written as a parent element with its
      // index as text, then each URL as a url element, and then the element is closed.
      for (int parent = 0; parent < classLoader.getNrOfParents(); ++parent) {
        String parentId = Integer.toString(classLoader.getParent(parent).getIndex());
        sink.inlineElement("parent", parentId);  
      }
      
      for (int urlId = 0; urlId < classLoader.getNrOfURLs(); ++urlId) {
        sink.inlineElement("url", classLoader.getURLString(urlId));
      }
      sink.endElement("loader-def");
    }    
  }
  
}
