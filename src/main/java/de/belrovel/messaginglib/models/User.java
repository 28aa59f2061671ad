package de.belrovel.messaginglib.models;

/**
 * UserHolder reads all three values again each time a row is bound.
 */
public interface User {

    /**
     * URL of the user's avatar. Shown as the thumbnail in the user list.
     */
    String getAvatarUrl();

    /**
     * Name of the user. Displayed in the user list.
     */
    String getName();

    /**
     * Indicator if the user is verified. The verified badge is only shown, if it's true.
     */
    boolean isVerified();
}
