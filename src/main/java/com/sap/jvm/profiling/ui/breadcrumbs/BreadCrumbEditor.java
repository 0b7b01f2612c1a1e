/*
 * Renders a one-row crumb bar for a chain of BreadCrumb objects. setCrumb walks a crumb's
 * getPrevious chain, puts the oldest crumb into the main composite and the rest, oldest to newest,
 * into the tail composite as CrumbItem children. adaptCrumbs runs on resize, after setCrumb, on
 * first paint and on crumb updates. It compares the tail's right edge with the client width, then
 * either reveals hidden items from the newest backwards or collapses the main item into a
 * "More..." summary and hides items from the oldest forwards. The summary item opens a menu of the
 * hidden history whose CrumbAction entries call crumbSelected.
 */
package com.sap.jvm.profiling.ui.breadcrumbs;

import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

@SuppressWarnings("restriction")
public class BreadCrumbEditor extends ViewForm {
	/**
	 * Created once per class on the default display and shared by every editor; isDefault relies
	 * on the identity of IMG_VIEWS.
	 */
	private static final Image IMG_NEXT = new Image(
			Display.getDefault(),
			BreadCrumbEditor.class.getResourceAsStream("next.gif"));
	
	private static final Image IMG_OPEN = new Image(
			Display.getDefault(),
			BreadCrumbEditor.class.getResourceAsStream("down.gif"));
	
	private static final Image IMG_VIEWS = new Image(
			Display.getDefault(),
			BreadCrumbEditor.class.getResourceAsStream("views.gif"));
	
	/** Margin-free row layout shared by the crumb composites */
	private static final RowLayout LAYOUT = new RowLayout();
	static {
		LAYOUT.marginRight = 0;
		LAYOUT.marginLeft = 0;
		LAYOUT.marginTop = 0;
		LAYOUT.marginBottom = 0;
		LAYOUT.marginWidth = 0;
		LAYOUT.marginHeight = 0;
	}
	
	/** The margin of the composite to its children */
	private static final int MARGIN = 3;
	
	/**
	 * Static and not final: each one-arg constructor can only raise it, so the value is shared by
	 * all editors; computeTrim uses it while there are no tail items.
	 */
	private static int DEFAULT_HEIGHT = 24;
	
	private CrumbItem mainCrumbItem;
	
	/**
	 * Crumbs after the oldest one, ordered oldest to newest; the last entry is the current crumb.
	 */
	private List<CrumbItem> itemsList = new ArrayList<CrumbItem>();
	
	private Composite main;
	
	private Composite tail;

	public BreadCrumbEditor(Composite parent) {
		this(parent, null);
		
		GC gc = new GC(parent);
		// Font height plus 4; for example 17 gives 21 and the height stays 24, while 22 gives 26
		// and the height becomes 26.
		int height = gc.getFontMetrics().getHeight() + 4;
		gc.dispose();
		DEFAULT_HEIGHT = DEFAULT_HEIGHT > height ? DEFAULT_HEIGHT : height;
	}

