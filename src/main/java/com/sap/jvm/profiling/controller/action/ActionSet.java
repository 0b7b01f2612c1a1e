/*
 * Collects actions in an ArrayList in insertion order, keeping duplicates and null as given. The
 * returned iterator supports remove, which alters the set itself.
 */
package com.sap.jvm.profiling.controller.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Actions to be applied to a profiled VM together, in the order they were added.
 */
public class ActionSet implements Iterable<Action> {

    private final List<Action> actions = new ArrayList<Action>();

    public void add(Action action) {
        actions.add(action);
    }

    public Iterator<Action> iterator() {
        return actions.iterator();
    }
}
