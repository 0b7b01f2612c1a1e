/*
 * Renders rows of strings as a plain-text box table in a StringBuffer. Each static getTable or
 * convertToTable call builds a one-shot instance, and buildTable then appends the title, a border,
 * the first row as header, a border, the remaining rows and a closing border. Column widths are
 * computed lazily as the longest cell per column and cached for reuse. The first row fixes the
 * column count, and shorter rows are padded with blank cells.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Build table view from input string, auto arrange the column width.
 * 
 */

public class ConsoleTable {

    private StringBuffer resultBuffer = new StringBuffer();

    /**
     * Caches each column's width by column index; getColumnWidth fills it on first request, so
     * each column is scanned only once.
     */
    private Map<Integer, Integer> columnWidthMap = new HashMap<Integer, Integer>();

    private List<List<String>> table;
    private String title = "";
    /**
     * Comes from the first row; borders and padding are laid out to this many columns.
     */
    private int columnCount;

    private ConsoleTable(List<List<String>> table, String title) {
        this.table = table;
        this.title = title;
        // The first row sets the column count, so the table must hold at least one row.
        this.columnCount = table.get(0).size();
    }

    public static StringBuffer getTable(List<List<String>> table) {
        return getTable(table, "");
    }

    public static StringBuffer getTable(List<List<String>> table, String title) {
        ConsoleTable ct = new ConsoleTable(table, title);
        ct.buildTable();
        return ct.getResultBuffer();
    }

    public static <T1, T2> StringBuffer getTable(Map<T1, T2> map) {
        return getTable(map, "");
    }

    /**
     * Entries become rows under a fixed Key/Value header in the map's iteration order; keys and
     * values are rendered with toString.
     */
    public static <T1, T2> StringBuffer getTable(Map<T1, T2> map, String title) {
        List<List<String>> table = new ArrayList<List<String>>();
        ArrayList<String> header = new ArrayList<String>();
        header.add("Key");
        header.add("Value");
        table.add(header);

        for (Entry<T1, T2> entry : map.entrySet()) {
            ArrayList<String> line = new ArrayList<String>();
            line.add(entry.getKey().toString());
            line.add(entry.getValue().toString());
            table.add(line);
        }

        return getTable(table, title);
    }

    public static StringBuffer convertToTable(List<String> table) {
        List<List<String>> temp = new ArrayList<List<String>>();
        List<String> lineToList;
        for (String line : table) {
            lineToList = new ArrayList<String>();
            lineToList.add(line);
            temp.add(lineToList);
        }
        return getTable(temp, "");
    }

    public static StringBuffer convertToTable(List<String> table, String lineSeparator) {
        List<List<String>> temp = new ArrayList<List<String>>();
        List<String> lineToList;
        String[] splitArr;
        for (String line : table) {
            if (line == null) {
                line = "null";
            }
            lineToList = new ArrayList<String>();
            // split treats lineSeparator as a regular expression and drops trailing empty strings,
            // so rows can differ in length; short rows are padded later.
            splitArr = line.split(lineSeparator);
            if (splitArr != null) {
                for (int i = 0; i < splitArr.length; i++) {
                    lineToList.add(splitArr[i]);
                }
            }
            temp.add(lineToList);
        }
        return getTable(temp, "");
    }

    private StringBuffer getResultBuffer() {
        return this.resultBuffer;
    }

    /**
     * Every step appends to the same buffer, so this order fixes the layout of the output.
     */
    private void buildTable() {
        buildTitle();
        buildBounder();
        buildHeader();
        buildBounder();
        buildBody();
        buildBounder();
    }

    private void buildTitle() {
        if (title == null || "".equals(title)) {
            return;
        }
        this.resultBuffer.append(title);
        this.resultBuffer.append("\n");
    }

    private int getColumnWidth(int columnIndex) {
        Integer columnWidth = this.columnWidthMap.get(columnIndex);
        if (columnWidth == null) {
            // The width is at least 1 or the longest cell's length; null counts as the 4
            // characters of "null", matching what String.format prints. For cells "ab", null and
            // "x" the width is 4.
            columnWidth = 1; // minimum width
            for (List<String> row : this.table) {
                if (columnIndex < row.size()) {
                    String s = row.get(columnIndex) == null ? "null" : row.get(columnIndex);
                    columnWidth = s.length() > columnWidth ? s.length() : columnWidth;
                }
            }
            this.columnWidthMap.put(columnIndex, columnWidth);
        }
        return columnWidth;
    }

    private void buildBounder() {

        StringBuffer temp = new StringBuffer();
        temp.append("+");
        for (int i = 0; i < columnCount; i++) {
            // The two extra dashes cover the space on each side of a cell, so width 4 gives
            // "------+".
            int divWidth = getColumnWidth(i) + 2;
            temp.append(String.join("", Collections.nCopies(divWidth, "-")));
            temp.append("+");
        }
        temp.append("\n");
        this.resultBuffer.append(temp);
    }

    private void buildHeader() {
        this.resultBuffer.append("| ");
        List<String> headerRow = this.table.get(0);
        buildColumns(headerRow);
        buildEmptyColumns(headerRow);
        this.resultBuffer.append("\n");
    }

    private void buildBody() {
        // Starts at 1 because row 0 was already written by buildHeader.
        for (int i = 1; i < this.table.size(); i++) {
            this.resultBuffer.append("| ");
            List<String> row = this.table.get(i);
            buildColumns(row);
            buildEmptyColumns(row);
            this.resultBuffer.append("\n");
        }
    }

    private void buildColumns(List<String> row) {
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < row.size(); i++) {
            // Left-justifies the cell to the column width and appends " | ", so "ab" in a width-4
            // column becomes "ab   | ".
            String columnStr = String.format("%-" + getColumnWidth(i) + "s | ", row.get(i));
            temp.append(columnStr);
        }
        this.resultBuffer.append(temp);
    }

    private void buildEmptyColumns(List<String> row) {
        StringBuffer temp = new StringBuffer();
        // Blank cells fill rows shorter than the header so the right edge lines up.
        if (this.columnCount > row.size()) {
            for (int i = row.size(); i < columnCount; i++) {
                String columnStr = String.format("%-" + getColumnWidth(i) + "s | ", "");
                temp.append(columnStr);
            }
        }
        this.resultBuffer.append(temp);
    }
}
