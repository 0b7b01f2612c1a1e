/*
 * Shows a popup list of text proposals for a control while keyboard focus stays in that control.
 * The constructor routes the control's KeyDown, Traverse and Modify events through a proxy to the
 * open ProposalDialog's TargetControlListener, where arrow, page, Home and End keys move the table
 * selection, Enter accepts, and most other keys close the popup. openDialog creates the dialog at
 * the location the subclass supplies, and the item, info, sort and pack methods only act while it
 * is open. Registered listeners hear about opening, selection changes, acceptance and closing;
 * popup returns to null when the dialog closes or its table is disposed.
 */
package com.sap.jvm.profiling.ui.text;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows content proposals dialog at the location given by {@link #getCurretLocation()}. 
 * To fill the dialog with content call {@link #addItem(String, Object) addItem} methods.
 * <p>
 * While the dialog is open, {@link org.eclipse.swt.SWT#KeyDown KeyDown}, {@link org.eclipse.swt.SWT#Traverse Traverse} 
 * and {@link org.eclipse.swt.SWT#Modify Modify} events of the control are forwarded to the dialog.
 */
public abstract class ContentProposalsController {

	/**
	 * The open dialog, or null when none is open; isDialogOpened and the guarded public methods
	 * depend on it.
	 */
	private ProposalDialog popup;
	/**
	 * Width and height in pixels, read by adjustBounds when the popup is positioned; setSize
	 * changes it for later openings.
	 */
	private Point popupSize = new Point(400, 150);
	private List<ContentProposalsDialogListener> listeners = new ArrayList<ContentProposalsDialogListener>();

	protected Listener controlListenerProxy;
	
	protected ContentProposalsController(Control control){
		// Registered once for the control's lifetime and idle while no popup exists, so dialogs
		// can be opened and discarded repeatedly without re-registering on the control.
		controlListenerProxy = new Listener() {
			public void handleEvent(Event event) {
				if(popup != null)
					popup.controlListener.handleEvent(event);
			}
		};
		control.addListener(SWT.KeyDown, controlListenerProxy);
		control.addListener(SWT.Traverse, controlListenerProxy);
		control.addListener(SWT.Modify, controlListenerProxy);
	}
	
	/**
	 * Registers a content proposals dialog listener.
	 * @param listener
	 */
	public void addProposalsDialogListener(ContentProposalsDialogListener listener){
		// A listener equal to one already registered is ignored, so it is never notified twice.
		if(listeners.indexOf(listener) == -1)
			listeners.add(listener);
	}
	
	/**
	 * Removes a registered content proposals dialog listener.
	 * @param listener
	 */
	public void removeProposalsDialogListener(ContentProposalsDialogListener listener){
		listeners.remove(listener);
	}

	/**
	 * Removes all registered content proposals dialog listeners.
	 */
	public void removeAllProposalsDialogListeners(){
		listeners.clear();
	}

	/**
	 * Opens the proposals dialog if it is not open yet and the control has the focus.
	 */
	public void openDialog(){
		// Nothing happens if a popup is already open, the control is disposed or it lacks focus.
		if(!isDialogOpened() && !getControl().isDisposed() && getControl().isFocusControl()){
			// The location is read once here; reset moves the shell to a fresh location later.
			popup = new ProposalDialog(getControl(), getCurretLocation());
			popup.open();
			// Listeners run after open, so the table already exists and addItem calls made inside
			// dialogOpened take effect.
			for(ContentProposalsDialogListener l : listeners)
				l.dialogOpened();
		}
	}

	/**
	 * Removes all items in the dialog.
	 */
	public void resetContents(){
		if(isDialogOpened())
			popup.reset();
	}

	/**
	 * Determine if the dialog is already shown
	 * @return <code>true</code> if the dialog is shown, <code>false</code> otherwise
	 */
	public boolean isDialogOpened(){
		return popup != null;
	}

	public void addItem(String text, Image img, Object data){
		if(isDialogOpened())
			popup.addItem(text, img, data);
	}
	
	public void addItem(String text, Object data){
		if(isDialogOpened())
			popup.addItem(text, data);
	}

	public void closeDialog(){
		if(isDialogOpened())
			popup.close();
	}

	public void setInfo(String text){
		if(isDialogOpened())
			popup.setInfo(text);
	}
	
	public void sortItems(){
		if(isDialogOpened())
			popup.sortItems(null);
	}
	
	public void sortItems(Comparator<Object> comperator){
		if(isDialogOpened())
			popup.sortItems(comperator);
	}

	public void pack(){
		if(isDialogOpened())
			popup.getShell().pack();
	}
	
	/**
	 * Requires an open dialog, since popup is dereferenced here without a check.
	 */
	public int getItemsCount(){
		return popup.proposalTable.getItemCount();
	}
	
	protected abstract Control getControl();
	protected abstract Point getCurretLocation();
	
	protected void setSize(int width, int height){
		this.popupSize.x = width;
		this.popupSize.y = height;
	}
	
	/**
	 * Called just before the dialog closes after a proposal is accepted.
	 */
	private void proposalAccepted(String text, Object data){
		for(ContentProposalsDialogListener l : listeners)
			l.itemSelected(text, data);
	}
	
	private void dialogClosed(){
		for(ContentProposalsDialogListener l : listeners)
			l.dialogClosed();
	}

	private final class ProposalDialog extends PopupDialog {
		
		private Point location;
		private PopupCloserListener popupCloser;
		private Listener controlListener;
		private Table proposalTable;
		private boolean propagateKeys = true;
		private GC fontMetrics;
		
		private ProposalDialog(Control control, Point location){
			// Not taking focus on open keeps typing in the control. The empty, non-null info text
			// makes PopupDialog create the info area that setInfo fills.
			super(control.getShell(), SWT.ON_TOP | SWT.RESIZE, false, false, false, false, false, null, "");
			this.location = location;
			// Measures text widths for column sizing; it is disposed together with the table.
			this.fontMetrics = new GC(control);
		}
		
		@Override
		public int open(){
			int value = super.open();
			if (popupCloser == null)
				popupCloser = new PopupCloserListener();
			// Installed after super.open because the listeners attach to the popup's shell and
			// table, which exist only now.
			popupCloser.installListeners();
			width = 0;
			return value;
		}
		
		@Override
		public boolean close(){
			// Runs before super.close, which disposes the shell and table, so the table-side
			// listeners can still be removed.
			popupCloser.removeListeners();
			boolean ret = super.close();
			popup = null;
			return ret;
		}
		
		private boolean isValid(){
			return proposalTable != null && !proposalTable.isDisposed();
		}

		private boolean hasFocus() {
			if (!isValid())
				return false;
			return getShell().isFocusControl() || proposalTable.isFocusControl();
		}

		/**
		 * Does nothing if no row is selected; listeners get itemSelected before the popup closes.
		 */
		private void acceptSelectedProposal(){
			if(proposalTable.getSelectionIndex() != -1){
				TableItem item = proposalTable.getItem(proposalTable.getSelectionIndex());
				Object data = item.getData();
				proposalAccepted(item.getText(), data);
				close();
			}
		}
		
		@Override
		protected Control createContents(Composite parent) {
			Control contents = super.createContents(parent);
			changeDefaultColors(parent);
			return contents;
		}
		
		private void changeDefaultColors(Control parent){
			applyForegroundColor(getShell().getDisplay().getSystemColor(
					SWT.COLOR_LIST_FOREGROUND), parent);
			applyBackgroundColor(getShell().getDisplay().getSystemColor(
					SWT.COLOR_LIST_BACKGROUND), parent);
		}
		
		final protected Control createDialogArea(Composite parent){
			proposalTable = new Table(parent, SWT.V_SCROLL | SWT.H_SCROLL);
			proposalTable.setHeaderVisible(false);
			TableColumn column = new TableColumn(proposalTable, SWT.NONE);
			column.setWidth(200);
			controlListener = new TargetControlListener();
			
			proposalTable.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					acceptSelectedProposal();
				}

				public void widgetSelected(SelectionEvent e) {
					// Assumes a row is selected, because getItem is called with the selection
					// index.
					notifySelecionChanged(proposalTable.getItem(proposalTable.getSelectionIndex()));
				}
				
			});
			
			proposalTable.addDisposeListener(new DisposeListener() {
				
				public void widgetDisposed(DisposeEvent e) {
					fontMetrics.dispose();
					// Closing disposes the table, so this listener is the path that fires
					// dialogClosed and also clears popup if the shell goes away without close.
					popup = null;
					dialogClosed();
				}
			});
			return proposalTable;
			
		}

		@Override
		protected void adjustBounds(){
			// Replaces PopupDialog's own placement with the stored location and size.
			getShell().setBounds(location.x, location.y, popupSize.x, popupSize.y);
		}

		protected void reset(){
			if(isValid()){
				width = 0;
				proposalTable.removeAll();
				// Lets a caller refill the list and follow the current location, such as a moving
				// caret.
				getShell().setLocation(getCurretLocation());
			}
		}

		/**
		 * Widest entry width seen since the last open or reset; the column only grows.
		 */
		int width = 0;
		protected void addItem(String text, Image img, Object data){
			if(isValid() && text != null){
				// An item whose text is already listed is skipped, keeping the first entry's data.
				for(TableItem i : proposalTable.getItems())
					if(i.getText().equals(text))
						return;
				
				TableItem item = new TableItem(proposalTable, SWT.NONE);
				
				// Text extent plus 10 px padding, plus image width. Example: text measuring 120 px
				// with a 16 px image gives 146, and the column widens to 146 if no earlier entry
				// was wider.
				int w = fontMetrics.textExtent(text).x + 10;
				if(img != null){
					item.setImage(0, img);
					w += img.getBounds().width;
				}
				
				item.setText(0, text);
				item.setData(data);
				
				if(w > width){
					width = w;
					proposalTable.getColumn(0).setWidth(w);
				}
			}
		}
		
		protected void addItem(String text, Object data){
			addItem(text, null, data);
		}
		
		protected boolean isClosed(){
			return !isValid();
		}
		
		protected void setInfo(String text){
			setInfoText(text);
		}
		
		/**
		 * Insertion sort: each item is compared with earlier ones and moved before the first it
		 * sorts below. Items cannot be moved in place, so one is disposed and recreated at index
		 * j, and the array is fetched again. With no comparator, text is compared by the collator;
		 * otherwise only data is compared. Example: "b","a" gives i=1, j=0 and compare("a","b")<0,
		 * so "a" is recreated at 0.
		 */
		protected void sortItems(Comparator<Object> comperator){
			TableItem[] items = proposalTable.getItems();
			if (items.length > 0) {
				Collator collator = (comperator == null) ? Collator
						.getInstance(Locale.getDefault()) : null;
				for (int i = 1; i < items.length; i++) {
					TableItem value1 = items[i];
					for (int j = 0; j < i; j++) {
						TableItem value2 = items[j];
						if ((collator == null || collator.compare(value1.getText(), value2.getText()) >= 0) &&
									(comperator == null || comperator.compare(value1.getData(), value2.getData()) >= 0)) {
							continue;
						}
						String value = items[i].getText();
						Image img = items[i].getImage();
						Object data = items[i].getData();
						
						items[i].dispose();
						TableItem item = new TableItem(proposalTable, SWT.NONE, j);
						item.setText(value);
						item.setImage(img);
						item.setData(data);
						items = proposalTable.getItems();
						break; // inner loop
					}
				}
			}
			// Reapplies the current index and scrolls it into view after items were recreated.
			int idx = proposalTable.getSelectionIndex();
			proposalTable.setSelection(idx);
			proposalTable.showSelection();
		}
		
		private void notifySelecionChanged(TableItem item){
			for(ContentProposalsDialogListener l : listeners)
				l.itemSelectionChanged(item.getText(), item.getData());
		}

		/**
		 * Closes the popup on any registered event except FocusOut, which is judged later, and
		 * scroll bar Selection, which only sets a flag.
		 */
		private final class PopupCloserListener implements Listener {
			
			private boolean scrollbarClicked = false;
			
			public void handleEvent(final Event e) {
				if (e.type == SWT.FocusOut) {
					// The check is deferred with asyncExec so focus has settled. A scroll bar drag
					// in between sets the flag and keeps the popup open, as does focus still on
					// the popup or its shell being active.
					scrollbarClicked = false;
					e.display.asyncExec(new Runnable() {
						public void run() {
							if (isValid()) {
								if (scrollbarClicked || hasFocus())
									return;
								Shell activeShell = e.display.getActiveShell();
								if (activeShell == getShell())
									return;
								close();
							}
						}
					});
				} else {
					if (e.type == SWT.Selection) {
						scrollbarClicked = true;
						return;
					}
					close();
				}
			}

			/**
			 * Closing triggers: popup Deactivate or Close, and a mouse down, double click, dispose
			 * or focus loss on the control, or its shell moving or resizing.
			 */
			void installListeners() {
				// Listeners on popup:
				proposalTable.addListener(SWT.FocusOut, this);
				final ScrollBar scrollbar = proposalTable.getVerticalBar();
				if (scrollbar != null) {
					scrollbar.addListener(SWT.Selection, this);
				}
				getShell().addListener(SWT.Deactivate, this);
				getShell().addListener(SWT.Close, this);

				// Listeners on target control:
				getControl().addListener(SWT.MouseDoubleClick, this);
				getControl().addListener(SWT.MouseDown, this);
				getControl().addListener(SWT.Dispose, this);
				getControl().addListener(SWT.FocusOut, this);
				final Shell controlShell = getControl().getShell();
				controlShell.addListener(SWT.Move, this);
				controlShell.addListener(SWT.Resize, this);
			}

			void removeListeners() {
				// Popup-side listeners are removed only while the table exists; control-side ones
				// only if the control is not disposed.
				if (isValid()) {
					proposalTable.removeListener(SWT.FocusOut, this);
					final ScrollBar scrollbar = proposalTable
							.getVerticalBar();
					if (scrollbar != null) {
						scrollbar.removeListener(SWT.Selection, this);
					}
					getShell().removeListener(SWT.Deactivate, this);
					getShell().removeListener(SWT.Close, this);
				}
				if (getControl() != null && !getControl().isDisposed()) {
					getControl().removeListener(SWT.MouseDoubleClick, this);
					getControl().removeListener(SWT.MouseDown, this);
					getControl().removeListener(SWT.Dispose, this);
					getControl().removeListener(SWT.FocusOut, this);
					final Shell controlShell = getControl().getShell();
					controlShell.removeListener(SWT.Move, this);
					controlShell.removeListener(SWT.Resize, this);
				}
			}

		}

		private final class TargetControlListener implements Listener {
			
			public void handleEvent(Event e) {
				if(!isValid())
					return;
				
				// The key comes from the event text's first character when present, else from
				// character.
				char key = 0;
				if(e.text != null && e.text.length() != 0)
					key = e.text.charAt(0);
				else
					key = e.character;
				if (e.type == SWT.Traverse) {
					// Cancelling traversal for character keys such as Tab, Enter or Esc stops
					// focus leaving and lets the KeyDown for the same key reach this listener.
					if (key != 0) {
						e.doit = false;
						return;
					}
					// manage it
					e.detail = SWT.TRAVERSE_NONE;
					// propagate the event if we don't care about it
					e.doit = true;
				}
				else // propagate the event if we don't care about it
					e.doit = propagateKeys;
				
				if (key == 0) {
					int newSelection = proposalTable.getSelectionIndex();
					// Page step in rows. Example: a 136 px table with 17 px rows gives 136/17-1 =
					// 7.
					int visibleRows = proposalTable.getSize().y / proposalTable.getItemHeight() - 1;
					switch (e.keyCode) {
						case SWT.ARROW_UP: {
							// Wraps to the last row; from no selection (-1) it also lands on the
							// last row.
							if (--newSelection < 0)
								newSelection = proposalTable.getItemCount() - 1;
							if (proposalTable.getItemCount() > 0)
								notifySelecionChanged(proposalTable.getItem(newSelection));
							if (e.type == SWT.KeyDown) {
								// Consuming KeyDown keeps the control's caret still while the
								// selection moves.
								e.doit = false;
							}
							break;
						}
						case SWT.ARROW_DOWN:
							newSelection++;
							if (newSelection > proposalTable.getItemCount() - 1)
								newSelection = 0;
							if (proposalTable.getItemCount() > 0)
								notifySelecionChanged(proposalTable.getItem(newSelection));
							if (e.type == SWT.KeyDown) {
								e.doit = false;
							}
							break;
						case SWT.ARROW_LEFT:
						case SWT.ARROW_RIGHT: {
							// Left and right are not traversed but reach the control as KeyDown,
							// so the caret moves and the popup stays open.
							if (e.type == SWT.Traverse) {
								e.doit = false;
								break;
							}
							e.doit = true;
							break;
						}
						case SWT.PAGE_UP: {
							newSelection -= visibleRows;
							if (newSelection < 0)
								newSelection = 0;
							if (proposalTable.getItemCount() > 0)
								notifySelecionChanged(proposalTable.getItem(newSelection));
							if (e.type == SWT.KeyDown) {
								e.doit = false;
							}
							break;
						}
						case SWT.PAGE_DOWN: {
							newSelection += visibleRows;
							if (newSelection >= proposalTable.getItemCount())
								newSelection = proposalTable.getItemCount() - 1;
							if (proposalTable.getItemCount() > 0)
								notifySelecionChanged(proposalTable.getItem(newSelection));
							if (e.type == SWT.KeyDown) {
								e.doit = false;
							}
							break;
						}
						case SWT.HOME:
							newSelection = 0;
							if (proposalTable.getItemCount() > 0)
								notifySelecionChanged(proposalTable.getItem(newSelection));
							if (e.type == SWT.KeyDown) {
								e.doit = false;
							}
							break;
						case SWT.END:
							newSelection = proposalTable.getItemCount() - 1;
							if (proposalTable.getItemCount() > 0)
								notifySelecionChanged(proposalTable.getItem(newSelection));
							if (e.type == SWT.KeyDown) {
								e.doit = false;
							}
							break;
						default: {
							// Any other key code, including events with key code 0, closes the
							// popup unless it is Caps Lock or a modifier.
							if (e.keyCode != SWT.CAPS_LOCK && e.keyCode != SWT.MOD1 && e.keyCode != SWT.MOD2
									&& e.keyCode != SWT.MOD3 && e.keyCode != SWT.MOD4) {
								close();
							}
							return;
						}
					}
					// setSelection sends no selection event, which is why listeners were notified
					// explicitly above.
					if (newSelection >= 0) {
						proposalTable.setSelection(newSelection);
						proposalTable.showSelection();
					}
				} else {
					switch (key) {
						// Tab is swallowed so it neither traverses nor inserts a tab.
						case SWT.TAB: {
							e.doit = false;
							return;
						}
						case SWT.CR:
						case SWT.LF:
							e.doit = false;
							acceptSelectedProposal();
							break;
						case SWT.ESC: {
							e.doit = false;
							close();
							break;
						}
						default: {
							// Other characters are left to the control with doit already set, so
							// typing goes on while the popup stays open.
							if(Character.isDefined(key)){}
							break;
						}
					}
				}
				
			}
		}
		
	}
	
}
