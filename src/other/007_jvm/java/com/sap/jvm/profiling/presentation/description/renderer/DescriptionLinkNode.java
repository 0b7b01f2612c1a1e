/*
 * Links a child node to a resource name and kind; the three values are fixed at construction and
 * read back through getters.
 */
package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Describes a link to a given resource name and kind.
 */
public class DescriptionLinkNode<T extends RendererNode> implements RendererNode {

	private final T child;

	private final ResourceName name;

	private final String kind;

	public DescriptionLinkNode(final ResourceName name, final String kind,
			final T child) {
		this.name = name;
		this.kind = kind;
		this.child = child;
	}

	public final ResourceName getName() {

		return this.name;
	}

	public final String getKind() {

		return this.kind;
	}

	public final T getChild() {

		return this.child;
	}

	/**
	 * Fills name, kind and child into a message template by calling I18n.___3, so the child is
	 * passed as an object, not as its asString text.
	 */
	public String asString() {

		return I18n
				.___3(
						"link to resource '{0}' for kind '{1}' with child {2}", //$NON-NLS-1$
						this.name, this.kind, this.child);
	}
}
