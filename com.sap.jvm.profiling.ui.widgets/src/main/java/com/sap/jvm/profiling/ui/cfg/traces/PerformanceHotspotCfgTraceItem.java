/*
 * Configures the performance hotspot trace through two boolean settings kept in the configuration
 * context: ignore sleeping threads and smooth sampling. It turns them into either profiler
 * commands or JVM command-line options, and shows them as check boxes on the option page. Check
 * boxes and context stay in step both ways: the listeners write the context on each click, and
 * configValueUpdate pushes context changes back into the buttons. A method-parameter sub-page is
 * built only when the capabilities allow it, and isValid rejects non-empty method parameters
 * combined with thread filters. createOptionPage has to run before configValueUpdate or
 * enableStateChanged, because both dereference the buttons without a null check.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterOptionPage;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PerformanceHotspotCfgTraceItem extends CfgUIPage.TraceItem {
	
	/**
	 * Context keys for the two settings; the ignore flag is stored as the inverse of what the
	 * "Include sleeping times" check box shows.
	 */
	public static final String KEY_IGNORE_SLEEPING_THREADS	= "KEY_IGNORE_SLEEPING_THREADS"; //$NON-NLS-1$
	public static final String KEY_SMOOTH_TRANSITIONS	= "KEY_SMOOTH_TRANSITIONS"; //$NON-NLS-1$
	
	/**
	 * Each boolean setting has both an on and an off flag, so the generated options always state
	 * the setting explicitly in either case.
	 */
	private static final String ARG_PERF_TRC	= "-XX:+ProfilingTimeBasedSampling"; //$NON-NLS-1$
	private static final String ARG_SLEEPING_TRC_ON	= "-XX:+TimeBasedSamplingIgnoreSleepingThreads"; //$NON-NLS-1$
	private static final String ARG_SLEEPING_TRC_OFF	= "-XX:-TimeBasedSamplingIgnoreSleepingThreads"; //$NON-NLS-1$
	private static final String ARG_SMOOTH_ON	= "-XX:+TimeBasedSamplingEnableSafepointSupport"; //$NON-NLS-1$
	private static final String ARG_SMOOTH_OFF	= "-XX:-TimeBasedSamplingEnableSafepointSupport"; //$NON-NLS-1$
	
	/**
	 * The two prefixes ending in "=" are passed to appendJvmProfCommand together with the boolean
	 * read from the context.
	 */
	private static final String JPC_PERF = "start performance hotspot trace"; //$NON-NLS-1$
	private static final String JPC_SLEEPING = "ignoreSleepingThreads="; //$NON-NLS-1$
	private static final String JPC_SMOOTH = "smoothSampling="; //$NON-NLS-1$
	
	private Button butIncludeSleepingThreads;
	private Button butSmoothSampling;
	/**
	 * Stays null when the option page was never built or the capabilities rule out method
	 * parameters, which is why enableStateChanged, configValueUpdate and isValid check it first.
	 */
	private MethodParameterOptionPage mptCfgPage;
	
	public PerformanceHotspotCfgTraceItem() {
		
	}
	
	/**
	 * Both flags default to true, so sleeping threads are ignored (check box unticked) and smooth
	 * sampling is on.
	 */
	public static CfgContext getDefaultPerformanceConfiguration() {
		CfgContext ctx = new CfgContext();
		ctx.setValue(KEY_IGNORE_SLEEPING_THREADS, true);
		ctx.setValue(KEY_SMOOTH_TRANSITIONS, true);
		return ctx;
	}
	
	/**
	 * Emits the start command first, then the two settings, then filter and method-parameter
	 * commands; with the default context both settings are passed as true.
	 */
	@Override
	protected void createJvmProfCommands(StringBuilder options, String prfFile) {
		super.createJvmProfCommands(options, prfFile);
		
		CfgContext ctx = getConfigurationContext();
		appendJvmProfCommand(JPC_PERF, options);
		appendJvmProfCommand(JPC_SLEEPING, ctx.getBooleanValue(KEY_IGNORE_SLEEPING_THREADS), options);
		appendJvmProfCommand(JPC_SMOOTH, ctx.getBooleanValue(KEY_SMOOTH_TRANSITIONS), options);
		appendJvmProfFilterCommands(options);
		appendJVmProfMPTCommands(options);
	}
	/**
	 * With the default context this yields ARG_PERF_TRC, ARG_SLEEPING_TRC_ON and ARG_SMOOTH_ON,
	 * followed by method-parameter and thread-filter options.
	 */
	@Override
	protected void createVmOptions(StringBuilder options, String prfFile, boolean singleLine) {
		super.createVmOptions(options, prfFile, singleLine);
		
		appendVMOption(ARG_PERF_TRC, options, singleLine);
		
		CfgContext ctx = getConfigurationContext();
		if(ctx.getBooleanValue(KEY_IGNORE_SLEEPING_THREADS)){
			appendVMOption(ARG_SLEEPING_TRC_ON, options, singleLine);
		}else{
			appendVMOption(ARG_SLEEPING_TRC_OFF, options, singleLine);
		}
		
		
		if(ctx.getBooleanValue(KEY_SMOOTH_TRANSITIONS)){
			appendVMOption(ARG_SMOOTH_ON, options, singleLine);
		}else{
			appendVMOption(ARG_SMOOTH_OFF, options, singleLine);
		}
		
		appendMPTVmOptions(options, singleLine);
		appendThreadFilterOptions(options, singleLine);
	}

	@Override
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE;
	}

	/**
	 * Builds a new default context on each call, so callers get the defaults rather than the
	 * current values.
	 */
	@Override
	public Map<String, String> getInitialConfigData() {
		return getDefaultPerformanceConfiguration().getDataMap();
	}

	@Override
	protected PageParts createOptionPage(Composite parent) {
		PageParts parts = super.createOptionPage(parent);
		Composite mainCmp = parts.mainPart;
		
		mainCmp.setLayout(new GridLayout(1, false));
		
		// A zero-height label acts as a vertical spacer; the same GridData object is reused for
		// the second spacer before the method parameter section.
		GridData spaceData = new GridData(SWT.FILL, SWT.FILL, true, false);
		spaceData.heightHint = 0;
		new Label(mainCmp, SWT.FLAT).setLayoutData(spaceData);
		butIncludeSleepingThreads = createCheckButton(mainCmp,I18n._ts(TextType.XCKL, "Include sleeping times"));//$NON-NLS-1$
		butIncludeSleepingThreads.setToolTipText(I18n._ts(TextType.YMSG, "Shows sleeping times of threads and methods being blocked in synchronization or I/O operations.\nPer default we consider only threads and methods consuming CPU time.")); //$NON-NLS-1$
		// The box is ticked when the stored ignore flag is false, and the listener writes back the
		// negated selection to keep that inversion.
		butIncludeSleepingThreads.setSelection(!getBooleanValue(KEY_IGNORE_SLEEPING_THREADS));
		butIncludeSleepingThreads.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				
				setValue(KEY_IGNORE_SLEEPING_THREADS, !butIncludeSleepingThreads.getSelection());
				
			};
		
			
		});
		
		butSmoothSampling = createCheckButton(mainCmp,I18n._ts(TextType.XCKL, "Smooth sampling"));
		butSmoothSampling.setToolTipText(I18n._ts(TextType.YMSG, "If enabled, the Java threads can be sampled at more places in the Java methods.\nThis leads to better results, but causes more runtime overhead."));
		// Unlike the sleeping box, this box maps directly onto its flag with no inversion.
		butSmoothSampling.setSelection(getBooleanValue(KEY_SMOOTH_TRANSITIONS));
		butSmoothSampling.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				
				setValue(KEY_SMOOTH_TRANSITIONS, butSmoothSampling.getSelection());
				
			};
		
		});
		
		
		// The method parameter section is shown when capabilities are unknown (null) or the system
		// reports support for combined performance and method parameter tracing.
		if(getCapabilities() == null || getCapabilities().getSystemInfo().canCombinedPerformanceMptTrace()){
			new Label(mainCmp, SWT.FLAT).setLayoutData(spaceData);
			
			Label lbl = new Label(mainCmp, SWT.NONE);
			lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			lbl.setText(I18n._ts(TextType.XGRP, "Method Parameters")); //$NON-NLS-1$
			lbl.setToolTipText(I18n._ts(TextType.XTOL, "List of method parameters whose values will be traced.")); //$NON-NLS-1$
			lbl.setFont(getBoldFont(lbl));
			
			// The sub-page sits inside a bordered ViewForm that grabs the remaining vertical
			// space.
			ViewForm borderForm = new ViewForm(mainCmp, SWT.BORDER | SWT.FLAT);
			borderForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

			Composite cmp = new Composite(borderForm, SWT.NONE);
			mptCfgPage = new MethodParameterOptionPage(cmp, this, true, SWT.FLAT);
			borderForm.setContent(cmp);
		}
		
		return parts;
	}
	

	/**
	 * Disabling, or any change while capabilities are null, applies directly to the sleeping box.
	 * Enabling with known capabilities enables it only if time-based sampling supports sleeping
	 * threads; otherwise its state is left unchanged.
	 */
	@Override
	public void enableStateChanged(boolean enable) {
		super.enableStateChanged(enable);
		if(getCapabilities() == null || !enable){
			butIncludeSleepingThreads.setEnabled(enable);
		}else if(enable){
			if(getCapabilities().hasSleepingThreadSupportInTimeBasedSampling()){
				butIncludeSleepingThreads.setEnabled(enable);
			}
		}
		
		if(mptCfgPage != null){
			mptCfgPage.setEnabled(enable);
		}
	}
	
	/**
	 * Mirrors context changes into the widgets. The sleeping box is inverted again here, so a
	 * stored true unticks it.
	 */
	@Override
	protected void configValueUpdate(String key) {
		super.configValueUpdate(key);
		
		if (key.equals(KEY_IGNORE_SLEEPING_THREADS)) {
				butIncludeSleepingThreads.setSelection(!getBooleanValue(key));			
		}
		
		if(key.equals(KEY_SMOOTH_TRANSITIONS)){
			butSmoothSampling.setSelection(getBooleanValue(key));
		}
		else if(key.equals("KEY_METHOD_PARAMETERS")){ //$NON-NLS-1$
			if(mptCfgPage != null){
				mptCfgPage.updatePage(getStringValue(key));
			}
		}
	}
	
	@Override
	public Image getImage() {
		return ProfilingIconsPlugin.getImage("profiling/performance_trace_small.png"); //$NON-NLS-1$
	}

	@Override
	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage("profiling/performance_analysis.gif"); //$NON-NLS-1$
	}
	@Override
	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage("profiling/performance_trace.png"); //$NON-NLS-1$
	}
	@Override
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage("profiling/performance_trace_disabled.png"); //$NON-NLS-1$
	}
	@Override
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage("profiling/performance_trace_wiz.png"); //$NON-NLS-1$
	}

	@Override
	public String getText() {

		return I18n._ts(TextType.XGRP, "Performance Hotspot Analysis");
	}

	@Override
	public String getDescription() {
		return I18n._ts(TextType.XMSG, "Shows the most time-consuming methods and execution paths.");
	}

	/**
	 * Returns null when valid, otherwise the localized explanation of the filter and method
	 * parameter conflict.
	 */
	@Override
	public String getInvalidMessage() {
		return isValid() ? null : I18n._ts(TextType.YMSG, "The performance hotspot analysis cannot be started! Unfortunately the current profiling version does not support using user, session, request, or application filter together with method parameters. Either use the filters or the method parameters but not both to start the analysis.");
	}

	@Override
	public boolean isValid() {
		// Valid when there is no page, the page is empty, or no thread filter is defined.
		// If the page was never created, no method parameters can exist, so the item is valid.
		return mptCfgPage == null || mptCfgPage.isEmpty() || !isAnyThreadFilterDefined();
	}
}
