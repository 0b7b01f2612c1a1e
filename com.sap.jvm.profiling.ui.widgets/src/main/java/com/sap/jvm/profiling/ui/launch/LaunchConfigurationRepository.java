package com.sap.jvm.profiling.ui.launch;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The abstract base class for all the repositories of all launch configuration items.
 */
public abstract class LaunchConfigurationRepository
{

	/**
	 * The key for the launch configuration attribute of the configuration name.
	 */
	protected final static String ATTR_NAME_KEY = "ATTR_NAME_KEY";
	
	/**
	 * The key for the attribute storing the launch history.
	 */
	private final static String ATTR_HISTORY_KEY = "ATTR_HISTORY_KEY";

	/**
	 * The internal separator used to store the ids.
	 */
	private final static String ID_SEPARATOR = "%ID%";

	/**
	 * The internal separator used to store the configurations of the history configuration list.
	 */
	private final static String CFG_SEPARATOR = "%CFG%";
	
	/**
	 * The implementation of a launch configuration item storing the repository and the configuration id. All
	 * attributes are read from the repository.
	 */
	private static class ConfigurationImpl extends LaunchConfiguration
	{

		/**
		 * The repository holding the attributes.
		 */
		private LaunchConfigurationRepository repository;

		/**
		 * The id of the launch configuration item.
		 */
		private String id;

		/**
		 * The type of the launch configuration item.
		 */
		private LaunchConfigurationType type;

		/**
		 * Only references are kept. Every attribute read goes to the repository at call time, so
		 * this item reflects later saves.
		 */
		ConfigurationImpl(final LaunchConfigurationType type, final String id,
			final LaunchConfigurationRepository repository) {
			this.repository = repository;
			this.id = id;
			this.type = type;
		}

		/**
		 * The id of the launch configuration item.
		 */
		@Override
		public String getId() {
			return id;
		}

		/**
		 * The launch configuration type of this item.
		 */
		@Override
		public LaunchConfigurationType getType() {
			return type;
		}

		/**
		 * The unique name of this launch item.
		 */
		@Override
		public String getName() {
			// The availability check only logs. The attribute is still read.
			checkConfig();
			return repository.getAttribute(this, ATTR_NAME_KEY);
		}

		/**
		 * Returns the string attribute of the given key
		 * 
		 * @param key
		 * @return
		 */
		@Override
		public String getStringValue(final String key) {
			checkConfig();
			return repository.getAttribute(this, key);
		}

		/**
		 * Returns the integer attribute of the given key
		 * 
		 * @param key
		 * @return
		 */
		@Override
		public int getIntValue(final String key) {
			checkConfig();
			// A missing key or an unparsable value yields 0 and a warning. Parsing null or "abc"
			// throws inside the try and leaves 0.
			int result = 0;
			try {
				if (checkKey(key)) {
					result = Integer.parseInt(repository.getAttribute(this, key));
				}
			} catch (Exception exp) {
				Trace.warn(exp.getMessage(), exp);
			}
			return result;
		}

		/**
		 * Returns the long attribute of the given key
		 * 
		 * @param key
		 * @return
		 */
		@Override
		public long getLongValue(final String key) {
			checkConfig();
			long result = 0;
			try {
				if (checkKey(key)) {
					// Same fallback as getIntValue: a missing or unparsable value gives 0L.
					result = Long.parseLong(repository.getAttribute(this, key));
				}
			} catch (Exception exp) {
				Trace.warn(exp.getMessage(), exp);
			}
			return result;
		}

		/**
		 * Returns the double attribute of the given key
		 * 
		 * @param key
		 * @return
		 */
		@Override
		public double getDoubleValue(final String key) {
			checkConfig();
			double result = 0;
			try {
				if (checkKey(key)) {
					// Same fallback: a missing or unparsable value gives 0.0.
					result = Double.parseDouble(repository.getAttribute(this, key));
				}
			} catch (Exception exp) {
				Trace.warn(exp.getMessage(), exp);
			}
			return result;
		}

		/**
		 * Returns the boolean attribute of the given key
		 * 
		 * @param key
		 * @return
		 */
		@Override
		public boolean getBooleanValue(final String key) {
			checkConfig();
			boolean result = false;
			try {
				if (checkKey(key)) {
					// Boolean.parseBoolean never throws. Any value other than "true", in any case,
					// gives false.
					result = Boolean.parseBoolean(repository.getAttribute(this, key));
				}
			} catch (Exception exp) {
				Trace.warn(exp.getMessage(), exp);
			}
			return result;
		}

		/**
		 * Checks for the given key on the basis of the keys of all content entries.
		 * 
		 * @param key
		 * @return
		 */
		private boolean checkKey(final String key) {
			if (repository.containsKey(this, key)) {
				return true;
			} else {
				Trace.warn("The configuration contains no mapping for the key: " + key);
				return false;
			}
		}

