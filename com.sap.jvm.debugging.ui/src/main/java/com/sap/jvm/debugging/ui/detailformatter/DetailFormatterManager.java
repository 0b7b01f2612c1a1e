package com.sap.jvm.debugging.ui.detailformatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.internal.debug.ui.DetailFormatter;
import org.eclipse.jdt.internal.debug.ui.IJDIPreferencesConstants;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jdt.internal.debug.ui.JavaDebugOptionsManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Manages detail formatters for complex types in the Variables view.
 * Stores formatters in the preferences, notifies listeners on changes.
 */
public class DetailFormatterManager {
    /**
   * Flag indicating that a detail formatter is enabled.
   */
  public final static String DETAIL_FORMATTER_IS_ENABLED = "1";//$NON-NLS-1$

  /**
   * Flag indicating that a detail formatter is disabled.
   */
  public final static String DETAIL_FORMATTER_IS_DISABLED = "0";//$NON-NLS-1$

	/**
	 * The instance is built when the class loads, so loading it reads the preferences and
	 * registers the store listener.
	 */
	private static DetailFormatterManager instance = new DetailFormatterManager(); 
	
	private Map<String, DetailFormatter> detailFormattersMap;

	/**
	 * Returns the singleton.
	 * @return detail formatter manager instance
	 */
	public static DetailFormatterManager getDefault() {
	  return instance;
	}
	
	private List<DetailsFormattersListener> listeners = 
		new ArrayList<DetailsFormattersListener>();
	
