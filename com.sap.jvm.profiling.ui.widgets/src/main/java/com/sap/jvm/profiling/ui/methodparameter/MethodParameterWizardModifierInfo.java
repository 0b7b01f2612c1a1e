/*
 * Shows one summary line for the modifier chain: the trace type of the last valid modifier, "value
 * =", then each element of that modifier's chain expression, drawn as key text, a class or plain
 * text. Elements of the given chain index, and the first defined element, are emphasized. The line
 * is rebuilt from scratch on each recreateMethodInfo call.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.MPTDefinition;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard.MPTDefinition.ExprElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The modifier info area.
 */
public class MethodParameterWizardModifierInfo extends Composite {

  /**
   * May be replaced by setMPTDefinition; when null, recreateMethodInfo leaves the area empty.
   */
  private MPTDefinition mptDef;
  
  public MethodParameterWizardModifierInfo(Composite parent, MPTDefinition mptDef) {
    super(parent, SWT.NONE);
    this.mptDef = mptDef;
    
    setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    // The parent takes the same list background so the area blends into it.
    parent.setBackground(getBackground());
    
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    setLayout(layout);
    
  }

  public void setMPTDefinition(MPTDefinition mptDef) {
    this.mptDef = mptDef;
  }
  
  void recreateMethodInfo(int chainIdx) {
    // Old children are disposed first so repeated calls do not add more lines.
    for (Control c : getChildren()) {
      c.dispose();
    }
    if (mptDef == null) {
      return;
    }
    int lastModifierIdx = mptDef.getLastValidModifierIndex();
    Composite cmpLine = MethodParameterWizardMethodInfo.createLine(this);
    MethodParameterWizardMethodInfo.addClass(cmpLine, mptDef.getTraceType(lastModifierIdx), true, false);
    MethodParameterWizardMethodInfo.addText(cmpLine, " ");
    MethodParameterWizardMethodInfo.addText(cmpLine, "value", false, false, false);
    MethodParameterWizardMethodInfo.addText(cmpLine, " = ");
    for (ExprElement e : mptDef.getModifierChainExpression(lastModifierIdx, false)) {
      // The border is switched on before each element of the chosen chain index and reset after
      // every element.
      if (e.getModifierIndex() == chainIdx) {
        MethodParameterWizardMethodInfo.switchToBlueBorder();
      }
      if (e.isKey()) {
        MethodParameterWizardMethodInfo.addText(cmpLine, e.getValue(), true, e.getModifierIndex() == chainIdx || e.isFirstDefinedElement(), true);
      } else if (e.isClass()) {
        MethodParameterWizardMethodInfo.addClass(cmpLine, e.getValue(), true, e.getModifierIndex() == chainIdx || e.isFirstDefinedElement());
      } else {
        MethodParameterWizardMethodInfo.addText(cmpLine, e.getValue(), false, e.getModifierIndex() == chainIdx || e.isFirstDefinedElement(), false);
      }
      MethodParameterWizardMethodInfo.resetTheBlueBorder();
    }
    // Lays out again so the newly created children get positioned.
    layout();
  }
}
