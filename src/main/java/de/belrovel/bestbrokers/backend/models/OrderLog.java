/*
 * Record of an executed order: action, ISIN, count, time, the stock and both quotes at execution.
 * getEffectivePrice picks the quote that matches the side of the trade.
 */
package de.belrovel.bestbrokers.backend.models;

import java.io.Serializable;
import java.util.Date;

public class OrderLog implements Serializable {

   String ID;
   String action;
   String isin;
   long count;
   /**
    * Only one of these two is read by getEffectivePrice, chosen by the action.
    */
   long buy_ask;
   long sell_bid;
   Date time;
   boolean allow_partly = true;
   Stock stock;

   public Stock getStock() {
      return stock;
   }

   public void setStock(Stock stock) {
      this.stock = stock;
   }

   public OrderLog() {

   }

   public String getID() {
      return ID;
   }

   public long getBuy_ask() {
      return buy_ask;
   }

   public void setBuy_ask(long buy_ask) {
      this.buy_ask = buy_ask;
   }

   public long getSell_bid() {
      return sell_bid;
   }

   public void setSell_bid(long sell_bid) {
      this.sell_bid = sell_bid;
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

   public long getCount() {
      return count;
   }

   public void setCount(long count) {
      this.count = count;
   }

   public boolean isAllow_partly() {
      return allow_partly;
   }

   public void setAllow_partly(boolean allow_partly) {
      this.allow_partly = allow_partly;
   }

   public boolean isBuy() {
      // Matching ignores case; any other action, null included, is treated as a sell.
      return "buy".equalsIgnoreCase(action);
   }

   public long getEffectivePrice()
   {
      if (isBuy())
         return buy_ask;
      else
         return sell_bid;
   }

   public Date getTime() {
      return time;
   }

   public void setTime(Date time) {
      this.time = time;
   }

}
