/*
 * Checks I18n's call forms and key building with texts the bundle lacks, so each result is the
 * English text itself, formatted with its arguments.
 */
package com.sap.jvm.profiling.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class I18nTest {

	@Test
	public void olderCallFormsTranslateLikeTheNewerOnes() {
		// Texts that the bundle (generated from the sources) lacks fall back to the English text,
		// formatted with its arguments and with its apostrophes kept.
		assertEquals("Don't stop 5", I18n.___3("Don't stop {0}", 5));
		// _t and _ts with the same type and text must give the same result.
		assertEquals(I18n._ts(I18n.TextType.XBUT, "OK"), I18n._t(I18n.TextType.XBUT, "OK"));
		assertEquals("2 files", I18n._n("{0} file", "{0} files", 2, 2));
	}

	@Test
	public void keysCarryTheTypeAndAnMd5Hash() {
		// A key is the type name, an underscore and 32 lowercase hex digits. textToKey with only a
		// text gives the same key as with a null type and a null context.
		assertTrue(I18n.textToKey(I18n.TextType.XBUT, null, "OK").matches("XBUT_[0-9a-f]{32}"));
		assertEquals(I18n.textToKey("OK"), I18n.textToKey(null, null, "OK"));
	}
}
