/*
 * Maps symbolic constant names to relative image paths, each a folder name, a slash, a file name
 * and a .gif or .png extension, so code that shows an image can name it by a constant instead of
 * repeating a string literal. Every member is a field of an interface, so each is implicitly
 * public, static and final, and each is a compile-time constant String. Banner comments group the
 * constants by folder, but the folder a path points into comes only from the prefix inside the
 * value itself. One entry is an alias that reuses another constant rather than holding a literal
 * of its own.
 */
package com.sap.jvm.profiling.icons;

/**
 * Interface to hold all keys referencing icon paths.
 */
public interface IconKeys {
	
/*
 * -----------------------------------------------------------------------------
 * applications folder
 * -----------------------------------------------------------------------------	
 */
	public String ICON_APP_ASJAVA 																= "applications/app_asjava.png";
	/**
	 * Each ICON_APP_ key in this block comes with a twin whose value inserts _not_connectable
	 * before the extension, in the same folder and format. For example, applications/app_test.png
	 * pairs with applications/app_test_not_connectable.png. Code that shows one application in two
	 * states therefore picks one of two constants by a flag instead of appending a suffix. A new
	 * application type needs both members of the pair so that both states have a key.
	 */
	public String ICON_APP_ASJAVA_NOT_CONNECTABLE 												= "applications/app_asjava_not_connectable.png";
	public String ICON_APP_DEFAULT 																= "applications/app_default.png";
	public String ICON_APP_DEFAULT_NOT_CONNECTABLE 												= "applications/app_default_not_connectable.png";
	public String ICON_APP_ECLIPSE 																= "applications/app_eclipse.png";
	public String ICON_APP_ECLIPSE_NOT_CONNECTABLE 												= "applications/app_eclipse_not_connectable.png";
	public String ICON_APP_EQUINOX 																= "applications/app_equinox.png";
	public String ICON_APP_EQUINOX_NOT_CONNECTABLE 												= "applications/app_equinox_not_connectable.png";
	public String ICON_APP_MONITORING 															= "applications/app_monitoring.png";
	public String ICON_APP_MONITORING_NOT_CONNECTABLE 											= "applications/app_monitoring_not_connectable.png";
	public String ICON_APP_PROFILER 															= "applications/app_profiler.png";
	public String ICON_APP_PROFILER_NOT_CONNECTABLE 											= "applications/app_profiler_not_connectable.png";
	public String ICON_APP_TEST 																= "applications/app_test.png";
	public String ICON_APP_TEST_NOT_CONNECTABLE 												= "applications/app_test_not_connectable.png";
	/**
	 * The group keys have no _not_connectable twin. The host group has three variants instead,
	 * plain, error and warning, all .png in the applications folder. A host entry's state selects
	 * among ICON_GROUP_HOST, ICON_GROUP_HOST_ERROR and ICON_GROUP_HOST_WARNING, while the cluster
	 * and user groups have one image each.
	 */
	public String ICON_GROUP_CLUSTER 															= "applications/group_cluster.png";
	public String ICON_GROUP_HOST 																= "applications/group_host.png";
	public String ICON_GROUP_HOST_ERROR 														= "applications/group_host_error.png";
	public String ICON_GROUP_HOST_WARNING 														= "applications/group_host_warning.png";
	public String ICON_GROUP_USER 																= "applications/group_user.png";
	
/*
 * -----------------------------------------------------------------------------
 * decorators folder
 * -----------------------------------------------------------------------------	
 */
	public String ICON_ADJUST_COLUMNS_WIZ 														= "decorators/adjust_columns_wiz.gif";
	/**
	 * Because each value is a compile-time constant, the Java compiler copies the string itself
	 * into every class that uses the name instead of reading this interface at run time. A changed
	 * path takes effect in a using class only after that class is recompiled. A stale class file
	 * keeps the old text, for example still asking for decorators/age_range.gif after the value
	 * here was edited.
	 */
	public String ICON_AGE_RANGE 																= "decorators/age_range.gif";
	public String ICON_ALERTS_EDITOR																= "decorators/alerts_editor.gif";
	public String ICON_ALL_GENERATIONS															= "decorators/all_generations.gif";
	/**
	 * The extension is part of each value, and this run mixes formats. The concurrent,
	 * concurrent-mode-failure and locker annotations are .png, while the full-collection
	 * annotation is .gif. Converting an image file to another format means changing its value here
	 * as well, since nothing in this interface derives the extension from the name.
	 */
	public String ICON_ANNOTATION_CONCURRENT_GC													= "decorators/annotation_concurrent_gc.png";
	public String ICON_ANNOTATION_FULL_GC														= "decorators/annotation_full_gc.gif";
	public String ICON_ANNOTATION_GC_CONCMODE_FAILURE											= "decorators/annotation_gc_concmode_failure.png";
	public String ICON_ANNOTATION_GC_LOCKER														= "decorators/annotation_gc_locker.png";
	
