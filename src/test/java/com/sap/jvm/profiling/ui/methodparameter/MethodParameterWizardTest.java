/*
 * Creates a ModifierSpec for the static method java.util.Arrays.toString declared with an Object[]
 * parameter and a String result. It then narrows that parameter to short[]. The expression must
 * name the short[] overload, and no cast type may remain.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MethodParameterWizardTest {

    /** A short[] value is passed to Arrays.toString(short[]) as it is, not cast to Object[]. */
    @Test
    public void arrayToStringOfShortArrayKeepsItsType() {
        MethodParameterWizardModifierPage.ModifierSpec spec = new MethodParameterWizardModifierPage.ModifierSpec(
                "java.util.Arrays", "toString", "java.lang.Object[]", "java.lang.String");
        // short[] cannot be cast to Object[], so the spec has to pick the matching overload, which
        // the null cast type below confirms.
        spec.castStaticMethodParameter("short[]");
        assertEquals("java.util.Arrays.toString(short[])", spec.getExpression());
        assertNull(spec.getCastedStaticMethodParameterType());
    }
}
