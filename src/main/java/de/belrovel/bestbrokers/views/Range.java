/*
 * Time ranges, each carrying a query code and a string resource for its title. The arrays list the
 * ranges offered for stocks, users, toplists and depots.
 */
package de.belrovel.bestbrokers.views;

import de.belrovel.bestbrokers.R;

public enum Range{
    DAY("1D", R.string.range_current),
    WEEK("1W", R.string.range_week),
    MONTH("1M", R.string.range_month),
    YEAR("1Y", R.string.range_year),
    FIVE_YEARS("5Y", R.string.range_5_years),
    ALL_TIME("ALL", R.string.range_alltime);

    /**
     * Only stocks get FIVE_YEARS; no array contains ALL_TIME.
     */
    public static final Range[] STOCK_RANGES = {DAY,WEEK,MONTH,YEAR,FIVE_YEARS}; //ALL_TIME raus
    public static final Range[] USER_RANGES={DAY,WEEK,MONTH,YEAR};
    public static final Range[] TOPLIST_RANGES={DAY,WEEK,MONTH,YEAR};
    public static final Range[] DEPOT_RANGES={DAY,WEEK,MONTH,YEAR};

    public String query;
    public int titleRes;
    Range(String query, int titleRes) {
        this.query = query;
        this.titleRes = titleRes;
    }
}