	/**
	 * Within a folder the names usually track the file names. Strip ICON_, lowercase the rest,
	 * then add the folder and extension, so ICON_BAR_CHART_DETAILED becomes
	 * decorators/bar_chart_detailed.gif. This is a habit of the list, not something the compiler
	 * checks, so a value must be read rather than inferred from its name.
	 */
	public String ICON_BAR_CHART 																= "decorators/bar_chart.gif";
	public String ICON_BAR_CHART_DETAILED 														= "decorators/bar_chart_detailed.gif";
	public String ICON_CALLED_METHOD 															= "decorators/called_method.gif";
	public String ICON_CALLING_METHOD 															= "decorators/calling_method.gif";
	public String ICON_CHECKBOX 																= "decorators/checkbox.gif";
	/**
	 * The checkbox images cover four states with four separate files: unchecked, checked, checked
	 * and disabled, and checked in green. A caller that holds checked and enabled flags maps them
	 * onto these constants itself, since no constant here combines them.
	 */
	public String ICON_CHECKBOX_SELECTED 														= "decorators/checkbox_selected.gif";
	public String ICON_CHECKBOX_SELECTED_DISABLED 												= "decorators/checkbox_selected_disabled.gif";
	public String ICON_CHECKBOX_SELECTED_GREEN 													= "decorators/checkbox_selected_green.gif";
	public String ICON_DATES 																	= "decorators/dates.gif";
	public String ICON_DEBUG_IN_PROCESS 														= "decorators/debug_in_process.png";
	public String ICON_DEBUG_MODE 																= "decorators/debug_mode.png";
	/**
	 * The dec_ entries are small images keyed by Java modifier, such as abstract, final, native
	 * and static, and by state, such as running, suspended, canceled and pinned. Each is a
	 * separate file, so the static-plus-final combination has its own key, ICON_DEC_STATIC_FINAL.
	 * It is not built from ICON_DEC_STATIC and ICON_DEC_FINAL.
	 */
	public String ICON_DEC_ABSTRACT 															= "decorators/dec_abstract.gif";
	public String ICON_DEC_CANCEL 																= "decorators/dec_cancel.GIF";
	public String ICON_DEC_CANCELED 															= "decorators/dec_canceled.gif";
	public String ICON_DEC_CLOSE 																= "decorators/dec_close.gif";
	public String ICON_DEC_CONNECTION 															= "decorators/dec_connection.gif";
	public String ICON_DEC_CONSTRUCTOR 															= "decorators/dec_constructor.gif";
	public String ICON_DEC_DEBUG 																= "decorators/dec_debug.gif";
	public String ICON_DEC_DISABLED 															= "decorators/dec_disabled.gif";
	public String ICON_DEC_ERROR 																= "decorators/dec_error.gif";
	public String ICON_DEC_FINAL 																= "decorators/dec_final.gif";
	public String ICON_DEC_GLASSES 																= "decorators/dec_glasses.gif";
	public String ICON_DEC_MPT 																	= "decorators/dec_mpt.gif";
	public String ICON_DEC_NATIVE 																= "decorators/dec_native.gif";
	/**
	 * Three access-level images sit together here: package-private, private and protected, each a
	 * .gif in the decorators folder. Code choosing an image from a member's access level selects
	 * among these names.
	 */
	public String ICON_DEC_PACKAGE_PRIVATE 														= "decorators/dec_package_private.gif";
	public String ICON_DEC_PINNED 																= "decorators/dec_pinned.gif";
	public String ICON_DEC_PRIVATE 																= "decorators/dec_private.gif";
	public String ICON_DEC_PROFILING 															= "decorators/dec_profiling.gif";
	public String ICON_DEC_PROTECTED 															= "decorators/dec_protected.gif";
	public String ICON_DEC_READ_ONLY 															= "decorators/dec_read_only.gif";
	public String ICON_DEC_RUNNING 																= "decorators/dec_running.gif";
	public String ICON_DEC_STATIC 																= "decorators/dec_static.gif";
	/**
	 * ICON_DEC_STATIC_FINAL is a .png, while its neighbours ICON_DEC_STATIC and ICON_DEC_FINAL are
	 * .gif. Code that builds one of these paths from text instead of taking the constant would
	 * request the wrong extension for this entry.
	 */
	public String ICON_DEC_STATIC_FINAL 														= "decorators/dec_static_final.png";
	public String ICON_DEC_SUSPENDED 															= "decorators/dec_suspended.gif";
	public String ICON_DEC_WARNING 																= "decorators/dec_warning.gif";
	public String ICON_DEC_WIZ_WARNING 															= "decorators/dec_wiz_warning.gif";
	/**
	 * The directory and folder images each come with a _disabled twin in the same folder and
	 * format. There are three pairs: dir, folder_closed and folder_opened. A tree showing an
	 * inactive node picks the twin, for example ICON_FOLDER_OPENED_DISABLED, which gives
	 * decorators/folder_opened_disabled.gif.
	 */
	public String ICON_DIR 																		= "decorators/dir.gif";
	public String ICON_DIR_DISABLED 															= "decorators/dir_disabled.gif";
	public String ICON_DURATION 																= "decorators/duration.gif";
	public String ICON_FLAT 																	= "decorators/flat.gif";
	public String ICON_FOLDER_CLOSED															= "decorators/folder_closed.gif";
	public String ICON_FOLDER_CLOSED_DISABLED													= "decorators/folder_closed_disabled.gif";
	public String ICON_FOLDER_OPENED															= "decorators/folder_opened.gif";
	public String ICON_FOLDER_OPENED_DISABLED													= "decorators/folder_opened_disabled.gif";
	public String ICON_FREQUENCY																= "decorators/frequency.png";
	/**
	 * The from_ entries give one image per kind of origin, such as annotation, class, class
	 * loader, method, package, thread, user and session. The name-to-file rule holds for every
	 * entry in this run. ICON_FROM_CLASS_LOADER maps to decorators/from_class_loader.gif and
	 * ICON_FROM_SOCKET_ID to decorators/from_socket_id.png. Only the extension varies and has to
	 * be read off the value.
	 */
	public String ICON_FROM_ANNOTATION															= "decorators/from_annotation.gif";
	public String ICON_FROM_APPLICATION															= "decorators/from_application.gif";
	public String ICON_FROM_ARRAY_LENGTH														= "decorators/from_array_length.gif";
	public String ICON_FROM_ATTRIBUTE															= "decorators/from_attribute.gif";
	public String ICON_FROM_CLASS 																= "decorators/from_class.gif";
	public String ICON_FROM_CLASS_COMPARE 														= "decorators/from_class_compare.gif";
	public String ICON_FROM_CLASS_FILTER 														= "decorators/from_class_filter.gif";
	public String ICON_FROM_CLASS_LOADER 														= "decorators/from_class_loader.gif";
	public String ICON_FROM_FILE_NAME 															= "decorators/from_file_name.png";
	public String ICON_FROM_FILTER_ENTITY 														= "decorators/from_filter_entity.gif";
	public String ICON_FROM_FILTER_ENTITY_PATH 													= "decorators/from_filter_entity_path.gif";
	/**
	 * ICON_FROM_GC_SMALL is the only from_ entry whose file name carries a size word. Any code
	 * expecting a plain from_gc image would have to use this key, because no unsized from_gc
	 * constant is declared in this run.
	 */
	public String ICON_FROM_GC_SMALL 															= "decorators/from_gc_small.png";
	/**
	 * The inlined-stack origin has an enabled and a _disabled image, both .gif. An entry that can
	 * be switched off picks the twin rather than greying the first image, since both are separate
	 * files.
	 */
	public String ICON_FROM_INLINED_STACK 														= "decorators/from_inlined_stack.gif";	
	public String ICON_FROM_INLINED_STACK_DISABLED 												= "decorators/from_inlined_stack_disabled.gif";
	public String ICON_FROM_INVOCATION_ID														= "decorators/from_invocation_id.gif";
	public String ICON_FROM_METHOD 																= "decorators/from_method.gif";
	public String ICON_FROM_METHOD_FILTER 														= "decorators/from_method_filter.gif";
	public String ICON_FROM_METHOD_PARAMETER 													= "decorators/from_method_parameter.gif";
	public String ICON_FROM_METHOD_PATH 														= "decorators/from_method_path.gif";
	public String ICON_FROM_MONITOR																= "decorators/from_monitor.gif";
	/**
	 * The network host and service origins are .png, unlike the .gif used by most of the class and
	 * method origins around them. A batch change of image format in this block must therefore edit
	 * each value one by one.
	 */
	public String ICON_FROM_NETWORK_HOST														= "decorators/from_network_host.png";
	public String ICON_FROM_NETWORK_SERVICE														= "decorators/from_network_service.png";
	public String ICON_FROM_PACKAGE 															= "decorators/from_package.gif";
	public String ICON_FROM_PARAMETER_VALUE														= "decorators/from_parameter_value.gif";
	public String ICON_FROM_REENTRANT_LOCK														= "decorators/from_reentrant_lock.gif";
	public String ICON_FROM_REQUEST																= "decorators/from_request.gif";
	public String ICON_FROM_RUNNING_TYPE														= "decorators/from_running_type.gif";
	public String ICON_FROM_SESSION																= "decorators/from_session.gif";
	public String ICON_FROM_SOCKET_ID															= "decorators/from_socket_id.png";
	public String ICON_FROM_SYNCHRONIZATION_EVENT												= "decorators/from_synchronization_event.gif";
	public String ICON_FROM_THREAD															 	= "decorators/from_thread.gif";
	public String ICON_FROM_THREAD_NAME															= "decorators/from_thread_name.gif";
	public String ICON_FROM_USER															 	= "decorators/from_user.gif";
	public String ICON_FROM_VIEW_COMPARE														= "decorators/from_view_compare.gif";
	/**
	 * From ICON_GLOBAL on, the decorators folder also holds general images such as help, info,
	 * hierarchy and loading. The folder prefix only tells where a file sits, not what role it
	 * plays, so choose a constant by its name and value, not by its banner.
	 */
	public String ICON_GLOBAL																	= "decorators/global.gif";
	public String ICON_HELP_CONTENTS 															= "decorators/help_contents.gif";
	public String ICON_HIERARCHY 																= "decorators/hierarchy.gif";
	public String ICON_HPROF_GC																	= "decorators/hprof_gc.png";
	public String ICON_ID																		= "decorators/id.gif";
	/**
	 * ICON_INFO and ICON_INFO_SMALL are two files that differ in the _small suffix. A size variant
	 * is always a separate constant in this interface, never a parameter, so a caller needing the
	 * smaller picture must name the _SMALL key.
	 */
	public String ICON_INFO 																	= "decorators/info.gif";
	public String ICON_INFO_SMALL 																= "decorators/info_small.gif";
	/**
	 * The Java editor images come as a hide and show pair. A toggle must swap between the two
	 * constants on each state change, because neither value is derived from the other.
	 */
	public String ICON_JAVA_EDITOR_HIDE 														= "decorators/java_editor_hide.gif";
	public String ICON_JAVA_EDITOR_SHOW 														= "decorators/java_editor_show.gif";
	public String ICON_LINKTO_HELP 																= "decorators/linkto_help.gif";
	public String ICON_LOADING 																	= "decorators/loading.gif";
	public String ICON_MEM_SIZE 																= "decorators/mem_size.gif";
	/**
	 * The method_ images here give six pictures for a method's access level: local,
	 * package-private, private, protected, public and unknown. ICON_METHOD_UNKNOWN gives code a
	 * key for a method it cannot classify, so a lookup keyed by access level can fall back to it
	 * instead of returning no path.
	 */
	public String ICON_METHOD_LOCAL 															= "decorators/method_local.gif";
	public String ICON_METHOD_PACKAGE_PRIVATE 													= "decorators/method_package_private.gif";
	public String ICON_METHOD_PRIVATE 															= "decorators/method_private.gif";
	public String ICON_METHOD_PROTECTED 														= "decorators/method_protected.gif";
	public String ICON_METHOD_PUBLIC 															= "decorators/method_public.gif";
	public String ICON_METHOD_UNKNOWN 															= "decorators/method_unknown.gif";
	/**
	 * The new-config and new-folder images each have a _disabled twin. Each twin's value inserts
	 * _disabled before the extension in the same folder: decorators/new_config.gif becomes
	 * decorators/new_config_disabled.gif.
	 */
	public String ICON_NEW_CONFIG 																= "decorators/new_config.gif";
	public String ICON_NEW_CONFIG_DISABLED 														= "decorators/new_config_disabled.gif";
	public String ICON_NEW_FOLDER 																= "decorators/new_folder.gif";
	public String ICON_NEW_FOLDER_DISABLED 														= "decorators/new_folder_disabled.gif";
	public String ICON_NEXT 																	= "decorators/next.gif";
	public String ICON_NOTE_DEC 																= "decorators/note_dec.gif";
	/**
	 * ICON_OLD_GEN, ICON_PERM_GEN and ICON_YOUNG_GEN, together with ICON_ALL_GENERATIONS, give one
	 * picture per heap area. The same three words return as classstatistic_trace_old/perm/young in
	 * the profiling folder and as classstatistic_old/perm/young in the views folder. Renaming a
	 * generation therefore touches three groups of constants.
	 */
	public String ICON_OLD_GEN																	= "decorators/old_gen.gif";
	public String ICON_ONLY_ON_FULL_GCS															= "decorators/only_on_full_gcs.gif";
	/**
	 * The collector images are parallel_gc with old and young variants, plus serial_gc further
	 * down. All are .gif in the decorators folder, and each variant is a full separate path rather
	 * than a suffix added at run time.
	 */
	public String ICON_PARALLEL_GC																= "decorators/parallel_gc.gif";
	public String ICON_PARALLEL_GC_OLD															= "decorators/parallel_gc_old.gif";
	public String ICON_PARALLEL_GC_YOUNG														= "decorators/parallel_gc_young.gif";
	public String ICON_PERC_BAR_CHART															= "decorators/perc_bar_chart.gif";
	public String ICON_PERM_GEN																	= "decorators/perm_gen.gif";
	public String ICON_PIE_CHART 																= "decorators/pie_chart.gif";
	public String ICON_PREVIOUS 																= "decorators/previous.gif";
	public String ICON_QUICK_HELP 																= "decorators/quick_help.gif";
	public String ICON_ROOT 																	= "decorators/root.gif";
	public String ICON_SELF 																	= "decorators/self.gif";
	public String ICON_SELF_PACKAGE 															= "decorators/self_package.gif";
	public String ICON_SERIAL_GC																= "decorators/serial_gc.gif";
	public String ICON_SUB_PACKAGES 															= "decorators/sub_packages.gif";
	/**
	 * ICON_SUM and ICON_TOTAL are distinct files, decorators/sum.gif and decorators/total.gif, so
	 * code showing a summed value and a total value can tell them apart by image.
	 */
	public String ICON_SUM 																		= "decorators/sum.gif";
	public String ICON_TELEMETRY_EDITOR 														= "decorators/telemetry_editor.png";
	/**
	 * The three time images are .png: time, time_absolute and time_relative. A switch between
	 * absolute and relative display swaps between the last two keys.
	 */
	public String ICON_TIME 																	= "decorators/time.png";
	public String ICON_TIME_ABSOLUTE 															= "decorators/time_absolute.png";
	public String ICON_TIME_RELATIVE 															= "decorators/time_relative.png";
	public String ICON_TITLE_BANNER 															= "decorators/title_banner.gif";
	public String ICON_TOOLS																	= "decorators/tools.gif";
	public String ICON_TOTAL 																	= "decorators/total.gif";
	public String ICON_TRASH																	= "decorators/trash.gif";
	public String ICON_TRASH_DISABLED															= "decorators/trash_disabled.gif";
	public String ICON_USER																		= "decorators/user.gif";
	public String ICON_USERS 																	= "decorators/users.gif";
	public String ICON_VIEW_RENAME_WIZ 															= "decorators/view_rename_wiz.gif";
	/**
	 * Three warning-style images exist in this folder: warning.gif, dec_warning.gif and
	 * dec_wiz_warning.gif. They are separate keys, so changing one picture leaves the other two
	 * unchanged.
	 */
	public String ICON_WARNING 																	= "decorators/warning.gif";
	public String ICON_WATCH																	= "decorators/watch.gif";
	public String ICON_YOUNG_GEN																= "decorators/young_gen.gif";
	
	
/*
 * -----------------------------------------------------------------------------
 * monitoring folder
 * -----------------------------------------------------------------------------	
 */
	
