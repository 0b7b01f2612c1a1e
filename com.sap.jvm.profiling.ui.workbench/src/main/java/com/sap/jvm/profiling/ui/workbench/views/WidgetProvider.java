/*
 * Maps resource controller types to the widget constructors that display them, and builds a widget
 * for a given controller. A static initializer collects constructors from eleven widget provider
 * classes. It checks that each takes two parameters, the second assignable to ResourceController,
 * and keys the map by that second type. getWidget walks the controller's class, the interfaces it
 * declares directly, and then each superclass until a registered type matches. It then calls that
 * constructor with the parent composite and the controller. getConstructors applies the same
 * parameter checks to a class's public constructors and returns them.
 */
package com.sap.jvm.profiling.ui.workbench.views;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.ui.workbench.widgets.alerts.AlertsWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.alloc.AllocationTraceWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.cls.ClsTraceWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.compare.CompareWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.gc.GcTraceWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.io.IOTraceWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.mpt.MethodParameterTraceWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.net.NetworkTraceWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.sync.SynchronizationTraceWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.tbs.PerformanceHotspotWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.thread.ThreadDumpWidgetProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.tracing.Trace;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Helper class to provide widgets for controllers.
 */
public final class WidgetProvider {

  /**
   * Keyed by the second constructor parameter type. Filled once in the static initializer and only
   * read afterwards.
   */
  private static final Map<Class<ResourceController>, Constructor<ResourceControllerViewWidget>> class2constructors = new HashMap<Class<ResourceController>, Constructor<ResourceControllerViewWidget>>();
  
  static {
    List<Constructor> constructors = new ArrayList<Constructor>();
    constructors.addAll(Arrays.asList(AllocationTraceWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(PerformanceHotspotWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(MethodParameterTraceWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(SynchronizationTraceWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(IOTraceWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(NetworkTraceWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(GcTraceWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(ClsTraceWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(ThreadDumpWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(CompareWidgetProvider.getWidgets()));
    constructors.addAll(Arrays.asList(AlertsWidgetProvider.getWidgets()));
    
    // A failed check throws from the static initializer, so the class fails to initialize and no
    // widget can be built at all.
    for (Constructor c : constructors) {
      Constructor<ResourceControllerViewWidget> typedConstructor = (Constructor<ResourceControllerViewWidget>)c;
      Class<?>[] params = typedConstructor.getParameterTypes();
      if (params.length != 2) {
        Trace.error("Incorrect number of arguments: " + params.length);
        throw new IllegalStateException("Incorrect number of arguments: " + params.length);
      }
      
      // Only the second parameter is checked here; getWidget passes the parent composite as the
      // first argument without this check.
      if (!ResourceController.class.isAssignableFrom(params[1])) {
        Trace.error("Incorrect parameter type: " + params[1]);
        throw new IllegalStateException("Incorrect parameter type: " + params[1]);
      }
      
      Class<ResourceController> typedClazz = (Class<ResourceController>)params[1];
      
      // Duplicate controller types are caught only when assertions are enabled; otherwise put
      // replaces the earlier entry and the provider listed later wins.
      assert !class2constructors.containsKey(typedClazz);
      
      class2constructors.put(typedClazz, typedConstructor);
    }
  }
  
  /**
   * Returns null, after tracing an error, when no registered type matches or the constructor call
   * fails.
   */
  public static ResourceControllerViewWidget getWidget(Composite parent, ResourceController<?> controller) {
    Constructor<ResourceControllerViewWidget> constructor = null;
    Class<?> clazz = controller.getClass();
    
    // Lookup order for a controller C extends B implements I: C, then I, then B, then B's declared
    // interfaces, up to Object. Only directly declared interfaces are checked, not their
    // super-interfaces.
    do{
      constructor = class2constructors.get(clazz);
      
      if (constructor != null) {
        break;
      }
      //check sub interfaces to current class if present -> useful if a controller is a subtype of the type 
      //we are actually looking for
      for (Class c : clazz.getInterfaces()) {
        
        constructor = class2constructors.get(c);
        
        if (constructor != null) {
          break;
        }
      }
      
      if (constructor != null) {
        break;
      }
      
      // Object's superclass is null, which ends the loop when nothing matched.
      clazz = clazz.getSuperclass();
      
    } while (clazz != null);
    
    if (constructor == null) {
      Trace.error("No widget found for controller of type " + controller.getClass().getName());
      return null;
    }
    
    try {
      // An exception thrown inside the widget constructor arrives wrapped as
      // InvocationTargetException and is only traced.
      return constructor.newInstance(parent, controller);
    } catch (IllegalArgumentException e) {
      Trace.error(e.getMessage(), e);
    } catch (InstantiationException e) {
      Trace.error(e.getMessage(), e);
    } catch (IllegalAccessException e) {
      Trace.error(e.getMessage(), e);
    } catch (InvocationTargetException e) {
      Trace.error(e.getMessage(), e);
    }
    
    // Reached only when a constructor was found but creating the widget failed.
    Trace.error("No widget found for controller of type " + controller.getClass().getName());
    
    return null;
  }
  
  /**
   * Class.getConstructors returns public constructors only. Throws IllegalArgumentException if
   * there are none or if any of them does not have two parameters with a
   * ResourceController-assignable second one.
   */
  public static List<? extends Constructor> getConstructors(Class<?> clazz) {
    Constructor[] constructors = clazz.getConstructors();
    //ensure that the there is at least one constructor
    if (constructors.length == 0) {
      Trace.error("Class " + clazz.getName() + " does not have a proper widget constructor");
      throw new IllegalArgumentException("Class " + clazz.getName() + " does not have a proper widget constructor");
    }
    
    //ensure that every of the constructors is suited for widgets
    //a suited constructor has exactly two parameters:
    //1. is a subclass of composite
    //2. is a subclass of resourcecontroller
    for (Constructor c : constructors) {
      Class[] params = c.getParameterTypes();
      if (params.length != 2) {
        Trace.error("Constructor of class " + clazz.getName() + " has incorrect number of arguments: " + params.length);
        throw new IllegalArgumentException("Constructor of class " + clazz.getName() + " has incorrect number of arguments: " + params.length);
      }
      
      if (!ResourceController.class.isAssignableFrom(params[1])) {
        Trace.error("Constructor of class " + clazz.getName() + " has incorrect parameter type: " + params[1]);
        throw new IllegalArgumentException("Constructor of class " + clazz.getName() + " has incorrect parameter type: " + params[1]);
      }
    }
    
    // Arrays.asList gives a fixed-size list backed by the constructor array.
    return Arrays.asList(constructors);
  }  
}
