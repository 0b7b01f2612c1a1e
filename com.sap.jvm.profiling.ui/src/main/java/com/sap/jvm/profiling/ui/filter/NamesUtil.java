/*
 * Builds the text labels of JDT methods used by the profiling filters. getMethodLabel appends the
 * owner, the name, the parameter types and the return type as the flags select, and it passes
 * every type signature through getTypeName, which erases generics and then shortens or resolves
 * the name. Model errors are traced at debug level only, so the buffer keeps whatever was appended
 * before the failure.
 */
package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.tracing.Trace;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.ui.JavaElementLabels;

/**
 * Labels of Java methods as the profiling filters use them, e.g.
 * "a.b.C.foo(java.lang.String, int) : void". The flags are those of {@link JavaElementLabels}.
 */
@SuppressWarnings("restriction")
public final class NamesUtil {

	private NamesUtil() {
	}

	/**
	 * Appends the label of a method to the buffer.
	 * 
	 * @param method - the method
	 * @param objType - the type to name as the method's owner; null for the declaring type
	 * @param flags - JavaElementLabels.M_FULLY_QUALIFIED, M_PARAMETER_TYPES and M_APP_RETURNTYPE
	 *            are evaluated
	 * @param buf - the buffer to append to
	 * @param simpleTypes - true to give parameter and return types by their simple names
	 */
	public static void getMethodLabel(IMethod method, IType objType, long flags, StringBuffer buf, boolean simpleTypes) {
		IType declaringType = method.getDeclaringType();
		try {
			if ((flags & JavaElementLabels.M_FULLY_QUALIFIED) != 0) {
				// objType lets a label name a type through which the method is reached instead of
				// the one that declares it.
				IType owner = objType != null ? objType : declaringType;
				buf.append(owner.getFullyQualifiedName('.')).append('.');
			}
			buf.append(method.getElementName());
			if ((flags & JavaElementLabels.M_PARAMETER_TYPES) != 0) {
				buf.append('(');
				String[] types = method.getParameterTypes();
				for (int i = 0; i < types.length; i++) {
					if (i > 0) {
						buf.append(", ");
					}
					// Parameter types are always resolved against the declaring type, even when
					// objType names another owner.
					buf.append(getTypeName(types[i], declaringType, simpleTypes));
				}
				buf.append(')');
			}
			// Constructors get no return type; isConstructor may throw JavaModelException, which
			// is caught below.
			if ((flags & JavaElementLabels.M_APP_RETURNTYPE) != 0 && !method.isConstructor()) {
				buf.append(" : ").append(getTypeName(method.getReturnType(), declaringType, simpleTypes));
			}
		} catch (JavaModelException e) {
			// At this point the buffer may hold a partial label, e.g. "a.b.C.foo(" if a parameter
			// type failed to resolve.
			Trace.debug(e, "Cannot build the label of method " + method.getElementName());
		}
	}

	public static boolean isConstructor(IMethod method) {
		try {
			return method.isConstructor();
		} catch (JavaModelException e) {
			Trace.debug(e, "Cannot determine whether " + method.getElementName() + " is a constructor");
			// A method whose model cannot be read counts as no constructor.
			return false;
		}
	}

	private static String getTypeName(String signature, IType declaringType, boolean simple) throws JavaModelException {
		// Erasure drops type arguments, so "Ljava.util.List<Ljava.lang.String;>;" becomes
		// "Ljava.util.List;".
		String erasure = Signature.getTypeErasure(signature);
		if (simple) {
			// e.g. java.lang.String becomes String; no resolution is needed because the package is
			// dropped anyway.
			return Signature.getSimpleName(Signature.toString(erasure));
		}
		// source methods name their types as written; resolve them in the declaring type
		String resolved = JavaModelUtil.getResolvedTypeName(erasure, declaringType);
		// A null result means the name could not be resolved, and the signature's own text,
		// possibly unqualified, is used instead.
		if (resolved == null) {
			return Signature.toString(erasure);
		}
		// the resolved name is that of the element type
		StringBuilder name = new StringBuilder(resolved);
		// e.g. for a String[][] parameter the resolved name is "java.lang.String" and the array
		// count is 2, giving "java.lang.String[][]".
		for (int i = Signature.getArrayCount(erasure); i > 0; i--) {
			name.append("[]");
		}
		return name.toString();
	}
}
