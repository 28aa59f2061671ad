/*
 * Serializable holder of a Stock list; getStockList returns that list itself, not a copy.
 */
package de.belrovel.bestbrokers.backend.models;

import java.io.Serializable;
import java.util.List;

public class Watchlist implements Serializable {
   List<Stock> stocks;

   public List<Stock> getStockList() {
      return stocks;
   }
}
