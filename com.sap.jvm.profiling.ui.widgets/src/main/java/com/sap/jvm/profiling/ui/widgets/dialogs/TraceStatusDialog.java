/*
 * Shows the configuration of a profiling trace as a read-only value table. createTableContent
 * picks a branch by the trace's runtime class, adds that type's general settings, and sets up to
 * four locals for the sections every type shares. Those shared sections are method parameters,
 * shown as a count with a link to a details dialog, and thread filters, filled through
 * ThreadAnnotationsDialog.createContent. The window header takes its image and title from the
 * trace type, with fallbacks when the type is null.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.trace.AllocationTrace;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.DumpClassStatisticTrace;
import com.sap.jvm.profiling.controller.trace.HprofDumpTrace;
import com.sap.jvm.profiling.controller.trace.IOTrace;
import com.sap.jvm.profiling.controller.trace.MethodParameterTrace;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.NetworkTrace;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTrace;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.SynchronizationTrace;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTrace;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.ui.filter.FilterDisplayDialog;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterListViewDialog;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog which shows the configuration of an analysis.
 */
public class TraceStatusDialog extends AbstractValueTableDialog
{
	/**
	 * Trace whose specification is read each time the table content is built.
	 */
	private final ProfilingTrace trace;
	/**
	 * Used only inside the method-parameter details link, to pass the session's parameter
	 * definitions.
	 */
	private final ProfilingSession session;

	/**
	 * Opens the trace status dialog.
	 * 
	 * @param shell the parent shell
	 * @param trace the trace whose configuration is shown
	 * @param session the profiling session of the trace
	 */
	public static void openDialog(Shell shell, ProfilingTrace trace, ProfilingSession session)
	{
		TraceStatusDialog dlg = new TraceStatusDialog(shell, trace, session);
		dlg.open();
	}

	private TraceStatusDialog(Shell parentShell, ProfilingTrace trace, ProfilingSession session)
	{
		super(parentShell);
		this.trace = trace;
		this.session = session;
	}

