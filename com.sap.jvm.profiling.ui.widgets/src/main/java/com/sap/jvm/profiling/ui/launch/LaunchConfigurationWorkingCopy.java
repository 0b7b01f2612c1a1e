package com.sap.jvm.profiling.ui.launch;

import com.sap.jvm.tracing.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * A working copy of a launch configuration which can be modified and saved.
 */
public class LaunchConfigurationWorkingCopy extends LaunchConfiguration
{

	/**
	 * Map containing all stored changes made after this configuration was created.
	 */
	private Map<String, String> changedData = new HashMap<String, String>();
	
	/**
	 * The base configuration of this working copy.
	 */
	private LaunchConfiguration baseConfig;
	
	/**
	 * The type of this configuration.
	 */
	private LaunchConfigurationType type;
	
	/**
	 * The id.
	 */
	private String id;
	
	/**
	 * The name.
	 */
	private String name;
	
	/**
	 * Creates a new disposable configuration.
	 * 
	 * @param type The configuration type.
	 * @param name The configuration name.
	 */
	public LaunchConfigurationWorkingCopy(final LaunchConfigurationType type, final String name) {
		// No base configuration, so the id, type and name below are the ones every getter uses.
		this.type = type;
		this.name = name;
		this.id = String.valueOf(System.currentTimeMillis());
		// The literal must equal LaunchConfigurationRepository.ATTR_NAME_KEY. Storing it as a
		// pending change makes getName return it and isContentChanged report true.
		setAttribute("ATTR_NAME_KEY", name);
	}

	/**
	 * Creates a new working copy of a working launch configuration.
	 * 
	 * @param baseConfig The base configuration of the working copy.
	 */
	protected LaunchConfigurationWorkingCopy(final LaunchConfiguration baseConfig) {
		// With a base, the own type, id and name stay null. Every getter delegates to the base.
		this.baseConfig = baseConfig;
	}

	/**
	 * Returns all the changed data of this working copy.
	 * 
	 * @return
	 */
	public Map<String, String> getChangedData() {
		// Returns the live map, so changes made by the caller affect this copy.
		return changedData;
	}

	/**
	 * Resets the changed data.
	 */
	public void resetChangedData() {
		changedData.clear();
	}

	/**
	 * Set an attribute of the configuration.
	 * 
	 * @param attribute
	 * @param value
	 * @return
	 */
	public String setAttribute(final String attribute, final String value) {
		// The old value is the previous pending value if there was one, otherwise the value read
		// from the base. Setting "a" twice returns "a" the second time, whatever the base holds.
		String oldValue = changedData.put(attribute, value);
		return oldValue == null ? getStringValue(attribute) : oldValue;
	}

	/**
	 * Sets the integer value for the given attribute and returns the old value.
	 * 
	 * @param attribute
	 * @param value
	 * @return
	 */
	public int setAttribute(final String attribute, final int value) {
		// The new value is always stored. Only the returned old value falls back to 0 with a
		// warning when it is missing or unparsable.
		int result = 0;
		try {
			result = Integer.parseInt(setAttribute(attribute, String.valueOf(value)));
		} catch (Exception exp) {
			Trace.warn(exp.getMessage(), exp);
		}
		return result;
	}

	/**
	 * Sets the long value for the given attribute and returns the old value.
	 * @param attribute
	 * @param value
	 * @return
	 */
	public long setAttribute(final String attribute, final long value) {
		long result = 0;
		try {
			result = Long.parseLong(setAttribute(attribute, String.valueOf(value)));
		} catch (Exception exp) {
			Trace.warn(exp.getMessage(), exp);
		}
		return result;
	}

	/**
	 * Sets the double value for the given attribute and returns the old value.
	 * @param attribute
	 * @param value
	 * @return
	 */
	public double setAttribute(final String attribute, final double value) {
		double result = 0;
		try {
			result = Double.parseDouble(setAttribute(attribute, String.valueOf(value)));
		} catch (Exception exp) {
			Trace.warn(exp.getMessage(), exp);
		}
		return result;
	}

