/*
 * Keeps an ordered registry of resource handlers and the resource name elements they go with, so a
 * ResourceName can be mapped to a handler. Subclasses fill both lists through the protected add
 * overloads, directly, via getHandler, or by merging another factory's lists.
 */
package com.sap.jvm.profiling.resource;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResourceHandlerFactory<T extends Resource> {

	private final ArrayList<ResourceHandler> handlers = new ArrayList<ResourceHandler>();
	private final ArrayList<ResourceNameElement> elements = new ArrayList<ResourceNameElement>();

	public AbstractResourceHandlerFactory() {
	}

	/**
	 * Scans in registration order, so the earliest added handler that accepts the name wins;
	 * returns null if none does.
	 */
	public ResourceHandler get(ResourceName name) {
		for (ResourceHandler handler : handlers) {
			if (handler.canHandle(name)) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * Copies this factory's elements into the caller's list; this factory's own list is left
	 * unchanged.
	 */
	public void addElements(List<ResourceNameElement> toAdd) {
		toAdd.addAll(elements);
	}

	/**
	 * Copies only what the other factory holds at this moment; later additions to it are not seen
	 * here.
	 */
	protected final void add(AbstractResourceHandlerFactory otherFactory) {
		handlers.addAll(otherFactory.handlers);
		elements.addAll(otherFactory.elements);
	}

	protected final void add(ResourceNameElement element) {
		elements.add(element);
	}

	protected final void add(ResourceHandler handler) {
		handlers.add(handler);
	}

	protected final void add(ResourceHandler handler, ResourceNameElement element) {
		handlers.add(handler);
		elements.add(element);
	}

	protected final void add(ResourceNameElement element, Class<? extends T> resource) {
		handlers.add(getHandler(element, resource));
		elements.add(element);
	}

	protected abstract ResourceHandler getHandler(ResourceNameElement element, Class<? extends T> resource);
}
