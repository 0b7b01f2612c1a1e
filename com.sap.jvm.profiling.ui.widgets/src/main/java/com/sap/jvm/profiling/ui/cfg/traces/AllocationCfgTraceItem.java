package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilterParser;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.FilterPrettyPrinter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.filter.ClassFilterCompletionProvider;
import com.sap.jvm.profiling.ui.filter.FilterDialog;
import com.sap.jvm.profiling.ui.filter.FilterEditor;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterOptionPage;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.tooltip.NormalToolTipProvider;
import com.sap.jvm.profiling.ui.tooltip.ToolTips;

import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * TraceType for Allocation Analysis
 */
public
class AllocationCfgTraceItem extends CfgUIPage.TraceItem {
  /** Key for setting the inclusion of line numbers into allocation analysis */
  public static final String KEY_INC_LINE_NRS = "KEY_INC_LINE_NRS"; 
  /** Key for the adaptive option of allocation analysis */
  public static final String KEY_ADAPTIVE     = "KEY_ADAPTIVE";     
  /** Key for setting the minimal size of adaptive allocation analysis */
  public static final String KEY_MIN_SIZE     = "KEY_MIN_SIZE";     
  /** Key for setting the maximal size of adaptive allocation analysis */
  public static final String KEY_MAX_SIZE     = "KEY_MAX_SIZE";     
  /** Key for setting the increase count of allocation analysis */
  public static final String KEY_INCREASE_COUNT = "INCREASE_COUNT"; 
  /** Key for setting a class filter for allocation analysis */
  public static final String KEY_CLASS_FILTER = "CLASS_FILTER";     
  /** KEY for setting the new object id based allocation analysis */
  public static final String KEY_IDS          = "KEY_ID";
  /** KEY for setting whether JRuby support should be used */
  public static final String KEY_JRUBY_SUPPORT = "KEY_JRUBY_SUPPORT";
  
  /** STACKS_DISABLED */
  public static final int STACKS_DISABLED = 0;
  /** STACKS_UNLIMITED */
  public static final int STACKS_UNLIMITED = -1;
  
  /** Option for allocation analysis */
  private static final String ARG_ALLOC_TRC           = "-XX:+ProfilingAllocationTrace";           
  /** Option for excluding line numbers from allocation analysis */
  private static final String ARG_EXCLUDE_LINE_NRS    = "-XX:-ProfilingAllocationTraceIncludeLineNrs";            
  /** Option for enabling adaptive analysis */
  private static final String ARG_ADAPTIVE            = "-XX:+ProfilingAllocationTraceIsAdaptive";                
  /** Option for assigning object-ids to allocation analysis */
  private static final String ARG_IDS                 = "-XX:+ProfilingAllocationTraceAssignObjectId";            
  /** Option for enabling jruby support */
  private static final String ARG_JRUBY_SUPPORT       = "-XX:+ProfilingJRuby";            
  /** Option for setting the minimal size of adaptive allocation analysis */
  private static final String ARG_MIN_SIZE            = "-XX:ProfilingAllocationTraceMinSize=";                   
  /** Option for setting the maximal size of adaptive allocation analysis */
  private static final String ARG_MAX_SIZE            = "-XX:ProfilingAllocationTraceMaxSize=";                   
  /** Option for setting the increase count of adaptive allocation analysis */
  private static final String ARG_INCREASE_COUNT      = "-XX:ProfilingAllocationTraceIncreaseCount="; 
  /** Option for setting a class filter for allocation analysis */
  private static final String ARG_CLASS_FILTER        = "-XX:ProfilingAllocationTraceFilter=";
  
