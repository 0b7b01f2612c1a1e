/*
 * Builds and drives the content of a properties dialog that shows a method, a type or a class
 * loader from a profiling session, with links that jump between related items. showItem is the
 * single entry point for rendering: it records the item in a back/forward history, clears the info
 * section and hands off to setMethodInfo, setClassInfo or setClassLoaderInfo. The inner
 * ResolvedType turns a loader, a class or a signature string into a display name, a tooltip name
 * and a Runnable that navigates to it. The history is a list plus an index shared by the toolbar
 * actions, their drop-down menus and the link Runnables. createContents must run first, because
 * showItem relies on the dialog, the info section and the back/forward actions that it sets up.
 */
package com.sap.jvm.profiling.ui.workbench.views.typeexplorer;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.core.type.PrimitiveClassObject;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.properties.dialog.ProfilingPropertiesDialog;
import com.sap.jvm.profiling.ui.properties.dialog.PropertiesDialogContentHandler;
import com.sap.jvm.profiling.ui.properties.dialog.PropertiesInfoSection;
import com.sap.jvm.profiling.ui.viewer.LinkTree;
import com.sap.jvm.profiling.ui.viewer.ToolBar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

public class PropertiesDialogHandlerImpl implements PropertiesDialogContentHandler{


	/**
	 * Used only to look up class objects by full name when resolving parameter and return type
	 * strings.
	 */
	private ProfilingSession session; 
	
	private PropertiesInfoSection infoSection;

	private ProfilingPropertiesDialog dialog;
	
	/**
	 * The item currently shown; it is what markForHistory appends, so it must be assigned before
	 * marking.
	 */
	private Object item;
	
    /**
     * Visited items in navigation order; entries after historyPointer are the forward history.
     */
    private List<Object> actionHistory=new ArrayList<Object>();
    
    /**
     * Index of the shown entry in actionHistory, -1 while the history is empty; after the first
     * showItem it is 0.
     */
    private int historyPointer=-1;
    
    private Action back,foreward;
	
	
	/**
	 * Display data for one link target: name is the short label, fullName the tooltip, and action
	 * navigates to the target as a fresh step, dropping any forward history first so the new item
	 * is appended right after the current one.
	 */
	private class ResolvedType{
		String name, fullName;
		
		ClassObject clazz;
		
		ClassLoaderObject clazzLoader;
		
		Runnable action;
		
		boolean unresolved;
		
		boolean primitive;
		
		/**
		 * A blank trimmed loader name falls back to the display name; the tooltip uses the
		 * loader's class name when the loader has a class object.
		 */
		ResolvedType(ClassLoaderObject clazzLoader){
			this.clazzLoader=clazzLoader;
			this.name=clazzLoader.getName().trim();
			if (clazzLoader.getClassObject()==null) {
				this.fullName=clazzLoader.getDisplayName();	
			}
			else {
				this.fullName=clazzLoader.getClassObject().getFullName();
			}
			if (name.length()==0) name=clazzLoader.getDisplayName();	
			action=new Runnable(){
				public void run() {
					clearForwardHistory();
					showItem(clazzLoader,true);
				}
			};
		}
		ResolvedType(ClassObject clazz){
			this.name=clazz.getName();
			this.fullName=clazz.getFullName();
			this.clazz=clazz;
			action=new Runnable(){
				public void run() {
					clearForwardHistory();
					showItem(clazz,true);
				}
			};
		}
		/**
		 * Resolves one type from a method signature string; a spec containing a dot is treated as
		 * a class name, anything else as a primitive. For "java.lang.String[]" the lookup uses
		 * "java.lang.String" and the "[]" suffix is appended to both names, giving the label
		 * "String[]" if the class is found.
		 */
		ResolvedType(String spec){
			int idx;
			
			if (spec.indexOf('.')!=-1) {
				String type=spec.trim();
				String suffix="";
				idx=type.indexOf('[');
				if (idx!=-1) {
					type=spec.substring(0,idx);
					suffix=spec.substring(idx);
				}
				// Only an exact full-name match is accepted among the candidates; the first such
				// match wins.
				ClassObject[] result = session.getMatchingFullClassNames(type);
				for (ClassObject cl : result) {
					if (cl.getFullName().equals(type)) {
						clazz=cl;
						fullName=clazz.getFullName()+suffix;
						name=clazz.getName()+suffix;
						action=new Runnable(){
							public void run() {
								clearForwardHistory();
								showItem(clazz,true);
								}
							};
						break;
					}
				}
				// No class found: the link is shown as plain text, labelled with the part after
				// the last dot, so "com.x.Foo" becomes "Foo".
				if (clazz==null) {
					fullName=spec.trim();
					idx=fullName.lastIndexOf('.');
					name=(idx>0)? fullName.substring(idx+1) : fullName; 
					unresolved=true;
				}
			}
			else {
				fullName=name=spec.trim();
				primitive=true;				
			}
		}
	}
	
