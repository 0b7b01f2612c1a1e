/*
 * Fills both parts of an I/O snapshot's status page from one IOSnapshotController. The summary
 * part reads totals from the controller's snapshot: the collection period, bytes read and written
 * with their times, and the thread filter's annotations. It lays these out in a three-column SWT
 * grid, and the static overload can fill any composite from a given snapshot. The data part adds
 * one link per statistic view, grouped under separators. When a link is clicked, its action gets
 * the matching sub-controller from the controller and passes it to
 * ResourceControllerEditor.showController.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.IOSnapshotController;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.ThreadAnnotationsDialog;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The editor calls the summary and data hooks. Both of them depend on the single controller handed
 * in at construction.
 */
public final class IOSnapshotStatusEditorUI extends ProfilingSnapshotStatusEditor.SnapshotStatusUI {
	/**
	 * The controller is set once in the constructor. It is the only source of the snapshot and of
	 * every sub-controller that a link opens.
	 */
	private final IOSnapshotController controller;

	public IOSnapshotStatusEditorUI(IOSnapshotController controller) {
		this.controller = controller;
	}
	
	/**
	 * This returns the image key for the page's title icon. It is a path relative to the icon
	 * plugin, in the same form as the keys passed to ProfilingIconsPlugin.getImage below.
	 */
	@Override
	protected String getTitleImageKey() {
		return "profiling/io_snapshot.gif";
	}

	/**
	 * This gives the section a grid with a 10-pixel margin on each side. It then creates a plain
	 * toolkit composite inside it and delegates to the static overload, which sets that
	 * composite's own zero-margin grid.
	 */
	@Override
	public void createSummarySection(final ProfilingStatusEditor view, Composite section) {
		IOSnapshot snapshot = controller.getSnapshot();
		ToolKitUtil util = view.getToolKitUtil();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		section.setLayout(layout);
		Composite summary = util.getToolkit().createComposite(section, SWT.NONE);
		createSummarySection(view, summary, snapshot);
	}

