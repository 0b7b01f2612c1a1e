package com.sap.jvm.testframework.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class supports reading and writing of structured
 * name/value mappings.
 */
public class StructuredProperties implements Readable, Writable, Cloneable {

	/**
	 * This constant is used internally to limit the number 
	 * of iterations for recursively expanding variables. 
	 */
	private static final int MAX_ITERATIONS = 10;

	/**
	 * The name to be used for the default section.
	 */
	public static final String DEFAULT_SECTION_NAME = "DEFAULT";

	/**
	 * The line separator used by this OS / JVM.
	 */
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * This instance variable contains the sections and
	 * the respective data associated with each of them.
	 * Each section can be accessed via its identifier (SID),
	 * which is a (non-null) unique String.
	 * The values are held in instances of java.util.Properties
	 * and can be accessed either individually or all at once.
	 * This HashMap must be cloned during clone().
	 * 
	 * @see java.util.Properties
	 */
	protected Map sections = new HashMap();

	/**
	 * This instance contains raw text data identified by a key,
	 * structured the same way as the data in "sections"!
	 * This HashMap must be cloned in clone().
	 */
	protected Map rawData = new HashMap();

	/**
	 * This instance variable contains the default properties
	 * which apply to all sections.
	 * 
	 * @see java.util.Properties
	 */
	protected Properties defaults;

	/**
	 * This method is used to retrieve a property from the
	 * default instance.
	 *
	 * @param name
	 * 		The name of the property. The name must 
	 * 	not be null.
	 */
	public String getDefault(String name) {
		// Null when no defaults have been set.
		return defaults!=null ? defaults.getProperty(name) : null;
	}

	/**
	 * This method is used to retrieve a copy of the
	 * default properties.
	 */
	public Properties getDefaults() {
		// Returns a copy, so keys the caller adds or removes do not reach the stored defaults.
		return defaults!=null ? (Properties) defaults.clone() : null;
	}

