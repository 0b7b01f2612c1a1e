/*
 * Collects the reflective constructors of CompareTableWidget, obtained through WidgetProvider,
 * into an array so callers can create compare widgets by reflection.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.compare;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class CompareWidgetProvider {
  @SuppressWarnings("rawtypes")
  public static Constructor[] getWidgets() {
    List<Constructor> result=new ArrayList<Constructor>();

    result.addAll(WidgetProvider.getConstructors(CompareTableWidget.class));
    return result.toArray(new Constructor[result.size()]);
  }


}
