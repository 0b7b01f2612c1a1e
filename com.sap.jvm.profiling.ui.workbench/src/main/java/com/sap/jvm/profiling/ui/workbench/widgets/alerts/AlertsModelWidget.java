/*
 * Builds the alerts page for an AlertsController. The page has a breadcrumb row and a content area
 * holding a split sash with a heartbeat telemetry chart and an alerts tree viewer. The constructor
 * creates only the outer composite and the breadcrumb editor. init adds the part area, and the
 * sash contents are built later in an asyncExec runnable on the display thread. For a
 * snapshot-bound controller, both the chart and the alert annotations are narrowed to the
 * snapshot's collection window, measured from the heartbeat start time. Chart and viewer are
 * cross-linked through listeners, and the toolbar and menu actions follow the tree selection.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alerts;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.alerts.AlertsTypedModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.ui.breadcrumbs.BreadCrumbEditor;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.util.AccHelper;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.models.typed.CancelListener;
import com.sap.jvm.profiling.ui.widgets.models.typed.SWTBreadCrumbsProvider;
import com.sap.jvm.profiling.ui.workbench.views.alerts.AlertsViewer;
import com.sap.jvm.profiling.ui.workbench.views.alerts.AlertsViewerContentProvider;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatInfo;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatOnlineController;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusWidget;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ShowControllerListener;
import com.sap.jvm.profiling.util.AccessibleObjectWrapper;
import com.sap.jvm.profiling.util.MethodWrapper;

import java.lang.reflect.AccessibleObject;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A widget which is used to show a single-page overview of the alerts-data. The widget has two parts:
 * <ul>
 * <li>The first part shows a combined overview chart for all monitored metrics.
 * <li>The second part shows (in a viewer) a hierarchical summary of all alerts.
 * </ul>
 */
public class AlertsModelWidget extends ProfilingStatusWidget implements ResourceControllerViewWidget, SWTBreadCrumbsProvider
{
	/**
	 * Used with MethodWrapper to reach a method that is not normally accessible; it only calls
	 * setAccessible(true) when the object is not already accessible.
	 */
	private static AccessibleObjectWrapper.SetAccessibleHook setAccessibleHook = new AccessibleObjectWrapper.SetAccessibleHook()
	{
		public void setAccessible(AccessibleObject o)
		{
			if (!o.isAccessible())
			{
				o.setAccessible(true);
			}
		}
	};
	
	private Composite mainCmp;
	private AlertsController controller;
	/**
	 * Shared by the toolbar and the context menu; assigned in createAlertsOverview and toggled by
	 * the tree selection listener.
	 */
	private Action actSource;
	private Action actLink;
	/**
	 * Assigned by createHeartBeatSection when the asynchronous build runs; read later by the alert
	 * selection listener and by updateForTimeZoneChange.
	 */
	private ProfilingHeartBeatInfo heartBeatOverview;
	private BreadCrumbEditor breadCrumbEditor;
	
