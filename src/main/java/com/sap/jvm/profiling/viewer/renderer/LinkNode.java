/*
 * Wraps one child node with link data and a link type. Both string views delegate to the child, so
 * the link adds no text of its own. The child is fixed at construction, while the data object can
 * be replaced later.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class LinkNode<T extends RendererNode> implements RendererNode {
    private Object data;
    private LinkType linkType;
    private final T child;
    
    public LinkNode(Object data, LinkType linkType, T child) {
        this.data = data;
        this.linkType = linkType;
        this.child = child;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data; 
    }

    public LinkType getLinkType() {
        return linkType;
    }
    
    public T getChild() {
		return child;
	}

	public String asString() {
        return child.asString();
    }

    public String asValueString() {
        return child.asValueString();
    }

}
