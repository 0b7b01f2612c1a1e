/*
 * Resource name element recording two table views to compare. View A is kept by its resource name,
 * and view B by a resource id and controller id. B's title, icon key and root-first title path are
 * also stored so that B can still be described when it can't be resolved. Instances round-trip
 * through ResourceReader and ResourceWriter in a fixed field order. Both controllers are resolved
 * on demand, and I/O errors are logged and turned into null. Equality and hashing depend only on
 * B's ids.
 */
package com.sap.jvm.profiling.controller.impl.model.compare;

import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;

public class CreateCompareTableController implements ResourceNameElement {
  
  private static final String TAG = "create compare controller for typed tables";  
  
  /**
   * Resource ids within their controllers; B's id together with controllerIdB locates view B
   * through ControllerFactory.
   */
  private int resourceControllerIdA;
  private int resourceControllerIdB;
  
  private String controllerIdA;
  private String controllerIdB;

  private ResourceName resourceControllerNameA;
  
  /*
   * Below we save some of the model data even if it can be gotten by other means.
   */
  private String baseName;
  private String baseIconKey;
  /**
   * Titles from the root down to view B, captured when the element is created from live
   * controllers.
   */
  private String[] baseNamePath;

  /**
   * Leaves every reference null; calling write, hashCode, equals or the B lookup before the fields
   * are filled fails with a NullPointerException.
   */
  public CreateCompareTableController() {
	  resourceControllerIdA = 0;
	  resourceControllerIdB = 0;
	  controllerIdA = null;
	  controllerIdB = null;
	  resourceControllerNameA = null;
	  baseName = null;
	  baseIconKey = null;
	  baseNamePath = null;
  }

  public CreateCompareTableController(TableResourceController aTableResourceControllerA, TableResourceController aTableResourceControllerB) {
    resourceControllerIdA = aTableResourceControllerA.getId();
    resourceControllerIdB = aTableResourceControllerB.getId();
    controllerIdA = aTableResourceControllerA.getController().getId();
    controllerIdB = aTableResourceControllerB.getController().getId();
    resourceControllerNameA = aTableResourceControllerA.getResourceName();
    baseName = aTableResourceControllerB.getModel().getTitle();
    baseIconKey = aTableResourceControllerB.getModel().getIconKey();    
    baseNamePath = getNamePath(aTableResourceControllerB);
  }
  
  /**
   * Reads fields in exactly the order write() emits them: two ints, two strings, a resource name,
   * two strings, then the path length followed by that many strings. Changing either side alone
   * breaks stored names.
   */
  public CreateCompareTableController(ResourceReader aResourceReader) throws IOException {
	  resourceControllerIdA = aResourceReader.readInt32();
	  resourceControllerIdB = aResourceReader.readInt32();
	  controllerIdA = aResourceReader.readString();
	  controllerIdB = aResourceReader.readString();
	  resourceControllerNameA = aResourceReader.readResourceName();
	  baseName = aResourceReader.readString();
	  baseIconKey = aResourceReader.readString();
	  int pathLength = aResourceReader.readInt32();
	  baseNamePath = new String[pathLength];
	  for (int i=0; i < pathLength; i++) {
		  baseNamePath[i] = aResourceReader.readString();
	  }
  }

  public TypedTableModel getTableModelA() {
	  // The cast assumes A resolves to a TableResourceController; a null result is passed through
	  // as no model.
	  TableResourceController tableResourceController = (TableResourceController)getTableResourceControllerA();
	  if(tableResourceController == null){
		  return null;
	  }
	  return tableResourceController.getModel();
  }
  
  public TypedTableModel getTableModelB() {
	  TableResourceController tableResourceController = (TableResourceController)getTableResourceControllerB();
	  if(tableResourceController == null){
		  return null;
	  }
	  return tableResourceController.getModel();
  }
  
