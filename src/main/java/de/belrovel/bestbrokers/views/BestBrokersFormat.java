/*
 * Formats a number with two decimals, or with four when it is 0.1 or less, and with or without
 * grouping separators as chosen in the constructor.
 */
package de.belrovel.bestbrokers.views;

import java.text.DecimalFormat;

public class BestBrokersFormat {

    private final DecimalFormat smallFormat = new DecimalFormat("#,###,##0.0000");
    private final DecimalFormat smallFormatNoCommas = new DecimalFormat("######0.0000");
    private final DecimalFormat normalFormat = new DecimalFormat("#,###,##0.00");
    private final DecimalFormat normalFormatNoCommas = new DecimalFormat("######0.00");
    private boolean commas = true;

    public BestBrokersFormat() {
        commas = true;
    }

    public BestBrokersFormat(boolean commas) {
        this.commas = commas;
    }

    public String format(double value) {
        // Example in an English locale: 1234.5 gives 1,234.50 and 0.05 gives 0.0500; negative
        // values always take the four-decimal pattern because they are never above 0.1.
        if (commas) {
            if (value > 0.1)
                return normalFormat.format(value);

            return smallFormat.format(value);
        } else {
            if (value > 0.1)
                return normalFormatNoCommas.format(value);

            return smallFormatNoCommas.format(value);
        }
    }
}