		/**
		 * Checks if this configuration item is still available.
		 * 
		 * @return
		 */
		private boolean checkConfig() {
			if (repository.isConfigurationItemAvailable(this)) {
				return true;
			} else {
				Trace.error("Access on deleted or not available configuration item denied!");
				return false;
			}
		}
	}

	/**
	 * Creates a valid unique new configuration name.
	 * 
	 * @param prefix
	 * @param type
	 * @return
	 */
	public String createNewConfigurationName(final String prefix, final LaunchConfigurationType type) {
		// Only names starting with the prefix can collide with a candidate, so only those are
		// collected.
		Set<String> set = new HashSet<String>();
		for (LaunchConfiguration node : getConfigurationItems(type)) {
			if (node.getName().startsWith(prefix)) {
				set.add(node.getName());
			}
		}
		int count = 0;
		String name;
		do {
			// The bare prefix is tried first, then prefix(1), prefix(2) and so on. With "Cfg" and
			// "Cfg(1)" taken the result is "Cfg(2)". With only "Cfg(1)" taken it is "Cfg".
			name = count > 0 ? prefix + '(' + count + ')' : prefix;
			count++;
		} while (set.contains(name));
		return name;
	}

	/**
	 * Creates and stores a new configuration item of the given type
	 * 
	 * @param type The type of the item to create.
	 * @param name The name of the item to create.
	 * @return The new created configuration item.
	 */
	public LaunchConfiguration createConfigurationItem(final LaunchConfigurationType type, final String name) {		
		// The id is the creation time in milliseconds as a decimal string.
		LaunchConfiguration cfg =
			new ConfigurationImpl(type, String.valueOf(System.currentTimeMillis()), this);
		// The name is written through a working copy and saved. The returned item reads it back
		// from the repository.
		LaunchConfigurationWorkingCopy copy = cfg.createCopy();
		copy.setAttribute(ATTR_NAME_KEY, name);
		saveConfigurationItem(copy);
		return cfg;
	}
	
	/**
	 * Creates a working copy of a new configuration item of the given type without storing it.
	 * 
	 * @param type the type of the item to create.
	 * @param name the name of the item to create.
	 * @return the new created working copy.
	 */
	public LaunchConfigurationWorkingCopy createTemporaryLaunchConfiguration(
		final LaunchConfigurationType type, final String name) {
		LaunchConfiguration cfg =
			new ConfigurationImpl(type, String.valueOf(System.currentTimeMillis()), this);
		// Nothing is saved here. The caller decides whether the copy is ever stored.
		LaunchConfigurationWorkingCopy copy = cfg.createCopy();
		copy.setAttribute(ATTR_NAME_KEY, name);
		return copy;
	}

	/**
	 * Returns all stored configuration items of the given type ordered by their name.
	 */
	public LaunchConfiguration[] getConfigurationItems(final LaunchConfigurationType type) {
		String[] ids = getConfigurationIds(type);
		LaunchConfiguration[] result = new LaunchConfiguration[ids.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new ConfigurationImpl(type, ids[i], this);
		}
		// Sorting calls getName on each item, which reads the repository once per comparison.
		Arrays.sort(result);
		return result;
	}

	/**
	 * Make a fully functional duplicate of a configuration. The attribute
	 * ATTR_NAME_KEY will have stored the name of the old object extended by a
	 * copy suffix.
	 * 
	 * @param cfg An existing configuration item.
	 * @return The new launch configuration object
	 */
	public LaunchConfiguration duplicateConfigurationItem(final LaunchConfiguration cfg) {
		// Saved first with an empty name so that the new id exists. The data is then copied and
		// saved a second time.
		LaunchConfiguration newCfg = createConfigurationItem(cfg.getType(), "");
		LaunchConfigurationWorkingCopy copy = newCfg.createCopy();
		Map<String, String> data = getConfigurationData(cfg);
		for (Map.Entry<String, String> entry : data.entrySet()) {
			copy.setAttribute(entry.getKey(), entry.getValue());
		}
		// Set after the loop so that it overrides the source's name, which was copied with the
		// rest of the data. For example, "Test" becomes "Test_copy" in English.
		copy.setAttribute(
			ATTR_NAME_KEY,
			cfg.getName()
				+ "_"
				+ I18n._tss(I18n.TextType.XFLD, "string to append to the name of a copied object", "copy"));
		saveConfigurationItem(copy);
		return newCfg;
	}

