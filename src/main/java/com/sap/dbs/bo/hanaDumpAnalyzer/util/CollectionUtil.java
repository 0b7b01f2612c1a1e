package com.sap.dbs.bo.hanaDumpAnalyzer.util;

import com.sap.dbs.bo.hanaDumpAnalyzer.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.OptionalDouble;
import java.util.stream.Collectors;

public class CollectionUtil {
    /**
     * Shared unmodifiable constants. Many methods here return them on null or empty input, so a
     * result may reject add or sort with UnsupportedOperationException while a non-empty result
     * stays mutable.
     */
    public final static List<String> EMPTY_UNMODIFIABLE_LIST = Collections.unmodifiableList(new ArrayList<String>());
    public final static List<List<String>> EMPTY_UNMODIFIABLE_TABLE = Collections.unmodifiableList(new ArrayList<List<String>>());
    public final static Map<String, Long> EMPTY_STR_TO_LONG_MAP = Collections.unmodifiableMap(new HashMap<String, Long>());
    /**
     * Orders entries by value descending, then key ascending. For example, {b=2, a=2, c=5} sorts
     * to c, a, b. Keys and values must be non-null, or compareTo throws NullPointerException.
     */
    public final static Comparator<Entry<String, Long>> LONG_DESC_COMPARATOR_BASED_MAP_ENTRY_VALUE = new Comparator<Entry<String, Long>>() {
        @Override
        public int compare(Entry<String, Long> e1, Entry<String, Long> e2) {
            // compare value desc
            int result = e2.getValue().compareTo(e1.getValue());
            // compare key, asc
            result = result == 0 ? e1.getKey().compareTo(e2.getKey()) : result;
            return result;
        }
    };
    /**
     * If both strings parse as numbers they are compared numerically, descending, so "10" comes
     * before "9". Otherwise they are compared as plain strings, descending. A null is treated as
     * "".
     */
    public final static Comparator<String> STR_AS_DOUBLE_DESC_COMPARATOR = new Comparator<String>() {
        public int compare(String str1, String str2) {
            str1 = str1 == null ? "" : str1;
            str2 = str2 == null ? "" : str2;

            OptionalDouble d1 = StringUtil.parseDouble(str1);
            OptionalDouble d2 = StringUtil.parseDouble(str2);
            if (d1.isPresent() && d2.isPresent()) {
                return Double.valueOf(d2.getAsDouble()).compareTo(Double.valueOf(d1.getAsDouble()));
            } else {
                // if not both numeric return default str compare, desc
                return str2.compareTo(str1);
            }
        }
    };

    /**
     * Build a new table from the table, the new table only contains the line
     * which has specified value in specified column index
     * 
     * @param table
     *            - the source table
     * @param columnIndex
     *            - column index to select
     * @param targetValue
     *            - target value in specified column to set
     * @return return the filtered table
     * 
     * 
     * Notice!! A null or missing cell never matches targetValue, not even
     * when targetValue is ""
     */
    public static List<List<String>> filter(List<List<String>> table, int columnIndex, String targetValue) {
        // the default for null or missing cells is chosen to differ from targetValue
        if (table == null || targetValue == null) {
            // A null table or a null targetValue gives the shared unmodifiable empty table.
            return EMPTY_UNMODIFIABLE_TABLE;
        }
        // For example, when targetValue is "" the default is " ", so a missing cell can never
        // equal the target.
        String tempDefaultValue = !targetValue.isEmpty() ? "" : " ";
        return table.stream().filter(line -> safeGetWithDefault(line, columnIndex, tempDefaultValue).equals(targetValue))
                .collect(Collectors.toList());

    }

    /**
     * Build a new table from the table, the new table only contains the line
     * which don't have specified value in specified column index
     * 
     * @param table
     *            - the source table
     * @param columnIndex
     *            - column index to select
     * @param targetValue
     *            - target value in specified column to remove
     * @return return the filtered table without removed lines
     * 
     * 
     *         Notice!! A line with a null or missing cell is never removed,
     *         not even when targetValue is "".
     */
    public static List<List<String>> removeLines(List<List<String>> table, int columnIndex, String targetValue) {
        // the default for null or missing cells is chosen to differ from targetValue
        if (table == null || targetValue == null) {
            return EMPTY_UNMODIFIABLE_TABLE;
        }
        // The same rule as in filter: with targetValue "" the default is " ", so lines with
        // missing cells are kept.
        String tempDefaultValue = !targetValue.isEmpty() ? "" : " ";
        return table.stream().filter(line -> !safeGetWithDefault(line, columnIndex, tempDefaultValue).equals(targetValue))
                .collect(Collectors.toList());
    }

