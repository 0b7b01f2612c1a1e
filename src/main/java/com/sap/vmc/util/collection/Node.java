package com.sap.vmc.util.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * A named node of a tree that knows its parent and its children.
 */
public class Node {

    private final String name;
    private Node parent;
    private final List<Node> children = new ArrayList<Node>();

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return the parent node, or null for a root */
    public Node getParent() {
        return parent;
    }

    /** Makes child a child of this node, taking it from its former parent. */
    public void addChild(Node child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }
}