	private DetailFormatterManager() {
	  loadDetailFormatters();
	  // This listener fires for every write of the formatters list, including the ones made by
	  // saveDetailFormatters. All listener notifications go through this path.
	  getPreferenceStore().addPropertyChangeListener(
          new IPropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals(
                IJDIPreferencesConstants.PREF_DETAIL_FORMATTERS_LIST)) {
              List<DetailFormatter> changedFormatters =
                new ArrayList<DetailFormatter>();
              List<DetailFormatter> newFormatters =
                new ArrayList<DetailFormatter>();
              // The old map is captured before loadDetailFormatters assigns a fresh one. It can
              // then be emptied below without touching the live map.
              Map<String, DetailFormatter> oldFormatters =
                detailFormattersMap;
              loadDetailFormatters();
              for (DetailFormatter f : detailFormattersMap.values()) {
                if (oldFormatters.containsKey(f.getTypeName())) {
                  DetailFormatter check = oldFormatters.get(f.getTypeName());
                  // A formatter counts as changed if its enabled flag or its snippet differs. The
                  // type name is the key, so it never differs here.
                  if ((check.isEnabled() != f.isEnabled())
                      || (!check.getSnippet().equals(f.getSnippet())))
                    changedFormatters.add(f);
                  // Matched entries are removed, so whatever is left in oldFormatters after the
                  // loop was deleted.
                  oldFormatters.remove(f.getTypeName());
                } else {
                  newFormatters.add(f);
                }
              }
              // Listeners are told about removals first, then changes, then additions.
              for (DetailFormatter f : oldFormatters.values()) {
                for (DetailsFormattersListener l : listeners)
                  l.formatterRemoved(f.getTypeName(), f.getSnippet());
              }
              for (DetailFormatter f : changedFormatters) {
                for (DetailsFormattersListener l : listeners)
                  l.formatterChanged(f.getTypeName(), f.getSnippet(), f
                      .isEnabled());
              }
              for (DetailFormatter f : newFormatters) {
                for (DetailsFormattersListener l : listeners)
                  l.formatterAdded(f.getTypeName(), f.getSnippet(), f
                      .isEnabled());
              }
            }
          }
        });
	}
	
	/**
	 * Add a formatters listener.
	 * @param listener
	 */
	public void addFormattersListener(DetailsFormattersListener listener) {
	  // A listener already in the list (by equals) is not added a second time.
	  if (!listeners.contains(listener))
	    listeners.add(listener);
	}

	/**
	 * Remove a formatters listener.
	 * @param listener
	 */
	public void removeFormattersListener(DetailsFormattersListener listener) {
	  listeners.remove(listener);
	}

	/**
	 * Return all enabled detail formatters.
	 * @return map of type names and code formatter expressions
	 */
	public Map<String, String> getEnabledDetalFormatters() {
	  // Each call returns a new map, so later preference changes do not alter it.
	  Map<String, String> result = new HashMap<String, String>();
	  for (Map.Entry<String, DetailFormatter> e : detailFormattersMap.entrySet()) {
	    if (e.getValue().isEnabled())
	      result.put(e.getKey(), e.getValue().getSnippet());
	  }
	  return result;
	}
	
	/**
	 * Interface implemented if one wants to listen to detail formatters changes.
	 */
	public static interface DetailsFormattersListener {
	  /**
	   * A formatter was added by the user.
	   * @param typeName formatter type name
	   * @param snippet formatter code snippet
	   * @param enabled <code>true</code> if enabled
	   */
	  void formatterAdded(String typeName, String snippet, boolean enabled);
	  
	  /**
      * A formatter was deleted by the user.
      * @param typeName formatter type name
      * @param snippet formatter code snippet
      */
	  void formatterRemoved(String typeName, String snippet);
	  
	  /**
      * A formatter was edited by the user.
      * @param typeName formatter type name
      * @param snippet formatter code snippet
      * @param enabled <code>true</code> if enabled
      */
	  void formatterChanged(String typeName, String snippet, boolean enabled);
	}
	
	/**
	 * Add a new detail formatter.
	 * @param formatter detail formatter
	 */
	public void addDetailFormatter(DetailFormatter formatter) {
	  // The live map is copied rather than changed. It is only replaced when the preference
	  // listener reloads. A formatter with an existing type name replaces that entry.
	  Map<String, DetailFormatter> tmpMap = new HashMap<String, DetailFormatter>(detailFormattersMap);
	  tmpMap.put(formatter.getTypeName(), formatter);
	  saveDetailFormatters(tmpMap);
	}
	
	private void saveDetailFormatters(Map<String, DetailFormatter> map) {
	  // Each formatter takes three slots: type name, snippet, flag. For example, 2 formatters give
	  // 6 values.
	  String[] values=new String[map.size() * 3];
	  int i=0;
	  for (Iterator<DetailFormatter> iter=map.values().iterator(); iter.hasNext();) {
	    DetailFormatter detailFormatter = iter.next();
	    values[i++]= detailFormatter.getTypeName();
	    // Commas in the snippet are stored as '\0' and turned back into commas on load. The two
	    // replacements must stay in step, and a snippet that already holds '\0' reloads with
	    // commas.
	    values[i++]= detailFormatter.getSnippet().replace(',', '\0');
	    values[i++]= detailFormatter.isEnabled() ? DETAIL_FORMATTER_IS_ENABLED : DETAIL_FORMATTER_IS_DISABLED;
	  }
	  String pref = JavaDebugOptionsManager.serializeList(values);
	  // If the stored value changes, the store notifies the listener from the constructor, which
	  // reloads detailFormattersMap. Nothing here updates the map directly.
	  getPreferenceStore().setValue(IJDIPreferencesConstants.PREF_DETAIL_FORMATTERS_LIST, pref);
	}

    private void loadDetailFormatters() {
        String pref= getPreferenceStore().getString(IJDIPreferencesConstants.PREF_DETAIL_FORMATTERS_LIST);
        String[] detailFormattersList= JavaDebugOptionsManager.parseList(pref);
        // A new map is assigned instead of clearing the old one, so a reference taken earlier
        // keeps the previous contents.
        detailFormattersMap= new HashMap<String, DetailFormatter>();
        // The list is read in groups of three, matching saveDetailFormatters. An incomplete last
        // group runs past the end of the array.
        for (int i= 0, length= detailFormattersList.length; i < length;) {
            String typeName= detailFormattersList[i++];
            String snippet= detailFormattersList[i++].replace('\0', ',');
            // Any flag other than "0", even an unknown value, counts as enabled.
            boolean enabled= !DETAIL_FORMATTER_IS_DISABLED.equals(detailFormattersList[i++]);
            DetailFormatter detailFormatter= new DetailFormatter(typeName, snippet, enabled);
            // If a type name appears twice, the later entry wins.
            detailFormattersMap.put(typeName, detailFormatter);
        }
    }

    private IPreferenceStore getPreferenceStore() {
        return JDIDebugUIPlugin.getDefault().getPreferenceStore();
    }   
}
