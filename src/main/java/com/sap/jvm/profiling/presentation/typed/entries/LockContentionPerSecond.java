package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Quantity representing the number of contended lock operations per second. This class provides a renderer in addition
 * to a {@link BaseQuantity}.
 */
public class LockContentionPerSecond extends BaseQuantity<LockContentionPerSecond> {
	/**
	 * Renderer specification for this instance.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
		new Tag("lockContentionPerSecond"),
		new Units(I18n.__("Unit|number of contended lock operations per second", "/s")),
		new AxisToolTip("{0} contended lock operations per second")
	);

	/**
	 * Prototype instance.
	 */
	public static final LockContentionPerSecond PROTOTYPE = new LockContentionPerSecond();

	/**
	 * DiffEntryUtils finds PROTOTYPE reflectively by that exact name, so keep it static and named
	 * as is. create returns a new instance on every call.
	 */
	@Override
	protected LockContentionPerSecond create() {
		return new LockContentionPerSecond();
	}
}
