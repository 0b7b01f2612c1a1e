/*
 * Static helpers that inspect and rebuild ResourceName element sequences for snapshots. A name's
 * first element selects one of nine snapshot kinds (allocation, hotspot, I/O, synchronization,
 * network, hprof dump, class statistics, GC, method parameter), and a SnapshotEndTag marks where
 * the snapshot part ends; set names and filter ids may follow it. The get, as and create methods
 * strip or rebuild names around that tag, while the is* methods classify a name by its first and
 * last elements. getControllerName and isSnapshotControllerName pair the same kinds with the same
 * controller elements.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocationById;
import com.sap.jvm.profiling.snapshot.elements.FileFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GcFilterElement;
import com.sap.jvm.profiling.snapshot.elements.MethodParameterFilterElement;
import com.sap.jvm.profiling.snapshot.elements.NarrowSnapshotByPacketNr;
import com.sap.jvm.profiling.snapshot.elements.SocketFilterElement;
import com.sap.jvm.profiling.snapshot.elements.ThreadFilterElement;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;

/**
 * Utility class for resources.
 */
public abstract class ResourceUtils {

    /**
     * Returns the snapshot name of a parent snapshot.
     * 
     * @param name
     *            Snapshot name.
     * @return Snapshot name.
     */
    public static ResourceName getParentSnapshotName(ResourceName name) {
        // Drops the last two elements and appends a fresh SnapshotEndTag, so [k, a, s, f] becomes
        // [k, a, end tag]. No check is made that the dropped elements really are a set name and a
        // filter id; any two trailing elements are removed.
        ResourceName newName = name.stripLastElement(); // strip filterId
        newName = newName.stripLastElement(); // strip setName
        newName = newName.addElement(new SnapshotEndTag());

        return newName;
    }

    /**
     * Returns the snapshot name. It strips filter ids and set names from the resource name.
     * 
     * @param name
     *            Resource name.
     * @return Snapshot name.
     */
    public static ResourceName getSnapshotName(ResourceName name) {
        // Walks back one element at a time until the name ends with a SnapshotEndTag, so
        // everything after the last end tag is dropped: for [k, a, end, s, f] two strips give [k,
        // a, end]. A name that already ends with the tag is returned unchanged, and if stripping
        // yields null before a tag is found, null is returned.
        ResourceName tmpName = name;
        while (tmpName != null) {
            if (tmpName.endsWithType(new SnapshotEndTag())) {
                break;
            }
            tmpName = tmpName.stripLastElement();
        }

        return tmpName;
    }

    /**
     * Translates a resource name to a snapshot name.
     * 
     * @param name
     *            Resource name.
     * @param controller
     *            Controller object.
     * @return Snapshot name.
     */
    public static ResourceName asSnapshotName(ResourceName name, ControllerImpl controller) {
        // Requires at least one element, because elements[0] is read unconditionally; an empty
        // array throws ArrayIndexOutOfBoundsException.
        ResourceNameElement[] elements = name.getElements();
        // The first element, the snapshot kind, seeds a new ResourceNameImpl bound to the
        // controller and is never itself tested for being an end tag.
        ResourceName snapshotName = new ResourceNameImpl(controller, elements[0]);
        for (int i = 1; i < elements.length; i++) {
            // End tags after the first element are dropped wherever they occur, and one tag is
            // appended afterwards, so [k, a, end, f] becomes [k, a, f, end].
            if (elements[i] instanceof SnapshotEndTag) {
                continue;
            }
            snapshotName = snapshotName.addElement(elements[i]);
        }
        snapshotName = snapshotName.addElement(new SnapshotEndTag());
        return snapshotName;
    }

    /**
     * Create snapshot name from resource name.
     * 
     * @param name
     *            Resource name.
     * @param controller
     *            Controller.
     * @return Snapshot name.
     */
    public static ResourceName createSnapshotName(ResourceName name, ControllerImpl controller) {
        ResourceNameElement[] elements = name.getElements();
        ResourceName snapshotName = new ResourceNameImpl(controller, elements[0]);
        // Tracks whether the first SnapshotEndTag has been passed: elements before it are copied
        // as they are, the tag itself is dropped, and after it only snapshot-defining filters
        // survive.
        boolean endSnapshotTagReached = false;
        for (int i = 1; i < elements.length; i++) {
            if (!endSnapshotTagReached && elements[i] instanceof SnapshotEndTag) {
                endSnapshotTagReached = true;
            } else if (!endSnapshotTagReached) {
                snapshotName = snapshotName.addElement(elements[i]);
            } else if (isSnapshotDefiningElement(elements[i])) {
                snapshotName = snapshotName.addElement(elements[i]);
            }
        }
        // A single end tag is appended even when the input had none, in which case the flag never
        // flips and every element is kept.
        snapshotName = snapshotName.addElement(new SnapshotEndTag());
        return snapshotName;
    }

