package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.parameters.ClassParameter;
import com.sap.jvm.profiling.method.parameters.ParameterType;
import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddress;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.ui.action.ProfilingActionFactory;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.dialogs.ColumnVisibilityDialog;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Base class to create column based typed based profiling results.
 */
public abstract class SWTColumnModelWidgetBase extends SWTModelWidgetBase {
	/** The model providing the contend. */
	private ColumnBasedModel model;
	
	/** Contains the menu items to select the columns that should be visible. */
	private MenuItem[] columnMenuItems;
	
	/** Opens the selected Java source code. */
	protected Action gotoSource;
	
	/**
	 * Constructor of {@link SWTColumnModelWidgetBase}.
	 * @param parent The parent.
	 * @param style The style flags.
	 */
	public SWTColumnModelWidgetBase(Composite parent, int style) {
		// The base constructor calls createActions() before this constructor's body finishes, so
		// gotoSource is assigned during super(); the model stays null until init() is called.
		super(parent, style);
	}
	
	/**
	 * Returns the spec of the columns.
	 * @return The column spec.
	 */
	public final TypedColumnSpec getColumnSpec() {
		// Valid only after init() has set the model.
		return model.getSpec();
	}
	
	/**
	 * Should be implemented to return the selected rows for the given column.
	 * @param column The column. 
	 * @return The selected rows.
	 */
	protected abstract ProviderEntry[] getSelectedEntries(int column);
	
	/**
	 * Should be implemented to define if currently only one row is selected.
	 * @return Returns <code>true</code> if currently only one row is selected; <code>false</code>
	 * otherwise.
	 */
	protected abstract boolean isSingleSelected();
	
	/**
	 * Creates all actions of this view.
	 */
	protected void createActions() {
		gotoSource = new Action(
			I18n._ts(I18n.TextType.XMIT, "Show Source"), //$NON-NLS-1$
			ProfilingIconsPlugin.getImageDescriptor("navigation/java_edit.gif") //$NON-NLS-1$
		) {
			@Override
			public void run() {
				// The selection is read when the action runs, not when the menu was built.
				Object singleRawSelection = getSingleSelectedRawEntry(); 
				if (singleRawSelection != null) {
					showSources(singleRawSelection);
				}
			}
		};
	}
	
	/**
	 * Returns the "Go to Source" action.
	 * @return The action.
	 */
	public IAction getGotoSourceAction() {
		return gotoSource;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addToToolBarStart(ToolBarManager toolBarMgr) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addToContextMenu(IMenuManager manager) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
		createColumnVisibilityBox();
	}
	
