/*
 * Icon keys for the debugging UI: each value is a resource path relative to the resources folder
 * beside ImageRepository and also the key under which DebuggingIcons stores the image.
 * DebuggingIcons registers, by reflection, every String field whose name starts with ICON, so a
 * new constant named that way is loaded automatically, while a constant without that prefix is
 * never registered. Values mix .gif and .png files; the extension must match the file on the class
 * path.
 */
package com.sap.jvm.debugging.ui.icons;

public interface IconKeys {

	// Thread Stack Decorators
	public static final String ICON_DEC_STATIC = "decorators/dec_static.gif"; //$NON-NLS-1$
	public static final String ICON_DEC_STATIC_FINAL = "decorators/dec_static_final.png"; //$NON-NLS-1$
	public static final String ICON_DEC_FINAL = "decorators/dec_final.gif"; //$NON-NLS-1$
	public static final String ICON_LOADING = "decorators/loading.gif"; //$NON-NLS-1$

	// local variable decorators
	public static final String ICON_METHOD_PACKAGE_PRIVATE = "decorators/method_package_private.gif"; //$NON-NLS-1$
	public static final String ICON_METHOD_PROTECTED = "decorators/method_protected.gif"; //$NON-NLS-1$
	public static final String ICON_METHOD_PRIVATE = "decorators/method_private.gif"; //$NON-NLS-1$
	public static final String ICON_METHOD_LOCAL = "decorators/method_local.gif"; //$NON-NLS-1$
	public static final String ICON_METHOD_PUBLIC = "decorators/method_public.gif"; //$NON-NLS-1$
	public static final String ICON_RETURN_VALUE = "decorators/return_value.gif"; //$NON-NLS-1$
	public static final String ICON_RETURN_VALUES_OPTIONS = "decorators/return_values_options.png"; //$NON-NLS-1$
	
	// bytecode breakpoints decorators
	public static final String ICON_BC_BREAKPOINT = "decorators/bc_breakpoint.gif"; //$NON-NLS-1$
	public static final String ICON_BC_BREAKPOINT_DIS = "decorators/bc_breakpoint_dis.gif"; //$NON-NLS-1$

	// decompiled code breakpoints decorators
	public static final String ICON_DC_BREAKPOINT = "decorators/dc_breakpoint.gif"; //$NON-NLS-1$
	public static final String ICON_DC_BREAKPOINT_DIS = "decorators/dc_breakpoint_dis.gif"; //$NON-NLS-1$

	// breakpoints
	public static final String ICON_BREAKPOINT = "decorators/brkp_obj.gif"; //$NON-NLS-1$
}
