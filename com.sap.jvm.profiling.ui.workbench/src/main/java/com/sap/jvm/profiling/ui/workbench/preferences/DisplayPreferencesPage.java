/*
 * Builds an Eclipse preference page for theme, accessibility and value-format choices, loads them
 * from the profiling runtime's preference store and writes them back on OK. Each combo box is
 * filled from a display-name array whose positions match a parallel array of values, so a combo
 * index maps straight to a theme name or enum constant. Enum choices are kept in the store as
 * ordinals via storeEnum and read back via readEnum, while the theme and check boxes are kept as
 * strings and booleans. The static getSpec turns the stored values into a RendererThemeSpec, which
 * performOk hands to the workbench plugin after saving. The widget fields are set only in
 * createContents, so performOk and performDefaults need it to have run first.
 */
package com.sap.jvm.profiling.ui.workbench.preferences;

import com.sap.jvm.profiling.i18n.DurationFormat;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.MethodFormat;
import com.sap.jvm.profiling.presentation.typed.MethodIconFormat;
import com.sap.jvm.profiling.presentation.typed.NrOfBytesFormat;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for the display settings (theme and value formats)
 *
 */
public final class DisplayPreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	/**
	 * Preference keys shared by the page and by the static readers below; both go through the same
	 * store, so a value saved here is what getSpec, useSimpleText and useTableGraphs read later.
	 */
	private static final String THEME_NAME = "com.sap.jvm.profiling.ui.workbench.themeName";
	private static final String RED_GREEN_BLINDNESS = "com.sap.jvm.profiling.ui.workbench.redGreenBlindness";
	private static final String METHOD_ICON_FORMAT = "com.sap.jvm.profiling.ui.workbench.methodIconFormat";

	private static final String NR_OF_BYTES_FORMAT = "com.sap.jvm.profiling.ui.workbench.nrOfBytesFormat";
	private static final String ELAPSED_TIME_FORMAT = "com.sap.jvm.profiling.ui.workbench.elapsedTimeFormat";
	private static final String CPU_TIME_FORMAT = "com.sap.jvm.profiling.ui.workbench.cpuTimeFormat";
	private static final String SAMPLE_TIME_FORMAT = "com.sap.jvm.profiling.ui.workbench.sampleTimeFormat";
	private static final String METHOD_FORMAT = "com.sap.jvm.profiling.ui.workbench.methodFormat";
	/**
	 * These two keys are the only ones whose change makes performOk offer a workbench restart.
	 */
	private static final String USE_SIMPLE_TEXT = "com.sap.jvm.profiling.ui.workbench.useSimpleText";
	private static final String USE_TEXT_GRAPHS = "com.sap.jvm.profiling.ui.workbench.useTextGraphs";
	
	private Combo themes;
	private Button redGreenBlindness;
	private Button useSimpleText;
	private Button useTextGraphs;
	private Combo nrOfBytesFormat;
	private Combo elapsedTimeFormat;
	private Combo cpuTimeFormat;
	private Combo sampleTimeFormat;
	private Combo methodFormat;
	private Combo methodIconFormat;
	
	/**
	 * Stored theme names; combo position i, filled from themeDisplayNames[i], saves themeNames[i],
	 * so both arrays must keep the same length and order.
	 */
	private static final String [] themeNames = {
			"default", //$NON-NLS-1$
			"bold", //$NON-NLS-1$
	};
	
	private static final String [] themeDisplayNames = {
			I18n._ts(TextType.XLST, "Default Theme"), //$NON-NLS-1$
			I18n._ts(TextType.XLST, "Bold Theme"), //$NON-NLS-1$
	};

	
	/**
	 * Parallel to byteDisplayFormats: combo index i selects byteFormats[i]. The first element is
	 * also what readEnum returns when the stored ordinal matches none of the listed values.
	 */
	private static final NrOfBytesFormat [] byteFormats = {
		NrOfBytesFormat.BEST_GLOBAL_UNIT,
		NrOfBytesFormat.BEST_UNIT,
		NrOfBytesFormat.NO_UNIT,
		NrOfBytesFormat.ALWAYS_KB,
		NrOfBytesFormat.ALWAYS_MB,
		NrOfBytesFormat.ALWAYS_GB
	};
	
	private static final String [] byteDisplayFormats = {
		I18n._ts(TextType.XLST, "Global adaptive format"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Local adaptive format"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show bytes"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show KB"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show MB"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show GB"), //$NON-NLS-1$
	};
	
	/**
	 * One array serves the elapsed, CPU and sampling time combos; it is parallel to
	 * durationDisplayFormats and its first element is the readEnum fallback.
	 */
	private static final DurationFormat [] durationFormats = {
		DurationFormat.GLOBAL_BEST_UNIT,
		DurationFormat.TOTAL_ADAPITVE,
		DurationFormat.BEST_UNIT,
		DurationFormat.HH_MM_SS,
		DurationFormat.ALWAYS_SECONDS,
		DurationFormat.ALWAYS_MILLISECONDS,
		DurationFormat.ALWAYS_MICROSECONDS,
		DurationFormat.ALWAYS_NANOSECONDS,
	};
	
	private static final String [] durationDisplayFormats = {
		I18n._ts(TextType.XLST, "Global adaptive format"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Adaptive format"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Adaptive format without HH::MM::SS"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show HH:MM:SS"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show seconds"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show milliseconds"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show microseconds"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Always show nanoseconds"), //$NON-NLS-1$
	};

	/**
	 * Parallel to methodDisplayFormats; the element at position 2 is the one whose ordinal
	 * createContents installs as the store default for the method format key.
	 */
	private static final MethodFormat [] methodFormats = {
		MethodFormat.FULL,
		MethodFormat.SHORT_SIGNATURE,
		MethodFormat.SHORT_SIGNATURE_AND_RETURN_TYPE,
		MethodFormat.SHORT_SIGNATURE_NO_RETURN_TYPE,
		MethodFormat.SHORT_RETURN_TYPE,
		MethodFormat.NO_RETURN_TYPE,
	};
	
	private static final String [] methodDisplayFormats = {
		I18n._tss(TextType.XLST, "format to display methods", "Full"), //$NON-NLS-1$
		I18n._tss(TextType.XLST, "format to display methods", "Short parameters"), //$NON-NLS-1$
		I18n._tss(TextType.XLST, "format to display methods", "Short parameters and return type"), //$NON-NLS-1$ 
		I18n._tss(TextType.XLST, "format to display methods", "Short parameters and no return type"), //$NON-NLS-1$
		I18n._tss(TextType.XLST, "format to display methods", "Short return type"), //$NON-NLS-1$
		I18n._tss(TextType.XLST, "format to display methods", "No return type"), //$NON-NLS-1$
	};
	
	/**
	 * Parallel to methodIconDisplayFormats; the first element is the readEnum fallback.
	 */
	private static final MethodIconFormat [] methodIconFormats = {
		MethodIconFormat.IF_ONLY_ICON,
		MethodIconFormat.ALWAYS,
		MethodIconFormat.NEVER,
	};
	
	private static final String [] methodIconDisplayFormats = {
		I18n._ts(TextType.XLST, "If it is the only icon"), //$NON-NLS-1$ 
		I18n._ts(TextType.XLST, "Always"), //$NON-NLS-1$
		I18n._ts(TextType.XLST, "Never"), //$NON-NLS-1$
	};
	
	/**
	 * Builds one group with a two-column grid, one row per setting, and preselects each widget
	 * from the store. The fields assigned here are the ones performOk and performDefaults later
	 * read and reset.
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		
		Group grConnection = new Group(parent, SWT.FLAT);
		grConnection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL)); 
		grConnection.setText(I18n._ts(TextType.XGRP, "Theme Settings")); //$NON-NLS-1$
		// Two columns, so every label and the control created right after it form one row; rows
		// appear in creation order.
		grConnection.setLayout(new GridLayout(2, false));
		Label label = new Label(grConnection, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(I18n._ts(TextType.XFLD, "Theme: ")); //$NON-NLS-1$

		themes = new Combo(grConnection, SWT.NONE);
		themes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		addToComboBox(themes, themeDisplayNames);
		
		IPreferenceStore store = getPreferenceStore();
		String themeName = store.getString(THEME_NAME);
		
		// The theme is matched by stored name; an empty or unknown name makes getIndex return 0,
		// selecting the first theme.
		themes.select(getIndex(themeNames, themeName));
		
		{
			final Label labelST = new Label(grConnection, SWT.NONE);
			labelST.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			labelST.setText(I18n._ts(TextType.XCKL, "Use simple text tables")); //$NON-NLS-1$
			labelST.setToolTipText(I18n._ts(TextType.XTOL, "Use simple text tables to work around bugs of some screen readers. A restart is required for the change to take effect.")); //$NON-NLS-1$
			
			useSimpleText = new Button(grConnection, SWT.CHECK);
			useSimpleText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			useSimpleText.setSelection(store.getBoolean(DisplayPreferencesPage.USE_SIMPLE_TEXT));
			
			// The check box has no text of its own, so screen readers are given the neighbouring
			// label's text as its name; the childID test limits this to the control itself rather
			// than any child.
			useSimpleText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					if(e.childID == ACC.CHILDID_SELF) {
						e.result = labelST.getText();
					}
				}; 
			});
		}
		
		{
			final Label labelTG = new Label(grConnection, SWT.NONE);
			labelTG.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			labelTG.setText(I18n._ts(TextType.XCKL, "Use text tables for graphs")); //$NON-NLS-1$
			labelTG.setToolTipText(I18n._ts(TextType.XTOL, "Use text tables representation of graphs in order to be accessible. A restart is required for the change to take effect.")); //$NON-NLS-1$
			
			useTextGraphs = new Button(grConnection, SWT.CHECK);
			useTextGraphs.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			useTextGraphs.setSelection(store.getBoolean(DisplayPreferencesPage.USE_TEXT_GRAPHS));
			
			useTextGraphs.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					if(e.childID == ACC.CHILDID_SELF) {
						e.result = labelTG.getText();
					}
				}; 
			});
		}
		
		
		final Label labelF = new Label(grConnection, SWT.NONE);
		labelF.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		labelF.setText(I18n._ts(TextType.XFLD, "Adjust for red-green color blindness"));
		redGreenBlindness = new Button(grConnection, SWT.CHECK);
		redGreenBlindness.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		redGreenBlindness.setSelection(store.getBoolean(RED_GREEN_BLINDNESS));
		
		redGreenBlindness.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if(e.childID == ACC.CHILDID_SELF) {
					e.result = labelF.getText();
				}
			}; 
		});

		
		label = new Label(grConnection, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(I18n._ts(TextType.XFLD, "Format of Bytes: ")); //$NON-NLS-1$

		nrOfBytesFormat = new Combo(grConnection, SWT.NONE);
		nrOfBytesFormat.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		addToComboBox(nrOfBytesFormat, byteDisplayFormats);
		
		// The stored ordinal is turned into an enum constant and then into its position in the
		// same array, which is also its combo index.
		NrOfBytesFormat byteFormat = readEnum(store,  NR_OF_BYTES_FORMAT, byteFormats);
		
		nrOfBytesFormat.select(getIndex(byteFormats, byteFormat));
		
		label = new Label(grConnection, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(I18n._ts(TextType.XFLD, "Format of Elapsed Time: ")); //$NON-NLS-1$

		elapsedTimeFormat = new Combo(grConnection, SWT.NONE);
		elapsedTimeFormat.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		addToComboBox(elapsedTimeFormat, durationDisplayFormats);
		
		// The three time settings share durationFormats, so each combo has the same entries and
		// indexes.
		DurationFormat durationFormat =  readEnum(store,  ELAPSED_TIME_FORMAT, durationFormats);
		
		elapsedTimeFormat.select(getIndex(durationFormats, durationFormat));
		
		label = new Label(grConnection, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(I18n._ts(TextType.XFLD, "Format of CPU Time: ")); //$NON-NLS-1$

		cpuTimeFormat = new Combo(grConnection, SWT.NONE);
		cpuTimeFormat.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		addToComboBox(cpuTimeFormat, durationDisplayFormats);
		
		durationFormat =  readEnum(store, CPU_TIME_FORMAT, durationFormats);
		
		cpuTimeFormat.select(getIndex(durationFormats, durationFormat));
		
		label = new Label(grConnection, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(I18n._ts(TextType.XFLD, "Format of Sampling Time: ")); //$NON-NLS-1$

		sampleTimeFormat = new Combo(grConnection, SWT.NONE);
		sampleTimeFormat.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		addToComboBox(sampleTimeFormat, durationDisplayFormats);

		durationFormat =  readEnum(store, SAMPLE_TIME_FORMAT, durationFormats);

		sampleTimeFormat.select(getIndex(durationFormats, durationFormat));

		label = new Label(grConnection, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(I18n._ts(TextType.XFLD, "Format of methods: ")); //$NON-NLS-1$

		methodFormat = new Combo(grConnection, SWT.NONE);
		methodFormat.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		addToComboBox(methodFormat, methodDisplayFormats);

		// Installed before readEnum so that an unset key reads as this ordinal instead of the
		// store's integer default of 0; setDefault does not write a stored value.
		store.setDefault(METHOD_FORMAT, MethodFormat.SHORT_SIGNATURE_AND_RETURN_TYPE.ordinal());

		MethodFormat format =  readEnum(store, METHOD_FORMAT, methodFormats);
		methodFormat.select(getIndex(methodFormats, format));
		
		label = new Label(grConnection, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(I18n._ts(TextType.XFLD, "Method icons: ")); //$NON-NLS-1$

		methodIconFormat = new Combo(grConnection, SWT.NONE);
		methodIconFormat.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		addToComboBox(methodIconFormat, methodIconDisplayFormats);
		
		MethodIconFormat iconFormat =  readEnum(store, METHOD_ICON_FORMAT, methodIconFormats);
		methodIconFormat.select(getIndex(methodIconFormats, iconFormat));
		// filler that takes the remaining space of the page
		new Composite(parent, SWT.NONE).setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The parent composite itself is returned as the page's control.
		return parent;
	}

	/**
	 * Pointing the page at the runtime's store keeps it consistent with the static readers, which
	 * use the same store.
	 */
	@Override
	public IPreferenceStore getPreferenceStore() {
		return ProfilingRuntime.getPreferenceStore();
	}

	@Override
	public void init(IWorkbench workbench) {
		setTitle(I18n._ts(TextType.XGRP, "Display Settings")); //$NON-NLS-1$
	}
	
	@Override
	public boolean performOk() {
		IPreferenceStore store = getPreferenceStore();
		
		// getSelectionIndex gives -1 when nothing is selected, in which case the stored theme name
		// is left as it was.
		int selectedTheme = themes.getSelectionIndex();
		if(selectedTheme >= 0) {
			store.setValue(THEME_NAME, themeNames[selectedTheme]);
		}
		
		// storeEnum skips indexes outside the array, so an unselected combo keeps its previous
		// stored ordinal.
		storeEnum(store, NR_OF_BYTES_FORMAT, byteFormats, nrOfBytesFormat.getSelectionIndex());
		storeEnum(store, ELAPSED_TIME_FORMAT, durationFormats, elapsedTimeFormat.getSelectionIndex());
		storeEnum(store, CPU_TIME_FORMAT, durationFormats, cpuTimeFormat.getSelectionIndex());
		storeEnum(store, SAMPLE_TIME_FORMAT, durationFormats, sampleTimeFormat.getSelectionIndex());
		storeEnum(store, METHOD_FORMAT, methodFormats, methodFormat.getSelectionIndex());
		
		// Saved as the text "true" or "false", which getBoolean reads back.
		store.setValue(RED_GREEN_BLINDNESS, Boolean.toString(redGreenBlindness.getSelection()));
		storeEnum(store, METHOD_ICON_FORMAT, methodIconFormats, methodIconFormat.getSelectionIndex());
		
		String simpletextValue = Boolean.toString(useSimpleText.getSelection());
		String textgraphstValue = Boolean.toString(useTextGraphs.getSelection());

		// Compared before the new values are written, against the old stored strings: for example
		// stored "false" and a checked box giving "true" makes needRestart true.
		boolean needRestart = !simpletextValue.equals(store.getString(USE_SIMPLE_TEXT)) ||
							  !textgraphstValue.equals(store.getString(USE_TEXT_GRAPHS));
		
		store.setValue(USE_SIMPLE_TEXT, Boolean.toString(useSimpleText.getSelection()));
		store.setValue(USE_TEXT_GRAPHS, Boolean.toString(useTextGraphs.getSelection()));

		// Called only after every value is written, because getSpec reads from the store rather
		// than from the widgets.
		ProfilingWorkbenchPlugin.getDefault().changeTheme(getSpec());
		
		if(needRestart) {
			// Declining leaves the new values stored; only the immediate restart is skipped.
			if(MessageDialog.openQuestion(getShell(), I18n._ts(TextType.XGRP, "Workbench Restart"), //$NON-NLS-1$
					I18n._ts(TextType.YMSG, "In order to take effect of the changed properties the workbench needs to be restarted. Would you like to restart the workbench?"))) { //$NON-NLS-1$
				PlatformUI.getWorkbench().restart();
			}
		}
		
		// The base class result is returned after saving and any restart prompt.
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		// Only the widgets are reset here; nothing reaches the store until performOk runs.
		themes.select(0);
		useSimpleText.setSelection(false);
		useTextGraphs.setSelection(false);
		redGreenBlindness.setSelection(false);
		
		nrOfBytesFormat.select(0);
		elapsedTimeFormat.select(0);
		cpuTimeFormat.select(0);
		sampleTimeFormat.select(0);
		methodFormat.select(3);
		methodIconFormat.select(0);
		
		super.performDefaults();
	}
	
	/**
	 * Reads straight from the runtime store, so callers need no page instance.
	 */
	public static boolean useSimpleText() {
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		return store.getBoolean(USE_SIMPLE_TEXT);
	}
	
	/**
	 * Reads the text-graphs flag from the same store and key that performOk writes.
	 */
	public static boolean useTableGraphs() {
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		return store.getBoolean(USE_TEXT_GRAPHS);
	}

	/**
	 * Builds a renderer spec from the current store values, combining the theme name with the
	 * plugin's OS theme spec and copying each format setting.
	 */
	public static RendererThemeSpec getSpec() {
		ProfilingWorkbenchPlugin plugin = ProfilingWorkbenchPlugin.getDefault();
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		
		String themeName = store.getString(THEME_NAME);
		// With the flag set the suffix is appended, so "bold" becomes "bold-rg"; an empty name
		// becomes "-rg" and still takes the named-theme branch.
		if(store.getBoolean(RED_GREEN_BLINDNESS)) {
			themeName += "-rg";
		}
		
		RendererThemeSpec result;
		// Only an empty name with the colour flag off reaches the constructor that takes just the
		// OS theme spec.
		if(themeName.length() > 0) {
			result = new RendererThemeSpec(themeName, plugin.getOsThemeSpec());
		} else {
			result = new RendererThemeSpec(plugin.getOsThemeSpec());
		}
		
		result.setMethodIconFormat(readEnum(store, METHOD_ICON_FORMAT, methodIconFormats));
		result.setNrOfBytesFormat(readEnum(store, NR_OF_BYTES_FORMAT, byteFormats));
		result.setElapsedTimeFormat(readEnum(store, ELAPSED_TIME_FORMAT, durationFormats));
		result.setCpuTimeFormat(readEnum(store, CPU_TIME_FORMAT, durationFormats));
		result.setSampleTimeFormat(readEnum(store, SAMPLE_TIME_FORMAT, durationFormats));
		result.setMethodFormat(readEnum(store, METHOD_FORMAT, methodFormats));
		
		// Source code is marked available only when the runtime id equals this exact literal.
		result.setHasSourceCode(ProfilingRuntime.getRuntime().getRuntimeId().equals("PLUGIN_RUNTIME_ID"));

		return result;
	}
	
	/**
	 * Linear search by equals; a null target or no match returns 0, so callers always get a valid
	 * combo index for the first entry, assuming a non-empty array.
	 */
	private static <T> int getIndex(T [] array, T toSearch) {
		if(toSearch == null) {
			return 0;
		}
		
		for(int i = 0; i < array.length; ++i) {
			if(array[i].equals(toSearch)) {
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * Appends items in array order, so combo index i shows toAdd[i], which keeps the parallel
	 * arrays aligned with the combos.
	 */
	private static void addToComboBox(Combo combo, String [] toAdd) {
		for(String item : toAdd) {
			combo.add(item);
		}
	}
	
	/**
	 * Stores the ordinal of values[index], not the array position; e.g. index 2 in methodFormats
	 * stores SHORT_SIGNATURE_AND_RETURN_TYPE's ordinal. Indexes below 0 or past the end are
	 * ignored.
	 */
	private static <T extends Enum> void storeEnum(IPreferenceStore store, String name, T[] values, int index) {
		if(index >= 0 && index < values.length) {
			store.setValue(name, values[index].ordinal());
		}
	}
	
	/**
	 * Returns the listed element whose ordinal equals the stored integer, or values[0] when none
	 * matches, so callers never receive null for a non-empty array.
	 */
	private static <T extends Enum> T readEnum(IPreferenceStore store, String name, T[] values) {
		final int ordinal = store.getInt(name);
		
		for(T value : values) {
			if(value.ordinal() == ordinal) {
				return value;
			}
		}

		return values[0];
	}
}
