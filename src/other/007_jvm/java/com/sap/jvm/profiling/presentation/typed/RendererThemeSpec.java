package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.i18n.DurationFormat;
import com.sap.jvm.profiling.viewer.OSThemeSpec;

/**
 * Theme Spec containing the necessary information for rendering
 */
public final class RendererThemeSpec {
	/**
	 * Constructs a new renderer theme named "default".
	 * 
	 * @param osTheme 
	 * @see OSThemeSpec
	 */
	public RendererThemeSpec(OSThemeSpec osTheme) {
		// Delegates so that both constructors apply the same format defaults.
		this("default", osTheme);
	}
	
	/**
	 * Constructs a new renderer theme.
	 * 
	 * @param name
	 * @param osTheme
	 */
	public RendererThemeSpec(String name, OSThemeSpec osTheme) {
		this.name = name;
		this.osTheme = osTheme;
		
		// Bytes default to the best unit, all durations to adaptive and method names to full.
		// methodIconFormat stays null and hasSourceCode false until set.
		nrOfBytesFormat = NrOfBytesFormat.BEST_UNIT;
		elapsedTimeFormat = DurationFormat.TOTAL_ADAPITVE;
		blockedTimeFormat = DurationFormat.TOTAL_ADAPITVE;
		cpuTimeFormat = DurationFormat.TOTAL_ADAPITVE;
		sampleTimeFormat = DurationFormat.TOTAL_ADAPITVE;
		methodFormat = MethodFormat.FULL;
	}
	
	public String getName() {
		return name;
	}
	
	public OSThemeSpec getOsTheme() {
		return osTheme;
	}
	
	
	/**
	 * @return the method icon format. 
	 * @see MethodIconFormat
	 */
	public MethodIconFormat getMethodIconFormat() {
		return methodIconFormat;
	}
	
	/**
	 * Specify the format in which the methods icons will be drawn.
	 * @param methodIconFormat
	 */
	public void setMethodIconFormat(MethodIconFormat methodIconFormat) {
		this.methodIconFormat = methodIconFormat;
	}
	
	/**
	 * @return the number of bytes format.
	 * @see NrOfBytesFormat
	 */
	public NrOfBytesFormat getNrOfBytesFormat() {
		return nrOfBytesFormat;
	}
	
	/**
	 * Specify the format in which the number of bytes will be drawn
	 * @param nrOfBytesFormat
	 */
	public void setNrOfBytesFormat(NrOfBytesFormat nrOfBytesFormat) {
		this.nrOfBytesFormat = nrOfBytesFormat;
	}
	
	/**
	 * @return the duration format for the elapsed time
	 * @see DurationFormat
	 */
	public DurationFormat getElapsedTimeFormat() {
		return elapsedTimeFormat;
	}

	/**
	 * Specify the format in which elapsed duration will be drawn.
	 * @param elapsedTimeFormat
	 */
	public void setElapsedTimeFormat(DurationFormat elapsedTimeFormat) {
		this.elapsedTimeFormat = elapsedTimeFormat;
	}
	
	/**
	 * @return the duration format for the blocked time
	 */
	public DurationFormat getBlockedTimeFormat() {
		return blockedTimeFormat;
	}
	
	/**
	 * Specify the format in which blocked duration will be drawn.
	 * @param blockedTimeFormat
	 */
	public void setBlockedTimeFormat(DurationFormat blockedTimeFormat) {
		this.blockedTimeFormat = blockedTimeFormat;
	}

	/**
	 * @return the duration format for the CPU time
	 */
	public DurationFormat getCpuTimeFormat() {
		return cpuTimeFormat;
	}
	
	/**
	 * Specify the format in which CPU duration will be drawn.
	 * @param cpuTimeFormat
	 */
	public void setCpuTimeFormat(DurationFormat cpuTimeFormat) {
		this.cpuTimeFormat = cpuTimeFormat;
	}
	
	/**
	 * @return the duration format for the sampling time
	 */
	public DurationFormat getSampleTimeFormat() {
		return sampleTimeFormat;
	}
	
	/**
	 * Specify the format in which sampling time will be drawn.
	 * @param sampleTimeFormat
	 */
	public void setSampleTimeFormat(DurationFormat sampleTimeFormat) {
		this.sampleTimeFormat = sampleTimeFormat;
	}

	/**
	 * @return the format in which method names are rendered
	 */
	public MethodFormat getMethodFormat() {
		return methodFormat;
	}

	/**
	 * Specify the format in which method names will be drawn.
	 * @param methodFormat
	 */
	public void setMethodFormat(MethodFormat methodFormat) {
		this.methodFormat = methodFormat;
	}
	
	/**
	 * @return if source code is available
	 */
	public boolean hasSourceCode() {
		return hasSourceCode;
	}
	
	/**
	 * @param sourceCode - if source code is available
	 */
	public void setHasSourceCode(boolean sourceCode) {
		this.hasSourceCode = sourceCode;
	}

	/**
	 * @return A new copy of the spec
	 */
	public RendererThemeSpec copy() {
		// Rebuilds through the constructor and then sets every mutable field. A new field must be
		// added here, or the copy will keep the constructor default. The osTheme object itself is
		// shared, not copied.
		RendererThemeSpec result = new RendererThemeSpec(name, osTheme);

		result.setMethodIconFormat(methodIconFormat);
		result.setNrOfBytesFormat(nrOfBytesFormat);
		result.setElapsedTimeFormat(elapsedTimeFormat);
		result.setBlockedTimeFormat(blockedTimeFormat);
		result.setCpuTimeFormat(cpuTimeFormat);
		result.setSampleTimeFormat(sampleTimeFormat);
		result.setMethodFormat(methodFormat);
		result.setHasSourceCode(hasSourceCode);
		
		return result;
	}

	/**
	 * Enum fields are compared by identity, which is exact for enum constants and lets two null
	 * values match. name and osTheme are compared with equals, so both must be non-null on this
	 * spec.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof RendererThemeSpec == false) {
			return false;
		}
		
		RendererThemeSpec other = (RendererThemeSpec) obj;
		
		if(methodIconFormat != other.methodIconFormat) {
			return false;
		}
		if(nrOfBytesFormat != other.nrOfBytesFormat) {
			return false;
		}
		if(elapsedTimeFormat != other.elapsedTimeFormat) {
			return false;
		}
		if(blockedTimeFormat != other.blockedTimeFormat) {
			return false;
		}
		if(cpuTimeFormat != other.cpuTimeFormat) {
			return false;
		}
		if(sampleTimeFormat != other.sampleTimeFormat) {
			return false;
		}
		if(methodFormat != other.methodFormat) {
			return false;
		}
		if(!osTheme.equals(other.osTheme)) {
			return false;
		}
		if(!name.equals(other.name)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Uses only name. This stays consistent with equals because equal specs always have equal
	 * names.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
    @Override
    public String toString() {
        return "Renderer theme: " + name;
    }
    
    private final String name;
    private final OSThemeSpec osTheme;
	private MethodIconFormat methodIconFormat;
	private NrOfBytesFormat nrOfBytesFormat;
	private DurationFormat elapsedTimeFormat;
	private DurationFormat blockedTimeFormat;
	private DurationFormat cpuTimeFormat;
	private DurationFormat sampleTimeFormat;
	private MethodFormat methodFormat;
	
	private boolean hasSourceCode;
}
