/*
 * Opens the declared type recorded in a variable's extended info, with array brackets stripped so
 * the element type is opened. The hierarchy subclass only switches isHierarchy().
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.model.IVariableImpl;
import com.sap.jvm.debugging.ui.model.JavaReferenceTypeImpl;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jdt.debug.core.IJavaType;

/**
 * Opens the declared type specified by an object variable.
 */
public class OpenVariableDeclaredTypeAction extends OpenVariableTypeAction
{

  /**
   * {@inheritDoc}
   */
  protected IJavaType getTypeToOpen(IDebugElement selection) throws CoreException
  {
    if (selection instanceof IVariableImpl)
    {
      IVariableImpl varImpl = (IVariableImpl)selection;
      String typeName = varImpl.getExtendedInfo().getDeclaredTypeName();
      // Pattern.quote makes "[]" match literally, and each occurrence is removed:
      // "java.lang.Object[]" becomes "java.lang.Object".
      String baseName = typeName.replaceAll(Pattern.quote("[]"), "");
      return new JavaReferenceTypeImpl(varImpl.getSapJvmDebugTarget(), baseName, "", null);
    }
    
    return null;
  }

}
