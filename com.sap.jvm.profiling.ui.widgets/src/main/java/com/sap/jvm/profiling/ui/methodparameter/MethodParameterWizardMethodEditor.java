/*
 * An editor for choosing a method name that offers search proposals for methods of the class set
 * through setMethodClassType. The constructor gives the parent a zero-margin grid, puts a
 * proposals text editor in it that fills the width, and passes the editor to initUI. Each search
 * uses getSearchPatter, which builds the pattern from that class name and the typed text.
 * foundSearchResults keeps only matching instance methods with a non-void return and hands them to
 * the controller on the UI thread. Picking one with proposalSelected copies its return type into
 * the linked return class editor, when one is set, and yields the bare method name.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterValidatorFactory;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.text.ProfilingSearchProposalsTextEditor;
import com.sap.jvm.profiling.ui.text.TextProposalsController;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MethodParameterWizardMethodEditor extends MethodParameterWizardProposalsEditorController {
	
	/**
	 * Parses the whole method definition; getParts exposes the parts it recognized in its last
	 * input.
	 */
	private InputValidator methodDefValidator = MethodParameterValidatorFactory.getMethodNameValidator();
	
	private MethodParameterWizardClassEditor returnClassEditor;
	
	private String returnClass;

	public MethodParameterWizardMethodEditor(Composite parent) {
		
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		parent.setLayout(gl);
		
		ProfilingSearchProposalsTextEditor editor = new ProfilingSearchProposalsTextEditor(parent, 8390660);
		editor.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		initUI(editor);
		
	}

	public void setMethodClassType(String type) {
		returnClass = type;
	}
	
	public void setReturnClassEditor(MethodParameterWizardClassEditor editor) {
		this.returnClassEditor = editor;
	}
	
	@Override
	protected InputValidator getValidator() {
		return methodDefValidator;
	}

	@Override
	protected boolean searchForMethods() {
		return true;
	}

	@Override
	protected boolean foundSearchResults(final List<ProfilingTypeSearchListener.SearchResult> results, String searchPattern, final TextProposalsController controller) {
		
		for(Iterator<ProfilingTypeSearchListener.SearchResult> it = results.iterator(); it.hasNext();) {
			ProfilingTypeSearchListener.SearchResult item = it.next();
			// Anything that is not a method, such as a class result, is dropped. Methods rejected
			// by getMethod, and methods whose name equals the text after the pattern's last dot,
			// are also removed, so an exact match is not offered again.
			if(item.getData() instanceof ProfilingTypesProvider.Method) {
				
				ProfilingTypesProvider.Method method = (ProfilingTypesProvider.Method)item.getData();
				String[] result = getMethod(method, true, false);
				if(result==null) {
					// ignore this element
					it.remove();
				} else if(method.getMethodName().equals(searchPattern.substring(searchPattern.lastIndexOf('.')+1))) {
					// remove this element
					it.remove();
				}
				
			} else {
				it.remove();
			}
		}
		
		// Fill proposal table
		if(!results.isEmpty()) {
			
			// Fill into table
			final Runnable task = new Runnable() {
				@Override
				public void run() {
					
					// open dialog to show search results
					if(!controller.isDialogOpened()) {
						controller.openDialog();
					}
					
					for(ProfilingTypeSearchListener.SearchResult result : results) {
						controller.addItem(result.getLabel(),result.getImage(),result.getData());
					}
					
				}
			};
			// Proposal dialog and items are SWT widgets, so the filling is posted to the display
			// thread rather than run on the search callback's thread.
			Display.getDefault().asyncExec(task);
			
		}
		
		return false;
	}

	@Override
	protected String proposalSelected(String text, Object data) {
		
		// Data always comes from a result kept by foundSearchResults, so it is a
		// ProfilingTypesProvider.Method.
		ProfilingTypesProvider.Method method = (ProfilingTypesProvider.Method)data;
		
		// set spec into return field
		if(returnClassEditor!=null) {
			returnClassEditor.setText(method.getReturnType());
		}
		
		return method.getMethodName();
	}

	@Override
	protected String getSearchPatter(String text) {
		// Blank or null text still yields "Class.", so all methods of the class are searched;
		// "get" gives "Class.get".
		if(text==null || text.trim().length()==0) {
			return returnClass+".";
		} else {
			return returnClass+"."+text;
		}
	}
	
	public InputValidator.InputPart[] getParts() {
		return methodDefValidator.getRecognizedParts();
	}
	
	/**
	 * Shared across calls: process stores the parse that isInputComplete and getRecognizedParts
	 * then read, so those queries must follow process directly.
	 */
	private static InputValidator modValidator = MethodParameterValidatorFactory.getSimpleMethodValidator();
	
	/**
	 * With methodNames set, constructors and methods whose static-ness differs from forStatics
	 * give null. Other methods become "name(signature)returnType", which must parse as complete
	 * with a non-void return to be returned. Otherwise a static method gives its qualified spec,
	 * and an instance method gives the short spec and then the qualified one.
	 */
	private static String[] getMethod(ProfilingTypesProvider.Method method, boolean methodNames, boolean forStatics) {
			
		if(methodNames) {
			if(method.isConstructor()) {
				return null;
			}
			
			StringBuilder methodSpec;
			
			if(method.isStatic()) {
				if(!forStatics) {
					return null;
				} else {
					methodSpec = new StringBuilder(method.getFullQualifiedMethodName());
				}
			} else {
				if(forStatics) {
					return null;
				} else {
					methodSpec = new StringBuilder(method.getMethodName());
				}
			}
			methodSpec.append('(');
			methodSpec.append(method.getSignature());
			methodSpec.append(')');
			if(method.getReturnType()!=null) {
				methodSpec.append(method.getReturnType());
			}
			
			// check method signature is simple
			String methodSpecStr = methodSpec.toString();
			modValidator.process(methodSpecStr);
			if(modValidator.isInputComplete()) {
				assert(modValidator.getRecognizedParts().length==2);
				assert(modValidator.getRecognizedParts()[1].getContentType() == InputValidator.ContentType.RETURN_CLASS);
				if(!MethodParameterWizardMethodInfo.isVoid(modValidator.getRecognizedParts()[1].getContent())) {
					return new String[] { methodSpecStr };
				} else {
					return null;
				}
			} else {
				return null;
			}
			
		} else {
			
			if(!method.isStatic() && forStatics) {
				return null;
			}
			
			StringBuilder methodSpec = new StringBuilder(method.getFullQualifiedMethodName());
			methodSpec.append('(');
			methodSpec.append(method.getSignature());
			methodSpec.append(')');
			if(method.getReturnType()!=null) {
				methodSpec.append(method.getReturnType());
			}
			
			String[] result;
			
			if(method.isStatic()) {
				// static method
				result = new String[] { methodSpec.toString() };
			} else {
				// instance method
				result = new String[] { "", methodSpec.toString() };
				
				methodSpec = new StringBuilder(method.getMethodName());
				methodSpec.append('(');
				methodSpec.append(method.getSignature());
				methodSpec.append(')');
				if(method.getReturnType()!=null) {
					methodSpec.append(method.getReturnType());
				}
				result[0] = methodSpec.toString();
			}
			
			return result;
			
		}
		
	}
	
}
