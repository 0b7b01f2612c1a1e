/*
 * Builds the shared base for profiling controllers that own one typed model, loaded from the
 * resource manager under the name a subclass supplies in getModelName. notifyOfParent copies
 * column visibility and sort order from a column-based parent onto this model through the
 * getParent... helpers. The getFilterFor... methods turn selected methods, classes, loaders or
 * packages into method filters, splitting entries into non-inlined and inlined groups. The
 * getSelectedCalled/Calling name methods pick a SELF or total variant that subclasses override,
 * and narrowSnapshot turns a time-series selection into a narrowed resource name.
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
import com.sap.jvm.profiling.util.pair.LongPair;

import java.io.IOException;
import java.util.ArrayList;

public abstract class AbstractTypedController<T extends TypedModel> extends AbstractResourceController<T> {
  
  /**
   * Loaded once in the constructor and never replaced, so getModel, isAnySelected and
   * notifyOfParent all act on the same instance.
   */
  private final T model;
  
  @SuppressWarnings("unchecked")
  protected AbstractTypedController(ResourceName name, ProgressReporter reporter) throws IOException {
    super(name);
    // getModelName is called from the super constructor chain, before any subclass field
    // initializers run, so an override must not depend on the subclass's own instance fields.
    model = (T)name.getResourceManager().get(getModelName(), reporter);
  }
  
  /**
   * Returns the parent's column visibility string, or null when the parent is not column based, so
   * notifyOfParent leaves this model's visibility unchanged.
   */
  protected final String getParentVisibilitySpec(ResourceController parent) {
    if (parent instanceof ColumnResourceController) {
      @SuppressWarnings({ "rawtypes", "unchecked" })
      ColumnResourceController<?> controllerImpl = (ColumnResourceController)parent;
      return ((TypedColumnBasedModel)controllerImpl.getModel()).getColumnVisibility();
    }
    return null;
  }
  
  protected final Class<?> getParentSortColumnType(ResourceController parent) {
    if (parent instanceof ColumnResourceController) {
      @SuppressWarnings({ "rawtypes", "unchecked" })
      ColumnResourceController<?> controllerImpl = (ColumnResourceController)parent;
      int sortColumn = ((TypedColumnBasedModel)controllerImpl.getModel()).getSortedColumn();
      // A sorted column of -1 means the parent is unsorted, so there is no column type to hand on.
      if (sortColumn == -1) {
        return null;
      }
      return ((TypedColumnBasedModel)controllerImpl.getModel()).getSpec().getColumnType(sortColumn);
    }
    return null;
  }
  
  protected final String getParentSortVisibilitySets(ResourceController parent) {
    if (parent instanceof ColumnResourceController) {
      @SuppressWarnings({ "rawtypes", "unchecked" })
      ColumnResourceController<?> controllerImpl = (ColumnResourceController)parent;
      int sortColumn = ((TypedColumnBasedModel)controllerImpl.getModel()).getSortedColumn();
      int sortDirection = ((TypedColumnBasedModel)controllerImpl.getModel()).getSortDirection();
      // Unlike getParentSortColumnType, any negative sort column counts as unsorted here.
      if (sortColumn < 0) {
        return null;
      }
      TypedColumnSpec parentSpec = ((TypedColumnBasedModel)controllerImpl.getModel()).getSpec();
      int nrOfSorts = parentSpec.getNrOfDefaultSorts();
      // If the parent still uses its last default sort (column and direction both match), null is
      // returned, so the child keeps its own default sorting.
      if (parentSpec.getDefaultSortColumn(nrOfSorts-1) == sortColumn && parentSpec.getDefaultSortDirection(nrOfSorts-1) == sortDirection) {
        return null;
      }
      // Joins, with "|", the ids of every visibility set that contains the sorted column; for
      // example, column 3 lying in sets "a" and "c" yields "a|c". A column in no set yields an
      // empty string, which notifyOfParent still treats as non-null.
      String result = "";
      for (VisibilitySet set : parentSpec.getColumnVisibilitySets()) {
        for (int column : set.getColumns()) {
          if (column == sortColumn) {
            if (result.length() > 0) {
              result = result + "|";
            }
            result = result + set.getId();
          }
        }
      }
      return result;
    }
    return null;    
  }
  
  protected final int getParentSortDirection(ResourceController parent) {
    if (parent instanceof ColumnResourceController) {
      @SuppressWarnings({ "rawtypes", "unchecked" })
      ColumnResourceController<?> controllerImpl = (ColumnResourceController)parent;
      return ((TypedColumnBasedModel)controllerImpl.getModel()).getSortDirection();
    }
    // Zero is returned for a parent that is not column based; notifyOfParent only uses the
    // direction when the sort-set string is non-null, which never happens for such a parent.
    return 0;
  }

  
  
  protected final ProfilingSession getSession() {
    return getResourceName().getSession();
  }
  
  public final T getModel() {
    return model;
  }

  public final void close() {
    // The cast assumes the name's manager is an AbstractResourceManagerImpl; any other manager
    // type fails with a ClassCastException.
    AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl)getResourceName().getResourceManager();
    resourceManager.closed(getResourceName());
  }
  
  public TableResourceController getComparison(ColumnResourceController<?> other) throws IOException {
    // A comparison is only built when both controllers are table controllers; otherwise null is
    // returned.
    if (this instanceof TableResourceController && other instanceof TableResourceController) {
      ResourceName parent = getResourceName();
      // Appends a compare-table element to this controller's name and resolves that extended name
      // to a controller relative to this one.
      ResourceName comparisonName = parent.addElement(new CreateCompareTableController((TableResourceController)this, (TableResourceController)other));
      return (TableResourceController)ResourceControllerUtils.getResourceController(parent, comparisonName);
    }
    return null;
  }

  public final boolean isComparableWith(ColumnResourceController<?> other) {
    // Models that are not column based are never comparable, whatever the other controller holds.
    if (model instanceof ColumnBasedModel) {
      return ((ColumnBasedModel)model).isComparableWith((ColumnBasedModel)other.getModel());
    }
    return false;
  }

  public final boolean isAnySelected() {
    if (model instanceof ColumnBasedModel) {
      return ((ColumnBasedModel)model).isAnySelected();
    }
    // Time-series models report a selection through hasSelection; every other model type reports
    // none.
    if (model instanceof TypedTimeSeriesModel) {
      return ((TypedTimeSeriesModel)model).hasSelection();
    }
    return false;
  }
  
  public final void notifyOfParent(ResourceController parent) {
    // Only column-based models take anything from the parent; other models ignore the call.
    if (model instanceof TypedColumnBasedModel) {
      TypedColumnBasedModel columnModel = (TypedColumnBasedModel)model;
      TypedColumnSpec spec = columnModel.getSpec();
      String parentVisibility = getParentVisibilitySpec(parent);
      // Visibility is mapped through this spec's dependent visibility rather than copied, since
      // the parent's columns can differ from this model's.
      if (parentVisibility != null) { columnModel.setColumnVisibility(spec.getDependentVisibility(parentVisibility)); }
      String parentSortVisibilitySets = getParentSortVisibilitySets(parent);
      int parentSortDirection = getParentSortDirection(parent);
      Class<?> parentSortColumnType = getParentSortColumnType(parent);
      if (parentSortVisibilitySets != null) {
        int sortColumn = spec.getDependentSortColumn(parentSortVisibilitySets, parentSortColumnType);
        // A negative dependent column means the parent's sort has no counterpart here, so this
        // model's sorting is left as it is.
        if (sortColumn >= 0) {
          columnModel.setSorting(sortColumn, parentSortDirection);
        }
      }
    }
  }
  
  /**
   * Default of 2; the method is not final, so subclasses may return another count.
   */
  protected int getNrOfElementsToRemove() {
    return 2;
  }
  
  protected final TypedTableModel getTableModelForName(ResourceName modelName) throws IOException {
    ResourceManager manager = modelName.getResourceManager();
    // Each lookup gets its own reporter, finished once the model has been fetched; if get throws,
    // finish is not reached.
    ProgressReporter reporter = new ProgressReporter();
    TypedTableModel result = (TypedTableModel)manager.get(modelName, reporter);
    reporter.finish();
    return result;
  }
  
  protected final TypedTreeModel getTreeModelForName(ResourceName modelName) throws IOException {
    ResourceManager manager = modelName.getResourceManager();
    ProgressReporter reporter = new ProgressReporter();
    TypedTreeModel result = (TypedTreeModel)manager.get(modelName, new ProgressReporter());
    reporter.finish();
    return result;
  }
  
  /**
   * Only methods that are not inlined away go into the explicit filter; an empty input or
   * all-inlined input still yields a filter, just with no methods.
   */
  protected final MethodFilter getFilterForMethods(MethodObject[] methods) {
    ArrayList<MethodObject> notInlined = new ArrayList<MethodObject>();
    for (MethodObject method : methods) {
      if (!method.isInlinedAway()) {
        notInlined.add(method);
      }
    }
    return MethodFilter.createForMethods(getSession(),
        I18n.__("FilterDefinitionName", "selected methods"),
        notInlined.toArray(new MethodObject[notInlined.size()]));
  }
  
  /**
   * Complements getFilterForMethods: the inline filter derived from this resource name is returned
   * only if at least one method is inlined away, and null otherwise.
   */
  protected final MethodFilter getFilterForInlinedMethods(MethodObject[] methods) {
    boolean hasInlined = false;
    for (MethodObject method : methods) {
      if (method.isInlinedAway()) {
        hasInlined = true;
        break;
      }
    }
    if (hasInlined) {
      return InlineFilterExtractor.getInlineFilter(getResourceName());
    }
    return null;
  }
  
  protected final MethodFilter getFilterForClasses(ClassObject[] classes) {
    ArrayList<ClassObject> notInlined = new ArrayList<ClassObject>();
    for (ClassObject clazz : classes) {
      if (!clazz.isInlinedAway()) {
        notInlined.add(clazz);
      }
    }
    // The class filter is wrapped in a MethodFilter under the same localized name so callers get
    // one filter type for every kind of selection.
    return new MethodFilter(ClassFilter.createForClasses(getSession(),
        I18n.__("FilterDefinitionName", "selected classes"),
        notInlined.toArray(new ClassObject[notInlined.size()])),
        I18n.__("FilterDefinitionName", "selected classes"));
  }
  
  /**
   * Returns the same inline filter as the other getFilterForInlined... methods once a single
   * inlined class is found, or null otherwise.
   */
  protected final MethodFilter getFilterForInlinedClasses(ClassObject[] classes) {
    boolean hasInlined = false;
    for (ClassObject clazz : classes) {
      if (clazz.isInlinedAway()) {
        hasInlined = true;
        break;
      }
    }
    if (hasInlined) {
      return InlineFilterExtractor.getInlineFilter(getResourceName());
    }
    return null;
  }
  
  /**
   * Same split as for classes: loaders not inlined away form an explicit loader filter wrapped as
   * a method filter.
   */
  protected final MethodFilter getFilterForClassLoaders(ClassLoaderObject[] loaders) {
    ArrayList<ClassLoaderObject> notInlined = new ArrayList<ClassLoaderObject>();
    for (ClassLoaderObject loader : loaders) {
      if (!loader.isInlinedAway()) {
        notInlined.add(loader);
      }
    }
    return new MethodFilter(ClassFilter.createForLoaders(getSession(),
        I18n.__("FilterDefinitionName", "selected loaders"),
        notInlined.toArray(new ClassLoaderObject[notInlined.size()])),
        I18n.__("FilterDefinitionName", "selected loaders"));
  }

  /**
   * A single inlined loader is enough to return the resource's inline filter; none gives null.
   */
  protected final MethodFilter getFilterForInlinedClassLoaders(ClassLoaderObject[] loaders) {
    boolean hasInlined = false;
    for (ClassLoaderObject loader : loaders) {
      if (loader.isInlinedAway()) {
        hasInlined = true;
        break;
      }
    }
    if (hasInlined) {
      return InlineFilterExtractor.getInlineFilter(getResourceName());
    }
    return null;
  }
  
  /**
   * Packages not inlined away form a package filter wrapped as a method filter.
   */
  protected final MethodFilter getFilterForPackages(PackageName[] packages) {
    ArrayList<PackageName> notInlined = new ArrayList<PackageName>();
    for (PackageName pkg : packages) {
      if (!pkg.isInlinedAway()) {
        notInlined.add(pkg);
      }
    }
    return new MethodFilter(ClassFilter.createForPackages(getSession(),
        I18n.__("FilterDefinitionName", "selected packages"),
        notInlined.toArray(new PackageName[notInlined.size()])),
        I18n.__("FilterDefinitionName", "selected packages"));
  }

  /**
   * A single inlined package is enough to return the resource's inline filter; none gives null.
   */
  protected final MethodFilter getFilterForInlinedPackages(PackageName[] packages) {
    boolean hasInlined = false;
    for (PackageName pkg : packages) {
      if (pkg.isInlinedAway()) {
        hasInlined = true;
        break;
      }
    }
    if (hasInlined) {
      return InlineFilterExtractor.getInlineFilter(getResourceName());
    }
    return null;
  }
  
  /**
   * Maps a display entry to the object it stands for: the class, loader or method, the location
   * for called or calling entries, and the entry itself for thread names; any other entry yields
   * null.
   */
  protected static Object convertDisplayTypeToRawType(ProviderEntry type) {
    if (type instanceof NormalClass) {
      return ((NormalClass)type).getClassObject();
    }
    if (type instanceof NormalClassLoader) {
      return ((NormalClassLoader)type).getClassLoader();
    }
    if (type instanceof NormalMethod) {
      return ((NormalMethod)type).getMethod();
    }
    if (type instanceof CalledMethod) {
      return ((CalledMethod)type).getLocation();
    }
    if (type instanceof CallingMethod) {
      return ((CallingMethod)type).getLocation();
    }
    if (type instanceof NormalThreadName) {
      return type;
    }
    return null;
  }
  
  protected abstract ResourceName getModelName();
  
  /**
   * The only dependent is the model resource this controller loaded.
   */
  public final ResourceName[] getDependents() {
    return new ResourceName[] {getModelName()};
  }
  
  /**
   * Any type other than SELF, including null, selects the total variant.
   */
  protected final ResourceName getSelectedCalledName(IncludeType type) {
    return (type == IncludeType.SELF) ? getSelectedCalledNameSelf() : getSelectedCalledNameTotal();
  }
  
  /**
   * Subclasses that support called-name navigation override this and its total counterpart; the
   * base versions throw IllegalStateException.
   */
  protected ResourceName getSelectedCalledNameSelf() {
    throw new IllegalStateException("Not implemented");
  }
  
  protected ResourceName getSelectedCalledNameTotal() {
    throw new IllegalStateException("Not implemented");
  }
  
  protected final ResourceName getSelectedCalledNameForMethods(IncludeType type) {
    return (type == IncludeType.SELF) ? getSelectedCalledNameForMethodsSelf() : getSelectedCalledNameForMethodsTotal();    
  }
  
  /**
   * By default the per-method variants fall back to the general called names, so subclasses
   * override these only when methods need a different resource.
   */
  protected ResourceName getSelectedCalledNameForMethodsSelf() {
    return getSelectedCalledNameSelf();
  }
  
  protected ResourceName getSelectedCalledNameForMethodsTotal() {
    return getSelectedCalledNameTotal();
  }
  
  /**
   * Same SELF-or-total dispatch as getSelectedCalledName, for the calling direction.
   */
  protected final ResourceName getSelectedCallingName(IncludeType type) {
    return (type == IncludeType.SELF) ? getSelectedCallingNameSelf() : getSelectedCallingNameTotal();
  }
  
  protected ResourceName getSelectedCallingNameSelf() {
    throw new IllegalStateException("Not implemented");
  }
  
  protected ResourceName getSelectedCallingNameTotal() {
    throw new IllegalStateException("Not implemented");
  }
  
  protected final ResourceName getSelectedCallingNameForMethods(IncludeType type) {
    return (type == IncludeType.SELF) ? getSelectedCallingNameForMethodsSelf() : getSelectedCallingNameForMethodsTotal();    
  }
  
  /**
   * Defaults to the general calling names, as with the called-name variants.
   */
  protected ResourceName getSelectedCallingNameForMethodsSelf() {
    return getSelectedCallingNameSelf();
  }
  
  protected ResourceName getSelectedCallingNameForMethodsTotal() {
    return getSelectedCallingNameTotal();
  }

  protected static ResourceName narrowSnapshot(TypedTimeSeriesModel model, ResourceName name) {
    TimestampToBookmarkConverter converter = model.getTimestampConverter();
    long startTimeStamp = model.getSelectedStartTimeStamp();
    long endTimeStamp = model.getSelectedEndTimeStamp();
    SystemInfo info = name.getSession().getSystemInfo();
    // Each selected timestamp is divided by 1000 (integer division, so remainders are dropped) and
    // offset by the session's getTimeMillis value; for example, offset 1000000 and start 2500999
    // give 1000000 + 2500 = 1002500.
    startTimeStamp = info.getTimeMillis() + startTimeStamp / 1000L;
    endTimeStamp = info.getTimeMillis() + endTimeStamp / 1000L;
    // The converter maps the two converted times to a pair of bookmarks, which become the first
    // and last packet numbers of the narrowed snapshot.
    LongPair packets = converter.getBookmarks(startTimeStamp, endTimeStamp);
    assert(packets.getFirst() <= packets.getSecond());
    NarrowSnapshotByPacketNr narrowElement = new NarrowSnapshotByPacketNr(startTimeStamp, endTimeStamp, packets.getFirst(), packets.getSecond());
    // The result is the given name extended by the narrowing element; the given name is left as
    // passed.
    return name.addElement(narrowElement);
  }
}
