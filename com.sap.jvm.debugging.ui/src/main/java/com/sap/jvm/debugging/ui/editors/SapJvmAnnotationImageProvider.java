/*
 * Gives SapJvmBreakpointAnnotation instances a ruler image, picked by their annotation type id
 * (byte code or the other kind) and their current enabled state; every other annotation gets null.
 * The annotation type ids are the ones SapJvmBreakpointAnnotation sets in its constructor. The two
 * descriptor methods always return null, so images come only from getManagedImage.
 */
package com.sap.jvm.debugging.ui.editors;

import com.sap.jvm.debugging.ui.Plugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

public class SapJvmAnnotationImageProvider implements IAnnotationImageProvider {
	
	public static String SAP_JVM_BC_BREAKPOINT_MARKER = "com.sap.jvm.debugging.ByteCodeBreakpointMarker";
	public static String SAP_JVM_DC_BREAKPOINT_MARKER = "com.sap.jvm.debugging.DecompiledCodeBreakpointMarker";
	public static String SAP_JVM_BC_ANNOTATION_TYPE = "com.sap.jvm.debugging.ByteCodeBreakpointAnnotationType";
	public static String SAP_JVM_DC_ANNOTATION_TYPE = "com.sap.jvm.debugging.DecompiledCodeBreakpointAnnotationType";
	
	/**
	 * Every call reads the enabled state again, so toggling a breakpoint shows the matching image
	 * on the next redraw. A type id that matches neither constant yields null.
	 */
	public Image getManagedImage(Annotation annotation) {
		if (annotation instanceof SapJvmBreakpointAnnotation) {
			SapJvmBreakpointAnnotation sapAnnotation = (SapJvmBreakpointAnnotation)annotation;
			if (sapAnnotation.getType().equals(SAP_JVM_BC_ANNOTATION_TYPE)) {
				return Plugin.getImage(sapAnnotation.isEnabled()?"decorators/bc_breakpoint.gif" : "decorators/bc_breakpoint_dis.gif");
			} else if (sapAnnotation.getType().equals(SAP_JVM_DC_ANNOTATION_TYPE)) {
				return Plugin.getImage(sapAnnotation.isEnabled()?"decorators/dc_breakpoint.gif" : "decorators/dc_breakpoint_dis.gif");
			}
		}
		return null;
	}

	/**
	 * Returning null means no descriptor id is offered, leaving getManagedImage as the only image
	 * source.
	 */
	public String getImageDescriptorId(Annotation annotation) {
		return null;
	}

	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		return null;
	}

}
