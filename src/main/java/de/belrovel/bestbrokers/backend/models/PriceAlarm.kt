/*
 * Serializable record of one price alarm on a stock, holding its target price and when it was
 * created and reached.
 */
package de.belrovel.bestbrokers.backend.models

import de.belrovel.bestbrokers.backend.Backend
import java.io.Serializable
import java.util.Date

data class PriceAlarm(
        val ID: String,
        val stock: Stock,
        val price: Long,
        val created_at: Date,
        val reached_at: Date?
) : Serializable {
    fun getHumanPrice(): String {
        // Scales the stored integer price down by EURO_FACTOR before formatting it for display.
        return Backend.PRICE_FORMAT.format(price / Backend.EURO_FACTOR)
    }
}
