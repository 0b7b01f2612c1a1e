/*
 * Checks that the default sort columns of a spec come out ordered by their SECOND_SORT, THIRD_SORT
 * and FOURTH_SORT flags, not by the order in which the columns were appended.
 */
package com.sap.jvm.profiling.presentation.typed;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;

import org.junit.Test;

/**
 * Default sort order of columns appended with the *_SORT flags.
 */
public class TypedColumnSpecTest {

    @Test
    public void defaultSortsFollowTheFlagNames() {
        TypedColumnSpec spec = new TypedColumnSpec("");
        // The columns are appended in reverse of their flag order, so a spec that ranked them by
        // append order would return Fourth first. DESCENDING is or'ed into each flag.
        spec.appendColumn("Fourth", "", TypedColumnSpec.DESCENDING | TypedColumnSpec.FOURTH_SORT, NrOfBytes.class, "fourth");
        spec.appendColumn("Third", "", TypedColumnSpec.DESCENDING | TypedColumnSpec.THIRD_SORT, NrOfBytes.class, "third");
        spec.appendColumn("Second", "", TypedColumnSpec.DESCENDING | TypedColumnSpec.SECOND_SORT, NrOfBytes.class, "second");

        // Three flagged columns give three default sorts. Index 0 must be the SECOND_SORT column.
        assertEquals(3, spec.getNrOfDefaultSorts());
        assertEquals("Second", spec.getColumnText(spec.getDefaultSortColumn(0)));
        assertEquals("Third", spec.getColumnText(spec.getDefaultSortColumn(1)));
        assertEquals("Fourth", spec.getColumnText(spec.getDefaultSortColumn(2)));
    }
}
