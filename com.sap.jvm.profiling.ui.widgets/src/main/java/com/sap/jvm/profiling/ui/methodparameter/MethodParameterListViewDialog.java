package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterDefinitions;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.event.MethodParametersDefinition;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * General view of method parameter and several details like near misses traced
 * classes, etc.
 * 
 */
public class MethodParameterListViewDialog extends WorkbenchTitleAreaDialog {

	/**
	 * Same order as the specs passed in. Event spec indexes address this list, and its instances
	 * are the keys of the three maps below.
	 */
	private List<RequestedMethodParameter> params; // all parameters
	private Map<RequestedMethodParameter, List<MethodParameterNearMissEvent>> nearMissesMap;
	private Map<RequestedMethodParameter, List<MethodParameterMethodToTraceEvent>> tracedMethodsMap;
	private Map<RequestedMethodParameter, List<MethodParameterApplyErrorEvent>> applyErrorsMap;

	/**
	 * Convert RequestedMethodParameter to MethodParameterSpec
	 * 
	 * @param parameters
	 *            parameters as RequestedMethodParameter
	 * @return List of MethodParameterSpec
	 */
	public static List<MethodParameterSpec> toSpecs(
			List<RequestedMethodParameter> parameters) {
		List<MethodParameterSpec> result = new ArrayList<MethodParameterSpec>();
		for (RequestedMethodParameter param : parameters) {
			result.add(toSpec(param));
		}
		return result;
	}

	/** 
	 * Helper method to return an anonymous instance of MethodParameterSpec. *
	 * @param param Requested method param, used to implement the delegate methods.
	 * @return an anonymous instance of MethodParameterSpec
	 */
	private static MethodParameterSpec toSpec(final RequestedMethodParameter param) {
		// Every getter reads the wrapped parameter at call time, so the spec reflects later
		// changes to it. Nothing is copied.
		return new MethodParameterSpec() {

			@Override
			public String getDescription() {
				return param.getDescription();
			}

			@Override
			public MethodParameterIncludeType getIncludeType() {
				return param.getIncludeType();
			}

			@Override
			public int getIndex() {
				return param.getIndex();
			}

			@Override
			public String getMethod() {
				return param.getMethod();
			}

			@Override
			public List<String> getModifiers() {
				return param.getModifiers();
			}

			@Override
			public String getName() {
				return param.getName();
			}

			public String getParameterType() {
				return null; // not used
			}
		};
	}

	/**
	 * Opens the dialog showing general parameter information (near misses,
	 * traced methods, etc.).
	 * 
	 * @param parent
	 *            parent window
	 * 
	 * @param params
	 *            List of available method parameters.
	 * 
	 * @param nearMisses
	 *            Not matching methods (near misses)
	 * @param applyErrors
	 *            Parameters where the application of the parameters failed
	 * @param methods
	 *            Affected method objects
	 */
	public static void openDialog(final Shell parent,
			final List<MethodParameterSpec> params,
			List<MethodParameterNearMissEvent> nearMisses,
			List<MethodParameterApplyErrorEvent> applyErrors,
			List<MethodParameterMethodToTraceEvent> methods,
			MethodParameterDefinitions paramDefs) {(new MethodParameterListViewDialog(
				parent, params, nearMisses, applyErrors, methods, paramDefs))
				.open();
	}

