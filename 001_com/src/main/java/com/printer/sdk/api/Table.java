package com.printer.sdk.api;

import java.util.List;

/**
 * Rows of text for Utils.getTableText: each row's cells are split by the regular expression, and
 * each column takes the width given for it, in characters.
 */
public class Table {
    private final String regularExpression;
    private final List<String> tableData;
    private final int[] columnWidth;
    private final boolean separator;

    /**
     * The list and array are kept as passed, not copied, so later changes to them show through the
     * getters.
     */
    public Table(String regularExpression, List<String> tableData, int[] columnWidth, boolean separator) {
        this.regularExpression = regularExpression;
        this.tableData = tableData;
        this.columnWidth = columnWidth;
        this.separator = separator;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public List<String> getTableData() {
        return tableData;
    }

    public int[] getColumnWidth() {
        return columnWidth;
    }

    public boolean hasSeparator() {
        return separator;
    }
}
