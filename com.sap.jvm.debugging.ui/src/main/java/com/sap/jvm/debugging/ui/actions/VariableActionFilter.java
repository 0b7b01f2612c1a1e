/*
 * Decides whether debug-view actions apply to a variable, by comparing its declared and concrete
 * type names with a set of primitive names. testAttribute knows three attribute name/value pairs
 * and returns false for any other target, name or value.
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.model.IVariableImpl;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.ui.IActionFilter;

public class VariableActionFilter implements IActionFilter {

    /**
     * Besides the eight primitive keywords, the set holds "null", so a declared type of "null"
     * also counts as primitive.
     */
    private static final Set<String> fgPrimitiveTypes = initPrimitiveTypes();
    
    private static Set<String> initPrimitiveTypes() {
        Set<String> set= new HashSet<String>(8);
        set.add("short"); //$NON-NLS-1$
        set.add("int"); //$NON-NLS-1$
        set.add("long");  //$NON-NLS-1$
        set.add("float"); //$NON-NLS-1$
        set.add("double");//$NON-NLS-1$
        set.add("boolean");//$NON-NLS-1$
        set.add("byte");//$NON-NLS-1$
        set.add("char");//$NON-NLS-1$
        set.add("null");
        return set;
    }
    
    private boolean isPrimitive(String type) {
        return fgPrimitiveTypes.contains(type);
    }

    public boolean testAttribute(Object target, String name, String value) {        
        if (target instanceof IVariableImpl) {
            IVariableImpl var = (IVariableImpl) target;
            if (name.equals("VariableActionFilter")) { //$NON-NLS-1$
                if (value.equals("isValidForDetailFormatter")) { //$NON-NLS-1$
                    return !isPrimitive(var.getExtendedInfo().getDeclaredTypeName());
                }
            } else if (name.equals("PrimitiveVariableActionFilter")) {
                if (value.equals("isNotPrimitive")) {
                    String baseType = var.getExtendedInfo().getDeclaredTypeName();              
                    // Removes every "[]" so arrays of primitives count as primitive: "int[][]"
                    // becomes "int" and the test returns false. Pattern.quote is needed because
                    // brackets are regex syntax.
                    return !isPrimitive(baseType.replaceAll(Pattern.quote("[]"), ""));                        
                }
            } else if (name.equals("ConcreteVariableActionFilter")) { //$NON-NLS-1$
                if (value.equals("isConcrete")) {
                    String baseType = var.getExtendedInfo().getDeclaredTypeName();
                    baseType = baseType.replaceAll(Pattern.quote("[]"), ""); //$NON-NLS-1$ //$NON-NLS-2$                
                    String concreteType = var.getExtendedInfo().getConcreteTypeName();
                    concreteType = concreteType.replaceAll(Pattern.quote("[]"), ""); //$NON-NLS-1$ //$NON-NLS-2$                    
                    // Both names are compared without array brackets: declared
                    // "java.lang.Object[]" with concrete "java.lang.String[]" gives true, and
                    // identical names give false.
                    return !baseType.equals(concreteType);  
                }
            }
        }        
        return false;
    }
}