	public String ICON_IO_MON 																	= "monitoring/io_mon.png";
	/**
	 * The monitoring folder has four keys, one each for io, jit, memory and threads, and every
	 * value ends in _mon.png. A new area added here would follow the same name_mon.png shape.
	 */
	public String ICON_JIT_MON 																	= "monitoring/jit_mon.png";
	public String ICON_MEM_MON																	= "monitoring/mem_mon.png";
	public String ICON_THREADS_MON 																= "monitoring/threads_mon.png";

	
	
/*
 * -----------------------------------------------------------------------------
 * navigation folder
 * -----------------------------------------------------------------------------	
 */
	public String ICON_ADAPTIVE 																= "navigation/adaptive.gif";
	/**
	 * In the navigation folder, a _DISABLED constant names the enabled file with _disabled before
	 * the extension, in the same folder and format. For example, navigation/back_view.gif pairs
	 * with navigation/back_view_disabled.gif. Code that greys out an action switches to the twin
	 * key, so a new action that can be disabled needs both entries.
	 */
	public String ICON_ADD_CLASS_STATISTIC 														= "navigation/add_class_statistic.gif";
	public String ICON_ADD_MODIFIER 															= "navigation/add_modifier.gif";
	public String ICON_ADD_MODIFIER_DISABLED 													= "navigation/add_modifier_disabled.gif";
	/**
	 * The arrange images, active and the entry below it, are both .png. Their values must stay in
	 * step if either file is renamed, because callers pick between them by state.
	 */
	public String ICON_ARRANGE_ACTIVE 															= "navigation/arrange_active.png";
	public String ICON_ARRANGE_INCTIVE 															= "navigation/arrange_inctive.png";
	public String ICON_ARROW_GREEN_LEFT 														= "navigation/arrow_green_left.png";
	public String ICON_ARROW_GREEN_RIGHT														= "navigation/arrow_green_right.png";
	/**
	 * Back and forward navigation each have three keys: a plain image, a _view image and a
	 * _view_disabled image. ICON_FORWARD_VIEW_DISABLED further down mirrors
	 * ICON_BACK_VIEW_DISABLED here.
	 */
	public String ICON_BACK 																	= "navigation/back.gif";
	public String ICON_BACK_VIEW 																= "navigation/back_view.gif";
	public String ICON_BACK_VIEW_DISABLED 														= "navigation/back_view_disabled.gif";
	public String ICON_CLASS_FILTER 															= "navigation/class_filter.gif";
	public String ICON_CLASS_FILTER_WIZ 														= "navigation/class_filter_wiz.gif";
	public String ICON_CLASS_HIERARCHY															= "navigation/class_hierarchy.gif";
	public String ICON_CLASS_HIERARCHY_FLAT 													= "navigation/class_hierarchy_flat.gif";
	public String ICON_CLASS_LOADER_HIERARCHY 													= "navigation/class_loader_hierarchy.gif";
	/**
	 * ICON_CLEAR_INPUT and its disabled twin are .png files, so the twin value is
	 * navigation/clear_input_disabled.png, keeping the .png extension rather than switching to
	 * .gif.
	 */
	public String ICON_CLEAR_INPUT																= "navigation/clear_input.png";
	public String ICON_CLEAR_INPUT_DISABLED														= "navigation/clear_input_disabled.png";
	/**
	 * Two close-all families sit side by side. close_all and close_all_active are .png, while
	 * close_all_views and close_all_views_disabled are .gif. The _active suffix marks a state just
	 * as _disabled does, yet the two families use different suffixes.
	 */
	public String ICON_CLOSE_ALL																= "navigation/close_all.png";
	public String ICON_CLOSE_ALL_ACTIVE															= "navigation/close_all_active.png";
	public String ICON_CLOSE_ALL_VIEWS 															= "navigation/close_all_views.gif";	
	public String ICON_CLOSE_ALL_VIEWS_DISABLED 												= "navigation/close_all_views_disabled.gif";
	public String ICON_CMD 																		= "navigation/cmd.gif";
	public String ICON_COLLAPSE 																= "navigation/collapse.gif";
	/**
	 * Connecting has three keys, connect, connected and connect_disabled. Disconnecting, further
	 * down, has only a plain and a disabled key. A view that shows connection state reads from the
	 * first set.
	 */
	public String ICON_CONNECT 																	= "navigation/connect.gif";
	public String ICON_CONNECTED 																= "navigation/connected.gif";
	public String ICON_CONNECT_DISABLED 														= "navigation/connect_disabled.gif";
	public String ICON_COPY_EDIT 																= "navigation/copy_edit.gif";
	public String ICON_COPY_EDIT_DISABLED 														= "navigation/copy_edit_disabled.gif";
	/**
	 * Deleting has a plain, a _small and a config-specific image, and only the config image has a
	 * _disabled twin. ICON_DELETE_SMALL gives navigation/delete_small.gif, not a scaled copy of
	 * navigation/delete.gif.
	 */
	public String ICON_DELETE 																	= "navigation/delete.gif";
	public String ICON_DELETE_SMALL																= "navigation/delete_small.gif";
	public String ICON_DELETE_CONFIG 															= "navigation/delete_config.gif";
	public String ICON_DELETE_CONFIG_DISABLED 													= "navigation/delete_config_disabled.gif";
	public String ICON_DETACH_VIEW																= "navigation/detach_view.gif";
	public String ICON_DETAILED_VALUES															= "navigation/detailed_values.png";	
	public String ICON_DIFF 																	= "navigation/diff.gif";
	public String ICON_DISCONNECT 																= "navigation/disconnect.gif";
	public String ICON_DISCONNECT_DISABLED 														= "navigation/disconnect_disabled.gif";
	public String ICON_DOWN 																	= "navigation/down.gif";
	public String ICON_DOWN_LINK																= "navigation/down_link.gif";
	public String ICON_DTR_SEARCH																= "navigation/dtr_search.png";
	public String ICON_DUMP_HEAP																= "navigation/dump_heap.png";
	/**
	 * The expand images cover classes, class loaders and a stop state, beside the plain expand
	 * image. ICON_COLLAPSE, above, is the single counterpart, with no per-kind variants.
	 */
	public String ICON_EXPAND 																	= "navigation/expand.gif";
	public String ICON_EXPAND_CLASSES 															= "navigation/expand_classes.gif";
	public String ICON_EXPAND_CLASS_LOADERS 													= "navigation/expand_class_loaders.gif";
	public String ICON_EXPAND_STOP 																= "navigation/expand_stop.gif";
	/**
	 * The export family spans plain, disabled, CSV, Excel, HTML, an HTML wizard, a JVM-profile
	 * export in .png and a general wizard image. Each format has its own file, so adding a new
	 * export format means adding a new constant here.
	 */
	public String ICON_EXPORT																	= "navigation/export.gif";
	public String ICON_EXPORT_CSV 																= "navigation/export_csv.gif";
	public String ICON_EXPORT_DISABLED															= "navigation/export_disabled.gif";
	public String ICON_EXPORT_EXCEL																= "navigation/export_excel.gif";
	public String ICON_EXPORT_FOR_JVM_PROF 														= "navigation/export_for_jvm_prof.png";
	public String ICON_EXPORT_HTML 																= "navigation/export_html.gif";
	public String ICON_EXPORT_HTML_WIZ															= "navigation/export_html_wiz.gif";
	public String ICON_EXPORT_WIZ 																= "navigation/export_wiz.gif";
	public String ICON_FALSE																	= "navigation/false.gif";
	/**
	 * The filter images cover plain, disabled, reset and store states. Each is a separate .gif in
	 * the navigation folder, so a filter action's state selects a key directly.
	 */
	public String ICON_FILTER																	= "navigation/filter.gif";
	public String ICON_FILTER_DISABLED															= "navigation/filter_disabled.gif";
	public String ICON_FILTER_RESET																= "navigation/filter_reset.gif";
	public String ICON_FILTER_STORE															= "navigation/filter_store.gif";
	public String ICON_FORWARD																	= "navigation/forward.gif";
	public String ICON_FORWARD_VIEW 															= "navigation/forward_view.gif";
	public String ICON_FORWARD_VIEW_DISABLED 													= "navigation/forward_view_disabled.gif";
	public String ICON_GROUP_BY																	= "navigation/group_by.png";
	public String ICON_HISTORY_LIST 															= "navigation/history_list.gif";
	public String ICON_IDS 																		= "navigation/ids.gif";
	/**
	 * Import and import_prf each have a _disabled twin. The pair names differ only by _PRF, and so
	 * do their file names: navigation/import_prf_disabled.gif sits beside
	 * navigation/import_disabled.gif.
	 */
	public String ICON_IMPORT 																	= "navigation/import.gif";
	public String ICON_IMPORT_DISABLED 															= "navigation/import_disabled.gif";
	public String ICON_IMPORT_PRF 																= "navigation/import_prf.gif";
	public String ICON_IMPORT_PRF_DISABLED 														= "navigation/import_prf_disabled.gif";
	public String ICON_ITEM_HIERARCHY															= "navigation/item_hierarchy.gif";
	public String ICON_JAVA_EDIT 																= "navigation/java_edit.gif";
	public String ICON_LINE_NRS																	= "navigation/line_nrs.gif";
	public String ICON_LINK_TO 																	= "navigation/link_to.gif";
	public String ICON_LINK_TO_DISABLED 														= "navigation/link_to_disabled.gif";
	public String ICON_LOADER																	= "navigation/loader.gif";
	public String ICON_MAX_RANGE 																= "navigation/max_range.gif";
	/**
	 * The method filter images are plain, error and wizard. Creating a new filter uses
	 * ICON_NEW_METHOD_FILTER and its disabled twin further down, parallel to
	 * ICON_NEW_CLASS_FILTER.
	 */
	public String ICON_METHOD_FILTER															= "navigation/method_filter.gif";
	public String ICON_METHOD_FILTER_ERROR														= "navigation/method_filter_error.gif";
	public String ICON_METHOD_FILTER_WIZ														= "navigation/method_filter_wiz.gif";
	public String ICON_METHOD_PARAM_STORE 														= "navigation/method_param_store.gif";
	public String ICON_MINUS																	= "navigation/minus.gif";
	public String ICON_MORE_OPTIONS															= "navigation/more_options.png";
	/**
	 * The four move images step back, go back to the beginning, step forward and go forward to the
	 * end. All four are .png, unlike the .gif back and forward images above.
	 */
	public String ICON_MOVE_BACK																= "navigation/move_back.png";
	public String ICON_MOVE_BACK_BEGIN															= "navigation/move_back_begin.png";
	public String ICON_MOVE_FORWARD																= "navigation/move_forward.png";
	public String ICON_MOVE_FORWARD_END															= "navigation/move_forward_end.png";
	public String ICON_NEW_CLASS_FILTER 														= "navigation/new_class_filter.gif";
	public String ICON_NEW_CLASS_FILTER_DISABLED 												= "navigation/new_class_filter_disabled.gif";
	public String ICON_NEW_METHOD_FILTER 														= "navigation/new_method_filter.gif";
	public String ICON_NEW_METHOD_FILTER_DISABLED 												= "navigation/new_method_filter_disabled.gif";
	public String ICON_NOTE 																	= "navigation/note.gif";
	public String ICON_NOTES 																	= "navigation/notes.gif";
	public String ICON_NOTE_REMOVE 																= "navigation/note_remove.gif";
	public String ICON_NOTE_SMALL 																= "navigation/note_small.gif";
	public String ICON_OK 																		= "navigation/ok.gif";
	public String ICON_P4_SEARCH																= "navigation/p4_search.png";
	public String ICON_PACK_TABLE 																= "navigation/pack_table.gif";
	public String ICON_PLUS																		= "navigation/plus.gif";
	public String ICON_REDO 																	= "navigation/redo.gif";
	public String ICON_REDO_DISABLED															= "navigation/redo_disabled.gif";
	public String ICON_REFRESH 																	= "navigation/refresh.gif";
	/**
	 * The remove images are not in strict alphabetical order: ICON_REMOVE_MODIFIERS_DISABLED comes
	 * before ICON_REMOVE_MODIFIER_DISABLED. Declaration order has no effect on any value in this
	 * interface except where one constant refers to another, so reordering these lines changes
	 * nothing.
	 */
	public String ICON_REMOVE 																	= "navigation/remove.gif";
	public String ICON_REMOVE_ALL 																= "navigation/remove_all.gif";
	public String ICON_REMOVE_ALL_DISABLED 														= "navigation/remove_all_disabled.gif";
	public String ICON_REMOVE_DISABLED 															= "navigation/remove_disabled.gif";
	public String ICON_REMOVE_MODIFIER 															= "navigation/remove_modifier.gif";
	public String ICON_REMOVE_MODIFIERS 														= "navigation/remove_modifiers.gif";
	public String ICON_REMOVE_MODIFIERS_DISABLED 												= "navigation/remove_modifiers_disabled.gif";
	public String ICON_REMOVE_MODIFIER_DISABLED 												= "navigation/remove_modifier_disabled.gif";
	/**
	 * Resume, run and save each have a _disabled twin built by the navigation rule. For example,
	 * navigation/run.gif pairs with navigation/run_disabled.gif.
	 */
	public String ICON_RESUME 																	= "navigation/resume.gif";
	public String ICON_RESUME_DISABLED 															= "navigation/resume_disabled.gif";
	public String ICON_RUN 																		= "navigation/run.gif";
	public String ICON_RUN_DISABLED																= "navigation/run_disabled.gif";
	public String ICON_SAVE 																	= "navigation/save.gif";
	public String ICON_SAVE_DISABLED 															= "navigation/save_disabled.gif";
	/**
	 * The search images cover plain, up, down, filter and mark. The up and down keys are .gif
	 * while filter and mark are .png, so the format has to be read from each value.
	 */
	public String ICON_SEARCH 																	= "navigation/search.gif";
	public String ICON_SEARCH_DOWN 																= "navigation/search_down.gif";
	public String ICON_SEARCH_FILTER                                                            = "navigation/search_filter.png";
	public String ICON_SEARCH_MARK															    = "navigation/search_mark.png";
	public String ICON_SEARCH_UP 																= "navigation/search_up.gif";
	public String ICON_SELECTED_ITEMS															= "navigation/selected_items.png";
	public String ICON_SELECTION 																= "navigation/selection.gif";
	public String ICON_SELECTION_DISABLED 														= "navigation/selection_disabled.gif";
	public String ICON_SELECT_GRAPH																= "navigation/select_graph.png";
	public String ICON_SMOOTH_SAMPLING															= "navigation/smooth_sampling.png";
	public String ICON_SUSPEND 																	= "navigation/suspend.gif";
	public String ICON_SUSPEND_DISABLED 														= "navigation/suspend_disabled.gif";
	public String ICON_TERMINATE 																= "navigation/terminate.gif";
	/**
	 * The terminate-all values keep a capital A in the file name, terminateAll.gif, while the
	 * constant names are upper case throughout. The lowercase-the-name rule does not yield these
	 * values, so the exact value must be copied when the file is referenced elsewhere.
	 */
	public String ICON_TERMINATEALL 															= "navigation/terminateAll.gif";
	public String ICON_TERMINATEALL_DISABLED 													= "navigation/terminateAll_disabled.gif";
	public String ICON_TERMINATE_DISABLED 														= "navigation/terminate_disabled.gif";
	/**
	 * The thread-state images cover blocked, pause, sleeping, start, stop, unknown and waiting,
	 * each a .gif. ICON_THREAD_UNKNOWN gives a key for a state outside the named ones. A running
	 * thread's image lives in the types folder as ICON_THREAD_RUNNING.
	 */
	public String ICON_THREAD_BLOCKED 															= "navigation/thread_blocked.gif";
	public String ICON_THREAD_PAUSE 															= "navigation/thread_pause.gif";
	public String ICON_THREAD_SLEEPING 															= "navigation/thread_sleeping.gif";
	public String ICON_THREAD_START 															= "navigation/thread_start.gif";
	public String ICON_THREAD_STOP 																= "navigation/thread_stop.gif";
	public String ICON_THREAD_UNKNOWN 															= "navigation/thread_unknown.gif";
	public String ICON_THREAD_WAITING 															= "navigation/thread_waiting.gif";
	/**
	 * Tree navigation has four directions, down, into, out and up, and each direction has a
	 * _disabled twin. That makes eight constants, and their values differ only in the direction
	 * word and the suffix.
	 */
	public String ICON_TREE_DOWN 																= "navigation/tree_down.gif";
	public String ICON_TREE_DOWN_DISABLED 														= "navigation/tree_down_disabled.gif";
	public String ICON_TREE_INTO 																= "navigation/tree_into.gif";
	public String ICON_TREE_INTO_DISABLED 														= "navigation/tree_into_disabled.gif";
	public String ICON_TREE_OUT 																= "navigation/tree_out.gif";
	public String ICON_TREE_OUT_DISABLED 														= "navigation/tree_out_disabled.gif";
	public String ICON_TREE_UP 																	= "navigation/tree_up.gif";
	public String ICON_TREE_UP_DISABLED 														= "navigation/tree_up_disabled.gif";
	public String ICON_TREX_WIZ																	= "navigation/trex_wiz.png";
	public String ICON_T_REX 																	= "navigation/t_rex.gif";
	public String ICON_UNDO 																	= "navigation/undo.gif";
	public String ICON_UNDO_DISABLED 															= "navigation/undo_disabled.gif";
	public String ICON_UP																		= "navigation/up.gif";
	public String ICON_UP_LINK																	= "navigation/up_link.gif";
	public String ICON_VM_OPERATIONS 															= "navigation/vm_operations.png";			
	/**
	 * The zoom images are fit, in and out, with disabled twins for in and out only. Code that
	 * disables zoom-fit has no twin key to switch to here.
	 */
	public String ICON_ZOOM_FIT 																= "navigation/zoom_fit.gif";
	public String ICON_ZOOM_IN 																	= "navigation/zoom_in.gif";
	public String ICON_ZOOM_IN_DISABLED 														= "navigation/zoom_in_disabled.gif";
	public String ICON_ZOOM_OUT 																= "navigation/zoom_out.gif";
	public String ICON_ZOOM_OUT_DISABLED 														= "navigation/zoom_out_disabled.gif";
	
/*
 * -----------------------------------------------------------------------------
 * profiling folder
 * -----------------------------------------------------------------------------	
 */
	
