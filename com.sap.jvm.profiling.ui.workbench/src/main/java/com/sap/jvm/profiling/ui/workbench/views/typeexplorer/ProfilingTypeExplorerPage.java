package com.sap.jvm.profiling.ui.workbench.views.typeexplorer;

import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManager;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Tree based viewer for class, class loader and method type structures.
 */
public class ProfilingTypeExplorerPage extends Composite implements
		ITreeContentProvider, TreeListener, PaintListener,
		ISelectionChangedListener, IDoubleClickListener {

	/**
	 * Filter flag for property based information items (tree browsing)
	 */
	public final static int FLT_PROPS = 0x0001;
	
	/**
	 * Filter flag for class hierarchy information (super classes and
	 * interfaces)
	 */
	public final static int FLT_CLASSES = 0x0002;
	
	/**
	 * Filter flag for 'java.lang.Object' class objects
	 */
	public final static int FLT_CLASS_OBJ = 0x0004;
	
	/**
	 * Filter flag for static and instance class fields information elements
	 */
	public final static int FLT_CLASS_FIELDS = 0x0008;
	
	/**
	 * Filter flag for class object properties
	 */
	public final static int FLT_CLASS_PROPS = 0x0010;
	
	/**
	 * Filter flag for class loader information
	 */
	public final static int FLT_CL_LOADER = 0x0020;
	
	/**
	 * Filter flag for bootstrap class loader information
	 */
	public final static int FLT_CL_LOADER_BOOT= 0x0040;
	
	/**
	 * Filter flag for class loader properties
	 */
	public final static int FLT_CL_LOADER_PROPS = 0x0080;
	
	/**
	 * Filter flag for class loader URLs
	 */
	public final static int FLT_CL_LOADER_URLS = 0x0100;
	
	/**
	 * Filter flag for class loader parent hierarchy
	 */
	public final static int FLT_CL_LOADER_PARENTS = 0x0200;
		
	/**
	 * Filter flag for the class object of a class loader
	 */
	public final static int FLT_CL_LOADER_CLASSES = 0x10000;
	
	/**
	 * Filter flag for interface information
	 */
	public final static int FLT_INTERFACES = 0x0400;
	
	/**
	 * Filter flag for interface properties
	 */
	public final static int FLT_INTERFACE_PROPS = 0x0800;
	
	/**
	 * Filter flag for interface class loader information
	 */
	public final static int FLT_INTERFACE_CLOADER = 0x1000;

	/**
	 * Filter flag for method properties
	 */
	public final static int FLT_METOD_PROPS = 0x2000;

	/**
	 * Filter flag for showing internal IDs
	 */
	public final static int FLT_IDS = 0x4000;

	/**
	 * Filter flag for showing flat class view
	 */
	public final static int FLAT_VIEW = 0x8000;
	
	private TreeViewer structureTree;
	private Action copyAction;
	
	public ProfilingTypeExplorerPage(Composite parent) {
		super(parent, SWT.NONE);
		
		GridLayout l = new GridLayout();
		l.marginWidth = 0;
		l.marginHeight = 0;
		this.setLayout(l);

		// create items
		structureTree = new TreeViewer(this, SWT.NONE);
		structureTree.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		structureTree.addSelectionChangedListener(this);
		structureTree.setContentProvider(this);
		structureTree.setUseHashlookup(true);
		structureTree.addDoubleClickListener(this);
		structureTree.getTree().addTreeListener(this);
		structureTree.getTree().addPaintListener(this);
		structureTree.getTree().setHeaderVisible(false);
		structureTree.getTree().setLinesVisible(false);
		
		TreeColumn colValue = new TreeColumn(structureTree.getTree(), 540688);
		colValue.setResizable(true);
		colValue.setMoveable(false);
		colValue.pack();
		
		structureTree.setLabelProvider(new ProfilingTypeExplorerLabelProvider());
		
		// create copy action
		final Display display = parent.getShell().getDisplay();
		copyAction = new Action() {
			@Override
			public void run() {
				Tree tree = ProfilingTypeExplorerPage.this.structureTree.getTree();
				// With nothing selected the clipboard is left as it is.
				if (tree.getSelectionCount() == 0) {
					return;
				}
				
				Clipboard clipboard = new Clipboard(display);
				TextTransfer textTransfer = TextTransfer.getInstance();
				StringBuilder result = new StringBuilder();
				for (TreeItem t : tree.getSelection()) {
					result.append('\n');
					result.append(t.getText());
				}
				// Each item adds a leading newline, and the first one is dropped. For example,
				// items "A" and "B" give "A\nB".
				String s = result.substring(1).toString();
				// A single selected item with empty text would produce an empty string, and
				// nothing is copied in that case.
				if (s.length() == 0) {
					return;
				}
				clipboard.setContents(new Object[] {s}, new Transfer[] {textTransfer});
			}
		};
	}
	
	/** 
	 * Adds selection changed listener
	 *  
	 * @param listener the {@link ISelectionChangedListener}
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		structureTree.addSelectionChangedListener(listener);
	}
	
	/** 
	 * Removes selection changed listener
	 *  
	 * @param listener the {@link ISelectionChangedListener}
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		structureTree.removeSelectionChangedListener(listener);
	}
	
	/**
	 * @return <code>Action</code> object representing 'copy selection'.
	 */
	public Action getCopyAction() {
		return copyAction;
	}	
	
	/**
	 * A single-element array is reused as the viewer input, so getElements can cast the input to
	 * Object[]. The input is either this array or null.
	 */
	private final Object[] roots = new Object[1];
	private IWorkbenchPart usingPart;
	boolean adaptColumns;
	
	/**
	 * Sets the tree root node by given object
	 * 
	 * @param part
	 *            the workbench part using this page
	 * @param root
	 *            the root object to show in the tree, <code>null</code> to reset
	 */
	public void setRoot(IWorkbenchPart part, Object root) {
		usingPart = part;
		
		if (root == null) {
			// null == reset
			structureTree.setInput(null);
			roots[0] = null;

		} else {
			roots[0] = root;
			structureTree.setInput(roots);
		}
		
		// Level 2 shows the root together with its direct children.
		structureTree.expandToLevel(2);
		adaptColumnSizes();
	}
	
	/**
	 * @return <code>true</code> if this page shows the info of the given part
	 */
	public boolean isShowingPartInfo(IWorkbenchPart part) {
		return part == usingPart;
	}
	
	/**
	 * Request the children for an element.
	 * 
	 * @param parentElement
	 *            the parent element
	 * 
	 * @return an array of child elements
	 * 
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ClassObject) {
			ClassObject clazz = (ClassObject) parentElement;
			List<Object> itemList = new ArrayList<Object>();
			
			
			if (parentElement instanceof NonArrayClassObject) {
				NonArrayClassObject na_clazz = (NonArrayClassObject) parentElement;
				
				// Flat view lists all super classes and interfaces only
				if (showFlatClassView()) {
					// Flat view returns at once, so the class loader, the fields, the instance
					// size and the internal class and ID items below are all left out.
					return getAllClassesAndInterfaces(na_clazz);
				}
				
				// Include super class to item list
				if (showClasses() && na_clazz.getSuperClass() != null) {
					// A superclass that has no superclass of its own is the top of the hierarchy.
					// Only that entry is hidden by FLT_CLASS_OBJ, while deeper superclasses still
					// show.
					if (!filterObjectClass() || na_clazz.getSuperClass().getSuperClass() != null) {
						itemList.add(na_clazz.getSuperClass());
					}
				}

				// Include interfaces
				if (showInterfaces()) {
					for (int i = 0; i < na_clazz.getNrOfInterfaces(); i++) {
						itemList.add(na_clazz.getInterface(i));
					}
				}
				
				// Add the class loader
				if (!na_clazz.isPrimitive() && showClassLoader()
						&& (!na_clazz.getClassLoader().isBootstrapClassLoader() || !filterBootstrapClassLoader())
						&& (!na_clazz.isInterface() || !filterInterfaceClassLoader())) {
					itemList.add(na_clazz.getClassLoader());
				}

				// Insert properties (if required)
				if (showProps()) {
					// Insert static and instance fields, if needed
					if (showClassFields()) {
						List<Object> tmpList = new ArrayList<Object>();
						for (int i = 0; i < na_clazz.getNrOfStaticFields(); i++) {
							tmpList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/class_field.gif"),
									na_clazz.getStaticFieldName(i)));
						}
						
						// Each field group is added only when it has at least one field.
						if (tmpList.size() > 0) {
							itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/class_fields_static.gif"),
									I18n._s("Static Fields"), tmpList.toArray()));
						}
						
						tmpList = new ArrayList<Object>();
						for (int i = 0; i < na_clazz.getNrOfDeclaredInstanceFields(); i++) {
							tmpList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/class_field.gif"),
									na_clazz.getInstanceFieldName(i)));
						}
						
						if (tmpList.size() > 0) {
							itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/class_fields.gif"),
									I18n._s("Instance Fields"), tmpList.toArray()));
						}						
					}
					
					// Insert the instance size of the object
					itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("decorators/sum.gif"),
									I18n._s("{0} bytes", new Object[] {Integer.valueOf(na_clazz.getInstanceSize())})));

					// Check the finalize method
					if (na_clazz.hasFinalizer()) {
						itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/finalizer.gif"),
								I18n._s("Has Finalizer")));
					}
				}
			
			} else if (parentElement instanceof ArrayClassObject) {
				// An array class offers the base class representation
				itemList.add(((ArrayClassObject) parentElement).getBaseClass());
			}

			// This part also applies to array classes, which get the internal class and ID items
			// after their base class.
			if (showProps()) {
				// Insert a property item if the class is internal
				//
				if (clazz.isInternalClass()) {
					itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/internal_class.gif"),
							I18n._s("Internal Class")));
				}

				// Insert the ID
				//
				if (showIds()) {
					itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("decorators/id.gif"), String.valueOf(clazz
							.getId())));
				}
			}
			
			return itemList.toArray();
			
		} else if (parentElement instanceof ClassLoaderObject) {
			ClassLoaderObject clazzLoader = (ClassLoaderObject) parentElement;
			List<Object> itemList = new ArrayList<Object>();

			// Add parent loaders
			if (showClassLoaderParents() && clazzLoader.getNrOfParents() > 0) {
				for (int i = 0; i < clazzLoader.getNrOfParents(); i++) {
					itemList.add(clazzLoader.getParent(i));
				}
			}

			// The bootstrap loader's class object is never added.
			if (showClasses() && showClassLoaderClass() && !clazzLoader.isBootstrapClassLoader()) {
				itemList.add(clazzLoader.getClassObject());
			}

			if (showClassLoaderURLs() && clazzLoader.getNrOfURLs() > 0) {
				List<PropertyItem> urls = new ArrayList<PropertyItem>();
				for (int i = 0; i < clazzLoader.getNrOfURLs(); i++) {
					urls.add(new PropertyItem(ProfilingIconsPlugin.getImage("vm_monitor/url.gif"),
							clazzLoader.getURLString(i)));
				}
				
				// Insert the URLs into the item list
				itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("vm_monitor/url.gif"),
						I18n._s("URLs"), urls.toArray()));
			}

			// The loader ID needs properties, loader properties and IDs all switched on.
			if (showProps() && showClassLoaderProps() && showIds()) {
				// Insert the ID
				itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("decorators/id.gif"), String.valueOf(clazzLoader.getId())));
			}

			return itemList.toArray();

		} else if (parentElement instanceof MethodObject) {
			MethodObject method = (MethodObject) parentElement;
			List<Object> itemList = new ArrayList<Object>();

			if (showClasses()) {
				// Insert owner class of the method
				itemList.add(method.getMethodClass());
			}

			if (showProps() && showMethodProps()) {
				// Insert the method name
				itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/method_body.gif"), method.getName()));

				// Insert the method signature
				itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/method_signature.gif"), method.getSignature()));

				// Insert the return type
				itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/method_return_type.gif"), method.getReturnType()));

				// Indicate native methods
				if (method.isNative()) {
					itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("types/native_method.gif"), I18n._s("Native Method")));
				}

				// Insert ID
				if (showIds()) {
					itemList.add(new PropertyItem(ProfilingIconsPlugin.getImage("decorators/id.gif"),
							String.valueOf(method.getId())));
				}
			}			
			
			return itemList.toArray();
			
		} else if (parentElement instanceof PropertyItem) {
			// Return all children elements
			return ((PropertyItem) parentElement).children;
		}

		return null;
	}

	private Object[] getAllClassesAndInterfaces(NonArrayClassObject clazz) {
		Set<NonArrayClassObject> itemSet = findAllClassesAndInterfaces(clazz);
		
		NonArrayClassDelegate[] items = new NonArrayClassDelegate[itemSet.size()];
		int i = 0;
		for (NonArrayClassObject item : itemSet) {
			items[i++] = new NonArrayClassDelegate(item);			
		}
		
		// Sort item, interfaces on top, classes after, both alphabetically sorted
		Arrays.sort(items, new Comparator<NonArrayClassDelegate>() {
			public int compare(NonArrayClassDelegate o1, NonArrayClassDelegate o2) {
				
				if (o1.getClassObject().isInterface() && !o2.getClassObject().isInterface()) {
					return -1;
				}
				if (!o1.getClassObject().isInterface() && o2.getClassObject().isInterface()) {
					return 1;
				}
				
				return o1.getClassObject().getFullName().compareTo(o2.getClassObject().getFullName());
			}
		});
		
		return items;
	}

	private Set<NonArrayClassObject> findAllClassesAndInterfaces(NonArrayClassObject clazz) {
		HashSet<NonArrayClassObject> itemSet = new HashSet<NonArrayClassObject>();
		//Add super classes
		if (clazz.getSuperClass() != null) {
			itemSet.add(clazz.getSuperClass());
			// Collects superclasses and interfaces transitively, but not the class itself. The set
			// drops interfaces reached along several paths. Shared supertypes are still walked
			// again once per path. Recursion stops at types with no superclass and no interfaces.
			for (NonArrayClassObject item : findAllClassesAndInterfaces(clazz.getSuperClass())) {
				itemSet.add(item);
			}
		}
		
		//Add interfaces
		for (int i = 0; i < clazz.getNrOfInterfaces(); i++) {
			itemSet.add(clazz.getInterface(i));
			for (NonArrayClassObject item : findAllClassesAndInterfaces(clazz.getInterface(i))) {
				itemSet.add(item);
			}
		}
		
		return itemSet;
	}

	/**
	 * 
	 * @param element
	 *            Element whose parent should be calculated
	 * 
	 * @return Parent element
	 *  
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Returns if given element has children elements
	 * 
	 * @param element
	 * 
	 * @return <code>true</code> if given element has children elements
	 * 
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element) {		
		// Builds the full child list, including image lookups, only to test for emptiness. Unknown
		// element types give null and count as leaves.
		Object[] children = getChildren(element);
		return  children != null && children.length > 0;
	}

	/**
	 * Returns the elements to display in the viewer when its input is set to
	 * the given element. The elements returned from the content provider become
	 * the children of the element.
	 * 
	 * @param inputElement
	 *            the input element
	 * 
	 * @return an array of elements to display in UI
	 * 
	 * @see ITreeContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The input is either the roots array or null after a reset, and null is passed back
		// unchanged.
		return (Object[]) inputElement;
	}

	/**
	 * Called when the viewer input changes; nothing to do here.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// no operation
	}

	/**
	 * @when a paint action has been performed
	 * 
	 * @see PaintListener#paintControl(PaintEvent)
	 */
	public void paintControl(PaintEvent arg0) {
		// Column packing is deferred from the expand and collapse events to the next paint, so it
		// measures the items present once the change has been drawn.
		if (adaptColumns) {
			adaptColumnSizes();
			adaptColumns = false;
		}
	}

	/**
	 * @when a tree item has been collapsed
	 * 
	 * @see TreeListener#treeCollapsed(TreeEvent)
	 */
	public void treeCollapsed(TreeEvent arg0) {
		adaptColumns = true;
	}

	/**
	 * @when a tree item has been expanded
	 * 
	 * @see TreeListener#treeExpanded(TreeEvent)
	 */
	public void treeExpanded(TreeEvent arg0) {
		adaptColumns = true;
	}

	private void adaptColumnSizes() {
		// fit the tree columns to their content
		for (TreeColumn col : structureTree.getTree().getColumns()) {
			col.pack();
		}		
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		Object selection = ((IStructuredSelection) structureTree.getSelection()).getFirstElement();

		// Enabled for classes, methods and non-bootstrap class loaders. It is disabled for
		// property items, flat view wrappers and an empty selection.
		if (actLinkToEditor != null) {
			if (selection != null) {
				actLinkToEditor.setEnabled(selection instanceof ClassObject || selection instanceof MethodObject
						|| (selection instanceof ClassLoaderObject && !((ClassLoaderObject) selection)
								.isBootstrapClassLoader()));
			} else {
				actLinkToEditor.setEnabled(false);
			}
		}

	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Runs only when enabled, so a double click follows the same rules as the selection
		// listener.
		if (actLinkToEditor != null && actLinkToEditor.isEnabled()) {
			actLinkToEditor.run();
		}
	}

	
	/**
	 * Tree node for a plain text line, with an optional image and optional children. A node made
	 * with no children array has null children, so getChildren returns null for it and it shows as
	 * a leaf.
	 */
	static class PropertyItem {
		Image image;
		String text;
		Object[] children;
		
		/**
		 * Constructs property item with given image (display), text, and
		 * children elements.
		 * 
		 * @param img
		 *            an <code>Image</code> object
		 * @param text
		 *            representing text for this item
		 * 
		 * @param children
		 *            representing possible children elements of this item
		 */
		public PropertyItem(Image img, String text, Object[] children) {
			this(img, text);
			this.children = children;
		}
		
		
		/**
		 * Constructs property item with given image (display) and text.
		 * 
		 * @param img
		 *            an <code>Image</code> object
		 * @param text
		 *            representing text for this item
		 */
		public PropertyItem(Image img, String text) {
			image = img;
			// A null text becomes "<???>", so the label and the copy action always get a string.
			this.text = text == null? "<???>" : text;
		}
		
	}
	
	/**
	 * Expands all tree elements to maximum depth.
	 */
	public void expandAll() {
		structureTree.expandAll();
		adaptColumnSizes();
	}

	/**
	 * Collapse the tree to root level but show root, current filter settings
	 * are used.
	 */
	public void collapseAll() {
		try {
			// Redraw is turned back on in finally, so the tree keeps painting even if a step
			// throws.
			structureTree.getTree().setRedraw(false);

			structureTree.collapseAll();
			structureTree.expandToLevel(2);

			adaptColumnSizes();
			
		} finally {
			structureTree.getTree().setRedraw(true);			
		}
	}
	
	/**
	 * Expand and show all class loaders.
	 */
	public void expandAllClassLoaders() {
		try {
			// getItem(0) below needs at least one item. An empty tree is left untouched.
			if (structureTree.getTree().getItemCount() > 0) {
				structureTree.getTree().setRedraw(false);

				// Set directly to hide everything without a refresh. resetFilter then clears only
				// the listed bits and refreshes once.
				filterMask = 0xFFFFFF;
				resetFilter(FLT_CLASSES | FLT_CL_LOADER | FLT_CL_LOADER_BOOT | FLT_CL_LOADER_PROPS | FLT_CL_LOADER_URLS
						| FLT_CL_LOADER_PARENTS | FLT_INTERFACES | FLT_INTERFACE_CLOADER | FLT_CL_LOADER_CLASSES);

				// Expand all nodes
				structureTree.expandAll();

				// Remove tree listener and close property items opened on expand all
				structureTree.getTree().removeTreeListener(this);
				closeNonRelevantNodes(structureTree.getTree().getItem(0));
				structureTree.getTree().addTreeListener(this);

				adaptColumnSizes();
			}
			
		} finally {
			structureTree.getTree().setRedraw(true);			
		}
	}

	private void closeNonRelevantNodes(TreeItem item) {
		// An expanded property node is collapsed and its subtree is not visited. All other nodes
		// are searched recursively.
		if (item.getData() instanceof PropertyItem && item.getExpanded()) {
			item.setExpanded(false);

		} else {
			// Move recursively down through tree
			for (TreeItem i : item.getItems()) {
				closeNonRelevantNodes(i);
			}
		}		
	}

	/**
	 * Expand and show all classes.
	 */
	public void expandAllClasses() {
		filterMask = 0xFFFFFF;
		// FLAT_VIEW is cleared along with the class filters, so the classes are shown as the
		// nested hierarchy.
		resetFilter(FLT_CLASSES | FLT_CLASS_OBJ | FLT_INTERFACES | FLAT_VIEW);

		// Expand all nodes
		structureTree.expandAll();
		adaptColumnSizes();
	}

	public void expandAllClassesFlat() {
		filterMask = 0xFFFFFF;
		// FLAT_VIEW stays set from the full mask, so the class node lists all its supertypes as
		// one flat, sorted list.
		resetFilter(FLT_CLASSES | FLT_CLASS_OBJ | FLT_INTERFACES);
		
		// Expand all nodes
		structureTree.expandAll();
		adaptColumnSizes();
	}
	
	/**
	 * Applies the given filters and shows the tree collapsed to the first
	 * level below the root.
	 */
	public void expandCustomView(int filters) {
		try {
			structureTree.getTree().setRedraw(false);
			
			// The viewer is refreshed only when the mask actually changes. The collapse to level 2
			// happens every time.
			if (filterMask != filters) {
				filterMask = filters;
				
				// Adapt filters
				structureTree.refresh();
			}

			structureTree.collapseAll();
			structureTree.expandToLevel(2);
			
		} finally {
			structureTree.getTree().setRedraw(true);			
		}
	}
	
	private Action actLinkToEditor;
	
	/**
	 * Creates if required and returns the <code>Action</code> for linking this
	 * tree to Java source editor
	 * 
	 * @return the {@link Action} item
	 */
	public Action getLinkToEditorAction() {
		// Outside the plugin runtime there is no action, and this returns null. For that reason,
		// selectionChanged and doubleClick check for null.
		if (!ProfilingRuntime.getRuntime().getRuntimeId().equals("PLUGIN_RUNTIME_ID")) {
			return null;
		}

		// The manager is captured only when the action is first created. Later calls reuse that
		// action and ignore the current manager.
		final ProfilingSourceLookupManager sourceManager = ProfilingRuntime.getRuntime().getSourceLookupManager();
		
		if (actLinkToEditor == null) {
			actLinkToEditor = new Action(I18n._ts(I18n.TextType.XMIT, "&Link to Editor..."),
					ProfilingIconsPlugin.getImageDescriptor("navigation/link_to.gif")) {
				@Override
				public void run() {
					Object selection = ((IStructuredSelection) structureTree.getSelection()).getFirstElement();
					
					if (sourceManager != null) {
						Configuration configuration = ProfilingViewUtils.getConfiguration(usingPart);
						// Array classes link to their base class. Primitive classes are skipped
						// without any message, even though the action was enabled for them.
						if (selection instanceof ArrayClassObject) {
							sourceManager.linkToClass(configuration, ((ArrayClassObject) selection).getBaseClass());
							
						} else if (selection instanceof NonArrayClassObject) {
							NonArrayClassObject clazz = (NonArrayClassObject) selection;
							if (!clazz.isPrimitive()) {
								sourceManager.linkToClass(configuration, clazz);
							}
							
						} else if (selection instanceof ClassLoaderObject) {
							ClassLoaderObject cl = (ClassLoaderObject) selection;
							sourceManager.linkToClass(configuration, cl.getClassObject());
							
						} else if (selection instanceof MethodObject) {
							sourceManager.linkToMethod(configuration, (MethodObject) selection);
						}
					}
				}
			};
			actLinkToEditor.setEnabled(false);
			actLinkToEditor.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/link_to_disabled.gif"));

		}
		return actLinkToEditor;
	}

	// Filter masks

	private int filterMask = 0x0000;

	/**
	 * Overwrite actual used filters.
	 * 
	 * @param filterMask filter mask to set
	 */
	public void setFilters(int filterMask) {
		this.filterMask = filterMask;
		structureTree.refresh();
	}
	
	/**
	 * Adds filter to current set of filters.
	 * 
	 * @param filter
	 *            filter to add
	 */
	public void setFilter(int filter) {
		filterMask |= filter;
		structureTree.refresh();
	}
	
	/**
	 * Removes filter from current set of filters.
	 * 
	 * @param filter
	 *            filter to remove
	 */
	public void resetFilter(int filter) {
		filterMask &= ~filter;
		structureTree.refresh();
	}
	
	/**
	 * Returns current filter mask of class browser.
	 * 
	 * @return current filter mask
	 */
	public int getFilters() {
		return filterMask;
	}

	/**
	 * For most flags a set bit hides the item, and a mask of 0 shows everything. The filter...
	 * helpers and showFlatClassView instead return true when their bit is set.
	 */
	private boolean showIds() {
		return (filterMask & FLT_IDS) == 0;
	}

	private boolean showProps() {
		return (filterMask & FLT_PROPS) == 0;
	}
	
	private boolean showClasses() {
		return (filterMask & FLT_CLASSES) == 0;
	}

	private boolean showMethodProps() {
		return (filterMask & FLT_METOD_PROPS) == 0;
	}
	
	private boolean showClassLoaderClass() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_CL_LOADER_CLASSES) == 0;
	}

	private boolean showClassLoaderParents() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_CL_LOADER_PARENTS) == 0;
	}

	private boolean showClassLoaderURLs() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_CL_LOADER_URLS) == 0;
	}

	private boolean showClassLoaderProps() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_CL_LOADER_PROPS) == 0;
	}

	private boolean showClassLoader() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_CL_LOADER) == 0;
	}

	private boolean showInterfaces() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_INTERFACES) == 0;
	}

	private boolean showClassFields() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_CLASS_FIELDS) == 0;
	}

	private boolean filterBootstrapClassLoader() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_CL_LOADER_BOOT) != 0;
	}

	private boolean filterInterfaceClassLoader() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_INTERFACE_CLOADER) != 0;
	}
	
	private boolean filterObjectClass() {
		return (filterMask & ProfilingTypeExplorerPage.FLT_CLASS_OBJ) != 0;
	}

	private boolean showFlatClassView() {
		return (filterMask & ProfilingTypeExplorerPage.FLAT_VIEW) != 0;
	}
	
	/**
	 * Wraps a class shown in the flat view. Because the wrapper is not a ClassObject, getChildren
	 * returns null for it, so flat entries are never expandable. The selection listener also
	 * leaves "Link to Editor" disabled for it.
	 */
	static class NonArrayClassDelegate {
		private NonArrayClassObject owner;

		NonArrayClassDelegate(NonArrayClassObject owner) {
			this.owner = owner;
		}
		
		NonArrayClassObject getClassObject() {
			return owner;
		}
	}
	
}
