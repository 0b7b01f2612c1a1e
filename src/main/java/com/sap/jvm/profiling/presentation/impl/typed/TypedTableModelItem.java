package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.table.TableModelItem;

public final class TypedTableModelItem implements TableModelItem, Cloneable {
  
  /**
   * Bit 0 holds the selection flag and the bits above it hold the id.
   */
  private int idAndSelection;
  
  /**
   * Create a new item that represents row 'id'
   * @param id the id
   */
  public TypedTableModelItem(int id) {
    // The id must fit in 31 bits. For example, id 5 is stored as 10, which means unselected.
    idAndSelection = id << 1;
  }
  
  /**
   * Copy constructor
   * @param toCopy the object to copy
   */
  public TypedTableModelItem(TypedTableModelItem toCopy) {
    idAndSelection = toCopy.idAndSelection;
  }
  
  /**
   * Get the id
   * @return the id
   */
  public int getId() {
    // The unsigned shift recovers ids of 2^30 and above, which are stored as negative ints. For
    // example, Integer.MIN_VALUE yields 2^30.
    return idAndSelection >>> 1;
  }

  /**
   * Get the selection state
   * @return the selection state
   */
  public boolean isSelected() {
    return (idAndSelection & 1) != 0;
  }

  /**
   * Set the selection state
   * @param selected the new selection state
   */
  public void setSelected(boolean selected) {
    if (selected) {
      idAndSelection |= 1;
    } else {
      idAndSelection &= ~1;
    }
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || !(obj instanceof TypedTableModelItem)) return false;
    // The selection bit takes part in equality and the hash, so a row is unequal to the same row
    // with the other selection state.
    return ((TypedTableModelItem)obj).idAndSelection == idAndSelection;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    return idAndSelection;
  }
}