	public String ICON_ADD_SNAPSHOT 															= "profiling/add_snapshot.gif";
	/**
	 * Three snapshot-adding images sit at the top of the profiling folder: general, thread and
	 * user. Each is a separate .gif, so callers pick the key by snapshot kind.
	 */
	public String ICON_ADD_THREAD_SNAPSHOT 													= "profiling/add_thread_snapshot.gif";
	public String ICON_ADD_USER_SNAPSHOT 														= "profiling/add_user_snapshot.gif";
	public String ICON_ALERTS_EDITOR_VIEW														= "profiling/alerts_editor_view.png";
	/**
	 * The allocation keys show the layout shared by several profiling families. There is an
	 * analysis image and its disabled twin in .gif and a snapshot in .gif. The trace image in .png
	 * comes with _wiz, _disabled, _small and _small_disabled forms. The network, performance and
	 * synchronization families follow the same trace suffixes, so a new size or state must be
	 * added to each family on its own.
	 */
	public String ICON_ALLOCATION_ANALYSIS 														= "profiling/allocation_analysis.gif";
	public String ICON_ALLOCATION_ANALYSIS_DISABLED 											= "profiling/allocation_analysis_disabled.gif";
	public String ICON_ALLOCATION_SNAPSHOT 														= "profiling/allocation_snapshot.gif";
	public String ICON_ALLOCATION_TRACE 														= "profiling/allocation_trace.png";
	public String ICON_ALLOCATION_TRACE_WIZ														= "profiling/allocation_trace_wiz.png";
	public String ICON_ALLOCATION_TRACE_DISABLED 												= "profiling/allocation_trace_disabled.png";
	public String ICON_ALLOCATION_TRACE_SMALL 													= "profiling/allocation_trace_small.png";
	public String ICON_ALLOCATION_TRACE_SMALL_DISABLED 											= "profiling/allocation_trace_small_disabled.png";
	public String ICON_ANALYSIS																	= "profiling/analysis.gif";
	/**
	 * The _label images in this folder are all .png: annotation, classloader, class, enum, field,
	 * host, interface, method and primitive. Only method_label has a _disabled twin among them.
	 */
	public String ICON_ANNOTATION_LABEL															= "profiling/annotation_label.png";
	public String ICON_APPLICATION_STATISTIC_WIZ 												= "profiling/application_statistic_wiz.png";
	public String ICON_BACKUP_CFG 																= "profiling/backup_cfg.gif";
	public String ICON_CLASSLOADER_LABEL														= "profiling/classloader_label.png";
	/**
	 * The class-statistic trace keys add generation variants, old, perm and young, beside the
	 * plain, disabled, small and wizard forms. ICON_CLASSSTATISTIC_SMALL is a different file from
	 * ICON_CLASSSTATISTIC_TRACE_SMALL, profiling/classstatistic_small.png against
	 * profiling/classstatistic_trace_small.png.
	 */
	public String ICON_CLASSSTATISTIC_SNAPSHOT 													= "profiling/classstatistic_snapshot.gif";
	public String ICON_CLASSSTATISTIC_TRACE 													= "profiling/classstatistic_trace.png";
	public String ICON_CLASSSTATISTIC_TRACE_DISABLED 											= "profiling/classstatistic_trace_disabled.png";
	public String ICON_CLASSSTATISTIC_TRACE_OLD													= "profiling/classstatistic_trace_old.png";
	public String ICON_CLASSSTATISTIC_TRACE_PERM												= "profiling/classstatistic_trace_perm.png";
	public String ICON_CLASSSTATISTIC_TRACE_SMALL												= "profiling/classstatistic_trace_small.png";
	public String ICON_CLASSSTATISTIC_TRACE_WIZ													= "profiling/classstatistic_trace_wiz.png";
	public String ICON_CLASSSTATISTIC_TRACE_YOUNG												= "profiling/classstatistic_trace_young.png";
	public String ICON_CLASSSTATISTIC_SMALL														= "profiling/classstatistic_small.png";
	public String ICON_CLASS_ANALYSIS 															= "profiling/class_analysis.gif";
	public String ICON_CLASS_ANALYSIS_DISABLED 													= "profiling/class_analysis_disabled.gif";
	public String ICON_CLASS_LABEL																= "profiling/class_label.png";
	public String ICON_CLASS_LOADER_WIZ															= "profiling/class_loader_wiz.png";
	/**
	 * Class-statistic values use two spellings: classstatistic without an underscore above, and
	 * class_statistic here and in the views folder. The word split is part of each file name, so a
	 * value has to be copied exactly rather than built from the other spelling.
	 */
	public String ICON_CLASS_STATISTIC_ANALYSIS													= "profiling/class_statistic_analysis.gif";
	public String ICON_CLASS_STATISTIC_WIZ														= "profiling/class_statistic_wiz.png";
	public String ICON_CMD_WIZ																	= "profiling/cmd_wiz.png";
	/**
	 * Compare comes in three sizes, plain, small and tiny, plus a wizard image, all .png. Size is
	 * encoded in the file name, so each size needs its own constant.
	 */
	public String ICON_COMPARE																	= "profiling/compare.png";
	public String ICON_COMPARE_SMALL															= "profiling/compare_small.png";
	public String ICON_COMPARE_TINY																= "profiling/compare_tiny.png";
	public String ICON_COMPARE_WIZ																= "profiling/compare_wiz.png";
	public String ICON_COMPILED_VS_INTERPRETED													= "profiling/compiled_vs_interpreted.gif";
	public String ICON_COMPILED_VS_INTERPRETED_DETAILED											= "profiling/compiled_vs_interpreted_detailed.png";
	public String ICON_CPU_STAT																	= "profiling/cpu_stat.png";
	public String ICON_CPU_STAT_DISABLED														= "profiling/cpu_stat_disabled.png";	
	public String ICON_DEBUG																	= "profiling/debug.gif";
	public String ICON_ENUM_LABEL																= "profiling/enum_label.png";	
	public String ICON_EXPORT_AS_JVM_PROF_WIZ													= "profiling/export_as_jvm_prof_wiz.png";
	public String ICON_EXPORT_HPROF_WIZ															= "profiling/export_hprof_wiz.png";
	public String ICON_FIELD_LABEL																= "profiling/field_label.png";
	public String ICON_FILE_STATISTIC_WIZ														= "profiling/file_statistic_wiz.png";
	public String ICON_FILTER_WIZ																= "profiling/filter_wiz.png";
	/**
	 * The gc keys cover several separate families. The analysis and snapshot keys are .gif, while
	 * the history, report, statistic, time-series and trace keys are .png. History and trace each
	 * carry _disabled, _small and _wiz forms, and report carries only a _disabled twin.
	 */
	public String ICON_GC																		= "profiling/gc.gif";
	public String ICON_GC_ANALYSIS 																= "profiling/gc_analysis.gif";
	public String ICON_GC_ANALYSIS_DISABLED 													= "profiling/gc_analysis_disabled.gif";
	public String ICON_GC_CUSTOM_TIME_SERIES													= "profiling/gc_custom_time_series.png";
	public String ICON_GC_DETAILS																= "profiling/gc_details.png";	
	public String ICON_GC_EVENT_STATISTIC 														= "profiling/gc_event_statistic.png";
	public String ICON_GC_HISTORY																= "profiling/gc_history.png";
	public String ICON_GC_HISTORY_DISABLED														= "profiling/gc_history_disabled.png";
	public String ICON_GC_HISTORY_SMALL															= "profiling/gc_history_small.png";
	public String ICON_GC_HISTORY_WIZ															= "profiling/gc_history_wiz.png";
	public String ICON_GC_REPORT																= "profiling/gc_report.png";	
	public String ICON_GC_REPORT_DISABLED														= "profiling/gc_report_disabled.png";	
	public String ICON_GC_SNAPSHOT 																= "profiling/gc_snapshot.gif";
	public String ICON_GC_STAT																	= "profiling/gc_stat.png";
	public String ICON_GC_STATISTIC																= "profiling/gc_statistic.png";
	public String ICON_GC_TIME_SERIES 															= "profiling/gc_time_series.png";
	public String ICON_GC_TRACE																	= "profiling/gc_trace.png";
	public String ICON_GC_TRACE_DISABLED														= "profiling/gc_trace_disabled.png";
	/**
	 * The event-statistic trace images come in plain, customised and wizard forms. The _cust
	 * suffix is part of the file name, as in profiling/gc_trace_events_statistic_cust.png.
	 */
	public String ICON_GC_TRACE_EVENTS_STATISTIC												= "profiling/gc_trace_events_statistic.png";
	public String ICON_GC_TRACE_EVENTS_STATISTIC_CUST											= "profiling/gc_trace_events_statistic_cust.png";
	public String ICON_GC_TRACE_EVENTS_STATISTIC_WIZ											= "profiling/gc_trace_events_statistic_wiz.png";
	public String ICON_GC_TRACE_SMALL															= "profiling/gc_trace_small.png";
	public String ICON_GC_TRACE_WIZ																= "profiling/gc_trace_wiz.png";
	/**
	 * The three header images name a beginning, middle and end piece. Code that draws a header
	 * from these parts needs all three keys to keep pointing at matching files.
	 */
	public String ICON_HEADER_BEGIN																= "profiling/header_begin.png";
	public String ICON_HEADER_END																= "profiling/header_end.png";
	public String ICON_HEADER_MIDDLE															= "profiling/header_middle.png";
	/**
	 * The heap dump keys follow the plain, disabled, small and wizard pattern, all .png. This is a
	 * different file from ICON_DUMP_HEAP in the navigation folder, navigation/dump_heap.png.
	 */
	public String ICON_HEAP_DUMP																= "profiling/heap_dump.png";
	public String ICON_HEAP_DUMP_DISABLED														= "profiling/heap_dump_disabled.png";
	public String ICON_HEAP_DUMP_SMALL															= "profiling/heap_dump_small.png";
	public String ICON_HEAP_DUMP_WIZ															= "profiling/heap_dump_wiz.png";
	public String ICON_HOSTS_WIZ																= "profiling/hosts_wiz.png";
	public String ICON_HOST_LABEL																= "profiling/host_label.png";
	public String ICON_HOST_STATISTIC_WIZ														= "profiling/host_statistic_wiz.png";
	public String ICON_HPROF_DUMP_ANALYSIS 														= "profiling/hprof_dump_analysis.png";
	public String ICON_HPROF_DUMP_SNAPSHOT 														= "profiling/hprof_dump_snapshot.png";
	public String ICON_HPROF_EXPORT 															= "profiling/hprof_export.png";
	public String ICON_INCLUDE_OVERWRITTEN_WIZ 													= "profiling/include_overwritten_wiz.gif";
	public String ICON_INSPECT_HPROF_WIZ														= "profiling/inspect_hprof_wiz.png";
	public String ICON_INSPECT_HPROF_WIZ_DISABLED												= "profiling/inspect_hprof_wiz_disabled.png";
	public String ICON_INTERFACE_LABEL															= "profiling/interface_label.png";
	/**
	 * The io family has analysis and snapshot .gif images and a trace set in .png. Unlike
	 * allocation and network, it has no small-disabled trace form.
	 */
	public String ICON_IO_ANALYSIS 																= "profiling/io_analysis.gif";
	public String ICON_IO_SNAPSHOT																= "profiling/io_snapshot.gif";
	public String ICON_IO_TRACE																	= "profiling/io_trace.png";
	public String ICON_IO_TRACE_WIZ																= "profiling/io_trace_WIZ.png";
	public String ICON_IO_TRACE_DISABLED														= "profiling/io_trace_disabled.png";
	public String ICON_IO_TRACE_SMALL															= "profiling/io_trace_small.png";
	public String ICON_ITEMS_EXPORT_WIZ															= "profiling/items_export_wiz.png";
	public String ICON_ITEMS_IMPORT_WIZ															= "profiling/items_import_wiz.png";
	public String ICON_ITEMS_WIZ																= "profiling/items_wiz.png";
	public String ICON_JUNIT_APP 																= "profiling/junit_app.gif";
	public String ICON_LOCAL_APPLICATION														= "profiling/local_application.png";
	public String ICON_LOCAL_APPLICATION_WIZ													= "profiling/local_application_wiz.png";
	/**
	 * A local target has three state images, plain, suspended and terminated. The online target
	 * further down uses the same three suffixes, so code showing either kind can switch state by
	 * choosing the matching suffix key within that kind.
	 */
	public String ICON_LOCAL_TARGET																= "profiling/local_target.gif";
	public String ICON_LOCAL_TARGET_SUSPENDED													= "profiling/local_target_suspended.gif";
	public String ICON_LOCAL_TARGET_TERMINATED													= "profiling/local_target_terminated.gif";
	public String ICON_MEM_STAT																	= "profiling/mem_stat.png";
	public String ICON_METHOD_ANALYSIS															= "profiling/method_analysis.gif";
	public String ICON_METHOD_ANALYSIS_DISABLED													= "profiling/method_analysis_disabled.gif";
	/**
	 * ICON_METHOD_LABEL_DISABLED is the only _label image with a _disabled twin. Code that greys
	 * out a method label switches to it, while other label kinds have no twin to switch to.
	 */
	public String ICON_METHOD_LABEL																= "profiling/method_label.png";	
	public String ICON_METHOD_LABEL_DISABLED													= "profiling/method_label_disabled.png";
	/**
	 * The method parameter family has analysis and snapshot .gif images and a trace set in .png.
	 * The two wizard keys further down, method_param_stat_wiz.png and method_param_wiz.gif, use
	 * the shorter word param and differ in format.
	 */
	public String ICON_METHOD_PARAMETER_ANALYSIS 												= "profiling/method_parameter_analysis.gif";
	public String ICON_METHOD_PARAMETER_ANALYSIS_DISABLED 										= "profiling/method_parameter_analysis_disabled.gif";
	public String ICON_METHOD_PARAMETER_SNAPSHOT 												= "profiling/method_parameter_snapshot.gif";
	public String ICON_METHOD_PARAMETER_TRACE													= "profiling/method_parameter_trace.png";
	public String ICON_METHOD_PARAMETER_TRACE_WIZ												= "profiling/method_parameter_trace_wiz.png";
	public String ICON_METHOD_PARAMETER_TRACE_DISABLED											= "profiling/method_parameter_trace_disabled.png";
	public String ICON_METHOD_PARAMETER_TRACE_SMALL												= "profiling/method_parameter_trace_small.png";
	public String ICON_METHOD_PARAM_STAT_WIZ													= "profiling/method_param_stat_wiz.png";
	public String ICON_METHOD_PARAM_WIZ															= "profiling/method_param_wiz.gif";
	public String ICON_METHOD_SNAPSHOT															= "profiling/method_snapshot.gif";
	public String ICON_METHOD_STATISTIC_WIZ														= "profiling/method_statistic_wiz.png";
	/**
	 * The method trace keys follow the plain, wizard, disabled and small trace pattern without a
	 * small-disabled form. ICON_METHOD_WIZ, just below, is a separate profiling/method_wiz.png
	 * file.
	 */
	public String ICON_METHOD_TRACE																= "profiling/method_trace.png";
	public String ICON_METHOD_TRACE_WIZ															= "profiling/method_trace_wiz.png";
	public String ICON_METHOD_TRACE_DISABLED													= "profiling/method_trace_disabled.png";
	public String ICON_METHOD_TRACE_SMALL														= "profiling/method_trace_small.png";
	public String ICON_METHOD_WIZ																= "profiling/method_wiz.png";
	public String ICON_MPT_EDIT_WIZ																= "profiling/mpt_edit_wiz.png";
	public String ICON_MPT_LOAD_WIZ																= "profiling/mpt_load_wiz.png";
	public String ICON_MPT_SAVE_WIZ																= "profiling/mpt_save_wiz.png";
	public String ICON_MONITORING_BOARD_WIZ														= "profiling/monitoring_board_wiz.png";
	public String ICON_NATIVE_VS_NONNATIVE														= "profiling/native_vs_nonnative.gif";
	/**
	 * The network family repeats the allocation layout, with analysis and snapshot in .gif and a
	 * trace set in .png that includes _small_disabled. Its file names use the short prefix net_,
	 * while the views folder uses network_ for related images.
	 */
	public String ICON_NET_ANALYSIS																= "profiling/net_analysis.gif";
	public String ICON_NET_SNAPSHOT																= "profiling/net_snapshot.gif";
	public String ICON_NET_TRACE																= "profiling/net_trace.png";
	public String ICON_NET_TRACE_WIZ															= "profiling/net_trace_wiz.png";
	public String ICON_NET_TRACE_DISABLED														= "profiling/net_trace_disabled.png";
	public String ICON_NET_TRACE_SMALL															= "profiling/net_trace_small.png";
	public String ICON_NET_TRACE_SMALL_DISABLED													= "profiling/net_trace_small_disabled.png";
	public String ICON_NOT_OVERWRITTEN_WIZ 														= "profiling/not_overwritten_wiz.gif";	
	public String ICON_NW_CLOUD_APP																= "profiling/nw_cloud_app.gif";
	public String ICON_OBJECT_MONITORS_STATISTIC_WIZ											= "profiling/object_monitors_statistic_wiz.png";
	/**
	 * The offline application has plain, disabled and wizard images. The offline and online
	 * prof-app keys below are a separate .gif pair, so an offline entry may be drawn from either
	 * set depending on which key code chooses.
	 */
	public String ICON_OFFLINE_APPLICATION														= "profiling/offline_application.png";
	public String ICON_OFFLINE_APPLICATION_DISABLED												= "profiling/offline_application_disabled.png";
	public String ICON_OFFLINE_APPLICATION_WIZ													= "profiling/offline_application_wiz.png";
	public String ICON_OFFLINE_PROF_APP 														= "profiling/offline_prof_app.gif";
	public String ICON_ONLINE_PROF_APP  														= "profiling/online_prof_app.gif";
	public String ICON_ONLINE_TARGET																= "profiling/online_target.gif";
	public String ICON_ONLINE_TARGET_SUSPENDED													= "profiling/online_target_suspended.gif";
	public String ICON_ONLINE_TARGET_TERMINATED													= "profiling/online_target_terminated.gif";
	public String ICON_ONLY_DECLARED_CLASS_WIZ 													= "profiling/only_declared_class_wiz.gif";
	public String ICON_OSGI_APP 																= "profiling/osgi_app.gif";
	public String ICON_PDE_APP 																	= "profiling/pde_app.gif";
	public String ICON_PDE_JUNIT_APP 															= "profiling/pde_junit_app.gif";
	/**
	 * The performance family is complete in both layers. analysis and analysis_disabled are .gif,
	 * snapshot is .gif, and the trace has plain, _wiz, _disabled, _small and _small_disabled forms
	 * in .png.
	 */
	public String ICON_PERFORMANCE_ANALYSIS														= "profiling/performance_analysis.gif";
	public String ICON_PERFORMANCE_ANALYSIS_DISABLED											= "profiling/performance_analysis_disabled.gif";
	public String ICON_PERFORMANCE_SNAPSHOT														= "profiling/performance_snapshot.gif";
	public String ICON_PERFORMANCE_TRACE														= "profiling/performance_trace.png";
	public String ICON_PERFORMANCE_TRACE_WIZ													= "profiling/performance_trace_wiz.png";
	public String ICON_PERFORMANCE_TRACE_DISABLED												= "profiling/performance_trace_disabled.png";
	public String ICON_PERFORMANCE_TRACE_SMALL													= "profiling/performance_trace_small.png";
	public String ICON_PERFORMANCE_TRACE_SMALL_DISABLED											= "profiling/performance_trace_small_disabled.png";
	public String ICON_PERSPECTIVE																= "profiling/perspective.gif";
	public String ICON_PRIMITIVE_LABEL															= "profiling/primitive_label.png";
	public String ICON_PROFILER																	= "profiling/profiler.gif";
	public String ICON_PROFILING_EXC															= "profiling/profiling_exc.gif";
	public String ICON_PROFILING_EXC_DISABLED													= "profiling/profiling_exc_disabled.gif";
	public String ICON_PROFILING_LIFECYCLE														= "profiling/profiling_lifecycle.png";
	public String ICON_PROFILING_WIZ 															= "profiling/profiling_wiz.gif";
	public String ICON_PROF_APP																	= "profiling/prof_app.gif";
	/**
	 * The profiling directory images cover add, closed, opened and remove states. The file images
	 * are plain and disabled. The shortened words rem and add appear in the file names as written.
	 */
	public String ICON_PROF_DIR_ADD 															= "profiling/prof_dir_add.gif";	
	public String ICON_PROF_DIR_CLOSED 															= "profiling/prof_dir_closed.gif";
	public String ICON_PROF_DIR_OPENED 															= "profiling/prof_dir_opened.gif";
	public String ICON_PROF_DIR_REM 															= "profiling/prof_dir_rem.gif";
	public String ICON_PROF_FILE 																= "profiling/prof_file.gif";
	public String ICON_PROF_FILE_DISABLED 														= "profiling/prof_file_disabled.gif";
	public String ICON_REMOTE_APPLICATION														= "profiling/remote_application.png";
	public String ICON_REMOTE_APPLICATION_WIZ													= "profiling/remote_application_wiz.png";
	public String ICON_REQUEST_STATISTIC_WIZ													= "profiling/request_statistic_wiz.png";
	public String ICON_RESULTS_EDITOR_VIEW														= "profiling/results_editor_view.png";	
	public String ICON_SAPAS_APPLICATION_WIZ													= "profiling/sapas_application_wiz.png";
	public String ICON_SERVICE_STATISTIC_WIZ													= "profiling/service_statistic_wiz.png";
	public String ICON_SESSION_STATISTIC_WIZ													= "profiling/session_statistic_wiz.png";
	public String ICON_SETTINGS																	= "profiling/settings.gif";
	public String ICON_SETTINGS_WIZ																= "profiling/settings_wiz.png";
	/**
	 * The four severity images, error, info, ok and warning, are all .png. A lookup keyed by
	 * severity level has exactly these four keys to map onto.
	 */
	public String ICON_SEVERITY_ERROR															= "profiling/severity_error.png";
	public String ICON_SEVERITY_INFO															= "profiling/severity_info.png";
	public String ICON_SEVERITY_OK																= "profiling/severity_ok.png";
	public String ICON_SEVERITY_WARNING															= "profiling/severity_warning.png";
	public String ICON_SNAPSHOT																	= "profiling/snapshot.gif";
	public String ICON_SNAPSHOTS																= "profiling/snapshots.gif";
	public String ICON_SOCKET_STATISTIC_WIZ														= "profiling/socket_statistic_wiz.png";
	public String ICON_STATISTIC																= "profiling/statistic.gif";
	/**
	 * Synchronization adds a stat pair to the usual layout, so it has analysis, stat and trace
	 * sets, each with a _disabled twin and all .png. The snapshot key below is spelt
	 * sync_snapshot.gif, not synchronization_snapshot.
	 */
	public String ICON_SYNCHRONIZATION_ANALYSIS 												= "profiling/synchronization_analysis.png";
	public String ICON_SYNCHRONIZATION_ANALYSIS_DISABLED										= "profiling/synchronization_analysis_disabled.png";
	public String ICON_SYNCHRONIZATION_STAT														= "profiling/synchronization_stat.png";
	public String ICON_SYNCHRONIZATION_STAT_DISABLED											= "profiling/synchronization_stat_disabled.png";
	public String ICON_SYNCHRONIZATION_TRACE													= "profiling/synchronization_trace.png";
	public String ICON_SYNCHRONIZATION_TRACE_WIZ												= "profiling/synchronization_trace_wiz.png";
	public String ICON_SYNCHRONIZATION_TRACE_DISABLED											= "profiling/synchronization_trace_disabled.png";
	public String ICON_SYNCHRONIZATION_TRACE_SMALL												= "profiling/synchronization_trace_small.png";
	public String ICON_SYNCHRONIZATION_TRACE_SMALL_DISABLED										= "profiling/synchronization_trace_small_disabled.png";
	public String ICON_SYNC_SNAPSHOT															= "profiling/sync_snapshot.gif";
	public String ICON_SYSTEM_INFO_VIEW															= "profiling/system_info_view.png";
	public String ICON_SYSTEM_INFO_VIEW_DISABLED												= "profiling/system_info_view_disabled.png";
	public String ICON_TABLE_SUMMARY_WIZ														= "profiling/table_summary_wiz.png";
	public String ICON_TAGGED_STATISTIC															= "profiling/tagged_statistic.gif";
	public String ICON_TELEMETRY_EDITOR_VIEW													= "profiling/telemetry_editor_view.png";
	public String ICON_TENANT_STATISTIC_WIZ														= "profiling/tenant_statistic_wiz.png";
	public String ICON_THREAD_ANALYSIS															= "profiling/thread_analysis.gif";
	/**
	 * Thread dump keys carry three sizes, plain, small and tiny, plus disabled forms for plain and
	 * small, and report, snapshot and wizard images. ICON_THREAD_DUMP_VIEW in the views folder is
	 * yet another file.
	 */
	public String ICON_THREAD_DUMP																= "profiling/thread_dump.png";
	public String ICON_THREAD_DUMP_DISABLED														= "profiling/thread_dump_disabled.png";
	public String ICON_THREAD_DUMP_REPORT														= "profiling/thread_dump_report.png";	
	public String ICON_THREAD_DUMP_SMALL														= "profiling/thread_dump_small.png";
	public String ICON_THREAD_DUMP_SMALL_DISABLED												= "profiling/thread_dump_small_disabled.png";
	public String ICON_THREAD_DUMP_SNAPSHOT														= "profiling/thread_dump_snapshot.png";
	public String ICON_THREAD_DUMP_TINY															= "profiling/thread_dump_tiny.png";
	public String ICON_THREAD_DUMP_WIZ															= "profiling/thread_dump_wiz.png";
	public String ICON_THREAD_STATISTIC_WIZ														= "profiling/thread_statistic_wiz.png";
	/**
	 * ICON_TIME_SERIES and ICON_TIME_SERIES_CUSTOM sit apart from the gc-specific time series
	 * keys. Each is a separate file, so changing one does not affect the others.
	 */
	public String ICON_TIME_SERIES																= "profiling/time_series.png";
	public String ICON_TIME_SERIES_CUSTOM														= "profiling/time_series_custom.png";
	public String ICON_TRACE_INFO 																= "profiling/trace_info.gif";
	public String ICON_TRACE_INFO_DISABLED 														= "profiling/trace_info_disabled.gif"; 
	public String ICON_TUTORIALS																= "profiling/tutorials.png";
	public String ICON_TYPE_WIZ 																= "profiling/type_wiz.png";
	public String ICON_USER_STATISTIC_WIZ														= "profiling/user_statistic_wiz.png";
	public String ICON_VM_STAT																	= "profiling/vm_stat.png";
	public String ICON_WAITING_THREAD_STATISTIC_WIZ											= "profiling/waiting_thread_statistic_wiz.png";
	public String ICON_WORKBENCH																= "profiling/workbench.png";
	public String ICON_WORLD_IP																	= "profiling/world_ip.png";
	public String ICON_WORLD_IP_WIZ																= "profiling/world_ip_wiz.png";
	
