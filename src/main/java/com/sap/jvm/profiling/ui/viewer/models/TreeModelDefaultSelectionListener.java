package com.sap.jvm.profiling.ui.viewer.models;

/**Interface to listen for a default selection of a model.
 *
 */
public interface TreeModelDefaultSelectionListener {

   /**
    * This method notifies about a default selection of an element.
    * @param element The element.
    */
   public void defaultSelected(Object element);
}
