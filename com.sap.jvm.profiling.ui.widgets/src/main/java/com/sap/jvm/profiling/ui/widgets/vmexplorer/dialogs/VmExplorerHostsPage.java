/*
 * Builds and drives an editable table of remote hosts (active checkbox, host, port, resolution
 * state) plus a "Show Local VMs" checkbox, and writes the edited list back to the shared
 * BoardsController only when okPressed is called. createContents must run first: it builds the
 * widgets and fills the table from the controller. Every add, edit or refresh hands the row to a
 * ResolvingAnimationUpdater, which runs on its own thread from construction and animates a loader
 * image in the state column of rows still resolving. A worker thread per row checks the host and
 * posts the final state back on the UI thread; disposing the parent stops the updater, which then
 * disposes its images.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer.dialogs;

import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardsController;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.ConnectionHelper.HostSpec;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.ThreadRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Controls the widgets for managing the list of hosts to contact. The class is used for the Preference Page.
 */
public class VmExplorerHostsPage {

	/**
	 * The preference key to determine if jvmmond vms should explicitly be polled
	 */
	public static final String KEY_VM_EXPLORER_JVMMOND = "KEY_VM_EXPLORER_JVMMOND";

	/**
	 * Rows are copied from this singleton in initHostsTable, and table edits reach it only through
	 * okPressed.
	 */
	private BoardsController controller = BoardsController.get();
	private Table table;

	private final ResolvingAnimationUpdater updater = new ResolvingAnimationUpdater();

	/**
	 * Stays null until createContents runs, so setShowLocalVmsToDefault may only be called after
	 * it.
	 */
	private Button showLocal;

	public static void enableShowJvmmonDVms(boolean enable) {
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		store.setValue(KEY_VM_EXPLORER_JVMMOND, enable);
	}

	public static boolean isShowJvmmonDVms() {
		// Without a runtime the preference store is not consulted and the answer is false.
		if (ProfilingRuntime.getRuntime() != null) {
			IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
			return store.getBoolean(KEY_VM_EXPLORER_JVMMOND);
		}
		return false;
	}

	public VmExplorerHostsPage() {
		// The animation thread starts here and blocks while no row is resolving; only stop() ends
		// it, and createContents hooks that call to the parent's disposal.
		ThreadRunner.run(updater);
	}

	/**
	 * Set the "show local" checkbox to "true".
	 */
	public void setShowLocalVmsToDefault() {
		showLocal.setSelection(true);
	}

	/**
	 * Creates the contents
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createContents(Composite parent) {
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				updater.stop();
			}
		});

		// Every GridData set below assumes the parent uses a grid layout.
		assert parent.getLayout() instanceof GridLayout;

		Composite mainCmp = new Composite(parent, SWT.NONE);
		mainCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two columns: the bordered table form on the left, the button column on the right; the
		// "Show Local VMs" checkbox spans both.
		mainCmp.setLayout(new GridLayout(2, false));

		ViewForm form = new ViewForm(mainCmp, SWT.BORDER | SWT.FLAT);

		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Column indices are fixed by creation order (0 Active, 1 Host, 2 Port, 3 State) and the
		// rest of the class writes cells by these numbers; column 0 only carries the checkbox.
		table = new Table(form, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn colIcon = new TableColumn(table, SWT.NONE);
		colIcon.setText(I18n._ts(TextType.XCOL, "Active"));

		TableColumn colServe = new TableColumn(table, SWT.NONE);
		colServe.setText(I18n._ts(TextType.XCOL, "Host"));

		TableColumn colPort = new TableColumn(table, SWT.NONE);
		colPort.setText(I18n._ts(TextType.XCOL, "Port"));

		TableColumn colState = new TableColumn(table, SWT.NONE);
		colState.setText(I18n._ts(TextType.XCOL, "State"));

		createButtons(mainCmp);

		showLocal = new Button(mainCmp, SWT.CHECK);
		showLocal.setText(I18n._ts(TextType.XBUT, "Show Local VMs"));
		showLocal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// getItem returns null when the double click misses every row, and
				// openEditConnectionSpec ignores null.
				openEditConnectionSpec(table.getItem(new Point(e.x, e.y)));
			}

		});

		// Must come after showLocal is created, because initHostsTable sets its selection.
		initHostsTable();
		packColumns();

		form.setContent(table);

	}

	/**
	 * Opens the connect dialog prefilled with the row's host and port; a cancelled dialog returns
	 * null and leaves the row untouched.
	 */
	private void openEditConnectionSpec(TableItem item) {
		if (item == null) {
			return;
		}
		HostSpec spec = (HostSpec) item.getData();
		spec = ConnectToHostDialog.openConnectDialog(item.getParent().getShell(), spec.getHostName(), spec.getPort());

		if (spec != null) {
			// The row written is the first selected one, which is then rechecked and re-resolved.
			TableItem editItem = table.getSelection()[0];

			editItem.setText(1, spec.getHostName());
			editItem.setText(2, String.valueOf(spec.getPort()));
			editItem.setChecked(true);

			// Replacing the data means okPressed submits the new spec; the old one, no longer on
			// any row, is dropped by removeUnspecifiedHosts.
			editItem.setData(spec);

			updater.resolve(spec, editItem);
			packColumns();
		}
	}

