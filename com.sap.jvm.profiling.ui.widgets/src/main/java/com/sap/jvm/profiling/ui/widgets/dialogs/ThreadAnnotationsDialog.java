/*
 * Lists thread-filter annotations as rows of a value table, one row per annotation key with its
 * set of values. The five well-known keys come first, in a fixed order and each with its own icon
 * and label; any other keys follow after a separator with a generic icon. The row building is a
 * static method taking the target dialog, so another value-table dialog can fill its own table the
 * same way. The open method builds and blocks on a dialog of this class.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * Shows the annotations of a <code>ThreadFilter</code> in a value table dialog.
 */
public class ThreadAnnotationsDialog extends AbstractValueTableDialog 
{
	
	/**
	 * Private copy of the caller's map; createContent removes the known keys from it while
	 * building rows.
	 */
	private Map<String,HashSet<String>> annotations;
	
	public static void open(Shell parent, Map<String,HashSet<String>> annotations)
	{
		ThreadAnnotationsDialog dlg = new ThreadAnnotationsDialog(parent, annotations);
		dlg.open();
	}

	private ThreadAnnotationsDialog(Shell parent, Map<String,HashSet<String>> annotations)
	{
		super(parent);
		// Copying the map keeps the removals in createContent from changing the caller's map; the
		// value sets themselves are shared, not copied.
		this.annotations = new HashMap<String,HashSet<String>>(annotations);
	}

	/**
	 * Rows are added to the dialog passed in, and the passed map loses every well-known key it
	 * contained.
	 */
	protected static void createContent(AbstractValueTableDialog dlg, Map<String,HashSet<String>> annotations)
	{
		// Well-known annotations first; they are removed from the map once shown
		if (annotations.containsKey("user"))
		{
			dlg.addLine(ProfilingIconsPlugin.getImage("decorators/users.gif"), 
			                         I18n._s("User"), 
			                         annotations.get("user"));
			annotations.remove("user");
		}
		if (annotations.containsKey("session"))
		{
			dlg.addLine(ProfilingIconsPlugin.getImage("views/session_statistic.gif"), 
			                         I18n._s("Session"), 
			                         annotations.get("session"));
			annotations.remove("session");
		}
		if (annotations.containsKey("request"))
		{
			dlg.addLine(ProfilingIconsPlugin.getImage("views/request_statistic.gif"), 
			                         I18n._s("Request"), 
			                         annotations.get("request"));
			annotations.remove("request");
		}
		if (annotations.containsKey("application"))
		{
			dlg.addLine(ProfilingIconsPlugin.getImage("views/application_statistic.gif"), 
			                         I18n._s("Application"), 
			                         annotations.get("application"));
			annotations.remove("application");
		}
		if (annotations.containsKey("tenant"))
		{
			dlg.addLine(ProfilingIconsPlugin.getImage("views/tenant_statistic.png"), 
			                         I18n._s("Tenant"), 
			                         annotations.get("tenant"));
			annotations.remove("tenant");
		}
		// After the removals only unknown keys remain; for example, {user, foo} gives a User row,
		// a separator and a foo row. Unknown keys appear in the map's iteration order, and no
		// separator is added when none remain.
		if (annotations.size()>0)
		{
			dlg.addSeparator();
			for (String annotation : annotations.keySet())
			{
				dlg.addLine(ProfilingIconsPlugin.getImage("types/annotation.gif"), 
				                         annotation, 
				                         annotations.get(annotation));			
			}
		}
	}
	
	@Override
	protected void createTableContent()
	{
		// Passes the private copy, so reopening the same dialog object would find the known keys
		// already gone.
		createContent(this, annotations);
	}

	@Override
	protected String getTitle()
	{
		return I18n._s("Thread Filter Overview");
	}

	@Override
	protected String getWindowTitle()
	{
		return I18n._s("Thread Filters");
	}

}
