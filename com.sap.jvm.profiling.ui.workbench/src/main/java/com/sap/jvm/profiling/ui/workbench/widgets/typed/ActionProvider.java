/*
 * Builds the context menu and toolbar of a resource controller view from a catalogue of action
 * descriptors held in public instance fields. A provider switches descriptors on with add, which
 * flattens sets into one identity-keyed set, and each fill walks a fixed order that skips
 * descriptors not added and places deferred separators and optional submenus. For each shown
 * descriptor, reflection finds the public field holding it, turns the field name into a camel-case
 * method name, and calls that method on the runtime class when the item runs. The method returns a
 * ResourceController, which the widget then shows, or null. An optional method named after the
 * handler plus Enabled, or a fallback check, decides whether the item starts enabled.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import static com.sap.jvm.profiling.i18n.I18n.TextType.XGRP;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XMIT;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XMSG;

import com.sap.jvm.profiling.controller.ColumnResourceController;
import com.sap.jvm.profiling.controller.ReportResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.util.AccessibleObjectWrapper;
import com.sap.jvm.profiling.util.MethodWrapper;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * Also registered as an SWT mouse listener, but its three listener methods do nothing here. Call
 * setWidget before any fill, because the fallback selection check, the inlining checks and running
 * an item all read widget.
 */
public class ActionProvider implements MouseListener {

	/**
	 * Marker type shared by single descriptors and sets, so add, remove and removeBySlot accept
	 * either; it declares no members.
	 */
	public interface ActionSetOrAction {
	}

	/**
	 * Describes a toolbar button: a tooltip, which change may replace later, and an icon key
	 * passed to ProfilingIconsPlugin when the button is built. It does not override equals or
	 * hashCode, so the provider's set and getMethodName tell descriptors apart by identity, even
	 * when several share the same tooltip and icon.
	 */
	protected static class ToolBarAction implements ActionSetOrAction {
		/**
		 * Not final because change(ToolBarAction, String) writes it directly; buttons already
		 * built keep the old text, and the new one is used from the next fillInToolBar on.
		 */
		private String toolTip;
		private final String iconKey;
		public ToolBarAction(String toolTip, String iconKey) {
			this.toolTip = toolTip;
			this.iconKey = iconKey;
		}
		public String getIconKey() {
			return iconKey;
		}
		public String getToolTip() {
			return toolTip;
		}
		public void setToolTip(String toolTip) {
			this.toolTip = toolTip;
		}
	}

	/**
	 * Describes a context menu entry: label, icon key and a slot number. The two-argument
	 * constructor sets slot to -1, while the annotation entries further down use slots 0, 1, 2, 3
	 * and 5, which removeBySlot matches against.
	 */
	protected static class MenuAction implements ActionSetOrAction {
		/**
		 * Not final because change(MenuAction, String) assigns it directly; the label is read each
		 * time addToContextMenu builds an item.
		 */
		private String text;
		private final String iconKey;
		private final int slot;
		public MenuAction(String text, String iconKey) {
			this.text = text;
			this.iconKey = iconKey;
			slot = -1;
		}
		/**
		 * The slot given here is read only by removeBySlot.
		 */
		public MenuAction(String text, String iconKey, int slot) {
			this.text = text;
			this.iconKey = iconKey;
			this.slot = slot;
		}
		public String getText() {
			return text;
		}

		public String getIconKey() {
			return iconKey;
		}
		public int getSlot() {
			return slot;
		}
	}

	/**
	 * Groups descriptors so they can be added or removed in one call. The varargs array is stored
	 * as given, and add and remove walk it recursively, so sets may nest. A set object itself is
	 * never stored in the provider's action set.
	 */
	protected static class ActionSet implements ActionSetOrAction {
		private final ActionSetOrAction[] actions;
		public ActionSet(ActionSetOrAction... actions) {
			this.actions = actions;
		}
		public ActionSetOrAction[] getActions() {
			return actions;
		}
	}

	/**
	 * Each descriptor below is an instance field, built anew for each provider, so change on one
	 * provider never alters another's labels; the text passes through I18n once at construction.
	 * The field name matters: getMethodName maps it to the handler name, here filterByMethod, so
	 * renaming a field means renaming its handler and any matching Enabled method.
	 */
	public ToolBarAction FILTER_BY_METHOD = new ToolBarAction(
			I18n._ts(XMIT, "Filter By Method..."), "navigation/method_filter.gif");

	public ToolBarAction FILTER_BY_ALLOCATED_CLASS = new ToolBarAction(
			I18n._ts(XMIT, "Filter By Allocated Class..."),
			"navigation/class_filter.gif");

	public ToolBarAction FILTER_HEAP_ALLOCATIONS = new ToolBarAction(
			I18n._ts(XMIT, "Filter Heap Allocations"),
			"types/heap_allocation.png");

	public ToolBarAction FILTER_STACK_ALLOCATIONS = new ToolBarAction(
			I18n._ts(XMIT, "Filter Stack Allocations"),
			"types/stack_allocation.png");

	/**
	 * Field initializers run in declaration order, so a set must be declared after the descriptors
	 * it lists. Adding this set adds FILTER_HEAP_ALLOCATIONS and FILTER_STACK_ALLOCATIONS, not the
	 * set object.
	 */
	public ActionSet GROUP_ALLOCATION_TYPES = new ActionSet(
			FILTER_HEAP_ALLOCATIONS, FILTER_STACK_ALLOCATIONS);

	public ToolBarAction ADD_FILTER_INLINER = new ToolBarAction(
			I18n._ts(XMIT, "Inline Methods By Filter..."),
			"types/inlined_stack.gif");

	/**
	 * Even after add, this button appears only while RemoveInliners reports inlining for the
	 * controller's resource, because fillInToolBarImpl places it through addIfInlined.
	 */
	public ToolBarAction REMOVE_INLINING = new ToolBarAction(
			I18n._ts(XMIT, "Remove Inlining"),
			"types/inlined_stack_closed.gif");

	public ActionSet GROUP_INLINING = new ActionSet(ADD_FILTER_INLINER,
			REMOVE_INLINING);

	/**
	 * This and the three following descriptors are placed through addIfPredefinedInlined: the ADD
	 * buttons only while RemovePredefinedInliners reports no inlining for the resource, the REMOVE
	 * buttons only while it does.
	 */
	public ToolBarAction ADD_JDK_IO_INLINER = new ToolBarAction(
			I18n._ts(XMIT, "Inline JDK I/O classes"),
			"types/class_jdk_io_hide.png");

	public ToolBarAction REMOVE_JDK_IO_INLINING = new ToolBarAction(
			I18n._ts(XMIT, "Remove inlining of JDK I/O classes"),
			"types/class_jdk_io_show.png");

	public ActionSet GROUP_JDK_IO_INLINING = new ActionSet(ADD_JDK_IO_INLINER,
			REMOVE_JDK_IO_INLINING);

	public ToolBarAction ADD_JDK_NETWORK_INLINER = new ToolBarAction(
			I18n._ts(XMIT, "Inline JDK Network I/O classes"),
			"types/class_jdk_network_hide.png");

	public ToolBarAction REMOVE_JDK_NETWORK_INLINING = new ToolBarAction(
			I18n._ts(XMIT, "Remove inlining of JDK Network I/O classes"),
			"types/class_jdk_network_show.png");

	public ActionSet GROUP_JDK_NETWORK_INLINING = new ActionSet(
			ADD_JDK_NETWORK_INLINER, REMOVE_JDK_NETWORK_INLINING);