	/**
	 * Only the breadcrumb row is built here: it fills the width but takes no extra height, and the
	 * zero margins and spacing keep it flush with the content that init adds below.
	 */
	public AlertsModelWidget(Composite parent, AlertsController controller)
	{
		this.controller = controller;
		
		mainCmp = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		mainCmp.setLayout(layout);
		
		breadCrumbEditor = new BreadCrumbEditor(mainCmp);
		breadCrumbEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	@Override
	protected void completeViewContents(Composite body)
	{
		// Resolved on the calling thread and captured as final so the deferred runnable can use
		// it.
		final Configuration cfg = ProfilingViewUtils.getConfiguration(getController());
		
		getContentBody().setLayout(new GridLayout(1, false));
		
		final SashForm mainContentSash = new SashForm(getContentBody(), 328192);
		mainContentSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mainContentSash.setBackground(getContentBody().getBackground());
		
		// The chart and viewer are built later on the UI thread, so completeViewContents returns
		// before the sash has any children.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				LineGraphAnnotationSet alertsData = cfg.getAlertsAnnotationSet();
				String title;
				ProfilingHeartBeatInfo hbInfo;
				// For a live session the full annotation set is kept; for a snapshot it is
				// replaced with a windowed view.
				if (controller.isSnapshotAssociated())
				{
					Snapshot snp = ((SnapshotResourceManager)controller.getResourceName().getResourceManager()).getSnapshot(controller.getResourceName());
					title = I18n._ts(I18n.TextType.XGRP, "Snapshot Telemetry ({0})", new Object[] { snp.getName() });
					long startTS = cfg.getController().getHeartBeatInfo().getStartTimeMillis();
					// Snapshot timestamps are absolute, while the annotation set is relative to
					// the heartbeat start. For example, with a start of 1000 ms and a snapshot
					// collected from 5000 to 9000 ms, the view covers 4000 to 8000.
					alertsData = alertsData.getSetView(snp.getStartCollectionTimeStamp() - startTS, snp.getEndCollectionTimeStamp() - startTS);
					// The heartbeat section must be created before the alerts overview so that it
					// is the first sash child; the weights below depend on this order.
					hbInfo = createHeartBeatSection(mainContentSash, cfg, title, snp);
				}
				else
				{
					title = I18n._ts(I18n.TextType.XGRP, "Telemetry ({0})", new Object[] { cfg.getDisplayName() });
					hbInfo = createHeartBeatSection(mainContentSash, cfg, title, null);
				}
				
				createAlertsOverview(mainContentSash, hbInfo, alertsData, cfg);
				setCaption(title, ProfilingIconsPlugin.getImage(controller.getModel().getIconKey()));
				
				// When not on SWT 3.3, the sash width is set to 4 through reflection; the hook
				// makes the method callable.
				if (!SWTCapabilitiesAndBugs.isSWT33)
				{
					MethodWrapper m = new MethodWrapper(mainContentSash.getClass(), "setSashWidth", setAccessibleHook, new Class[] { int.class });
					m.invoke(mainContentSash, new Object[] { Integer.valueOf(4) });
				}
				// Weights follow creation order: the chart gets 5/11 of the space and the alerts
				// overview 6/11.
				mainContentSash.setWeights(new int[] { 5, 6 });
			}
		});
	}
	
	private void createAlertsOverview(Composite parent, ProfilingHeartBeatInfo hbInfo, LineGraphAnnotationSet alertsData, Configuration cfg)
	{
		final Section secAlerts = creatSection(parent, I18n._ts(I18n.TextType.XGRP, "Alerts Overview"), false);
		Composite mainPanel = (Composite)secAlerts.getClient();
		
		FillLayout layout = new FillLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		mainPanel.setLayout(layout);
		
		// The accessible text is read from the section title each time it is requested.
		AccHelper.setAccFocusComposite(mainPanel, new AccHelper.TextProvider()
		{
			public String getText()
			{
				return secAlerts.getText();
			}
		});
		
		Composite borderCmp = new Composite(mainPanel, SWT.NONE);
		layout = new FillLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		borderCmp.setBackground(borderCmp.getDisplay().getSystemColor(22));
		borderCmp.setLayout(layout);
		
		// The cast requires the controller's model to be an AlertsTypedModel.
		final AlertsViewer viewer = new AlertsViewer(borderCmp, (AlertsTypedModel)this.controller.getModel());
		viewer.setSession(cfg.getProfilingSession(), alertsData);
		// Selection changes in the chart are forwarded to the viewer.
		hbInfo.addSelectionChangedListener(viewer);
		
		// The viewer is disposed together with the section panel.
		mainPanel.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				viewer.dispose();
			}
		});
		
		viewer.addAlertSelectionListener(new AlertsViewer.AlertSelectionListener()
		{
			public void alertSelected(LineGraphAnnotation alert)
			{
				// Highlights the chosen alert in the chart; by now this field holds the same
				// object passed in as hbInfo.
				heartBeatOverview.selectAnnotation(alert);
			}
		});
		
		viewer.getViewer().getTree().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Both actions are cleared first, then at most one is re-enabled: ALERT enables
				// Show in Graph and STACK_FRAME enables Show Source. No selection or any other
				// item type leaves both disabled.
				actLink.setEnabled(false);
				actSource.setEnabled(false);
				
				AlertsViewerContentProvider.ItemType type = viewer.getSelectedItemType();
				if (type != null)
					switch (type)
					{
						case ALERT:
							actLink.setEnabled(true);
						break;
						
						case STACK_FRAME:
							actSource.setEnabled(true);
						break;
						
						default:
						break;
					}
			}
		});
		
		// Only live sessions get an online controller; no reference to it is kept here.
		if (!controller.isSnapshotAssociated())
		{
			new ProfilingHeartBeatOnlineController(cfg, hbInfo);
		}
		
		ToolBarManager toolMgr = createSectionToolBar(secAlerts);
		
		// Show Source and Show in Graph both run performSelection; they differ only in label, icon
		// and the item type that enables them.
		actSource = new Action(I18n._ts(I18n.TextType.XMIT, "Show Source"), ProfilingIconsPlugin.getImageDescriptor("navigation/java_edit.gif"))
		{
			@Override
			public void run()
			{
				viewer.performSelection();
			}
		};

		actLink = new Action(I18n._ts(I18n.TextType.XMIT, "Show in Graph"), ProfilingIconsPlugin.getImageDescriptor("navigation/link_to.gif"))
		{
			@Override
			public void run()
			{
				viewer.performSelection();
			}
		};

		Action actExpand = new Action(I18n._ts(I18n.TextType.XMIT, "Expand All"), ProfilingIconsPlugin.getImageDescriptor("navigation/expand.gif"))
		{
			@Override
			public void run()
			{
				viewer.expandAll();
			}
		};

		Action actCollapse = new Action(I18n._ts(I18n.TextType.XMIT, "Collapse All"), ProfilingIconsPlugin.getImageDescriptor("navigation/collapse.gif"))
		{
			@Override
			public void run()
			{
				viewer.collapseAll();
			}
		};

		// Both actions stay disabled until the tree reports a selection.
		actLink.setEnabled(false);
		actSource.setEnabled(false);
		
		toolMgr.add(actSource);
		toolMgr.add(actLink);
		toolMgr.add(new Separator());
		toolMgr.add(actExpand);
		toolMgr.add(actCollapse);
		toolMgr.update(true);
		
		// The same action instances are added to the tree's context menu, so enabling one affects
		// both the toolbar and the menu.
		final MenuManager menuMgr = new MenuManager();
		Menu menu = menuMgr.createContextMenu(viewer.getViewer().getTree());
		viewer.getViewer().getTree().setMenu(menu);

		menuMgr.add(actSource);
		menuMgr.add(actLink);
		menuMgr.add(new Separator());
		menuMgr.add(actExpand);
		menuMgr.add(actCollapse);
		
		menuMgr.update(true);
	}
	
	/**
	 * Stores the chart in heartBeatOverview and narrows it to the snapshot window when snp is
	 * given. The chart is online only when there is no snapshot and the configuration is not
	 * offline. Its actions are added to the header toolbar, and the form toolbar is then refreshed
	 * to show them.
	 */
	private ProfilingHeartBeatInfo createHeartBeatSection(Composite parent, Configuration cfg, String accText, Snapshot snp)
	{
		heartBeatOverview = new ProfilingHeartBeatInfo(parent, getToolkit(), accText);
		if (snp != null)
		{
			long startTS = cfg.getController().getHeartBeatInfo().getStartTimeMillis();
			heartBeatOverview.setRestictedView(snp.getStartCollectionTimeStamp() - startTS, snp.getEndCollectionTimeStamp() - startTS);
		}
		heartBeatOverview.initGraphFromAlertsModel((AlertsTypedModel)controller.getModel());
		boolean online = snp == null && !cfg.isOffline();
		heartBeatOverview.createContents(cfg.getController().getHeartBeatInfo(), cfg, accText, online, true);
		heartBeatOverview.createActionBar(getHeaderToolBar(), false);
		getMainForm().updateToolBar();
		return heartBeatOverview;
	}

	public BreadCrumbEditor getBreadCrumbEditor()
	{
		return breadCrumbEditor;
	}

	/**
	 * Adds a filling composite below the breadcrumb row and creates the part contents in it; the
	 * cancel listener is not used.
	 */
	public void init(CancelListener cancelListener)
	{
		Composite cmp = new Composite(mainCmp, SWT.NONE);
		cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		FillLayout layout = new FillLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		cmp.setLayout(layout);
		createPartControl(cmp);
	}

	/**
	 * Show-controller listeners are ignored, so removal always reports false.
	 */
	public void addShowControllerListener(ShowControllerListener listener)
	{
	}

	public boolean removeShowControllerListener(ShowControllerListener listener)
	{
		return false;
	}

	public Composite getComposite()
	{
		return mainCmp;
	}

	public String getViewTitle()
	{
		return controller.getModel().getTitle();
	}

	public String getIconKey()
	{
		return controller.getModel().getIconKey();
	}

	public ResourceName getResourceName()
	{
		return controller.getResourceName();
	}

	public void setStatusLineManager(IStatusLineManager statusLineManager)
	{
	}

	public void updateStatusBar()
	{
	}
	
	public ResourceController getController()
	{
		return (ResourceController)controller;
	}

	public void show(ResourceController resController)
	{
	}

	public void updateTheme(RendererThemeSpec spec)
	{
	}

	/**
	 * The page offers no select-all, copy or go-to-source actions to callers.
	 */
	public IAction getSelectAllAction()
	{
		return null;
	}

	public IAction getCopyAction()
	{
		return null;
	}

	public IAction getGotoSourceAction()
	{
		return null;
	}

	/**
	 * Repaints the whole composite and flushes the paint at once, then refreshes the chart so its
	 * time labels are redrawn.
	 */
	public void updateForTimeZoneChange()
	{
		getComposite().redraw(0, 0, getComposite().getSize().x, getComposite().getSize().y, true);
		getComposite().update();
		heartBeatOverview.refresh();
	}
}