  /** Jvm profiling command to setup a allocation analysis */ 
  private static final String JPC_ALLOC               = "start allocation trace"; 
  /** Jvm profiling command to setup adaptive allocation analysis */
  private static final String JPC_ADAPTIVE            = "adaptive=";              
  /** Jvm profiling command to setup including line numbers into allocation analysis */
  private static final String JPC_LINE_NRS            = "line_nrs=";              
  /** Jvm profiling command to setup allocation class filter */
  private static final String JPC_CLASS_FILTER        = "class_filter=";         
  /** Jvm profiling command to setup assigning object-ids to allocation analysis */
  private static final String JPC_IDS                 = "ids=";
  /** Jvm profiling command to setup jruby support */
  private static final String JPC_JRUBY_SUPPORT       = "jruby=";
  
  /** Text for class filters */
  private StyledText txtFilter;
  /** Control for setting adaptive */
  private Button        butAdaptive;
  /** Control for setting the include line numbers */
  private Button        butLineNumbers;
  /** Control for setting id support */
  private Button        butDumpSupport;
  /** Control for setting JRuby support */
  private Button        butJRuby;
  /** Optionpage for method parameter configuration */
  private MethodParameterOptionPage mptCfgPage;
  /** Toolbar for class filters */
  private ToolBar  bar;
  
  /**
   * Returns the default configuration
   * 
   * @return the default configuration.
   */
  public static CfgContext getDefaultAllocationConfiguration() {
    // Defaults: line numbers on, adaptive and ids off, adaptive sizes 32 to 64 * 1024 = 65536 with
    // increase count 8192, and class filter "*", which emits no filter option.
    CfgContext ctx = new CfgContext();
    ctx.setValue(KEY_INC_LINE_NRS, true);
    ctx.setValue(KEY_ADAPTIVE,     false);
    ctx.setValue(KEY_IDS,          false);
    ctx.setValue(KEY_MIN_SIZE,     32);
    ctx.setValue(KEY_MAX_SIZE,     64 * 1024);
    ctx.setValue(KEY_INCREASE_COUNT,   8192);
    ctx.setValue(KEY_CLASS_FILTER, "*");
    ctx.setValue(KEY_JRUBY_SUPPORT, false);
    return ctx;
  }
  
  /**
   * Checks if a valid class filter is set 
   * 
   * @return true if a filter is set, otherwise false
   */
  private boolean hasActiveClassFilter() {
    CfgContext ctx = getConfigurationContext();
    String filter  = ctx.getStringValue(KEY_CLASS_FILTER);
    // An empty string and "*" both mean "all classes", so neither produces a class filter option.
    return filter.length() > 0 && !"*".equals(filter);
  }

  protected void createJvmProfCommands(StringBuilder options, String prfFile) {
    super.createJvmProfCommands(options, prfFile);
    CfgContext ctx = getConfigurationContext();
    appendJvmProfCommand(JPC_ALLOC,        options);
    // Adaptive mode is sent only when heap dump ids are off, so with KEY_IDS set the command reads
    // adaptive=false even if KEY_ADAPTIVE is true. This rule must stay in step with
    // createVmOptions.
    appendJvmProfCommand(JPC_ADAPTIVE,     ctx.getBooleanValue(KEY_ADAPTIVE) && !ctx.getBooleanValue(KEY_IDS), options);
    appendJvmProfCommand(JPC_LINE_NRS,     ctx.getBooleanValue(KEY_INC_LINE_NRS), options);
    appendJvmProfCommand(JPC_IDS,          ctx.getBooleanValue(KEY_IDS), options);
    appendJvmProfCommand(JPC_JRUBY_SUPPORT,ctx.getBooleanValue(KEY_JRUBY_SUPPORT), options);
    if (hasActiveClassFilter()) {
      appendJvmProfCommand(JPC_CLASS_FILTER, ctx.getStringValue(KEY_CLASS_FILTER), options);
    }
    appendJvmProfFilterCommands(options);
    appendJVmProfMPTCommands(options);
  }

