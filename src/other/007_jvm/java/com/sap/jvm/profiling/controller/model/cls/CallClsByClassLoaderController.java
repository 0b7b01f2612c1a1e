/*
 * A table controller that derives further class base controllers from its current view, and each
 * step may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.IOException;

public interface CallClsByClassLoaderController<T extends ResourceController> extends ClsBaseController<T>, TableResourceController {

    ClsBaseController getByClassLoader() throws IOException;
    
    ClsBaseController getClassLoader4SelectedClasses() throws IOException; 
   
    /**
     * Takes an array of ClassFilter values and returns a new controller narrowed by allocated
     * class.
     */
    ClsBaseController filterByAllocatedClass(ClassFilter[] filter) throws IOException;

}