	private void packColumns() {
		for (TableColumn col : table.getColumns()) {
			col.pack();
		}
	}

	private void createButtons(Composite parent) {

		Composite buttonsCmp = new Composite(parent, SWT.NONE);
		// Spans two grid rows so the buttons sit beside the table.
		buttonsCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2));
		buttonsCmp.setLayout(new GridLayout());

		Button butAdd = new Button(buttonsCmp, SWT.NONE);
		butAdd.setText(I18n._ts(TextType.XBUT, "Add"));
		butAdd.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		butAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HostSpec spec = ConnectToHostDialog.openConnectDialog(parent.getShell(), "");
				if (spec != null) {
					// testDoubles is true here, so a host already listed selects the existing row
					// instead of adding another.
					addHost(spec, true, true);
				}
			}
		});

		final Button butEdit = new Button(buttonsCmp, SWT.NONE);
		butEdit.setText(I18n._ts(TextType.XBUT, "Edit"));
		butEdit.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Starts disabled; the table selection listener below enables it for exactly one selected
		// row.
		butEdit.setEnabled(false);
		butEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (table.getSelectionCount() > 0) {
					openEditConnectionSpec(table.getSelection()[0]);
				}
			}
		});

		final Button butRemove = new Button(buttonsCmp, SWT.NONE);
		butRemove.setText(I18n._ts(TextType.XBUT, "Remove"));
		butRemove.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		butRemove.setEnabled(false);
		butRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem item : table.getSelection()) {
					// Removed from the updater before disposal so the animation stops drawing into
					// it; a result still pending finds the item disposed and returns.
					updater.remove(item);
					item.dispose();
				}
			}
		});

		final Button butRefresh = new Button(buttonsCmp, SWT.NONE);
		butRefresh.setText(I18n._ts(TextType.XBUT, "Refresh"));
		butRefresh.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		butRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Restarts resolution for every row, whatever its current state.
				for (TableItem item : table.getItems()) {
					updater.resolve((HostSpec) item.getData(), item);
				}
			}
		});

		Label lblSeparator = new Label(buttonsCmp, SWT.NONE);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		Button butSelect = new Button(buttonsCmp, SWT.NONE);
		butSelect.setText(I18n._ts(TextType.XBUT, "Enable All"));
		butSelect.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
		butSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem item : table.getItems()) {
					// Changes only the check marks; they take effect when okPressed reads them.
					item.setChecked(true);
				}
			}
		});

		Button butDeselect = new Button(buttonsCmp, SWT.NONE);
		butDeselect.setText(I18n._ts(TextType.XBUT, "Disable All"));
		butDeselect.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
		butDeselect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem item : table.getItems()) {
					item.setChecked(false);
				}
			}
		});

		table.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Button states are recomputed only on table selection events.
				butRemove.setEnabled(table.getSelectionCount() > 0);
				butEdit.setEnabled(table.getSelectionCount() == 1);
				butRefresh.setEnabled(table.getItemCount() > 0);
			}

		});

	}

	private void initHostsTable() {

		// The checkbox starts from controller.isActive(null); okPressed writes it back through
		// setLocalhostActive.
		showLocal.setSelection(controller.isActive(null));

		for (HostSpec host : controller.getHosts()) {
			// testDoubles is false, so the controller's list is taken as it is.
			addHost(host, controller.isActive(host), false);
		}
	}

	private void addHost(HostSpec spec, boolean checked, boolean testDoubles) {

		// Duplicates are found with HostSpec.equals; adding a host already listed focuses the
		// table and selects that row, and nothing is added.
		if (testDoubles) {
			for (TableItem i : table.getItems()) {
				HostSpec testSpec = (HostSpec) i.getData();
				if (testSpec.equals(spec)) {
					table.forceFocus();
					table.setSelection(i);
					return;
				}
			}
		}

		TableItem item = new TableItem(table, SWT.CHECK);

		item.setText(1, spec.getHostName());
		item.setText(2, String.valueOf(spec.getPort()));
		item.setData(spec);

		item.setChecked(checked);

		updater.resolve(spec, item);
		packColumns();
	}

	/**
	 * Methods to be invoked by the dialog's OK button.
	 */
	public void okPressed() {

		Set<HostSpec> checkHosts = new HashSet<HostSpec>();

		for (TableItem item : table.getItems()) {
			HostSpec spec = (HostSpec) item.getData();

			checkHosts.add(spec);

			// Every listed host is added to the controller and then activated or deactivated from
			// its check mark.
			controller.addToHosts(spec);
			if (item.getChecked()) {
				controller.activateHost(spec);
			} else {
				controller.deactivateHost(spec);
			}
		}

		// Drops hosts the controller knows that no row holds any more, so removals and edits take
		// effect.
		controller.removeUnspecifiedHosts(checkHosts);
		controller.setLocalhostActive(showLocal.getSelection());
		controller.checkInternalState();

	}

	/**
	 * A simple updater implementation for resolving of the host states.
	 */
	private static class ResolvingAnimationUpdater implements Runnable {

		/**
		 * Parallel arrays: frame x of the loader image and its delay share index x.
		 */
		private Image[] images;
		private int[] delay;
		/**
		 * Rows currently resolving; the list is both the lock for every access and the monitor for
		 * wait/notify.
		 */
		private List<TableItem> animItems = new ArrayList<TableItem>();

		/**
		 * Frame index; read by the animation thread and advanced in the UI-thread runnable.
		 */
		private int progress = 0;
		boolean run = true;

		ResolvingAnimationUpdater() {
			ImageLoader loader = new ImageLoader();
			loader.load(ImageRepository.getImageInputStream("navigation/loader.gif"));

			images = new Image[loader.data.length];
			delay = new int[loader.data.length];

			for (int x = 0; x < images.length; x++) {
				ImageData imageData = loader.data[x];
				delay[x] = loader.data[x].delayTime;
				// These images are disposed in the finally block of run.
				images[x] = new Image(Display.getCurrent(), imageData); // need to be disposed
			}
		}

		private void remove(TableItem item) {
			synchronized (animItems) {
				animItems.remove(item);
			}
		}

		/**
		 * Marks the row as resolving and wakes the animation thread, then checks the host on a
		 * worker thread; red means unreachable, yellow means reachable without a board manager or
		 * with one that cannot update boards, otherwise the row reads valid.
		 */
		public void resolve(final HostSpec spec, final TableItem item) {

			synchronized (animItems) {
				animItems.add(item);

				item.setText(3, I18n._ts(TextType.XMSG, "Resolving the address..."));
				item.setForeground(3, item.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
				animItems.notifyAll();
			}

			ThreadRunner.run(new Runnable() {

				@Override
				public void run() {

					// The blocking host and board-manager calls run here, off the UI thread.
					final boolean hostaAvailable = BoardsController.get().isHostAvailable(spec);
					final BoardManager mgr = BoardManager.createForRemote(spec.getHostName(), spec.getPort(), true);
					final boolean canUpdate = (mgr == null ? false : mgr.canUpdateBoards());

					// Taken out of the animation before the result is posted, so the loader frames
					// no longer overwrite the final image in column 3.
					remove(item);
					item.getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {

							// The row may have been removed, or the table disposed, while the host
							// was being checked.
							if (item.isDisposed()) {
								return;
							}

							if (hostaAvailable) {

								if (mgr != null) {
									if (!canUpdate) {
										item.setForeground(3, item.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
										item.setImage(3, ProfilingIconsPlugin.getImage("decorators/warning.gif"));
										item.setText(3,
												I18n._ts(TextType.XMSG, "Got jvmmond but \"canUpdateBoard\" fails "));
									} else {
										item.setImage(3, ProfilingIconsPlugin.getImage("navigation/ok.gif"));
										item.setText(3, I18n._ts(TextType.XMSG, "Valid host."));
									}
								} else {
									item.setForeground(3, item.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
									item.setImage(3, ProfilingIconsPlugin.getImage("decorators/warning.gif"));
									item.setText(3, I18n._ts(TextType.XMSG, "No jvmmond is running!"));
								}
							} else {
								item.setForeground(3, item.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
								item.setImage(3, ProfilingIconsPlugin.getImage("navigation/delete.gif"));
								item.setText(3, I18n._ts(TextType.XMSG, "Unreachable host!"));
							}
						}
					});
				}
			});

		}

		private void stop() {
			synchronized (animItems) {
				run = false;
				animItems.notifyAll();
			}

		}

		@Override
		public void run() {
			try {
				while (run) {

					synchronized (animItems) {
						// Waits only when no row is resolving; resolve and stop both notify. An
						// interrupt is logged and the loop goes on.
						if (animItems.isEmpty()) {
							try {
								animItems.wait();
							} catch (InterruptedException e) {
								Trace.error(e.getMessage(), new Object[] { e });
							}
						}
						// Checked after waking so stop ends the loop without drawing another
						// frame.
						if (!run) {
							return;
						}
					}

					long currentTime = System.currentTimeMillis();

					// GIF frame delays are in hundredths of a second, so times ten gives
					// milliseconds: a delay of 10 waits about 100 ms in 10 ms sleeps, and a delay
					// of 0 skips the wait.
					while (currentTime + delay[progress] * 10 > System.currentTimeMillis()) {
						try {
							Thread.sleep(delay[progress]);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Widgets may only be touched on the UI thread, so the frame change is posted
					// there.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							progress++;
							// Wraps to the first frame after the last one.
							if (progress >= images.length) {
								progress = 0;
							}
							synchronized (animItems) {
								for (TableItem item : animItems) {
									if (!item.isDisposed()) {
										item.setImage(3, images[progress]);
									}
								}
							}
						}
					});
				}

			} finally {

				// Runs on every exit, including the return taken after stop.
				for (Image img : images) {
					img.dispose();
				}
			}
		}
	}

}