  protected void createVmOptions(StringBuilder options, String prfFile, boolean singleLine) {
    super.createVmOptions(options, prfFile, singleLine);
    appendVMOption(ARG_ALLOC_TRC, options, singleLine);
    CfgContext ctx = getConfigurationContext();
    // Only an exclusion flag exists, so nothing is emitted when line numbers are included.
    if (!ctx.getBooleanValue(KEY_INC_LINE_NRS)) {
      appendVMOption(ARG_EXCLUDE_LINE_NRS, options, singleLine);
    }
    // The same rule as in createJvmProfCommands: ids win over adaptive. The min size, max size and
    // increase count are emitted only together with the adaptive flag and are otherwise ignored.
    if (ctx.getBooleanValue(KEY_ADAPTIVE) && !ctx.getBooleanValue(KEY_IDS)) {
      appendVMOption(ARG_ADAPTIVE, options, singleLine);
      appendVMOption(ARG_MIN_SIZE, ctx.getIntValue(KEY_MIN_SIZE), options, singleLine);
      appendVMOption(ARG_MAX_SIZE, ctx.getIntValue(KEY_MAX_SIZE), options, singleLine);
      appendVMOption(ARG_INCREASE_COUNT, ctx.getIntValue(KEY_INCREASE_COUNT), options, singleLine);
    }
    if (hasActiveClassFilter()) {
      appendVMOption(ARG_CLASS_FILTER, ctx.getStringValue(KEY_CLASS_FILTER), options, singleLine);
    }
    if (ctx.getBooleanValue(KEY_IDS)) {
      appendVMOption(ARG_IDS, options, singleLine);
    }
    if (ctx.getBooleanValue(KEY_JRUBY_SUPPORT)) {
      appendVMOption(ARG_JRUBY_SUPPORT, options, singleLine);
    }
    appendMPTVmOptions(options, singleLine);
    appendThreadFilterOptions(options, singleLine);
  }

  public ProfilingTraceType getTraceType() {
    return ProfilingTraceType.ALLOCATION_TRACE;
  }

  public Map<String, String> getInitialConfigData() {
    // A new default context is built on every call, so each caller gets its own map.
    return getDefaultAllocationConfiguration().getDataMap();
  }