	/**
	 * Constructor
	 * 
	 * @param shell
	 *            parent shell
	 * @param paramSpecs
	 *            List of available method parameters.
	 * @param nearMisses
	 *            Not matching methods (near misses)
	 * @param applyErrors
	 *            Parameters where the application of the parameters failed
	 * @param methods
	 *            Affected method objects
	 */
	private MethodParameterListViewDialog(Shell shell,
			List<MethodParameterSpec> paramSpecs,
			List<MethodParameterNearMissEvent> nearMisses,
			List<MethodParameterApplyErrorEvent> applyErrors,
			List<MethodParameterMethodToTraceEvent> methods,
			MethodParameterDefinitions paramDefs) {
		super(shell);

		// check specified methods
		Set<String> specCheckMap = new HashSet<String>();
		for (MethodParameterSpec spec : paramSpecs) {
			// Spaces are stripped and anything after the first ')' is cut, so "a.B.m(int, long)
			// throws E" becomes "a.B.m(int,long)". An empty method string throws
			// StringIndexOutOfBoundsException. A string with no ')' becomes empty, because indexOf
			// returns -1 and substring(0, 0) is taken.
			String value = spec.getMethod().replace(" ", "");
			if (value.charAt(value.length()-1) != ')') {
				value = value.substring(0, value.indexOf(')') + 1);
			}
			specCheckMap.add(value);
		}

		// remove already examined parameters
		if (nearMisses != null) {
			// This removes entries from the caller's list in place, so the list passed in must
			// support Iterator.remove. A near miss is dropped only when its name without return
			// type equals a normalized specified method exactly.
			Iterator<MethodParameterNearMissEvent> it = nearMisses.iterator();
			while (it.hasNext()) {
				MethodParameterNearMissEvent nm = it.next();
				if (specCheckMap.contains(nm.getMethodObject().getFullNameWithoutReturnType()))
					it.remove();
			}
		}

		// create requested method parameter from specs
		List<RequestedMethodParameter> paramList = new ArrayList<RequestedMethodParameter>();
		for (MethodParameterSpec spec : paramSpecs) {
			RequestedMethodParameter param = new RequestedMethodParameter(
					spec.getName(), spec.getDescription(), spec.getMethod(),
					spec.getIndex(), spec.getIncludeType(), spec.getModifiers()); 
			paramList.add(param);
		}
		params = paramList;

		// cache near misses
		nearMissesMap = new HashMap<RequestedMethodParameter, List<MethodParameterNearMissEvent>>();
		if (nearMisses != null) {
			for (MethodParameterNearMissEvent nm : nearMisses) {
				// The spec index of each event must be a valid position in params. That holds only
				// because params was built above in the same order as paramSpecs. An out-of-range
				// index throws IndexOutOfBoundsException.
				RequestedMethodParameter param = params.get(nm.getSpecIndex());
				if (!nearMissesMap.containsKey(param))
					nearMissesMap.put(param,
							new ArrayList<MethodParameterNearMissEvent>());
				nearMissesMap.get(param).add(nm);
			}
		}

		// cache apply errors
		applyErrorsMap = new HashMap<RequestedMethodParameter, List<MethodParameterApplyErrorEvent>>();
		if (applyErrors != null) {
			for (MethodParameterApplyErrorEvent e : applyErrors) {
				RequestedMethodParameter param = params.get(e.getSpecIndex());
				if (!applyErrorsMap.containsKey(param))
					applyErrorsMap.put(param,
							new ArrayList<MethodParameterApplyErrorEvent>());
				applyErrorsMap.get(param).add(e);
			}
		}

		// cache traced method objects
		tracedMethodsMap = new HashMap<RequestedMethodParameter, List<MethodParameterMethodToTraceEvent>>();
		if (methods != null) {
			for (MethodParameterMethodToTraceEvent m : methods) {
				// paramDefs must be non-null whenever methods is non-null. Events whose definition
				// index yields null are skipped.
				MethodParametersDefinition mpDef = paramDefs
						.getDefinition(m.getDefinitionIndex());
				if (mpDef != null) {
					// lazy and without speed just search for equals objects
					for (int i = 0; i < paramSpecs.size(); i++) {
						for (int j = 0; j < mpDef.getNrOfSpecs(); j++) {
							if (paramSpecs.get(i).equals(mpDef.getSpec(j))) {
								RequestedMethodParameter param = params.get(i);
								if (!tracedMethodsMap.containsKey(param))
									tracedMethodsMap
											.put(param,
													new ArrayList<MethodParameterMethodToTraceEvent>());
								tracedMethodsMap.get(param).add(m);
							}
						}
					}
				}
			}
		}
	}

