/*
 * Models adding and subtracting, each with its sign symbol.
 */
package cn.ixtatia.bookkeeping.enums;

import java.util.HashMap;
import java.util.Map;

public enum Operation implements MapConvertible {
    ADD("+"),SUBTRACT("-");

    private String symbol;
    Operation(String symbol){
        this.symbol=symbol;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", this.name());
        map.put("label", this.getSymbol());
        return map;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return this.name();
    }

    /**
     * Returns null rather than throwing when no constant's name matches.
     */
    public static Operation fromName(String name) {
        for (Operation item : Operation.values()) {
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
