/*
 * Builds the column-selection tree for the GC table and works out which event value elements are
 * shared by a set of GC event types. Leaf nodes carry column tags as data, which identify the
 * chosen columns.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttributeGroup;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttributeGroup;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.Node;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper for the dialog to choose columns in the GC table
 * 
 */
public class GcEventStatisticColumnSelection {

    /**
     * Returns two root nodes, GC statistic attributes first and then event columns. Statistic
     * attributes are nested under their groups, while event elements are listed flat under their
     * root.
     */
    static List<Node> createNodes(GcType gcType, ProfilingSession session, List<GcEventStatisticValueElement> valueElements) {
        // GC Statistic columns
        Node statisticRoot = new Node(null, I18n._ts(TextType.XTND, "GC Statistic"), I18n._ts(TextType.XTOL, "GC statistic attributes")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        statisticRoot.setExpanded(true);
        GcStatisticAttributeGroup[] groups = GcStatisticAttributeGroup.getGroups(gcType, session);
        for (int i = 0; i < groups.length; i++) {
            Node groupNode = new Node(statisticRoot, groups[i].getDescription(session), groups[i].getDescription(session));
            GcStatisticAttribute[] attributes = groups[i].getAttributes();
            for (GcStatisticAttribute attribute : attributes) {
                Node attributeNode = new Node(groupNode, attribute.getShortDescription(session), attribute
                        .getLongDescription(session));
                groupNode.addChild(attributeNode);
                attributeNode.setData(attribute.getColumnTag());
            }
            // Each group node is built with statisticRoot as its parent but attached only when it
            // has attributes, so empty groups never appear.
            if (groupNode.hasChildren()) {
                statisticRoot.addChild(groupNode);
            }
        }
        // GC Event columns
        Node eventRoot = new Node(null, I18n._ts(TextType.XTND, "GC Events"), I18n._ts(TextType.XTOL, "GC event attributes")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        eventRoot.setExpanded(true);
        for (GcEventStatisticValueElement element : valueElements) {
            GcEventAttribute attribute = GcEventAttribute.getAttributeForElement(element);
            Node node = new Node(eventRoot, attribute.getShortDescription(session), attribute.getLongDescription(session));
            node.setData(element.getColumnTag());
            eventRoot.addChild(node);
        }

        ArrayList<Node> result = new ArrayList<Node>(2);
        result.add(statisticRoot);
        result.add(eventRoot);
        return result;
    }

    /**
     * Returns the value elements common to all given event types, in the order of the first type's
     * list; duplicates collapse. For example, [x, y, z] and [z, x] give [x, z]. An empty set gives
     * an empty list.
     */
    static List<GcEventStatisticValueElement> getElementsForEventTypes(Set<GcEventType> eventTypes, ProfilingSession session,
            GcType gcType) {
        LinkedHashSet<GcEventStatisticValueElement> intersection = new LinkedHashSet<GcEventStatisticValueElement>();
        boolean first = true;
        for (GcEventType type : eventTypes) {
            List<GcEventStatisticValueElement> elements = GcEventAttributeGroup.getGroup(type, session, gcType)
                    .getValueElements();
            // The first type seeds the set, because intersecting with the initially empty set
            // would always stay empty.
            if (first) {
                intersection.addAll(elements);
                first = false;
            } else {
                intersection.retainAll(elements);
            }
        }
        return new ArrayList<GcEventStatisticValueElement>(intersection);
    }
}
