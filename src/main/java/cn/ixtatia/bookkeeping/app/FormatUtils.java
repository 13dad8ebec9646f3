/*
 * Formats BigDecimal money as plain digit strings with no exponent, and turns colour text into an
 * int with a fallback.
 */
package cn.ixtatia.bookkeeping.app;

import android.graphics.Color;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money and colour formats shared by the screens.
 */
public class FormatUtils {

    /**
     * Colour of a category bar whose resource is not a colour.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#FF4A90E2");

    /**
     * Plain digits with two decimals, e.g. 749.5 gives "749.50"; null gives "0.00".
     */
    public static String formatTwoDecimals(BigDecimal amount) {
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        // HALF_UP rounds 1.005 to "1.01" and 1.004 to "1.00"; toPlainString avoids forms such as
        // "1E+3".
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Plain digits without decimals, e.g. 12.50 gives "12".
     */
    public static String formatInteger(BigDecimal amount) {
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        // DOWN truncates toward zero, so -12.9 gives "-12", not "-13".
        return amount.setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /**
     * A "#RRGGBB" or "#AARRGGBB" resource as its colour; anything else gives the default colour.
     */
    public static int parseColor(String resource) {
        // Color.parseColor throws on text it does not recognise; catching every Exception also
        // turns a null resource into the default colour.
        try {
            return Color.parseColor(resource);
        } catch (Exception e) {
            return DEFAULT_COLOR;
        }
    }
}
