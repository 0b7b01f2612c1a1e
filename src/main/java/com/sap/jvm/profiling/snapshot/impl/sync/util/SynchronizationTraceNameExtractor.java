/*
 * Builds filters from a ResourceName by scanning its elements in order and merging every element
 * of one filter type into a single filter. Each filter getter returns null when the name holds no
 * element of its type, so callers can skip filtering entirely. The two method-filter getters
 * instead split the element list at SwitchToBlocked and SwitchToBlocking markers into a new
 * ResourceName, so one name can carry both a blocked-side and a blocking-side method path. Every
 * method is static and shares no state; the thread-filter getters narrow a copy of an element's
 * filter, while the other getters use the filter that narrow returns.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.BlockedEventFilterElement;
import com.sap.jvm.profiling.snapshot.elements.BlockedThreadFilterElement;
import com.sap.jvm.profiling.snapshot.elements.BlockingEventFilterElement;
import com.sap.jvm.profiling.snapshot.elements.BlockingThreadFilterElement;
import com.sap.jvm.profiling.snapshot.elements.MonitorFilterElement;
import com.sap.jvm.profiling.snapshot.elements.ReentrantLockFilterElement;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocked;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.filter.MonitorFilter;
import com.sap.jvm.profiling.snapshot.filter.ReentrantLockFilter;
import com.sap.jvm.profiling.snapshot.filter.SynchronizationEventFilter;

public final class SynchronizationTraceNameExtractor {

    /**
     * Combines every BlockedThreadFilterElement: the first filter is taken as is, and each later
     * one narrows the running result. The result of narrow is ignored, so it must change its
     * receiver; it is therefore called on ret.copy() rather than on the filter object held by the
     * first element.
     */
    public static ThreadFilter getBlockedThreadFilter( final ResourceName name ) {
        ThreadFilter ret = null;
        for( final ResourceNameElement element : name.getElements() ) {
            if( element instanceof BlockedThreadFilterElement ) {
                final BlockedThreadFilterElement blocked = (BlockedThreadFilterElement)element;
                if( ret == null ) ret = blocked.getFilter();
                else {
                    ret = ret.copy();
                    ret.narrow( blocked.getFilter() );
                }
            }
        }
        return ret;
    }

    /**
     * Same merge as getBlockedThreadFilter, but over BlockingThreadFilterElement. With filters F1,
     * F2, F3 the result is F1 copied and narrowed by F2, then copied again and narrowed by F3.
     */
    public static ThreadFilter getBlockingThreadFilter( final ResourceName name ) {
        ThreadFilter ret = null;
        for( final ResourceNameElement element : name.getElements() ) {
            if( element instanceof BlockingThreadFilterElement ) {
                final BlockingThreadFilterElement blocked = (BlockingThreadFilterElement)element;
                if( ret == null ) ret = blocked.getFilter();
                else {
                    ret = ret.copy();
                    ret.narrow( blocked.getFilter() );
                }
            }
        }
        return ret;
    }

    /**
     * Unlike the thread filters, narrow here returns the combined filter, which replaces ret. With
     * no MonitorFilterElement the result is null, which SynchronizationWaitEventIteratorImpl
     * treats as no monitor filtering.
     */
    public static MonitorFilter getMonitorFilter( final ResourceName name ) {
        MonitorFilter ret = null;
        for( final ResourceNameElement element : name.getElements() ) {
            if( element instanceof MonitorFilterElement ) {
                final MonitorFilterElement filterElement = (MonitorFilterElement)element;
                if( ret == null ) {
                    ret = filterElement.getFilter();
                }
                else {
                    ret = ret.narrow( filterElement.getFilter() );
                }
            }
        }
        return ret;
    }

    /**
     * Same merge pattern as getMonitorFilter, applied to ReentrantLockFilterElement.
     */
    public static ReentrantLockFilter getReentranLockFilter( final ResourceName name ) {
        ReentrantLockFilter ret = null;
        for( final ResourceNameElement element : name.getElements() ) {
            if( element instanceof ReentrantLockFilterElement ) {
                final ReentrantLockFilterElement filterElement = (ReentrantLockFilterElement)element;
                if( ret == null ) {
                    ret = filterElement.getFilter();
                }
                else {
                    ret = ret.narrow( filterElement.getFilter() );
                }
            }
        }
        return ret;
    }

    /**
     * Merges BlockedEventFilterElement filters only; blocking-side event filters are collected
     * separately by getBlockingEventFilter.
     */
    public static SynchronizationEventFilter getBlockedEventFilter( final ResourceName name ) {
        SynchronizationEventFilter ret = null;
        for( final ResourceNameElement element : name.getElements() ) {
            if( element instanceof BlockedEventFilterElement ) {
                final BlockedEventFilterElement filterElement = (BlockedEventFilterElement)element;
                if( ret == null ) {
                    ret = filterElement.getFilter();
                }
                else {
                    ret = ret.narrow( filterElement.getFilter() );
                }
            }
        }
        return ret;
    }

    /**
     * Mirror of getBlockedEventFilter for BlockingEventFilterElement.
     */
    public static SynchronizationEventFilter getBlockingEventFilter( final ResourceName name ) {
        SynchronizationEventFilter ret = null;
        for( final ResourceNameElement element : name.getElements() ) {
            if( element instanceof BlockingEventFilterElement ) {
                final BlockingEventFilterElement filterElement = (BlockingEventFilterElement)element;
                if( ret == null ) {
                    ret = filterElement.getFilter();
                }
                else {
                    ret = ret.narrow( filterElement.getFilter() );
                }
            }
        }
        return ret;
    }

    public static ResourceName getBlockedMethodFilter( final ResourceName name ) {
        return getMethodFilter( name, true );
    }

    public static ResourceName getBlockingMethodFilter( final ResourceName name ) {
        return getMethodFilter( name, false );
    }

    /**
     * Worked example: for elements [A, SwitchToBlocked, B, SwitchToBlocking, C], blocked=true
     * yields [A, SwitchToBlocked, B] and blocked=false yields [A, SwitchToBlocking, C]. Each
     * marker is kept in its own side because the flags are updated before the element is tested.
     */
    private static ResourceName getMethodFilter( final ResourceName name, final boolean blocked ) {
        ResourceName ret = null;
        // in stays true only until the first marker, so the leading elements go into both results.
        // For blocked=false it changes nothing, since blocking starts false.
        boolean in = true;
        boolean blocking = false;
        for( final ResourceNameElement element : name.getElements() ) {
            if( element instanceof SwitchToBlocked ) {
                blocking = true;
                in = false;
            }
            if( element instanceof SwitchToBlocking ) {
                blocking = false;
                in = false;
            }
            // Parsed as in || (blocked && blocking) || (!blocked && !blocking): after
            // SwitchToBlocked only the blocked call keeps elements, and after SwitchToBlocking
            // only the blocking call keeps them.
            if( in || blocked && blocking || !blocked && !blocking) {
                // The first kept element creates a new name through the input's resource manager,
                // and later elements extend it through the name that addElement returns. A name
                // with no elements yields null.
                if( ret == null ) ret = name.getResourceManager().createResourceName( element );
                else {
                    ret = ret.addElement( element );
                }
            }
        }
        return ret;
    }
}