	/**
	 * These report constants have no banner and point into a report folder. The constant names
	 * start with REPORT_, but the file names do so only from the blocked-thread entry on.
	 * ICON_REPORT_ARROW_RIGHT maps to report/arrow_right.gif, while ICON_REPORT_DEADLOCK maps to
	 * report/report_deadlock.png.
	 */
	public String ICON_REPORT_ARROW_RIGHT														= "report/arrow_right.gif";
	public String ICON_REPORT_ARROW_DOWN														= "report/arrow_down.gif";
	/**
	 * Every report image after the two arrows comes as a .png pair, plain and _disabled. An
	 * analysis kind therefore needs both keys, for example report/report_busy_loop.png and
	 * report/report_busy_loop_disabled.png.
	 */
	public String ICON_REPORT_BLOCKED_THREAD													= "report/report_blocked_thread.png";
	public String ICON_REPORT_BLOCKED_THREAD_DISABLED											= "report/report_blocked_thread_disabled.png";
	public String ICON_REPORT_BUSY_LOOP															= "report/report_busy_loop.png";
	public String ICON_REPORT_BUSY_LOOP_DISABLED												= "report/report_busy_loop_disabled.png";
	public String ICON_REPORT_DEADLOCK															= "report/report_deadlock.png";
	public String ICON_REPORT_DEADLOCK_DISABLED													= "report/report_deadlock_disabled.png";
	public String ICON_REPORT_LOCK_CONTENTION													= "report/report_lock_contention.png";
	public String ICON_REPORT_LOCK_CONTENTION_DISABLED											= "report/report_lock_contention_disabled.png";
	public String ICON_REPORT_METHOD_HOTSPOT													= "report/report_method_hotspot.png";
	public String ICON_REPORT_METHOD_HOTSPOT_DISABLED											= "report/report_method_hotspot_disabled.png";
	public String ICON_REPORT_PASSIVE_THREAD													= "report/report_passive_thread.png";
	public String ICON_REPORT_PASSIVE_THREAD_DISABLED											= "report/report_passive_thread_disabled.png";
	/**
	 * The resource-leak images split by resource: files, io threads, locked threads, sockets and
	 * threads. Each has its own pair, so a leak kind selects its key directly rather than sharing
	 * one image.
	 */
	public String ICON_REPORT_RESOURCE_LEAK_FILES												= "report/report_resource_leak_files.png";
	public String ICON_REPORT_RESOURCE_LEAK_FILES_DISABLED										= "report/report_resource_leak_files_disabled.png";
	public String ICON_REPORT_RESOURCE_LEAK_IO_THREADS											= "report/report_resource_leak_io_threads.png";
	public String ICON_REPORT_RESOURCE_LEAK_IO_THREADS_DISABLED									= "report/report_resource_leak_io_threads_disabled.png";
	public String ICON_REPORT_RESOURCE_LEAK_LOCKED_THREADS										= "report/report_resource_leak_locked_threads.png";
	public String ICON_REPORT_RESOURCE_LEAK_LOCKED_THREADS_DISABLED								= "report/report_resource_leak_locked_threads_disabled.png";
	public String ICON_REPORT_RESOURCE_LEAK_SOCKETS												= "report/report_resource_leak_sockets.png";
	public String ICON_REPORT_RESOURCE_LEAK_SOCKETS_DISABLED									= "report/report_resource_leak_sockets_disabled.png";
	public String ICON_REPORT_RESOURCE_LEAK_THREADS												= "report/report_resource_leak_threads.png";
	public String ICON_REPORT_RESOURCE_LEAK_THREADS_DISABLED									= "report/report_resource_leak_threads_disabled.png";
	/**
	 * The top-consumer images split by measured resource: cpu, file read, file write, memory,
	 * socket read and socket write. Read and write have separate files, so a view of both
	 * directions uses two keys.
	 */
	public String ICON_REPORT_TOP_CONSUMER_CPU													= "report/report_top_consumer_cpu.png";
	public String ICON_REPORT_TOP_CONSUMER_CPU_DISABLED											= "report/report_top_consumer_cpu_disabled.png";
	public String ICON_REPORT_TOP_CONSUMER_FILE_READ											= "report/report_top_consumer_file_read.png";
	public String ICON_REPORT_TOP_CONSUMER_FILE_READ_DISABLED									= "report/report_top_consumer_file_read_disabled.png";
	public String ICON_REPORT_TOP_CONSUMER_FILE_WRITE											= "report/report_top_consumer_file_write.png";
	public String ICON_REPORT_TOP_CONSUMER_FILE_WRITE_DISABLED									= "report/report_top_consumer_file_write_disabled.png";
	public String ICON_REPORT_TOP_CONSUMER_MEMORY												= "report/report_top_consumer_memory.png";
	public String ICON_REPORT_TOP_CONSUMER_MEMORY_DISABLED										= "report/report_top_consumer_memory_disabled.png";
	public String ICON_REPORT_TOP_CONSUMER_SOCKET_READ											= "report/report_top_consumer_socket_read.png";
	public String ICON_REPORT_TOP_CONSUMER_SOCKET_READ_DISABLED									= "report/report_top_consumer_socket_read_disabled.png";
	public String ICON_REPORT_TOP_CONSUMER_SOCKET_WRITE											= "report/report_top_consumer_socket_write.png";
	public String ICON_REPORT_TOP_CONSUMER_SOCKET_WRITE_DISABLED								= "report/report_top_consumer_socket_write_disabled.png";
	public String ICON_REPORT_WAITING_FOR_IO													= "report/report_waiting_for_io.png";
	public String ICON_REPORT_WAITING_FOR_IO_DISABLED											= "report/report_waiting_for_io_disabled.png";
	
	
/*
 * -----------------------------------------------------------------------------
 * tables folder
 * -----------------------------------------------------------------------------	
 */
	
