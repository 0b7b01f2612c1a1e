/*
 * Defines the configuration entry for thread dump traces. getDefaultConfiguration supplies an
 * unlimited count (stored as Integer.MAX_VALUE), a 30000 ms period and no delay. createOptionPage
 * builds three radio buttons (unlimited, fixed number, single) and two spinners. The spinners
 * write their values into a CfgContext as the user edits them, scaled back to the stored unit, and
 * the radio listeners rewrite KEY_NUMBER_THREAD_DUMPS. createJvmProfCommands then adds the "dump
 * threads" command after the base commands.
 */
package com.sap.jvm.profiling.ui.cfg.traces;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * {@link CfgUIPage.TraceItem} implementation for Thread Dump profiling traces.
 */
public class ThreadDumpCfgTraceItem extends CfgUIPage.TraceItem {
	
	/**
	 * Command token that createJvmProfCommands appends after the commands written by the base
	 * class.
	 */
	private static final String JPC_TD = "dump threads";
	
	public static final String KEY_NUMBER_THREAD_DUMPS = "KEY_NUMBER_THREAD_DUMPS";
	public static final String KEY_THREAD_DUMPS_PERIOD = "KEY_THREAD_DUMPS_PERIOD";
	public static final String KEY_THREAD_DUMPS_DELAY = "KEY_THREAD_DUMPS_DELAY";
	
	/**
	 * Value shown in the count spinner when the stored count is above the spinner maximum, for
	 * example the unlimited default Integer.MAX_VALUE.
	 */
	public static final int DEFAULT_NUMBER_OF_THREAD_DUMPS = 100;
		
	/* ******************
	 * UI members
	 * ******************/
	protected Button infNumDumpAction;
	protected Button numDumpAction;
	protected Button singleDumpAction;
	
	protected Spinner spPeriodThreadDumps;
	protected Spinner spNumThreadDumps;
	
	/**
	 * Returns the default configuration for Thread Dump profiling traces.
	 * 
	 * Note that the task definition of a Thread Dump profiling trace is defined by the 2 configurations
	 * <ul>
	 * <li> KEY_NUMBER_THREAD_DUMPS - number of thread dumps
	 * <li> KEY_THREAD_DUMPS_PERIOD - time interval between thread dumps in milliseconds
	 * </ul>
	 * 
	 * @return The default task definition for Thread Dump profiling traces.
	 */
	public static CfgContext getDefaultConfiguration() {
		// Integer.MAX_VALUE stands for unlimited: createOptionPage selects the unlimited radio for
		// it. The period is kept in milliseconds and shown in seconds.
		CfgContext ctx = new CfgContext();
		ctx.setValue(KEY_NUMBER_THREAD_DUMPS, Integer.MAX_VALUE);
		ctx.setValue(KEY_THREAD_DUMPS_PERIOD, 30*1000); // 30 seconds
		ctx.setValue(KEY_THREAD_DUMPS_DELAY, 0); // no delay by default
		return ctx;
	}
	
	@Override
	public ProfilingTraceType getTraceType() {
		return ProfilingTraceType.THREAD_DUMP_TRACE;
	}
	
	@Override
	public Map<String, String> getInitialConfigData() {
		return ThreadDumpCfgTraceItem.getDefaultConfiguration().getDataMap();
	}
	
	/**
	 * Each control is checked for null because the fields stay null until createOptionPage runs.
	 * infNumDumpAction also stays null when the page was built without the unlimited option.
	 */
	protected void disableControls() {
		if ( infNumDumpAction != null ) infNumDumpAction.setEnabled( false );
		if ( numDumpAction != null ) numDumpAction.setEnabled( false );
		if ( singleDumpAction != null ) singleDumpAction.setEnabled( false );
		if ( spPeriodThreadDumps != null ) spPeriodThreadDumps.setEnabled( false );
		if ( spNumThreadDumps != null ) spNumThreadDumps.setEnabled( false );
	}
	
	@Override
	protected PageParts createOptionPage ( final Composite parent ) {
		// Builds the page with the unlimited option shown, backed by this item's own configuration
		// context.
		return createOptionPage ( parent, true, getConfigurationContext());
	}

