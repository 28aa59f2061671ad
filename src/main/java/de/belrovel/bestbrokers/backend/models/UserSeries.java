/*
 * Holds a titled chart series with its range label and time-stamped values, and SeriesList wraps
 * several series. ChartValue stores amounts scaled by Backend.EURO_FACTOR, and getValue divides
 * them back for display.
 */
package de.belrovel.bestbrokers.backend.models;

import de.belrovel.bestbrokers.backend.Backend;

import java.util.Date;
import java.util.List;

/**
 * Model class for a user's chart series values.
 */
public class UserSeries {

    String title;
    String range;
    List<ChartValue> values;

    public String getTitle() {
        return title;
    }

    public String getRange() {
        return range;
    }

    public List<ChartValue> getValues() {
        return values;
    }

    /**
     * Model class for a single chart value.
     */
    public static class ChartValue {
        Date time;
        double value;

        public ChartValue() {
        }

        /**
         * Copies a point's value and takes either its time or the current time, so a copy can be
         * placed at the present moment.
         */
        public ChartValue(ChartValue original, boolean replaceByNow) {
            this.time = replaceByNow ? new Date() : original.time;
            this.value = original.value;
        }

        public Date getTime() {
            return time;
        }

        public double getValue() {
            return value / Backend.EURO_FACTOR;
        }
    }

    public static class SeriesList {
        List<UserSeries> series;

        public List<UserSeries> getSeries() {
            return series;
        }
    }
}
