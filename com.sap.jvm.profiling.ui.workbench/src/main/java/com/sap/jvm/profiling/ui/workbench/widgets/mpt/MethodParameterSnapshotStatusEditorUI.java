/*
 * Builds the dashboard sections for a method parameter snapshot. The summary shows the collection
 * period and the invocation count. When parameters were defined, it also shows a link that loads
 * near misses and apply errors into a list dialog. The data section lays out links, grouped under
 * headings for threads and for annotation-based entities, and each link opens one statistic
 * controller in an editor. The instance methods work through the controller given to the
 * constructor, while the static summary method needs only a snapshot.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterSnapshotController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterListViewDialog;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Snapshot Dashboard for display MPT snapshots.
 */
public final class MethodParameterSnapshotStatusEditorUI 
	extends ProfilingSnapshotStatusEditor.SnapshotStatusUI {
	
	/**
	 * Supplies both the snapshot shown in the summary and the statistic controllers opened by the
	 * data links; it is fixed at construction.
	 */
	private final MethodParameterSnapshotController controller;
	
	public MethodParameterSnapshotStatusEditorUI(
			MethodParameterSnapshotController controller) {
		super();
		this.controller = controller;
	}

	@Override
	protected String getTitleImageKey() {
		return "profiling/method_parameter_snapshot.gif"; //$NON-NLS-1$
	}

	@Override
	public void createSummarySection(ProfilingStatusEditor view, Composite section) {
		// The cast assumes the controller holds a MethodParameterSnapshot; any other snapshot type
		// throws ClassCastException.
		MethodParameterSnapshot snapshot = 
			(MethodParameterSnapshot)this.controller.getSnapshot();
		
		ToolKitUtil util = view.getToolKitUtil();
		
		GridLayout layout = new GridLayout();
		// The outer section gets a 10-pixel margin, so the inner summary composite below uses zero
		// margins and the margin is not doubled.
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		section.setLayout(layout);

		Composite summary = util.getToolkit().createComposite(section, SWT.NONE);
		// The static overload builds the layout and content from the snapshot alone, so filling
		// the inner composite does not touch the controller.
		MethodParameterSnapshotStatusEditorUI.createSummarySection(view, summary, snapshot);
	}
	
	public static void createSummarySection(
			final ProfilingStatusEditor view, 
			final Composite parent,
			final MethodParameterSnapshot snapshot) {
		ToolKitUtil util = view.getToolKitUtil();
		
		// Two columns of unequal width; addSummaryItem places the rows below into this grid.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		// Computed before the end timestamp is checked, but used only when that timestamp is
		// positive.
		long duration =  snapshot.getEndCollectionTimeStamp() - 
		                 snapshot.getStartCollectionTimeStamp();
		// An end timestamp of zero or less shows ??? instead. Otherwise the difference is divided
		// by 1000 before formatting, and integer division drops the remainder, so a difference of
		// 90500 becomes 90.
		String time = (snapshot.getEndCollectionTimeStamp() > 0) ?
				DataFormatter.getSecondsDurationAsTwoUnits(duration / 1000) : "???"; //$NON-NLS-1$

		util.addSummaryItem(
				ProfilingIconsPlugin.getImage("decorators/dates.gif"), //$NON-NLS-1$
				I18n._ts(TextType.XFLD, "Collection Period: "), time, parent); //$NON-NLS-1$
		
		util.addSummaryItem(
				ProfilingIconsPlugin.getImage("decorators/sum.gif"), //$NON-NLS-1$
				I18n._ts(TextType.XFLD, "Number of Invocations: "),  //$NON-NLS-1$
				DataFormatter.getNumberText(snapshot.getNrOfInvocations()), parent);
		
		// With no parameter specs, no link is added, and the summary has only the period and
		// invocation rows.
		if(!snapshot.getParameterSpecs().isEmpty()) {
			Runnable action = new Runnable() {
				public void run() {
					// Each click gets its own reporter, which both fetches below share.
					ProgressReporter reporter = new ProgressReporter();
					try {
					    // Near misses load before apply errors. An OperationCanceledException from
					    // either fetch is swallowed and the dialog is skipped, so nothing is
					    // shown.
					    List<MethodParameterNearMissEvent> nearMisses = 
					        snapshot.getNearMisses(reporter);
					    List<MethodParameterApplyErrorEvent> applyErrors = 
					        snapshot.getApplyErrors(reporter);
					    
					    MethodParameterListViewDialog.openDialog(
	                        parent.getShell(), 
	                        snapshot.getParameterSpecs(), 
	                        nearMisses, 
	                        applyErrors,
	                        snapshot.getMethodsToTrace(),
	                        snapshot.asResourceName().getSession().getParameterDefinitions());
					} catch(OperationCanceledException e) {
					    // Operation canceled
					}
					finally {
					    // Runs on success, on cancel and on any unchecked exception, so each click
					    // finishes its reporter once.
					    reporter.finish();
					}
				}
			};
				
			// The count text wraps the size of the spec list in parentheses; for example, three
			// specs give (3).
			util.addSummaryLinkItem(
					ProfilingIconsPlugin.getImage("types/parameter.gif"), //$NON-NLS-1$
					I18n._ts(TextType.XLNK, "Method Parameters..."),  //$NON-NLS-1$
					"(" + snapshot.getParameterSpecs().size() + ")", action, parent); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}

	/**
	 * Each link's SnapshotAction asks the controller for one statistic controller and passes it to
	 * ResourceControllerEditor.showController. Each cast to ResourceController assumes the
	 * returned controller is one.
	 */
	@Override
	public void createDataSection(
			ProfilingSnapshotStatusEditor view, 
			Composite section) {
		ToolKitUtil util = view.getToolKitUtil();
		
		util.createExtendedLink(section, 
				ProfilingIconsPlugin.getImage("profiling/method_param_stat_wiz.png"), //$NON-NLS-1$
				I18n._ts(TextType.XLNK, "Method Parameters"), 
				I18n._ts(TextType.YMSG, 
						"Shows the number of invocations, consumed CPU and elapsed time per defined method parameter."), 
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
			
					@Override
					protected void execute() throws IOException {
						// The IOException declared by execute is left for SnapshotAction to
						// handle.
						ResourceControllerEditor.showController(
								(ResourceController)controller.getMethodParameterStatisticController());
					}
			});
		
		Composite label = createSeparator(section, I18n._ts(TextType.XGRP, "Invocations per Thread..."), util); //$NON-NLS-1$
		// Spanning two columns with horizontal grab makes the heading fill the full width of a
		// two-column section grid.
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		util.createExtendedLink(section, 
				ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(TextType.XLNK, "Threads by ID"), 
				I18n._ts(TextType.YMSG, 
						"Shows the total number of invocations, consumed CPU and elapsed time " +
						"per thread aggregated over all defined method parameters. The threads are " +
						"listed by their IDs."), 
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
			
					@Override
					protected void execute() throws IOException {
						// The thread links use dedicated ID and name controllers rather than an
						// annotation slot.
						ResourceControllerEditor.showController(
								(ResourceController)controller.getThreadIdStatisticController());
						
					}
			});
		
		util.createExtendedLink(section, 
				ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(TextType.XLNK, "Threads by Name"), 
				I18n._ts(TextType.YMSG, 
						"Shows the total number of invocations, consumed CPU and elapsed time " +
						"per thread aggregated over all defined method parameters. The threads " +
						"are listed by their names."), 
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					
					@Override
					protected void execute() throws IOException {
						ResourceControllerEditor.showController(
								(ResourceController)controller.getThreadNameStatisticController());
						
					}
			});

		// Reuses the label variable for the second heading, which gets the same full-width layout
		// data.
		label = createSeparator(section, I18n._ts(TextType.XGRP, "Invocations per SAP AS Java Entity..."), util); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		util.createExtendedLink(section, 
				ProfilingIconsPlugin.getImage("profiling/user_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(TextType.XLNK, "Users"), 
				I18n._ts(TextType.YMSG, 
						"Shows the total number of invocations, consumed CPU and elapsed time " +
						"per user aggregated over all defined method parameters."), 
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					
					@Override
					protected void execute() throws IOException {
						// Annotation slot 0, the same index that
						// CalledActionProvider.getSelectedThreadUserStatistic uses, so both entry
						// points reach the same kind of statistic.
						ResourceControllerEditor.showController(
								(ResourceController)controller.getThreadAnnotationStatisticController(0));
						
					}
			});
		
		
		util.createExtendedLink(section, 
				ProfilingIconsPlugin.getImage("profiling/session_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(TextType.XLNK, "Sessions"), 
				I18n._ts(TextType.YMSG, 
						"Shows the total number of invocations, consumed CPU and elapsed time " +
						"per session aggregated over all defined method parameters."), 
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					
					@Override
					protected void execute() throws IOException {
						// Slot 1, as in getSelectedThreadSessionStatistic.
						ResourceControllerEditor.showController(
								(ResourceController)controller.getThreadAnnotationStatisticController(1));
						
					}
			});
		
		util.createExtendedLink(section, 
				ProfilingIconsPlugin.getImage("profiling/request_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(TextType.XLNK, "Requests"), 
				I18n._ts(TextType.YMSG, 
						"Shows the total number of invocations, consumed CPU and elapsed time " +
						"per request aggregated over all defined method parameters."), 
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					
					@Override
					protected void execute() throws IOException {
						// Slot 2, as in getSelectedThreadRequestStatistic.
						ResourceControllerEditor.showController(
								(ResourceController)controller.getThreadAnnotationStatisticController(2));
						
					}
			});
		
		util.createExtendedLink(section, 
				ProfilingIconsPlugin.getImage("profiling/application_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(TextType.XLNK, "Applications"), 
				I18n._ts(TextType.YMSG, 
						"Shows the total number of invocations, consumed CPU and elapsed time " +
						"per application aggregated over all defined method parameters."), 
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					
					@Override
					protected void execute() throws IOException {
						// Slot 3, as in getSelectedThreadApplicationStatistic.
						ResourceControllerEditor.showController(
								(ResourceController)controller.getThreadAnnotationStatisticController(3));
						
					}
			});
		
		util.createExtendedLink(section, 
				ProfilingIconsPlugin.getImage("profiling/tenant_statistic_wiz.png"), //$NON-NLS-1$
				I18n._ts(TextType.XLNK, "Tenants"), 
				I18n._ts(TextType.YMSG, 
						"Shows the total number of invocations, consumed CPU and elapsed time " +
						"per tenant aggregated over all defined method parameters."), 
				new ProfilingSnapshotStatusEditor.SnapshotAction() {
					
					@Override
					protected void execute() throws IOException {
						// Slot 5, as in getSelectedThreadTenantStatistic.
						ResourceControllerEditor.showController(
								(ResourceController)controller.getThreadAnnotationStatisticController(5));
						
					}
			});
	}
}