	/**
	 * A MethodLocation is unwrapped to its method, so the dialog always starts on a method rather
	 * than a location.
	 */
	public PropertiesDialogHandlerImpl(Object item,ProfilingSession session){
		if (item instanceof MethodLocation) {
			this.item=((MethodLocation)item).getMethod();
		}
		else {
			this.item=item;
		}
		this.session=session;
	}
	
	/**
	 * The toolbar is filled before the first showItem because showItem ends with updateToolbar,
	 * which needs the back and forward actions to exist.
	 */
	public void createContents(IToolBarManager toolbar, PropertiesInfoSection infoSection, ProfilingPropertiesDialog dialog) {
		this.infoSection=infoSection;
		this.dialog=dialog;
		fillToolBar(toolbar);
		showItem(item,true);
	}

	public void copyToClipBoard() {
		infoSection.copyToClipBoard();
	}
	
	/**
	 * Drops all visited items so the history holds no references after the dialog closes.
	 */
	public void dispose(){
		clearHistory();
		
	}

    /**
     * Appends the current item and advances the pointer; callers clear forward entries first, so
     * the new entry lands at index historyPointer.
     */
    private void markForHistory(){
    	actionHistory.add(item);
    	historyPointer++;
    	
    }
    
    /**
     * Back needs an entry before the pointer, so it is disabled on the first item (pointer 0).
     */
    private boolean canBack(){
    	return !actionHistory.isEmpty() && historyPointer>0;		
    }
    
    /**
     * Forward is possible while the pointer is not on the last entry; e.g. size 3 and pointer 1
     * allows it.
     */
    private boolean canForward(){
    	return !actionHistory.isEmpty() && historyPointer+1<actionHistory.size();
    }
    
    
    /**
     * Moves the pointer without marking, so going back does not append a new history entry.
     */
    public void goBack(){
    	if (canBack()) {
        	historyPointer--;
        	showItem(actionHistory.get(historyPointer),false);    		
    	}
    }

    public void goForward(){
    	if (canForward()) {
        	historyPointer++;
        	showItem(actionHistory.get(historyPointer),false);
    	}
    }
    
    /**
     * Cuts off every entry after the pointer; with entries A,B,C and pointer 0, B and C are
     * removed before a new item is appended.
     */
    private void clearForwardHistory(){
    	if (canForward()) {
        	actionHistory.subList(historyPointer+1,actionHistory.size()).clear();    		
    	}
    }
    
    private void clearHistory(){
    	actionHistory.clear();
    	historyPointer=-1;
    	
    }
    
	/**
	 * Renders an item; markHistory is true for new navigation and false when revisiting an entry
	 * from the history.
	 */
	private void showItem(Object newItem,boolean markHistory) {
		item = newItem;
		if (markHistory)
			markForHistory();

		// The section stays hidden while its lines are rebuilt and is shown again once the content
		// is complete.
		infoSection.setVisible(false);
		if (newItem instanceof MethodObject) {
			infoSection.clear();
			setMethodInfo(infoSection, (MethodObject) newItem);
		} else if (newItem instanceof ClassObject) {
			if (!(newItem instanceof ArrayClassObject)) {
				infoSection.clear();
				setClassInfo(infoSection, (ClassObject) newItem);
			} else {
				// Modify input, if input is an array type.
				infoSection.clear();
				// Array types are displayed through their base class, while history and item keep
				// the array object itself.
				setClassInfo(infoSection, ((ArrayClassObject) newItem).getBaseClass());
			}
		} else if (newItem instanceof ClassLoaderObject) {
			infoSection.clear();
			setClassLoaderInfo(infoSection, (ClassLoaderObject) newItem);
		}

		infoSection.setVisible(true);
		
		// Refreshes back/forward enablement after every change to the pointer or list.
		updateToolbar();
	}
	
