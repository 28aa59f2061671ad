package de.belrovel.bestbrokers.events;

/**
 * Asks MainActivity to show the page of the given drawer menu item id.
 */
public class SwitchPageEvent {
    private int page;

    public SwitchPageEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
