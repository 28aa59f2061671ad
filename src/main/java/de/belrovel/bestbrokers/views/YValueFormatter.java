/*
 * Formats chart Y axis labels by magnitude. It picks the first threshold the value reaches and
 * uses the divisor and pattern at the same index in the parallel arrays.
 */
package de.belrovel.bestbrokers.views;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YValueFormatter implements YAxisValueFormatter {
    private static final float[] thresholds = {
            1000000,
            1000,
            1,
            .1f,
            0
    };

    private static final float[] preformatDiv = {
            1000000,
            1000,
            1,
            1,
            1
    };

    private static final String[] formats = {
            "#0.00 m",
            "#0.00 k",
            "#0.00",
            "#0.000",
            "#0.0000"
    };

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        int i;
        for (i = 0; i < thresholds.length; i++) {
            if (value >= thresholds[i])
                break;
        }

        // values below every threshold use the last format
        if (i == thresholds.length)
            i--;
        // With a dot as the decimal separator, 2500000 gives 2.50 m, 1500 gives 1.50 k and 0.05
        // gives 0.0500. A value of -3, which is below every threshold, gives -3.0000.
        return new DecimalFormat(formats[i]).format(value / preformatDiv[i]);
    }
}