    /**
     * Missing or null cells become "", so the result always has one entry per line of the table.
     */
    public static List<String> selectColumnValues(List<List<String>> table, int columnIndex) {
        if (table == null || table.isEmpty()) {
            return EMPTY_UNMODIFIABLE_LIST;
        }
        return table.stream().map(line -> safeGetWithDefault(line, columnIndex, "")).collect(Collectors.toList());
    }

    /**
     * Each line is joined into a single cell, which gives a one-column table with the same number
     * of lines.
     */
    public static List<List<String>> mergeTableToOneColumn(List<List<String>> table, String splitStr) {
        List<String> list = mergeTableToList(table, splitStr);
        return listToTable(list);
    }

    public static List<String> mergeTableToList(List<List<String>> table, String splitStr) {
        if (table == null || table.isEmpty()) {
            return EMPTY_UNMODIFIABLE_LIST;
        }
        // A null cell is joined as "null". A null line or a null splitStr throws
        // NullPointerException.
        return table.stream().map(line -> String.join(splitStr, line)).collect(Collectors.toList());
    }

    /**
     * Merge the two tables into one table:
     * Each line of table2 is appended to the line of table1 with the same index.
     * If one table has fewer lines, only the other table's line is used.
     * <p>
     * Original input:<br>
     * List1: a,b,c<br>
     * a,b,c<br>
     * <br>
     * List2: d,e,f<br>
     * d,e,f<br>
     * <br>
     * 
     * Merged table:<br>
     * a,b,c,d,e,f<br>
     * a,b,c,d,e,f<br>
     * <p>
     * @param table1
     * @param table2
     */
    public static List<List<String>> mergeTables(List<List<String>> table1, List<List<String>> table2) {
        if (table1 == null && table2 == null) {
            Util.trcErr("CollectionUtil.mergeTables() - Input is wrong. Both tables are null.");
            return EMPTY_UNMODIFIABLE_TABLE;
        }
        // If one side is null or empty, the result is a copy of the other side. If table1 is empty
        // and table2 is null, the result is the shared unmodifiable empty table.
        if (table1 == null || table1.isEmpty()) {
            return cloneTable(table2);
        }
        if (table2 == null || table2.isEmpty()) {
            return cloneTable(table1);
        }
        // A size mismatch is only logged. For example, with 3 lines and 2 lines, line 3 holds only
        // table1's cells, so its columns do not line up with the lines above.
        if (table1.size() != table2.size()) {
            Util.trcErr("CollectionUtil.mergeTables() - Table length is different. Please check whether the result is what you want.");
        }

        int maxTableSize = Math.max(table1.size(), table2.size());
        List<List<String>> newTable = new ArrayList<List<String>>(maxTableSize);
        List<String> newLine;
        List<String> line1;
        List<String> line2;
        for (int i = 0; i < maxTableSize; i++) {
            newLine = new ArrayList<String>();
            line1 = null;
            line2 = null;
            if (i < table1.size()) {
                line1 = table1.get(i);
            }
            if (i < table2.size()) {
                line2 = table2.get(i);
            }

            // A null line contributes no cells instead of failing.
            if (line1 != null) {
                newLine.addAll(line1);
            }
            if (line2 != null) {
                newLine.addAll(line2);
            }
            newTable.add(newLine);
        }

        return newTable;
    }

    /**
     * Build a new table which contains only the given columns of each line;
     * missing cells become "".
     * 
     * @param table
     * @param columns
     */
    public static List<List<String>> selectColumnsToNewTable(List<List<String>> table, int... columns) {
        if (table == null || table.isEmpty()) {
            return EMPTY_UNMODIFIABLE_TABLE;
        }

        List<List<String>> newTable = new ArrayList<List<String>>();
        for (List<String> line : table) {
            ArrayList<String> newLine = new ArrayList<String>();
            // Columns keep the given order and may repeat. With no columns given, every new line
            // is empty.
            for (int i : columns) {
                newLine.add(safeGetWithDefault(line, i, ""));
            }
            newTable.add(newLine);
        }

        return newTable;
    }

    public static List<String> selectColumnUniqueValues(List<List<String>> table, int columnIndex) {
        // distinct keeps the first occurrence of each value, so values stay in table order.
        return selectColumnValues(table, columnIndex).stream().distinct().collect(Collectors.toList());
    }

