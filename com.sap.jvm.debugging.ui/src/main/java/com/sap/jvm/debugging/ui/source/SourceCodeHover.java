/*
 * Provides a Java editor hover that evaluates the hovered word in the debug target's backend and
 * shows the resulting variable. An extension factory builds dynamic proxies for the editor hover
 * interfaces, and each proxy routes its calls through invoke on one shared instance held in a
 * static field. A hover request first clears the previous expressions. It then builds candidate
 * expressions, either static fields resolved through code assist or the plain word, and sends them
 * to the backend. Finally it polls the threads model until a candidate is answered or about five
 * seconds pass. The hover control's viewer is reached by reflection so that collapse and selection
 * events go back to the backend, while static entry points let other code add, refresh or drop
 * expressions only for the target the shared instance currently serves.
 */
package com.sap.jvm.debugging.ui.source;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddHoverExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveHoverExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.debugging.ui.model.IStackFrameImpl;
import com.sap.jvm.debugging.ui.model.IThreadsStateModel;
import com.sap.jvm.debugging.ui.model.IVariableImpl;
import com.sap.jvm.debugging.ui.views.ExpressionViewController;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.core.WatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.internal.ui.views.variables.details.DetailPaneProxy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICodeAssist;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.debug.ui.JavaWordFinder;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.text.java.hover.IJavaEditorTextHover;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Each instance acts both as the factory that hands out hover proxies and as the handler behind
 * them, but only the first instance to run create ever handles calls.
 */
@SuppressWarnings("restriction")
public class SourceCodeHover implements IExecutableExtensionFactory, InvocationHandler {

    /**
     * Set through the proxy's setEditor; while null, code assist is never tried and only the plain
     * hovered word is evaluated.
     */
    private IEditorPart editor;
    
	/**
	 * Debug target the current expressions were sent to; it is set per hover from the frame, or by
	 * addExpressionImpl, and cleared by removeExpressions. The static entry points compare it by
	 * identity.
	 */
	private AbstractSapJvmDebugTarget target;
    
    /**
     * Expressions currently registered with the backend, each with a unique prefix; all are
     * removed from the backend before a new request starts.
     */
    private ArrayList<IExpression> currentExpressions = new ArrayList<IExpression>();
    
    /**
     * Maps each prefixed expression text to the name shown to the user, for example
     * "#SCH3#a.B.count" to "count".
     */
    private HashMap<String, String> nameMapping = new HashMap<String, String>();
    
    /**
     * Shared handler for every proxy, installed once under the class lock by the first call to
     * create.
     */
    private static SourceCodeHover theInstance;
    
    /**
     * Last variable found; it is overwritten by every lookup and reset to null before each new
     * one.
     */
    private IVariableImpl var;
    
    /**
     * Viewer and detail pane taken by reflection from the most recently registered hover control;
     * both stay null until a control registers.
     */
    private TreeModelViewer tree;
    
    private DetailPaneProxy pane;

    /**
     * Replaced by a tracer bound to the target's trace context whenever a target is chosen.
     */
    private Tracer tracer = Trace.get("com.sap.jvm.debugging.ui.source.hover");
    
    /**
     * Incremented before use, so the first prefix is "#SCH1#" and prefixes never repeat within
     * this instance.
     */
    private long id;
    
    // flag to check if we want a variable that can be modified
    private boolean validityCheck = true;
    
    /**
     * Read once at class initialization; code assist resolution is used only when the system
     * property is exactly "true".
     */
    private static final boolean USE_CODE_ASSIST = "true".equals(System.getProperty("com.sap.jvm.debugging.UseCodeAssistForHover"));
    
