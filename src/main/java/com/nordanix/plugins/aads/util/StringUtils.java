package com.nordanix.plugins.aads.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Splits "a | b||c" into [a, b, c]; null gives an empty list.
     */
    public static List<String> parseList(String s) {
        List<String> ret = new ArrayList<String>();
        if (s != null) {
            // split takes a regex, so the bar is escaped. "" or " | " gives an empty list.
            for (String item : s.split("\\|")) {
                if (!item.trim().isEmpty()) {
                    ret.add(item.trim());
                }
            }
        }
        return ret;
    }

    /**
     * Parses "k1;v1|k2;v2" into a new mutable map; null gives an empty map. Every entry needs a
     * key and a value.
     */
    public static Map<String, String> parseMap(String s, String entryRegex, String keyValueRegex) {
        Map<String, String> ret = new HashMap<String, String>();
        // Blank input gives an empty map. An empty entry between two separators, as in "a;b||c;d",
        // has no key and throws.
        if (s != null && !s.trim().isEmpty()) {
            for (String entry : s.split(entryRegex)) {
                // Limit 2 keeps later separators in the value: "k;a;b" gives k -> "a;b". A
                // repeated key overwrites the earlier value.
                String[] kv = entry.split(keyValueRegex, 2);
                if (kv.length != 2 || kv[0].trim().isEmpty() || kv[1].trim().isEmpty()) {
                    throw new IllegalArgumentException(String.format("Malformed entry '%s'", entry));
                }
                ret.put(kv[0].trim(), kv[1].trim());
            }
        }
        return ret;
    }

    /**
     * Parses rows of cells; each row has exactly the given number of cells, missing ones "".
     */
    public static List<String[]> parseTable(String s, String rowRegex, String columnRegex, int columns) {
        List<String[]> ret = new ArrayList<String[]>();
        if (s != null) {
            for (String row : s.split(rowRegex)) {
                if (row.trim().isEmpty()) {
                    continue;
                }
                String[] cells = new String[columns];
                Arrays.fill(cells, "");
                // Limit -1 keeps trailing empty cells, so "a,," has three cells. Cells past the
                // column count are dropped. Blank rows were skipped above.
                String[] parsed = row.split(columnRegex, -1);
                for (int i = 0; i < columns && i < parsed.length; i++) {
                    cells[i] = parsed[i].trim();
                }
                ret.add(cells);
            }
        }
        return ret;
    }

    public static long parseLong(String s, long defaultValue) {
        // Only null or blank gets the default. Non-numeric text throws NumberFormatException.
        return (s == null || s.trim().isEmpty()) ? defaultValue : Long.parseLong(s.trim());
    }
}
