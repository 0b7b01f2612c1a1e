/*
 * Describes the class statistic trace type to the configuration page: its display text, icons,
 * description, initial configuration and trace type constant. It sets no values and keeps no state
 * of its own, so its only decision is whether the item is enabled, based on the capabilities
 * reported through the base class.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Trace item for class statistic
 */
public 
class ClassStatisticTraceItem extends CfgUIPage.TraceItem {

  public String getText() {
    return I18n._s("Class Statistic Analysis");
  }

  public Image getImage() {
    return ProfilingIconsPlugin.getImage("profiling/classstatistic_trace_small.png");
  }
  
  public Image getSmallImage() {
    return ProfilingIconsPlugin.getImage("profiling/class_analysis.gif");
  }

  public Image getLargeImage() {
    return ProfilingIconsPlugin.getImage("profiling/classstatistic_trace.png");
  }

  public Image getLargeImageDisabled() {
    return ProfilingIconsPlugin.getImage("profiling/classstatistic_trace_disabled.png");
  }

  public Image getWizardImage() {
    return ProfilingIconsPlugin.getImage("profiling/classstatistic_trace_wiz.png");
  }

  public String getDescription() {
    return I18n._ts(TextType.XMSG, "Shows the number, size and type of objects in the young/old/perm generation and the metaspace.");
  }

  public Map<String, String> getInitialConfigData() {
    // Returns the data map of a newly constructed CfgContext; no keys are set here, unlike the
    // allocation trace's defaults.
    return new CfgContext().getDataMap();
  }

  public ProfilingTraceType getTraceType() {
   return ProfilingTraceType.CLASS_STATISTIC_TRACE;
  }

  @Override
  protected boolean isEnabled() {
    // With no capabilities known (null) the item counts as enabled; otherwise it follows
    // hasClassStatistic.
    return getCapabilities() != null ? getCapabilities().hasClassStatistic() : true;
  }
}