	/**
	 * Loads the optional hover interface by name, so creation still works on platforms without it.
	 * The proxy always implements the editor hover and hover extension interfaces.
	 */
	@Override
	public Object create() throws CoreException {
	    Class<?> editorHoverInterface =  IJavaEditorTextHover.class;
        Class<?> hoverExtensionInterface = ITextHoverExtension.class;
        final ClassLoader loader =  this.getClass().getClassLoader();
        Class<?> hoverExtension2Interface = null;
        try {
            hoverExtension2Interface =
                loader.loadClass("org.eclipse.jface.text.ITextHoverExtension2");
        } catch (ClassNotFoundException e) {
            //ok
        }
        
        // ITextHoverExtension2 is optional; implement it only if the platform provides it
        Class<?>[] toImplement;
        if (hoverExtension2Interface != null) {
            toImplement = new Class<?>[] {editorHoverInterface, hoverExtensionInterface, hoverExtension2Interface};
        } else {
            toImplement = new Class<?>[] {editorHoverInterface, hoverExtensionInterface};
        }
        // Only the first caller installs itself; later factories still return proxies backed by
        // that first instance, so all hover state is shared.
        synchronized (SourceCodeHover.class) {
            if (theInstance == null) {
                theInstance = this;
            }
        }
        return Proxy.newProxyInstance(loader, toImplement, theInstance);
	}
	
	
	/**
	 * Dispatches by method name alone, and the argument casts assume the hover interface
	 * signatures. Any other name is logged as an error and answered with null.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
	    String name = method.getName();
	    if ("getHoverInfo".equals(name)) {
            return getHoverInfo((ITextViewer) args[0], (IRegion) args[1]);
	    } else if ("getHoverRegion".equals(name)) {
	        // Proxy arguments arrive boxed, so the offset is cast to Integer and unboxed for the
	        // call.
	        return getHoverRegion((ITextViewer) args[0], (Integer) args[1]);
	    } else if ("getHoverInfo2".equals(name)) {
	        return getHoverInfo2((ITextViewer) args[0], (IRegion) args[1]);
	    } else if ("getHoverControlCreator".equals(name)) {
	        return getHoverControlCreator();
	    } else if ("setEditor".equals(name)) {
	        setEditor((IEditorPart) args[0]);
	        return null;
	    } else {
	        tracer.error("Unknown method name "  + name);
	        return null;
	    }
	}
	
	
    /**
     * Produces text such as "count = 5" and stores the variable in var. It returns null when no
     * variable is found or its value cannot be read.
     */
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		var = getVariable(textViewer, hoverRegion);
		if (var != null) {
			try {
				return var.getName() + " = " + var.getValue().getValueString();
			} catch (DebugException e) {
				return null;
			}
		}
		return null;
	}
    

    /**
     * Uses JDT's word finder to pick the Java identifier around the offset as the region to
     * evaluate.
     */
    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        return JavaWordFinder.findWord(textViewer.getDocument(), offset);
    }
	
    /**
     * Registers the expression only locally; the backend sees it once getVariableImpl sends the
     * add packets. With id at 2 and expression "x", the text becomes "#SCH3#x" while the display
     * name stays as given.
     */
    private void addExpression(final String expression, String display) {
        id++;
        final String prefix = "#SCH" + id + "#";
        tracer.debug("Added expression %s with prefix %s", expression, prefix);
        // The value is always null here; the actual value comes back through the threads model,
        // keyed by the expression text.
        currentExpressions.add(new IExpression() {
            
            public String getModelIdentifier() {
                return "com.sap.jvm.debugging.ui.RemoteDebuggingPresentation";
            }
            
            public ILaunch getLaunch() {
                return target.getLaunch();
            }
            
            public <T> T getAdapter(Class<T> adapter) {
                return null;
            }
            
            public String getExpressionText() {
                return prefix + expression;
            }
            
            public IValue getValue() {
                return null;
            }
            
            public IDebugTarget getDebugTarget() {
                return target;
            }
            
            public void dispose() {
            }
        });
        nameMapping.put(prefix + expression, display);
    }
    
    /**
     * Sends one remove packet per registered expression, then clears both local collections so
     * that texts from an earlier request are never looked up again.
     */
    private void removeHoverExpression() {
        for (int i = 0; i < currentExpressions.size(); i++) {
            RemoveHoverExpressionPacketImpl impl = new RemoveHoverExpressionPacketImpl(0, -1,
                    currentExpressions.get(i).getExpressionText(), 0);
            target.sendBackendCommand(impl);
        }
        currentExpressions.clear();
        nameMapping.clear();
    }

	/**
	 * Old expressions are cleared first. The method then needs a debug context that adapts to this
	 * debugger's stack frame and a readable hovered region; if any of these is missing it returns
	 * null before anything is sent.
	 */
	private IVariableImpl getVariable(ITextViewer textViewer, IRegion hoverRegion) {
        removeHoverExpression();
		target = null;
		var = null;
		IAdaptable object = DebugUITools.getDebugContext();
		if (object == null) {
			return null;
		}
		IStackFrame frameRaw = object.getAdapter(IStackFrame.class);
		if (frameRaw == null || !(frameRaw instanceof IStackFrameImpl)) {
			return null;
		}
		IStackFrameImpl frame = (IStackFrameImpl) frameRaw;
		IDocument document = textViewer.getDocument();
		String hoverString = null;
		try {
			hoverString = document.get(hoverRegion.getOffset(), hoverRegion.getLength());
		} catch (BadLocationException e) {
			return null;
		}
		if (hoverString == null) {
			return null;
		}
		// A frame of this model type is expected to belong to this target class, which the cast
		// relies on.
		target = (AbstractSapJvmDebugTarget) frame.getDebugTarget();
		tracer = Trace.get("com.sap.jvm.debugging.ui.source.hover", target.getTraceContext());
		tracer.debug("Trying to get value for hover %s at offset %d and lentgh %d", hoverString,
		    hoverRegion.getOffset(), hoverRegion.getLength());
		ICodeAssist codeAssist = null;
		IJavaElement[] resolve = null;
		// Looks for a code assist source: first the editor's working copy, and failing that the
		// class file adapted from the editor input.
		if (editor != null) {
			IEditorInput input = editor.getEditorInput();
            Object element = (Object) JavaUI.getWorkingCopyManager().getWorkingCopy(input);
            tracer.debug("Used %s for input and got %s", input, element);
            if (element == null) {
                element = input.getAdapter(IClassFile.class);
            }
            if (element != null) {
                if (element instanceof IJavaElement) {
                    tracer.debug("Found associated java element %s", element.toString());
                } else {
                    tracer.debug("Found associated element %s of type %s", element.toString(), element.getClass());
                }
            }			
			if (element instanceof ICodeAssist) {
                codeAssist = (ICodeAssist) element;
                tracer.debug("Found code assist");
            } else {
                tracer.debug("Found no code assist");
            }
		} else {
            tracer.debug("But we have no editor");
		}
        // codeSelect with length 0 resolves the element at the offset. A model failure gives an
        // empty array, so nothing is counted as resolved.
        if (USE_CODE_ASSIST && codeAssist != null) {
            try {
                resolve = codeAssist.codeSelect(hoverRegion.getOffset(), 0);
            } catch (JavaModelException e) {
                resolve = new IJavaElement[0];
            }
        }
        
        // Counts static fields that become "fully.qualified.Type.field" expressions displayed
        // under the bare field name. Non-static fields and fields whose parent is not a type are
        // skipped.
        int resolved = 0;
        if (resolve != null) {
            tracer.debug("Found %d resolved elements", resolve.length);
            for (IJavaElement elem : resolve) {
                if (elem instanceof IField) {
                    IField field = (IField) elem;
                    tracer.debug("Found resolved field %s", field.toString());
                    tracer.debug("Parent of field is %s", field.getParent());
                    try {                    
                        if (Flags.isStatic(field.getFlags()) && field.getParent() instanceof IType) {
                            IType parent = (IType) field.getParent();
                            addExpression(parent.getFullyQualifiedName() + "." + field.getElementName(), field.getElementName());
                            ++resolved;
                        }
                    } catch (JavaModelException e) {
                        //just ignore!
                    }
                } else {
                    tracer.debug("Found resolved non-field %s of type %s", elem.toString(), elem.getClass());
                }
            }
        }
        tracer.debug("Resolved %s overall", resolved);
        // The plain word is tried when hovering "this" or when nothing resolved. Otherwise it is
        // tried only if the frame has a local of that name. For example, static a.B.count plus a
        // local count yields "#SCH1#a.B.count" and then "#SCH2#count", and the first one answered
        // wins.
        if ("this".equals(hoverString) || resolved == 0) {
            addExpression(hoverString, hoverString);
        } else {
            try {
                for (IVariable localVar : frame.getVariables()) {
                    if (localVar.getName().equals(hoverString)) {
                        addExpression(hoverString, hoverString);
                        break;
                    }
                }
            } catch (DebugException e) {
                //ignore
            }
        }
        return getVariableImpl();
	}
    
    /**
     * Sends an add packet for every current expression, then polls the model every 100 ms for at
     * most 5000 ms, which is 50 rounds. The first expression in list order that is answered, and
     * that is valid when the check is on, is renamed to its display name and returned.
     */
    private IVariableImpl getVariableImpl() {
        for (int i = 0; i < currentExpressions.size(); i++) {
            AddHoverExpressionPacketImpl impl = new AddHoverExpressionPacketImpl(0, -1,
                currentExpressions.get(i).getExpressionText());
            target.sendBackendCommand(impl);
        }
        IThreadsStateModel model = target.getModel();
        ArrayList<IExpression> expressions = new ArrayList<IExpression>(currentExpressions);
        int timeout = 5000;
        while (timeout > 0) {
            Iterator<IExpression> it = expressions.iterator();
            // Counts the expressions kept so far in this pass; it is passed as the position in a
            // remove packet.
            int index = 0;
            loop: while (it.hasNext()) {
                IExpression exp = it.next();
                var = model.getHoverExpression(exp.getExpressionText());
                if (var != null) {
                    //we also want a modifiable variable
                    var = validityCheck ? model.getValidHoverExpression(exp.getExpressionText()) : var;
                    if (var != null) {
                        var.setName(nameMapping.get(exp.getExpressionText()));
                        return var;
                    } else {
                        //there is no valid hover expression --> remove it from our list
                        RemoveHoverExpressionPacketImpl impl = new RemoveHoverExpressionPacketImpl(0, -1,
                          exp.getExpressionText(), index);
                        target.sendBackendCommand(impl);
                        it.remove();
                    }
                    // Skips the index increment because the current element was removed from the
                    // list.
                    continue loop;
                }
                index++;
            }
            // Once every candidate has been rejected, there is nothing left to wait for, so the
            // method returns without sleeping.
            if (expressions.isEmpty()) {
                return null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                //ignore
            }
            // An interrupt is ignored, and the loop still ends after about 50 sleeps if no
            // expression is ever answered.
            timeout -= 100;
        }
        return null;
        
    }
    
    /**
     * Returns the variable itself as hover input. If it has fields, it asks the backend to expand
     * the root so that children can be shown.
     */
    public IVariableImpl getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
        var = getVariable(textViewer, hoverRegion);
        if (var != null && var.getExtendedInfo().getFieldCount() != 0) {
            target.sendBackendCommand(new HoverExpressionExpansionPacketImpl(var.getThreadId(), var.getFrameDepth(), true, var.getPath()));
        }
        return var;
    }
	
    private void registerInformationControl(IInformationControl ctrl) {
        registerUiControl(ctrl, ctrl.getClass());
    }
    
    /**
     * getDeclaredField does not search superclasses, so clazz must be the class that declares
     * "fViewer" and "fDetailPane". Any failure, such as a missing field or an unexpected type, is
     * logged as a warning and no listeners are added.
     */
    private void registerUiControl(Object ctrl, Class<?> clazz) {
        try {
            Field treeField = clazz.getDeclaredField("fViewer");
            treeField.setAccessible(true);
            tree = (TreeModelViewer) treeField.get(ctrl);
            Field paneField = clazz.getDeclaredField("fDetailPane");
            paneField.setAccessible(true);
            pane = (DetailPaneProxy) paneField.get(ctrl);
            // Only collapses are forwarded; expansion events from the tree are not sent from here.
            tree.addTreeListener(new ITreeViewerListener() {
            
                @Override
                public void treeExpanded(TreeExpansionEvent event) {
                }
            
                @Override
                public void treeCollapsed(TreeExpansionEvent event) {
                    DebuggingPacket command = null;
                    // For a root expression, the model builds the packet and may return null,
                    // meaning there is nothing to send. A child variable is reported only if it
                    // has fields.
                    if (event.getElement() instanceof IExpression) {
                        command = target.getModel().setExpandHoverExpression(((IExpression) event.getElement()).getExpressionText(), false);
                        if (command != null) {
                            target.sendBackendCommand(command);
                        }
                    } else if (event.getElement() instanceof IVariableImpl) {
                        IVariableImpl var = (IVariableImpl) event.getElement();
                        if (var.getExtendedInfo().getFieldCount() != 0) {
                            command = new HoverExpressionExpansionPacketImpl(var.getThreadId(), var.getFrameDepth(),
                                false, var.getPath());
                            target.sendBackendCommand(command);
                        }
                    }
                }
            
            });
            tree.addSelectionChangedListener(new ISelectionChangedListener() {
                
                // Unwraps watch expressions by reading their private "fResult" field, then
                // collects the paths of all selected variables. It sends them in one select
                // packet, so a selection without variables sends an empty array.
                public void selectionChanged(SelectionChangedEvent event) {
                    StructuredSelection selection = (StructuredSelection) event.getSelection();
                    List<IVariableImpl> vars = new ArrayList<IVariableImpl>();
                    for (Iterator<Object> it = selection.iterator(); it.hasNext();) {
                        Object o = it.next();
                        if (o instanceof WatchExpression) {
                            try {
                                Field resultField = o.getClass().getDeclaredField("fResult");
                                resultField.setAccessible(true);
                                Object result = resultField.get(o);
                                if (result instanceof ExpressionViewController.WatchExprResult) {
                                    o = ((ExpressionViewController.WatchExprResult) result).getVariable();
                                }
                            } catch (Exception e) {
                                tracer.error(e, "Exception while retrieving inspect popup root node");
                            }
                        }
                        if (o instanceof IVariableImpl) {
                            vars.add((IVariableImpl) o);
                        }
                    }
                    VariableTreeNodeImpl[][] nodes = new VariableTreeNodeImpl[vars.size()][];
                    for (int i = 0; i < vars.size(); i++) {
                        nodes[i] = vars.get(i).getPath();
                    }
                    target.sendBackendCommand(new HoverExpressionSelectPacketImpl(0, -1, true, nodes));
                }
            });
        } catch (Exception e) {
            tracer.warn(e, "Could not adapt viewer");
        }
    }
    
    /**
     * The JDT expression control creator is loaded by name. If it is absent or cannot be
     * instantiated, null is returned and no hover control creator is supplied.
     */
    public IInformationControlCreator getHoverControlCreator() {
        IInformationControlCreator impl = null;
       
        try {
            impl = (IInformationControlCreator) this.getClass().getClassLoader().loadClass("org.eclipse.jdt.internal.debug.ui.ExpressionInformationControlCreator").newInstance();
        } catch (ClassNotFoundException e1) {
            //ok
        } catch (IllegalAccessException e1) {
            tracer.error(e1, "Failed to create object");
        } catch (InstantiationException e1) {
            tracer.error(e1, "Failed to create object");
        }
        if (impl != null) {
            final IInformationControlCreator finalImpl = impl;
            return new IInformationControlCreator() {             
                @Override
                public IInformationControl createInformationControl(Shell parent) {
                    // Wrap the control so that controls from its presenter creator get registered as well
                    IInformationControl ctrl = finalImpl.createInformationControl(parent);
                    // Registers the fresh control's viewer before handing out the wrapper, so that
                    // backend updates can refresh it.
                    registerInformationControl(ctrl);
                    return (IInformationControl) ProxyWrapper.create(ctrl, new ProxyWrapper.Wrapper() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Here proxy is the wrapped control itself, so the real method runs
                            // first, and any creator it returns is wrapped so that its controls
                            // get registered too.
                            Object obj = method.invoke(proxy, args);
                            if (obj instanceof IInformationControlCreator) {
                                final IInformationControlCreator creator = (IInformationControlCreator) obj;
                                return new IInformationControlCreator() {
                                    @Override
                                    public IInformationControl createInformationControl(Shell parent) {
                                        IInformationControl ctrl = creator.createInformationControl(parent);
                                        registerInformationControl(ctrl);
                                        return ctrl;
                                    }
                                };
                             }
                             return obj;
                        }

                        @Override
                        public boolean shouldHandle(Method method) {
                            // getInformationPresenterControlCreator goes through the wrapper
                            return !method.getName().equals("getInformationPresenterControlCreator");
                        }
                    });
                }
                
            };
        }
        return null;
    }
    
    /**
     * Called through the proxy with the editor the hover belongs to, which is later used to find
     * code assist.
     */
    public void setEditor(IEditorPart editor) {
        this.editor = editor;
    }
    
    /**
     * Tree update packets are ignored unless the shared instance currently serves this exact
     * target.
     */
    public static void expressionsUpdated(HoverExpressionTreePacket expressions, AbstractSapJvmDebugTarget target) {
        if (theInstance != null && theInstance.target == target) {
            theInstance.expressionsUpdatedImpl(expressions);
        }
    }
    
    public void expressionsUpdatedImpl(HoverExpressionTreePacket expressions) {
        tracer.debug("Hover expression update requested for %d expressions", expressions.getVariableCount());
        // Display.getCurrent is null off the UI thread, so updates arriving on other threads are
        // only logged. On the UI thread the refresh is still deferred through asyncExec.
        final Display display = Display.getCurrent();
        if (display != null) {
            tracer.debug("Hover expressions will be updated in GUI thread");
            display.asyncExec(new Runnable() {                
                @Override
                public void run() {                    
                    if (tree == null) {
                        tracer.debug("Hover expressions will not be updated since the tree is null");
                        return;
                    } else if (tree.getTree().isDisposed()) {
                        tracer.debug("Hover expressions will not be updated since the tree is disposed");
                        // Dropping the disposed viewer makes later updates stop at the null check.
                        tree = null;
                        return;
                    }
                    tree.refresh();
                    @SuppressWarnings("rawtypes")
                    IStructuredSelection selection = ((IStructuredSelection) tree.getSelection());
                    // Shows the selection in the detail pane again after the refresh; the pane is
                    // taken together with the tree at registration.
                    pane.display(selection);
                    tracer.debug("Hover expressions were updated (%d selected)", selection.size());
                }
            });
        } else {
            tracer.debug("Hover expression will not be updated because the display is missing");
        }
    }
    
    /**
     * Accepted when no target is in use or when the caller's target matches the current one;
     * otherwise null is returned.
     */
    public static IVariableImpl addExpression(String expression, AbstractSapJvmDebugTarget target) {
        if (theInstance != null && (theInstance.target == null || theInstance.target == target)) {
            return theInstance.addExpressionImpl(expression, target);
        }
        return null;
    }
    
    
    /**
     * A null or blank expression returns null before any state changes. Turning validityCheck off
     * accepts any answered value, and it stays off until removeExpressions restores it.
     */
    private IVariableImpl addExpressionImpl(String expression, AbstractSapJvmDebugTarget debugTarget) {
        if (expression == null || expression.trim().length() == 0) {
            return null;
        }
        removeHoverExpression();
        validityCheck = false;
        var = null;
        this.target = debugTarget;
        tracer = Trace.get("com.sap.jvm.debugging.ui.source.hover", debugTarget.getTraceContext());
        addExpression(expression, expression);
        var = getVariableImpl();
        if (var != null && var.getExtendedInfo().getFieldCount() != 0) {
            debugTarget.sendBackendCommand(new HoverExpressionExpansionPacketImpl(var.getThreadId(), var.getFrameDepth(), true, var.getPath()));
        }
        return var;
    }
    
    /**
     * Registers an externally created control only while the shared instance serves the given
     * target.
     */
    public static void registerControl(Object control, Class<?> clazz, AbstractSapJvmDebugTarget debugTarget) {
        if (theInstance != null && theInstance.target == debugTarget) {
            theInstance.registerUiControl(control, clazz);
        }
    }
    
    /**
     * Clears the backend expressions and resets the instance to its idle state, with the validity
     * check back on and no target.
     */
    public static void removeExpressions(AbstractSapJvmDebugTarget debugTarget) {
        if (theInstance != null && theInstance.target == debugTarget) {
            theInstance.removeHoverExpression();
            theInstance.validityCheck = true;
            theInstance.var = null;
            theInstance.target = null;
        }
    }
    
    /**
     * Loading Initializer runs its static block once, so repeated calls do nothing more.
     */
    public static void initialize() {
        //Class initialization of Initializer runs dynamic proxy instantiation!
        Initializer.doNothing();
    }
    
    private static class Initializer {
        static {
            try {
                // The returned proxy is discarded; the call matters because it installs
                // theInstance.
                new SourceCodeHover().create();
            } catch (CoreException e) {
                throw new RuntimeException("Error while initializing source code hover class", e);
            }
        }
        
        
        public static void doNothing() {
            
        }
    }
    
    /**
     * Builds a proxy over an existing object that implements every interface reachable from its
     * class, its superclasses and their superinterfaces.
     */
    private static class ProxyWrapper {
     
        public static interface Wrapper extends InvocationHandler {
            
            public boolean shouldHandle(Method method);
            
        }
        
        /**
         * Walks classes and interfaces through a set, so shared superinterfaces are collected only
         * once and plain classes are visited just for their interfaces.
         */
        public static Object create(final Object toWrap, final Wrapper wrapper) {
            HashSet<Class<?>> interfaces = new HashSet<Class<?>>();
            HashSet<Class<?>> toCheck = new HashSet<Class<?>>();
            toCheck.add(toWrap.getClass());
            while (!toCheck.isEmpty()) {
                Class<?> first = toCheck.iterator().next();
                toCheck.remove(first);
                if (first.isInterface()) {
                    interfaces.add(first);
                }
                Class<?>[] declaredInterfaces = first.getInterfaces();
                for (int i = 0; i < declaredInterfaces.length; i++) {
                    toCheck.add(declaredInterfaces[i]);
                }
                if (first.getSuperclass() != null) {
                    toCheck.add(first.getSuperclass());
                }
            }
            return Proxy.newProxyInstance(toWrap.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] args) throws Throwable {
                    // When shouldHandle is true, the call goes straight to the wrapped object, and
                    // InvocationTargetException is unwrapped so callers see the original
                    // exception. Otherwise the wrapper receives the wrapped object as its first
                    // argument.
                    if (wrapper.shouldHandle(method)) {
                        try {
                            return method.invoke(toWrap, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    return wrapper.invoke(toWrap, method, args);
                }
            });
        }
    }
    
}
