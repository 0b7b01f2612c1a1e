/*
 * Hosts a CfgUIPage in a fill-layout composite and moves each trace item's settings between the
 * page and a launch configuration, using the trace type's key as the attribute name. createControl
 * must run before initializeFrom, performApply, isValid or getInvalidMessage, since they all use
 * the page it creates.
 */
package com.sap.jvm.profiling.ui.workbench.launching;

import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage.TraceItem;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class AbstractProfilingConfigurationTab
{

  private CfgUIPage configurationPage;

  public Composite createControl(Composite parent, PropertyChangeListener propertyListener)
  {
    Composite cmp = new Composite(parent, SWT.NONE);
    cmp.setLayout(new FillLayout());
    configurationPage = new CfgUIPage(cmp, false, false);
    configurationPage.initAvailableProfilingTraces(null, null);
    configurationPage.addPropertyChangeListener(propertyListener);
    return cmp;
  }

  public void initializeFrom(ProfilingLaunchConfiguration configuration)
  {
    for(TraceItem item : configurationPage.getTraceItems())
    {
      // Falls back in order: the stored value, then the item's default serialized data, then a new
      // context from its initial config data.
      CfgContext ctx = CfgContext.deserializeFromString(configuration.getStringValue(item.getTraceType().asKey()));
      if(ctx == null)
      {
        ctx = CfgContext.deserializeFromString(item.getDefaultSerializedData());
      }
      if(ctx == null)
      {
        ctx = new CfgContext(item.getInitialConfigData());
      }
      item.setDataMap(ctx.getDataMap());
    }
  }

  public void performApply(ProfilingLaunchConfigurationWorkingCopy configuration)
  {
    for(TraceItem item : configurationPage.getTraceItems())
    {
      configuration.setAttribute(item.getTraceType().asKey(), item.serializeToString());
    }
  }

  public void setDefaults(ProfilingLaunchConfigurationWorkingCopy configuration)
  {
    // Uses freshly created default traces rather than the page, so it works before createControl.
    for(TraceItem item : CfgUIPage.createDefaultProfilingTraces())
    {
      configuration.setAttribute(item.getTraceType().asKey(), item.getDefaultSerializedData());
    }
  }

  public boolean isValid()
  {
    return configurationPage.isValidSelection();
  }

  public String getInvalidMessage()
  {
    return configurationPage.getInvalidMessage();
  }

}