	public String ICON_COLUMN 																	= "tables/column.gif";
	/**
	 * The tables folder holds column images keyed by metric, such as counts, times and byte
	 * totals. Each is a .gif, and the file name repeats the name after stripping ICON_ and
	 * lowercasing, as with ICON_COL_CPU_TIME and tables/col_cpu_time.gif.
	 */
	public String ICON_COLUMN_ADD 																= "tables/column_add.gif";
	public String ICON_COL_BLOCKING_COUNT 														= "tables/col_blocking_count.gif";
	public String ICON_COL_BLOCKING_TIME 														= "tables/col_blocking_time.gif";
	public String ICON_COL_BYTES 																= "tables/col_bytes.gif";
	public String ICON_COL_CPU_TIME 															= "tables/col_cpu_time.gif";
	public String ICON_COL_ELAPSED_TIME 														= "tables/col_elapsed_time.gif";
	public String ICON_COL_GLOBAL_ADD 															= "tables/col_global_add.gif";
	public String ICON_COL_MPT_INVOCATIONS 														= "tables/col_mpt_invocations.gif";
	public String ICON_COL_NR_OF 																= "tables/col_nr_of.gif";
	public String ICON_COL_READ_BYTES 															= "tables/col_read_bytes.gif";
	public String ICON_COL_RUNNING_NR_OF 														= "tables/col_running_nr_of.gif";
	public String ICON_COL_RUNNING_TIME 														= "tables/col_running_time.gif";
	public String ICON_COL_SELF_NR_OF 															= "tables/col_self_nr_of.gif";
	public String ICON_COL_SELF_TIME 															= "tables/col_self_time.gif";
	public String ICON_COL_SLEEPINGL_TIME 														= "tables/col_sleepingl_time.gif";
	public String ICON_COL_SLEEPING_NR_OF 														= "tables/col_sleeping_nr_of.gif";
	public String ICON_COL_TIME 																= "tables/col_time.gif";
	public String ICON_COL_TOTAL_NR_OF 															= "tables/col_total_nr_of.gif";
	public String ICON_COL_TOTAL_TIME 															= "tables/col_total_time.gif";
	public String ICON_COL_WAITING_NR_OF 														= "tables/col_waiting_nr_of.gif";
	public String ICON_COL_WAITING_TIME 														= "tables/col_waiting_time.gif";
	public String ICON_COL_WRITE_BYTES 															= "tables/col_write_bytes.gif";
	public String ICON_GRAPH_ADD																= "tables/graph_add.gif";
	public String ICON_TABLE 																	= "tables/table.gif";
	
	
/*
 * -----------------------------------------------------------------------------
 * types folder
 * -----------------------------------------------------------------------------	
 */
	