	@Override
	protected void createTableContent()
	{
		// A null or unlisted type falls back to a generic image, see getTraceTypeWizImage.
		setTitleImage(getTraceTypeWizImage(trace.getType()));
		// assigned exactly once in each branch, as they are used in the runnable below
		List<RequestedMethodParameter> mptParams;
		ThreadFilter thFilters;
		List<MethodParameterNearMissEvent> mptNearMisses;
		List<MethodParameterApplyErrorEvent> mptApplyErrors;
		List<MethodParameterMethodToTraceEvent> mptMethods;
		// Branches are tested in this order and the first matching type wins; a trace of no listed
		// type shows only the header.
		if (trace instanceof AllocationTrace)
		{
			AllocationTrace allocTrace = (AllocationTrace)trace;
			AllocationTraceSpec trcCfg = allocTrace.getSpecification();
			addSeparator(I18n._s("General Settings"));
			// Each boolean setting is shown as ON or OFF, or Yes or No for the dump traces.
			addLine(ProfilingIconsPlugin.getImage("navigation/adaptive.gif"), I18n._s("Adaptive"), trcCfg.isAdaptive() ? I18n._s("ON") : I18n._s("OFF"));
			addLine(ProfilingIconsPlugin.getImage("navigation/line_nrs.gif"), I18n._s("Line Numbers Included"), trcCfg.isIncludingLineNrs() ? I18n._s("ON") : I18n._s("OFF"));
			addLine(ProfilingIconsPlugin.getImage("profiling/hprof_dump_analysis.png"), I18n._s("Heap Dump Support"), trcCfg.isIncludingIds() ? I18n._s("ON") : I18n._s("OFF"));
			mptParams = trcCfg.getRequestedMethodParameters();
			thFilters = trcCfg.getThreadFilter();
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
			final String filter = trcCfg.getClassFilter();
			// A filter of "*" or an empty filter gets no Class Filter section.
			if (!("*".equals(filter) || filter.length()==0))
			{
				addSeparator(I18n._s("Class Filter"));
				// Filters longer than 40 characters are cut to their first 35 and shown with a
				// link. The link opens a FilterDisplayDialog with the full filter, so long filters
				// do not widen the table.
				if (filter.length()>40)
					addLine(ProfilingIconsPlugin.getImage("navigation/class_filter.gif"), I18n._s("Class Filter"), I18n._s("{0}) ... <a>Details ....</a>",filter.substring(0,35)),
					
						new Runnable() 
						{
							@Override
							public void run()
							{
								FilterDisplayDialog dlg = new FilterDisplayDialog(getShell(), 
								                                        I18n._s("Class Filter"),
								                                        I18n._s("The class filter for the allocated objects"), 
								                                        filter, 
								                                        ProfilingFilterStoreEntry.EntryType.CLASS_FILTER);
								dlg.open();
							}
						});
				else
					addLine(ProfilingIconsPlugin.getImage("navigation/class_filter.gif"), I18n._s("Class Filter"), filter);
			}
		}
		else if (trace instanceof PerformanceHotspotTrace)
		{
			PerformanceHotspotTrace perfTrace = (PerformanceHotspotTrace)trace;
			PerformanceHotspotTraceSpec trcCfg = perfTrace.getSpecification();
			addSeparator(I18n._s("General Settings"));
			addLine(ProfilingIconsPlugin.getImage("navigation/thread_sleeping.gif"), I18n._s("Ignore Sleeping Threads"), trcCfg.isIgnoringSleepingThreads() ? I18n._s("ON") : I18n._s("OFF"));
			addLine(ProfilingIconsPlugin.getImage("navigation/smooth_sampling.png"), I18n._s("Smooth Sampling"), trcCfg.getSmooth() ? I18n._s("ON") : I18n._s("OFF"));
			mptParams = trcCfg.getRequestedMethodParameters();
			thFilters = trcCfg.getThreadFilter();
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
		}
		else if (trace instanceof MethodParameterTrace)
		{
			MethodParameterTrace mptTrace = (MethodParameterTrace)trace;
			MethodParameterTraceSpec trcCfg = mptTrace.getSpecification();
			// Method parameter traces also carry near misses and apply errors, which the details
			// dialog shows alongside the parameters; these traces have no thread filter.
			mptParams = trcCfg.getRequestedParameters();
			mptNearMisses = mptTrace.getNearMisses();
			mptApplyErrors = mptTrace.getApplyErrors();
			mptMethods = null;
			thFilters = null;
		}
		else if (trace instanceof IOTrace)
		{
			IOTrace ioTrace = (IOTrace)trace;
			mptParams = null;
			// I/O, synchronization and network traces contribute only their thread filter.
			thFilters = ioTrace.getSpecification().getThreadFilter();
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
		}
		else if (trace instanceof SynchronizationTrace)
		{
			SynchronizationTrace syncTrace = (SynchronizationTrace)trace;
			mptParams = null;
			thFilters = syncTrace.getSpecification().getThreadFilter();
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
		}
		else if (trace instanceof NetworkTrace)
		{
			NetworkTrace netTrace = (NetworkTrace)trace;
			mptParams = null;
			thFilters = netTrace.getSpecification().getThreadFilter();
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
		}
		else if (trace instanceof HprofDumpTrace)
		{
			HprofDumpTrace hprofTrace = (HprofDumpTrace)trace;
			addSeparator(I18n._s("General Settings"));
			addLine(ProfilingIconsPlugin.getImage("profiling/gc.gif"), I18n._s("Force GC"), hprofTrace.forcedGc() ? I18n._s("Yes") : I18n._s("No"));
			mptParams = null;
			thFilters = null;
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
		}
		else if (trace instanceof DumpClassStatisticTrace)
		{
			DumpClassStatisticTrace classStatisticTrace = (DumpClassStatisticTrace)trace;
			addSeparator(I18n._s("General Settings"));
			addLine(ProfilingIconsPlugin.getImage("profiling/gc.gif"), I18n._s("Force GC"), classStatisticTrace.forcedGc() ? I18n._s("Yes") : I18n._s("No"));
			mptParams = null;
			thFilters = null;
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
		}
		else if (trace instanceof ThreadDumpTrace)
		{
			ThreadDumpTrace threadDumpTrace = (ThreadDumpTrace)trace;
			ThreadDumpConfiguration config = threadDumpTrace.getSpecification().getConfiguration();
			addSeparator(I18n._s("General Settings"));
			// The number of dumps shows as unlimited unless the configuration sets a limit.
			String numberDumps = I18n._s("unlimited");
			if (!config.unlimitedDumps())
			{
				numberDumps = Integer.toString(config.getNumThreadDumps());
			}
			addLine(ProfilingIconsPlugin.getImage("tables/col_nr_of.gif"), I18n._s("Number of Thread Dumps"), numberDumps);
			// The period is divided by 1000 with integer division, so 2500 shows as "2 s" and
			// values under 1000 show as "0 s".
			addLine(ProfilingIconsPlugin.getImage("decorators/time_relative.png"), I18n._s("Thread Dump Interval"), String.format("%d s", config.getPeriod()/1000));
			mptParams = null;
			thFilters = null;
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
		}
		else
		{
			mptParams = null;
			thFilters = null;
			mptNearMisses = null;
			mptApplyErrors = null;
			mptMethods = null;
		}
		// Both a null list and an empty list skip the section; otherwise the row shows the count,
		// such as "(3) Details...".
		if (mptParams!=null && mptParams.size()>0)
		{
			addSeparator(I18n._s("Method Parameters"));
			addLine(ProfilingIconsPlugin.getImage("types/parameter.gif"), I18n._s("Method Parameters"), 
			                                                I18n._s("({0}) <a>Details...</a>", mptParams.size()),
			                                                new Runnable()
			                                                {
				                                                @Override
				                                                public void run()
				                                                {
					                                               // The parameters are converted with toSpecs each
					                                               // time the link is clicked, not when the table is
					                                               // built.
					                                               MethodParameterListViewDialog.openDialog(getShell(), 
					                                                                                        MethodParameterListViewDialog.toSpecs(mptParams),
					                                                                                        mptNearMisses,
					                                                                                        mptApplyErrors,
					                                                                                        mptMethods,
					                                                                                        session.getParameterDefinitions());
				                                                }
			                                                });
		}
		// The section appears only when the filter has at least one annotation.
		if (thFilters!=null && thFilters.getAnnotations().size()>0)
		{
			addSeparator(I18n._s("Thread Filters"));
			// Same page format as the Thread Filter Overview
			ThreadAnnotationsDialog.createContent(this, thFilters.getAnnotations());
		}
		
	}

