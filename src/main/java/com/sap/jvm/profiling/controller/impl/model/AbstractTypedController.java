/*
 * Binds a profiling controller to one typed presentation model and gives subclasses helpers for
 * the views derived from it. The constructor fetches the model from the resource manager under the
 * name the subclass supplies through getModelName(). notifyOfParent copies column visibility and
 * sorting from a parent column controller into this model. A set of filter builders splits
 * selected methods, classes, loaders or packages into those still present and those inlined away.
 * Further helpers build child resource names for called/calling views, comparisons and time-range
 * narrowing.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ColumnResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.controller.impl.model.compare.CreateCompareTableController;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.NarrowSnapshotByPacketNr;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.resource.InlineFilterExtractor;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.util.pair.LongPair;

import java.io.IOException;
import java.util.ArrayList;

public abstract class AbstractTypedController<T extends TypedModel> extends
		AbstractResourceController<T> {

	private final T model;

	/**
	 * getModelName() runs here, during base-class construction, so a subclass implementation must
	 * not rely on its own instance fields, which are not yet assigned. The fetched model is cast
	 * unchecked to T.
	 */
	protected AbstractTypedController(ResourceName name,
                                      ProgressReporter reporter) throws IOException {
		super(name);
		this.model = (T)name.getResourceManager().get(getModelName(), reporter);
	}

	/**
	 * Returns the parent model's column-visibility string, or null when the parent is not a column
	 * controller. A null result makes notifyOfParent keep this model's own visibility.
	 */
	protected String getParentVisibilitySpec(ResourceController<?> parent) {
		if (parent instanceof ColumnResourceController<?>) {
			ColumnResourceController< ? > controllerImpl = (ColumnResourceController<?>)parent;
			return ((TypedColumnBasedModel)controllerImpl.getModel()).getColumnVisibility();
		}
		return null;
	}

	/**
	 * Returns the Java type of the column the parent is sorted by, or null if the parent is not a
	 * column controller or is unsorted (sorted column -1).
	 */
	protected final Class<?> getParentSortColumnType(ResourceController parent) {
		if (parent instanceof ColumnResourceController<?>) {
			ColumnResourceController<?> controllerImpl = (ColumnResourceController<?>)parent;
			int sortColumn = ((TypedColumnBasedModel)controllerImpl.getModel()).getSortedColumn();
			if (sortColumn == -1)
				return null;
			return ((TypedColumnBasedModel)controllerImpl.getModel()).getSpec().getColumnType(sortColumn);
		}
		return null;
	}

	/**
	 * Builds a "|"-separated list of the ids of every parent visibility set that contains the
	 * parent's sort column. For example, with sets A={1,3} and B={3,4} and sort column 3, the
	 * result is "A|B". It returns null when the parent is unsorted or still uses its last default
	 * sort, so a child only inherits sorting the user chose.
	 */
	protected final String getParentSortVisibilitySets(ResourceController parent) {
		if (parent instanceof ColumnResourceController<?>) {
			ColumnResourceController< ? > controllerImpl = (ColumnResourceController<?>)parent;
			int sortColumn = ((TypedColumnBasedModel)controllerImpl.getModel()).getSortedColumn();
			int sortDirection = ((TypedColumnBasedModel)controllerImpl.getModel()).getSortDirection();

			//Parent not sorted by any column?
			if (sortColumn < 0)
				return null;
			TypedColumnSpec parentSpec = ((TypedColumnBasedModel)controllerImpl.getModel()).getSpec();
			//nothing to pass on if the parent is sorted
			//like its last default sort.
			int nrOfSorts = parentSpec.getNrOfDefaultSorts();
			// The last default sort is at index nrOfSorts - 1. It only suppresses the result when
			// both its column and its direction match the current sort.
			if (parentSpec.getDefaultSortColumn(nrOfSorts - 1) == sortColumn && parentSpec.getDefaultSortDirection(nrOfSorts -1) == sortDirection)
				return null;

			String result = "";
			for (VisibilitySet set : parentSpec.getColumnVisibilitySets()) {
				for (int column : set.getColumns()) {
					if (column == sortColumn) {
						if (result.length() > 0)
							result+= "|";
						result += set.getId();
					}
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Returns 0 as a neutral direction when the parent is not a column controller. notifyOfParent
	 * only applies it when a sort column was also found.
	 */
	protected final int getParentSortDirection(ResourceController parent) {
		if (parent instanceof ColumnResourceController<?>) {
			ColumnResourceController< ? >  controllerImpl = (ColumnResourceController<?>)parent;
			return ((TypedColumnBasedModel)controllerImpl.getModel()).getSortDirection();
		}
		return 0;
	}

	protected final ProfilingSession getSession() {
		return getResourceName().getSession();
	}

	public final T getModel() {
		return model;
	}

	@Override
	public final void close() {
		// Reports this controller's name as closed to the manager. The cast assumes every resource
		// name here is managed by an AbstractResourceManagerImpl.
		AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl)getResourceName().getResourceManager();
		resourceManager.closed(getResourceName());
	}

	/**
	 * Creates a compare-table element under this controller's name and resolves the controller for
	 * it. It returns null unless both this and the other controller are table controllers.
	 */
	public TableResourceController getComparison(ColumnResourceController< ? > other)
			throws IOException {
		if (this instanceof TableResourceController && other instanceof TableResourceController) {
			ResourceName parent = getResourceName();
			ResourceName comparisonName = parent.addElement(new CreateCompareTableController((TableResourceController) this,(TableResourceController) other));
			return (TableResourceController) ResourceControllerUtils.getResourceController(parent, comparisonName);
		}
		return null;
	}


	/**
	 * Only column-based models can be compared. When this model is one, the other controller's
	 * model is cast to ColumnBasedModel as well.
	 */
	public final boolean isComparableWith(ColumnResourceController< ? > other) {
		if (model instanceof ColumnBasedModel) {
			return ((ColumnBasedModel) model).isComparableWith((ColumnBasedModel) other.getModel());
		}
		return false;
	}

	/**
	 * Column models report selected rows. Time-series models report a selected time range. Any
	 * other model counts as having no selection.
	 */
	public final boolean isAnySelected() {
		if (model instanceof ColumnBasedModel) {
			return ((ColumnBasedModel) model).isAnySelected();
		}
		if (model instanceof TypedTimeSeriesModel) {
			return ((TypedTimeSeriesModel) model).hasSelection();
		}
		return false;
	}

	/**
	 * Called with the controller this one was opened from. Visibility is mapped through the spec's
	 * dependent visibility. Sorting is mapped by matching the parent's sort visibility sets and
	 * column type to a column of this spec. A negative dependent sort column leaves this model's
	 * sorting unchanged.
	 */
	public void notifyOfParent(ResourceController<?> parent) {
		if (model instanceof TypedColumnBasedModel) {
			TypedColumnBasedModel columnModel = (TypedColumnBasedModel)model;
			TypedColumnSpec spec = columnModel.getSpec();
			String parentVisibility = getParentVisibilitySpec(parent);
			if (parentVisibility != null) {
				columnModel.setColumnVisibility(spec.getDependentVisibility(parentVisibility));
			}
			String parentSortVisibilitySets =getParentSortVisibilitySets(parent);
			int parentSortDirection = getParentSortDirection(parent);
			Class<?> parentSortColumnType = getParentSortColumnType(parent);
			if (parentSortVisibilitySets != null) {
				int sortColumn = spec.getDependentSortColumn(parentSortVisibilitySets,parentSortColumnType);
				if (sortColumn >= 0) {
					columnModel.setSorting(sortColumn, parentSortDirection);
				}
			}
		}
	}


	/**
	 * Default count that subclasses may override.
	 */
	protected int getNrOfElementsToRemove() {
		return 2;
	}

	/**
	 * Loads another resource's model with a fresh progress reporter and finishes the reporter
	 * after the load returns. The result is cast to a table model, so the name must refer to one.
	 */
	protected final TypedTableModel getTableModelForName(ResourceName modelName) throws IOException {
		ResourceManager manager = modelName.getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		TypedTableModel result = (TypedTableModel)manager.get(modelName, reporter);
		reporter.finish();
		return result;
	}

	/**
	 * Same as the table variant, but the named resource must hold a tree model.
	 */
	protected final TypedTreeModel getTreeModelForName(ResourceName modelName) throws IOException {
		ResourceManager manager = modelName.getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		TypedTreeModel result = (TypedTreeModel)manager.get(modelName, reporter);
		reporter.finish();
		return result;
	}

	/**
	 * Keeps only methods not inlined away, so the filter matches methods that still exist in the
	 * profile. Inlined ones are handled by getFilterForInlinedMethods. An empty input or an
	 * all-inlined input yields a filter over an empty array.
	 */
	protected final MethodFilter getFilterForMethods(MethodObject[] methods) {
		ArrayList<MethodObject> notInlined = new ArrayList<MethodObject>();
		for (MethodObject method : methods) {
			if (!method.isInlinedAway())
				notInlined.add(method);
		}
		return MethodFilter.createForMethods(getSession(),
												I18n.__("FilterDefinitionName", "selected methods"),
												notInlined.toArray(new MethodObject[notInlined.size()]));


	}

	/**
	 * Returns the inline filter extracted from this resource name as soon as one inlined method is
	 * found, otherwise null. The filter does not depend on which methods were selected.
	 */
	protected final MethodFilter getFilterForInlinedMethods(MethodObject[] methods) {
		boolean hasInlined = false;
		for (MethodObject method : methods) {
			if (method.isInlinedAway()) {
				hasInlined = true;
				break;
			}
		}
		if (hasInlined)
			return InlineFilterExtractor.getInlineFilter(getResourceName());
		return null;
	}

	/**
	 * Wraps a class filter over the non-inlined classes in a method filter. Both carry the same
	 * localized "selected classes" name.
	 */
	protected final MethodFilter getFilterForClasses(ClassObject[] classes) {
		ArrayList<ClassObject> notInlined = new ArrayList<ClassObject>();
		for (ClassObject clazz : classes) {
			if (!clazz.isInlinedAway())
				notInlined.add(clazz);
		}

		return new MethodFilter(ClassFilter.createForClasses(getSession(),
												I18n.__("FilterDefinitionName", "selected classes"),
												notInlined.toArray(new ClassObject[notInlined.size()])), I18n.__("FilterDefinitionName", "selected classes"));
	}

	/**
	 * Returns the inline filter for this resource name if any class is inlined away, otherwise
	 * null, including for an empty array.
	 */
	protected final MethodFilter getFilterForInlinedClasses(ClassObject[] classes) {
		boolean hasInlined = false;
		for (ClassObject clazz : classes) {
			if (clazz.isInlinedAway()) {
				hasInlined = true;
				break;
			}
		}
		if (hasInlined)
			return InlineFilterExtractor.getInlineFilter(getResourceName());
		return null;
	}

	/**
	 * Loader counterpart of getFilterForClasses: non-inlined loaders become a class filter wrapped
	 * in a method filter.
	 */
	protected final MethodFilter getFilterForClassLoaders(ClassLoaderObject[] loaders) {
		ArrayList<ClassLoaderObject> notInlined = new ArrayList<ClassLoaderObject>();
		for (ClassLoaderObject loader : loaders) {
			if (!loader.isInlinedAway())
				notInlined.add(loader);
		}
		return new MethodFilter(ClassFilter.createForLoaders(getSession(),
												I18n.__("FilterDefinitionName", "selected loaders"),
												notInlined.toArray(new ClassLoaderObject[notInlined.size()])), I18n.__("FilterDefinitionName", "selected loaders"));
	}

	/**
	 * Returns the inline filter if any loader is inlined away, otherwise null.
	 */
	protected final MethodFilter getFilterForInlinedClassLoaders(ClassLoaderObject[] loaders) {
		boolean hasInlined = false;
		for (ClassLoaderObject loader : loaders) {
			if (loader.isInlinedAway()) {
				hasInlined = true;
				break;
			}
		}
		if (hasInlined)
			return InlineFilterExtractor.getInlineFilter(getResourceName());
		return null;
	}

	/**
	 * Package counterpart of getFilterForClasses, keeping only packages not inlined away.
	 */
	protected final MethodFilter getFilterForPackages(PackageName[] packages) {
		ArrayList<PackageName> notInlined = new ArrayList<PackageName>();
		for (PackageName pkg : packages) {
			if (!pkg.isInlinedAway())
				notInlined.add(pkg);
		}
		return new MethodFilter(ClassFilter.createForPackages(getSession(),
												I18n.__("FilterDefinitionName", "selected packages"),
												notInlined.toArray(new PackageName[notInlined.size()])), I18n.__("FilterDefinitionName", "selected packages"));
	}

	/**
	 * Returns the inline filter if any package is inlined away, otherwise null.
	 */
	protected final MethodFilter getFilterForInlinedPackages(PackageName[] packages) {
		boolean hasInlined = false;
		for (PackageName pkg : packages) {
			if (pkg.isInlinedAway()) {
				hasInlined = true;
				break;
			}
		}
		if (hasInlined)
			return InlineFilterExtractor.getInlineFilter(getResourceName());
		return null;
	}

	/**
	 * Maps a display entry to the core object it shows. It gives a class object, a class loader, a
	 * method, or a call location for called/calling entries. Thread names have no separate raw
	 * object and are returned unchanged. Any other entry type yields null.
	 */
	protected static Object convertDisplayTypeToRawType(ProviderEntry type) {
		if (type instanceof NormalClass)
			return ((NormalClass)type).getClassObject();
		if (type instanceof NormalClassLoader)
			return ((NormalClassLoader)type).getClassLoader();
		if (type instanceof NormalMethod)
			return ((NormalMethod)type).getMethod();
		if (type instanceof CalledMethod)
			return ((CalledMethod)type).getLocation();
		if (type instanceof CallingMethod)
			return ((CallingMethod)type).getLocation();
		if (type instanceof NormalThreadName)
			return type;
		return null;
	}


	protected abstract ResourceName getModelName();

	/**
	 * The model fetched in the constructor is this controller's only dependent resource.
	 */
	@Override
	public final ResourceName[] getDependents() {
		return new ResourceName[] {getModelName()};
	}

	/**
	 * SELF selects the self-time variant; every other include type falls through to the total
	 * variant.
	 */
	protected final ResourceName getSelectedCalledName(IncludeType type) {
		if (type == IncludeType.SELF)
			return getSelectedCalledNameSelf();
		return getSelectedCalledNameTotal();
	}

	/**
	 * Without a selection, the called view uses this controller's own resource name.
	 */
	protected final ResourceName getCalledName(IncludeType type, boolean useSelection) {
		if (useSelection)
			return getSelectedCalledName(type);
		return getResourceName();
	}

	protected final ResourceName getCallingName(IncludeType type, boolean useSelection) {
		if (useSelection)
			return getSelectedCallingName(type);
		return getResourceName();
	}


	/**
	 * These selection-name hooks throw IllegalStateException unless a subclass overrides them.
	 * Callers must only request them from controllers that support selection.
	 */
	protected ResourceName getSelectedCalledNameSelf() {
		throw new IllegalStateException("Not implemented");
	}

	protected ResourceName getSelectedCalledNameTotal() {
		throw new IllegalStateException("Not implemented");
	}

	protected final ResourceName getSelectedCalledNameForMethods(IncludeType type) {
		if (type == IncludeType.SELF)
			return getSelectedCalledNameForMethodsSelf();
		return getSelectedCalledNameForMethodsTotal();
	}

	/**
	 * The method-specific variants default to the general selection names. Subclasses may override
	 * them when method selections need a different resource.
	 */
	protected ResourceName getSelectedCalledNameForMethodsSelf() {
		return getSelectedCalledNameSelf();
	}

	protected ResourceName getSelectedCalledNameForMethodsTotal() {
		return getSelectedCalledNameTotal();
	}

	protected final ResourceName getSelectedCallingName(IncludeType type) {
		if (type == IncludeType.SELF)
			return getSelectedCallingNameSelf();
		return getSelectedCallingNameTotal();
	}


	protected ResourceName getSelectedCallingNameSelf() {
		throw new IllegalStateException("Not implemented");
	}

	protected ResourceName getSelectedCallingNameTotal() {
		throw new IllegalStateException("Not implemented");
	}

	protected final ResourceName getSelectedCallingNameForMethods(IncludeType type) {
		if (type == IncludeType.SELF)
			return getSelectedCallingNameForMethodsSelf();
		return getSelectedCallingNameForMethodsTotal();
	}

	protected ResourceName getSelectedCallingNameForMethodsSelf() {
		return getSelectedCallingNameSelf();
	}

	protected ResourceName getSelectedCallingNameForMethodsTotal() {
		return getSelectedCallingNameTotal();
	}

	/**
	 * Turns the model's selected time range into a packet range and appends a narrowing element to
	 * the given name. The selection is divided by 1000 (integer division) and added to the
	 * session's base time. For example, a base of 5000 and a start of 2,500,000 gives 7500. The
	 * converter maps both values to bookmarks, and the first bookmark is asserted not to exceed
	 * the second.
	 */
	protected static ResourceName narrowSnapshot(TypedTimeSeriesModel model, ResourceName name) {
		TimestampToBookmarkConverter converter = model.getTimestampConverter();
		long startTimeStamp = model.getSelectedStartTimeStamp();
		long endTimeStamp = model.getSelectedEndTimeStamp();
		SystemInfo info = name.getSession().getSystemInfo();
		// Convert timestamps to absolute millis.
		startTimeStamp = info.getTimeMillis() + startTimeStamp/1000;
		endTimeStamp = info.getTimeMillis() + endTimeStamp/1000;
		LongPair packets = converter.getBookmarks(startTimeStamp, endTimeStamp);
		assert(packets.getFirst() <= packets.getSecond());
		NarrowSnapshotByPacketNr narrowElement = new NarrowSnapshotByPacketNr(startTimeStamp, endTimeStamp, packets.getFirst(), packets.getSecond());
		return name.addElement(narrowElement);
	}

}
