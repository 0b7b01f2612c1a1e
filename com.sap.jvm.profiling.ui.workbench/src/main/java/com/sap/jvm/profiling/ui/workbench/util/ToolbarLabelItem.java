/*
 * A JFace toolbar contribution that shows one SWT Label, either text or an image, inside a wrapper
 * composite whose horizontal margin is the given spacing. The setters store the new value and also
 * update the label once createControl has made it; values set before that are applied when the
 * control is created. When an image is shown, the text serves as its tooltip.
 */
package com.sap.jvm.profiling.ui.workbench.util;

import com.sap.jvm.profiling.ui.workbench.widgets.gc.GcDetailsContentHandler;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ToolbarLabelItem extends ControlContribution {

  private String text;
  private final int spacing;
  private Image image;
  private Label label;
  /**
   * Shared by all instances; each constructor takes the next value, so contribution ids differ
   * within one run.
   */
  private static long labelId = 0;
  
  public ToolbarLabelItem(String text, int spacing) {
    super(GcDetailsContentHandler.class.getName() + (labelId++));
    this.text = text;
    this.spacing = spacing;
    this.image = null;
  }
  
  public void setImage(Image newImage) {
    this.image = newImage;
    if (label != null) {
      label.setImage(newImage);
    }
  }
  
  /**
   * When an image is set, it is applied again after the text, and the new text becomes the
   * tooltip.
   */
  public void setText(String newText) {
    this.text = newText;
    if (label != null) {
      label.setText(newText);
      if (image != null) {
        label.setImage(image);
        label.setToolTipText(text);
      }
    }
  }

  /**
   * Image variant: the tooltip is stored in text, so createControl and setText use it as the
   * tooltip.
   */
  public ToolbarLabelItem(Image image, String toolTip, int spacing) {
    super(GcDetailsContentHandler.class.getName() + (labelId++));
    this.text = toolTip;
    this.spacing = spacing;
    this.image = image;
  }

  /**
   * Returns the wrapper composite rather than the label. Its margin width is the spacing, and the
   * label fills the width while staying vertically centred.
   */
  @Override
  protected Control createControl(Composite parent) {
    Composite labelSpace = new Composite(parent, SWT.NONE);
    GridLayout layoutLabelSpace = new GridLayout();
    layoutLabelSpace.marginWidth = spacing;
    layoutLabelSpace.marginHeight = 0;
    labelSpace.setLayout(layoutLabelSpace);
    
    label = new Label(labelSpace, SWT.NONE);
    label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
    if (text != null) {
      label.setText(text);
    }
    if (image != null) {
      label.setImage(image);
      label.setToolTipText(text);
    }
    return labelSpace;
  }

}
