/*
 * Holds one stock-trading account's state and derives display values from it. Balances are long
 * amounts scaled by Backend.EURO_FACTOR. The getHuman* methods divide by that factor and format
 * with Backend's shared formats, while getChange and getChange(Range) compare current money with
 * stored baselines. Held positions live in current_stocks, which getOwnedCount, owns and
 * getStockInfo scan in order. Some getters write state: showRatingDialog stamps rate_dialog_seen,
 * and getHumanRegistered and getHumanLastAction fill a missing created_at or last_request with the
 * current time, which in turn delays showRatingDialog.
 */
package de.belrovel.bestbrokers.backend.models;

import android.content.Context;
import android.text.format.DateUtils;

import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.views.Range;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class User implements Serializable, de.belrovel.messaginglib.models.User {
    String ID;
    String userName;
    /**
     * Total account value; together with money_available (cash not tied up in stocks) it gives the
     * stock share shown by getHumanStockMoney.
     */
    private long money;
    private long money_available;
    private long money_yesterday;
    Order[] orders;
    Watchlist watchlist;
    StockInfo[] current_stocks;
    /**
     * money_initial and the week, month and year values below serve, with money_yesterday, as the
     * baselines getChange(Range) compares money against; only money_initial has a setter here.
     */
    private long money_initial;
    private long money_week;
    private long money_month;
    private long money_year;
    private String password;
    Integer age;
    String gender;
    /**
     * Ad kinds this account may see, matched case-insensitively by adAllowed; null means none are
     * allowed.
     */
    String[] ad_types;
    /**
     * Ads show only once this moment has passed; null turns them off in showAds.
     */
    Date ad_start;
    Date created_at;
    Date next_open_date;
    boolean is_open;
    /**
     * Set once showRatingDialog returns true, which keeps the dialog from being offered again.
     */
    Date rate_dialog_seen;
    Date last_request;

    public Date getRate_dialog_seen() {
        return rate_dialog_seen;
    }

    /**
     * Offers the rating dialog only to accounts created at least a week ago that have not seen it;
     * with check_probability, about 70% of calls return early through Math.random() < 0.7. A true
     * result stamps rate_dialog_seen, so later calls return false.
     */
    public boolean showRatingDialog(boolean check_probability) {
        if (rate_dialog_seen != null)
            return false;

        if (check_probability && Math.random() < 0.7)
            return false;

        if (created_at == null) {
            return false;
        }
        long now = new Date().getTime();
        // 3600 * 1000 * 24 * 7 = 604,800,000 ms, one week; the int product fits without overflow
        // before it is subtracted from the long.
        long oneWeekAgo = now - 3600 * 1000 * 24 * 7;
        // The <= lets an account exactly seven days old qualify.
        if (created_at.getTime() <= oneWeekAgo) {
            rate_dialog_seen = new Date();
            return true;
        }
        return false;
    }

    public boolean adAllowed(String ad) {
        if (ad_types == null) return false;
        for (String a : ad_types) {
            // Null entries in ad_types never match, since equalsIgnoreCase(null) is false.
            if (ad.equalsIgnoreCase(a)) {
                return true;
            }
        }
        return false;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getNext_open_date() {
        return next_open_date;
    }

    public boolean isOpen() {
        return is_open;
    }

    public boolean showAds() {
        // Strictly before now, so an ad_start equal to the current millisecond still returns
        // false.
        return ad_start != null && ad_start.before(new Date());
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public long getMoney_available() {
        return money_available;
    }

    public void setMoney_available(int money_available) {
        this.money_available = money_available;
    }

    public void setWatchlist(Watchlist watchlist) {
        this.watchlist = watchlist;
    }

    public long getMoney_yesterday() {
        return money_yesterday;
    }

    public void setMoney_yesterday(int money_yesterday) {
        this.money_yesterday = money_yesterday;
    }

    public Order[] getOrders() {
        return orders;
    }

    public void setOrders(Order[] orders) {
        this.orders = orders;
    }

    public Watchlist getWatchlist() {
        return watchlist;
    }

    public String getHumanMoney() {
        // money is stored scaled by Backend.EURO_FACTOR; dividing here gives the euro amount to
        // format.
        return Backend.PRICE_FORMAT.format(money / Backend.EURO_FACTOR);
    }

    public String getHumanMoneyShort() {
        return Backend.PRICE_FORMAT_SHORT.format(money / Backend.EURO_FACTOR);
    }

    public String getHumanAvailableMoney() {
        return Backend.PRICE_FORMAT.format(money_available / Backend.EURO_FACTOR);
    }

    public String getHumanStockMoney() {
        // Stock portion of the account: total value minus available cash.
        return Backend.PRICE_FORMAT.format((money - money_available) / Backend.EURO_FACTOR);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHumanChange() {
        // Percent, not fraction: money 110000 against money_initial 100000 gives 10.0 before
        // formatting; a zero money_initial yields Infinity or NaN because the math is in double.
        return Backend.PERCENT_FORMAT.format(((double) money - money_initial) * 100.0 / (double) money_initial);
    }

    public long getMoney_initial() {
        return money_initial;
    }

    public void setMoney_initial(long money_initial) {
        this.money_initial = money_initial;
    }

    public StockInfo[] getCurrent_stocks() {
        return current_stocks;
    }

    public void setCurrent_stocks(StockInfo[] current_stocks) {
        this.current_stocks = current_stocks;
    }

    /**
     * Returns the count of the first entry whose stock equals the argument, or 0 when none does;
     * current_stocks must be non-null.
     */
    public long getOwnedCount(Stock stock) {
        for (StockInfo s : current_stocks) {
            if (stock.equals(s.stock))
                return s.count;
        }
        return 0;
    }

    public boolean owns(Stock stock) {
        return getOwnedCount(stock) > 0;
    }

    @Override
    public String getAvatarUrl() {
        // When Backend.getInstance(null) gives null, no avatar URL is returned.
        Backend backend = Backend.getInstance(null);
        if (backend != null) {
            return backend.getAvatarURL(this);
        }
        return null;
    }

    @Override
    public String getName() {
        return this.getUserName();
    }

    /**
     * Fraction, not percent: money 110 against money_initial 100 gives 0.1.
     */
    public double getChange() {
        return ((double) money - (double) money_initial) / ((double) money_initial);
    }

    @Override
    public boolean isVerified() {
        // Only the account whose ID is "0" counts as verified.
        return "0".equalsIgnoreCase(this.getID());
    }

    /**
     * Picks the baseline for the range and returns the fractional change, e.g. DAY with money 105
     * and money_yesterday 100 gives 0.05; a Range value not listed falls through to 0.0, and a
     * zero baseline gives Infinity or NaN.
     */
    public double getChange(Range range) {
        switch (range) {
            case DAY:
                return ((double) money - (double) money_yesterday) / (double) money_yesterday;
            case WEEK:
                return ((double) money - (double) money_week) / (double) money_week;
            case MONTH:
                return ((double) money - (double) money_month) / (double) money_month;
            case YEAR:
                return ((double) money - (double) money_year) / (double) money_year;
            case ALL_TIME:
                return ((double) money - (double) money_initial) / (double) money_initial;
        }
        return 0.0;
    }

    public String getHumanAbsoluteChange() {
        // Gain since the starting balance, converted to euros; negative for a loss.
        return Backend.ABSOLUTE_FORMAT.format((money - money_initial) / Backend.EURO_FACTOR);
    }

    public String getHumanRegistered(Context ctx) {
        // Storing now in created_at also restarts the one-week age check in showRatingDialog for
        // this object.
        if (created_at == null) {
            created_at = new Date();
        }
        // Android shows a relative span at hour resolution for times within a week and a dated
        // form beyond that.
        return DateUtils.getRelativeDateTimeString(ctx, created_at.getTime(), DateUtils.HOUR_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();
    }

    public String getHumanLastAction(Context ctx) {
        // A missing last_request is stored as now, so it reads as just now on this and later
        // calls.
        if (last_request == null) {
            last_request = new Date();
        }

        return DateUtils.getRelativeDateTimeString(ctx, last_request.getTime(), DateUtils.HOUR_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();
    }

    public double getAbsoluteChange() {
        // Raw scaled amount, not divided by Backend.EURO_FACTOR, unlike getHumanAbsoluteChange.
        return money - money_initial;
    }

    public boolean showAdmobFullscreenAd() {
        return showAds();
    }

    public Date calcBirthday() {
        // Null, zero or negative ages default to 18; e.g. age 30 gives today's date 30 years back
        // at local midnight.
        int age = this.age == null || this.age <= 0 ? 18 : this.age;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -age);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Same scan as getOwnedCount but returns the whole entry, or null when the stock is not held.
     */
    public StockInfo getStockInfo(Stock currentStock) {
        for (StockInfo s : current_stocks) {
            if (currentStock.equals(s.stock))
                return s;
        }
        return null;
    }

    /**
     * One held position: the stock, the share count, the buy time and the scaled purchase price
     * buy_ask.
     */
    public static class StockInfo {
        Stock stock;
        long count;
        Date buy_time;

        public Date getBuy_time() {
            return buy_time;
        }

        public long getCount() {
            return count;
        }

        public void setCount(long count) {
            this.count = count;
        }

        long buy_ask;

        public long getBuy_ask() {
            return buy_ask;
        }

        public String getHumanBuyAsk() {
            return Backend.PRICE_FORMAT.format(getBuy_ask() / Backend.EURO_FACTOR);
        }

        public void setBuy_ask(long buy_ask) {
            this.buy_ask = buy_ask;
        }

        public Stock getStock() {
            return stock;
        }

        public void setStock(Stock stock) {
            this.stock = stock;
        }

        public double getChangePercent() {
            // Fraction of the purchase price: bid 110 against buy_ask 100 gives 0.1.
            return (stock.getBid() - (double) buy_ask) / ((double) buy_ask);
        }

        public double getChange() {
            // Total gain for the position: (110 − 100) × 5 shares = 50 in scaled units.
            return (stock.getBid() - (double) buy_ask) * ((double) count);
        }
    }
}
