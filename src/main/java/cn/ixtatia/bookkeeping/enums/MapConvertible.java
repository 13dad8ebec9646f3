/*
 * Contract for enums that can describe themselves as a key-value map.
 */
package cn.ixtatia.bookkeeping.enums;

import java.util.Map;

public interface MapConvertible {

    Map<String, Object> toMap();
}
