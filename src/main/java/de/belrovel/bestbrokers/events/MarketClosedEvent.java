/*
 * Carries whether the market is open and the date it next opens; neither value has a setter, and
 * the date field is final.
 */
package de.belrovel.bestbrokers.events;

import java.util.Date;

public class MarketClosedEvent {
    private boolean isOpen;
    private final Date nextOpenDate;


    public MarketClosedEvent(boolean isOpen, Date nextOpenDate) {
        this.isOpen = isOpen;
        this.nextOpenDate = nextOpenDate;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public Date getNextOpenDate() {
        return nextOpenDate;
    }
}
