package com.sap.jvm.profiling.ui.text.parteditor;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;

/**
 * A part editor element.
 */
public interface EditPart {

  /** 
   * Return the text of this part.
   * @return the text.
   */
  public String getText();
  
  /**
   * Set the text of this part.
   * @param text the new text.
   */
  public void setText(String text);

  /**
   * This part as a whole gets read only.
   * Its background and border colors adapt to the surrounding "fixed part" text.
   * @param value true if read-only, false for read-write.
   */
  public void setReadOnly(boolean value);
  
  /**
   * Description that shows if this part is empty.
   * @param description the description text.
   */
  public void setEmptyPartDescription(String description);

  /**
   * Set focus on this part.
   */
  public void setPartFocus();

  /**
   * Add a listener for modification events of this part.
   * An event occurs on every text modification.
   * @param listener the modify listener.
   */
  public void addModifyListener(ModifyListener listener);
  
  /**
   * Remove a listener for modification events.
   * @param listener the modify listener to remove.
   */
  public void removeModifyListener(ModifyListener listener);

  /**
   * Add a listener for key events on this part.
   * @param keyListener the key listener.
   */
  public void addPartKeyListener(KeyListener keyListener);
}
