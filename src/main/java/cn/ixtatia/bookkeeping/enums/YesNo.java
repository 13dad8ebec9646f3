/*
 * A yes-or-no flag, N or Y, with a display label, convertible to a map.
 */
package cn.ixtatia.bookkeeping.enums;

import java.util.HashMap;
import java.util.Map;

public enum YesNo implements MapConvertible {
    N("否"),Y("是");

    private String label;
    YesNo(String label){
        this.label=label;
    }

    @Override
    public Map<String, Object> toMap() {
        // Creates a new map on each call, holding the constant name under the key name and its
        // label under the key label, the same keys Operation uses.
        Map<String, Object> map = new HashMap<>();
        map.put("name", this.name());
        map.put("label", this.getLabel());
        return map;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return this.name();
    }

    /**
     * Only the exact names "N" and "Y" match. A lowercase or null name gives null.
     */
    public static YesNo fromName(String name) {
        for (YesNo item : YesNo.values()) {
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
