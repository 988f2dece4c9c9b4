/* Stand-in for the platform class com.brinofen.database.HiResultSet: the rows of a query. */
package com.brinofen.database;

import java.util.List;
import java.util.Map;

public class HiResultSet {
    private final List rows;

    HiResultSet(List rows) {
        this.rows = rows;
    }

    /** The value of a column in a row; a row that is not there reads as "". */
    public String getValue(int row, String column) {
        if (row >= rows.size()) {
            return "";
        }
        Object value = ((Map) rows.get(row)).get(column);
        return value == null ? "" : value.toString();
    }
}