	public BreadCrumbEditor(Composite parent,
			BreadCrumbEditorInitializer initializer) {
		super(parent, SWT.BORDER | SWT.FLAT | SWT.DOUBLE_BUFFERED);
		
		// Single horizontal composite with row layout
		final Composite content = new Composite(this, SWT.NONE);
		this.setContent(content);
		Color bg = parent.getBackground();
		// Lightens the parent background by 30 per channel, clamped at 255: (100,120,140) becomes
		// (130,150,170) and (240,240,240) becomes white.
		content.setBackground(new Color(
				parent.getDisplay(), 
				Math.min(bg.getRed() + 30, 255), 
				Math.min(bg.getGreen() + 30, 255),
				Math.min(bg.getBlue() + 30, 255)));
		content.setForeground(parent.getForeground());
		
		RowLayout layout = new RowLayout();
		layout.marginRight = MARGIN;
		layout.marginLeft = MARGIN;
		layout.marginBottom = MARGIN;
		layout.marginTop = MARGIN;
		layout.spacing = MARGIN;
		// Keeping one row means overflow shows up as negative free space in adaptCrumbs instead of
		// wrapping.
		layout.wrap = false;
		content.setLayout(layout);
		
		// Publish the two composites
		this.main = new Composite(content, SWT.FLAT);
		this.tail = new Composite(content, SWT.FLAT);
		this.main.setBackground(content.getBackground());
		this.main.setLayout(LAYOUT);
		this.tail.setBackground(content.getBackground());
		this.tail.setLayout(LAYOUT);
		
		// The resize listener and first layout wait for a later event-loop turn and are skipped if
		// the editor was disposed by then.
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!BreadCrumbEditor.this.isDisposed()) {
					BreadCrumbEditor.this.addControlListener(new ControlAdapter() {
						@Override
						public void controlResized(ControlEvent e) {
							BreadCrumbEditor.this.adaptCrumbs();
						}
					});

					content.layout();
				}
			}
		});
		if (initializer != null) {
			initializer.initialize(this);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public Rectangle computeTrim(int x, int y, int width, int height) {
		Rectangle rec = super.computeTrim(x, y, width, height);
		// Uses the first tail item's last measured height plus 2 and both margins; a size.y of 20
		// gives 28.
		rec.height = itemsList.isEmpty() ? DEFAULT_HEIGHT : itemsList.get(0).size.y + 2 + 2 * MARGIN;
		
		return rec;
	}

	public void setCrumb(BreadCrumb crumb) {
		if (crumb == null) {
			return;
		}

		// Resolve current history of the given crumb
		List<BreadCrumb> crumbs = new ArrayList<BreadCrumb>();
		BreadCrumb counter = crumb;
		// Stops at the crumb without a previous one, which becomes the main item; for C→B→A,
		// crumbs is [B, C] and A is main, and a crumb with no previous leaves crumbs empty.
		while (counter.getPrevious() != null) {
			// List is returned in inverse order
			crumbs.add(0, counter);
			counter = counter.getPrevious();
		}
		
		// Remove the items of the previous crumb
		if (mainCrumbItem != null) {
			mainCrumbItem.dispose();
		}
		for (CrumbItem item : itemsList) {
			item.dispose();
		}
		
		// Add the oldest crumb to the main item
		mainCrumbItem = new CrumbItem(main, counter);		
		
		itemsList.clear();
		for (BreadCrumb c : crumbs) {
			itemsList.add(new CrumbItem(tail, c));
		}
		
		// Adapted both asynchronously and on the next paint because sizes may not be computed yet;
		// the paint hook removes itself after one call.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				BreadCrumbEditor.this.adaptCrumbs();
			}
		});
		
		// Add paint hook to initialize crumb visualization
		PaintListener hook = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				BreadCrumbEditor.this.adaptCrumbs();	
				BreadCrumbEditor.this.removePaintListener(this);
			}
		};
		this.addPaintListener(hook);
	}
	
	private void adaptCrumbs() {
		if (mainCrumbItem == null || this.isDisposed()) {
			return;
		}
		
		// With only the main crumb it is the current one, so it is shown in full and without link
		// markup.
		if (itemsList.isEmpty()) {
			// Activate the main crumb item and return
			mainCrumbItem.setToDefault();
			mainCrumbItem.deactivate();
			return;
		}

		// Get the current space we are left with
		final int space = this.getClientArea().width 
				- (tail.getLocation().x + tail.getSize().x);
		
		if (space > 0) {
			showNext(space);
		}
		else {
			hideNext(Math.abs(space));
		}
		
		// The newest crumb is the current one and loses its link markup.
		itemsList.get(itemsList.size() - 1).deactivate();
		
		// Relayouts all descendants so CrumbItem.computeSize reports zero width for hidden items.
		layout(true, true);
	}
	
	private void showNext(int space) {
		// Show all crumbs we have place for starting from the last
		int visibleSpace = space;
		boolean allVisible = true;
		// Reveals from newest to oldest while each stored width fits and stops at the first that
		// does not, so the visible items stay one run ending at the newest.
		for (int i = itemsList.size() - 1; i >= 0; i--) {
			if (!itemsList.get(i).isVisible()) {
				if (itemsList.get(i).getWidth() > visibleSpace) {
					allVisible = false;
					break;
				}
				
				itemsList.get(i).setVisible(true);
				visibleSpace -= itemsList.get(i).getWidth();
			}
		}
		
		// Check if we have all items visible now and we can expand
		// the first one again
		if (allVisible) {
			// Restores the main item only when every tail item is visible and the rest exceeds its
			// default width minus the summary's current footprint: defSize 150, tail at 60, 100
			// left gives 100 > 90.
			if (!mainCrumbItem.isDefault() && visibleSpace > 
					mainCrumbItem.getWidth() - tail.getLocation().x) {
				mainCrumbItem.setToDefault();
			}
		}		
	}
	
	private void hideNext(int space) {
		int hiddenSpace = space;
		
		// Show summary at the first item to make room
		if (mainCrumbItem.isDefault()) {
			mainCrumbItem.setToSummary();
			
			layout();
			
			hiddenSpace -= mainCrumbItem.getWidth() - tail.getLocation().x;
		}

		// Hide as many as necessary for the needed space
		for (CrumbItem i : itemsList) {
			if (!i.isVisible()) {
				continue;
			}
			else if (hiddenSpace <= 0) {
				break;
			}
			
			// Remove focus if we are traversing
			if (i.text.isFocusControl()) {
				i.text.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
			}
			
			i.setVisible(false);
			hiddenSpace -= i.getWidth();
		}
	}
	
	/**
	 * Arrow, icon and link for one crumb, registered as that crumb's update hook; it is in summary
	 * mode while the icon shows IMG_VIEWS and in default mode otherwise.
	 */
	private class CrumbItem 
			extends Composite
			implements SelectionListener, BreadCrumb.UpdateHook {
		BreadCrumb crumb;
		
		Label image;
		
		Label arrow;
		
		Link text;
		
		/**
		 * Last full measurement from computeSize, kept even while hidden; defSize is its snapshot
		 * taken when switching to summary.
		 */
		Point size = new Point(0, 0);
		
		/** Size of the item while it was showing its crumb */
		Point defSize = new Point(0, 0);
		
		/**
		 * Creates a bread crumb items.
		 * 
		 * @param parent The parent of this composite
		 * @param crumb The actual bread crumb data
		 */
		CrumbItem(Composite parent, BreadCrumb crumb) {
			super(parent, SWT.FLAT);
			this.crumb = crumb;
			this.crumb.addUpdateHook(this);
			
			this.setBackground(parent.getBackground());
			this.setLayout(LAYOUT);
			
			arrow = new Label(this, SWT.NONE);
			arrow.setBackground(this.getBackground());
			arrow.setImage(IMG_NEXT);

			image = new Label(this, SWT.NONE);
			image.setBackground(this.getBackground());
			
			text = new Link (this, SWT.NONE);
			text.setBackground(this.getBackground());
			text.addSelectionListener(this);
			text.addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(TraverseEvent e) {
					// Tab passes through; left arrow becomes a previous-tab move except on the
					// main item; right arrow is blocked when the next item is the last, non-linked
					// one or this item is hidden, otherwise allowed if some visible default item
					// precedes the last.
					switch (e.detail) {
						case SWT.TRAVERSE_TAB_PREVIOUS:
						case SWT.TRAVERSE_TAB_NEXT:
							e.doit = true;
							break;
						case SWT.TRAVERSE_ARROW_PREVIOUS:							
							if (CrumbItem.this != mainCrumbItem) {
								e.detail = SWT.TRAVERSE_TAB_PREVIOUS;
								e.doit = true;
							}
							break;
						case SWT.TRAVERSE_ARROW_NEXT:
							int idx = itemsList.indexOf(CrumbItem.this) + 1;
							if (idx >= itemsList.size() - 1 || !CrumbItem.this.isVisible()) {
								// Next item will be the same or no next item
								break;
							}
							else {
								for (int i = 0; i < itemsList.size() - 1; i++) {
									CrumbItem item = itemsList.get(i);
									if (item.isVisible() && item.isDefault()) {
										e.detail = SWT.TRAVERSE_TAB_NEXT;
										e.doit = true;
										return;
									}
								}
							}
							break;
						default:
							break;
					}
				}
			});
			
			this.setToDefault();
		}
		
		/** {@inheritDoc} */
		@Override
		public void updateCrumb() {
			// Refreshes text, tooltip and icon, then adapts now if visible or waits for the item's
			// first paint; the finally removes that hook even if adaptCrumbs throws.
			if (this.isDisposed()) {
				return;
			}
			
			if (crumb.isLinked()) {
				this.text.setText("<a>" + crumb.getCrumbText() + "</a>");
			}
			else {
				this.text.setText(crumb.getCrumbText());
			}			
			this.text.setToolTipText(crumb.getCrumbToolTip());
			this.image.setImage(crumb.getCrumbImage());

			if (isVisible()) {
				// Show crumbs accordingly to updates
				BreadCrumbEditor.this.adaptCrumbs();
			}
			else {
				// Wait until first paint to reveal item if necessary
				PaintListener firstPaintHook = new PaintListener() {
					@Override
					public void paintControl(PaintEvent e) {
						try {
							// Show crumbs accordingly to updates
							BreadCrumbEditor.this.adaptCrumbs();
						}
						finally {
							CrumbItem.this.removePaintListener(this);
						}
					}
				};
				this.addPaintListener(firstPaintHook);
			}
		}

		void setToDefault() {
			boolean hadFocus = text.isFocusControl();
			
			arrow.setImage(IMG_NEXT);
			image.setImage(crumb.getCrumbImage());
			
			// Linked crumbs are wrapped in anchor markup so the Link renders them clickable and
			// fires selection; others appear as plain text.
			if (crumb.isLinked()) {
				this.text.setText("<a>" + crumb.getCrumbText() + "</a>");
			}
			else {
				this.text.setText(crumb.getCrumbText());
			}
			this.text.setToolTipText(crumb.getCrumbToolTip());
			
			// A focused link hands focus on to the next tab stop after its content changes.
			if (hadFocus) {
				this.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		}
		
		boolean isDefault() {
			// Any image other than IMG_VIEWS, null included, counts as default mode.
			return this.image.getImage() != IMG_VIEWS;
		}
		
		void setToSummary() {
			boolean hadFocus = text.isFocusControl();
			
			// Snapshots only when leaving default mode, so repeated calls keep the full width
			// rather than the summary width.
			if (this.isDefault()) {
				this.defSize = this.size;
			}
			
			arrow.setImage(IMG_OPEN);
			image.setImage(IMG_VIEWS);
			text.setText(I18n._s("<a>More...</a>"));
			text.setToolTipText(null);
			
			if (hadFocus) {
				this.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		}
		
		int getWidth() {
			// In summary mode reports the default-mode width, otherwise the last full measurement,
			// which is not zeroed for hidden items.
			return !this.isDefault() ? this.defSize.x : this.size.x;
		}
		
		void deactivate() {
			if (this.isDefault()) {
				// Strips link markup; has no effect in summary mode.
				text.setText(crumb.getCrumbText());
				text.setToolTipText(crumb.getCrumbToolTip());
			}
		}
		
		void showSummary() {
			if (itemsList.isEmpty()) {
				return;
			}
			
			final MenuManager mgr = new MenuManager();
			mgr.createContextMenu(this);
			
			// history ends as the crumb of the last item in the leading hidden run, or null when
			// the first tail item is visible, in which case only the main crumb is offered.
			BreadCrumb history = null;
			for (CrumbItem i : itemsList) {
				if (i.isVisible()) {
					break;
				}
				else {
					history = i.crumb;
				}
			}
			
			if (history == null) {
				mgr.add(new CrumbAction(mainCrumbItem.crumb));				
			}
			else {
				// When every item is hidden the current crumb heads the menu above a separator;
				// the getPrevious walk then lists older crumbs down to the main one.
				if (history == itemsList.get(itemsList.size() - 1).crumb) {
					mgr.add(new CrumbAction(history));
					mgr.add(new Separator());
					history = history.getPrevious();
				}
				
				while (history != null) {
					mgr.add(new CrumbAction(history));
					history = history.getPrevious();
				}
			}
			
			// Opens the menu below the item's bottom-left corner in display coordinates.
			mgr.getMenu().setLocation(this.toDisplay(0, this.getBounds().height));
			mgr.getMenu().setVisible(true);
		}
		
		/** {@inheritDoc} */
		@Override
		public Point computeSize(int hint, int hint2, boolean changed) {
			this.size = super.computeSize(hint, hint2, changed);

			// Hidden items report zero width but keep their height, so the row layout collapses
			// them while size still holds the full measurement.
			if (!this.isVisible()) {
				return new Point(0, size.y);
			}
			else {
				return size;
			}
		}
		
		/** {@inheritDoc} */
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// Default items select their crumb; the summary item opens the history menu instead.
			if (this.isDefault()) {
				crumb.crumbSelected();
			}
			else {
				this.showSummary();
			}
		}

		/** {@inheritDoc} */
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (this.isDefault()) {
				crumb.crumbSelected();
			}
			else {
				this.showSummary();
			}
		}
	}
	
	private class CrumbAction extends Action {
		BreadCrumb crumb;
		
		/**
		 * Creates an action that selects the given crumb.
		 * 
		 * @param crumb The actual bread crumb data
		 */
		CrumbAction(BreadCrumb crumb) {
			// Label, icon and tooltip come from the crumb; the same icon serves the enabled and
			// disabled states.
			super(crumb.getCrumbText());
			ImageDescriptor img = ImageDescriptor.createFromImage(crumb.getCrumbImage());
			this.setImageDescriptor(img);
			this.setDisabledImageDescriptor(img);
			this.setToolTipText(crumb.getCrumbToolTip());
			
			this.crumb = crumb;
		}
		
		/**{@inheritDoc} */
		@Override
		public void run() {
			crumb.crumbSelected();
		}
		
	}
}
