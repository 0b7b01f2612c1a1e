/*
 * Names the image resources of the debugger's Swing UI as string constants, each a relative path
 * under a resources folder. The paths have no leading slash. When one is handed to
 * ImageRepository.getImage or getImageUrl, Class.getResource resolves it against ImageRepository's
 * package, which is also this package, so the files must sit in a resources folder next to these
 * classes on the classpath. Nothing here loads or checks a file, so a typo or a moved image shows
 * up only when the lookup finds no URL.
 */
package com.sap.jvm.debugging.ui.swing.icons;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers on
 * each line add nothing. The values are compile-time constants and are inlined into the classes
 * that read them, so changing a path means recompiling those classes as well.
 */
public interface IconKeys {
	/**
	 * The singular and plural keys differ by one letter but point to different files.
	 */
	public static final String ICON_BREAKPOINT             =  "resources/breakpoint.gif";
	public static final String ICON_BREAKPOINTS            =  "resources/breakpoints.gif";
	public static final String ICON_CHANGE                 =  "resources/change.gif";
	public static final String ICON_CLASS                  =  "resources/class.gif";   
	public static final String ICON_DEBUGGER_SMALL         =  "resources/debugger.gif";
	/**
	 * There are four debugger images: a GIF, two PNGs whose names carry 32 and 48, and a PNG with
	 * no size in its name. Only the file names tell them apart.
	 */
	public static final String ICON_DEBUGGER_32            =  "resources/debugger-32.png";
	public static final String ICON_DEBUGGER_48            =  "resources/debugger-48.png";
	public static final String ICON_DEBUGGER_BIG           =  "resources/debugger.png";
	public static final String ICON_DECOMPILED_CODE        =  "resources/decompiled_code.gif";
	public static final String ICON_DETAIL_FORMATTER       =  "resources/detail_formatter.gif";
	public static final String ICON_DISASSEMBLY            =  "resources/disassembly.gif";
	public static final String ICON_EXCEPTION              =  "resources/exception.gif";
	public static final String ICON_EXPRESSIONS            =  "resources/expressions.gif";
	public static final String ICON_FIELD                  =  "resources/field.gif";
	public static final String ICON_FOLDER                 =  "resources/folder.gif";
	public static final String ICON_FOLDERS                =  "resources/folders.gif";
	public static final String ICON_HIT_COUNT              =  "resources/hit_count.gif";
	public static final String ICON_IGNORE_BREAKPOINT      =  "resources/ignore_breakpoint.gif";
	public static final String ICON_JAVA_FILE              =  "resources/java_file.gif";
	public static final String ICON_LOGICAL_STRUCTURE      =  "resources/logical_structure.gif";
	public static final String ICON_LOGICAL_STRUCTURE_ADD  =  "resources/logical_structure_add.gif";
	public static final String ICON_LOGICAL_STRUCTURE_REMOVE  =  "resources/logical_structure_remove.gif";
	public static final String ICON_MONITOR_OWNED          =  "resources/monitor_owned.gif";
	public static final String ICON_MONITOR_CONTENDED      =  "resources/monitor_contended.gif";
	public static final String ICON_MONITORS               =  "resources/monitors.gif";
	/**
	 * The overlay images can serve as corner arguments of ImageRepository.createIconWithOverlay.
	 * That method draws each one at its own size against a corner of the background, so their
	 * sizes decide how much of the background they cover.
	 */
	public static final String ICON_OVERLAY_ABSTRACT       =  "resources/overlay_abstract.gif";
	public static final String ICON_OVERLAY_ADD            =  "resources/overlay_add.gif";
	/**
	 * The key's short name does not match the file name, so search by the path string when looking
	 * for the file.
	 */
	public static final String ICON_OVERLAY_BCI            =  "resources/overlay_byte_code_index.gif";
	public static final String ICON_OVERLAY_CONDITION      =  "resources/overlay_condition.gif";
	public static final String ICON_OVERLAY_DELTA          =  "resources/overlay_delta.gif";
	public static final String ICON_OVERLAY_ENTRY          =  "resources/overlay_entry.gif";
	public static final String ICON_OVERLAY_EXIT           =  "resources/overlay_exit.gif";
	public static final String ICON_OVERLAY_FINAL          =  "resources/overlay_final.gif";
	public static final String ICON_OVERLAY_REMOVE         =  "resources/overlay_remove.gif";
	public static final String ICON_OVERLAY_REPLACE        =  "resources/overlay_replace.gif";
	public static final String ICON_OVERLAY_STATIC         =  "resources/overlay_static.gif";
	public static final String ICON_OVERLAY_TYPE           =  "resources/overlay_type.gif";
	public static final String ICON_REMOVE                 =  "resources/remove.gif";
	public static final String ICON_RESUME                 =  "resources/resume.gif";
	/**
	 * The key has an underscore between its words but the file name has none; keep the literal in
	 * step with the real file name, not the key.
	 */
	public static final String ICON_STACK_FRAME            =  "resources/stackframe.gif";
	public static final String ICON_STEP_INTO              =  "resources/step_into.gif";
	public static final String ICON_STEP_MIN               =  "resources/step_min.gif";
	public static final String ICON_STEP_OUT               =  "resources/step_out.gif";
	public static final String ICON_STEP_OVER              =  "resources/step_over.gif";
	public static final String ICON_SUSPEND                =  "resources/suspend.gif";
	public static final String ICON_SUSPENSION_TYPE        =  "resources/suspension_type.gif";
	public static final String ICON_SYNTHETICS             =  "resources/synthetics.gif";
	public static final String ICON_SYSTEM_THREAD          =  "resources/system_thread.gif";
	public static final String ICON_THREAD_RUNNING         =  "resources/thread_running.gif";
	public static final String ICON_THREAD_SUSPENDED       =  "resources/thread_suspended.gif";
	public static final String ICON_THREADS                =  "resources/threads.gif";
	/**
	 * There is one image per variable kind and visibility. These are only paths, so any mapping
	 * from a variable to one of them lives in the code that reads them.
	 */
	public static final String ICON_VARIABLE_DEFAULT       =  "resources/variable_default.gif";
	public static final String ICON_VARIABLE_EXPRESSION    =  "resources/variable_expression.gif";
	public static final String ICON_VARIABLE_LOCAL         =  "resources/variable_local.gif";
	public static final String ICON_VARIABLE_PRIVATE       =  "resources/variable_private.gif";
	public static final String ICON_VARIABLE_PROTECTED     =  "resources/variable_protected.gif";
	public static final String ICON_VARIABLE_PUBLIC        =  "resources/variable_public.gif";
	public static final String ICON_VARIABLES              =  "resources/variables.gif";
	public static final String ICON_WATCHPOINT             =  "resources/watchpoint.gif";
	public static final String ICON_WATCHPOINT_READ        =  "resources/watchpoint_read.gif";
	public static final String ICON_WATCHPOINT_WRITE       =  "resources/watchpoint_write.gif";
	public static final String ICON_ZIP_FILE               =  "resources/zip_file.gif";
}