    /**
     * Is it one of those elements which make differences between snapshots.
     * 
     * @param element
     *            Resource name element.
     * @return True if element is defining a snapshot.
     */
    public static boolean isSnapshotDefiningElement(ResourceNameElement element) {
        // Nine filter types count as defining: thread, file, socket, GC, running type, method
        // parameter, array length, allocation id and packet number narrowing. createSnapshotName
        // keeps only these after the end tag, so adding a type here changes which resource names
        // map to the same snapshot name.
        if (element instanceof ThreadFilterElement || element instanceof FileFilterElement || element instanceof SocketFilterElement
                || element instanceof GcFilterElement || element instanceof FilterByRunningType || element instanceof MethodParameterFilterElement
                || element instanceof FilterAllocatedArraysByLength || element instanceof FilterAllocationById
                || element instanceof NarrowSnapshotByPacketNr) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the resource name belongs to a snapshot.
     * 
     * @param name
     *            Resource name.
     * @return True if it is snapshot related.
     */
    public static boolean isSnapshotRelated(ResourceName name) {
        // Looks only at the first element, with no length or end-tag check, so names of
        // controllers, sets or filters under a snapshot kind also count; isSnapshotName is the
        // stricter test. An empty name throws on elements[0].
        ResourceNameElement[] elements = name.getElements();
        if (elements[0] instanceof com.sap.jvm.profiling.snapshot.alloc.Elements.AllocationSnapshotElement
                || elements[0] instanceof com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement
                || elements[0] instanceof com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement
                || elements[0] instanceof com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement
                || elements[0] instanceof com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement
                || elements[0] instanceof com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement
                || elements[0] instanceof com.sap.jvm.profiling.snapshot.cls.Elements.ClsSnapshotElement
                || elements[0] instanceof com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement
                || elements[0] instanceof com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the resource name belongs to a snapshot.
     * 
     * @param name
     *            Resource name.
     * @return True if it is a snapshot name.
     */
    public static boolean isSnapshotName(ResourceName name) {
        ResourceNameElement[] elements = name.getElements();
        // A full snapshot name needs at least two elements, one of the nine snapshot kinds first
        // and a SnapshotEndTag last: [k, end] passes while [k] and [k, end, s] fail. The length
        // test comes first, so short names never reach the array reads.
        if (elements.length >= 2
                && (elements[0] instanceof com.sap.jvm.profiling.snapshot.alloc.Elements.AllocationSnapshotElement
                        || elements[0] instanceof com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement
                        || elements[0] instanceof com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement
                        || elements[0] instanceof com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement
                        || elements[0] instanceof com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement
                        || elements[0] instanceof com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement
                        || elements[0] instanceof com.sap.jvm.profiling.snapshot.cls.Elements.ClsSnapshotElement
                        || elements[0] instanceof com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement
                        || elements[0] instanceof com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement)
                && elements[elements.length - 1] instanceof SnapshotEndTag) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the resource name belongs to a snapshot controller.
     * 
     * @param name
     *            Resource name.
     * @return True if it is a snapshot controller name.
     */
    public static boolean isSnapshotControllerName(ResourceName name) {
        ResourceNameElement[] elements = name.getElements();
        // Names shorter than two elements are rejected before any element is read, so an empty
        // name returns false here instead of throwing.
        if (elements.length >= 2) {
            // Each branch pairs a snapshot kind in the first position with its create-controller
            // element in the last; a mismatched pair, such as an allocation kind ending with the
            // I/O controller, falls through to false. Elements in between are not checked.
            if (elements[0] instanceof com.sap.jvm.profiling.snapshot.alloc.Elements.AllocationSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.alloc.Elements.CreateAllocationSnapshotController) {
                return true;
            } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.tbs.Elements.CreatePerformanceHotspotSnapshotController) {
                return true;
            } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateIOSnapshotController) {
                return true;
            } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateSynchronizationSnapshotController) {
                return true;
            } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.net.Elements.CreateNetworkSnapshotController) {
                return true;
            } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.mpt.Elements.CreateMethodParameterSnapshotController) {
                return true;
            } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.hprof.Elements.CreateHprofDumpSnapshotController) {
                return true;
            } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.cls.Elements.ClsSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpSnapshotController) {
                return true;
            } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement
                    && elements[elements.length - 1] instanceof com.sap.jvm.profiling.controller.impl.model.gc.Elements.CreateGcSnapshotController) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the controller name of a snapshot.
     * 
     * @param snapshot
     *            Snapshot.
     * @return Controller name.
     */
    public static ResourceName getControllerName(Snapshot snapshot) {
        // Appends the controller element that matches the snapshot's kind to the snapshot's own
        // resource name, so [k, a, end] becomes [k, a, end, controller for k].
        ResourceName snapshotName = snapshot.asResourceName();
        ResourceNameElement[] elements = snapshotName.getElements();
        if (elements[0] instanceof com.sap.jvm.profiling.snapshot.alloc.Elements.AllocationSnapshotElement) {
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.alloc.Elements.CreateAllocationSnapshotController());
        } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement) {
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.tbs.Elements.CreatePerformanceHotspotSnapshotController());
        } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement) {
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.mpt.Elements.CreateMethodParameterSnapshotController());
        } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement) {
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.sync.Elements.CreateSynchronizationSnapshotController());
        } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement) {
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateIOSnapshotController());
        } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement) {
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.net.Elements.CreateNetworkSnapshotController());
        } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement) {
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.hprof.Elements.CreateHprofDumpSnapshotController());
        } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.cls.Elements.ClsSnapshotElement) {
            // The class statistics kind maps to CreateClassStatisticDumpSnapshotController, the
            // same pairing isSnapshotControllerName expects.
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpSnapshotController());
        } else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement) {
            return snapshotName.addElement(new com.sap.jvm.profiling.controller.impl.model.gc.Elements.CreateGcSnapshotController());
        }
        // An unknown kind trips this assertion only when assertions are enabled; otherwise null is
        // returned, so callers must handle null.
        assert (false);
        return null;
    }
}