	/**
	 * Creates the column visibility box.
	 */
	protected void createColumnVisibilityBox() {
		// Only sets that are enabled and not always active can be toggled; if none can, no toolbar
		// button is added.
		int nrOfEntries = 0;
		for (VisibilitySet set : getColumnSpec().getColumnVisibilitySets()) {
			if (!set.isDisabled() && !set.isAlwaysActive()) {
				++nrOfEntries;
			}
		}
		if (nrOfEntries == 0) {
			return;
		}
		Action addRemoveColumns = new Action(
			I18n._ts(I18n.TextType.XTOL, "Add and Remove Columns"), 
			Action.AS_DROP_DOWN_MENU //$NON-NLS-1$
		) {
			@Override
			public void run() {
				// Open a dialog where the user is able to select the visible columns
				model.setColumnVisibility(
					ColumnVisibilityDialog.open(
						getShell(),
						getColumnSpec(),
						model.getColumnVisibility(),
						false
					)
				);
				// The dialog result replaces the visibility string, so the check marks of an open
				// menu must be synced with it.
				updateColumnVisibilityBox();
			}
		};
		addRemoveColumns.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("tables/column_add.gif"));
		addRemoveColumns.setMenuCreator(new IMenuCreator() {
			// The menu is built once and reused on later drop-downs; it is rebuilt only after it
			// has been disposed.
			Menu columnMenu = null;
			public Menu getMenu(Menu parent) {
				return null;
			}
			public Menu getMenu(Control parent) {
				if (columnMenu != null && !columnMenu.isDisposed()) {
					return columnMenu;
				}
				columnMenu = new Menu(parent);
				VisibilitySet sets[] = getColumnSpec().getColumnVisibilitySets();
				if (sets.length == 0) {
					return null;
				}
				// The visibility string holds set ids separated by '|', so "a|b" gives {a, b}; any
				// id found here starts as checked.
				HashSet<String> enabledNames = new HashSet<String>(
					Arrays.asList(
						model.getColumnVisibility().split("\\|")
					)
				);
				String currentGroup = null;
				// Items are indexed like sets, so updateColumnVisibilityBox can address them by
				// the same index; hidden sets leave null slots, which updateColumnVisibility
				// skips.
				columnMenuItems = new MenuItem[sets.length];
				boolean isFirst = true;
				for (int i=0; i<sets.length; i++) {
					if (sets[i].isDisabled() || sets[i].isAlwaysActive()) {
						continue;
					}
					String tmpGroup = sets[i].getGroupId();
					// A separator goes between two shown items whose group ids differ, treating
					// null as a group of its own, and never before the first item. Groups A, A,
					// null, B give separators before the null item and before B.
					if (!isFirst) {
						if (
							(tmpGroup != null && !tmpGroup.equals(currentGroup)) ||
							(tmpGroup == null && currentGroup != null)
						) {
							new MenuItem(columnMenu, SWT.SEPARATOR);
						}
					}
					isFirst = false;
					currentGroup = tmpGroup;
					columnMenuItems[i] = new MenuItem(columnMenu, SWT.CHECK);
					columnMenuItems[i].setText(sets[i].getDisplayName());
					columnMenuItems[i].setData(sets[i]);
					columnMenuItems[i].setImage(ProfilingIconsPlugin.getImage(sets[i].getIconName()));
					columnMenuItems[i].setSelection(enabledNames.contains(sets[i].getId()));
					columnMenuItems[i].addListener(
						SWT.Selection,
						new Listener() {
							public void handleEvent(Event e) {
								updateColumnVisibility();
							}
						}
					);
				}
				return columnMenu;
			}
			public void dispose() {
				if (columnMenu != null) {
					columnMenu.dispose();
					columnMenu = null;
				}
			}
		});
		mainToolMgr.add(addRemoveColumns);
	}
	
	/**
	 * Should be called to update the column visibility.
	 */
	private void updateColumnVisibility() {
		// Builds "|a|b" and drops the leading '|', giving "a|b"; with nothing checked the result
		// is the empty string.
		StringBuilder newSpec = new StringBuilder();
		for (MenuItem item : columnMenuItems) {
			if (item == null) {
				continue;
			}
			if (item.getSelection()) {
				newSpec.append('|');
				newSpec.append(((VisibilitySet)item.getData()).getId());
			}
		}
		model.setColumnVisibility(newSpec.substring(newSpec.length() == 0 ? 0 : 1));
	}
	
	/**
	 * Updates the column visibility menu.
	 */
	private void updateColumnVisibilityBox() {
		// Nothing to sync while the drop-down menu has never been built.
		if (columnMenuItems == null) {
			return;
		}
		VisibilitySet[] sets = getColumnSpec().getColumnVisibilitySets();
		HashSet<String> enabledNames = new HashSet<String>(
			Arrays.asList(
				model.getColumnVisibility().split("\\|")
			)
		);
		for (int i=0; i<sets.length; i++) {
			if (sets[i].isDisabled() || sets[i].isAlwaysActive()) {
				continue;
			}
			columnMenuItems[i].setSelection(enabledNames.contains(sets[i].getId()));
		}
	}

	/**
	 * Initializes the basic widget.
	 * @param columnModel The model that provides the contend.
	 */
	protected final void init(ColumnBasedModel columnModel) {
		this.model = columnModel;
		// Default setup runs only for a model still in its default state.
		if (columnModel.isInDefaultState()) {
			initDefaultState();
		}
	}
	
	/**
	 * Initializes some model specific state after the widget is initialized with a freshly calculated
	 * instance of a model object. The default implementation does nothing.
	 */
	protected void initDefaultState() {
	}
	
	/**
	 * Returns the current selected raw value.
	 * @return The raw value or <code>null</code> if currently nothing is selected or more
	 * it is not a single line selection.
	 */
	protected Object getSingleSelectedRawEntry() {
		if (!isSingleSelected()) {
			return null;
		}
		// The first unique column with exactly one selected entry decides, so the order of
		// getUniqueColumns matters.
		for (int column : getColumnSpec().getUniqueColumns()) {
			ProviderEntry[] entries = getSelectedEntries(column);
			if (entries != null && entries.length == 1) {
				return convertDisplayTypeToRawType(entries[0]);
			}
		}
		return null;
	}
	
	/**
	 * Returns the current selected network address.
	 * @return The address or <code>null</code> if currently nothing is selected or
	 * it is not a single line selection.
	 */
	@SuppressWarnings("unchecked")
	private final IpAddress getSingleSelectedNetworkAddressEntry() {
		if (!isSingleSelected()) {
			return null;
		}
		IpAddress result = null;
		// Unlike getSingleSelectedRawEntry, the loop keeps going, so the last matching column
		// wins.
		for (int column : getColumnSpec().getUniqueColumns()) {
			ProviderEntry[] entries = getSelectedEntries(column);
			if (entries != null && entries.length == 1 && entries[0] instanceof NormalNetworkAddress) {
				result = ((NormalNetworkAddress)entries[0]).getAddress();
			}
		}
		return result;
	}
	
	/**
	 * Returns whether one of the column has a method entry.
	 * @return Returns <code>true</code> if one of the column has a method entry; 
	 * <code>false</code> otherwise.
	 */
	private final boolean isMethodRawType() {
		for (int column : getColumnSpec().getUniqueColumns()) {
			Class<?> type = model.getSpec().getColumnType(column);
			if (
				NormalMethod.class.isAssignableFrom(type) ||
				CalledMethod.class.isAssignableFrom(type) ||
				CallingMethod.class.isAssignableFrom(type)
			) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns whether one of the column has a Java source entry.
	 * @return Returns <code>true</code> if one of the column has a Java source entry; 
	 * <code>false</code> otherwise.
	 */
	private final boolean isJavaSourceRawType() {
		// The checks nest: any method column counts as a source column, and any source column
		// counts as having properties.
		if (isMethodRawType()) {
			return true;
		}
		for (int column : getColumnSpec().getUniqueColumns()) {
			Class<?> type = model.getSpec().getColumnType(column);
			if (NormalClass.class.isAssignableFrom(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns whether one of the column has a details and properties entry.
	 * @return Returns <code>true</code> if one of the column has a properties entry; 
	 * <code>false</code> otherwise.
	 */
	private final boolean hasProperties() {
		// Includes every type accepted by isJavaSourceRawType.
		if (isJavaSourceRawType()) {
			return true;
		}
		for (int column : getColumnSpec().getUniqueColumns()) {
			Class<?> type = model.getSpec().getColumnType(column);
			if (
				NormalClassLoader.class.isAssignableFrom(type) ||
				NormalParameterSpec.class.isAssignableFrom(type) ||
				NormalParameterValue.class.isAssignableFrom(type)
			) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns <code>true</code> if one of the column has a network address entry; 
	 * <code>false</code> otherwise.
	 */
	private final boolean hasNetworkAddress() {
		for (int column : getColumnSpec().getUniqueColumns()) {
			Class<?> type = model.getSpec().getColumnType(column);
			if (NormalNetworkAddress.class.isAssignableFrom(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds the type specific menu entries.
	 * @param manager The menu manager.
	 */
	protected void addTypeEntriesToContextMenu(IMenuManager manager) {
		// The selection is read once while the menu is built; the Properties action uses this
		// captured value when run.
		final Object singleRawSelection = getSingleSelectedRawEntry();
		if (isJavaSourceRawType()) {
			manager.add(new Separator("additions")); //$NON-NLS-1$
			ProfilingRuntime.Runtime runtime = ProfilingRuntime.getRuntime();
			if (runtime.getSourceLookupManager() != null) {
				// Added only when a source lookup manager exists, and enabled only for a single
				// selection.
				gotoSource.setEnabled(singleRawSelection != null);
				manager.add(gotoSource);
			}
			// Add the SAP extensions actions
			if (ProfilingRuntime.getSAPExtensions() != null) {
				final String searchQuery = getTRexSearchQuery(singleRawSelection);
				Action action = new Action(
					I18n._ts(I18n.TextType.XMIT, "TRex Search"), //$NON-NLS-1$
					ProfilingIconsPlugin.getImageDescriptor("navigation/t_rex.gif") //$NON-NLS-1$
				) {
					@Override
					public void run() {
						ProfilingRuntime.getSAPExtensions().openTRexWEBSearch(
							searchQuery
						);
					}

				};
				// An empty query, such as for no selection or a primitive class, disables the
				// action.
				action.setEnabled(searchQuery.length() > 0);
				manager.add(action);
			}
			// Add the create MPT definition action
			if (isMethodRawType()) {
				MethodObject method = null;
				if (singleRawSelection instanceof MethodObject) {
					method = (MethodObject)singleRawSelection;
				} else if (singleRawSelection instanceof MethodLocation) {
					method = ((MethodLocation)singleRawSelection).getMethod();
				}
				manager.add(new Separator("additions")); //$NON-NLS-1$
				IAction action;
				if (method != null) {
					// Static with a non-blank signature: full name with 1 and true. Static without
					// a signature but with a non-void return type: full name with -2 and true.
					// Static returning void: a disabled action. Non-static: full name with 0 and
					// false.
					if (method.isStatic()) {
						if (method.getSignature() != null && method.getSignature().trim().length() > 0) {
							action = ProfilingActionFactory.getCreateMPTDefinitionAction(getShell(), method.getFullName(), 1, true);
						} else {
							if (method.getReturnType() != null &&
								method.getReturnType().trim().length() > 0 &&
								!method.getReturnType().trim().equals("void")) {
								// with return value but without parameter value
								action = ProfilingActionFactory.getCreateMPTDefinitionAction(getShell(), method.getFullName(), -2, true);
							} else {
								// static method without return value
								action = ProfilingActionFactory.getCreateMPTDefinitionAction(getShell(), "", 0, false);
								action.setEnabled(false);
							}
						}
					} else {
						action = ProfilingActionFactory.getCreateMPTDefinitionAction(getShell(), method.getFullName(), 0, false);
					}
				} else {
					// Without a method selected, a disabled placeholder is still shown.
					action = ProfilingActionFactory.getCreateMPTDefinitionAction(getShell(), "", 0, false);
					action.setEnabled(false);
				}
				manager.add(action);
			}
		}
		if (hasProperties()) {
			Action action = new Action(
				I18n._ts(I18n.TextType.XMIT, "Properties"), //$NON-NLS-1$
				ProfilingIconsPlugin.getImageDescriptor("types/type_explorer.gif") //$NON-NLS-1$
			) {
				@Override
				public void run() {
					showProperties(singleRawSelection);
				}

			}; 
			manager.add(new Separator("additions")); //$NON-NLS-1$
			action.setEnabled(singleRawSelection != null);
			manager.add(action);
		}
		if (hasNetworkAddress()) {
			final IpAddress address = getSingleSelectedNetworkAddressEntry();
			Action action = new Action(
				I18n._ts(I18n.TextType.XMIT, "Resolve Address Locally"), //$NON-NLS-1$
				ProfilingIconsPlugin.getImageDescriptor("views/network_host_statistic.gif") //$NON-NLS-1$
			) {
				@Override
				public void run() {
					showResolvedAddress(address);
				}

			}; 
			manager.add(new Separator("additions")); //$NON-NLS-1$
			// Disabled when no single address is selected or the address is unknown.
			action.setEnabled(address != null && !IpAddressUtil.isUnknown(address));
			manager.add(action);
		}
	}
	
	/**
	 * Performs the update to the sources.
	 * @param rawTypeSelection The raw type selection.
	 * @return Returns <code>false</code> if the display to the sources failed; 
	 * <code>true</code> otherwise.
	 */
	protected boolean showSources(Object rawTypeSelection) {
		return false;
	}
	
	/**
	 * Performs the update to the properties.
	 * @param rawTypeSelection The raw type selection.
	 */
	protected void showProperties(Object rawTypeSelection) {
	}
	
	/**
	 * Performs the update to the network address resolver view.
	 * @param address the address.
	 */
	protected void showResolvedAddress(IpAddress address) {
	}
	
	/**
	 * Returns the TRex search query.
	 * @param selection The raw type that is selected -- should be always the previous selected raw type.
	 * @return The search query
	 */
	protected String getTRexSearchQuery(Object selection) {
		// Null gives an empty query, which disables the search action.
		if (selection == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder searchQuery = new StringBuilder();
		MethodObject methodSpec = null;
		if (selection instanceof MethodObject) {
			methodSpec = (MethodObject)selection;
		} else if (selection instanceof MethodLocation) {
			methodSpec = ((MethodLocation)selection).getMethod();
		}
		if (methodSpec != null) {
			// For methods the class part comes first, then the quoted method name.
			fillClassSpec(methodSpec.getMethodClass(), searchQuery);
			fillMethodSpec(methodSpec, searchQuery);
		} else if (selection instanceof NonArrayClassObject) {
			fillClassSpec((NonArrayClassObject) selection, searchQuery);
		} else if (selection instanceof ArrayClassObject) {
			fillClassSpec(((ArrayClassObject)selection).getBaseClass(), searchQuery);
		}
		return searchQuery.toString();
	}
	
	/**
	 * Fills the method spec for the search.
	 * @param method The method to use for the fill.
	 * @param searchQuery The query.
	 */
	private void fillMethodSpec(MethodObject method, StringBuilder searchQuery) {
		// Constructors and static initializers add nothing beyond the class part.
		String methodName = method.getName().trim();
		if (methodName.endsWith("<init>") ||
			methodName.endsWith("<clinit>")) { //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// Add the method spec to search also for the definition
		searchQuery.append(" %22"); //$NON-NLS-1$
		String typeName = method.getReturnType();
		int idx = typeName.lastIndexOf('.') + 1;
		if (idx > 0) {
			typeName = typeName.substring(idx); 
		}
		searchQuery.append(methodName);
		searchQuery.append("%22"); //$NON-NLS-1$
	}
	
	/**
	 * Fills the class spec for the search.
	 * @param clazz The class to use for the fill.
	 * @param searchQuery The query.
	 */
	private void fillClassSpec(ClassObject clazz, StringBuilder searchQuery) {
		if (clazz.isPrimitive()) {
			return;
		}
		// A class Outer$Inner$1 in package p adds "%22package p%22 %22class Outer%22 %22class
		// Inner%22 ", leaving out the all-digit segment "1".
		searchQuery.append("%22package "); //$NON-NLS-1$
		searchQuery.append(clazz.getPackageName());
		searchQuery.append("%22 "); //$NON-NLS-1$
		String className = clazz.isArrayClass() ? 
			((ArrayClassObject)clazz).getBaseClass().getName() : clazz.getName();
		int idx = className.indexOf('$');
		while (idx != -1) {
			// Segments made only of digits are not added as class terms.
			if (isNotDigit(className.substring(0, idx))) {
				searchQuery.append("%22class "); //$NON-NLS-1$
				searchQuery.append(className.substring(0, idx));
				searchQuery.append("%22 "); //$NON-NLS-1$
			}
			className = className.substring(idx + 1);
			idx = className.indexOf('$');
		}
		if (isNotDigit(className)) {
			searchQuery.append("%22class "); //$NON-NLS-1$
			searchQuery.append(className);
			searchQuery.append("%22 "); //$NON-NLS-1$
		}

	}
	
	/**
	 * Test whether the string is not a digit.
	 * @param text The text to test.
	 * @return Returns <code>true</code> if the string is not a digit; 
	 * <code>false</code> otherwise.
	 */
	private boolean isNotDigit(String text) {
		// Empty or null text counts as not being all digits.
		if (text == null || text.length() == 0) {
			return true;
		}
		for (int i=0; i<text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Converts a display type to the raw type.
	 * @param type The display type.
	 * @return The raw type.
	 */
	@SuppressWarnings("unchecked")
	protected static Object convertDisplayTypeToRawType(ProviderEntry type) {
		// The first matching type wins; thread names and parameter specs are returned unchanged.
		if (type instanceof NormalClass) {
			return ((NormalClass)type).getClassObject();
		} else if (type instanceof NormalClassLoader) {
			return ((NormalClassLoader)type).getClassLoader();
		} else if (type instanceof NormalMethod) {
			return ((NormalMethod)type).getMethod();
		} else if (type instanceof StackFrameEntry) {
			return ((StackFrameEntry)type).getMethodLocation();
		} else if (type instanceof CalledMethod) {
			return ((CalledMethod)type).getLocation();
		} else if (type instanceof CallingMethod) {
			return ((CallingMethod)type).getLocation();
		} else if (type instanceof NormalThreadName) {
			return type;
		} else if (type instanceof NormalParameterSpec) {
			return type;
		} else if (type instanceof NormalParameterValue) {
			NormalParameterValue value = (NormalParameterValue)type;
			// Only class-typed parameter values have a raw type; any other value falls through to
			// null.
			if (value.getValue().getType() == ParameterType.CLASS) {
				return ((ClassParameter)value.getValue()).getValue();
			}
		}
		return null;
	}
}
