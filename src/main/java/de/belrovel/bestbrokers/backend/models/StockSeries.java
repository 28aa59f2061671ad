/*
 * Chart data: a titled series over a named range, made of time-stamped bid and ask points stored
 * raw and scaled on read. SeriesList wraps several series.
 */
package de.belrovel.bestbrokers.backend.models;

import de.belrovel.bestbrokers.backend.Backend;

import java.util.Date;
import java.util.List;

public class StockSeries {

   String title;
   String range;

   List<ChartValue> values;

   public static class ChartValue {
      Date time;
      double bid;
      double ask;

      public Date getTime() {
         return time;
      }

      public double getBid() {
         return bid / Backend.EURO_FACTOR;
      }

      public double getAsk() {
         return ask / Backend.EURO_FACTOR;
      }

      public double getValue()
      {
         // Sums the raw quotes and divides by a fixed 20000.0, e.g. bid 10000 and ask 12000 give
         // 1.1.
         return (bid + ask) / 20000.0;
      }

      public ChartValue()
      {

      }

      public ChartValue(ChartValue original, boolean upToNow)
      {
         // Copies the quotes. With upToNow it stamps the copy with the current time instead of the
         // original's.
         this.time = upToNow ? new Date() : original.time;
         this.bid = original.bid;
         this.ask = original.ask;
      }
   }

   public String getTitle() {
      return title;
   }

   public String getRange() {
      return range;
   }

   public List<ChartValue> getValues() {
      return values;
   }

   public static class SeriesList {
      List<StockSeries> series;

      public List<StockSeries> getSeries() {
         return series;
      }
   }


}