    public static List<String> selectUniqueValues(List<String> list) {
        if (list == null) {
            return EMPTY_UNMODIFIABLE_LIST;
        }
        return list.stream().distinct().collect(Collectors.toList());
    }

    public static String safeGetWithDefault(List<String> input, int index, String defaultValue) {
        // A null default becomes "", so this method never returns null.
        defaultValue = defaultValue == null ? "" : defaultValue;
        if (input == null) {
            return defaultValue;
        }
        if (index < 0 || index >= input.size()) {
            return defaultValue;
        }

        String value = input.get(index);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * countToIncrease is unboxed when the key already exists, so it must be non-null. The long sum
     * wraps silently on overflow.
     */
    public static void increaseMapCount(Map<String, Long> map, String key, Long countToIncrease) {
        if (map == null || key == null) {
            return;
        }
        Long count = map.get(key);
        if (count != null) {
            map.put(key, count + countToIncrease);
        } else {
            map.put(key, countToIncrease);
        }
    }

    public static void increaseMapCount(Map<String, Long> map, String key) {
        increaseMapCount(map, key, 1L);
    }

    /**
     * A null map gives a new mutable list, not the shared constant. Each row is [key, value as
     * text], sorted the same way as LONG_DESC_COMPARATOR_BASED_MAP_ENTRY_VALUE.
     */
    public static List<List<String>> mapToDescList(Map<String, Long> map) {
        if (map == null) {
            return new ArrayList<List<String>>();
        }

        List<Entry<String, Long>> entryList = new ArrayList<Entry<String, Long>>();
        entryList.addAll(map.entrySet());
        entryList.sort(LONG_DESC_COMPARATOR_BASED_MAP_ENTRY_VALUE);
        List<List<String>> result = new ArrayList<List<String>>();
        entryList.forEach(entry -> {
            result.add(Arrays.asList(entry.getKey(), entry.getValue() + ""));
        });

        return result;
    }

    public static Entry<String, Long> getTopEntry(Map<String, Long> map) {
        // An empty map skips this log and returns null from the loop below.
        if (map == null) {
            Util.trcErr("CollectionUtil.getTopEntry() - The input map is null or empty. This should never happen.");
            return null;
        }
        Entry<String, Long> result = null;
        for (Entry<String, Long> entry : map.entrySet()) {
            if (result == null) {
                result = entry;
            } else {
                // Ties go to the smaller key, so the result matches the first row of mapToDescList
                // and does not depend on map iteration order.
                if (LONG_DESC_COMPARATOR_BASED_MAP_ENTRY_VALUE.compare(entry, result) < 0) {
                    // if current sorts before the result
                    result = entry;
                }
            }
        }
        return result;
    }

    /**
     * Generate a map, the map will contains every unique element as keys and
     * its appear count in the value field.
     * 
     * <p>
     * Original List Content:<br>
     * a, b, c, d, e, f, a, b <br>
     * <br>
     * Generated Map:<br>
     * a, 2<br>
     * b, 2<br>
     * c, 1<br>
     * d, 1<br>
     * e, 1<br>
     * f, 1<br>
     * <p>
     * @param list
     */
    public static Map<String, Long> toCountMap(List<String> list) {
        // The list must be non-null. Null elements are counted under the key "".
        Map<String, Long> result = new HashMap<String, Long>();
        for (String value : list) {
            value = value == null ? "" : value;
            CollectionUtil.increaseMapCount(result, value);
        }
        return result;
    }

    /**
     * Generate a map, the map will contains every unique value of the given
     * column as keys and its appear count in the value field.
     * 
     * <p>
     * Original Column Content:<br>
     * a, b, c, d, e, f, a, b <br>
     * <br>
     * Generated Map:<br>
     * a, 2<br>
     * b, 2<br>
     * c, 1<br>
     * d, 1<br>
     * e, 1<br>
     * f, 1<br>
     * <p>
     * @param table
     * @param columnIndex
     */
    public static Map<String, Long> toCountMap(List<List<String>> table, int columnIndex) {
        if (table == null || table.isEmpty()) {
            // The returned shared map is unmodifiable, so callers must not increase counts in it.
            return EMPTY_STR_TO_LONG_MAP;
        }

        Map<String, Long> result = new HashMap<String, Long>();
        String cell;
        for (List<String> lineList : table) {
            cell = safeGetWithDefault(lineList, columnIndex, "");
            CollectionUtil.increaseMapCount(result, cell);
        }

        return result;
    }

    public static String[] reverseArray(String[] frames) {
        if (frames == null || frames.length == 0) {
            // Null or empty input returns the same array. Any other input returns a new array.
            return frames;
        }
        String[] results = new String[frames.length];
        int targetIndex;
        for (int i = 0; i < results.length; i++) {
            targetIndex = frames.length - 1 - i;
            results[i] = frames[targetIndex];
        }
        return results;
    }

    public static List<String> reverseList(List<String> frames) {
        if (frames == null || frames.isEmpty()) {
            return EMPTY_UNMODIFIABLE_LIST;
        }
        ArrayList<String> result = new ArrayList<String>(frames.size());

        for (int i = frames.size() - 1; i >= 0; i--) {
            result.add(frames.get(i));
        }

        return result;
    }

    public static List<String> splitToList(String str, String seperator) {
        if (str == null || str.isEmpty()) {
            return EMPTY_UNMODIFIABLE_LIST;
        }

        ArrayList<String> result = new ArrayList<String>();
        if (seperator == null || seperator.isEmpty()) {
            result.add(str);
            // Every non-empty result is unmodifiable, just like the empty one.
            return Collections.unmodifiableList(result);
        }

        // The separator is a regular expression, so characters like "|" or "." must be escaped.
        // Limit -1 keeps trailing empty parts, so "a,b," split on "," gives [a, b, ""].
        String[] arr = str.split(seperator, -1);
        for (int i = 0; i < arr.length; i++) {
            result.add(arr[i]);
        }

        return Collections.unmodifiableList(result);
    }

    public static List<String> trimList(List<String> list) {
        if (list == null) {
            return EMPTY_UNMODIFIABLE_LIST;
        }
        ArrayList<String> result = new ArrayList<String>();
        for (String line : list) {
            // A null element becomes "", so the result has the same size as the input.
            if (line == null) {
                result.add("");
            } else {
                result.add(line.trim());
            }
        }
        return result;
    }

    /**
     * This is a shallow copy. A null line becomes the shared unmodifiable empty list.
     */
    public static List<String> cloneList(List<String> tableLine) {
        if (tableLine == null) {
            return EMPTY_UNMODIFIABLE_LIST;
        }
        List<String> result = new ArrayList<String>(tableLine.size());
        for (String item : tableLine) {
            result.add(item);
        }
        return result;
    }

    public static List<List<String>> cloneTable(List<List<String>> table) {
        if (table == null) {
            return EMPTY_UNMODIFIABLE_TABLE;
        }

        List<List<String>> result = new ArrayList<List<String>>(table.size());
        for (List<String> tableLine : table) {
            // Each line is copied, so changing the lines of the result does not affect the source
            // table.
            result.add(cloneList(tableLine));
        }

        return result;
    }

    /**
     * Convert a list of string to a table, each string in original list will be
     * in an independent list.
     * <p>
     * Original list:<br>
     * [aaa, bbb, ccc, ddd, eee]<br>
     * <br>
     * Final table:<br>
     * aaa<br>
     * bbb<br>
     * ccc<br>
     * ddd<br>
     * eee<br>
     * <p>
     */
    public static List<List<String>> listToTable(List<String> list) {
        if (list == null) {
            return EMPTY_UNMODIFIABLE_TABLE;
        }
        List<List<String>> result = new ArrayList<List<String>>(list.size());
        ArrayList<String> newLine;
        for (String item : list) {
            newLine = new ArrayList<String>();
            newLine.add(item);
            result.add(newLine);
        }
        return result;
    }

    public static long countValue(List<String> list, String targetValue) {
        if (list == null || list.isEmpty() || targetValue == null) {
            return 0L;
        }

        // targetValue.equals is used, so null elements never match.
        return list.stream().filter(value -> targetValue.equals(value)).count();
    }

    public static String[] toArray(List<String> list) {
        if (list == null || list.isEmpty()) {
            return new String[0];
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Sort the table on the column with column index with the given comparator.
     * Missing or null cells are compared as "".
     * 
     * @param table
     * @param columnIndex
     * @param compator
     */
    public static void sortOnColumn(List<List<String>> table, int columnIndex, Comparator<String> compator) {
        // Sorts in place, so the table must be modifiable. List.sort is stable, so lines with
        // equal cells keep their order.
        if (compator == null || table == null) {
            return;
        }
        Comparator<List<String>> listCompator = new Comparator<List<String>>() {
            @Override
            public int compare(List<String> list1, List<String> list2) {
                return compator.compare(safeGetWithDefault(list1, columnIndex, ""), safeGetWithDefault(list2, columnIndex, ""));
            }
        };

        table.sort(listCompator);
    }

}