	// dialog buttons
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// Only the OK button is created. Every other id returns null, so the dialog has no Cancel
		// button.
		return id == IDialogConstants.OK_ID ? super.createButton(parent, id,
				label, defaultButton) : null;
	}

	// dialog info
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ProfilingIconsPlugin
				.getImage("types/parameter.gif"));
		newShell.setText(I18n._s("Method Parameters..."));
		// The dialog cannot be shrunk below 800 x 600 pixels.
		newShell.setMinimumSize(800, 600);
	}

	// two pane view
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// result composite
		final Composite mainArea = new Composite(parent, SWT.NONE);
		mainArea.setLayout(new GridLayout());
		mainArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		
		// ui in async. exec to allow first the layout and then the resize
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
			
				setTitleImage(ProfilingIconsPlugin
						.getImage("profiling/method_param_wiz.gif"));
				setTitle(I18n._s("Method Parameters"));
				setMessage(I18n._s("Select a method parameter to display the definition...."));
		
				// two panel
				mainArea.setLayout(new FillLayout());
				SashForm splitter = new SashForm(mainArea, SWT.HORIZONTAL);
		
				// list availble method parameters
				ItemList paramList = new ItemList(splitter, params);
		
				// details to the method parameter
				ViewForm mainForm = new ViewForm(splitter,
						SWT.BORDER | SWT.FLAT);
				// This must follow the ItemList construction. attachMainForm builds the pages and
				// then shows the tree's initial selection.
				paramList.attachMainForm(mainForm);
		
				// weights
				splitter.setWeights(new int[] { 30, 70 });
				// The children were added after the first layout, so without this call they would
				// not be sized.
				mainArea.layout();
			}
		});

		return mainArea;
	}

	/**
	 * List method parameter to select details
	 */
	private class ItemList extends ViewForm {

		/**
		 * This stays null until attachMainForm runs, and showSelectedParam dereferences it.
		 */
		private ViewForm mainForm; // main form with selected parameter details

		// pages
		private MethodParameterConfigurationPage paramViewPage;
		private MethodParameterNearMissPage nearMissPage;
		private MethodParameterTracedMethodsPage tracedMethodsPage;
		private MethodParameterApplyErrorsPage applyErrorsPage;
		private Tree itemList;

		/**
		 * Constructor
		 * 
		 * @param parent
		 *            Parent composite
		 * @param params
		 *            available method parameters
		 */
		public ItemList(Composite parent, List<RequestedMethodParameter> params) {
			super(parent, SWT.BORDER | SWT.FLAT);
			setLayout(new FillLayout());

			// content
			Composite content = new Composite(this, SWT.FLAT);
			content.setLayout(new FillLayout());
			setContent(content);

			// create tree
			itemList = new Tree(content, SWT.SINGLE);
			// Tree.setSelection does not notify listeners. Because of that, the initial selection
			// is shown only by the explicit call in attachMainForm.
			itemList.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					showSelectedParam();
				}
			});

			// all available method parameter
			for (RequestedMethodParameter param : params) {

				// create Root item
				TreeItem rootItem = new TreeItem(itemList, SWT.NONE);
				// Root items carry the parameter itself, and child items carry a ParamItems
				// subclass. showSelectedParam picks the page by this data type.
				rootItem.setData(param);
				rootItem.setText(param.getName());
				// An index of -1 gets the method-body icon; any other index gets the parameter
				// icon.
				rootItem.setImage(ProfilingIconsPlugin
						.getImage(param.getIndex() != -1 
								? "types/parameter.gif" 
								: "types/method_body.gif"));

				// add near mises
				if (nearMissesMap.containsKey(param)
						&& !nearMissesMap.get(param).isEmpty()) {
					TreeItem item = new TreeItem(rootItem, SWT.NONE);
					item.setImage(ProfilingIconsPlugin
							.getImage("types/param_near_miss.gif"));
					item.setText(I18n._s("Near Miss Parameters... ({0})",
							new Object[] { Integer.valueOf(nearMissesMap.get(param).size()) }));
					item.setData(new NearMissItems(param, nearMissesMap
							.get(param)));
				}

				// traced methods
				if (tracedMethodsMap.containsKey(param)
						&& !tracedMethodsMap.get(param).isEmpty()) {
					TreeItem item = new TreeItem(rootItem, SWT.NONE);
					item.setImage(ProfilingIconsPlugin
							.getImage("types/param_traced.gif"));
					item.setText(I18n._s("Traced Methods...  ({0})",
							new Object[] { Integer.valueOf(tracedMethodsMap.get(param).size()) }));
					item.setData(new TracedItems(param, tracedMethodsMap
							.get(param)));
				}

				// failed contstraint apllications
				if (applyErrorsMap.containsKey(param)
						&& !applyErrorsMap.get(param).isEmpty()) {
					TreeItem item = new TreeItem(rootItem, SWT.NONE);
					item.setImage(ProfilingIconsPlugin
							.getImage("types/param_apply_error.gif"));
					item.setText(I18n._s("Modifier Apply Errors...  ({0})",
							new Object[] { Integer.valueOf(applyErrorsMap.get(param).size()) }));
					item.setData(new ApplyErrorItems(param, applyErrorsMap
							.get(param)));
				}
			}

			// initial selection (first root element)
			itemList.setSelection(itemList.getTopItem());
		}

		/**
		 * Attach the main form containing the parameter details
		 * 
		 * @param form
		 *            ViewForm to show method parameter
		 */
		void attachMainForm(ViewForm form) {

			// store main form
			mainForm = form;

			// create main pages
			paramViewPage = new MethodParameterConfigurationPage(form);
			nearMissPage = new MethodParameterNearMissPage(form);
			tracedMethodsPage = new MethodParameterTracedMethodsPage(form);
			applyErrorsPage = new MethodParameterApplyErrorsPage(form);

			// trigger selection listener - accept possible errors
			showSelectedParam();
		}

		/**
		 * Show the selected param in the main form
		 */
		private void showSelectedParam() {

			// With an empty selection nothing changes, and the current page stays visible.
			TreeItem[] selection = itemList.getSelection();
			if (selection != null && selection.length > 0) {
				Object element = selection[0].getData();
				if (element instanceof RequestedMethodParameter) {

					// requested method parameter
					RequestedMethodParameter param = (RequestedMethodParameter) element;

					// show read only page
					if (mainForm.getContent() != paramViewPage) {
						mainForm.setContent(paramViewPage);
					}
					paramViewPage.viewReadOnlyParameter(param);

				} else if (element instanceof NearMissItems) {

					// show near misses page
					if (mainForm.getContent() != nearMissPage) {
						mainForm.setContent(nearMissPage);
					}
					NearMissItems items = (NearMissItems) element;
					nearMissPage.viewNearMisses(items.getParam(),
							items.getItems());
				} else if (element instanceof TracedItems) {

					// show traced methods page
					if (mainForm.getContent() != tracedMethodsPage) {
						mainForm.setContent(tracedMethodsPage);
					}
					TracedItems items = (TracedItems) element;
					tracedMethodsPage.viewTracedMethods(items.getParam(),
							items.getItems());
				} else if (element instanceof ApplyErrorItems) {

					// show apply errors page
					if (mainForm.getContent() != applyErrorsPage) {
						mainForm.setContent(applyErrorsPage);
					}
					ApplyErrorItems items = (ApplyErrorItems) element;
					applyErrorsPage.viewApplyErrors(items.getParam(),
							items.getItems());
				} else {
					// Items whose data has no matching page clear the detail form.
					mainForm.setContent(null);
				}
			}
		}

	}

	/**
	 * 
	 * Generic class to store method parameter with list of additional elements.
	 * 
	 * @param <T>
	 *            Concrete type of representing element.
	 * 
	 */
	private static class ParamItems<T> {
		/**
		 * The list is shared with the dialog's map, not copied.
		 */
		RequestedMethodParameter param; // associated parameter
		List<T> items; // list of item containing elements for this parameter

		/**
		 * Constructor
		 * 
		 * @param param
		 *            parameter
		 * @param items
		 *            list of items
		 */
		public ParamItems(RequestedMethodParameter param, List<T> items) {
			this.param = param;
			this.items = items;
		}

		/**
		 * Return parameter
		 * 
		 * @return parameter
		 */
		public RequestedMethodParameter getParam() {
			return param;
		}

		/**
		 * Return items
		 * 
		 * @return list of items
		 */
		public List<T> getItems() {
			return items;
		}
	}

	/**
	 * Class to store near misses
	 */
	private static class NearMissItems extends
			ParamItems<MethodParameterNearMissEvent> {
		public NearMissItems(RequestedMethodParameter param,
				List<MethodParameterNearMissEvent> items) {
			super(param, items);
		}
	}

	/**
	 * Class to store traced methods
	 */
	private static class TracedItems extends
			ParamItems<MethodParameterMethodToTraceEvent> {
		public TracedItems(RequestedMethodParameter param,
				List<MethodParameterMethodToTraceEvent> items) {
			super(param, items);
		}
	}
	
	/**
	 * Class to store errors during the application of method parameters.
	 */
	private static class ApplyErrorItems extends
			ParamItems<MethodParameterApplyErrorEvent> {
		public ApplyErrorItems(RequestedMethodParameter param,
				List<MethodParameterApplyErrorEvent> items) {
			super(param, items);
		}
	}
}
