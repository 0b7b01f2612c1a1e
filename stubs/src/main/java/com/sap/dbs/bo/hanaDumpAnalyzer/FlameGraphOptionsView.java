package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.awt.GridLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

/**
 * Stand-in for the flame graph options dialog of the HANA dump analyzer application (not served
 * by any registry): one check box per option, all off at first.
 */
public class FlameGraphOptionsView extends JDialog {

	private static final long serialVersionUID = 1L;

	public enum FlameGraphOption {
		ONLY_SHOW_RUNNING_THREADS,
		REVERSE_STACK,
		SHOW_EXCEPTIONS,
		SHOW_THREAD_INFORMATION,
		SHOW_THREAD_INFORMATION_IN_DIFF,
		USE_HASH_COLOR
	}

	private final Map<FlameGraphOption, JCheckBox> boxes = new EnumMap<FlameGraphOption, JCheckBox>(FlameGraphOption.class);

	public FlameGraphOptionsView(HanaDumpAnalyzer owner) {
		super(owner, "Flame Graph Options", true);
		getContentPane().setLayout(new GridLayout(0, 1));
		for (FlameGraphOption option : FlameGraphOption.values()) {
			JCheckBox box = new JCheckBox(option.name().replace('_', ' ').toLowerCase());
			boxes.put(option, box);
			getContentPane().add(box);
		}
		pack();
	}

	public boolean getOption(FlameGraphOption option) {
		return boxes.get(option).isSelected();
	}
}