	/**
	 * Create UI components of Thread Dump Trace specific options.
	 * @param parent
	 * @param withUnlimitedThreadOption whether to create UI components for specification of unlimited thread dump capability
	 * @param context
	 * @return resulting {@link PageParts}
	 */
	protected PageParts createOptionPage (	final Composite			parent,
											final Boolean			withUnlimitedThreadOption,
											final CfgContext 		context	) {
		
		allowThreadFilters = false;
		final PageParts parts = super.createOptionPage(parent);

		Composite mainCmp = parts.mainPart;
		// Two columns hold a radio or label on the left and its spinner on the right. Rows that
		// need the full width span both columns.
		GridLayout layout = new GridLayout( 2, false );
		layout.horizontalSpacing = 20;
		mainCmp.setLayout(layout);
		
		// Label without text, spanning both columns, used as spacing above the radio group.
		Label lblName = new Label(mainCmp, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Button infNumDumpActionOption = null;
		
		if ( withUnlimitedThreadOption ) {
			infNumDumpActionOption = this.createRadioButton(mainCmp, I18n._s("Unlimited number of thread dumps"), true);
			infNumDumpActionOption.setToolTipText(I18n._s("The Unlimited number of thread dumps to be created."));
			infNumDumpActionOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		}
		

		// Left null when withUnlimitedThreadOption is false, so every later use checks for null.
		this.infNumDumpAction = infNumDumpActionOption;
		/*
		 * number of thread dumps
		 */
		numDumpAction = createRadioButton(mainCmp, I18n._s("Number of thread dumps"), true);
		numDumpAction.setToolTipText(I18n._s("The number of thread dumps to be created."));
		// Range is 1 to 9999 with factor 1. An unlimited stored count (Integer.MAX_VALUE) is above
		// 9999, so createSpinner shows 100 instead.
		spNumThreadDumps = createSpinner( mainCmp, 1, 9999, 1, KEY_NUMBER_THREAD_DUMPS, context );
		// Provisional enable state, based on the default radio selection; it is recomputed below
		// once the stored count has chosen the radio.
		spNumThreadDumps.setEnabled(numDumpAction.getSelection());

		// single dump trace
		singleDumpAction = createRadioButton(mainCmp, I18n._s("Single thread dump"), true);
		singleDumpAction.setToolTipText(I18n._s("The single thread dumps to be created."));
		singleDumpAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// place some space
		createSpace(mainCmp).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		createSeparator(mainCmp).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		createSpace(mainCmp).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		/*
		 * time between dumps
		 */
		final Label lblPeriod = createLabel(mainCmp, I18n._s("Interval between two thread dumps in seconds"), true);
		lblPeriod.setToolTipText(I18n._s("Interval between two thread dumps in seconds"));
		lblPeriod.setForeground(lblPeriod.getDisplay().getSystemColor(singleDumpAction.getSelection() ? SWT.COLOR_TITLE_INACTIVE_FOREGROUND : SWT.COLOR_TITLE_FOREGROUND));
		// Factor 1000 turns the stored milliseconds into seconds: 30000 ms shows as 30, and an
		// edit to 45 stores 45000.
		spPeriodThreadDumps = createSpinner(mainCmp, 1, 3600, 1000, KEY_THREAD_DUMPS_PERIOD, context);
		spPeriodThreadDumps.setEnabled(!singleDumpAction.getSelection());
		
		// select the radio button matching the configured number of dumps
		if ( context.getIntValue(ThreadDumpCfgTraceItem.KEY_NUMBER_THREAD_DUMPS) == 1 ) {
			singleDumpAction.setSelection( true );
			if ( infNumDumpAction != null ) infNumDumpAction.setSelection( false );
			numDumpAction.setSelection( false );
		}  else if ( context.getIntValue(ThreadDumpCfgTraceItem.KEY_NUMBER_THREAD_DUMPS) == Integer.MAX_VALUE ) {
			singleDumpAction.setSelection( false );
			if ( infNumDumpAction != null ) infNumDumpAction.setSelection( true );
			numDumpAction.setSelection( false );
		} else {
			singleDumpAction.setSelection( false );
			if ( infNumDumpAction != null ) infNumDumpAction.setSelection( false );
			numDumpAction.setSelection( true );
		}

		// Enable states and the label colour are set again because the selections above may differ
		// from those used when the controls were created.
		spNumThreadDumps.setEnabled(numDumpAction.getSelection());
		spPeriodThreadDumps.setEnabled(!singleDumpAction.getSelection());
		lblPeriod.setForeground(lblPeriod.getDisplay().getSystemColor(singleDumpAction.getSelection() ? SWT.COLOR_TITLE_INACTIVE_FOREGROUND : SWT.COLOR_TITLE_FOREGROUND));

		/*
		 * add listeners to keep configuration and controls in sync
		 */
		singleDumpAction.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent	event	) {
				// Single dump forces the count to 1. Both spinners are disabled and the period
				// label is greyed, since no interval applies.
				if ( singleDumpAction.getSelection() ) {
					getConfigurationContext().setValue(KEY_NUMBER_THREAD_DUMPS, 1);
					spNumThreadDumps.setEnabled(false);
					spPeriodThreadDumps.setEnabled(false);
					lblPeriod.setForeground(lblPeriod.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
				} else {
					// On leaving single dump, both spinner values are written back so the context
					// no longer holds 1. The period goes in as seconds times 1000, so 30 becomes
					// 30000.
					context.setValue(KEY_NUMBER_THREAD_DUMPS, spNumThreadDumps.getSelection());
					context.setValue(KEY_THREAD_DUMPS_PERIOD, spPeriodThreadDumps.getSelection()*1000);
					spNumThreadDumps.setEnabled(numDumpAction.getSelection());
					spPeriodThreadDumps.setEnabled(true);
					lblPeriod.setForeground(lblPeriod.getDisplay().getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
				}
			}
		});
		
		numDumpAction.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent	event	) {
				// Selecting the fixed number stores the spinner's current count at once, because
				// the spinner's own listener only fires on edits.
				if ( numDumpAction.getSelection() ) {
					spNumThreadDumps.setEnabled(true);
					context.setValue(KEY_NUMBER_THREAD_DUMPS, spNumThreadDumps.getSelection());
				} else {
					spNumThreadDumps.setEnabled(false);
				}
			}
		});
		
		if ( infNumDumpAction != null ) {
			infNumDumpAction.addSelectionListener( new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent	event	) {
					// Only selection writes a value, the default Integer.MAX_VALUE. Deselection is
					// left to the newly selected radio's listener.
					if ( infNumDumpAction.getSelection() ) {
						context.setValue(KEY_NUMBER_THREAD_DUMPS, getDefaultConfiguration().getIntValue(KEY_NUMBER_THREAD_DUMPS));
					}
				}
			});
		}
		return parts;
	}
	
	/**
	 * Shows the stored integer divided by factor; integer division truncates, so 1500 ms with
	 * factor 1000 shows 1. Every edit stores selection times factor, so the context keeps the
	 * unscaled unit. Only the thread dump count key falls back to DEFAULT_NUMBER_OF_THREAD_DUMPS
	 * when above max. Other values are passed to the Spinner unchanged.
	 */
	public static Spinner createSpinner(	final Composite 	parent,
											final int			min,
											final int			max,
											final int 			factor,
											final String 		key,
											final CfgContext 	context ) {
		
		int value = (context.getIntValue(key) / factor);
		// Example: a stored count of 2147483647 with max 9999 displays 100.
		if ( key.equals(KEY_NUMBER_THREAD_DUMPS) && (context.getIntValue(key) > max) ) {
			value = DEFAULT_NUMBER_OF_THREAD_DUMPS;
		}
		
		final Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setMinimum(min);
		spinner.setMaximum(max);
		spinner.setSelection(value);
		spinner.setIncrement(1);
		spinner.setPageIncrement(100);
		// The listener is added after setSelection, so the initial display value never overwrites
		// the stored value. A displayed 100 therefore leaves an unlimited count in place until the
		// user edits it.
		spinner.addModifyListener( new ModifyListener() {
				public void modifyText(ModifyEvent event ) {
					context.setValue(key, ((Spinner)event.getSource()).getSelection()*factor);
				}
		});
		return spinner;
	}
	
	@Override
	protected void createJvmProfCommands( StringBuilder options, String prfFile ) {
		// The order is fixed: base commands first, then the dump command, then the filter
		// commands.
		super.createJvmProfCommands(options, prfFile);
		// add TD command
		appendJvmProfCommand(JPC_TD, options);
		appendJvmProfFilterCommands( options );
	}
	
	@Override
	public void enableStateChanged(boolean enabled) {
		super.enableStateChanged(enabled);
	}
	
	@Override
	protected void configValueUpdate(String key) {
		super.configValueUpdate(key);
	}
	
	@Override
	public Image getImage() {
		return ProfilingIconsPlugin.getImage ("profiling/thread_dump.png");
	}
	
	@Override
	public Image getSmallImage() {
		return ProfilingIconsPlugin.getImage ("profiling/thread_dump_small.png");
	}
	
	@Override
	public Image getLargeImage() {
		return ProfilingIconsPlugin.getImage ("profiling/thread_dump.png");
	}
	
	@Override
	public Image getLargeImageDisabled() {
		return ProfilingIconsPlugin.getImage ("profiling/thread_dump_disabled.png");
	}
	
	@Override
	public Image getWizardImage() {
		return ProfilingIconsPlugin.getImage ("profiling/thread_dump_wiz.png");
	}
	
	@Override
	public String getText() {
		return I18n._ts(I18n.TextType.XLNK, "Thread Dump Analysis");
	}
	
	@Override
	public String getDescription() {
		return I18n._s("Shows conspicuous system behaviour and resource consumption on the basis of thread dumps.");
	}

	@Override
	public String getInvalidMessage() {
		// isValid always returns true, so this always yields null.
		return isValid() ? null : I18n._s("The Thread Dump analysis cannot be started! ");
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	protected boolean isEnabled() {
		// When no capabilities are known, the trace is treated as supported; otherwise the system
		// info decides.
		return getCapabilities() != null ? getCapabilities().getSystemInfo().supportsThreadDump() : true;
	}
}
