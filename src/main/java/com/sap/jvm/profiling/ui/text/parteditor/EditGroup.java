package com.sap.jvm.profiling.ui.text.parteditor;

import org.eclipse.swt.graphics.RGB;

/**
 * A part editor group composite.
 */
public interface EditGroup {

  /** 
   * Add a new internal edit part.
   * @param rgb the foreground color, which is the same color used for the edit part border. 
   *              The background is a lighter version of this color.
   */
  public EditPart addEditPart(RGB rgb);

  /** 
   * Add a new read only edit part.
   * @param string the text.
   */
  public EditPart addEditPart(String string);

  /**
   * Add a new read (or editable) edit part.
   * @param color the foreground color, which is the same color used for the edit part border. 
   *              The background is a lighter version of this color.
   */
  public EditPart addEditPart(RGB color, String text, boolean readOnly);

}