  public PageParts createOptionPage(Composite parent) {
    PageParts parts  = super.createOptionPage(parent);
    Composite mainCmp = parts.mainPart;
    
    mainCmp.setLayout(new GridLayout(1, false));  
    // A spacer with zero height hint; it is reused for both spacer labels.
    GridData spaceData = new GridData(SWT.FILL, SWT.FILL, true, false, 1,2);
    spaceData.heightHint = 0;
        
    // Space
    new Label(mainCmp, SWT.FLAT).setLayoutData(spaceData);
    
    // Add option to include line numbers
    butLineNumbers = createCheckButton(mainCmp, I18n._ts(TextType.XCKL, "Include line numbers"));
    butLineNumbers.setToolTipText(I18n._ts(TextType.XTOL, 
          "Include information about the source line numbers in the allocation events."));
    
    // The selection is set before the listener is attached, so restoring the saved state does not
    // fire a config update.
    butLineNumbers.setSelection(getBooleanValue(KEY_INC_LINE_NRS));
    butLineNumbers.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setValue(KEY_INC_LINE_NRS, butLineNumbers.getSelection());
      }
    });
    // Add option to use adaptive techniques
    butAdaptive = createCheckButton(mainCmp, I18n._ts(TextType.XCKL, "Optimize for long running analysis with lots of allocations"));
    butAdaptive.setToolTipText(I18n._ts(TextType.YMSG,   
        "Enables a statistical analysis to reduce overhead.\n" +
        "When lots of allocations occur, not every allocation gets reported.\n" + 
        "Allocations are only reported if a certain amount of memory was\n" +
        "allocated since the lastly reported allocation."));    
    butAdaptive.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setValue(KEY_ADAPTIVE, butAdaptive.getSelection());
      }
    });
    
    // Add option to support heap dumps
    butDumpSupport = createCheckButton(mainCmp, I18n._ts(TextType.XCKL, "Heap dump support"));
    butDumpSupport.setToolTipText(I18n._ts(TextType.YMSG, 
        "If active and a heap dump is triggered, one will be able to correlate\n" +
        "objects in the allocation trace with object in the heap dump.\n" + 
        "It can used to see where objects in the heap dump were allocated."));
    butDumpSupport.setSelection(getBooleanValue(KEY_IDS));
    // The checkbox shows the effective setting, not the raw KEY_ADAPTIVE value: it is unticked and
    // disabled while ids are on.
    butAdaptive.setSelection(getBooleanValue(KEY_ADAPTIVE) && !getBooleanValue(KEY_IDS));
    butAdaptive.setEnabled(!getBooleanValue(KEY_IDS));

    butDumpSupport.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Only the checkbox is cleared when dump support is switched on; KEY_ADAPTIVE keeps its
        // stored value. The command builders leave adaptive out anyway while KEY_IDS is true, and
        // the value comes back if ids are switched off again.
        setValue(KEY_IDS, butDumpSupport.getSelection());
        butAdaptive.setEnabled(!getBooleanValue(KEY_IDS));
        if (butDumpSupport.getSelection()) {
          butAdaptive.setSelection(false);
        }
      }
    });

    // mptCfgPage stays null when this section is skipped, so all later uses check it for null
    // first.
    if (getCapabilities() == null || getCapabilities().getSystemInfo().canCombinedAllocationMptTrace()) {
      // Space
      new Label(mainCmp, SWT.FLAT).setLayoutData(spaceData);
            
      Label lbl = new Label(mainCmp, SWT.NONE);
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
      lbl.setText(I18n._ts(TextType.XGRP, "Method Parameters"));
      lbl.setToolTipText(I18n._ts(TextType.XTOL, "List of method parameters whose values will be traced."));
      lbl.setFont(getBoldFont(lbl));
      
      ViewForm borderForm = new ViewForm(mainCmp, SWT.BORDER | SWT.FLAT);
      borderForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            
      Composite cmp = new Composite(borderForm, SWT.NONE);
      mptCfgPage  = new MethodParameterOptionPage(cmp, this, true, SWT.FLAT);
      borderForm.setContent(cmp);
    }
    
    // txtFilter and bar exist only when this branch runs. Every later use (enableStateChanged,
    // configValueUpdate) must test the same condition, or it will hit null fields. With no
    // capabilities known, every section is built.
    if (getCapabilities() == null ||  getCapabilities().getSystemInfo().supportsClassFilterV2()) {
      Composite cmp = parts.annotationFilterPart;
      createLabel(cmp, I18n._ts(TextType.XFLD, "Class"), true)
          .setToolTipText(I18n._ts(TextType.XTOL, "Report only allocations of objects which match the class filter"));
      ViewForm form = new ViewForm(cmp, SWT.BORDER | SWT.FLAT);
      form.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
      FilterEditor classFilter = new FilterEditor(form, new ClassFilterParser(), new ClassFilterCompletionProvider(null), SWT.FLAT, true);
      txtFilter                = classFilter.getStyledTextControl();
      form.setContent(classFilter);
      
      // The text is filled before the listener is added, so loading the initial value does not
      // write it back into the configuration.
      txtFilter.setText(getStringValue(KEY_CLASS_FILTER));
      txtFilter.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          setValue(KEY_CLASS_FILTER, txtFilter.getText());
        }
      });
      ToolTips.add(txtFilter, new NormalToolTipProvider() {
        public String getText(Point mousePos) {
          return getClassFilterToolTip();
        }
      });
  
      // Create the toolbar for filter selection
      ToolBarManager  mgr  = new ToolBarManager(SWT.FLAT);
      bar                  = mgr.createControl(cmp);
      bar.setLayoutData(new GridData());
      mgr.add(new Action(I18n._ts(TextType.XMIT, "Select a predefined class filter"),
             ProfilingIconsPlugin.getImageDescriptor("navigation/class_filter.gif")) {
        public void run() {
          selectClassFilter(cmp.getShell());
        }
      });
      mgr.update(true);
    }
    return parts;
  }
  
  /**
   * Returns a tooltip for the class filter.
   * 
   * @return tooltip for the class filter
   */
  private String getClassFilterToolTip() {
    FilterPrettyPrinter printer = new FilterPrettyPrinter();
    // The filter text is read each time the tooltip is shown, so it reflects unsaved edits.
    ClassFilter.prettyPrint(printer, txtFilter.getText());
    return printer.toString();          
  }

  /**
   * Opens the select class filter dialog and adjusts the txtFilter and propertySet.
   * 
   * @param parent parent shell for the dialog
   */
  private void selectClassFilter(Shell parent) {
    ProfilingRuntime.ProfilingFilterStoreType type = ProfilingRuntime.ProfilingFilterStoreType.ALLOCATED_CLASS;
    FilterDialog dlg = new FilterDialog(parent, 
                                        I18n._ts(TextType.XGRP, "Class Filter"), 
                                        I18n._ts(TextType.XMSG, "Select the class filters to apply"), 
                                        ProfilingRuntime.getRuntime().getFilterStore(type), 
                                        ProfilingRuntime.getRuntime().getFilterHistory(type), 
                                        new ClassFilterCompletionProvider(null), 
                                        null, 
                                        true, 
                                        true, 
                                        true,
                                        true,
                                        ProfilingFilterStoreEntry.EntryType.CLASS_FILTER);
    
    // A cancelled dialog leaves both the text and the stored filter unchanged.
    if (dlg.open() != Window.OK) {
      return;
    }
    ProfilingFilterStoreEntry[] entries = dlg.getSelectedEntries();
    String pattern                      = "";
    // No selection means no filtering ("*"). One entry is used as is. Several entries are each put
    // in parentheses and joined with " | ", e.g. entries A and B give "(A) | (B)".
    if (entries.length == 0) {
      pattern = "*";
    } else if (entries.length == 1) {
      pattern = getFilterPattern(entries[0]);
    } else {
      for (int i = 0; i < entries.length; i++) {
        if (i != 0) {
          pattern += " | ";
        }
        pattern += "(" + getFilterPattern(entries[i]) + ")";
      }
    }
    // The text is set first. Its modify listener already stores the value; the explicit setValue
    // also stores it when the text did not change.
    txtFilter.setText(pattern);
    setValue(KEY_CLASS_FILTER, pattern);        
  }

  /**
   * Returns the pattern of the given filter. If
   * the filter is a directory, all elements in the directory will be concated.
   * 
   * @param entry entry to examine
   * @return the pattern of the given filter
   */
  private static String getFilterPattern(ProfilingFilterStoreEntry entry) {
    String pattern = "";
    // A directory contributes all of its class filter children as one alternative, e.g. children X
    // and Y give "(X) | (Y)".
    if (entry.isDirectory()) {
      ProfilingFilterStoreEntry[] childs = entry.getChildren(ProfilingFilterStoreEntry.EntryType.CLASS_FILTER);
      for (int i = 0; i < childs.length; i++) {
        if (i != 0) {
          pattern += " | ";
        }
        pattern += "(" + childs[i].getFilterPattern() + ")";
      }
    } else {
      pattern = entry.getFilterPattern();
    }
    // An empty pattern, including a directory with no class filter children, becomes "*" so the
    // result is never an empty filter.
    if (pattern.length() == 0) {
      return "*";
    }
    return pattern;
  }
  
  public void enableStateChanged(boolean enable) {
    super.enableStateChanged(enable);    
    butDumpSupport.setEnabled(enable);
    // With known capabilities, adaptive is enabled only if the VM supports adaptive allocation
    // traces and dump support is off. Otherwise the button's enabled state is left as it was.
    // Disabling, or having no capabilities, takes the else branch.
    if (getCapabilities() != null && enable) {
      if (getCapabilities().hasAdaptiveAllocationTrace() && !butDumpSupport.getSelection()) {
        butAdaptive.setEnabled(enable);
      }
    } else {
      butAdaptive.setEnabled(enable && !butDumpSupport.getSelection());
    }
    butLineNumbers.setEnabled(enable);
    if (mptCfgPage != null) {
      mptCfgPage.setEnabled(enable);
    }
    if (getCapabilities() == null ||  getCapabilities().getSystemInfo().supportsClassFilterV2()) {
      txtFilter.setEnabled(enable); 
      bar.setEnabled(enable);
    }
  }

  protected void configValueUpdate(String key) {
    super.configValueUpdate(key);
    // While ids are on, a change to KEY_ADAPTIVE is not reflected: the button is forced off and
    // disabled.
    if (key.equals(KEY_ADAPTIVE)) {
      if (!getBooleanValue(KEY_IDS)) {
        butAdaptive.setSelection(getBooleanValue(key));
      } else {
        butAdaptive.setSelection(false);
        butAdaptive.setEnabled(false);
      }
    } else if (key.equals(KEY_INC_LINE_NRS)) {
      butLineNumbers.setSelection(getBooleanValue(key));
    } else if (key.equals("KEY_METHOD_PARAMETERS")) {
      if (mptCfgPage != null) {
        mptCfgPage.updatePage(getStringValue(key));
      }
    } else if (key.equals(KEY_CLASS_FILTER)) {
      if (getCapabilities() == null ||  getCapabilities().getSystemInfo().supportsClassFilterV2()) {
        txtFilter.setText(getStringValue(key));
      } 
    } else if (key.equals(KEY_IDS)) {
      // The adaptive button is enabled and ticked again from the stored KEY_ADAPTIVE once ids are
      // cleared.
      butDumpSupport.setSelection(getBooleanValue(KEY_IDS));
      butAdaptive.setEnabled(!getBooleanValue(KEY_IDS));
      butAdaptive.setSelection(getBooleanValue(KEY_ADAPTIVE) && !getBooleanValue(KEY_IDS));
    } else if (butJRuby != null && key.equals(KEY_JRUBY_SUPPORT)) {
      butJRuby.setSelection(getBooleanValue(key));
    }
  }

  public Image getImage() {
    return ProfilingIconsPlugin.getImage("profiling/allocation_trace_small.png");
  }

  public Image getSmallImage() {
    return ProfilingIconsPlugin.getImage("profiling/allocation_analysis.gif");
  }

  public Image getLargeImage() {
    return ProfilingIconsPlugin.getImage("profiling/allocation_trace.png");
  }

  public Image getLargeImageDisabled() {
    return ProfilingIconsPlugin.getImage("profiling/allocation_trace_disabled.png");
  }

  public Image getWizardImage() {
    return ProfilingIconsPlugin.getImage("profiling/allocation_trace_wiz.png");
  }

  public String getText() {
    return I18n._ts(TextType.XGRP, "Allocation Analysis");
  }

  public String getDescription() {
    return I18n._ts(TextType.XTOL, "Shows the number, size and type of the allocated objects and the methods allocating them.");
  }

  public String getInvalidMessage() {
    // txtFilter is null when the class filter section was not built, and disposed once the page is
    // gone. A filter parse error is reported before the filter/method parameter conflict.
    if (txtFilter != null && !txtFilter.isDisposed()) {
      String pattern = txtFilter.getText();
      FilterParseException error = ClassFilter.getParseException(pattern);
      if (error != null) {
        return error.getMessage();
      }
    }
    return isValid() ? null : I18n._ts(TextType.YMSG, 
      "The allocation analysis cannot be started! " +
      "Unfortunately the current profiling version does not support using user, session, request, or application filter " +
      "together with method parameters. Either use the filters or the method parameters but not both to " +
      "start the analysis.");
  }
    
  public boolean isValid() {
    // Valid if no thread filter is defined, or if there is no method parameter page or it is
    // empty. When the page was not built, no method parameters can exist.
    return mptCfgPage == null || mptCfgPage.isEmpty() ||
           !isAnyThreadFilterDefined();
  }
}