	/**
	 * Sets the new name attribute for the given configuration
	 * 
	 * @param cfg
	 * @param newName
	 */
	public void updateConfigurationName(final LaunchConfiguration cfg, final String newName) {
		// Written straight to the repository, without a working copy or a save.
		setAttribute(cfg, ATTR_NAME_KEY, newName);
	}

	/**
	 * Gets the history list from the launch configuration repository and returns it or an empty list if no history is stored.
	 * 
	 * @return
	 */
	public List<LaunchConfiguration> getConfigurationHistoryList() {
		List<LaunchConfiguration> list = new ArrayList<LaunchConfiguration>();
		// The stored format is typeId%ID%id%CFG% per entry, for example "t%ID%1%CFG%u%ID%2%CFG%".
		// Neither separator holds a regex metacharacter, so split matches them literally. The
		// trailing empty piece is dropped by split or skipped by the blank check.
		if (getAttribute(ATTR_HISTORY_KEY) != null) {
			String[] cfgs = getAttribute(ATTR_HISTORY_KEY).split(CFG_SEPARATOR);

			for (String cfg : cfgs) {
				if (!cfg.trim().equals("")) {
					// Each non-blank entry must contain ID_SEPARATOR. Otherwise val[1] throws
					// ArrayIndexOutOfBoundsException.
					String[] val = cfg.split(ID_SEPARATOR);
					// Entries are rebuilt without checking that they still exist. Launcher prunes
					// unavailable ones.
					list.add(new ConfigurationImpl(getConfigurationType(val[0]), val[1], this));
				}
			}
		}
		return list;
	}

	/**
	 * Stores a history list in the launch configuration repository.
	 * 
	 * @param list A list of launch configurations.
	 */
	public void updateConfigurationHistoryList(final List<LaunchConfiguration> list) {
		// Type ids and ids must not contain either separator, or reading the list back splits them
		// wrongly. An empty list is stored as "", which reads back as an empty list.
		StringBuffer buffer = new StringBuffer();
		for (LaunchConfiguration cfg : list) {
			buffer.append(cfg.getType().getId());
			buffer.append(ID_SEPARATOR);
			buffer.append(cfg.getId());
			buffer.append(CFG_SEPARATOR);
		}
		setAttribute(ATTR_HISTORY_KEY, buffer.toString());
	}

	/**
	 * There may be a variety of different launch configuration types. Returns all implemented types.
	 * 
	 * @return
	 */
	public abstract LaunchConfigurationType[] getConfigurationTypes();

	/**
	 * Get configuration type by id.
	 * 
	 * @param typeId
	 * @return
	 */
	public abstract LaunchConfigurationType getConfigurationType(String typeId);

	/**
	 * Returns the internal saved identifiers of all launch configuration items of the given type.
	 * 
	 * @param type
	 * @return
	 */
	public abstract String[] getConfigurationIds(LaunchConfigurationType type);

	/**
	 * Checks for the given configuration item, if it is still available.
	 * 
	 * @param cfg
	 * @return
	 */
	public abstract boolean isConfigurationItemAvailable(LaunchConfiguration cfg);

	/**
	 * Checks if the given configuration name is available in this repository
	 * 
	 * @param type
	 * @param name
	 * @return
	 */
	public abstract boolean isConfigurationNameAvailable(final LaunchConfigurationType type, final String name);

	/**
	 * Returns all attributes stored for the given configuration
	 * 
	 * @param cfg
	 * @return
	 */
	public abstract Map<String, String> getConfigurationData(LaunchConfiguration cfg);

	/**
	 * Saves the given working copy.
	 * 
	 * @param workingCopy
	 */
	public abstract void saveConfigurationItem(LaunchConfigurationWorkingCopy workingCopy);

	/**
	 * Deletes the given configuration item.
	 * 
	 * @param cfg
	 */
	public abstract void deleteConfigurationItem(LaunchConfiguration cfg);

	/**
	 * Returns true if the given key is contained by the configuration
	 * 
	 * @param cfg
	 * @param key
	 * @return
	 */
	public abstract boolean containsKey(LaunchConfiguration cfg, String key);

	/**
	 * Returns the string attribute of the given key and the given configuration item.
	 * 
	 * @param cfg
	 * @param key
	 * @return
	 */
	public abstract String getAttribute(LaunchConfiguration cfg, String key);

	/**
	 * Set an attribute of the configuration.
	 * 
	 * @param cfg
	 * @param key
	 * @param value
	 */
	public abstract void setAttribute(LaunchConfiguration cfg, String key, String value);

	/**
	 * Returns a attribute of the workspace configuration by a given key.
	 * 
	 * @param key
	 * @return
	 */
	public abstract String getAttribute(final String key);

	/**
	 * Set an attribute of the workspace configuration.
	 * 
	 * @param key
	 * @param value
	 */
	public abstract void setAttribute(final String key, final String value);
}
