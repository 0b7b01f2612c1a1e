/*
 * Describes a named, grouped set of column indices with display text, icon and tool tip, plus
 * disabled and always-active flags. Both flags start false and are set only through getDisabled
 * and getAlwaysActive, which return new instances instead of changing this one.
 */
package com.sap.jvm.profiling.presentation.typed;

import java.util.Arrays;

public final class VisibilitySet
{
  private final String id;
  private final String displayName;
  private final String groupId;
  private final String iconName;
  private final String toolTip;
  private final int[] columns;
  private final boolean isDisabled;
  private final boolean isAlwaysActive;
  
  
  /**
   * Unboxes the varargs Integer columns into a primitive array one by one, so a null element
   * throws NullPointerException here, and passing no columns gives an empty array.
   */
  public VisibilitySet(String id, String groupId, String displayName, String iconName, String toolTip, Integer... columns)
  {
    this.id = id;
    this.groupId = groupId;
    this.displayName = displayName;
    this.iconName = iconName;
    this.toolTip = toolTip;
    this.columns = new int[columns.length];
    isDisabled = false;
    isAlwaysActive = false;
    
    for(int i = 0; i < columns.length; i++) {
      this.columns[i] = columns[i];
    }
  }

  /**
   * Copy constructor behind the flag methods; the new instance shares the same columns array
   * object as other.
   */
  private VisibilitySet(VisibilitySet other, boolean isDisabled, boolean isAlwaysActive)
  {    
    this.id = other.id;
    this.displayName = other.displayName;
    this.groupId = other.groupId;
    this.iconName = other.iconName;
    this.toolTip = other.toolTip;
    this.columns = other.columns;
    this.isDisabled = isDisabled;
    this.isAlwaysActive = isAlwaysActive;
  }

  public String getId()
  {
    return id;
  }
  
  public String getDisplayName()
  {
    return displayName;
  }
  
  public String getGroupId()
  {
    return groupId;
  }
  
  public String getIconName()
  {
    return iconName;
  }
  
  public String getToolTip()
  {
    return toolTip;
  }
  
  public int[] getColumns()
  {
    return columns;
  }
  
  public boolean isDisabled()
  {
    return isDisabled;
  }
  
  public boolean isAlwaysActive()
  {
    return isAlwaysActive;
  }
  
  /**
   * Keeps the current always-active flag, so getDisabled().getAlwaysActive() yields an instance
   * with both flags true.
   */
  public VisibilitySet getDisabled() {
    return new VisibilitySet(this, true, isAlwaysActive);
  }
  
  public VisibilitySet getAlwaysActive() {
    return new VisibilitySet(this, isDisabled, true);
  }

  /**
   * Prints one labelled field per line; columns go through Arrays.toString, so indices 0 and 2
   * print as "[0, 2]".
   */
  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder("VisibilitySet" + "\n");
    
    result.append("Id            : " + id          + "\n");
    result.append("Group Id      : " + groupId     + "\n");
    result.append("Icon Name     : " + iconName    + "\n");
    result.append("Tool Tip      : " + toolTip     + "\n");
    result.append("Disabled      : " + isDisabled  + "\n");
    result.append("Always Active : " + isAlwaysActive  + "\n");
    result.append("Columns       : " + Arrays.toString(columns) + "\n");
    
    return result.toString();
  }
}
