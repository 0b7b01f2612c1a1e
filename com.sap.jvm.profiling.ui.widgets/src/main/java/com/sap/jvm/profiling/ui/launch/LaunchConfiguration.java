package com.sap.jvm.profiling.ui.launch;

/**
 * The abstract base class for all launch configurations.
 */
public abstract class LaunchConfiguration implements Comparable<LaunchConfiguration>
{
	/**
	 * The key of the launch configuration item
	 * @return
	 */
	public abstract String getId();

	/**
	 * The launch configuration type of this item
	 * @return
	 */
	public abstract LaunchConfigurationType getType();

	/**
	 * The unique name of this configuration item
	 * @return
	 */
	public abstract String getName();

	/**
	 * Returns the string attribute of the given key
	 * 
	 * @param key
	 * @return
	 */
	public abstract String getStringValue(final String key);

	/**
	 * Returns the integer attribute of the given key
	 * 
	 * @param key
	 * @return
	 */
	public abstract int getIntValue(final String key);

	/**
	 * Returns the long attribute of the given key
	 * 
	 * @param key
	 * @return
	 */
	public abstract long getLongValue(final String key);

	/**
	 * Returns the double attribute of the given key
	 * 
	 * @param key
	 * @return
	 */
	public abstract double getDoubleValue(final String key);

	/**
	 * Returns the boolean attribute of the given key
	 * 
	 * @param key
	 * @return
	 */
	public abstract boolean getBooleanValue(final String key);

	/**
	 * Creates a new working copy
	 * @return
	 */
	public LaunchConfigurationWorkingCopy createCopy() {
		// The new copy starts with no pending changes and reads every value through this item.
		return new LaunchConfigurationWorkingCopy(this);
	}

	/**
	 * Returns true in case of id and type equality.
	 */
	@Override
	public boolean equals(final Object obj) {
		// Equality uses the id and the type id, not the name. A working copy takes its id and type
		// from its base, so it equals the item it was made from.
		return obj instanceof LaunchConfiguration &&
			((LaunchConfiguration) obj).getId().equals(getId()) &&
			((LaunchConfiguration) obj).getType().getId().equals(getType().getId());
	}

	/**
	 * Returns the hash code built of the id and the type id.
	 */
	@Override
	public int hashCode() {
		// Built from the same two ids as equals, so equal items always hash alike.
		return (getType().getId() + getId()).hashCode();
	}

	/**
	 * Compares to configuration items on the basis of the configuration names.
	 */
	@Override
	public int compareTo(final LaunchConfiguration o) {
		// Ordering uses the name alone. Two items with equal names compare as 0 even when equals
		// is false.
		return getName().compareTo(o.getName());
	}
}
