package com.sap.jvm.profiling.ui.rcp;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;

import org.eclipse.jface.action.Action;

/**
 * The profiling configuration view of the product. There is no debugger in the product, so resume
 * and suspend act on the selected targets only.
 */
public class ProfilingConfigurationView extends AbstractProfilingConfigurationView {

	private Action resumeAction;
	private Action suspendAction;

	@Override
	protected synchronized Action getResumeAction() {
		if (resumeAction == null) {
			resumeAction = createTargetAction(I18n._ts(I18n.TextType.XMIT, "Resume"), "navigation/resume", true); //$NON-NLS-1$
		}
		return resumeAction;
	}

	@Override
	protected synchronized Action getSuspendAction() {
		if (suspendAction == null) {
			suspendAction = createTargetAction(I18n._ts(I18n.TextType.XMIT, "Suspend"), "navigation/suspend", false); //$NON-NLS-1$
		}
		return suspendAction;
	}

	private Action createTargetAction(String text, String icon, final boolean resume) {
		Action action = new Action(text, ProfilingIconsPlugin.getImageDescriptor(icon + ".gif")) { //$NON-NLS-1$
			@Override
			public void run() {
				for (ProfilingTarget target : configWidget.getSelectedTargets()) {
					if (resume && target.canResume()) {
						target.resumeTarget();
					} else if (!resume && target.canSuspend()) {
						target.suspendTarget();
					}
				}
				refresh();
			}
		};
		action.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor(icon + "_disabled.gif")); //$NON-NLS-1$
		return action;
	}
}