	/**
	 * The caller supplies the snapshot, so this method does not need a controller. Items are added
	 * in grid order across three columns, so changing the order of the calls moves items between
	 * rows and columns.
	 */
	public static void createSummarySection(final ProfilingStatusEditor view, final Composite parent, IOSnapshot snapshot) {
		ToolKitUtil util = view.getToolKitUtil();
		// This uses three columns of unequal width with no margins, because the outer section
		// already adds the 10-pixel margins.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		
		//fill summary section with life
		final long duration = snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp();
		String time = (snapshot.getEndCollectionTimeStamp() > 0) ? DataFormatter.getSecondsDurationAsTwoUnits(duration/1000) : "???";
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), 
				I18n._ts(TextType.XFLD, "Collection Period: "), time, parent);
	
		// Byte counts are formatted by DataFormatter.getNrOfBytesText. Durations are formatted as
		// nanoseconds by getNanosDurationText, so the snapshot's read and write durations are
		// treated as nanosecond values.
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/mem_size.gif"),
				I18n._ts(TextType.XFLD, "Read Bytes: "), 
				DataFormatter.getNrOfBytesText(snapshot.getNrOfReadBytes()), parent);
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"),
				I18n._ts(TextType.XFLD, "Read Time: "), 
				DataFormatter.getNanosDurationText(snapshot.getReadDuration()), parent);
		// The snapshot's trace configuration is read only for its thread filter. It is
		// dereferenced without a null check.
		IOTraceConfiguration trcCfg = snapshot.getTraceConfiguration();
		
		// Both else branches add the same empty label. A missing filter and a filter with an empty
		// or null annotation map therefore look the same.
		if(trcCfg.getThreadFilter() != null) {
			ThreadFilter threadFilter = trcCfg.getThreadFilter();
			// The map is final so that the anonymous Runnable below can capture it for the dialog.
			final Map<String, HashSet<String>> annotations = threadFilter.getAnnotations();
			if(annotations != null && annotations.size() > 0) {
			    // The link text shows the number of map keys, not the total number of set entries.
			    // For example, two keys holding three values each display "(2)".
			    util.addSummaryLinkItem(
					ProfilingIconsPlugin.getImage("types/annotation.gif"),
					I18n._ts(TextType.XLNK, "SAP AS Java Entities..."),
					"(" + annotations.size() + ')', new Runnable() {
						@Override
						public void run() {
							// The dialog opens on the parent's shell only when the link is
							// activated, not while the summary is built.
							ThreadAnnotationsDialog.open(parent.getShell(), annotations);
						}
					}, parent);
			} else {
				util.getToolkit().createLabel(parent, ""); //dummy for spacing
			}
		} else {
			util.getToolkit().createLabel(parent, ""); //dummy for spacing
		}
	
		// Written bytes and write time come after the annotation cell. This keeps the write rows
		// at the same grid positions as the read rows above.
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/mem_size.gif"),
				I18n._ts(TextType.XFLD, "Written Bytes: "), 
				DataFormatter.getNrOfBytesText(snapshot.getNrOfWrittenBytes()), parent);
		util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"),
				I18n._ts(TextType.XFLD, "Write Time: "), 
				DataFormatter.getNanosDurationText(snapshot.getWriteDuration()), parent);
	}
	
	/**
	 * Every link here wraps a SnapshotAction whose execute method fetches its sub-controller at
	 * click time. A view is therefore built only when someone asks for it.
	 */
	@Override
	public void createDataSection(final ProfilingSnapshotStatusEditor view, final Composite section) {
		ToolKitUtil util = view.getToolKitUtil();
		// File views come first and have no separator. The section's grid is two columns wide,
		// which the separators below span.
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/file_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Files"), I18n._ts(TextType.YMSG, "Transferred bytes per file."), new ProfilingSnapshotStatusEditor.SnapshotAction() {

			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getFileStatisticController());
			}
		});
		// This opens the open-file statistic sub-controller. It is the only file view restricted
		// to files never closed in the snapshot, as its tooltip says.
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/file_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Open Files"), I18n._ts(TextType.YMSG, "Only shows files that have never been closed in this snapshot."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
	
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getOpenFileStatisticController());
			}
		});

		// Each separator spans both columns, fills its cell and grabs extra horizontal space. This
		// starts a new group of two-cell link rows.
		createSeparator(section, I18n._ts(TextType.XGRP, "I/O per Method..."), util).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// The flat and hierarchical method views use different sub-controllers: a statistic
		// controller and a tree controller.
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/method_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Methods (Flat)"), I18n._ts(TextType.YMSG, "Transferred bytes per method. The methods are displayed in a flat manner."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
	
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getCalledMethodStatisticController());
			}
		});
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/method_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Methods (Hierarchical)"), I18n._ts(TextType.YMSG, "Transferred bytes per method. The methods are displayed hierarchically according to their call relationship."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
	
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getCalledMethodTreeController());
			}
		});
	
		// The thread group has two links, one for the thread-ID statistic controller and one for
		// the thread-name statistic controller.
		createSeparator(section, I18n._ts(TextType.XGRP, "I/O per Thread..."), util).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Threads by ID"), I18n._ts(TextType.YMSG, "Transferred bytes per thread. The threads are listed by their IDs."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
	
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getThreadIdStatisticController());
			}
		});
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Threads by Name"), I18n._ts(TextType.YMSG, "Transferred bytes per thread. The threads are listed by their names."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
	
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getThreadNameStatisticController());
			}
		});

		// All entity links share one getter, getThreadAnnotationStatisticController. Only the
		// integer index differs, paired with the link label.
		createSeparator(section, I18n._ts(TextType.XGRP, "I/O per SAP AS Java Entity..."), util).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/user_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Users"), I18n._ts(TextType.YMSG, "Transferred bytes per user."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
	
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				// Index 0 goes with the Users link. The links below pass 1, 2, 3 and 5 in label
				// order.
				ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(0));
			}
		});
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/session_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Sessions"), I18n._ts(TextType.YMSG, "Transferred bytes per session."), new ProfilingSnapshotStatusEditor.SnapshotAction() {

			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(1));
			}
		});
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/request_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Requests"), I18n._ts(TextType.YMSG, "Transferred bytes per request."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
		
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(2));
			}
		});
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/application_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Applications"), I18n._ts(TextType.YMSG, "Transferred bytes per application."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
		
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(3));
			}
		});
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/tenant_statistic_wiz.png"), I18n._ts(TextType.XLNK, "Tenants"), I18n._ts(TextType.YMSG, "Transferred bytes per tenant."), new ProfilingSnapshotStatusEditor.SnapshotAction() {

			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				// The Tenants link passes index 5, not 4. Each index is tied to its label only by
				// this call.
				ResourceControllerEditor.showController(controller.getThreadAnnotationStatisticController(5));
			}
		});

		// Unlike the other links, the component links need method filters before a controller can
		// be requested.
		createSeparator(section, I18n._ts(TextType.XGRP, "I/O per Component..."), util).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/filter_wiz.png"), I18n._ts(TextType.XLNK, "Components (Flat)"), I18n._ts(TextType.YMSG, "Transferred bytes per component. The components are displayed in a flat manner."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
			
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				// Filters are fetched on each click using the section's shell and the profiling
				// session from the view's configuration. They are therefore not reused between
				// clicks.
				MethodFilter[] filters = FilteringUtils.getFiltersForCombining(section.getShell(), view.getConfiguration().getProfilingSession());
				// When FilteringUtils returns null, nothing is opened and no controller is
				// requested.
				if (filters != null) {
					ResourceControllerEditor.showController(controller.getCalledFilterStatisticController(filters));
				}
			}
		});
		// This link works the same way as the flat component link, but it requests the tree
		// controller for the chosen filters.
		util.createExtendedLink(section, ProfilingIconsPlugin.getImage("profiling/filter_wiz.png"), I18n._ts(TextType.XLNK, "Components (Hierarchical)"), I18n._ts(TextType.YMSG, "Transferred bytes per component. The components are displayed hierarchically according to their call relationship."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
			
			@Override
			@SuppressWarnings("rawtypes")
			protected void execute() throws IOException {
				MethodFilter[] filters = FilteringUtils.getFiltersForCombining(section.getShell(), view.getConfiguration().getProfilingSession());
				if (filters != null) {
					ResourceControllerEditor.showController(controller.getCalledFilterTreeController(filters));
				}
			}
		});
	}
}