	/**
	 * Sets the boolean value for the given attribute and returns the old value.
	 * @param attribute
	 * @param value
	 * @return
	 */
	public boolean setAttribute(final String attribute, final boolean value) {
		boolean result = false;
		try {
			// parseBoolean does not throw, so a missing old value simply gives false.
			result = Boolean.parseBoolean(setAttribute(attribute, String.valueOf(value)));
		} catch (Exception exp) {
			Trace.warn(exp.getMessage(), exp);
		}
		return result;
	}

	/**
	 * Returns true if the base configuration is null or if the configuration content has changed.
	 * @return
	 */
	public boolean isContentChanged() {
		// A copy without a base has never been saved, so it always counts as changed.
		if (baseConfig == null) {
			return true;
		} else {
			for (Map.Entry<String, String> entry : changedData.entrySet()) {
				// Only pending entries are compared. A key set back to its base value counts as
				// unchanged.
				if (!entry.getValue().equals(baseConfig.getStringValue(entry.getKey()))) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The boolean attribute of the given key.
	 */
	@Override
	public boolean getBooleanValue(final String key) {
		// A pending value takes priority over the base.
		if (changedData.containsKey(key)) {
			try {
				return Boolean.parseBoolean(changedData.get(key));
			} catch (Exception exp) {
				Trace.error(exp.getMessage(), exp);
			}
		}
		return  baseConfig != null ? baseConfig.getBooleanValue(key) : false;
	}

	/**
	 * The double attribute of the given key.
	 */
	@Override
	public double getDoubleValue(final String key) {
		if (changedData.containsKey(key)) {
			try {
				return Double.parseDouble(changedData.get(key));
			} catch (Exception exp) {
				Trace.error(exp.getMessage(), exp);
			}
		}
		return  baseConfig != null ? baseConfig.getDoubleValue(key) : 0;
	}

	/**
	 * The id of the base configuration, or the own id if there is none.
	 */
	@Override
	public String getId() {
		// Delegating to the base keeps a copy equal to, and hashed like, the item it edits.
		return baseConfig != null ? baseConfig.getId() : id;
	}

	/**
	 * The integer attribute of the given key.
	 */
	@Override
	public int getIntValue(final String key) {
		// An unparsable pending value logs an error and falls through to the base value, not to 0.
		// With "x" pending and 5 in the base, the result is 5.
		if (changedData.containsKey(key)) {
			try {
				return Integer.parseInt(changedData.get(key));
			} catch (Exception exp) {
				Trace.error(exp.getMessage(), exp);
			}
		}
		return  baseConfig != null ? baseConfig.getIntValue(key) : 0;
	}

	/**
	 * The long attribute of the given key.
	 */
	@Override
	public long getLongValue(final String key) {
		if (changedData.containsKey(key)) {
			try {
				return Long.parseLong(changedData.get(key));
			} catch (Exception exp) {
				Trace.error(exp.getMessage(), exp);
			}
		}
		return  baseConfig != null ? baseConfig.getLongValue(key) : 0;
	}

	/**
	 * The changed name, otherwise the name of the base configuration.
	 */
	@Override
	public String getName() {
		// Same literal key as in the constructor, so a pending rename is visible before saving.
		if (changedData.containsKey("ATTR_NAME_KEY")) {
			return changedData.get("ATTR_NAME_KEY");
		}
		return  baseConfig != null ? baseConfig.getName() : name;
	}

	/**
	 * The string attribute of the given key.
	 */
	@Override
	public String getStringValue(final String key) {
		if (changedData.containsKey(key)) {
			return changedData.get(key);
		}
		return  baseConfig != null ? baseConfig.getStringValue(key) : null;
	}

	/**
	 * The type of the base configuration, or the own type if there is none.
	 */
	@Override
	public LaunchConfigurationType getType() {
		return baseConfig != null ? baseConfig.getType() : type;
	}
}
