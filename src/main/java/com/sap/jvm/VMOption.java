package com.sap.jvm;

/**
 * Represents a VM Option known by the VM. There are only four types of options
 * if it gets down to access and parsing:
 *
 * <ul>
 * <li>boolean: `-X(+|-)name`
 * <li>int: `-Xname=value`
 * <li>size: `-Xname=value[k|K|m|M|g|G]` and `k`, `K`, "m", "M", "g", "G"
 * denotes the scaling which might be omitted
 * <li>string: `-Xname=value`
 * </ul>
 */
public abstract class VMOption
{
    /**
     * These fields are set only by subclasses. The getters return them exactly as stored, so a
     * field a subclass leaves unset comes back as null.
     */
    protected String format;
    protected String syntax;
    protected String description;
    protected VMOptionUsage usage;

    /**
     * @return format of the value, always a `printf`-style format string
     */
    public String getFormat()
    {
        return format;
    }

    /**
     * @return syntax of the value: how it is provided in '-X' form
     */
    public String getSyntax()
    {
        return syntax;
    }

    /**
     * @return description of the option as recommended by the JVM
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return how it is allowed to use this option
     */
    public VMOptionUsage getUsage()
    {
        return usage;
    }

    /**
     * For convenience, a static access without the need for requesting
     * {@link com.sap.jvm.APIFactory} is provided.
     *
     * @return same as {@link com.sap.jvm.APIFactory#getVMOptions()}
     */
    public static VMOption[] getVMOptions()
    {
        // This has the same precondition as APIFactory.getVMOptions: it needs a loaded provider,
        // so check Capabilities.hasVMOptionAPI() first.
        return APIFactory.getVMOptions();
    }

}
