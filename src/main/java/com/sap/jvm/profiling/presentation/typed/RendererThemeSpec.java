package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.i18n.DurationFormat;
import com.sap.jvm.profiling.viewer.OSThemeSpec;

/**
 * A renderer theme specification.
 */
public final class RendererThemeSpec {
    /**
     * The name and OS theme are final and form part of equality. The name alone drives hashCode.
     */
    private final String name;
    private final OSThemeSpec osTheme;
    
    /**
     * methodIconFormat has no default and stays null unless it is set.
     */
    private MethodIconFormat methodIconFormat;
    private NrOfBytesFormat nrOfBytesFormat;

    private DurationFormat elapsedTimeFormat;
    private DurationFormat blockedTimeFormat;
    private DurationFormat cpuTimeFormat;
    private DurationFormat sampleTimeFormat;

    private MethodFormat methodFormat;
    /**
     * Defaults to false until setHasSourceCode is called.
     */
    private boolean hasSourceCode;

    /**
     * Initialize the spec with the default values shared
     * by all themes.
     * @param osTheme the OS theme
     */
    public RendererThemeSpec(OSThemeSpec osTheme) {
        // Every spec built through this constructor gets the name "default", so these specs differ
        // in equals only by format fields and OS theme.
        this("default", osTheme);
    }

    /**
     * Initialize the spec with the default values shared
     * by all themes.
     * @param name the theme name
     * @param osTheme the OS theme
     */
    public RendererThemeSpec(String name, OSThemeSpec osTheme) {
        this.name = name;
        this.osTheme = osTheme;

        // These are the defaults shared by all themes; the getter and setter javadocs list the
        // same values.
        this.nrOfBytesFormat = NrOfBytesFormat.BEST_UNIT;

        this.elapsedTimeFormat = DurationFormat.TOTAL_ADAPITVE;
        this.blockedTimeFormat = DurationFormat.TOTAL_ADAPITVE;
        this.cpuTimeFormat = DurationFormat.TOTAL_ADAPITVE;
        this.sampleTimeFormat = DurationFormat.TOTAL_ADAPITVE;

        this.methodFormat = MethodFormat.SHORT_SIGNATURE_AND_RETURN_TYPE;
    }

    /**
     * @return the name of the renderer theme
     */
    public String getName() {
        return name;
    }

    /**
     * @return the os theme
     */
    public OSThemeSpec getOsTheme() {
        return osTheme;
    }

    /**
     * @return method icon format (default: <code>null</code>)
     */
    public MethodIconFormat getMethodIconFormat() {
        return methodIconFormat;
    }

    /**
     * @param methodIconFormat set method icon rendering format
     */
    public void setMethodIconFormat(MethodIconFormat methodIconFormat) {
        this.methodIconFormat = methodIconFormat;
    }

    /**
     * @return nr of bytes format (default: {@link NrOfBytesFormat#BEST_UNIT}) 
     */
    public NrOfBytesFormat getNrOfBytesFormat() {
        return nrOfBytesFormat;
    }

    /**
     * @param nrOfBytesFormat the nr of bytes format (default: {@link NrOfBytesFormat#BEST_UNIT})
     */
    public void setNrOfBytesFormat(NrOfBytesFormat nrOfBytesFormat) {
        this.nrOfBytesFormat = nrOfBytesFormat;
    }

    /**
     * @return elapsed time format (default: {@link DurationFormat#TOTAL_ADAPITVE})
     */
    public DurationFormat getElapsedTimeFormat() {
        return elapsedTimeFormat;
    }

    /**
     * @param elapsedTimeFormat the elapsed time format to set (default: {@link DurationFormat#TOTAL_ADAPITVE})
     */
    public void setElapsedTimeFormat(DurationFormat elapsedTimeFormat) {
        this.elapsedTimeFormat = elapsedTimeFormat;
    }

    /**
     * @return the blocked time format (default: {@link DurationFormat#TOTAL_ADAPITVE})
     */
    public DurationFormat getBlockedTimeFormat() {
        return blockedTimeFormat;
    }

