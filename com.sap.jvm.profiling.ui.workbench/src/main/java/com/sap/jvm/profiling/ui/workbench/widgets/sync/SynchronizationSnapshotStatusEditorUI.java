/*
 * Fills the status editor of a synchronization snapshot with two parts: a summary and a data
 * section of links. The summary shows the collection period, total blocked time and block count.
 * When the trace's thread filter carries annotations, it also adds a link that opens a dialog
 * listing them. The instance keeps only the snapshot controller; the instance summary method reads
 * the snapshot from it and hands off to a public static builder that takes the parent and snapshot
 * explicitly. Each data link is a SnapshotAction whose execute gets a sub-controller from the
 * controller and passes it to ResourceControllerEditor.showController. The two component links
 * first fetch method filters and do nothing if none come back.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.sync.SynchronizationSnapshotController;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.ThreadAnnotationsDialog;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor.SnapshotAction;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor.SnapshotStatusUI;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.FilteringUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public final class SynchronizationSnapshotStatusEditorUI extends SnapshotStatusUI {

  /**
   * Source of both the snapshot shown in the summary and every sub-controller the data links open.
   */
  private final SynchronizationSnapshotController controller;
  
  public SynchronizationSnapshotStatusEditorUI(SynchronizationSnapshotController controller) {
    this.controller = controller;
  }
  
  /**
   * Key of the icon used as the editor title image, in the same key form passed to
   * ProfilingIconsPlugin.getImage below.
   */
  @Override
  protected String getTitleImageKey() {
    return "profiling/sync_snapshot.gif";
  }
  
  /**
   * Gives the section a 10-pixel margin on each side, then builds the summary rows in a new
   * toolkit composite inside it.
   */
  @Override
  public void createSummarySection(final ProfilingStatusEditor view, Composite section) {
    // The cast assumes the controller's snapshot is a SynchronizationSnapshot; any other type
    // fails here with a ClassCastException.
    SynchronizationSnapshot snapshot = (SynchronizationSnapshot)controller.getSnapshot();
    ToolKitUtil util = view.getToolKitUtil();
    
    GridLayout layout = new GridLayout();
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    section.setLayout(layout);
    
    // The rows go into this child rather than into section itself, so the static builder's
    // zero-margin three-column layout does not replace the margin layout set on section.
    final Composite summary = util.getToolkit().createComposite(section, SWT.NONE);
    createSummarySection(view, summary, snapshot);    
  }
  
  /**
   * Lays out one summary row per addSummaryItem call on a three-column grid of parent, overwriting
   * any layout parent already had. The parent's shell is later used to open the annotations
   * dialog.
   */
  public static void createSummarySection(final ProfilingStatusEditor view, final Composite parent, SynchronizationSnapshot snapshot) {
    ToolKitUtil util = view.getToolKitUtil();
    
    GridLayout layout = new GridLayout(3, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);
    
    // Computed even for an unfinished snapshot, but only used when the end timestamp is positive.
    long duration = snapshot.getEndCollectionTimeStamp() - snapshot.getStartCollectionTimeStamp();
    
    // The duration is divided by 1000 before formatting, e.g. start 1000 and end 61000 give 60000,
    // so 60 is passed. An end timestamp of zero or less shows "???" instead.
    String time = snapshot.getEndCollectionTimeStamp() > 0 ? DataFormatter.getSecondsDurationAsTwoUnits(duration / 1000) : "???";
    
    
    util.addSummaryItem(
      ProfilingIconsPlugin.getImage("decorators/dates.gif"), 
      I18n._ts(TextType.XFLD, "Collection Period: "),
      time,
      parent);
    
    // Blocked time is formatted as a nanosecond duration, unlike the collection period above.
    util.addSummaryItem(
      ProfilingIconsPlugin.getImage("decorators/duration.gif"), 
      I18n._ts(TextType.XFLD, "Blocked Time: "),
      DataFormatter.getNanosDurationText(snapshot.getBlockedTime()),
      parent);
    
    // Count of blocked events, formatted as a plain number.
    util.addSummaryItem(
        ProfilingIconsPlugin.getImage("decorators/sum.gif"), 
        I18n._ts(TextType.XFLD, "Block Count: "),
        DataFormatter.getNumberText(snapshot.getBlockedEvents()),
        parent);
    
    SynchronizationTraceConfiguration trcCfg = snapshot.getTraceConfiguration();
    
    // With no thread filter there is no annotations row at all.
    if (trcCfg.getThreadFilter() != null) {
      ThreadFilter threadFilter = trcCfg.getThreadFilter();
      final Map<String, HashSet<String>> annotations = threadFilter.getAnnotations();
      // The row is added only for a non-null, non-empty map; its value is the entry count in
      // parentheses, e.g. 3 entries give "(3)".
      if (annotations != null && annotations.size() > 0) {
        util.addSummaryLinkItem(
          ProfilingIconsPlugin.getImage("types/annotation.gif"),
          I18n._ts(TextType.XLNK, "SAP AS Java Entities..."),
          "(" + annotations.size() +')',
          new Runnable() {
            // Opens the dialog modally over the parent's shell with the same map that was counted,
            // captured as a final local when the summary was built.
            public void run() {
              ThreadAnnotationsDialog.open(parent.getShell(), annotations);              
            }},
          parent);
      }
    }
  }
  
  /**
   * Adds groups of links, each under a separator. Each separator spans two grid columns and fills
   * the width without taking extra height. No link creates its controller until it is activated.
   */
  @Override
  public void createDataSection(final ProfilingSnapshotStatusEditor view, Composite section) {
    ToolKitUtil util = view.getToolKitUtil();
    
    createSeparator(section, I18n._ts(TextType.XGRP, "Blocked Time per Method..."), util).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
      
    util.createExtendedLink(
      section, 
      ProfilingIconsPlugin.getImage("profiling/method_statistic_wiz.png"), 
      I18n._ts(TextType.XLNK, "Methods (Flat)"),
      I18n._ts(TextType.YMSG, "Shows the total times and frequencies methods are blocked on entering a synchronized section. The methods are displayed in a flat manner."),
      new SnapshotAction() {
        // The sub-controller is cast to ResourceController because showController takes that type;
        // a controller of another type fails with a ClassCastException when the link is used.
        protected void execute() throws IOException {
          ResourceControllerEditor.showController(
              (ResourceController) controller.getBlockedCalledMethodStatisticController());
        }});
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/method_statistic_wiz.png"), 
        I18n._ts(TextType.XLNK, "Methods (Hierarchical)"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies methods are blocked on entering a synchronized section. The methods are displayed hierarchically according to their call relationship."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            ResourceControllerEditor.showController(
                (ResourceController) controller.getBlockedCalledMethodTreeController());
          }});
    
    createSeparator(section, I18n._ts(TextType.XGRP, "Blocked Time per Thread..."), util).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"), 
        I18n._ts(TextType.XLNK, "Threads by ID"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads were blocked on entering a synchronized section. The threads are listed by their IDs."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            ResourceControllerEditor.showController(
                (ResourceController) controller.getBlockedThreadIdStatisticController());
          }});
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/thread_statistic_wiz.png"), 
        I18n._ts(TextType.XLNK, "Threads by Name"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads are blocked on entering a synchronized section. The threads are listed by their names."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            ResourceControllerEditor.showController(
                (ResourceController) controller.getBlockedThreadNameStatisticController());
          }});
    
    createSeparator(section, I18n._ts(TextType.XGRP, "Blocked Time per SAP AS Java Entity..."), util).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    
    // The five entity links call the same controller method and differ only in the index passed: 0
    // for users, 1 for sessions, 2 for requests, 3 for applications and 5 for tenants.
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/user_statistic_wiz.png"), 
        I18n._ts(TextType.XLNK, "Users"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads are blocked on entering a synchronized section aggregated per user."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            ResourceControllerEditor.showController(
                (ResourceController) controller.getBlockedThreadAnnotationStatisticController(0));
          }});
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/session_statistic_wiz.png"), 
        I18n._ts(TextType.XLNK, "Sessions"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads are blocked on entering a synchronized section aggregated per session."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            ResourceControllerEditor.showController(
                (ResourceController) controller.getBlockedThreadAnnotationStatisticController(1));
          }});
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/request_statistic_wiz.png"), 
        I18n._ts(TextType.XLNK, "Requests"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads are blocked on entering a synchronized section aggregated per request."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            ResourceControllerEditor.showController(
                (ResourceController) controller.getBlockedThreadAnnotationStatisticController(2));
          }});
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/application_statistic_wiz.png"), 
        I18n._ts(TextType.XLNK, "Applications"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads are blocked on entering a synchronized section aggregated per application."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            ResourceControllerEditor.showController(
                (ResourceController) controller.getBlockedThreadAnnotationStatisticController(3));
          }});
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/tenant_statistic_wiz.png"), 
        I18n._ts(TextType.XLNK, "Tenants"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads are blocked on entering a synchronized section aggregated per tenant."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            ResourceControllerEditor.showController(
                (ResourceController) controller.getBlockedThreadAnnotationStatisticController(5));
          }});
    
    createSeparator(section, I18n._ts(TextType.XGRP, "Blocked Time per Component..."), util).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/filter_wiz.png"), 
        I18n._ts(TextType.XLNK, "Components (Flat)"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads are blocked on entering a synchronized section aggregated per component. The components are displayed in a flat manner."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            // Filters come from the section's shell and the profiling session of the view's
            // configuration.
            MethodFilter[] filters = FilteringUtils.getFiltersForCombining(section.getShell(), view.getConfiguration().getProfilingSession());
            // A null result means no editor is opened and no error is shown.
            if (filters != null) {
              ResourceControllerEditor.showController(
                  (ResourceController) controller.getBlockedCalledFilterStatisticController(filters));
            }
          }});
    
    util.createExtendedLink(
        section, 
        ProfilingIconsPlugin.getImage("profiling/filter_wiz.png"), 
        I18n._ts(TextType.XLNK, "Components (Hierarchical)"),
        I18n._ts(TextType.YMSG, "Shows the total times and frequencies threads are blocked on entering a synchronized section aggregated per component. The components are displayed hierarchically according to their call relationship."),
        new SnapshotAction() {
          protected void execute() throws IOException {
            // Same filter lookup as the flat component link; only the controller requested
            // differs.
            MethodFilter[] filters = FilteringUtils.getFiltersForCombining(section.getShell(), view.getConfiguration().getProfilingSession());
            if (filters != null) {
              ResourceControllerEditor.showController(
                  (ResourceController) controller.getBlockedCalledFilterTreeController(filters));
            }
          }});
  }
}
