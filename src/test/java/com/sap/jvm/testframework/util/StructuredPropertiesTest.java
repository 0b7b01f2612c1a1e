package com.sap.jvm.testframework.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Merging structured properties: what the other instance holds and this one lacks is taken over.
 */
public class StructuredPropertiesTest {

    @Test
    public void insertIfNotSetTakesOverRawOnlySections() {
        StructuredProperties mine = new StructuredProperties();
        StructuredProperties other = new StructuredProperties();
        other.addRawData("notes", "first line");

        mine.insertIfNotSet(other);

        assertArrayEquals(new String[] { "first line" }, mine.getRawData("notes"));
    }
}