  public ResourceController getTableResourceControllerA() {
	try {
		// A fresh reporter is used for each lookup and finished once get returns.
		ProgressReporter reporter = new ProgressReporter();
		ResourceController result = (ResourceController) resourceControllerNameA.getResourceManager().get(resourceControllerNameA, reporter);
		reporter.finish();
		return result;
		
	} catch (IOException e) {
		Trace.error("Error while reading first table controller of comparison.", e);
		return null;
	}
  }

  public ResourceController getTableResourceControllerB() {
	  try {
		  String newControllerID = controllerIdB;
		  // When both views come from the same controller, the id is taken from the resolved
		  // controller A, so B is looked up under A's current controller id instead of the stored
		  // one.
		  if (controllerIdA.equals(controllerIdB)) {
			  // both views belong to the same controller; use its current id
			  ResourceController controllerA = getTableResourceControllerA();
			  if (controllerA == null) {
				  return null;
			  }
			  newControllerID = controllerA.getController().getId();
		  }
		  return (ResourceController) ControllerFactory.getResource(newControllerID, resourceControllerIdB);
	  }
	  catch (IOException e) {
		  Trace.error("Error while reading second table controller of comparison.", e);
		  return null;
	  }
  }

  public String getTableModelUidB() {
	  return controllerIdB + ":" + resourceControllerIdB;
  }

  public String getBaseViewName() {
	  return baseName;
  }
  
  public String[] getBaseNamePath() {
	  return baseNamePath;
  }
  
  public String getBaseViewIconKey() {
	  return baseIconKey;
  }
  
  /**
   * Only view B's ids are compared, so two elements comparing different A views against the same B
   * are equal.
   */
  public boolean equals(Object aObject) {
    if (! (aObject instanceof CreateCompareTableController))
       return false;
     
    CreateCompareTableController anotherCreateCompareTableController = (CreateCompareTableController) aObject;
    return anotherCreateCompareTableController.resourceControllerIdB == resourceControllerIdB && anotherCreateCompareTableController.controllerIdB.equals(controllerIdB);
  }
  
  public int hashCode() {
    // The toString text is constant, so only B's ids vary the hash, which keeps it consistent with
    // equals.
    int result = toString().hashCode();
    
    result = result * 59 + resourceControllerIdB;
    result = result * 59 + controllerIdB.hashCode();
    
    return result;
  }
  
  public String toString() {
    return "a compare controller for typed tables";
  }
  
  /**
   * The field order here must match the reading constructor exactly.
   */
  public void write(ResourceWriter aResourceWriter) throws IOException {
    aResourceWriter.writeInt32(resourceControllerIdA);
    aResourceWriter.writeInt32(resourceControllerIdB);
    aResourceWriter.writeString(controllerIdA);
    aResourceWriter.writeString(controllerIdB);
    resourceControllerNameA.write(aResourceWriter);
    aResourceWriter.writeString(baseName);
    aResourceWriter.writeString(baseIconKey);
    aResourceWriter.writeInt32(baseNamePath.length);
    for (int i = 0; i < baseNamePath.length; i++) {
    	aResourceWriter.writeString(baseNamePath[i]);
    }
  }    
  
  /**
   * Walks from the controller through getParent until it gets null or an IOException, which is
   * swallowed. It then reverses the list so index 0 is the root: the chain C, P, R gives ["R",
   * "P", "C"].
   */
  private static String[] getNamePath(ResourceController controller) {
	  ArrayList<String> pathToRoot = new ArrayList<String>();
	  ResourceController current = controller;
	  while (current != null) {
	    pathToRoot.add(getDisplayName(current));
	    try {
	      current = current.getParent();
	    }
	    catch (IOException e) {
	      current = null;
	    }
	  }
	  int size = pathToRoot.size();
	  String[] result = new String[size];
	  for (int i = 0; i < size; i++) {
	    // size-(i+1) moves the first title collected, the controller's own, to the last slot.
	    result[size -(i+1)] = pathToRoot.get(i);
	  }
	  return result;
  }

  private static String getDisplayName(ResourceController controller) {
    return controller.getModel().getTitle();
  }

  public String getTag() {
    return TAG;
  }

}
