/*
 * Session events arrive through an anonymous listener that is added to the session manager once
 * the part control exists and removed again on dispose. Resume and suspend actions are built
 * lazily, once each, by a shared factory. Each action loops over the targets selected in
 * configWidget, skips any target that cannot perform the operation, and refreshes the view once at
 * the end.
 */
package com.sap.jvm.profiling.ui.rcp;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;

/**
 * The profiling configuration view of the product. There is no debugger in the product: resume
 * and suspend act on the selected targets only, and the view follows the profiling sessions
 * (instead of the targets' debug events) to show configurations as they load, change and go.
 */
public class ProfilingConfigurationView extends AbstractProfilingConfigurationView {

	private Action resumeAction;
	private Action suspendAction;

	/**
	 * All six callbacks do the same thing: they ask the view manager for a full refresh, whatever
	 * session, configuration or error triggered them.
	 */
	private final ProfilingSessionListener sessionListener = new ProfilingSessionListener() {
		public void sessionAdding(ProfilingSession session, Configuration configuration, boolean initializeAtStartup) {
			ViewManagerFactory.get().refreshProfilingConfigurationView();
		}

		public void sessionUpdated(ProfilingSession session, Configuration configuration, int maxProgressStates) {
			ViewManagerFactory.get().refreshProfilingConfigurationView();
		}

		public void sessionAdded(ProfilingSession session, Configuration configuration, boolean initializeAtStartup) {
			ViewManagerFactory.get().refreshProfilingConfigurationView();
		}

		public void sessionRemoving(ProfilingSession session, Configuration configuration) {
			ViewManagerFactory.get().refreshProfilingConfigurationView();
		}

		public void sessionRemoved(ProfilingSession session, Configuration configuration) {
			ViewManagerFactory.get().refreshProfilingConfigurationView();
		}

		public void sessionLoadingError(String title, String configId) {
			ViewManagerFactory.get().refreshProfilingConfigurationView();
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Paired with the removal in dispose, so the manager holds this listener only while the
		// view's control exists.
		ProfilingSessionManager.get().addProfilingSessionListener(sessionListener);
	}

	@Override
	public void dispose() {
		// Removed first, so session events that arrive while super.dispose runs no longer reach
		// this listener.
		ProfilingSessionManager.get().removeProfilingSessionListener(sessionListener);
		super.dispose();
	}

	@Override
	protected synchronized Action getResumeAction() {
		// Synchronized lazy creation, so concurrent first calls build a single action and every
		// caller gets the same instance.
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
		// The icon name is a path stem. For example, "navigation/resume" gives
		// "navigation/resume.gif" here and "navigation/resume_disabled.gif" for the disabled
		// image.
		Action action = new Action(text, ProfilingIconsPlugin.getImageDescriptor(icon + ".gif")) { //$NON-NLS-1$
			@Override
			public void run() {
				for (ProfilingTarget target : configWidget.getSelectedTargets()) {
					// With a mixed selection, only the targets that can perform the chosen
					// operation are changed. The others are skipped silently.
					if (target != null && resume && target.canResume()) {
						target.resumeTarget();
					} else if (target != null && !resume && target.canSuspend()) {
						target.suspendTarget();
					}
				}
				// Runs once after the loop, even if no target changed state.
				refresh();
			}
		};
		action.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor(icon + "_disabled.gif")); //$NON-NLS-1$
		return action;
	}
}
