/*
 * Builds the status editor content for an allocation snapshot. The content has two parts: a
 * summary of the trace figures and settings, and a set of links that open the different statistic
 * views. Both parts get their data from the controller passed in at construction. The summary
 * reads the snapshot once, while it is built. Each data link asks the controller for its statistic
 * controller only when the link is clicked.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.filter.FilterDisplayDialog;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterListViewDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.ThreadAnnotationsDialog;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public final class AllocationSnapshotStatusEditorUI extends ProfilingSnapshotStatusEditor.SnapshotStatusUI {
	/**
	 * Source of both the snapshot shown in the summary and every statistic controller that the
	 * data links open.
	 */
	private AllocationSnapshotController controller;

	public AllocationSnapshotStatusEditorUI(final AllocationSnapshotController controller) {
		this.controller = controller;
	}

	@Override
	protected String getTitleImageKey() {
		// Icon key relative to the profiling icon plugin, in the same form as the other image
		// paths in this class.
		return "profiling/allocation_snapshot.gif";
	}

	@Override
	public void createSummarySection(final ProfilingStatusEditor view, final Composite section) {
		ToolKitUtil util = view.getToolKitUtil();
		AllocationSnapshot snapshot = this.controller.getSnapshot();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		section.setLayout(layout);
		Composite summary = util.getToolkit().createComposite(section, SWT.NONE);
		createSummarySection(view, summary, snapshot);
	}

	/**
	 * Lays out the summary rows in a three-column grid with no margins and adds them in a fixed
	 * order: period, bytes, objects, then the optional rows that depend on the trace configuration
	 * and snapshot. It is public and static and needs only a view, a parent and a snapshot, so it
	 * does not depend on this instance's controller.
	 */
	public static void createSummarySection(final ProfilingStatusEditor view, final Composite parent, final AllocationSnapshot snapshot) {
		final ToolKitUtil util = view.getToolKitUtil();
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		// The duration is divided by 1000 and handed to a seconds formatter. For example, a start
		// of 5000 and an end of 125000 give 120000, which becomes 120. If the end timestamp is not
		// positive, "???" is shown instead, whatever the start value is.
		long duration = snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp();
		String time = snapshot.getEndCollectionTimeStamp() > 0 ? DataFormatter.getSecondsDurationAsTwoUnits(duration / 1000) : "???";
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), I18n._ts(TextType.XFLD,"Collection Period: "), time, parent);
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/mem_size.gif"), I18n._ts(TextType.XFLD,"Allocated Bytes: "), DataFormatter.getNrOfBytesText(snapshot.getBytes()), parent);
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/sum.gif"), I18n._ts(TextType.XFLD,"Allocated Objects: "), DataFormatter.getNumberText(snapshot.getObjects()), parent);
		AllocationTraceConfiguration trcCfg = snapshot.getTraceConfiguration();
		// These rows have no value text (null) and appear only when their condition holds. The two
		// type checks compare against different constants, so at most one of the adaptive and
		// object-id rows can show.
		if(trcCfg.getType() == AllocationTraceType.ADAPTIVE) {
			util.addSummaryItem(ProfilingIconsPlugin.getImage("navigation/adaptive.gif"), I18n._ts(TextType.XFLD,"Optimized for long running analysis"), null, parent);
		}
		if(trcCfg.isIncludingLineNrs()) {
			util.addSummaryItem(ProfilingIconsPlugin.getImage("navigation/line_nrs.gif"), I18n._ts(TextType.XFLD,"Line numbers included"), null, parent);
		}
		if(trcCfg.getType() == AllocationTraceType.WITH_OBJECT_IDS) {
			util.addSummaryItem(ProfilingIconsPlugin.getImage("profiling/hprof_dump_analysis.png"), I18n._ts(TextType.XFLD,"Heap dump support"), null, parent);
		}
		if (trcCfg.hasAllocatedObjectClassFilter()) {
			final String filter = trcCfg.getAllocatedObjectClassFilter();
			// Filters longer than 20 characters become a link whose label is the first 15
			// characters followed by " ...". The full text is shown in a dialog when clicked. For
			// example, a 30-character filter shows its characters 0 to 14. Filters of 20
			// characters or fewer are shown in full as a plain item.
			if(filter.length() > 20) {
				util.addSummaryLinkItem(
						ProfilingIconsPlugin.getImage("navigation/class_filter.gif"),
						I18n._ts(TextType.XLNK,"Class Filter"),
						I18n._s("{0} ...",filter.substring(0,15)),
						new Runnable(){
							@Override
							public void run() {
								FilterDisplayDialog dlg = new FilterDisplayDialog(parent.getShell(),I18n._ts(TextType.XGRP,"Class Filter"),I18n._s("The class filter for the allocated objects"),filter,ProfilingFilterStoreEntry.EntryType.CLASS_FILTER);
								dlg.open();
							}
						},
						parent);
			} else {
				util.addSummaryItem(ProfilingIconsPlugin.getImage("navigation/class_filter.gif"), I18n._ts(TextType.XFLD,"Class Filter"), filter, parent);
			}
		}
		// A null or empty spec list adds no row. Otherwise the link label shows the count, for
		// example "(3)" for three specs. The click handler reads the specs again from the snapshot
		// and passes three new empty lists along with the session's parameter definitions.
		if (snapshot.getParameterSpecs() != null && !snapshot.getParameterSpecs().isEmpty()) {
			util.addSummaryLinkItem(
							ProfilingIconsPlugin.getImage("types/parameter.gif"),
							I18n._ts(TextType.XLNK,"Method Parameters..."),
							"(" + snapshot.getParameterSpecs().size() + ')',
							new Runnable(){
								@Override
								public void run() {
									MethodParameterListViewDialog.openDialog(
											parent.getShell(),
											snapshot.getParameterSpecs(),
											new ArrayList<>(),
											new ArrayList<>(),
											new ArrayList<>(),
											snapshot.asResourceName().getSession().getParameterDefinitions());
								}
							},
							parent);
		}

		// Only a thread filter whose annotation map is non-null and non-empty adds a link. The
		// label counts map keys, not the values in their sets, and the same map instance is handed
		// to the dialog when clicked.
		if (trcCfg.getAllocatedObjectThreadFilter() != null) {
			ThreadFilter threadFilter = trcCfg.getAllocatedObjectThreadFilter();
			final Map<String,HashSet<String>> annotations = threadFilter.getAnnotations();
			if (annotations != null && annotations.size()>0) {
				util.addSummaryLinkItem(
						ProfilingIconsPlugin.getImage("types/annotation.gif"),
						I18n._ts(TextType.XLNK, "SAP AS Java Entities..."),
						"("+annotations.size()+")",
						new Runnable() {
							@Override
							public void run() {
								ThreadAnnotationsDialog.open(parent.getShell(), annotations);
							}
						},
						parent);

			}
		}
	}

	@Override
	public void createDataSection(final ProfilingSnapshotStatusEditor view, final Composite section) {
		ToolKitUtil util = view.getToolKitUtil();
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/class_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Allocated Objects"),
				I18n._ts(TextType.YMSG,"Shows the class, the number and the size of the allocated objects."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getClassStatisticController());
					}
				});
		// The separator is given layout data spanning two columns, filling horizontally and
		// grabbing extra width, so it stretches across the whole row of links.
		createSeparator(section, I18n._ts(TextType.XGRP,"Allocations per Method..."),util)
			.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/method_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Methods (Flat)"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per method. The methods are displayed in a flat manner."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getCalledMethodStatisticController());
					}
				});
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/method_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Methods (Hierarchical)"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per method. The methods are displayed hierarchically according to their call relationship."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getCalledMethodTreeController());
					}
				});
		// This link is shown based on hasParameterSettings, while the summary's parameter row
		// checks getParameterSpecs, so the two can differ for the same snapshot.
		if(this.controller.getSnapshot().hasParameterSettings()) {
			util.createExtendedLink(
					section,
					ProfilingIconsPlugin.getImage("profiling/method_param_stat_wiz.png"),
					I18n._ts(TextType.XLNK,"Method Parameters"),
					I18n._ts(TextType.YMSG,"Allocated bytes and objects per defined method parameter."),
					new ProfilingSnapshotStatusEditor.SnapshotAction() {
						@Override
						protected void execute() throws IOException {
							ResourceControllerEditor.showController(controller.getMethodParameterStatisticController());
						}
					});
		}
		createSeparator(section, I18n._ts(TextType.XGRP,"Allocations per Thread..."), util)
			.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Threads by ID"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per thread. The threads are listed by their IDs."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getThreadIdStatisticController());
					}
				});
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Threads by Name"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per thread. The threads are listed by their names."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getThreadNameStatisticController());
					}
				});
		createSeparator(section, I18n._ts(TextType.XGRP,"Allocations per SAP AS Java Entity..."),util)
			.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/user_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Users"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per user."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						// The entity links pass the indices 0, 1, 2, 3 and 5 to the same getter.
						// None of the links here uses index 4.
						ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(0));
					}
				});
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/session_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Sessions"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per session."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(1));
					}
				});
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/request_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Requests"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per request."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(2));
					}
				});
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/application_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Applications"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per application."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(3));
					}
				});
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/tenant_statistic_wiz.png"),
				I18n._ts(TextType.XLNK,"Tenants"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per tenant."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(5));
					}
				});
		createSeparator(section, I18n._ts(TextType.XGRP,"Allocations per Component..."),util)
			.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/filter_wiz.png"),
				I18n._ts(TextType.XLNK,"Components (Flat)"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per component. The components are displayed in a flat manner."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						// The user is asked for filters on each click. A null result opens no
						// view, so nothing happens for that click. The hierarchical link below
						// does the same before opening its tree controller.
						MethodFilter[] filters = FilteringUtils.getFiltersForCombining(section.getShell(),view.getConfiguration().getProfilingSession());
						if (filters != null) {
							ResourceControllerEditor.showController(controller.getCalledFilterStatisticController(filters));
						}
					}
				});
		util.createExtendedLink(
				section,
				ProfilingIconsPlugin.getImage("profiling/filter_wiz.png"),
				I18n._ts(TextType.XLNK,"Components (Hierarchical)"),
				I18n._ts(TextType.YMSG,"Allocated bytes and objects per component. The components are displayed hierarchically according to their call relationship."),
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					@Override
					protected void execute() throws IOException {
						MethodFilter[] filters = FilteringUtils.getFiltersForCombining(section.getShell(),view.getConfiguration().getProfilingSession());
						if (filters != null) {
							ResourceControllerEditor.showController(controller.getCalledFilterTreeController(filters));
						}
					}
				});
	}
}