	@Override
	protected String getTitle()
	{
		// The description of the trace type, or the generic "Analysis" when the type is null.
		return getTraceName(trace.getType());
	}

	@Override
	protected String getWindowTitle()
	{
		return I18n._s("Analysis Configuration");
	}
	
	private static Image getTraceTypeWizImage(ProfilingTraceType type)
	{
		// The null check is needed because a switch on a null enum throws NullPointerException.
		if (type!=null) switch(type)
		{
			case ALLOCATION_TRACE: 
				return ProfilingIconsPlugin.getImage("profiling/allocation_trace.png");
			case PERFORMANCE_HOTSPOT_TRACE: 
				return ProfilingIconsPlugin.getImage("profiling/performance_trace.png");
			case METHOD_PARAMETER_TRACE: 
				return ProfilingIconsPlugin.getImage("profiling/method_parameter_trace.png");
			case IO_TRACE: 
				return ProfilingIconsPlugin.getImage("profiling/io_trace.png");
			case SYNCHRONIZATION_TRACE: 
				return ProfilingIconsPlugin.getImage("profiling/synchronization_trace.png");
			case NETWORK_TRACE: 
				return ProfilingIconsPlugin.getImage("profiling/net_trace.png");
			case GC_TRACE: 
				return ProfilingIconsPlugin.getImage("profiling/gc_trace.png");
			case THREAD_DUMP_TRACE:
				return ProfilingIconsPlugin.getImage("profiling/thread_dump.png");
			default:
				break;
		}
		// The fallback for a null type and for types without their own image, such as the dump
		// traces.
		return ProfilingIconsPlugin.getImage("decorators/view_rename_wiz.gif");
	}

	private static String getTraceName(ProfilingTraceType type)
	{
		if (type!=null) return type.getDescription();
		return I18n._s("Analysis");
	}

}