	private void updateToolbar(){
		back.setEnabled(canBack());
		foreward.setEnabled(canForward());
	}
	
	/**
	 * Fills the section for a class loader: the loader's own class, its URLs, its dependencies and
	 * a tree of its parent loaders.
	 */
	private void setClassLoaderInfo(PropertiesInfoSection info, ClassLoaderObject data) {
		dialog.setTitleImage(ProfilingIconsPlugin.getImage("profiling/class_loader_wiz.png"));
		dialog.setTitle(I18n._ts(TextType.XGRP, "Class Loader Properties"));
		dialog.setMessage(I18n._s("View the detailed class loader info and navigate by using the links. "));
		ResolvedType clType = null;
		if (data.getClassObject() != null) {
			clType = new ResolvedType(data.getClassObject());
		}
		// The bootstrap loader gets a fixed localized label instead of a resolved name.
		if (data.isBootstrapClassLoader()) {
			info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/classloader_label.png"),
			I18n._ts(TextType.XGRP, "Bootstrap"));
		} else {
			ResolvedType clLoaderType = new ResolvedType(data);
			info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/classloader_label.png"), clLoaderType.name);
		}

		if (clType != null) {
			info.appendHeaderLine(I18n._ts(TextType.XFLD, "Class"));
			info.appendInfoLinkLine(getNodeImage(clType.clazz), clType.name, clType.fullName, clType.action);
		}

		if (data.getNrOfURLs() > 0) {
			info.appendHeaderLine(I18n._ts(TextType.XFLD, "URLs"));
			for (int i = 0; i < data.getNrOfURLs(); i++) {
				info.appendInfoLine(null, data.getURLString(i));
			}
		}

		if (data.getNrOfDependencies() > 0) {
			info.appendHeaderLine(I18n._ts(TextType.XFLD, "Dependencies"));
			for (int i = 0; i < data.getNrOfDependencies(); i++) {
				info.appendInfoLine(null, data.getDependency(i));
			}
		}

		info.appendHeaderLine(I18n._ts(TextType.XFLD, "Hierarchy"));

