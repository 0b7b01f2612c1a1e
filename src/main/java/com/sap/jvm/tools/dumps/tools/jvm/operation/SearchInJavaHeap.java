package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;
import com.sap.jvm.tools.dumps.tools.jvm.JvmHeap;

import java.util.HashMap;

/**
 * <pre>
 * Searches for content in the Java heap.
 * </pre>
 * <DL>
 * <DT>Name:
 * <DD>SearchInJavaHeap
 * <DT>Description:
 * <DD>Searches for a given value anywhere in the Java heap.
 * <DT>Arguments:
 * <DD><code>-unused</code> If given we search in the unused part of the Java heap.
 * <DD><code>type</code> The type of the value to search for.
 * <DD><code>value</code> as long value to search for.
 * </DL>
 */
public class SearchInJavaHeap extends JvmDumpOperation {

	public SearchInJavaHeap() {
		super(true, "SearchInJavaHeap", "Searches for content in the Java heap", new ArgumentSpec(
				TAG_SWITCH, "-unused", "If given we search in the unused part"
						+ "of the Java heap"), new ArgumentSpec(TAG_TYPE, "type", "The type of the value "
				+ "to search."), new ArgumentSpec(TAG_VALUE, "value", "The value to search."));
	}

	@Override
	protected void performOperation(HashMap<String, Argument> result) {
		JvmHeap jvmheap = jvm.getJvmHeap();
		// The value is read as a long whatever the chosen type, and searchRange is left to
		// interpret it by type.
		long searchValue = result.get("value").getLongValue();
		int type = result.get("type").getIntValue();
		boolean searchUnused = result.get("-unused").getBooleanValue();
		// spaces: 0 = eden, 1 = from, 2 = to, 3 = old, 4 = perm
		if (searchUnused) {
			// The unused part of a space starts just past its used bytes and runs to the space
			// end. For example, start 0x1000, used 0x300 and end 0x2000 give a range at 0x1300 of
			// 0xD00 bytes.
			SearchInHeap.searchRange(type, "Unused Eden Space", searchValue,
					jvmheap.getSpaceStart(0)
							+ jvmheap.getSpaceUsedSize(0),
					jvmheap.getSpaceEnd(0) - jvmheap.getSpaceStart(0)
							- jvmheap.getSpaceUsedSize(0), memory);
			SearchInHeap.searchRange(type, "Unused From Space", searchValue,
					jvmheap.getSpaceStart(1)
							+ jvmheap.getSpaceUsedSize(1),
					jvmheap.getSpaceEnd(1) - jvmheap.getSpaceStart(1)
							- jvmheap.getSpaceUsedSize(1), memory);
			SearchInHeap.searchRange(type, "Unused To Space", searchValue,
					jvmheap.getSpaceStart(2) + jvmheap.getSpaceUsedSize(2),
					jvmheap.getSpaceEnd(2) - jvmheap.getSpaceStart(2)
							- jvmheap.getSpaceUsedSize(2), memory);
			SearchInHeap.searchRange(type, "Unused Old Generation", searchValue,
					jvmheap.getSpaceStart(3)
							+ jvmheap.getSpaceUsedSize(3),
					jvmheap.getSpaceEnd(3) - jvmheap.getSpaceStart(3)
							- jvmheap.getSpaceUsedSize(3), memory);
			SearchInHeap.searchRange(type, "Unused Perm Generation", searchValue,
					jvmheap.getSpaceStart(4)
							+ jvmheap.getSpaceUsedSize(4),
					jvmheap.getSpaceEnd(4) - jvmheap.getSpaceStart(4)
							- jvmheap.getSpaceUsedSize(4), memory);
		} else {
			// The used part runs from the space start for exactly the used size, so free space at
			// the end of each space is skipped.
			SearchInHeap.searchRange(type, "Eden Space", searchValue,
					jvmheap.getSpaceStart(0),
					jvmheap.getSpaceUsedSize(0), memory);
			SearchInHeap.searchRange(type, "From Space", searchValue,
					jvmheap.getSpaceStart(1),
					jvmheap.getSpaceUsedSize(1), memory);
			SearchInHeap.searchRange(type, "To Space", searchValue,
					jvmheap.getSpaceStart(2), jvmheap.getSpaceUsedSize(2),
					memory);
			SearchInHeap.searchRange(type, "Old Generation", searchValue,
					jvmheap.getSpaceStart(3), jvmheap.getSpaceUsedSize(3),
					memory);
			SearchInHeap.searchRange(type, "Perm Generation", searchValue,
					jvmheap.getSpaceStart(4),
					jvmheap.getSpaceUsedSize(4), memory);
		}
	}

}