	/**
	 * The three thread-ID toolbar descriptors share text and icon but are separate objects in
	 * separate fields, so each maps to its own handler: asThreadIdStatistic,
	 * asCalledThreadIdStatistic and asCallingThreadIdStatistic. The same holds for every other
	 * repeated label in this class.
	 */
	public ToolBarAction AS_THREAD_ID_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Show By Thread ID"),
			"views/thread_statistic.gif");

	public ToolBarAction AS_CALLED_THREAD_ID_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Show By Thread ID"),
			"views/thread_statistic.gif");

	public ToolBarAction AS_CALLING_THREAD_ID_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Show By Thread ID"),
			"views/thread_statistic.gif");

	public ToolBarAction AS_THREAD_NAME_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Show By Thread Name"),
			"views/thread_statistic.gif");

	public ToolBarAction AS_CALLED_THREAD_NAME_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Show By Thread Name"),
			"views/thread_statistic.gif");

	public ToolBarAction AS_CALLING_THREAD_NAME_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Show By Thread Name"),
			"views/thread_statistic.gif");

	public ToolBarAction AS_CALLED_METHOD_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Group By Method"), "types/method.gif");

	public ToolBarAction AS_CALLED_METHOD_STATISTIC_BY_CLASS = new ToolBarAction(
			I18n._ts(XMIT, "Group By Class"), "views/method_class.gif");

	public ToolBarAction AS_CALLED_METHOD_STATISTIC_BY_CLASS_LOADER = new ToolBarAction(
			I18n._ts(XMIT, "Group By Class Loader"),
			"views/method_class_loader.gif");

	public ToolBarAction AS_CALLED_METHOD_STATISTIC_BY_PACKAGE = new ToolBarAction(
			I18n._ts(XMIT, "Group By Package (Flat)"),
			"views/method_package.gif");

	public ToolBarAction AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE = new ToolBarAction(
			I18n._ts(XMIT, "Group By Package (Hierarchical)"),
			"views/method_pack_tree.gif");

	public ToolBarAction AS_CALLING_METHOD_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Group By Method"), "types/method.gif");

	public ToolBarAction AS_CALLING_METHOD_STATISTIC_BY_CLASS = new ToolBarAction(
			I18n._ts(XMIT, "Group By Class"), "views/method_class.gif");

	public ToolBarAction AS_CALLING_METHOD_STATISTIC_BY_CLASS_LOADER = new ToolBarAction(
			I18n._ts(XMIT, "Group By Class Loader"),
			"views/method_class_loader.gif");

	public ToolBarAction AS_CALLING_METHOD_STATISTIC_BY_PACKAGE = new ToolBarAction(
			I18n._ts(XMIT, "Group By Package (Flat)"),
			"views/method_package.gif");

	public ToolBarAction AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE = new ToolBarAction(
			I18n._ts(XMIT, "Group By Package (Hierarchical)"),
			"views/method_pack_tree.gif");

	/**
	 * Same text and icon as the class loader grouping variants, but its handler is byClassLoader.
	 * In the toolbar order it sits next to AS_CALLED_CLASS_STATISTIC, not among the method
	 * grouping buttons.
	 */
	public ToolBarAction BY_CLASS_LOADER = new ToolBarAction(
			I18n._ts(XMIT, "Group By Class Loader"),
			"views/method_class_loader.gif");

	public ToolBarAction AS_CALLED_CLASS_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Group By Class"), "types/class.gif");

	/**
	 * Holds the five called-method grouping variants. fillInToolBarImpl interleaves them with the
	 * calling variants, so the toolbar order does not follow the order inside this set.
	 */
	public ActionSet GROUP_CALLED_METHOD_STATISTIC_VARIANTS = new ActionSet(
			AS_CALLED_METHOD_STATISTIC, AS_CALLED_METHOD_STATISTIC_BY_CLASS,
			AS_CALLED_METHOD_STATISTIC_BY_CLASS_LOADER,
			AS_CALLED_METHOD_STATISTIC_BY_PACKAGE,
			AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE);

	public ActionSet GROUP_CALLING_METHOD_STATISTIC_VARIANTS = new ActionSet(
			AS_CALLING_METHOD_STATISTIC, AS_CALLING_METHOD_STATISTIC_BY_CLASS,
			AS_CALLING_METHOD_STATISTIC_BY_CLASS_LOADER,
			AS_CALLING_METHOD_STATISTIC_BY_PACKAGE,
			AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE);

	/**
	 * Context menu descriptors use the two-argument constructor unless a slot is given, which
	 * leaves slot at -1. removeBySlot with any slot from 0 upward therefore leaves them in place.
	 */
	public MenuAction GET_SELECTED_PARAMETER_VALUE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Parameter Values"),
			"views/parameter_values.gif");

	public MenuAction GET_SELECTED_METHOD_PARAMETER_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Method Parameters"),
			"views/method_parameter_statistic.gif");

	public MenuAction GET_SELECTED_METHOD_INVOCATION_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Invocations"),
			"views/method_invocation_statistic.gif");

	public MenuAction SHOW_PARAMETER_DEFINITION = new MenuAction(
			I18n._ts(XMIT, "Show Parameter Definition"),
			"views/filter_definition.gif");

	/**
	 * The name mapping lower-cases every letter except the first one after an underscore, so this
	 * handler is getSelectedMptTimeSeries, not getSelectedMPTTimeSeries.
	 */
	public MenuAction GET_SELECTED_MPT_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Invocation Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_CALLED_MPT_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Invocation Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_BLOCKED_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Threads By ID"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKED_CALLED_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Threads By ID"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKED_CALLING_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Threads By ID"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKED_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Threads By Name"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKED_CALLED_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Threads By Name"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKED_CALLING_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Threads By Name"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKING_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Threads By ID"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKING_CALLED_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Threads By ID"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKING_CALLING_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Threads By ID"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKING_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Threads By Name"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKING_CALLED_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Threads By Name"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKING_CALLING_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Threads By Name"),
			"views/thread_statistic.gif");

	public MenuAction GET_SELECTED_BLOCKED_CALLING_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Calling Methods (Hierarchical)"),
			"views/method_tree_calling.png");

	public MenuAction GET_SELECTED_BLOCKING_CALLING_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Calling Methods (Hierarchical)"),
			"views/method_tree_calling.png");

	public MenuAction GET_SELECTED_MONITOR_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Object Monitors"), "views/monitors.gif");

	public MenuAction GET_SELECTED_REENTRANT_LOCK_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Reentrant Locks"), "views/reentrant_locks.gif");

	public MenuAction GET_SELECTED_BLOCKED_EVENT_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Block Events"),
			"views/synchronization_events.gif");

	public MenuAction GET_SELECTED_BLOCKING_EVENT_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Events"),
			"views/synchronization_events.gif");

	public MenuAction GET_SELECTED_BLOCKED_SYNCHRONIZATION_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_CALLED_BLOCKED_SYNCHRONIZATION_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Blocked Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_BLOCKING_SYNCHRONIZATION_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_CALLED_BLOCKING_SYNCHRONIZATION_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Blocking Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Files"), "views/io_file_statistic.png");

	public MenuAction GET_SELECTED_OPEN_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Open Files"), "views/io_file_statistic.png");

	public MenuAction GET_SELECTED_CALLED_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Files"), "views/io_file_statistic.png");

	public MenuAction GET_SELECTED_CALLED_OPEN_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Open Files"), "views/io_file_statistic.png");

	public MenuAction GET_SELECTED_CALLING_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Files"), "views/io_file_statistic.png");

	public MenuAction GET_SELECTED_CALLING_OPEN_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Open Files"), "views/io_file_statistic.png");

	public MenuAction GET_SELECTED_DETAILED_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Files (Details)"),
			"views/io_file_statistic.png");

	public MenuAction GET_SELECTED_CALLED_DETAILED_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Files (Details)"),
			"views/io_file_statistic.png");

	public MenuAction GET_SELECTED_CALLING_DETAILED_FILE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Files (Details)"),
			"views/io_file_statistic.png");

	public MenuAction GET_SELECTED_FILE_OPEN_CALLING_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Calling Methods (Hierarchical)"),
			"views/method_tree_calling.png");

	public MenuAction GET_SELECTED_FILE_CLOSE_CALLING_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Calling Methods (Hierarchical)"),
			"views/method_tree_calling.png");

	public MenuAction GET_SELECTED_IO_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show File I/O Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_CALLED_IO_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show File I/O Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_SERVICE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Services"),
			"views/network_service_statistic.png");

	public MenuAction GET_SELECTED_CALLED_SERVICE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Services"),
			"views/network_service_statistic.png");

	public MenuAction GET_SELECTED_CALLING_SERVICE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Services"),
			"views/network_service_statistic.png");

	public MenuAction GET_SELECTED_HOST_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Hosts"), "views/network_host_statistic.gif");

	public MenuAction GET_SELECTED_CALLED_HOST_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Hosts"), "views/network_host_statistic.gif");

	public MenuAction GET_SELECTED_CALLING_HOST_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Hosts"), "views/network_host_statistic.gif");

	public MenuAction GET_SELECTED_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sockets"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_OPEN_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Open Sockets"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_CALLED_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sockets"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_CALLED_OPEN_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Open Sockets"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_CALLING_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sockets"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_CALLING_OPEN_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Open Sockets"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_DETAILED_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sockets (Details)"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_CALLED_DETAILED_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sockets (Details)"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_CALLING_DETAILED_SOCKET_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sockets (Details)"),
			"views/network_socket_statistic.png");

	public MenuAction GET_SELECTED_SOCKET_LATENCY_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Roundtrip Delays"),
			"views/network_roundtrip.png");

	public MenuAction GET_SELECTED_NETWORK_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Network I/O Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_CALLED_NETWORK_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Network I/O Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_GC_VALUE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show GCs"), "profiling/gc_statistic.png");

	public MenuAction GET_SELECTED_GC_DETAILS = new MenuAction(
			I18n._ts(XMIT, "Show Detailed GC Info"), "profiling/gc_details.png");

	public MenuAction COMPARE_SELECTED_GCS = new MenuAction(
			I18n._ts(XMIT, "Compare two selected GCs"),
			"profiling/compare_tiny.png");

	public MenuAction GET_SELECTED_GC_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Graphical Analysis"), "views/graph.gif");

	public MenuAction GET_SELECTED_CLASS_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Allocated Objects"),
			"views/class_statistic.gif");

	public MenuAction GET_SELECTED_CALLED_CLASS_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Allocated Objects"),
			"views/class_statistic.gif");

	public MenuAction GET_SELECTED_CALLING_CLASS_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Allocated Objects"),
			"views/class_statistic.gif");

	public MenuAction GET_SELECTED_ARRAY_LENGTH_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Array Length Distribution"),
			"types/array_dimensions.gif");

	public MenuAction GET_SELECTED_CALLED_ARRAY_LENGTH_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Array Length Distribution"),
			"types/array_dimensions.gif");

	public MenuAction GET_SELECTED_CALLING_ARRAY_LENGTH_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Array Length Distribution"),
			"types/array_dimensions.gif");

	public MenuAction GET_SELECTED_ALLOCATION_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Allocation Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_CALLED_ALLOCATION_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Allocation Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_PERFORMANCE_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Performance Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_CALLED_PERFORMANCE_TIME_SERIES = new MenuAction(
			I18n._ts(XMIT, "Show Performance Rates"), "views/graph.gif");

	public MenuAction GET_SELECTED_CALLED_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Methods (Hierarchical)"),
			"views/method_tree_called.png");

	public MenuAction GET_SELECTED_CALLING_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Calling Methods (Hierarchical)"),
			"views/method_tree_calling.png");

	public MenuAction GET_SELECTED_CALLED_METHOD_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Methods (Flat)"),
			"views/method_statistic_called.png");

	public MenuAction GET_SELECTED_CALLING_METHOD_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Calling Methods (Flat)"),
			"views/method_statistic_calling.png");

	public MenuAction GET_SELECTED_SELF_CALLED_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Methods For Self"),
			"views/method_tree_calling.png");

	public MenuAction GET_SELECTED_TOTAL_CALLED_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Methods For Total"),
			"views/method_tree_called.png");

	public MenuAction GET_SELECTED_SELF_CALLING_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Calling Methods For Self"),
			"views/method_tree_calling.png");

	public MenuAction GET_SELECTED_TOTAL_CALLING_METHOD_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Calling Methods For Total"),
			"views/method_tree_calling.png");

	/**
	 * Adding this set adds four separate entries. fillInContextMenuImpl places the called tree and
	 * flat entries first, then the self and total called trees, then the calling pair, so the
	 * set's order is not the menu order.
	 */
	public ActionSet GROUP_METHODS = new ActionSet(
			GET_SELECTED_CALLED_METHOD_TREE, GET_SELECTED_CALLING_METHOD_TREE,
			GET_SELECTED_CALLED_METHOD_STATISTIC,
			GET_SELECTED_CALLING_METHOD_STATISTIC);

	public ActionSet GROUP_METHODS_FOR_FILTER = new ActionSet(
			GET_SELECTED_SELF_CALLED_METHOD_TREE,
			GET_SELECTED_TOTAL_CALLED_METHOD_TREE,
			GET_SELECTED_SELF_CALLING_METHOD_TREE,
			GET_SELECTED_TOTAL_CALLING_METHOD_TREE);

	public MenuAction GET_SELECTED_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Threads By ID"), "views/thread_statistic.gif");

	public MenuAction GET_SELECTED_CALLED_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Threads By ID"), "views/thread_statistic.gif");

	public MenuAction GET_SELECTED_CALLING_THREAD_ID_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Threads By ID"), "views/thread_statistic.gif");

	public MenuAction GET_SELECTED_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Threads By Name"), "views/thread_statistic.gif");

	public MenuAction GET_SELECTED_CALLED_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Threads By Name"), "views/thread_statistic.gif");

	public MenuAction GET_SELECTED_CALLING_THREAD_NAME_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Threads By Name"), "views/thread_statistic.gif");

	public ActionSet GROUP_THREADS = new ActionSet(
			GET_SELECTED_THREAD_ID_STATISTIC, GET_SELECTED_THREAD_NAME_STATISTIC);

	public ActionSet GROUP_THREADS_CALLED = new ActionSet(
			GET_SELECTED_CALLED_THREAD_ID_STATISTIC,
			GET_SELECTED_CALLED_THREAD_NAME_STATISTIC);

	public ActionSet GROUP_THREADS_CALLING = new ActionSet(
			GET_SELECTED_CALLING_THREAD_ID_STATISTIC,
			GET_SELECTED_CALLING_THREAD_NAME_STATISTIC);

	public ActionSet GROUP_BLOCKED_THREADS = new ActionSet(
			GET_SELECTED_BLOCKED_THREAD_ID_STATISTIC,
			GET_SELECTED_BLOCKED_THREAD_NAME_STATISTIC);

	public ActionSet GROUP_BLOCKED_THREADS_CALLED = new ActionSet(
			GET_SELECTED_BLOCKED_CALLED_THREAD_ID_STATISTIC,
			GET_SELECTED_BLOCKED_CALLED_THREAD_NAME_STATISTIC);

	public ActionSet GROUP_BLOCKED_THREADS_CALLING = new ActionSet(
			GET_SELECTED_BLOCKED_CALLING_THREAD_ID_STATISTIC,
			GET_SELECTED_BLOCKED_CALLING_THREAD_NAME_STATISTIC);

	public ActionSet GROUP_BLOCKING_THREADS = new ActionSet(
			GET_SELECTED_BLOCKING_THREAD_ID_STATISTIC,
			GET_SELECTED_BLOCKING_THREAD_NAME_STATISTIC);

	public ActionSet GROUP_BLOCKING_THREADS_CALLED = new ActionSet(
			GET_SELECTED_BLOCKING_CALLED_THREAD_ID_STATISTIC,
			GET_SELECTED_BLOCKING_CALLED_THREAD_NAME_STATISTIC);

	public ActionSet GROUP_BLOCKING_THREADS_CALLING = new ActionSet(
			GET_SELECTED_BLOCKING_CALLING_THREAD_ID_STATISTIC,
			GET_SELECTED_BLOCKING_CALLING_THREAD_NAME_STATISTIC);

	/**
	 * Slot 0 is shared by the user entries of all three variants, so removeBySlot(0,
	 * GROUP_ANNOTATIONS_CALLED) would drop only GET_SELECTED_CALLED_THREAD_USER_STATISTIC from
	 * that set.
	 */
	public MenuAction GET_SELECTED_THREAD_USER_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Users"), "views/user_statistic.gif",
			0);

	public MenuAction GET_SELECTED_CALLED_THREAD_USER_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Users"), "views/user_statistic.gif",
			0);

	public MenuAction GET_SELECTED_CALLING_THREAD_USER_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Users"), "views/user_statistic.gif",
			0);

	public MenuAction GET_SELECTED_THREAD_APPLICATION_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Applications"),
			"views/application_statistic.gif", 3);

	public MenuAction GET_SELECTED_CALLED_THREAD_APPLICATION_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Applications"),
			"views/application_statistic.gif", 3);

	public MenuAction GET_SELECTED_CALLING_THREAD_APPLICATION_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Applications"),
			"views/application_statistic.gif", 3);

	public MenuAction GET_SELECTED_THREAD_REQUEST_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Requests"), "views/request_statistic.gif",
			2);

	public MenuAction GET_SELECTED_CALLED_THREAD_REQUEST_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Requests"), "views/request_statistic.gif",
			2);

	public MenuAction GET_SELECTED_CALLING_THREAD_REQUEST_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Requests"), "views/request_statistic.gif",
			2);

	public MenuAction GET_SELECTED_THREAD_SESSION_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sessions"), "views/session_statistic.gif",
			1);

	public MenuAction GET_SELECTED_CALLED_THREAD_SESSION_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sessions"), "views/session_statistic.gif",
			1);

	public MenuAction GET_SELECTED_CALLING_THREAD_SESSION_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Sessions"), "views/session_statistic.gif",
			1);

	public MenuAction GET_SELECTED_THREAD_TENANT_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Tenants"), "views/tenant_statistic.png",
			5);

	public MenuAction GET_SELECTED_CALLED_THREAD_TENANT_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Tenants"), "views/tenant_statistic.png",
			5);

	public MenuAction GET_SELECTED_CALLING_THREAD_TENANT_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Tenants"), "views/tenant_statistic.png",
			5);

	/**
	 * Lists slots 0, 3, 2, 1 and 5 in that order. removeBySlot compares the slot values, not
	 * positions in this set, so removeBySlot(2, GROUP_ANNOTATIONS) removes only
	 * GET_SELECTED_THREAD_REQUEST_STATISTIC.
	 */
	public ActionSet GROUP_ANNOTATIONS = new ActionSet(
			GET_SELECTED_THREAD_USER_STATISTIC,
			GET_SELECTED_THREAD_APPLICATION_STATISTIC,
			GET_SELECTED_THREAD_REQUEST_STATISTIC,
			GET_SELECTED_THREAD_SESSION_STATISTIC,
			GET_SELECTED_THREAD_TENANT_STATISTIC);

	public ActionSet GROUP_ANNOTATIONS_CALLED = new ActionSet(
			GET_SELECTED_CALLED_THREAD_USER_STATISTIC,
			GET_SELECTED_CALLED_THREAD_APPLICATION_STATISTIC,
			GET_SELECTED_CALLED_THREAD_REQUEST_STATISTIC,
			GET_SELECTED_CALLED_THREAD_SESSION_STATISTIC,
			GET_SELECTED_CALLED_THREAD_TENANT_STATISTIC);

	public ActionSet GROUP_ANNOTATIONS_CALLING = new ActionSet(
			GET_SELECTED_CALLING_THREAD_USER_STATISTIC,
			GET_SELECTED_CALLING_THREAD_APPLICATION_STATISTIC,
			GET_SELECTED_CALLING_THREAD_REQUEST_STATISTIC,
			GET_SELECTED_CALLING_THREAD_SESSION_STATISTIC,
			GET_SELECTED_CALLING_THREAD_TENANT_STATISTIC);

	public MenuAction GET_SELECTED_CALLED_FILTER_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Components (Flat)..."),
			"views/filter_statistic.gif");

	public MenuAction GET_SELECTED_CALLED_FILTER_TREE = new MenuAction(
			I18n._ts(XMIT, "Show Components (Hierarchical)..."),
			"views/filter_statistic.gif");

	public ActionSet GROUP_COMPONENTS_CALLED = new ActionSet(
			GET_SELECTED_CALLED_FILTER_STATISTIC, GET_SELECTED_CALLED_FILTER_TREE);

	public MenuAction CREATE_SNAPSHOT = new MenuAction(
			I18n._ts(XMIT, "Create Snapshot"), "profiling/snapshot.gif");

	public MenuAction CREATE_SNAPSHOT_SELF = new MenuAction(
			I18n._ts(XMIT, "Create Snapshot For Self"),
			"profiling/snapshot.gif");

	public MenuAction CREATE_SNAPSHOT_TOTAL = new MenuAction(
			I18n._ts(XMIT, "Create Snapshot For Total"),
			"profiling/snapshot.gif");

	public MenuAction GET_SELECTED_CLASS_LOADER = new MenuAction(
			I18n._ts(XMIT, "Show Loaded Classes"), "types/class.gif");

	/**
	 * The digit passes through the name mapping unchanged, because Character.toUpperCase leaves
	 * '4' as it is, so the handler is getClassLoader4SelectedClasses.
	 */
	public MenuAction GET_CLASS_LOADER_4_SELECTED_CLASSES = new MenuAction(
			I18n._ts(XMIT, "Show Class Loader"), "types/class_loader.gif");

	public MenuAction GET_SELECTED_THREAD_RUN_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Thread Run"), "views/thread_statistic.gif");

	public MenuAction GET_SELECTED_THREAD_DUMP_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Show Thread Dump"), "views/thread_statistic.gif");

	/**
	 * A toolbar descriptor and the menu descriptor GET_SELECTED_NATIVE_VS_NON_NATIVE_STATISTIC
	 * share this text, yet they call different handlers: getNativeVsNonNativeStatistic and
	 * getSelectedNativeVsNonNativeStatistic.
	 */
	public ToolBarAction GET_NATIVE_VS_NON_NATIVE_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Native vs. Non-Native"),
			"profiling/native_vs_nonnative.gif");

	public MenuAction GET_SELECTED_NATIVE_VS_NON_NATIVE_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Native vs. Non-Native"),
			"profiling/native_vs_nonnative.gif");

	public MenuAction GET_SELECTED_ARRAY_LENGTH_HISTOGRAM = new MenuAction(
			I18n._ts(XMIT, "Array Length Histogram"),
			"decorators/bar_chart.gif");

	public MenuAction GET_SELECTED_CALLED_ARRAY_LENGTH_HISTOGRAM = new MenuAction(
			I18n._ts(XMIT, "Array Length Histogram"),
			"decorators/bar_chart.gif");

	public MenuAction GET_SELECTED_CALLING_ARRAY_LENGTH_HISTOGRAM = new MenuAction(
			I18n._ts(XMIT, "Array Length Histogram"),
			"decorators/bar_chart.gif");

	public ToolBarAction GET_COMPILED_VS_INTERPRETED_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Compiled vs. Interpreted"),
			"profiling/compiled_vs_interpreted.gif");

	public ToolBarAction GET_DETAILED_COMPILED_VS_INTERPRETED_STATISTIC = new ToolBarAction(
			I18n._ts(XMIT, "Detailed Compiled vs. Interpreted"),
			"profiling/compiled_vs_interpreted_detailed.png");

	public MenuAction GET_SELECTED_COMPILED_VS_INTERPRETED_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Compiled vs. Interpreted"),
			"profiling/compiled_vs_interpreted.gif");

	public MenuAction GET_SELECTED_DETAILED_COMPILED_VS_INTERPRETED_STATISTIC = new MenuAction(
			I18n._ts(XMIT, "Detailed Compiled vs. Interpreted"),
			"profiling/compiled_vs_interpreted_detailed.png");

	/**
	 * View this provider serves, set through setWidget. The enabled checks, the inlining checks
	 * and the item handlers read it to reach the current controller and to show new ones.
	 */
	protected ResourceControllerViewWidget widget;

	/**
	 * Descriptors that are currently switched on; only these appear when the menu or toolbar is
	 * filled. Membership is by identity, because the descriptor classes keep Object's equals and
	 * hashCode, and adding a descriptor twice still leaves one entry.
	 */
	private final HashSet<ActionSetOrAction> actions = new HashSet<ActionSetOrAction>();

	/**
	 * Target of addToToolBar, set only for the duration of fillInToolBar and cleared afterwards.
	 */
	private ToolBarManager currentToolBarMgr;
	/**
	 * Menu that addToContextMenu writes into during fillInContextMenu; while a submenu is open, it
	 * points at the submenu instead of the context menu.
	 */
	private IMenuManager currentManager;
	/**
	 * Holds the enclosing menu while a submenu is open and is null otherwise; endSubMenu uses it
	 * to restore currentManager.
	 */
	private IMenuManager topLevelManager;
	/**
	 * Separator request held back until the next item that is actually added. Two addSeparator
	 * calls with nothing shown between them leave one separator, not two, and a request at the end
	 * with nothing after it adds none.
	 */
	private boolean needsSeparator;
	/**
	 * Title of a submenu that startSubMenu requested but that is not yet created. The first entry
	 * added afterwards builds it, so a submenu whose entries were all left out never appears.
	 */
	private String subMenuTitle;
	/**
	 * Checked when a menu item runs, not when the menu is built. When true, items refuse to run
	 * unless isSingleSelected returns true. Toolbar buttons do not consult it.
	 */
	private boolean isSingleSelection;

	/**
	 * Hook for access to {@link AccessibleObject}s, passed to every
	 * {@link MethodWrapper} created here.
	 */
	private static AccessibleObjectWrapper.SetAccessibleHook setAccessibleHook = new AccessibleObjectWrapper.SetAccessibleHook() {
		@Override
		public void setAccessible(AccessibleObject accessibleObject) {
			// Sets the flag only when needed. The hook is passed to every MethodWrapper built
			// here, so non-public methods such as the protected isAnySelected and isToolbarEnabled
			// can be called reflectively.
			if (!accessibleObject.isAccessible())
				accessibleObject.setAccessible(true);
		}
	};

	/**
	 * Sets the parent widget
	 * 
	 * @param widget
	 *            The parent widget
	 */
	public void setWidget(ResourceControllerViewWidget widget) {
		this.widget = widget;
	}

	/**
	 * Adds an action to the provider, can be either an action or an action set
	 * 
	 * @param action
	 *            The action or action set to add.
	 */
	public final void add(ActionSetOrAction action) {
		// Recurses into sets, so nested sets are flattened. A single descriptor is stored once,
		// however often it is added.
		if (action instanceof ActionSet) {
			for (ActionSetOrAction toAdd : ((ActionSet) action).getActions())
				add(toAdd);
		} else {
			actions.add(action);
		}
	}

	/**
	 * Changes the name of some existing {@link MenuAction}
	 */
	public final void change(MenuAction action, String newText) {
		// The assertion runs only when assertions are enabled; without them, a descriptor that was
		// never added is still relabelled. The new text appears in menus built after this call.
		assert actions.contains(action);
		action.text = newText;
	}

	/**
	 * Changes the tooltip of an existing {@link ToolBarAction}.
	 * 
	 * @param action
	 * @param newTooltip
	 */
	public final void change(ToolBarAction action, String newTooltip) {
		// Writes the tooltip field directly. Toolbar buttons already built keep the old text until
		// fillInToolBar runs again.
		assert actions.contains(action);
		action.toolTip = newTooltip;
	}

	/**
	 * Removes an action from the provider, can be either an action or an action
	 * set
	 * 
	 * @param action
	 *            The action or action set to remove.
	 */
	public final void remove(ActionSetOrAction action) {
		// Walks sets the same way add does. With assertions enabled, each member must currently be
		// present, so removing a set twice, or a set whose member was removed earlier, trips the
		// assertion.
		if (action instanceof ActionSet) {
			for (ActionSetOrAction toRemove : ((ActionSet) action).getActions())
				remove(toRemove);
		} else {
			assert actions.contains(action);
			actions.remove(action);
		}
	}

	/**
	 * Removes the given {@link MenuAction}s if, and only if, they are at the
	 * supplied slot.
	 * 
	 * @param slot
	 * @param theActions
	 */
	public final void removeBySlot(int slot, ActionSetOrAction... theActions) {
		// Only MenuActions are candidates; ToolBarActions and menu entries with another slot are
		// skipped. Each match goes through remove, so it must have been added, at least while
		// assertions are enabled. Example: removeBySlot(5, GROUP_ANNOTATIONS_CALLING) removes
		// GET_SELECTED_CALLING_THREAD_TENANT_STATISTIC and keeps the other four.
		for (ActionSetOrAction action : theActions) {
			if (action instanceof ActionSet)
				removeBySlot(slot, ((ActionSet) action).getActions());
			else if (action instanceof MenuAction
					&& slot == ((MenuAction) action).getSlot())
				remove(action);
		}
	}

	/**
	 * Fills a context menu with the providers actions.
	 * 
	 * @param manager
	 *            The menu manager for the context menu.
	 */
	public void fillInContextMenu(IMenuManager manager) {
		// Clears any separator request left from an earlier fill, so the first entry shown gets no
		// separator above it. It then runs the fixed order and afterwards clears currentManager,
		// so addToContextMenu works only inside a fill.
		currentManager = manager;
		needsSeparator = false;
		fillInContextMenuImpl();
		currentManager = null;
	}

	/**
	 * Empty, like mouseDown and mouseDoubleClick, so the provider does nothing in response to
	 * mouse events here.
	 */
	@Override
	public void mouseUp(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
	}

	/**
	 * Default implementation. Does nothing.
	 */
	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * This method provides the complete set of actions for context menus. It
	 * consists of all actions available in resource controller widgets.
	 * <p>
	 * The members of the current action provider are shown in the context menu
	 * of the derived controller. <br>
	 * The sequence of actions is defined by the sequence of this invocations.
	 * <p>
	 */
	protected void fillInContextMenuImpl() {
		// Each call does nothing unless the descriptor was added, so the same sequence is used
		// whatever subset was added. An entry's position depends only on where its call sits in
		// this method.
		addToContextMenu(GET_SELECTED_DETAILED_FILE_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_FILE_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_OPEN_FILE_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_FILE_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_OPEN_FILE_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_DETAILED_FILE_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_DETAILED_FILE_STATISTIC);
		addToContextMenu(GET_SELECTED_FILE_STATISTIC);
		addToContextMenu(GET_SELECTED_OPEN_FILE_STATISTIC);

		// Only a request: the separator is emitted before the next entry that is shown. If none of
		// the socket entries below were added, the next group that does show still gets one
		// separator.
		addSeparator();
		addToContextMenu(GET_SELECTED_DETAILED_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_OPEN_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_OPEN_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_DETAILED_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_DETAILED_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_SERVICE_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_SERVICE_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_SERVICE_STATISTIC);
		addToContextMenu(GET_SELECTED_HOST_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_HOST_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_HOST_STATISTIC);
		addToContextMenu(GET_SELECTED_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_OPEN_SOCKET_STATISTIC);
		addToContextMenu(GET_SELECTED_SOCKET_LATENCY_STATISTIC);

		addSeparator();
		addToContextMenu(GET_SELECTED_GC_VALUE_STATISTIC);
		addToContextMenu(GET_SELECTED_GC_DETAILS);
		addToContextMenu(COMPARE_SELECTED_GCS);

		addSeparator();
		addToContextMenu(GET_SELECTED_PARAMETER_VALUE_STATISTIC);
		addToContextMenu(GET_SELECTED_METHOD_PARAMETER_STATISTIC);
		addToContextMenu(GET_SELECTED_METHOD_INVOCATION_STATISTIC);

		addSeparator();
		addToContextMenu(GET_SELECTED_CLASS_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_CLASS_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_CLASS_STATISTIC);
		addToContextMenu(GET_SELECTED_ARRAY_LENGTH_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_ARRAY_LENGTH_STATISTIC);
		addToContextMenu(GET_SELECTED_GC_TIME_SERIES);
		addToContextMenu(GET_SELECTED_ALLOCATION_TIME_SERIES);
		addToContextMenu(GET_SELECTED_CALLED_ALLOCATION_TIME_SERIES);
		addToContextMenu(GET_SELECTED_PERFORMANCE_TIME_SERIES);
		addToContextMenu(GET_SELECTED_CALLED_PERFORMANCE_TIME_SERIES);
		addToContextMenu(GET_SELECTED_MPT_TIME_SERIES);
		addToContextMenu(GET_SELECTED_CALLED_MPT_TIME_SERIES);
		addToContextMenu(GET_SELECTED_BLOCKED_SYNCHRONIZATION_TIME_SERIES);
		addToContextMenu(GET_SELECTED_CALLED_BLOCKED_SYNCHRONIZATION_TIME_SERIES);
		addToContextMenu(GET_SELECTED_BLOCKING_SYNCHRONIZATION_TIME_SERIES);
		addToContextMenu(GET_SELECTED_CALLED_BLOCKING_SYNCHRONIZATION_TIME_SERIES);
		addToContextMenu(GET_SELECTED_IO_TIME_SERIES);
		addToContextMenu(GET_SELECTED_CALLED_IO_TIME_SERIES);
		addToContextMenu(GET_SELECTED_NETWORK_TIME_SERIES);
		addToContextMenu(GET_SELECTED_CALLED_NETWORK_TIME_SERIES);
		// The calling array length entry sits here, after the time series entries, not beside the
		// other two array length entries above. Moving a call moves its entry.
		addToContextMenu(GET_SELECTED_CALLING_ARRAY_LENGTH_STATISTIC);
		addToContextMenu(GET_SELECTED_ARRAY_LENGTH_HISTOGRAM);
		addToContextMenu(GET_SELECTED_CALLED_ARRAY_LENGTH_HISTOGRAM);
		addToContextMenu(GET_SELECTED_CALLING_ARRAY_LENGTH_HISTOGRAM);

		addSeparator();
		addToContextMenu(GET_SELECTED_CALLED_METHOD_TREE);
		addToContextMenu(GET_SELECTED_CALLED_METHOD_STATISTIC);
		addToContextMenu(GET_SELECTED_SELF_CALLED_METHOD_TREE);
		addToContextMenu(GET_SELECTED_TOTAL_CALLED_METHOD_TREE);
		addToContextMenu(GET_SELECTED_CALLING_METHOD_TREE);
		addToContextMenu(GET_SELECTED_CALLING_METHOD_STATISTIC);
		addToContextMenu(GET_SELECTED_FILE_OPEN_CALLING_METHOD_TREE);
		addToContextMenu(GET_SELECTED_FILE_CLOSE_CALLING_METHOD_TREE);
		addToContextMenu(GET_SELECTED_SELF_CALLING_METHOD_TREE);
		addToContextMenu(GET_SELECTED_TOTAL_CALLING_METHOD_TREE);

		addSeparator();
		addToContextMenu(GET_SELECTED_BLOCKED_CALLING_METHOD_TREE);
		addToContextMenu(GET_SELECTED_BLOCKING_CALLING_METHOD_TREE);

		addSeparator();
		addToContextMenu(GET_SELECTED_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_THREAD_NAME_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_THREAD_NAME_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_THREAD_NAME_STATISTIC);

		addSeparator();
		addToContextMenu(GET_SELECTED_BLOCKED_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKED_CALLED_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKED_CALLING_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKED_THREAD_NAME_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKED_CALLED_THREAD_NAME_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKED_CALLING_THREAD_NAME_STATISTIC);

		addSeparator();
		addToContextMenu(GET_SELECTED_BLOCKING_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKING_CALLED_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKING_CALLING_THREAD_ID_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKING_THREAD_NAME_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKING_CALLED_THREAD_NAME_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKING_CALLING_THREAD_NAME_STATISTIC);

		addSeparator();
		addToContextMenu(GET_SELECTED_THREAD_USER_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_THREAD_USER_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_THREAD_USER_STATISTIC);
		addToContextMenu(GET_SELECTED_THREAD_APPLICATION_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_THREAD_APPLICATION_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_THREAD_APPLICATION_STATISTIC);
		addToContextMenu(GET_SELECTED_THREAD_REQUEST_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_THREAD_REQUEST_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_THREAD_REQUEST_STATISTIC);
		addToContextMenu(GET_SELECTED_THREAD_SESSION_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_THREAD_SESSION_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_THREAD_SESSION_STATISTIC);
		addToContextMenu(GET_SELECTED_THREAD_TENANT_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_THREAD_TENANT_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLING_THREAD_TENANT_STATISTIC);

		addSeparator();
		addToContextMenu(GET_SELECTED_CALLED_FILTER_STATISTIC);
		addToContextMenu(GET_SELECTED_CALLED_FILTER_TREE);

		addSeparator();
		addToContextMenu(GET_SELECTED_NATIVE_VS_NON_NATIVE_STATISTIC);
		addToContextMenu(GET_SELECTED_COMPILED_VS_INTERPRETED_STATISTIC);
		addToContextMenu(GET_SELECTED_DETAILED_COMPILED_VS_INTERPRETED_STATISTIC);

		addSeparator();
		addToContextMenu(GET_SELECTED_MONITOR_STATISTIC);
		addToContextMenu(GET_SELECTED_REENTRANT_LOCK_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKED_EVENT_STATISTIC);
		addToContextMenu(GET_SELECTED_BLOCKING_EVENT_STATISTIC);

		addSeparator();
		addToContextMenu(CREATE_SNAPSHOT);
		addToContextMenu(CREATE_SNAPSHOT_SELF);
		addToContextMenu(CREATE_SNAPSHOT_TOTAL);

		addSeparator();
		addToContextMenu(GET_SELECTED_CLASS_LOADER);
		addToContextMenu(GET_CLASS_LOADER_4_SELECTED_CLASSES);

		addSeparator();
		addToContextMenu(GET_SELECTED_THREAD_RUN_STATISTIC);
		addToContextMenu(GET_SELECTED_THREAD_DUMP_STATISTIC);
	}

	/**
	 * Fills the toolbar.
	 * 
	 * @param toolBarMgr
	 *            The toolbar which will be filled.
	 */
	public void fillInToolBar(ToolBarManager toolBarMgr) {
		// Mirrors fillInContextMenu for the toolbar: the manager is held only during the fill, and
		// the separator flag starts cleared.
		currentToolBarMgr = toolBarMgr;
		needsSeparator = false;
		fillInToolBarImpl();
		currentToolBarMgr = null;
	}

	/**
	 * This method provides a complete set of actions for toolbars. It is built
	 * up by the actions available in resource controller widgets.
	 * <p>
	 * The sequence of actions is defined by the sequence of this invocations.
	 * <p>
	 */
	protected void fillInToolBarImpl() {
		// Requested before the first group, so the first button shown is preceded by a separator
		// in the toolbar manager.
		addSeparator();
		addToToolBar(AS_THREAD_ID_STATISTIC);
		addToToolBar(AS_THREAD_NAME_STATISTIC);
		addToToolBar(AS_CALLED_THREAD_ID_STATISTIC);
		addToToolBar(AS_CALLED_THREAD_NAME_STATISTIC);
		addToToolBar(AS_CALLING_THREAD_ID_STATISTIC);
		addToToolBar(AS_CALLING_THREAD_NAME_STATISTIC);

		addSeparator();
		addToToolBar(FILTER_BY_METHOD);
		addToToolBar(FILTER_BY_ALLOCATED_CLASS);
		addToToolBar(ADD_FILTER_INLINER);
		// Needs both add(REMOVE_INLINING) and a resource that is being inlined; if either is
		// missing, the button stays hidden.
		addIfInlined(REMOVE_INLINING);

		addSeparator();
		// whenInlining false shows the inline button only while no predefined inlining is active,
		// and true shows the remove button only while it is. At most one button of each pair
		// appears.
		addIfPredefinedInlined(false, ADD_JDK_IO_INLINER);
		addIfPredefinedInlined(true, REMOVE_JDK_IO_INLINING);
		addIfPredefinedInlined(false, ADD_JDK_NETWORK_INLINER);
		addIfPredefinedInlined(true, REMOVE_JDK_NETWORK_INLINING);

		addSeparator();
		// Called and calling variants alternate here, so each grouping sits next to its
		// counterpart when both are added.
		addToToolBar(AS_CALLED_METHOD_STATISTIC);
		addToToolBar(AS_CALLING_METHOD_STATISTIC);
		addToToolBar(AS_CALLED_METHOD_STATISTIC_BY_CLASS);
		addToToolBar(AS_CALLING_METHOD_STATISTIC_BY_CLASS);
		addToToolBar(AS_CALLED_METHOD_STATISTIC_BY_CLASS_LOADER);
		addToToolBar(AS_CALLING_METHOD_STATISTIC_BY_CLASS_LOADER);
		addToToolBar(AS_CALLED_METHOD_STATISTIC_BY_PACKAGE);
		addToToolBar(AS_CALLING_METHOD_STATISTIC_BY_PACKAGE);
		addToToolBar(AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE);
		addToToolBar(AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE);

		addSeparator();
		addToToolBar(GET_NATIVE_VS_NON_NATIVE_STATISTIC);
		addToToolBar(GET_COMPILED_VS_INTERPRETED_STATISTIC);
		addToToolBar(GET_DETAILED_COMPILED_VS_INTERPRETED_STATISTIC);

		addSeparator();
		addToToolBar(AS_CALLED_CLASS_STATISTIC);
		addToToolBar(BY_CLASS_LOADER);

		addSeparator();
		addToToolBar(FILTER_HEAP_ALLOCATIONS);
		addToToolBar(FILTER_STACK_ALLOCATIONS);
	}

	/**
	 * Adds additional action
	 */
	private void addToContextMenu(MenuAction action) {
		// Descriptors that were not added are skipped before any separator or submenu work; this
		// keeps empty groups and empty submenus invisible.
		if (!actions.contains(action))
			return;

		// The pending separator is added to currentManager before a pending submenu is opened, so
		// it goes into the enclosing menu ahead of the submenu rather than inside it.
		if (needsSeparator) {
			currentManager.add(new Separator());
			needsSeparator = false;
		}

		// Opens the submenu on its first entry: a GroupMarker named by the title is added to the
		// enclosing menu, and the new MenuManager is appended to that group. The assertion
		// requires topLevelManager to be null, so submenus cannot nest and each startSubMenu needs
		// an endSubMenu before the next submenu opens.
		if (subMenuTitle != null) {
			assert topLevelManager == null;
			topLevelManager = currentManager;
			topLevelManager.add(new GroupMarker(subMenuTitle));
			currentManager = new MenuManager(subMenuTitle);
			topLevelManager.appendToGroup(subMenuTitle, currentManager);
			subMenuTitle = null;
		}

		// Resolved while the item is built, so a descriptor held in no public field fails here
		// with IllegalArgumentException from getMethodName, not when clicked.
		final MethodWrapper wrapper = getActionMethod(action);
		Action actionImpl = new Action(action.getText(), ProfilingIconsPlugin
				.getImageDescriptor(action.getIconKey())) {
			@Override
			public void run() {
				// Check if we are only allowed to have a single selection
				if (ActionProvider.this.isSingleSelection
						&& !ActionProvider.this.isSingleSelected()) {
					// The error dialog uses the widget's shell as parent, and the return below
					// skips the handler entirely.
					MessageDialog
							.openError(
									ActionProvider.this.widget.getComposite()
											.getShell(),
									I18n._ts(XGRP, "Navigation Failure"),
									I18n._ts(XMSG,
											"Only a single selected entry is supported!"));
					return;
				}
				try {
					// The handler is called reflectively with this provider as receiver. Its
					// result is cast to ResourceController, so it must be one or null, and null
					// means no new view is shown.
					ResourceController<?> newController = (ResourceController<?>) wrapper
							.invokeWithIOException(ActionProvider.this);
					if (newController != null)
						ActionProvider.this.widget.show(newController);
				} catch (IOException e) {
					// IOExceptions from the handler are passed to
					// ProfilingWorkbenchPlugin.handleIOException; this block catches no other
					// exception.
					ProfilingWorkbenchPlugin.getDefault().handleIOException(e);
				}
			}
		};
		// The enabled state is fixed when the item is built, by calling the Enabled method or
		// isAnySelected once now. equals(true) compares with a boxed Boolean, so only a Boolean
		// true result enables the item.
		actionImpl.setEnabled(getContextMenuEnabledMethod(action)
				.invoke(this).equals(true));
		currentManager.add(actionImpl);
	}

	protected final void addSeparator() {
		needsSeparator = true;
	}

	/**
	 * Records the title only. The next entry actually shown creates the submenu, and a second
	 * startSubMenu before that simply replaces the title.
	 */
	protected final void startSubMenu(String title) {
		subMenuTitle = title;
	}

	/**
	 * Clears a title that was never used and, if a submenu was opened, points currentManager back
	 * at the enclosing menu. With no submenu open, it changes nothing else.
	 */
	protected final void endSubMenu() {
		subMenuTitle = null;
		if (topLevelManager != null) {
			currentManager = topLevelManager;
			topLevelManager = null;
		}
	}

	/**
	 * Adds additional action
	 */
	private void addToToolBar(ToolBarAction action) {
		// Follows the same steps as addToContextMenu but without submenu or single-selection
		// handling. The tooltip string becomes the Action's text, and the icon is set afterwards.
		if (!actions.contains(action))
			return;

		if (needsSeparator) {
			currentToolBarMgr.add(new Separator());
			needsSeparator = false;
		}
		final MethodWrapper wrapper = getActionMethod(action);
		Action act = new Action(action.getToolTip()) {
			@Override
			public void run() {
				try {
					// The same reflective call and result handling as for menu items, without the
					// single-selection check.
					ResourceController<?> newController = (ResourceController<?>) wrapper
							.invokeWithIOException(ActionProvider.this);
					if (newController != null)
						ActionProvider.this.widget.show(newController);
				} catch (IOException e) {
					ProfilingWorkbenchPlugin.getDefault().handleIOException(e);
				}
			}
		};
		act.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor(action
				.getIconKey()));
		// The fallback here is isToolbarEnabled, which returns true unless overridden, so a button
		// without its own Enabled method starts enabled regardless of selection.
		act.setEnabled(getToolbarEnabledMethod(action).invoke(this).equals(true));
		currentToolBarMgr.add(act);
	}

	protected final void addIfInlined(ToolBarAction action) {
		// Reads the controller's resource name at fill time, so the button follows the inlining
		// state that is current whenever the toolbar is rebuilt.
		if (RemoveInliners.isInlining(widget.getController().getResourceName()))
			addToToolBar(action);
	}

	protected final void addIfPredefinedInlined(boolean whenInlining,
			ToolBarAction action) {
		ResourceName name = widget.getController().getResourceName();
		boolean isInlining = RemovePredefinedInliners.isInlining(name);
		// Returns when whenInlining and isInlining differ, so the action is added only when they
		// match. For example, whenInlining true with no predefined inlining gives false == false,
		// which is true, so it returns early.
		if (!whenInlining == isInlining)
			return;
		addToToolBar(action);
	}

	public MethodWrapper getActionMethod(ActionSetOrAction action) {
		// Uses the runtime class, so handlers are looked up on the concrete provider; each call
		// builds a new wrapper.
		return new MethodWrapper(getClass(), getMethodName(action),
				setAccessibleHook);
	}

	private MethodWrapper getContextMenuEnabledMethod(ActionSetOrAction action) {
		return getEnabledMethod(action, "isAnySelected");
	}

	private MethodWrapper getToolbarEnabledMethod(ActionSetOrAction action) {
		return getEnabledMethod(action, "isToolbarEnabled");
	}

	private MethodWrapper getEnabledMethod(ActionSetOrAction action,
			final String fallback) {
		// For GET_SELECTED_GC_DETAILS this probes getSelectedGcDetailsEnabled. getDeclaredMethod
		// sees only parameterless methods declared by the runtime class itself, so an Enabled
		// method inherited from a superclass is not found and the fallback is used.
		String name = getMethodName(action) + "Enabled";
		// A missing method and a SecurityException both lead to the fallback.
		try {
			getClass().getDeclaredMethod(name);
			return new MethodWrapper(getClass(), name, setAccessibleHook);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e1) {
		}

		// no "...Enabled" method declared, use the fallback
		return new MethodWrapper(getClass(), fallback, setAccessibleHook);
	}

	private String getMethodName(ActionSetOrAction action) {

		// getFields returns public fields only, inherited ones included, so a descriptor kept in a
		// non-public field cannot be mapped. Each field's value is compared by identity with the
		// descriptor, and the search stops at the first field that holds it.
		for (Field field : getClass().getFields()) {
			try {
				// Reads every public field, including ones unrelated to actions, and skips each
				// one whose value is not this exact descriptor.
				if (field.get(this) != action)
					continue;
				// retrieve name of field
				String rawName = field.getName();
				// convert snake case in field names to camel case in method
				// names
				StringBuilder result = new StringBuilder();
				// Underscores are dropped and the character after one is upper-cased, while every
				// other character is lower-cased. For example,
				// AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE becomes
				// asCalledMethodStatisticByPackageTree.
				boolean lastWasUnderscore = false;
				for (int i = 0; i < rawName.length(); i++) {
					char c = rawName.charAt(i);
					if (c == '_')
						lastWasUnderscore = true;
					else if (lastWasUnderscore) {
						result.append(Character.toUpperCase(c));
						lastWasUnderscore = false;
					} else
						result.append(Character.toLowerCase(c));
				}
				return result.toString();
			} catch (IllegalArgumentException e) {
				// A field that cannot be read is logged and skipped, and the search goes on with
				// the next field.
				Trace.warn("Could not access field", e);
			} catch (IllegalAccessException e) {
				Trace.warn("Could not access field", e);
			}

		}
		// Reached when no public field holds the descriptor, for instance one created on the fly
		// rather than stored in a field.
		throw new IllegalArgumentException("Could not find field for action");
	}

	/**
	 * Checks if the current control has got a selection. This method is invoked
	 * via a getter before this action is enabled.
	 * 
	 * @return True if the action can be applied to that selection, false if not
	 */
	protected boolean isAnySelected() {
		// Fallback enable check for context menu entries. Column controllers ask their model, cast
		// to TypedColumnBasedModel; time series controllers ask their model's hasSelection; report
		// controllers always yield false; any other controller type throws.
		ResourceController<?> controller = widget.getController();
		if (controller instanceof ColumnResourceController) {
			ColumnResourceController<?> columnController = (ColumnResourceController<?>) controller;
			return ((TypedColumnBasedModel) columnController.getModel())
					.isAnySelected();
		} else if (controller instanceof TimeSeriesResourceController) {
			TimeSeriesResourceController seriesController = (TimeSeriesResourceController) controller;
			return seriesController.getModel()
					.hasSelection();
		} else if (controller instanceof ReportResourceController)
			return false;
		else
			throw new IllegalArgumentException(
					"Default implementation cannot handle the controller");
	}

	/**
	 * Checks if the current controls has a single selected column. Only valid
	 * if {@link #setSingleSelection(boolean)} was called before.
	 * 
	 * @return True if the cursor is currently on a column, and only a single
	 *         column is selected
	 */
	protected boolean isSingleSelected() {
		// Only column controllers are handled, and any other controller type throws
		// IllegalArgumentException. setSingleSelection(true) is therefore usable only with a
		// ColumnResourceController.
		ResourceController<?> controller = widget.getController();
		if (controller instanceof ColumnResourceController) {
			ColumnResourceController<?> columnController = (ColumnResourceController<?>) controller;
			return ((TypedColumnBasedModel) columnController.getModel())
					.isSingleSelected();
		} else
			throw new IllegalArgumentException(
					"Default implementation cannot handle the controller");
	}

	/**
	 * Specifies if the currently active controller requires a single selected
	 * cursor for action to work.
	 * 
	 * @param singleSelection
	 *            True if only single selections are allowed, false if not.
	 */
	protected void setSingleSelection(boolean singleSelection) {
		// Takes effect for items run after this call, even in menus already built, because run
		// reads the flag each time.
		this.isSingleSelection = singleSelection;
	}

	/**
	 * Checks whether the toolbar item is enabled.
	 * 
	 * @return true by default, subclasses can override this method to indicate
	 *         that the toolbar item is disabled.
	 */
	protected boolean isToolbarEnabled() {
		// Fallback for toolbar buttons with no Enabled method of their own; it is reached
		// reflectively through getToolbarEnabledMethod.
		return true;
	}

}
