package de.belrovel.messaginglib.models;

import java.util.Date;

/**
 * Implemented by the app. getLastMessage returns a short text preview, not a Message.
 */
public interface Conversation {

    /**
     * URL of the conversation partner's avatar.
     */
    String getAvatarUrl();

    /**
     * Name of the conversation partner.
     */
    String getUserName();

    /**
     * Indicator if your conversation partner is verified.
     */
    boolean isVerified();

    /**
     * Preview of the last message. Should only be a small text snippet.
     */
    String getLastMessage();

    /**
     * The last date of communication.
     */
    Date getTime();

    /**
     * Whether the conversation has unread messages.
     */
    boolean unread();

}
