/*
 * Stock order with action, ISIN, share count and optional lower and upper limits, held as integer
 * price units that Backend.EURO_FACTOR scales for display. A limit of zero or less counts as
 * unset, and -1 is what the disable methods store. The attached Stock supplies the live quotes
 * used by the effective-price and limit checks, so it must be set before they are called. Display
 * helpers format limits and total cost with Backend.PRICE_FORMAT and localized labels.
 */
package de.belrovel.bestbrokers.backend.models;

import android.content.Context;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;

import java.io.Serializable;

public class Order implements Serializable {

   String ID;
   String action;
   String isin;
   long lower_limit;
   long upper_limit;
   long count;
   /**
    * Partial execution is allowed unless turned off.
    */
   boolean allow_partly = true;
   Stock stock;

   public Stock getStock() {
      return stock;
   }

   public void setStock(Stock stock) {
      this.stock = stock;
   }

   public Order() {

   }

   public String getID() {
      return ID;
   }

   public void setID(String ID) {
      this.ID = ID;
   }

   public String getAction() {
      return action;
   }

   public void setAction(String action) {
      this.action = action;
   }

   public String getIsin() {
      return isin;
   }

   public void setIsin(String isin) {
      this.isin = isin;
   }

   public long getLower_limit() {
      return lower_limit;
   }

   public void setLower_limit(long lower_limit) {
      this.lower_limit = lower_limit;
   }

   public long getUpper_limit() {
      return upper_limit;
   }

   public void setUpper_limit(long upper_limit) {
      this.upper_limit = upper_limit;
   }

   public long getCount() {
      return count;
   }

   public void setCount(long count) {
      this.count = count;
   }

   public String getHumanLowerLimit()
   {
      return Backend.PRICE_FORMAT.format(lower_limit / Backend.EURO_FACTOR);
   }

   public String getHumanUpperLimit()
   {
      return Backend.PRICE_FORMAT.format(upper_limit / Backend.EURO_FACTOR);
   }

   public boolean isAllow_partly() {
      return allow_partly;
   }

   public void setAllow_partly(boolean allow_partly) {
      this.allow_partly = allow_partly;
   }

   public void disableUpperLimit()
   {
      // -1 makes hasUpperLimit false.
      setUpper_limit(-1);
   }

   public void disableLowerLimit()
   {
      setLower_limit(-1);
   }

   public boolean hasLowerLimit()
   {
      return (lower_limit > 0);
   }

   public boolean hasUpperLimit()
   {
      return (upper_limit > 0);
   }

   public double getEffectivePrice()
   {
      // Buys are priced at the ask, sells at the bid.
      long usedPrice = isBuy() ? stock.ask : stock.bid;

      // With only an upper limit the higher of quote and limit is used (ask 1000, upper 1200 gives
      // 1200). With only a lower limit the lower one is used. With both limits or neither, the mid
      // price is used.
      if (hasUpperLimit() && !hasLowerLimit())
         return Math.max(usedPrice, getUpper_limit());
      else if (hasLowerLimit() && !hasUpperLimit())
         return Math.min(usedPrice, getLower_limit());
      else
         return stock.getValue();
   }

   public boolean isBuy() {
      return "buy".equalsIgnoreCase(action);
   }

   public String getHumanEffectivePrice()
   {
      // The total is per-share price times count, signed minus for buys (money out) and plus for
      // sells.
      return (isBuy() ? "-" : "+") + Backend.PRICE_FORMAT.format((getEffectivePrice() * count) / Backend.EURO_FACTOR);
   }

   public String getHumanLimit(Context c)
   {
      // For buys the lower limit is labeled "limit" and the upper one "stop"; sells swap the
      // labels. Returns null when no limit is set.
      if (hasUpperLimit() && hasLowerLimit())
         return getHumanLowerLimit() + " | " + getHumanUpperLimit();
      else if (isBuy() && hasLowerLimit())
         return c.getString(R.string.limit) + ": " + getHumanLowerLimit();
      else if (isBuy() && hasUpperLimit())
         return c.getString(R.string.stop) + ": " + getHumanUpperLimit();
      else if (!isBuy() && hasLowerLimit())
         return c.getString(R.string.stop) + ": " + getHumanLowerLimit();
      else if (!isBuy() && hasUpperLimit())
         return c.getString(R.string.limit) + ": " + getHumanUpperLimit();

      return null;
   }

   public boolean isLowerLimitFulfilled()
   {
      // An unset limit always counts as fulfilled.
      return ((isBuy() ? stock.getAsk() : stock.getBid()) <= lower_limit || !hasLowerLimit());
   }

   public boolean isUpperLimitFulfilled()
   {
      return ((isBuy() ? stock.getAsk() : stock.getBid()) >= upper_limit || !hasUpperLimit());
   }

   public boolean limitFulfilled()
   {
      // With both limits, reaching either one suffices. Otherwise both checks must hold, and the
      // unset one is trivially true. E.g. a buy with lower 900 and upper 1100 at ask 1000 gives
      // false, and at ask 880 gives true.
      return (hasLowerLimit() && hasUpperLimit()) ? (isLowerLimitFulfilled() || isUpperLimitFulfilled()) : (isLowerLimitFulfilled() && isUpperLimitFulfilled());
   }

}
