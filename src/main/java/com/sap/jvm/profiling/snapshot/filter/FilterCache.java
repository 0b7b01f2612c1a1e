/*
 * Interns class and method filter implementations per profiling session, so that a filter equal to
 * one already registered resolves to that shared instance. Each session maps to a WeakHashMap from
 * filter to a WeakReference to the canonical instance, so entries for unreachable filters and
 * sessions can be dropped. Both intern methods are static synchronized, so one class lock guards
 * both maps.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.ProfilingSession;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * This class is used to cache filter objects from filter implementations to
 * filter objects. For the final stored and used objects, a filter request
 * with the same parameters will lead to the same object.
 *
 */
final class FilterCache {
    private final static WeakHashMap<ProfilingSession,WeakHashMap<MethodFilterImpl, WeakReference<MethodFilterImpl>>> methodFilters = new WeakHashMap<>();
    private final static WeakHashMap<ProfilingSession,WeakHashMap<ClassFilterImpl, WeakReference<ClassFilterImpl>>> classFilters = new WeakHashMap<>();

    public synchronized static ClassFilterImpl intern(ClassFilterImpl filter) {
        ProfilingSession session = filter.getSession();
        WeakHashMap<ClassFilterImpl, WeakReference<ClassFilterImpl>> map = classFilters.get(session);
        if (map != null) {
            // For example, interning A and then an equal B returns A both times while A is still
            // reachable.
            WeakReference<ClassFilterImpl> internedFilter = map.get(filter);
            if (internedFilter != null) {
                // The entry can outlive its referent until the map expunges it, so a cleared
                // reference falls through to re-registering the given filter.
                ClassFilterImpl realFilter = internedFilter.get();
                if (realFilter != null) {
                    return realFilter;
                }
            }
        }
        if (map == null) {
            map = new WeakHashMap<>();
            classFilters.put(session, map);
        }
        // The value is a WeakReference because a strong value would keep its own key reachable,
        // and the entry would never be removed.
        map.put(filter, new WeakReference<>(filter));
        return filter;
    }

    public synchronized static MethodFilterImpl intern(MethodFilterImpl filter) {
        ProfilingSession session = filter.getSession();
        WeakHashMap<MethodFilterImpl, WeakReference<MethodFilterImpl>> map = methodFilters.get(session);
        if (map != null) {
            WeakReference<MethodFilterImpl> internedFilter = map.get(filter);
            if (internedFilter != null) {
                MethodFilterImpl realFilter = internedFilter.get();
                if (realFilter != null) {
                    return realFilter;
                }
            }
        }
        if (map == null) {
            map = new WeakHashMap<>();
            methodFilters.put(session, map);
        }
        map.put(filter, new WeakReference<>(filter));
        return filter;
    }
}