		// Small hierarchies are built eagerly with expand/collapse buttons; from 500 nodes on, a
		// virtual tree fills items only as they are displayed, and no expand/collapse buttons are
		// added.
		if (getNodesCount(data) < 500) {
			ToolBar toolbar = info.appendToolBar(5, false);
			LinkTree clHierarchyTree = info.appendInfoLinkTree(false);
			final LinkTree finalTree = clHierarchyTree;
			toolbar.add(new Action(I18n._ts(TextType.XMIT, "Expand All"), ProfilingIconsPlugin
					.getImageDescriptor("navigation/expand.gif")) {
				public void run() {
					finalTree.expandAll();
				}
			});
			toolbar.add(new Action(I18n._ts(TextType.XMIT, "Collapse All"), ProfilingIconsPlugin
					.getImageDescriptor("navigation/collapse.gif")) {
				public void run() {
					finalTree.collapseAll();
				}
			});
			createClassLoaderHierarchy(finalTree, null, data);
		} else {
			LinkTree clHierarchyTree = info.appendInfoLinkTree(true);
			createVirtualClassLoaderHierarchy(clHierarchyTree, null, data);
			// Selects and reveals the first top-level item so the lazily filled tree materializes
			// its first row.
			if (clHierarchyTree.getTreeControl().getItemCount() > 0) {
				TreeItem i = clHierarchyTree.getTreeControl().getItems()[0];
				clHierarchyTree.getTreeControl().setSelection(i);
				clHierarchyTree.getTreeControl().showSelection();
				clHierarchyTree.getTreeControl().layout();
			}
		}
		info.refresh();
	}

	/**
	 * Counts all parent links below a loader recursively, bootstrap counting 0. A loader with two
	 * parents that each have one further parent yields 2 + 1 + 1 = 4. Shared ancestors are counted
	 * once per path.
	 */
	private long getNodesCount(ClassLoaderObject cl) {
		if (cl.isBootstrapClassLoader())
			return 0;
		long count = cl.getNrOfParents();
		for (int i = 0; i < cl.getNrOfParents(); i++) {
			count += getNodesCount(cl.getParent(i));
		}
		return count;
	}
	
	/**
	 * Builds the parent-loader tree lazily: each item's data holds the array of loaders for its
	 * children, and SWT.SetData fills an item from its parent's array at the event index.
	 */
	private void createVirtualClassLoaderHierarchy(final LinkTree tree, TreeItem parent, final ClassLoaderObject data) {
		tree.getTreeControl().addListener(SWT.SetData, new Listener() {

			public void handleEvent(Event event) {
				// set data for children items
				TreeItem node = (TreeItem) event.item;
				TreeItem parentItem = node.getParentItem();
				ClassLoaderObject[] loaders;
				// Top-level items read from the array stored on the tree control itself and are
				// expanded when filled.
				if (parentItem == null) {
					loaders = (ClassLoaderObject[]) tree.getTreeControl().getData();
					node.setExpanded(true);
				} else {
					loaders = (ClassLoaderObject[]) parentItem.getData();
				}
					
				ClassLoaderObject loader = loaders[event.index];
				ResolvedType clType = new ResolvedType(loader);
				
				node.setText(clType.name);
				node.setImage(getNodeImage(clType.clazzLoader));
				node.setData("action", clType.action);
				tree.setTooltip(node, clType.fullName);
				
				// Only non-bootstrap loaders get child items; the bootstrap node stays a leaf.
				if (!loader.isBootstrapClassLoader()) {
					ClassLoaderObject[] parents = new ClassLoaderObject[loader.getNrOfParents()];
					for (int i = 0; i < parents.length; i++) {
						parents[i] = loader.getParent(i);
					}
					node.setData(parents);
					node.setItemCount(parents.length);
				}
			}
			
		});
		// Seeds the root level with the inspected loader's parents; setting the item count is what
		// triggers the SetData callbacks.
		ClassLoaderObject[] classLoaders = new ClassLoaderObject[data.getNrOfParents()];
		for (int i = 0; i < data.getNrOfParents(); i++) {
			classLoaders[i] = data.getParent(i);
		}
		tree.getTreeControl().setData(classLoaders);
		tree.getTreeControl().setItemCount(classLoaders.length);
	}


	/**
	 * Eagerly builds one tree item per parent loader and recurses into that parent, so the whole
	 * ancestry is created up front.
	 */
	private void createClassLoaderHierarchy(LinkTree tree, TreeItem parent, 
			ClassLoaderObject data) {
		for (int i = 0; i < data.getNrOfParents(); i++) {
			ResolvedType clType=new ResolvedType(data.getParent(i));
			
			
			TreeItem node;
			if (parent == null)
				node = new TreeItem(tree.getTreeControl(), SWT.NONE);
			else
				node = new TreeItem(parent, SWT.NONE);
			
			node.setText(clType.name);
			node.setImage(getNodeImage(clType.clazzLoader));
			// The item's data is the navigation Runnable, which the link tree runs when the item
			// is followed.
			node.setData(clType.action);
			
			tree.setTooltip(node, clType.fullName);
			
			createClassLoaderHierarchy(tree, node, data.getParent(i));
		}
	}

	/**
	 * Fills the section for a type: internal and primitive types get only a short header, other
	 * classes get package, loader, instance size and a supertype tree.
	 */
	private void setClassInfo(PropertiesInfoSection info, ClassObject clazz) {
		dialog.setTitleImage(ProfilingIconsPlugin.getImage("profiling/type_wiz.png"));
		dialog.setTitle(I18n._ts(TextType.XGRP, "Type Properties"));
		dialog.setMessage(I18n._s("View the detailed type info and navigate by using the links. "));
		if (clazz.isInternalClass()) {
			info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/primitive_label.png"), clazz.getName());
			info.appendHeaderLine(I18n._ts(TextType.XFLD, "Internal class"));
		} else 	if (clazz.isPrimitive()) {
			info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/primitive_label.png"), clazz.getName());
			info.appendHeaderLine(I18n._ts(TextType.XFLD, "Size"));
			info.appendInfoLine(ProfilingIconsPlugin.getImage("decorators/sum.gif"), String.valueOf(((PrimitiveClassObject)clazz).getInstanceSize()));
		} else {
			// Reached only for non-internal, non-primitive classes; array inputs were already
			// replaced by their base class in showItem.
			NonArrayClassObject realClass = (NonArrayClassObject) clazz;
			// Header icon priority: interface first, then annotation, then enum, otherwise a plain
			// class.
			if (realClass.isInterface()) {
				info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/interface_label.png"), clazz.getName());
			} else {
				if (realClass.isAnnotation()) {
					info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/annotation_label.png"), clazz.getName());
				} else {
					if (realClass.isEnum()) {
						info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/enum_label.png"), clazz.getName());
					} else {
						info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/class_label.png"), clazz.getName());
					}
				}
			}

			info.appendHeaderLine(I18n._ts(TextType.XFLD, "Package"));
			info.appendInfoLine(ProfilingIconsPlugin.getImage("types/package.gif"),clazz.getPackageName());

			if (clazz.getClassLoader() != null) {
				info.appendHeaderLine(I18n._ts(TextType.XFLD, "Class Loader"));
				ResolvedType clType = new ResolvedType(clazz.getClassLoader()); 
				
				info.appendInfoLinkLine(getNodeImage(clazz.getClassLoader()), clType.name, clType.fullName,clType.action);
			}

			info.appendHeaderLine(I18n._ts(TextType.XFLD, "Instance Size"));
			info.appendInfoLine(ProfilingIconsPlugin.getImage("decorators/sum.gif"), DataFormatter.getNrOfBytesText(realClass.getInstanceSize()));

			info.appendHeaderLine(I18n._ts(TextType.XFLD, "Hierarchy"));
			// A non-null message means there is no supertype to show, and the message replaces the
			// tree.
			String message = checkTypeHierarchy(realClass);
			

			if (message != null) {
				info.appendInfoLine(null,message);
			} else {
				ToolBar toolbar = info.appendToolBar(5, false);
				LinkTree classHierarchyTree = info.appendInfoLinkTree(false);
				createClassHierarchy(classHierarchyTree, null, realClass);
				final LinkTree finalTree = classHierarchyTree;
				// Add tool items
				toolbar.add(new Action(I18n._ts(TextType.XMIT, "Expand All"), ProfilingIconsPlugin
						.getImageDescriptor("navigation/expand.gif")) {
					public void run() {
						finalTree.expandAll();
					}
				});
				toolbar.add(new Action(I18n._ts(TextType.XMIT, "Collapse All"), ProfilingIconsPlugin
						.getImageDescriptor("navigation/collapse.gif")) {
					public void run() {
						finalTree.collapseAll();
					}
				});
			}
			info.refresh();
		}
	}


	/**
	 * Returns a localized explanation when the type has no displayable superclass and no
	 * interfaces, otherwise null. Object as the superclass of an interface does not count, because
	 * getSuperClass hides it.
	 */
	private String checkTypeHierarchy(NonArrayClassObject clazz) {
		if (getSuperClass(clazz)==null && clazz.getNrOfInterfaces() == 0) {
			if (clazz.isInterface()) {
				return I18n._s("This interface does not extend any other interface.");
			}
			return I18n._s("There is neither any interfaces implemented nor a super class extended.");
		}
		return null;
	}

	/**
	 * Adds the interfaces of a type first and then its superclass as children of parent, or as
	 * roots when parent is null, recursing into each to show the full supertype graph.
	 */
	private void createClassHierarchy(LinkTree tree, TreeItem parent, 
			NonArrayClassObject clazz) {
		int i = 0;
		for (; i < clazz.getNrOfInterfaces(); i++) {
			ResolvedType clType=new ResolvedType(clazz.getInterface(i));
			
			
			TreeItem node;
			if (parent == null)
				node = new TreeItem(tree.getTreeControl(), SWT.NONE);
			else
				node = new TreeItem(parent, SWT.NONE);
			
			node.setText(clType.name);
			node.setImage(getNodeImage(clType.clazz));
			node.setData(clType.action);
			
			tree.setTooltip(node, clType.fullName);
			
			NonArrayClassObject interfaceDef = clazz.getInterface(i);
			if (interfaceDef != null) {
				createClassHierarchy(tree, node, (NonArrayClassObject)clType.clazz);
			}
		}
		// The filtered superclass decides whether a node is added, so interfaces do not show
		// java.lang.Object.
		NonArrayClassObject superClass = getSuperClass(clazz);
		if (superClass != null) {
			ResolvedType clType = new ResolvedType(clazz.getSuperClass());
			TreeItem node;
			if (parent == null)
				node = new TreeItem(tree.getTreeControl(), SWT.NONE);
			else
				node = new TreeItem(parent, SWT.NONE);
			
			node.setText(clType.name);
			node.setImage(getNodeImage(clType.clazz));
			node.setData(clType.action);
			
			tree.setTooltip(node, clType.fullName);

			if (clType.clazz.getSuperClass() != null) {
				createClassHierarchy(tree, node, (NonArrayClassObject)clType.clazz);
			}
		}
	}

   /**
    * Returns the superclass except when it is java.lang.Object and the type is an interface, in
    * which case null is returned.
    */
   private NonArrayClassObject getSuperClass(NonArrayClassObject clazz){
    	NonArrayClassObject superClass = clazz.getSuperClass();
		if (superClass != null) {
			//is interface and extends object => no output
			if (superClass.getFullName().equals("java.lang.Object") && clazz.isInterface()) //$NON-NLS-1$
				return null;

			return superClass;
		}
		return null;
    	
    }
    
    /**
     * Fills the section for a method: a header built like a declaration, with links for resolvable
     * parameter and return types, then the declaring class, package and modifier remarks.
     */
    private void setMethodInfo(PropertiesInfoSection info, MethodObject method) {
		dialog.setTitleImage(ProfilingIconsPlugin.getImage("profiling/method_wiz.png"));
		dialog.setTitle(I18n._ts(TextType.XGRP, "Method Properties"));
		dialog.setMessage(I18n._s("View the detailed method info and navigate by using the links. "));
		info.setInfoHeader(ProfilingIconsPlugin.getImage("profiling/method_label.png"), method.getName() + "(");

		// An empty signature closes the parentheses at once, giving "name()".
		if (method.getSignature().trim().length() == 0) {
			info.appendToInfoHeader(")");
		} else {
			// Parameters in brackets =========================================
			String[] types = method.getSignature().split(",");
			for (int i = 0; i < types.length; i++) {
				ResolvedType resType=new ResolvedType(types[i]);
				if (resType.primitive || resType.unresolved) {
					info.appendToInfoHeader(resType.name);
				} else {
					info.appendLinkToInfoHeader(resType.name,resType.fullName,resType.action);
				}
				// The last parameter closes the bracket; the others are followed by a comma
				// separator.
				if (i + 1 == types.length) {
					info.appendToInfoHeader(")");
				} else {
					info.appendToInfoHeader(", ");
				}
			}
		}
		// The return type follows the closing bracket, as plain text or as a link, resolved by the
		// same rules as the parameters.
		ResolvedType retType = new ResolvedType(method.getReturnType());
		if (retType.primitive || retType.unresolved) {
			info.appendToInfoHeader(" " + retType.name + " ");
		} else {
			info.appendLinkToInfoHeader(retType.name, retType.fullName, retType.action);
		}
		info.appendHeaderLine(I18n._ts(TextType.XFLD, "Class"));
		ResolvedType parentType = new ResolvedType(method.getMethodClass()); 
		info.appendInfoLinkLine(getNodeImage(method.getMethodClass()), 
				parentType.name, parentType.fullName, parentType.action);

		
		info.appendHeaderLine(I18n._ts(TextType.XFLD, "Package"));
		info.appendInfoLine(ProfilingIconsPlugin.getImage("types/package.gif"),
				method.getMethodClass().getPackageName());
		
		info.appendHeaderLine(I18n._ts(TextType.XGRP, "Additional Information"));

		// Exactly one access remark is added, checked in the order public, private, protected,
		// package private.
		if (method.isPublic()) {
			info.appendInfoLine(null, I18n._s("The method is public."));
		} else {
			if (method.isPrivate()) {
				info.appendInfoLine(null, I18n._s("The method is private."));
			} else {
				if (method.isProtected()) {
					info.appendInfoLine(null, I18n._s("The method is protected."));
				} else {
					if (method.isPackagePrivate()) {
						info.appendInfoLine(null, I18n._s("The method is package private."));
					}
				}
			}
		}
		if (method.isStatic()) {
			info.appendInfoLine(null, I18n._s("The method is static."));
		} else {
			info.appendInfoLine(null, I18n._s("The method is not static."));
		}
		
		if (method.isFinal()) {
			info.appendInfoLine(null, I18n._s("The method is declared final."));
		} else {
			// A non-final method is still reported as final when its declaring class is final.
			if (method.getMethodClass().isFinal()) {
				info.appendInfoLine(null, I18n._s("The method is final, since it is in a final class."));
			}
		}

		if (method.isStrict()) {
			info.appendInfoLine(null, I18n._s("The method uses strict IEEE floating point arithmetic since it is declared strict."));
		}
		if (method.isAbstract()) {
			info.appendInfoLine(null, I18n._s("The method is abstract."));
		}
		if (method.isNative()) {
			info.appendInfoLine(null, I18n._s("The method is native."));
		}
		if (method.isSynchronized()) {
			info.appendInfoLine(null, I18n._s("The method is synchronized."));
		}
		if (method.isSynthetic()) {
			info.appendInfoLine(null, I18n._s("The method is synthetic."));
		}
		if (method.isOverwriting()) {
			info.appendInfoLine(null, I18n._s("The method is overwriting a method from a super class."));
		}
	}
	
	/**
	 * Label for history menu entries; objects of any other type fall back to toString.
	 */
	private String getName(Object newItem){		
		if (newItem instanceof MethodObject) {
			return ((MethodObject)newItem).getName();			
		}
		if (newItem instanceof ClassObject) {			
			return ((ClassObject)newItem).getName();
		}
		if (newItem instanceof ClassLoaderObject) {
			return ((ClassLoaderObject)newItem).getName();
		}
		return newItem.toString();
	}

	/**
	 * Creates the back and forward drop-down actions; their buttons step one entry, and their
	 * menus jump to any entry on that side.
	 */
	private void fillToolBar(IToolBarManager toolbar) {
		back=new Action(I18n._ts(TextType.XMIT, "Back"), Action.AS_DROP_DOWN_MENU){
			public void run(){
				goBack();
				updateToolbar();
			}
		};
		back.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/back.gif"));
		back.setMenuCreator(new IMenuCreator(){
			public Menu getMenu(Control parent) {
				Menu menu=new Menu(parent);
				// The back menu lists earlier entries nearest first, from pointer-1 down to index
				// 0.
				for (int i = historyPointer-1; i > -1; i--) {
					MenuItem mItem=new MenuItem(menu,SWT.NONE);
					mItem.setText(getName(actionHistory.get(i)));
					mItem.setImage(getNodeImage(actionHistory.get(i)));
					mItem.addSelectionListener(new SelAction(i));
				}
				return menu;
			}
			
			public Menu getMenu(Menu parent) {
				return null;
			}

			public void dispose() {
				
			}
		});
		foreward=new Action(I18n._ts(TextType.XMIT, "Forward"), Action.AS_DROP_DOWN_MENU){
			public void run(){
				goForward();
				updateToolbar();
			}
		};
		foreward.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/forward.gif"));
		foreward.setMenuCreator(new IMenuCreator(){
			public Menu getMenu(Control parent) {
				Menu menu=new Menu(parent);
				// The forward menu lists later entries in order, from pointer+1 to the end.
				for (int i = historyPointer+1; i <actionHistory.size(); i++) {
            		MenuItem mItem=new MenuItem(menu,SWT.NONE);
					mItem.setText(getName(actionHistory.get(i)));
					mItem.setImage(getNodeImage(actionHistory.get(i)));
					mItem.addSelectionListener(new SelAction(i));
				}
				return menu;
			}
			
			public Menu getMenu(Menu parent) {
				return null;
			}

			public void dispose() {
				
			}
		});
		toolbar.add(back);
		toolbar.add(foreward);
	}
	
	/**
	 * Chooses an icon for tree items, links and menu entries; non-array classes get a base icon
	 * plus composed decorators for abstract, static/final and protection.
	 */
	private Image getNodeImage(Object element){
		if (element instanceof ClassObject) {
			ClassObject clazz=(ClassObject)element;	
			if (clazz.isInternalClass()) {
				if (clazz.isArrayClass())
					return ProfilingIconsPlugin.getImage("types/internal_class_array.gif");
				return ProfilingIconsPlugin.getImage("types/internal_class.gif");
			}
			else if (clazz.isArrayClass())
				return ProfilingIconsPlugin.getImage("types/class_array.gif");
			else {
				NonArrayClassObject na_clazz=(NonArrayClassObject)clazz;
				Image img;
				
				if (na_clazz.isPrimitive())
					img= ProfilingIconsPlugin.getImage("types/primitive.gif");			
				else if (na_clazz.isInterface())
					img= ProfilingIconsPlugin.getImage("types/interface.gif");
				else if (na_clazz.isEnum())
					img= ProfilingIconsPlugin.getImage("types/enum.gif");
				else if (na_clazz.isAnnotation())
					img= ProfilingIconsPlugin.getImage("types/annotation.gif");
				else
					img= ProfilingIconsPlugin.getImage("types/class.gif");
				
				// Interfaces are abstract by nature, so the abstract decorator is kept for
				// non-interface types.
				if (na_clazz.isAbstract()&&!na_clazz.isInterface()) {
					img=ProfilingIconsPlugin.getComposedImage(img,"decorators/dec_abstract.gif");
				}				
				
				// Static and final together use one combined decorator rather than stacking two.
				if (na_clazz.isStatic()&&na_clazz.isFinal()) {
					img=ProfilingIconsPlugin.getComposedImage(img,"decorators/dec_static_final.png");
				}
				else if (na_clazz.isFinal()) {
					img=ProfilingIconsPlugin.getComposedImage(img,"decorators/dec_final.gif");
				}				
				else 
					if (na_clazz.isStatic()) {
						img=ProfilingIconsPlugin.getComposedImage(img,"decorators/dec_static.gif");
					}
					
				
				// Only package-private, private and protected add a decorator; any other
				// protection value leaves the image as is.
				switch (na_clazz.getProtection()){
				case IS_PACKAGE_PRIVATE:
					img=ProfilingIconsPlugin.getComposedImage(img,"decorators/dec_package_private.gif");
					break;
					
				case IS_PRIVATE:
					img=ProfilingIconsPlugin.getComposedImage(img,"decorators/dec_private.gif");
					break;
					
				case IS_PROTECTED:
					img=ProfilingIconsPlugin.getComposedImage(img,"decorators/dec_protected.gif");
					break;
				}
				
				return img;
			}
		}
		else if (element instanceof ClassLoaderObject) {
			return ProfilingIconsPlugin.getImage("types/class_loader.gif");
		}
		else if (element instanceof MethodObject) {
			return ProfilingIconsPlugin.getImage("types/method.gif");			
		}
		else if (element instanceof ProfilingTypeExplorerPage.PropertyItem) {
			return ((ProfilingTypeExplorerPage.PropertyItem)element).image;	
		}
		
		return null;
	}
	
 	/**
 	 * Menu entry handler that jumps straight to one history index; the pointer is set directly and
 	 * nothing is marked, so both sides of the history are kept.
 	 */
 	private class  SelAction implements SelectionListener{
 		int idx;
 		
 		public SelAction(int idx){
 			this.idx=idx;
 		}
 		
		public void widgetSelected(SelectionEvent e) {
			historyPointer=idx;
			showItem(actionHistory.get(idx),false);
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			// Do nothing
		}

	}
}
