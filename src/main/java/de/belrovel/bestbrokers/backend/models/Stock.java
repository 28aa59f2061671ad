/*
 * Quote snapshot for one security: bid, ask, yesterday's bid and ask, and day, week, month and
 * year highs and lows, all as long price units, plus the quote time. Derived values (mid price,
 * change against yesterday, spread) are computed from these fields. The getHuman methods divide by
 * Backend.EURO_FACTOR and format through Backend's shared formats. Equality and hashing use the
 * ISIN alone, so the ISIN must be set before a Stock is compared or put in a hash-based
 * collection. The nested Market enum holds display labels for stock lists, and StockListItem pairs
 * a title with a list of stocks.
 */
package de.belrovel.bestbrokers.backend.models;

import de.belrovel.bestbrokers.backend.Backend;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Stock implements Serializable {

   String ISIN;
   String WKN;
   String name;
   long bid;
   long ask;
   long high_day;
   long low_day;
   long high_week;
   long low_week;
   long high_month;
   long low_month;
   long high_year;
   long low_year;
   long bid_past_day;
   long ask_past_day;
   Date time;

   /**
    * toString returns the display label, which can differ from the constant name (ESTOXX shows
    * "EURO STOXX 50"), so valueOf does not accept these labels.
    */
   public enum Market {
      WATCHLIST("WATCHLIST"),
      DAX("DAX"),
      MDAX("MDAX"),
      SDAX("SDAX"),
      TEC("TEC"),
      PRIME("PRIME"),
      EUROPASELECT("EUROPASELECT"),
      ESTOXX("EURO STOXX 50"),
      DJI("DOW JONES"),
      NASDAQ("NASDAQ"),
      USA_SELECT("USA SEL"),
      INTERNATIONAL("ASIA SEL"),
      CRYPTO("CRYPTOCOINS"),
      BONDS("BONDS"),
      ETFS("ETFS"),
      TOPFLOP("Tops & Flops");

      private String name;
      private Market(String name) { this.name = name; };

      @Override
      public String toString() {
         return name;
      }
   }

   /**
    * A titled group of stocks, such as one section of a list screen.
    */
   public static class StockListItem {
      String title;
      List<Stock> stocks;

      public String getTitle() {
         return title;
      }

      public void setTitle(String title) {
         this.title = title;
      }

      public List<Stock> getStocks() {
         return stocks;
      }

      public void setStocks(List<Stock> stocks) {
         this.stocks = stocks;
      }
   }

   public Stock() {

   }

   public String getISIN() {
      return ISIN;
   }

   public void setISIN(String ISIN) {
      this.ISIN = ISIN;
   }

   public String getWKN() {
      return WKN;
   }

   public void setWKN(String WKN) {
      this.WKN = WKN;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * Widened to double so the getHuman methods divide in floating point.
    */
   public double getBid() {
      return bid;
   }

   public void setBid(long bid) {
      this.bid = bid;
   }

   public double getAsk() {
      return ask;
   }

   public void setAsk(long ask) {
      this.ask = ask;
   }

   public long getHigh_day() {
      return high_day;
   }

   public void setHigh_day(long high_day) {
      this.high_day = high_day;
   }

   public long getLow_day() {
      return low_day;
   }

   public void setLow_day(long low_day) {
      this.low_day = low_day;
   }

   public long getHigh_week() {
      return high_week;
   }

   public void setHigh_week(long high_week) {
      this.high_week = high_week;
   }

   public long getLow_week() {
      return low_week;
   }

   public void setLow_week(long low_week) {
      this.low_week = low_week;
   }

   public long getHigh_month() {
      return high_month;
   }

   public void setHigh_month(long high_month) {
      this.high_month = high_month;
   }

   public long getLow_month() {
      return low_month;
   }

   public void setLow_month(long low_month) {
      this.low_month = low_month;
   }

   public long getHigh_year() {
      return high_year;
   }

   public void setHigh_year(long high_year) {
      this.high_year = high_year;
   }

   public long getLow_year() {
      return low_year;
   }

   public void setLow_year(long low_year) {
      this.low_year = low_year;
   }

   public long getValue()
   {
      // Averages in double, then truncates: bid 101 and ask 102 give 101.5, stored as 101.
      return (long) ((bid + ask) / 2.0);
   }

   public double getValueYesterday()
   {
      // The sum is divided as long before widening, so the fraction is dropped: 101 + 102 gives
      // 203 / 2 = 101, returned as 101.0.
      return (bid_past_day + ask_past_day) / 2;
   }

   public double getBidYesterday()
   {
      return bid_past_day;
   }

   public double getAskYesterday()
   {
      return ask_past_day;
   }

   public double getChangeYesterday()
   {
      double valueYesterday = getValueYesterday();
      double value = getValue();
      // Has no zero check, so a zero value for yesterday makes the double division give infinity
      // or NaN, unlike getChangeValue.
      return ((value - valueYesterday) / valueYesterday);
   }

   public double getChangeValue()
   {
      double valueYesterday = getValueYesterday();

      if (valueYesterday == 0.0)
         return 0.0;

      double value = getValue();
      // Result is a ratio, not a percentage: 110 against 100 gives 0.1.
      return ((value - valueYesterday) / valueYesterday);
   }

   public String getHumanBid() { return Backend.PRICE_FORMAT.format(getBid() / Backend.EURO_FACTOR);
   }

   public String getHumanAsk() { return Backend.PRICE_FORMAT.format(getAsk() / Backend.EURO_FACTOR); }

   public String getHumanBidYesterday() { return Backend.PRICE_FORMAT.format(getBidYesterday() / Backend.EURO_FACTOR);
   }

   public String getHumanAskYesterday() { return Backend.PRICE_FORMAT.format(getAskYesterday() / Backend.EURO_FACTOR); }

   public String getHumanValueYesterday()
   {
      return Backend.PRICE_FORMAT.format(getValueYesterday() / Backend.EURO_FACTOR);
   }

   public String getHumanValue()
   {
      return Backend.PRICE_FORMAT.format(getValue() / Backend.EURO_FACTOR);
   }

   /**
    * Spread is ask minus bid.
    */
   public String getHumanSpread() { return Backend.PRICE_FORMAT.format((getAsk() - getBid()) / Backend.EURO_FACTOR); }

   public String getHumanTime() {
      return Backend.DATE_TIME_FORMAT.format(time);
   }

   public double getAbsoluteChange()
   {
      double valueYesterday = getValueYesterday();
      double value = getValue();
      return (value - valueYesterday);
   }

   /**
    * Same difference as getAbsoluteChange, formatted with the absolute-change format instead of
    * the price format.
    */
   public String getHumanAbsoluteChange() { return Backend.ABSOLUTE_FORMAT.format((getValue() - getValueYesterday()) / Backend.EURO_FACTOR); }

   public String getHumanHigh_day() { return Backend.PRICE_FORMAT.format(high_day / Backend.EURO_FACTOR); }

   public String getHumanLow_day() { return Backend.PRICE_FORMAT.format(low_day / Backend.EURO_FACTOR); }

   public String getHumanHigh_week() { return Backend.PRICE_FORMAT.format(high_week / Backend.EURO_FACTOR); }

   public String getHumanLow_week() { return Backend.PRICE_FORMAT.format(low_week / Backend.EURO_FACTOR); }

   public String getHumanHigh_month() { return Backend.PRICE_FORMAT.format(high_month / Backend.EURO_FACTOR); }

   public String getHumanLow_month() { return Backend.PRICE_FORMAT.format(low_month / Backend.EURO_FACTOR); }

   public Date getTime() {
      return time;
   }

   /**
    * Never returns null, so it can go straight into text views.
    */
   public String getSafeName() {
      return name == null ? "" : name;
   }

   public String getShareText()
   {
         // Produces exactly the two-line form that Message recognizes as a stock attachment.
         return name +"\r\nISIN: "+getISIN();
   }

   @Override
   public boolean equals(Object o) {

      // Both stocks need a non-null ISIN.
      if (o instanceof Stock)
         return ((Stock) o).getISIN().equals(getISIN());
      else
         return false;

   }

   @Override
   public int hashCode() {
      return getISIN().hashCode();
   }
}
