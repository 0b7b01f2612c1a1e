package com.sap.jvm.profiling.ui.viewer.models;

/**Interface to listen for a default selection of a table model.
 *
 */
public interface TableModelDefaultSelectionListener {

   /**
    * This method notifies about a default selection of an element.
    * @param row The selected row.
    */
   public void defaultSelected(int row);
}