    /**
     * @param blockedTimeFormat the blocked time format to set (default: {@link DurationFormat#TOTAL_ADAPITVE})
     */
    public void setBlockedTimeFormat(DurationFormat blockedTimeFormat) {
        this.blockedTimeFormat = blockedTimeFormat;
    }

    /**
     * @return the cpu time format (default: {@link DurationFormat#TOTAL_ADAPITVE})
     */
    public DurationFormat getCpuTimeFormat() {
        return cpuTimeFormat;
    }

    /**
     * @param cpuTimeFormat the cpu time format to set (default: {@link DurationFormat#TOTAL_ADAPITVE})
     */
    public void setCpuTimeFormat(DurationFormat cpuTimeFormat) {
        this.cpuTimeFormat = cpuTimeFormat;
    }

    /**
     * @return the sample time format (default: {@link DurationFormat#TOTAL_ADAPITVE})
     */
    public DurationFormat getSampleTimeFormat() {
        return sampleTimeFormat;
    }

    /**
     * @param sampleTimeFormat the sample time format to set (default: {@link DurationFormat#TOTAL_ADAPITVE})
     */
    public void setSampleTimeFormat(DurationFormat sampleTimeFormat) {
        this.sampleTimeFormat = sampleTimeFormat;
    }

    /**
     * @return the method format (default: {@link MethodFormat#SHORT_SIGNATURE_AND_RETURN_TYPE})
     */
    public MethodFormat getMethodFormat() {
        return methodFormat;
    }

    /**
     * @param methodFormat the method format to set (default: {@link MethodFormat#SHORT_SIGNATURE_AND_RETURN_TYPE})
     */
    public void setMethodFormat(MethodFormat methodFormat) {
        this.methodFormat = methodFormat;
    }
    
    /** Obtain a copy of this spec. The OS theme is shared with the current spec. */
    public RendererThemeSpec copy() {
    	// The constructor resets the formats to their defaults, so every mutable field must be
    	// copied back here. A new field left out of this list would silently revert to its default
    	// in the copy.
    	RendererThemeSpec result = new RendererThemeSpec(this.name, this.osTheme);
    	result.setMethodIconFormat(this.methodIconFormat);
    	result.setNrOfBytesFormat(this.nrOfBytesFormat);
    	result.setElapsedTimeFormat(this.elapsedTimeFormat);
    	result.setBlockedTimeFormat(this.blockedTimeFormat);
    	result.setCpuTimeFormat(this.cpuTimeFormat);
    	result.setSampleTimeFormat(this.sampleTimeFormat);
    	result.setMethodFormat(this.methodFormat);
    	result.setHasSourceCode(this.hasSourceCode);
    	return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // A null argument fails the instanceof check and returns false.
        if (!(obj instanceof RendererThemeSpec))
            return false;

        final RendererThemeSpec other = (RendererThemeSpec)obj;

        // The formats are compared by reference, so two specs are equal only if they hold the same
        // constants.
        if (this.methodIconFormat != other.methodIconFormat)
            return false;
        if (this.nrOfBytesFormat != other.nrOfBytesFormat)
            return false;
        if (this.elapsedTimeFormat != other.elapsedTimeFormat)
            return false;
        if (this.blockedTimeFormat != other.blockedTimeFormat)
            return false;
        if (this.cpuTimeFormat != other.cpuTimeFormat)
            return false;
        if (this.sampleTimeFormat != other.sampleTimeFormat)
            return false;
        if (this.methodFormat != other.methodFormat)
            return false;

        // osTheme must be non-null, otherwise this call throws NullPointerException.
        if (!this.osTheme.equals(other.osTheme))
            return false;

        return this.name.equals(other.name);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Equal specs always have equal names, so hashing on the name alone stays consistent with
        // equals. The name must be non-null.
        return this.name.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "Renderer theme: " + name;
    }

    /** Returns whether the snapshot has a valid resolver to produce java source code snippets. */
	public boolean hasSourceCode() {
		return hasSourceCode;
	}

	/** Set whether the snapshot has a valid resolver to produce java source code snippets. */
	public void setHasSourceCode(boolean hasSourceCode) {
		this.hasSourceCode = hasSourceCode;
	}

}
