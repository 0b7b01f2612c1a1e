/*
 * Action that moves keyboard focus to a given text field and selects all of its text, so that
 * typing replaces the old content.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

class TextfieldFocusAction extends AbstractAction
{
  private JTextField component;

  public TextfieldFocusAction(JTextField c)
  {
    component = c;
  }

  public void actionPerformed(ActionEvent e)
  {
    component.requestFocus();
    component.setSelectionStart(0);
    component.setSelectionEnd(component.getText().length());
  }
}
