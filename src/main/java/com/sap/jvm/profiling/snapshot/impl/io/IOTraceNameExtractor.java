/*
 * Combines every file-filter element, or every thread-filter element, in a resource name into one
 * filter. Both methods return null when the name has no matching element. With a single match they
 * return that element's filter. With several matches they start from a copy and narrow it by each
 * later filter, in element order.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FileFilterElement;
import com.sap.jvm.profiling.snapshot.elements.ThreadFilterElement;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

public final class IOTraceNameExtractor
{
	public static FileFilter getFileFilter(ResourceName name)
	{
		FileFilter filter = null;
		
		for (ResourceNameElement element : name.getElements())
		{
			if (element instanceof FileFilterElement)
			{
				FileFilterElement filterElement = (FileFilterElement) element;
				if (filter == null)
				{
					filter = filterElement.getFilter(); 
				}
				else
				{
					// Narrowing is applied to the result of copy(), not to the filter object
					// returned by the earlier element.
					filter = filter.copy();
					filter.narrow(filterElement.getFilter());
				}
			}
		}
		
		return filter;
	}

	public static ThreadFilter getThreadFilter(ResourceName name)
	{
		ThreadFilter filter = null;
		
		for (ResourceNameElement element : name.getElements())
		{
			if (element instanceof ThreadFilterElement)
			{
				ThreadFilterElement filterElement = (ThreadFilterElement) element;
				if (filter == null)
				{
					filter = filterElement.getFilter(); 
				}
				else
				{
					// The same copy-then-narrow step as for file filters: two thread-filter
					// elements produce a copy of the first filter narrowed by the second.
					filter = filter.copy();
					filter.narrow(filterElement.getFilter());
				}
			}
		}
		
		return filter;
	}
}
