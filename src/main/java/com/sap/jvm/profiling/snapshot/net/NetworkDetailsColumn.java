/*
 * Exposes a column of NetworkDetails together with one sub-column per field: long value columns
 * for the descriptor, both timestamps and both thread ids, and UTF8String columns for the opening
 * and closing thread names.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface NetworkDetailsColumn extends ObjectColumn<NetworkDetails> {
    
    LongValueColumn getFdColumn();
    
    LongValueColumn getOpenTimestampColumn();
    
    LongValueColumn getOpeningThreadIdColumn();
    
    UTF8StringColumn getOpeningThreadNameColumn();
    
    LongValueColumn getCloseTimestampColumn();
    
    LongValueColumn getClosingThreadIdColumn();
    
    UTF8StringColumn getClosingThreadNameColumn();

}
