/*
 * A text view that shows a signed change either as a percent or as an absolute amount, colored
 * neutral, up or down by the sign of the value. Both setters end with requestLayout because the
 * width of the text may change.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;

import java.text.DecimalFormat;

public class ChangeTextView extends AppCompatTextView {

    private boolean isPercent = true;

    // formats for percent and absolute changes
    private static final DecimalFormat percentFormat = new DecimalFormat("+ #0.00 %;- #0.00 %");
    /**
     * Both patterns write an explicit plus or minus sign and a space in front; the percent pattern
     * multiplies by 100, so 0.0123 shows as "+ 1.23 %".
     */
    private static final DecimalFormat absoluteFormat = new DecimalFormat("+ #0.00;- #0.00");

    public ChangeTextView(Context context) {
        super(context);
        init();
    }


    public ChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setChangePercent(0.);
    }

    public void setChangePercent(double change) {
        isPercent = true;

        setText(percentFormat.format(change));
        if (change == 0)
            setTextColor(getResources().getColor(R.color.change_neutral));
        else if (change > 0)
            setTextColor(getResources().getColor(R.color.change_up));
        else
            setTextColor(getResources().getColor(R.color.change_down));
        requestLayout();
    }

    public void setChangeAbsolute(double change) {
        isPercent = false;

        // The value is divided by Backend.EURO_FACTOR before formatting, so callers pass the raw
        // value and not the displayed one.
        setText(absoluteFormat.format(change/Backend.EURO_FACTOR));
        if (change == 0)
            setTextColor(getResources().getColor(R.color.change_neutral));
        else if (change > 0)
            setTextColor(getResources().getColor(R.color.change_up));
        else
            setTextColor(getResources().getColor(R.color.change_down));
        requestLayout();
    }
}
