/*
 * Carries a message badge count and a news badge count, both set once in the constructor and only
 * read afterwards.
 */
package de.belrovel.bestbrokers.events;

public class BadgeEvent {
    private int messageBadge;
    private int newsBadge;

    public BadgeEvent(int messageBadge, int newsBadge) {
        this.messageBadge = messageBadge;
        this.newsBadge = newsBadge;
    }

    public int getMessageBadge() {
        return messageBadge;
    }

    public int getNewsBadge() {
        return newsBadge;
    }
}
