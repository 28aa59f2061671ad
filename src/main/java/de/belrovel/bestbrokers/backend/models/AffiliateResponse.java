/*
 * Carries one url string, read through getUrl; no code here sets it.
 */
package de.belrovel.bestbrokers.backend.models;

public class AffiliateResponse {
   String url;

   public String getUrl() {
      return url;
   }
}
