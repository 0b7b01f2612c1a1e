/*
 * Opens a method-parameter filter dialog for the method selected in the active Java editor. run
 * resolves the editor input to a compilation unit or class file and asks it which Java elements
 * lie under the text selection. For the first method among them, findInHierarchy walks down from
 * the method's compilation unit or class file to build a qualified label. Nested types get "$Name"
 * and anonymous ones "$1", "$2" in that label. That label, its class part and a fixed toString()
 * entry go to FilterDialog.openAndCreateMPTEntry; if no method is selected, a warning is shown
 * instead.
 */
package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.filter.ClassFilterCompletionProvider;
import com.sap.jvm.profiling.ui.filter.FilterDialog;
import com.sap.jvm.profiling.ui.filter.MethodFilterCompletionProvider;
import com.sap.jvm.profiling.ui.filter.NamesUtil;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICodeAssist;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.javaeditor.WorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class ProfilingMPTAction implements IEditorActionDelegate {

	/**
	 * Empty; run looks up the active editor through the workbench page itself instead of keeping
	 * the one passed here.
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	}
	
	// @see IActionDelegate#run(IAction)
	public void run(IAction action) {
		IEditorPart editor = ProfilingWorkbenchPlugin.getActiveWorkbenchPage().getActiveEditor();
		if (editor instanceof ITextEditor) {
			ITextEditor txtEditor= (ITextEditor) editor;
			IEditorInput editorInput= editor.getEditorInput();
			if (editorInput == null) {
				return;
			}
			IJavaElement je= JavaUI.getEditorInputJavaElement(editorInput);
			// Falls back to the working copy manager when the input has no Java element; if that
			// is still null, the next step asks for a working copy with the false flag so one is
			// opened for the file.
			Object o = je != null ? je : JavaUI.getWorkingCopyManager().getWorkingCopy(editorInput);
			if (o == null) {
				//not a CU nor a class file
				o = ((WorkingCopyManager) JavaUI.getWorkingCopyManager()).getWorkingCopy(editorInput, false); //open a CU for the input file
			}
		
			if (o instanceof ICodeAssist) {
				ICodeAssist codeAssist= (ICodeAssist) o;
				// The cast relies on a text editor's selection provider returning a text
				// selection.
				ITextSelection selection= (ITextSelection) txtEditor.getSelectionProvider().getSelection();
			
				try {
					// codeSelect can return several elements, or none, for the given offset and
					// length.
					IJavaElement[] elements= codeAssist.codeSelect(selection.getOffset(), selection.getLength());
					for (IJavaElement e : elements) {
						if (e instanceof IMethod) {
							IMethod method = (IMethod) e;
							// A binary method has no compilation unit, so its class file is
							// searched instead; methodName[0] is the name with parameters and
							// methodName[1] the text after a ':' in the label.
							String[] methodName = findInHierarchy(method, method.getCompilationUnit()==null ? method.getClassFile() : method.getCompilationUnit(), null, null);
							// Cuts at the first '(' so a label such as "a.b.C$1.run(int)" becomes
							// "a.b.C$1.run"; this relies on the label from getMethodLabel
							// containing '('.
							final String methodFullName = methodName[0].substring(0, methodName[0].indexOf('('));
							final FilterDialog dlg=new FilterDialog(editor.getSite().getShell(),
								I18n._s("Method Parameters"),
								null,
								ProfilingRuntime.getRuntime().getFilterStore(ProfilingRuntime.ProfilingFilterStoreType.METHOD_PARAMETERS), 
								ProfilingRuntime.getRuntime().getFilterHistory(ProfilingRuntime.ProfilingFilterStoreType.METHOD_PARAMETERS), 
								new ClassFilterCompletionProvider(null), 
								new MethodFilterCompletionProvider(null), 
								false, false, 
								false, true, ProfilingFilterStoreEntry.EntryType.METHOD_PARAMETER);
							// The class part is everything before the last '.', e.g. "a.b.C$1" for
							// the example above.
							dlg.openAndCreateMPTEntry(methodFullName,"",methodName[0],0, MethodParameterIncludeType.INCLUDE_OVERWRITTEN,new String[]{CONSTANT_toString},methodFullName.substring(0, methodFullName.lastIndexOf('.')),false);
							// Only the first method among the selected elements is used.
							return; // method found, nothing else to do.
						}
					}
					// Reached only when none of the selected elements is a method.
					MessageDialog.openWarning(editor.getSite().getShell(), I18n._s("Invalid Method Selection!"), I18n._s("In order to edit the method parameter definition the corresponding method has to be selected!"));
				} catch (JavaModelException	 e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	/**
	 * Depth-first search for methodToFind that carries the enclosing type name down in className;
	 * returns {label, text after ':'} or null if the method is not below element. typeDepth is a
	 * one-element counter shared by the children of one type, so anonymous types are numbered 1,
	 * 2, ... in getChildren order.
	 */
	private String[] findInHierarchy(final IMethod methodToFind, Object element,  String className, int[] typeDepth)
	throws JavaModelException {
		String[] result = null;
		if (element instanceof ICompilationUnit) {
			for (IType type : ((ICompilationUnit)element).getAllTypes()) {
				// Each type gets a fresh counter starting at 1 for the anonymous types declared
				// directly in it.
				int[] idx = new int[] {1};
				for (IJavaElement e : type.getChildren()) {
					result = findInHierarchy(methodToFind, e, type.getFullyQualifiedName(), idx);
					if (result!=null)
						return result;
				}
			}
		} else if (element instanceof IClassFile) {
			IType type = ((IClassFile)element).getType();
			int[] idx = new int[] {1};
			for (IJavaElement e : type.getChildren()) {
				result = findInHierarchy(methodToFind, e, type.getFullyQualifiedName(), idx);
				if (result!=null)
					return result;
			}
		} else if (element instanceof IField) {
			// Anonymous classes in field initializers appear as children of the field, so the
			// search goes on with the same className and counter.
			for (IJavaElement e : ((IField)element).getChildren()) {
				result = findInHierarchy(methodToFind, e, className, typeDepth);
				if (result!=null)
					return result;
			}
		} else  if (element instanceof IType) {
			IType type = (IType) element;
			// A named type appends "$Name"; an unnamed one takes the parent's counter, e.g. the
			// first anonymous class in a.b.C becomes a.b.C$1 and the counter moves to 2.
			String typeName = type.getElementName().length()>0 ? className+"$"+type.getElementName() : className+"$"+(typeDepth[0]++); 
			int[] idx = new int[] {1};
			for (IJavaElement e : ((IType)element).getChildren()) {
				result = findInHierarchy(methodToFind, e, typeName, idx);
				if (result!=null)
					return result;
			}
		} else if (element instanceof IMethod) {
			if (methodToFind.equals(element)) {
				StringBuffer methodName = new StringBuffer(className);
				methodName.append('.');
				// Appends the method label, produced with the flag value 33L, after "className.".
				NamesUtil.getMethodLabel((IMethod)element, null, 33L, methodName, false);
				// A label "X : Y" splits into {"X", "Y"}, both trimmed; without ':' the second
				// element is empty.
				if (methodName.indexOf(":")>-1) {
					return new String[]{methodName.substring(0,methodName.indexOf(":")).trim(),methodName.substring(methodName.indexOf(":")+1).toString().trim()};
				} else {
					return new String[]{methodName.toString().trim(), ""};
				}
			}
			else {
				// A non-matching method is still searched, since local and anonymous types inside
				// it can hold the target; the caller's counter keeps counting.
				for (IJavaElement e : ((IMethod)element).getChildren()) {
					result = findInHierarchy(methodToFind, e, className, typeDepth);
					if (result!=null)
						return result;
				}
			}
		} 
		// Other element kinds, and branches with no match, yield null.
		return null;
	}

	
	/**
	 * The single default entry handed to the dialog for the created entry.
	 */
	private static final String CONSTANT_toString="toString()java.lang.String";

	/**
	 * Empty; run reads the selection from the editor when invoked.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
}
