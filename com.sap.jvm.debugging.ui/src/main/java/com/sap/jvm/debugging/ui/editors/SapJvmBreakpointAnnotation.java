/*
 * Ruler annotation for one breakpoint. Its type is the byte code type for ByteCodeBreakpoint and
 * the other type for every other class, it is never persistent, and its text is the breakpoint's
 * name. isEnabled reads the breakpoint live, and a read failure shows as disabled.
 */
package com.sap.jvm.debugging.ui.editors;

import com.sap.jvm.debugging.ui.model.AbstractSapJvmBreakpoint;
import com.sap.jvm.debugging.ui.model.ByteCodeBreakpoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.Annotation;

public class SapJvmBreakpointAnnotation extends Annotation {

	private AbstractSapJvmBreakpoint breakpoint;
	
	public SapJvmBreakpointAnnotation(final AbstractSapJvmBreakpoint breakpoint) {
		super(breakpoint instanceof ByteCodeBreakpoint?SapJvmAnnotationImageProvider.SAP_JVM_BC_ANNOTATION_TYPE : SapJvmAnnotationImageProvider.SAP_JVM_DC_ANNOTATION_TYPE, false, breakpoint.getName());
		this.breakpoint = breakpoint;
	}

	public AbstractSapJvmBreakpoint getBreakpoint() {
		return this.breakpoint;
	}

	public boolean isEnabled () {
		// Any CoreException while reading the state yields false, so the disabled image is drawn.
		try {
			return this.breakpoint.isEnabled();
		} catch (CoreException e) {
			return false;
		}
	}
}