	/**
	 * This method is used to construct a set of properties with
	 * defaults set using <code>defaultProps</code>. 
	 */
	private Properties copyProps(Properties props, Properties defaultProps)	{
		//
		// check the parameters
		//
		if (props==null)
			return null;
		//
		// create a new set of properties with default properties set to defaultProps
		//
		Properties result;
		// new Properties(defaultProps) keeps a reference, not a copy, so later changes to the
		// defaults show through the result.
		if (defaultProps!=null)
			result = new Properties(defaultProps);
		else
			result = new Properties();
		//
		// set all contained properties
		//
		Enumeration e = props.keys();
		// keys() lists only the own entries of props, so any defaults chain props has is not
		// carried over.
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = props.getProperty(key);
			result.setProperty(key, value);
		}
		//
		// return the result
		//
		return result;
	}

	/**
	 * This method is used to retrieve a specific property set,
	 * identified by a <tt>SID</tt>.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 */
	public Properties getProperties(String section) {
		//
		// check the parameter
		//
		guardDefaultSection(section);
		//
		// get the section and return a copy backed by the defaults
		//
		Properties props = (Properties) sections.get(section);
		// The copy holds the section's own entries with the live defaults as fallback, so callers
		// can change it without touching the stored section. An unknown section gives null.
		return copyProps(props, defaults);
	}

	/**
	 * This method is used to retrieve a specific raw data source
	 */
	public String[] getRawData(String section) {
		//
		// get the raw data section
		//
		List lines = (List) rawData.get(section);
		//
		// return null if the section is unknown
		//
		return 
			lines==null ? null : 
			(String[]) lines.toArray(new String[lines.size()]);
	}

	/**
	 * This method is used to retrieve a specific property from a specified section.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 */
	public String getProperty(String section, String name) {
		// check the parameter
		guardDefaultSection(section);
		// get the section's properties
		Properties props = getProperties(section);
		// in case props==null, return null
		String res;
		// An unknown section yields null even if the defaults hold the name. Values under 10240
		// characters are interned, so repeated reads return the same String instance.
		if (props!=null) {
			// return the contained value
			res = props.getProperty(name, getDefault(name));
			// check whether we can/shall store this string
			if (res!=null && res.length()<10*1024) {
				//
				// intern values that are not too long
				//
				res = res.intern();
			}
		} else {
			res = null;
		}
		return res;
	}

	/**
	 * Returns true if there is a section with the given name.
	 *
	 * @param section
	 * 		The name of the section.
	 */
	public boolean containsSection(String section) {
		// Checks property sections only; raw data sections are not counted.
		return sections.containsKey(section);
	}

	/**
	 * Will check whether there is at least one section whose name starts with
	 * the parameter <code>prefix</code>
	 *
	 * @param prefix
	 * 		The prefix of the section.
	 * @throws NullPointerException
	 * 		In case the <code>prefix</code> parameter is <code>null</code>
	 */
	public boolean containsSectionsStartingWith(String prefix) {
		String[] sectionNames = getAllSectionNames();
		for (int i=0;i<sectionNames.length;i++) {
			if (sectionNames[i].startsWith(prefix))
				return true;
		}
		return false;
	}

	/**
	 * Will get all the section names that start with
	 * the parameter <code>prefix</code>
	 *
	 * @param prefix
	 * 		The prefix of the section.
	 * @throws NullPointerException
	 * 		In case the <code>prefix</code> parameter is <code>null</code>
	 */
	public Set getSectionsStartingWith(String prefix) {
		// A TreeSet keeps the names sorted. No match gives an empty set.
		TreeSet set = new TreeSet();
		String[] sectionNames = getAllSectionNames();
		for (int i=0;i<sectionNames.length;i++) {
			if (sectionNames[i].startsWith(prefix))
				set.add(sectionNames[i]);
		}
		return set;
	}

	/**
	 * This method is used to retrieve a specific property from a specified section.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param defValue    
	 *      A default value to be returned in case this property is not set.
	 */
	public String getProperty(String section, String name, String defValue) {
		// check the parameter
		guardDefaultSection(section);
		// get the section's properties
		Properties props = getProperties(section);
		// get the value
		String value = null;
		// The found value is trimmed. defValue is returned as given, also when the section is
		// unknown. Unlike getProperty(String, String), the result is not interned.
		if (props!=null)
			value = props.getProperty(name, getDefault(name));
		// return the result
		return value!=null ? value.trim() : defValue;
	}

	/**
	 * This method is used to retrieve an array of values.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 */
	public String[] getValues(String section, String name) {
		return getValues(section, name, null);
	}

	/**
	 * This method is used to retrieve an array of values.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param defValue    
	 *      A default value to be returned in case this property is not set.
	 */
	public String[] getValues(String section, String name, String[] defValue) {
		guardDefaultSection(section);
		Properties props = getProperties(section);
		String[] result;
		//
		// determine whether there are any values at all
		//
		if (props==null)
			result = defValue;
		else {
			//
			// search for the list of values;
			// the first 10 elements are stored with a zero-padded
			// index to accommodate proper sorting of the elements.
			//
			Enumeration e = props.keys();
			Map values = new HashMap();
			String match = name + "_"; //$NON-NLS-1$
			int max = 0;
			//
			// iterate through all known keys
			//
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				//
				// check whether the key starts with
				// a match to the requested name
				//
				if (key.startsWith(match)) {
					//
					// if so, parse the rest (the index)
					//
					try {
						// "05" and "5" both parse to index 5; if both exist, whichever the
						// enumeration yields last wins. Keys with a non-numeric suffix such as
						// name_x are skipped.
						int number = Integer.parseInt(key.substring(match.length()));
						//
						// store the value and the
						// maximal known index
						//
						max = Math.max(number, max);
						values.put(new Integer(number), props.getProperty(key));
					} catch (NumberFormatException nfe) {
						//
						// ignore keys with a non-numeric suffix
						//
					}
				}
			}
			//
			// now extract and return the values
			//
			List elements = new ArrayList();
			// Gaps are closed: indices 0, 2 and 5 give a three-element array in that order.
			// Negative indices never reach the result.
			for (int i=0;i<=max;i++) {
				String value = (String) values.get(new Integer(i));
				if (value!=null)
					elements.add(value);
			}
			//
			// if no elements were found,
			// try the traditional (non-indexed) key
			//
			if (elements.size()==0) {
				// This is reached only when there are no indexed keys. The lookup also falls back
				// to the defaults backing the copy, but indexed keys held only in the defaults are
				// never found, because keys() lists only the section's own entries.
				String value = props.getProperty(name);
				if (value!=null)
					result = new String[] { value };
				else
					result = defValue;
			} else {
				result = (String[]) elements.toArray(new String[elements.size()]);
			}
		}
		//
		// return the result
		//
		return result;
	}

	/**
	 * This method is used to retrieve a specific property from a specified section.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param defValue    
	 *      A default value to be returned in case this property is not set.
	 */
	public int getInt(String section, String name, int defValue) {
		// The default goes through the same parse as a stored value. The text is trimmed first, so
		// " 42 " parses, while a non-numeric stored value throws NumberFormatException.
		return Integer.parseInt(getProperty(section, name, String.valueOf(defValue)));
	}

	/**
	 * This method is used to retrieve a specific property from a specified section.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param defValue    
	 *      A default value to be returned in case this property is not set.
	 */
	public long getLong(String section, String name, long defValue) {
		return Long.parseLong(getProperty(section, name, String.valueOf(defValue)));
	}

	/**
	 * This method is used to retrieve a specific property from a specified section.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param defValue    
	 *      A default value to be returned in case this property is not set.
	 */
	public double getDouble(String section, String name, double defValue) {
		return Double.parseDouble(getProperty(section, name, String.valueOf(defValue)));
	}

	/**
	 * This method is used to retrieve a specific property from a specified section.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param defValue    
	 *      A default value to be returned in case this property is not set.
	 */
	public boolean getBoolean(String section, String name, boolean defValue) {
		// Boolean.valueOf yields true only for "true" in any letter case; any other stored text
		// gives false, not defValue.
		return Boolean.valueOf(getProperty(section, name, String.valueOf(defValue)));
	}

	/**
	 * This method is used to retrieve a specific property from a specified section.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param defValue    
	 *      A default value to be returned in case this property is not set.
	 * @see java.util.Date
	 */
	public Date getDate(String section, String name, Date defValue) {
		// Timestamps are epoch milliseconds. A stored 0 cannot be told from an absent value, so it
		// also yields defValue.
		long timeStamp = getLong(section, name, 0L);
		if (timeStamp==0L)
			return defValue;
		return new Date(timeStamp);
	}

	/**
	 * This method is used to set a default property.
	 *
	 * @param name
	 * 		The name of the property.
	 * @param value    
	 *      The value of the property. If value is 
	 * 	null, nothing is set.
	 */
	public void setDefault(String name, String value) {
		//
		// do nothing, if we receive just some junk...
		//
		if (value==null)
			return;
		//
		// create the defaults Properties instance
		// and initialize it with the provided parameters
		//
		if (defaults==null) 
			defaults = new Properties();
		// The defaults instance is created lazily on the first non-null value.
		defaults.setProperty(name, value);
	}

	/**
	 * This method is used to set default properties
	 *
	 * @param defaults
	 * 		The defaults
	 */
	public void setDefaults(Properties defaults) {
		// Stores the caller's instance, not a copy, so its later changes show here. Passing null
		// drops all defaults.
		this.defaults = defaults;
	}

	/**
	 * This method is used to set a property to
	 * a specific value. The section is specified using its <tt>SID</tt>
	 * which must not be null.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param value    
	 *      The value of the property. If value is 
	 * 	null, nothing is set.
	 */
	public void setProperty(String section, String name, String value) {
		//
		// do nothing, if we receive just some junk...
		//
		if (value==null)
			return;
		//
		// reject the default section
		//
		guardDefaultSection(section);
		//
		// get the property set for this section
		//
		Properties props = (Properties) sections.get(section);
		//
		// if not found, create the section...
		//
		if (props==null) {
			props = new Properties();
			sections.put(section, props);
		}
		//
		// ...and update the property set
		//
		props.setProperty(name, value);
	}

	/**
	 * This method is used to set a list of values.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param values
	 * 	List of strings to set.
	 */
	public void setProperty(String section, String name, List values) {
		// Every element must be a String, or toArray throws ArrayStoreException. Unlike the array
		// overload, a null list throws NullPointerException here.
		String[] valuesAsArray = (String[]) values.toArray(new String[values.size()]);
		setProperty(section, name, valuesAsArray);
	}

	/**
	 * This method is used to set a list of values.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param values
	 * 	Array of strings to set.
	 */
	public void setProperty(String section, String name, String[] values) {
		//
		// NOOP if values is not set
		//
		if (values==null)
			return;
		//
		// check for the maximum number of elements
		//
		if (values.length>99)
			throw new IndexOutOfBoundsException("Values are only accepted up to 100 elements.");
		// 
		// reject the default section
		//
		guardDefaultSection(section);
		//
		// this one is simple
		//
		if (values.length==1) {
			// A single value is stored under the plain name, not as name_00.
			removeProperty(section, name);
			setProperty(section, name, values[0]);
			return;
		}
		// 
		// set the individual property
		//
		Properties props = (Properties) sections.get(section);
		if (props==null) {
			props = new Properties();
			sections.put(section, props);
		}
		//
		// remove all elements with this key
		//
		Enumeration e = props.keys();
		// Old indexed entries are removed first, so a shorter list leaves no stale tail. Every key
		// starting with name_ is removed, including non-numeric ones such as name_x. An empty
		// array only removes them. The plain key name is kept.
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.startsWith(name + "_")) //$NON-NLS-1$
				props.remove(key);
		}
		//
		// set all the values
		//
		for (int i=0;i<values.length;i++) {
			String key;
			// Indices below 10 get a leading zero: index 3 becomes name_03 and index 12 becomes
			// name_12. getValues parses both forms back to the number.
			if (i<10)
				key = name + "_0" + i; //$NON-NLS-1$
			else
				key = name + "_" + i; //$NON-NLS-1$
			// 
			// and set the value
			//
			props.setProperty(key, values[i]);
		}
	}    

	/**
	 * This method adds a line to the raw data in this section
	 * 
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param line
	 *  a line to add
	 */
	public void addRawData(String section, String line) {
		//
		// get the raw data section
		//
		List lines = (List) rawData.get(section);
		//
		// create a new instance if needed
		//
		if (lines==null) {
			// A raw section is created with its first line and is kept apart from property
			// sections. DEFAULT is not rejected here.
			lines = new ArrayList();
			rawData.put(section, lines);
		}
		//
		// and add the line
		//
		lines.add(line);
	}
 
	/**
	 * This method adds all entries from the provided StructuredProperties to the properties
	 * 
	 * @param sprops
	 * 
	 * @throws NullPointerException
	 *    if the parameter is null
	 */
	public void addAll(StructuredProperties sprops) {
		// Same-named sections are merged, with values from sprops overwriting ours. Raw lines are
		// appended, duplicates kept. The defaults of sprops are not copied. New sections and lists
		// are cloned, so later changes to sprops do not reach this instance.
		if (sprops==null)
			throw new NullPointerException("sprops");
		//
		// copy the data from the other instance
		//
		for (Iterator it=sprops.sections.keySet().iterator();it.hasNext();) {
			String section = (String) it.next();
			Properties otherProps = (Properties) sprops.sections.get(section);
			//
			// try to get the Properties instance for this section
			//
			Properties myProps = (Properties) sections.get(section);
			//
			// if we find this section, we need to copy all
			// properties individually, otherwise we can copy the whole section
			//
			if (myProps!=null) {
				//
				// we already have a section with that name,
				// so we need to merge the two
				//
				myProps.putAll(otherProps);
			} else {
				//
				// not found, so let's just set it
				//
				sections.put(section, otherProps.clone());
			}
		}
        
		//
		// copy the raw data
		//
		for (Iterator it=sprops.rawData.keySet().iterator();it.hasNext();) {
			// The clone calls assume every raw list is an ArrayList, as addRawData and clone
			// create.
			String section = (String) it.next();
			List otherData = (List) sprops.rawData.get(section);
			//
			// try to get the ArrayList instance for this section
			//
			List myData = (List) rawData.get(section);
			//
			// if we find this section, we need to copy all
			// lines individually, otherwise we can copy the whole section
			//
			if (myData!=null) {
				//
				// we already have a section with that name,
				// so we need to merge the two
				//
				myData.addAll(otherData);
			} else {
				//
				// not found, so let's just set it
				//
				rawData.put(section, ((ArrayList) otherData).clone());
			}
		}
	}
 
	/**
	 * This method adds a collection of lines to the given section
	 * 
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param lines
	 *  collection of lines to add
	 */
	public void addRawData(String section, String[] lines) {
		// A null array does nothing. Null elements are added as they are.
		if (lines==null) {
			return;
		}
		for (int i=0; i<lines.length;++i) {
			addRawData(section, lines[i]);
		}
	}

	/**
	 * This method is used to set a property to
	 * a specific value which will be automatically
	 * converted to String using String.valueOf().
	 * The section is specified using its <tt>SID</tt>
	 * which must not be null.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param value    
	 *      An integer value to set.
	 * 
	 */
	public void setProperty(String section, String name, int value) {
		setProperty(section, name, String.valueOf(value));
	}

	/**
	 * This method is used to set a property to
	 * a specific value which will be automatically
	 * converted to String using String.valueOf().
	 * The section is specified using its <tt>SID</tt>
	 * which must not be null.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param value    
	 *      A long value to set.
	 * 
	 */
	public void setProperty(String section, String name, long value) {
		setProperty(section, name, String.valueOf(value));
	}

	/**
	 * This method is used to set a property to
	 * a specific value which will be automatically 
	 * converted to String using String.valueOf().
	 * The section is specified using its <tt>SID</tt>
	 * which must not be null.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param value    
	 *      A boolean value to set.
	 * 
	 */
	public void setProperty(String section, String name, boolean value) {
		setProperty(section, name, String.valueOf(value));
	}

	/**
	 * This method is used to set a property to
	 * a specific value which will be automatically 
	 * converted to String using String.valueOf().
	 * The section is specified using its <tt>SID</tt>
	 * which must not be null.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param value    
	 *      A double value to set.
	 * 
	 */
	public void setProperty(String section, String name, double value) {
		setProperty(section, name, String.valueOf(value));
	}

	/**
	 * This method is used to set a property to
	 * a specific value as a timestamp.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 * @param value    
	 *      A date value to set.
	 * 
	 * @see java.util.Date
	 */
	public void setProperty(String section, String name, Date value) {
		//
		// ignore null dates
		//
		if (value==null)
			return;
		// Stored as epoch milliseconds so getDate can read it back through getLong.
		setProperty(section, name, String.valueOf(value.getTime()));
	}
    
	/**
	 * This method is used to set properties for a section
	 * 
	 * @param section
	 * @param properties
	 */
	public void setProperties(String section, Properties properties) {
		guardDefaultSection(section);
		// Replaces the whole section with the caller's instance, not a copy, so later changes to
		// it show here.
		sections.put(section, properties);
	}

	/**
	 * This method is used to remove a specific property
	 * within a section, including all of its indexed values.
	 *
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @param name
	 * 		The name of the property within the selected
	 * 	property set.
	 */
	public void removeProperty(String section, String name) {
		guardDefaultSection(section);
		//
		// determine whether we can remove the property
		//
		Properties props = (Properties) sections.get(section);
		if (props!=null) {
			// Removes the plain key and every key starting with name_, indexed or not.
			props.remove(name);
			//
			// search for the indexed values of this property
			//
			Enumeration e = props.keys();
			String match = name + "_"; //$NON-NLS-1$
			//
			// iterate through all known keys
			//
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				//
				// check whether the key starts with
				// a match to the requested name
				//
				if (key.startsWith(match)) {
					//
					// remove this key
					//
					props.remove(key);
				}
			}
		}
	}

	/**
	 * check whether the section is the default section which may not be used here
	 * 
	 * @param section
	 * @throws IllegalArgumentException 
	 * 		In case <em>section</em> equals the constant <em>DEFAULT_SECTION_NAME</em> 
	 */
	private void guardDefaultSection(String section) {
		// A property section may not be called DEFAULT because write() emits the defaults under
		// that name and read() sends every line of a DEFAULT section to setDefault, so such a
		// section would not survive a round trip. A null section passes this check.
		if (DEFAULT_SECTION_NAME.equals(section))
			throw new IllegalArgumentException("Name '" + DEFAULT_SECTION_NAME + "' cannot be used directly."); //$NON-NLS-1$
	}

	/**
	 * someone would like to remove a section...
	 * 
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 */
	public void removeSection(String section) {
		guardDefaultSection(section);
		// Raw data under the same name is kept.
		sections.remove(section);
	}

	/**
	 * @return 
	 * 		A sorted array of all stored SIDs
	 */
	public String[] getAllSectionNames() {
		//
		// retrieve all SIDs contained in the properties
		//
		Set keys = sections.keySet();
		String[] result = (String[]) keys.toArray(new String[keys.size()]);
		// Uses natural String order, which is case-sensitive: "Zeta" sorts before "alpha".
		Arrays.sort(result);
		return result;
	}

	/**
	 * @return 
	 * 		A sorted array of all stored raw data section names
	 */
	public String[] getAllRawSectionNames() {
		//
		// retrieve all names contained in the raw data
		//
		Set keys = rawData.keySet();
		String[] result = (String[]) keys.toArray(new String[keys.size()]);
		Arrays.sort(result);
		return result;
	}

	/**
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * @return 
	 * 		An array of property names of the section, including the default names
	 */
	public String[] getAllNames(String section) {
		//
		// retrieve all property names of the section and the defaults
		//
		Properties props = getProperties(section);
		// An unknown section gives an empty array. Names present in both the section and the
		// defaults appear once, and the order is unspecified.
		if (props==null)
			return new String[] { };
		Set names = new HashSet();
		names.addAll(extractKeys(props));
		if (defaults!=null)
			names.addAll(extractKeys(defaults));
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * This method will call replaceVariables repetetively until there are no
	 * variables left.
	 */
	public void replaceVariables(String section) {
		//
		// repeat until there is nothing left
		//
		int iterations = 0;
		// Each pass collects all values before replacing any, so a value changed in one pass is
		// seen by other references only in the next pass. The loop stops at the first pass with no
		// change. Ten changing passes are allowed and the eleventh throws, so a long chain of
		// references that is not cyclic also ends in this exception.
		while (replaceVariablesInternal(section)>0) {
			//
			// check the iterations
			//
			iterations++;
			if (iterations>MAX_ITERATIONS) {
				throw new IllegalArgumentException("Cyclic variable dependency detected."); //$NON-NLS-1$
			}
		}
	}
    
	/**
	 * This method will replace all variables within all sections,
	 * the raw data and the defaults
	 * 
	 * @param vars
	 */
	public void replaceVariables(Variables vars) {
		Set sectionKeys = sections.keySet();
		for (Iterator iterator=sectionKeys.iterator();iterator.hasNext();) {
			//
			// and process all sections
			//
			String sectionKey = (String) iterator.next();
			// Keys are copied into a list first, so setProperty never runs while an iterator over
			// the Properties is open. This is a single pass, with no repetition as in
			// replaceVariables().
			Properties props = (Properties) sections.get(sectionKey);
			//
			// first the properties
			//
			List propertyKeys = extractKeys(props);
			//
			// do the replacements
			//
			for (Iterator iter2=propertyKeys.iterator();iter2.hasNext();) {
				String key = (String) iter2.next();
				String value = props.getProperty(key);
				value = vars.replaceVars(value);
				props.setProperty(key, value);
			}
			//
			// now the raw data
			//
			List raw = (List) rawData.get(sectionKey);
			if (raw!=null) {
				//
				// do the replacements
				//
				ListIterator it = raw.listIterator();
				while (it.hasNext()) {
					String line = (String) it.next();
					// set replaces the current line in place without changing the list size.
					it.set(vars.replaceVars(line));
				}
			}
			//
			// and finally the defaults :)
			//
			if (defaults!=null) {
				List defaultKeys = extractKeys(defaults);
				for (Iterator iter3=defaultKeys.iterator();iter3.hasNext();) {
					String key = (String) iter3.next();
					String value = defaults.getProperty(key);
					defaults.setProperty(key, vars.replaceVars(value));
				}
			}
		}
		//
		// raw data sections without a property section of the same name
		//
		for (Iterator rawIt=rawData.entrySet().iterator();rawIt.hasNext();) {
			Map.Entry entry = (Map.Entry) rawIt.next();
			if (sections.containsKey(entry.getKey()))
				continue;
			ListIterator it = ((List) entry.getValue()).listIterator();
			while (it.hasNext())
				it.set(vars.replaceVars((String) it.next()));
		}
	}
 
	/**
	 * This method will insert all the variables that are not set in this <code>StructuredProperties</code>
	 * and are set in the <code>sprops</code> parameter
	 *
	 * @param sprops
	 * 		The <code>StructuredProperties</code> to be used for retrieving the values.
	 * @throws 
	 * 		<code>NullPointerException</code> - In case <code>sprops</code> is <code>null</code>
	 */
	public void insertIfNotSet(StructuredProperties sprops) {
		// A null sprops throws NullPointerException here. Only keys missing in this instance are
		// filled in; existing values always win.
		Set sectionKeys = sprops.sections.keySet();
		for (Iterator it=sectionKeys.iterator();it.hasNext();) {
			//
			// and process all sections
			//
			String sectionKey = (String) it.next();
			Properties otherProps = (Properties) sprops.sections.get(sectionKey);
			Properties myProps = (Properties) sections.get(sectionKey);
			List otherRaw = (List) sprops.rawData.get(sectionKey);
			// Raw data is taken over only when this instance has none for the section; existing
			// lines are not merged.
			List myRaw = (List) rawData.get(sectionKey);
			//
			// check whether we can simply add our section
			//
			if (myProps==null) {
				// A whole section absent here is taken over as a clone, so later changes in sprops
				// stay separate.
				sections.put(sectionKey, otherProps.clone());
			} else {
				//
				// now the properties
				//
				List propertyKeys = extractKeys(otherProps);
				for (Iterator it2=propertyKeys.iterator();it2.hasNext();) {
					//
					// and process all properties
					//
					String propertyKey = (String) it2.next();
					String otherValue = otherProps.getProperty(propertyKey);
					String myValue = myProps.getProperty(propertyKey);
					//
					// and set the property if myValue is null
					//
					if (myValue == null)
						myProps.setProperty(propertyKey, otherValue);
				}
			}
			//
			// now the raw data
			//
			if (myRaw==null && otherRaw!=null)
				rawData.put(sectionKey, ((ArrayList) otherRaw).clone());
			//
			// and finally the defaults :)
			//
			if (sprops.defaults!=null) {
				if (defaults==null)
					defaults = new Properties();
				List defaultKeys = extractKeys(sprops.defaults);
				for (Iterator iter3=defaultKeys.iterator();iter3.hasNext();) {
					String propertyKey = (String) iter3.next();
					String otherValue = sprops.defaults.getProperty(propertyKey);
					String myValue = defaults.getProperty(propertyKey);
					//
					// and set the property if myValue is null
					//          
					if (myValue==null) {
						defaults.setProperty(propertyKey, otherValue);
					}
				}
			}
		}
		//
		// raw data sections without a property section of the same name
		//
		for (Iterator it=sprops.rawData.keySet().iterator();it.hasNext();) {
			String sectionKey = (String) it.next();
			if (!sprops.sections.containsKey(sectionKey) && !rawData.containsKey(sectionKey))
				rawData.put(sectionKey, ((ArrayList) sprops.rawData.get(sectionKey)).clone());
		}
	}
    

	/**
	 * This method will replace all variables defined throughout the
	 * sections within this environment. Note that variables names might be
	 * prefixed by a section name; for example, the variable <tt>MyValue</tt>
	 * from the section <tt>Localhost</tt> would be referred to as
	 * <tt>Localhost:MyValue</tt>.
	 */
	public void replaceVariables() {
		//
		// repeat until there is nothing left
		//
		int iterations = 0;
		// Uses the same iteration limit as replaceVariables(String). Only section properties are
		// sources and targets here; defaults and raw data are neither.
		while (replaceVariablesInternal()>0) {
			//
			// check the iterations
			//
			iterations++;
			if (iterations>MAX_ITERATIONS) {
				throw new IllegalArgumentException("Cyclic variable dependency detected."); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @see #replaceVariables()
	 * @return
	 * 		The number of properties whose value was changed.
	 */
	private int replaceVariablesInternal() {
		//
		// handle all the sections
		//
		int changed = 0;
		//
		// create the overall variable engine
		//
		Variables vars = new Variables();
		//
		// first, collect the variables of all sections
		//
		for (Iterator it=sections.entrySet().iterator();it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String section = (String) entry.getKey();
			Properties props = (Properties) entry.getValue();
			toVars(vars, section, props);
		}
		//
		// next, do the variable replacements
		//
		for (Iterator it=sections.entrySet().iterator();it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Properties props = (Properties) entry.getValue();
			changed += replaceVars(props, vars);
		}
		//
		// and we're done
		//
		return changed;
	}

	/**
	 * This method converts a set of properties to a set of variables
	 * within a variable engine.
	 */
	private Variables toVars(Variables vars, String section, Properties props) {
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = props.getProperty(key);
			//
			// determine the name to use for this element
			//
			String name = section!=null ? section + ":" + key : key; //$NON-NLS-1$
			//
			// and add the variable to the set
			//
			vars.setVariable(name, value);
		}
		return vars;
	}

	/**
	 * @see #replaceVariables(String)
	 * 
	 * @param section
	 * 		The <tt>SID</tt> of the property set.
	 * 	The name must not be null.
	 * 
	 * @return
	 * 		The number of properties whose value was changed.
	 * 
	 */
	private int replaceVariablesInternal(String section) {
		//
		// handle a single section
		//
		guardDefaultSection(section);
		Properties props = (Properties) sections.get(section);
		int changed = 0;
		if (props!=null) {
			//
			// create the overall variable engine
			//
			Variables vars = new Variables();
			// Only this section's own names, unqualified, are visible. Other sections and the
			// defaults are not.
			toVars(vars, null, props);
			//
			// and replace the variables
			//
			changed += replaceVars(props, vars);
		}
		//
		// and we're done
		//
		return changed;
	}

	/**
	 * This method replaces all variables within a given
	 * properties instance
	 * @return
	 * 		The number of properties whose value was changed.
	 */
	private int replaceVars(Properties props, Variables vars) {
		//
		// now replace all variables in all properties
		//
		int changed = 0;
		Enumeration names = props.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String value = props.getProperty(name);
			String newValue = vars.replaceVars(value);
			// Only real changes are counted, which is what lets the loops in replaceVariables end.
			// propertyNames also yields keys inherited from a Properties defaults chain; once
			// changed, their value is stored in props itself.
			if (!value.equals(newValue)) {
				props.setProperty(name, newValue);
				changed++;
			}
		}
		//
		// and return the number of changes
		//
		return changed;
	}

	/**
	 * This method is used internally to write a section.
	 */
	protected void writeSection(String name, Properties props, Writer writer) throws IOException {
		//
		// write the section only if there are any properties
		//
		if (props==null || props.size()==0) {
			// An empty or null section writes only a blank line and no header, so it is absent
			// after the output is read back.
			writer.write(NEWLINE);
			return;
		}
		//
		// write the section's name
		//
		writer.write('[');
		writer.write(name);
		writer.write(']');
		writer.write(NEWLINE);
		//
		// write the properties
		//
		Enumeration names = props.propertyNames();
		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			String value = props.getProperty(key);
			//
			// do some postprocessing of key and value:
			// trim the key and use escape sequences for the value
			//
			key = key.trim();
			// The key is trimmed just as read() trims it. Only the value is escaped; read() splits
			// at the first '=' and unescapes the value.
			value = ScriptFileParser.escapeSpecialChars(value, "="); //$NON-NLS-1$
			//
			// combine key and value and split the line according to the rules of script files
			//
			String result = key + '=' + value;
			String splitResult = ScriptFileParser.splitLine(result, 80, 72, NEWLINE);
			//
			// write properties' line
			//
			writer.write(splitResult);
			writer.write(NEWLINE);
		}
	}

	/**
	 * This method is used internally to write a section with raw data
	 */
	protected void writeSection(String name, List lines, Writer writer) throws IOException {
		//
		// write the section only if there are any lines
		//
		if (lines==null || lines.size()==0) {
			writer.write(NEWLINE);
			return;
		}
		//
		// write the section's name
		//
		writer.write('<');
		writer.write(name);
		writer.write('>');
		writer.write(NEWLINE);
		//
		// write the lines
		//
		for (Iterator it=lines.iterator();it.hasNext();) {
			String line = (String) it.next();
			writer.write(line);
			writer.write(NEWLINE);
		}
	}

	/**
	 * This method is used to write properties to a java.io.Writer in the
	 * format described for this class.
	 *
	 * @param writer
	 * 		The java.io.Writer to write to.
	 * @exception java.io.IOException
	 * 		In case of I/O errors.
	 */
	public void write(Writer writer) throws IOException {
		// Output order is a '#' header line, then the defaults as section DEFAULT, then property
		// sections sorted by name, then raw sections sorted by name. Each section is followed by a
		// blank line.
		writer.write("# This file was automatically generated by the GRMPF framework"); //$NON-NLS-1$
		writer.write(NEWLINE);
		//
		// write the default section
		//
		writeSection(DEFAULT_SECTION_NAME, defaults, writer);
		writer.write(NEWLINE);
		//
		// write all the sections in alphabetical order
		//
		String[] names = getAllSectionNames();
		for (int i=0;i<names.length;i++) {
			Properties props = (Properties) sections.get(names[i]);
			writeSection(names[i], props, writer);
			writer.write(NEWLINE);
		}
		//
		// write all the raw data in alphabetical order
		//
		String[] rawNames = getAllRawSectionNames();
		for (int i=0;i<rawNames.length;i++) {
			List lines = (List) rawData.get(rawNames[i]);
			writeSection(rawNames[i], lines, writer);
			writer.write(NEWLINE);
		}
	}

	/**
	 * This method is used to read properties from a java.io.Reader. It uses
	 * the com.sap.jvm.testframework.util.ScriptFileParser to do that by setting
	 * up a LineHandler to process the parsed input.
	 *
	 * @param reader
	 * 		The java.io.Reader to read from.
	 * @exception java.io.IOException
	 * 		In case of I/O errors.
	 */
	public void read(Reader reader) throws IOException {
		//
		// this class is used to handle the individual lines
		// of the input read with ScriptFileParser, see below
		//
		class MyHandler implements ScriptFileParser.LineHandler {
			//
			// here the sections to be processed are remembered
			//
			String section;
			StructuredProperties sprops;
			String rawSection;
			//
			// this is the constructor for the handler
			//
			MyHandler(StructuredProperties sprops) {
				super();
				//
				// initialize the elements
				//
				this.section = null;
				this.sprops = sprops;
				this.rawSection = null;
			}
			//
			// this method is called by the parser
			//
			public boolean handleLine(String line, int lineNumber, Variables vars) {
				//
				// find the separator of a 'key=value' definition
				//
				int pos = line.indexOf('=');
				// Header lines switch the mode. "[name]" starts a property section and "<name>"
				// starts a raw section; each name is trimmed, and each header clears the other
				// kind. Parsed content is added to whatever this instance already holds; nothing
				// is cleared first.
				if (line.startsWith("[") && line.endsWith("]")) { //$NON-NLS-1$
					//
					// a new section is starting
					//
					section = line.substring(1, line.length()-1).trim();
					rawSection = null;
				} else {
					if(line.startsWith("<") && line.endsWith(">")) {
						rawSection = line.substring(1, line.length()-1).trim();
						section = null;
					} else {
						// A key=value line counts as a property only inside a property section,
						// and it is split at the first '='. Such lines inside a raw section stay
						// raw lines. Lines before any header, and lines without '=' in a property
						// section, are dropped.
						if (pos>=0 && section!=null) {
							//
							// a new property is read
							//
							String key = line.substring(0, pos);
							String value = line.substring(pos+1);
							key = key.trim();
							value = ScriptFileParser.unescapeSpecialChars(value);
							//
							// and store the property
							//
							if (DEFAULT_SECTION_NAME.equals(section)) {
								//
								// do set the default instead...
								//
								sprops.setDefault(key, value);
							} else {
								//
								// put the property instead
								//
								sprops.setProperty(section, key, value);
							}
						} else {
							//
							// this is just some unspecified data
							//
							if (rawSection!=null) {
		    			        //
		    			        // unescape special characters in this line
		    			        //
								String rawLine = ScriptFileParser.unescapeSpecialChars(line);
								// Writes to the enclosing instance, which is the same object the
								// handler received as sprops.
								addRawData(rawSection, rawLine);
							}
						}
					}
				}
				//
				// continue processing
				//
				return true;
			}
		}
		//
		// parse the input and convert it to sections/properties
		//
		ScriptFileParser.parse(reader, new MyHandler(this), null);
	}

	/**
	 * This method overrides the one in java.lang.Object.
	 *
	 * @see java.lang.Object#toString
	 */
	public String toString() 	{
		return "[StructuredProperties default=<" + defaults + ">" + ", " + "sections=<" + sections+ ">]"; //$NON-NLS-1$
	}

	/**
	 * This method is used to compare two StructuredProperties instances.
	 *
	 * @see java.lang.Object#equals
	 */
	public boolean equals(Object o) {
		//
		// do a null check
		//
		if (o==null)
			return false;
		//
		// compare the references (just to avoid some work)
		//
		if (o==this)
			return true;
		//
		// check for the proper class
		//
		if (o instanceof StructuredProperties) {
			//
			// same class, that is a good sign
			//
			StructuredProperties s = (StructuredProperties) o;
			//
			// return whether the appropriate instance
			// variables are the same
			//
			return 
				s.sections.equals(sections) &&
				(defaults!=null ? defaults.equals(s.defaults) : s.defaults==null);
		} else {
			//
			// wrong classes are not equal
			//
			return false;
		}
	}

	/**
	 * This method overrides the one implemented by java.lang.Object.
	 *
	 * @see java.lang.Object#hashCode
	 */
	public int hashCode() {
		// Like equals, this ignores rawData, so instances that differ only in raw lines are equal
		// and hash alike.
		return (defaults!=null ? defaults.hashCode() : 0) ^ sections.hashCode(); 
	}

	/**
	 * This method is used to create a clone of this instance.
	 * 
	 */
	public Object clone() {
		StructuredProperties s = null;
		// The class implements Cloneable, so super.clone() does not throw here.
		try {
			//
			// do the copy
			//
			s = (StructuredProperties) super.clone();
			//
			// copy the contents
			//
			s.rawData = (Map) ((HashMap) rawData).clone(); 
			// HashMap.clone is shallow, so the loops below give the clone its own lists and
			// Properties. Without them, both instances would share and change the same section
			// objects.
			s.sections = (Map) ((HashMap) sections).clone();
			if (defaults!=null)
				s.defaults = (Properties) defaults.clone();
			//
			// now clone the individual elements
			//
			for (Iterator it=rawData.entrySet().iterator();it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				s.rawData.put(entry.getKey(), ((ArrayList) entry.getValue()).clone());
			}
			for (Iterator it=sections.entrySet().iterator();it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Properties.clone copies the entries but shares any defaults chain.
				s.sections.put(entry.getKey(), ((Properties) entry.getValue()).clone());
			}
		} 
		catch (CloneNotSupportedException cnse) { }
		return s;
	}

	/**
	 * This method is used to convert the keys set of the specified Properties to a Strings List
	 *
	 * @param props
	 * 		Properties to extract keys from.
	 */
	private List extractKeys(Properties props) {
		// keySet holds only own entries, not a defaults chain. The returned list is separate, so
		// callers may change the Properties while walking it.
		Set keys = props.keySet();
		List result = new ArrayList(keys.size());
		for (Iterator it=keys.iterator();it.hasNext();) {
			Object key = it.next();
			String strKey = (String) key;
			result.add(strKey);
		}
		return result;
	}
  
	/*
	 * Static utility methods
	 */
  
	/**
	 * Calculate a section name based on the parts supplied
	 */
	public static String calcSectionName(String[] parts) {
		// Parts are joined with "_", so {"Host", "Test"} gives "Host_Test". An empty part adds no
		// separator: {"a", "", "b"} gives "a_b".
		String result = ""; //$NON-NLS-1$
		for (int i=0;i<parts.length;i++) {
			if (parts[i]!=null && parts[i].length()>0)
				if (result.length()>0)
					result = result + "_"; //$NON-NLS-1$
			result = result + parts[i];
		}
		return result;
	}
  
	/**
	 * Calculate a section name based on the parts supplied
	 */
	public static String calcSectionName(String part1,String part2) {
		String[] array = { part1,part2 };
		return calcSectionName(array);
	}
  
	/**
	 * Calculate a section name based on the parts supplied
	 */
	public static String calcSectionName(String part1,String part2,int number,int length) {
		// For example, ("A", "B", 7, 3) gives "A_B_007".
		String[] array = { part1,part2,toFixedLengthString(number,length) };
		return calcSectionName(array);
	}

	/**
	 * Fill up a String to fit a desired fixed length.
	 * 
	 * @param nr 			The number to transform in.
	 * @param length		The length of the result String.
	 * @return 				A fixed length String of e.g. "000XXX"
	 */
	public static String toFixedLengthString(int nr, int length)
	{
		// Zeros are prepended until the length is reached: (42, 5) gives "00042". Longer numbers
		// are not cut: (12345, 3) gives "12345".
		StringBuffer str = new StringBuffer(length);
		str.append(Integer.toString(nr));
		while (str.length()<length) {
			str.insert(0, "0");
		}
		
		return str.toString();
	}
}