	public String ICON_ADD_METHOD 																= "types/add_method.gif";
	/**
	 * The type-editing images for method, parameter and parameter list each have a _disabled twin.
	 * The parameter-list images further down add load and save pairs built the same way.
	 */
	public String ICON_ADD_METHOD_DISABLED 														= "types/add_method_disabled.gif";
	public String ICON_ADD_PARAMETER 															= "types/add_parameter.gif";
	public String ICON_ADD_PARAMETER_DISABLED 													= "types/add_parameter_disabled.gif";
	public String ICON_ADD_PARAMETER_LIST 														= "types/add_parameter_list.gif";
	public String ICON_ADD_PARAMETER_LIST_DISABLED 												= "types/add_parameter_list_disabled.gif";
	public String ICON_ANNOTATION																= "types/annotation.gif";
	public String ICON_ARRAY_DIMENSIONS 														= "types/array_dimensions.gif";
	public String ICON_BOTTOM_OF_STACK 															= "types/bottom_of_stack.gif";
	/**
	 * Array images sit beside their element kind: class and class_array, enum and enum_array,
	 * interface and interface_array, internal_class and its array, and primitive and
	 * primitive_array. Code showing an array type picks the _ARRAY key of the matching element
	 * kind.
	 */
	public String ICON_CLASS																	= "types/class.gif";
	public String ICON_CLASS_ARRAY																= "types/class_array.gif";
	public String ICON_CLASS_FIELD 																= "types/class_field.gif";
	public String ICON_CLASS_FIELDS 															= "types/class_fields.gif";
	public String ICON_CLASS_FIELDS_STATIC 														= "types/class_fields_static.gif";
	/**
	 * The JDK io and network class images come in three forms, plain, hide and show, all .png. A
	 * toggle uses the hide and show keys while a listing uses the plain one.
	 */
	public String ICON_CLASS_JDK_IO																= "types/class_jdk_io.png";
	public String ICON_CLASS_JDK_IO_HIDE														= "types/class_jdk_io_hide.png";
	public String ICON_CLASS_JDK_IO_SHOW														= "types/class_jdk_io_show.png";
	public String ICON_CLASS_JDK_NETWORK														= "types/class_jdk_network.png";
	public String ICON_CLASS_JDK_NETWORK_HIDE													= "types/class_jdk_network_hide.png";
	public String ICON_CLASS_JDK_NETWORK_SHOW													= "types/class_jdk_network_show.png";
	public String ICON_CLASS_LOADER 															= "types/class_loader.gif";
	public String ICON_CLASS_TYPE																= "types/class_type.gif";
	/**
	 * The deadlock-cycle images are one plain key and seven numbered keys, _1 through _7, eight in
	 * all. Nothing here indexes them, so code that picks a cycle by number has to map it to a name
	 * itself. For example, cycle 3 maps to ICON_DEADLOCK_CYCLE_3, which is
	 * types/deadlock_cycle_3.png.
	 */
	public String ICON_DEADLOCK_CYCLE															= "types/deadlock_cycle.png";
	public String ICON_DEADLOCK_CYCLE_1															= "types/deadlock_cycle_1.png";
	public String ICON_DEADLOCK_CYCLE_2															= "types/deadlock_cycle_2.png";
	public String ICON_DEADLOCK_CYCLE_3															= "types/deadlock_cycle_3.png";
	public String ICON_DEADLOCK_CYCLE_4															= "types/deadlock_cycle_4.png";
	public String ICON_DEADLOCK_CYCLE_5															= "types/deadlock_cycle_5.png";
	public String ICON_DEADLOCK_CYCLE_6															= "types/deadlock_cycle_6.png";
	public String ICON_DEADLOCK_CYCLE_7															= "types/deadlock_cycle_7.png";
	public String ICON_ENUM																		= "types/enum.gif";
	public String ICON_ENUM_ARRAY																= "types/enum_array.gif";
	public String ICON_FINALIZER 																= "types/finalizer.gif";
	public String ICON_FIXME																	= "types/fixme.gif";
	/**
	 * The collection-type images are concurrent in .png and full and partial in .gif. The full
	 * image is also reused by the alias below, so changing its file affects both keys.
	 */
	public String ICON_GC_CONCURRENT															= "types/gc_concurrent.png";
	public String ICON_GC_FULL																	= "types/gc_full.gif";
	/**
	 * This key holds no literal but names ICON_GC_FULL, so it is still a compile-time constant
	 * with the value types/gc_full.gif. Compile-time constant strings are interned, so the two
	 * keys are even the same String object. A field initializer may not refer by simple name to a
	 * field declared later, so this line must stay below ICON_GC_FULL.
	 */
	public String ICON_GC_HISTORY_FILE															= ICON_GC_FULL;
	public String ICON_GC_PARTIAL																= "types/gc_partial.gif";
	/**
	 * Heap allocation and stack allocation, further down, are both .png in the types folder. They
	 * are separate images for the two places an allocation can be recorded.
	 */
	public String ICON_HEAP_ALLOCATION															= "types/heap_allocation.png";
	/**
	 * The inlined stack images form an open and closed pair, inlined_stack.gif and
	 * inlined_stack_closed.gif. A tree node switches between them when it expands or collapses.
	 */
	public String ICON_INLINED_STACK															= "types/inlined_stack.gif";
	public String ICON_INLINED_STACK_CLOSED														= "types/inlined_stack_closed.gif";
	public String ICON_INTERFACE	 															= "types/interface.gif";
	public String ICON_INTERFACE_ARRAY 															= "types/interface_array.gif";
	public String ICON_INTERNAL_CLASS 															= "types/internal_class.gif";
	public String ICON_INTERNAL_CLASS_ARRAY 													= "types/internal_class_array.gif";
	public String ICON_LIB 																		= "types/lib.gif";
	public String ICON_MAX_STACK_SIZE 															= "types/max_stack_size.gif";
	/**
	 * The method_ images in this folder name parts of a method, such as body, location, return
	 * type and signature. They also mark definition errors or unknown definitions with def_error
	 * and def_unknown files.
	 */
	public String ICON_METHOD 																	= "types/method.gif";
	public String ICON_METHOD_BODY 																= "types/method_body.gif";
	public String ICON_METHOD_DEF_ERROR															= "types/method_def_error.gif";
	public String ICON_METHOD_DEF_UNKNOWN 														= "types/method_def_unknown.gif";
	public String ICON_METHOD_LOCATION 															= "types/method_location.gif";
	public String ICON_METHOD_RETURN_TYPE 														= "types/method_return_type.gif";
	public String ICON_METHOD_SIGNATURE 														= "types/method_signature.gif";
	public String ICON_NATIVE_METHOD 															= "types/native_method.gif";
	public String ICON_NON_SHARED_FRAMES 														= "types/non_shared_frames.gif";
	public String ICON_NOTHING 																	= "types/nothing.gif";
	public String ICON_PACKAGE 																	= "types/package.gif";
	public String ICON_PACKAGE_DISABLED 														= "types/package_disabled.gif";
	/**
	 * The parameter images mark several states, plain, disabled, error, unknown, near miss, traced
	 * and apply error, each a separate .gif. A parameter's state maps to one of these keys.
	 */
	public String ICON_PARAMETER																= "types/parameter.gif";
	public String ICON_PARAMETER_DISABLED 														= "types/parameter_disabled.gif";
	public String ICON_PARAMETER_ERROR 															= "types/parameter_error.gif";
	public String ICON_PARAMETER_LIST 															= "types/parameter_list.gif";
	public String ICON_PARAMETER_LIST_LOAD 														= "types/parameter_list_load.gif";
	public String ICON_PARAMETER_LIST_LOAD_DISABLED 											= "types/parameter_list_load_disabled.gif";
	public String ICON_PARAMETER_LIST_SAVE 														= "types/parameter_list_save.gif";
	public String ICON_PARAMETER_LIST_SAVE_DISABLED 											= "types/parameter_list_save_disabled.gif";
	public String ICON_PARAMETER_UNKNOWN 														= "types/parameter_unknown.gif";
	public String ICON_PARAM_APPLY_ERROR 														= "types/param_apply_error.gif";
	public String ICON_PARAM_NEAR_MISS 															= "types/param_near_miss.gif";
	public String ICON_PARAM_TRACED 															= "types/param_traced.gif";
	public String ICON_PARENTS 																	= "types/parents.gif";
	public String ICON_PRIMITIVE																= "types/primitive.gif";
	public String ICON_PRIMITIVE_ARRAY 															= "types/primitive_array.gif";
	public String ICON_REMOVE_PARAMETER 														= "types/remove_parameter.gif";
	public String ICON_REMOVE_PARAMETER_DISABLED 												= "types/remove_parameter_disabled.gif";
	public String ICON_REMOVE_PARAMETER_LIST 													= "types/remove_parameter_list.gif";
	public String ICON_REMOVE_PARAMETER_LIST_DISABLED 											= "types/remove_parameter_list_disabled.gif";
	public String ICON_SHARED_CLASS 															= "types/shared_class.gif";
	public String ICON_SHARED_CLASS_LOADER 														= "types/shared_class_loader.gif";
	public String ICON_SHARED_OBJECTS 															= "types/shared_objects.gif";
	public String ICON_STACK_ALLOCATION 														= "types/stack_allocation.png";
	/**
	 * The stack-frame images mark position and size. The stack-trace images come in singular and
	 * plural forms, each with its own .gif.
	 */
	public String ICON_STACK_FRAMES_POS 														= "types/stack_frames_pos.gif";
	public String ICON_STACK_FRAMES_SIZE														= "types/stack_frames_size.gif";
	public String ICON_STACK_TRACE 												 				= "types/stack_trace.gif";
	public String ICON_STACK_TRACES 															= "types/stack_traces.gif";
	public String ICON_THREAD_DISABLED 															= "types/thread_disabled.gif";
	public String ICON_THREAD_RUNNING 															= "types/thread_running.gif";
	public String ICON_TOP_OF_STACK 															= "types/top_of_stack.gif";
	public String ICON_TYPE_EXPLORER															= "types/type_explorer.gif";
	public String ICON_TYPE_UNKNOWN																= "types/type_unknown.png";
	public String ICON_VIEW_PARAMETER 															= "types/view_parameter.gif";
	public String ICON_VIEW_PARAMETER_DISABLED 													= "types/view_parameter_disabled.gif";
	
	
/*
 * -----------------------------------------------------------------------------
 * views folder
 * -----------------------------------------------------------------------------	
 */
	public String ICON_ALLOCATION_RATE															= "views/allocation_rate.png";
	/**
	 * The views folder mixes .gif and .png files. Rate images such as allocation_rate,
	 * file_io_rates and network_io_rates are .png, while most statistic views are .gif.
	 */
	public String ICON_APPLICATION_STATISTIC 													= "views/application_statistic.gif";
	public String ICON_BAR_GRAPH																= "views/bar_graph.gif";
	public String ICON_CLASS_STATISTIC 															= "views/class_statistic.gif";
	public String ICON_CLASS_STATISTIC_BY_CLASS_LOADER											= "views/class_statistic_by_class_loader.gif";
	/**
	 * The class-statistic generation views, old, perm and young, are .png. Their file names match
	 * the classstatistic_trace_old/perm/young trace images in the profiling folder except for the
	 * trace part, so the two sets must not be confused.
	 */
	public String ICON_CLASSSTATISTIC_OLD														= "views/classstatistic_old.png";
	public String ICON_CLASSSTATISTIC_PERM														= "views/classstatistic_perm.png";
	public String ICON_CLASSSTATISTIC_YOUNG														= "views/classstatistic_young.png";
	/**
	 * The view-state images cover closed, close, hide, restore and show, several with disabled
	 * twins. closed_view2.gif is a distinct second closed-view file rather than an alias of
	 * closed_view.gif.
	 */
	public String ICON_CLOSED_VIEW 																= "views/closed_view.gif";
	public String ICON_CLOSED_VIEW2																= "views/closed_view2.gif";
	public String ICON_CLOSE_VIEW 																= "views/close_view.gif";
	public String ICON_CLOSE_VIEWS 																= "views/close_views.gif";
	public String ICON_CLOSE_VIEWS_DISABLED 													= "views/close_views_disabled.gif";
	public String ICON_CLOSE_VIEW_DISABLED 														= "views/close_view_disabled.gif";
	public String ICON_CONFIGURATION 															= "views/configuration.gif";
	public String ICON_CONFIGURATION_DISABLED 													= "views/configuration_disabled.gif";
	public String ICON_DEFAULT_CONFIG 															= "views/default_config.gif";
	public String ICON_DEFAULT_CONFIG_DISABLED 													= "views/default_config_disabled.gif";
	public String ICON_FILE_IO_RATES															= "views/file_io_rates.png";
	public String ICON_FILTER_DEFINITION 														= "views/filter_definition.gif";
	public String ICON_FILTER_STATISTIC															= "views/filter_statistic.gif";
	public String ICON_GENERIC_ANNOTATION_STATISTIC												= "views/generic_annotation_statistic.gif";
	public String ICON_GRAPH 																	= "views/graph.gif";
	public String ICON_HIDDEN_VIEW 																= "views/hidden_view.gif";
	public String ICON_HIDE_VIEW 																= "views/hide_view.gif";
	public String ICON_HIDE_VIEWS 																= "views/hide_views.gif";
	public String ICON_HIDE_VIEW_DISABLED 														= "views/hide_view_disabled.gif";
	public String ICON_IO_CLOSING_THREAD_STATISTIC 										    	= "views/io_closing_thread_statistic.gif";
	public String ICON_IO_FILE_STATISTIC														= "views/io_file_statistic.png";
	/**
	 * The io graph images are plain, add, remove and disabled. The file names use the shortened
	 * word rem for removal, as in views/io_graphs_rem.gif.
	 */
	public String ICON_IO_GRAPHS 																= "views/io_graphs.gif";
	public String ICON_IO_GRAPHS_ADD 															= "views/io_graphs_add.gif";
	public String ICON_IO_GRAPHS_DISABLED 														= "views/io_graphs_disabled.gif";
	public String ICON_IO_GRAPHS_REM 															= "views/io_graphs_rem.gif";
	public String ICON_IO_VIEW 																	= "views/io_view.gif";
	public String ICON_JIT_VIEW 																= "views/jit_view.gif";
	public String ICON_KEY_LOCK																	= "views/key_lock.png";
	public String ICON_METHOD_CLASS 															= "views/method_class.gif";	
	public String ICON_METHOD_CLASS_LOADER 														= "views/method_class_loader.gif";
	public String ICON_METHOD_FILTERED 															= "views/method_filtered.gif";
	public String ICON_METHOD_INVOCATION_STATISTIC 												= "views/method_invocation_statistic.gif";
	public String ICON_METHOD_PACKAGE 															= "views/method_package.gif";
	public String ICON_METHOD_PACK_TREE 														= "views/method_pack_tree.gif";
	public String ICON_METHOD_PARAMETER_STATISTIC 												= "views/method_parameter_statistic.gif";
	public String ICON_METHOD_STATISTIC															= "views/method_statistic.gif";
	/**
	 * The called and calling images exist for both the statistic and tree views, four .png files
	 * in all. Switching direction in a view means swapping the matching pair of keys.
	 */
	public String ICON_METHOD_STATISTIC_CALLED													= "views/method_statistic_called.png";
	public String ICON_METHOD_STATISTIC_CALLING													= "views/method_statistic_calling.png";
	public String ICON_METHOD_TREE_CALLED 														= "views/method_tree_called.png";
	public String ICON_METHOD_TREE_CALLING 														= "views/method_tree_calling.png";
	/**
	 * The monitor images cover the monitors view plus blocked, locked and waiting states, all
	 * .gif. The contention-rate image is .png.
	 */
	public String ICON_MONITORS 																= "views/monitors.gif";
	public String ICON_MONITOR_BLOCKED 															= "views/monitor_blocked.gif";
	public String ICON_MONITOR_CONTENTION_RATE 													= "views/monitor_contention_rate.png";
	public String ICON_MONITOR_LOCKED 															= "views/monitor_locked.gif";
	public String ICON_MONITOR_WAITING 															= "views/monitor_waiting.gif";
	public String ICON_NATIVE_DISTRIBUTION 														= "views/native_distribution.gif";
	public String ICON_NETWORK_HOST_STATISTIC													= "views/network_host_statistic.gif";
	public String ICON_NETWORK_IO_RATES															= "views/network_io_rates.png";
	public String ICON_NETWORK_ROUNDTRIP														= "views/network_roundtrip.png";
	public String ICON_NETWORK_SERVICE_STATISTIC 												= "views/network_service_statistic.png";
	public String ICON_NETWORK_SOCKET_STATISTIC 												= "views/network_socket_statistic.png";
	public String ICON_NEW_VIEW 																= "views/new_view.gif";
	public String ICON_PARAMETER_VALUES 														= "views/parameter_values.gif";	
	public String ICON_PRF_VIEWS 																= "views/prf_views.gif";
	public String ICON_REENTRANT_LOCKS															= "views/reentrant_locks.gif";
	public String ICON_REPORT_VIEW																= "views/report_view.gif";
	public String ICON_REQUEST_STATISTIC														= "views/request_statistic.gif";
	public String ICON_RESTORE_VIEW 															= "views/restore_view.gif";
	public String ICON_RESTORE_VIEW_DISABLED 													= "views/restore_view_disabled.gif";
	public String ICON_RUNNING_DISTRIBUTION 													= "views/running_distribution.gif";
	public String ICON_SESSION_STATISTIC 														= "views/session_statistic.gif";
	public String ICON_SHOW_GRAPHS 																= "views/show_graphs.gif";
	public String ICON_SHOW_VIEW 																= "views/show_view.gif";
	public String ICON_SHOW_VIEWS 																= "views/show_views.gif";
	public String ICON_SHOW_VIEW_DISABLED 														= "views/show_view_disabled.gif";
	public String ICON_SYNCHRONIZATION_EVENTS 													= "views/synchronization_events.gif";
	public String ICON_TAB 																		= "views/tab.gif";
	public String ICON_TENANT_STATISTIC															= "views/tenant_statistic.png";
	public String ICON_THREAD_DUMP_VIEW 														= "views/thread_dump_view.png";
	public String ICON_THREAD_RUN_VIEW 															= "views/thread_run_view.gif";
	public String ICON_THREAD_STATISTIC 														= "views/thread_statistic.gif";
	/**
	 * The top-list images cover applications, requests, sessions and users. Each is a .gif, and
	 * each matches a statistic image of the same subject elsewhere in this folder.
	 */
	public String ICON_TOP_APPLICATIONS 														= "views/top_applications.gif";
	public String ICON_TOP_REQUESTS 															= "views/top_requests.gif";
	public String ICON_TOP_SESSIONS 															= "views/top_sessions.gif";
	public String ICON_TOP_USERS 																= "views/top_users.gif";
	public String ICON_USER_STATISTIC 															= "views/user_statistic.gif";
	public String ICON_VIEW 																	= "views/view.gif";
	public String ICON_VM_EXPLORER 																= "views/vm_explorer.gif";
	public String ICON_WAITING_THREAD_STATISTIC 												= "views/waiting_thread_statistic.gif";
	
	
/*
 * -----------------------------------------------------------------------------
 * vm_monitor folder
 * -----------------------------------------------------------------------------	
 */
	public String ICON_ADD_CLUSTER																= "vm_monitor/add_cluster.gif";
	/**
	 * The vm_monitor folder holds cluster, system and virtual machine images. Cluster add and
	 * remove keys come in plain and instance variants: add_cluster and add_instance_cluster,
	 * remove_cluster and remove_instance_cluster.
	 */
	public String ICON_ADD_INSTANCE_CLUSTER														= "vm_monitor/add_instance_cluster.gif";
	/**
	 * Alerts have separate on and off images rather than an enabled and disabled twin. A toggle
	 * swaps between ICON_ALERTS_ON and ICON_ALERTS_OFF.
	 */
	public String ICON_ALERTS_OFF																= "vm_monitor/alerts_off.gif";
	public String ICON_ALERTS_ON																= "vm_monitor/alerts_on.gif";
	public String ICON_CLASSPATH																= "vm_monitor/classpath.gif";
	/**
	 * Cluster state images are plain, invisible and unreachable. Code showing a cluster's
	 * reachability picks among these three keys.
	 */
	public String ICON_CLUSTER																	= "vm_monitor/cluster.gif";
	public String ICON_CLUSTER_INVISIBLE														= "vm_monitor/cluster_invisible.gif";
	public String ICON_CLUSTER_UNREACHABLE														= "vm_monitor/cluster_unreachable.gif";
	public String ICON_CPU_INFO																	= "vm_monitor/cpu_info.png";
	public String ICON_CPU_LOAD																	= "vm_monitor/cpu_load.png";
	public String ICON_CPU_TIME																	= "vm_monitor/cpu_time.png";
	public String ICON_DIRECT_CONNECTION														= "vm_monitor/direct_connection.gif";
	public String ICON_DIRECT_CONNECTION_SMALL													= "vm_monitor/direct_connection_small.gif";
	public String ICON_GC_OVERHEAD																= "vm_monitor/gc_overhead.png";	
	public String ICON_GC_TIME																	= "vm_monitor/gc_time.png";	
	public String ICON_HEAP_LAYOUT																= "vm_monitor/heap_layout.png";
	public String ICON_INSTANCE_CLUSTER															= "vm_monitor/instance_cluster.gif";
	public String ICON_JAVA_ARGS																= "vm_monitor/java_args.gif";
	public String ICON_LOAD_AVERAGE																= "vm_monitor/load_average.png";
	public String ICON_LOCAL_VM_CONNECTION														= "vm_monitor/local_vm_connection.gif";
	public String ICON_NATIVE_LIB_PATH															= "vm_monitor/native_lib_path.gif";
	public String ICON_OPERATING_SYSTEM															= "vm_monitor/operating_system.png";
	public String ICON_OS_LIMIT																	= "vm_monitor/os_limit.png";
	public String ICON_PARENT_PROCESS															= "vm_monitor/parent_process.png";
	public String ICON_PAGE_FAULT_RATES															= "vm_monitor/page_fault_rates.png";	
	public String ICON_PAGE_FAULTS																= "vm_monitor/page_faults.png";
	public String ICON_PHYSICAL_MEMORY															= "vm_monitor/physical_memory.png";
	public String ICON_PROCESS																	= "vm_monitor/process.gif";
	public String ICON_REMOVE_CLUSTER															= "vm_monitor/remove_cluster.gif";
	public String ICON_REMOVE_INSTANCE_CLUSTER													= "vm_monitor/remove_instance_cluster.gif";
	public String ICON_SAP_SYSTEM																= "vm_monitor/sap_system.png";
	public String ICON_SYS_INFO																	= "vm_monitor/sys_info.png";
	public String ICON_SYS_INF_WIZ																= "vm_monitor/sys_inf_wiz.png";
	/**
	 * The tab images come as eight pairs, one per tab, for gc, general, help, jit, overview,
	 * performance, system and vm operations. Each pair is a plain and a _disabled .png, so a new
	 * tab needs both keys to be shown both active and inactive.
	 */
	public String ICON_TAB_GC																	= "vm_monitor/tab_gc.png";
	public String ICON_TAB_GC_DISABLED															= "vm_monitor/tab_gc_disabled.png";
	public String ICON_TAB_GENERAL																= "vm_monitor/tab_general.png";
	public String ICON_TAB_GENERAL_DISABLED														= "vm_monitor/tab_general_disabled.png";
	public String ICON_TAB_HELP																	= "vm_monitor/tab_help.png";
	public String ICON_TAB_HELP_DISABLED														= "vm_monitor/tab_help_disabled.png";
	public String ICON_TAB_JIT																	= "vm_monitor/tab_jit.png";
	public String ICON_TAB_JIT_DISABLED															= "vm_monitor/tab_jit_disabled.png";
	public String ICON_TAB_OVERVIEW																= "vm_monitor/tab_overview.png";
	public String ICON_TAB_OVERVIEW_DISABLED													= "vm_monitor/tab_overview_disabled.png";
	public String ICON_TAB_PERFORMANCE															= "vm_monitor/tab_performance.png";
	public String ICON_TAB_PERFORMANCE_DISABLED													= "vm_monitor/tab_performance_disabled.png";
	public String ICON_TAB_SYSTEM																= "vm_monitor/tab_system.png";
	public String ICON_TAB_SYSTEM_DISABLED														= "vm_monitor/tab_system_disabled.png";
	public String ICON_TAB_VM_OPERATIONS														= "vm_monitor/tab_vm_operations.png";
	public String ICON_TAB_VM_OPERATIONS_DISABLED												= "vm_monitor/tab_vm_operations_disabled.png";
	public String ICON_TIME_ZONE																= "vm_monitor/time_zone.png";
	public String ICON_UPTIME																	= "vm_monitor/uptime.png";
	public String ICON_URL																		= "vm_monitor/url.gif";
	public String ICON_VM																		= "vm_monitor/vm.gif";
	public String ICON_VMMON_WIZ																= "vm_monitor/vmmon_wiz.gif";
	public String ICON_VM_APPLICATION															= "vm_monitor/vm_application.png";
	public String ICON_VM_ARGS																	= "vm_monitor/vm_args.gif";
	/**
	 * The debug, kill, profile, resume and stop actions each have a _disabled twin. Debug
	 * additionally has suspend and suspend-disabled forms, giving four debug keys in all.
	 */
	public String ICON_VM_DEBUG 																= "vm_monitor/vm_debug.gif";
	public String ICON_VM_DEBUG_DISABLED 														= "vm_monitor/vm_debug_disabled.gif";
	public String ICON_VM_DEBUG_SUSPEND 														= "vm_monitor/vm_debug_suspend.gif";
	public String ICON_VM_DEBUG_SUSPEND_DISABLED 												= "vm_monitor/vm_debug_suspend_disabled.gif";
	public String ICON_VM_ENVIRONMENT															= "vm_monitor/vm_environment.png";
	public String ICON_VM_EXECUTABLE															= "vm_monitor/vm_executable.png";
	public String ICON_VM_FLAGS																	= "vm_monitor/vm_flags.gif";
	public String ICON_VM_HOST																	= "vm_monitor/vm_host.gif";
	public String ICON_VM_KILL																	= "vm_monitor/vm_kill.gif";
	public String ICON_VM_KILL_DISABLED 														= "vm_monitor/vm_kill_disabled.gif";
	public String ICON_VM_MANAGER																= "vm_monitor/vm_manager.gif";	
	public String ICON_VM_MONITOR																= "vm_monitor/vm_monitor.gif";
	public String ICON_VM_PROFILE 																= "vm_monitor/vm_profile.gif";
	public String ICON_VM_PROFILE_DISABLED 														= "vm_monitor/vm_profile_disabled.gif";
	public String ICON_VM_RESUME																= "vm_monitor/vm_resume.gif";
	public String ICON_VM_RESUME_DISABLED 														= "vm_monitor/vm_resume_disabled.gif";
	public String ICON_VM_STOP 																	= "vm_monitor/vm_stop.gif";
	public String ICON_VM_STOP_DISABLED 														= "vm_monitor/vm_stop_disabled.gif";
	public String ICON_VM_TAG																	= "vm_monitor/vm_tag.png";
	public String ICON_VM_VERSION																= "vm_monitor/vm_version.gif";
	/**
	 * The list ends with the virtualization image in .png. A new constant may be added anywhere in
	 * the interface, since order affects no value except where one constant names another.
	 */
	public String ICON_VM_VIRTUALIZATION														= "vm_monitor/vm_virtualization.png";
}
