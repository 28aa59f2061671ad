package de.belrovel.messaginglib.models;

import android.content.Context;
import android.view.View;

import java.util.Date;

/**
 * Messages created by MessagingView return null from getID and do not override equals, so they are
 * matched only by reference.
 */
public interface Message {

    /**
     * The message as a string.
     */
    String getText();

    /**
     * Date of sending or receiving the message.
     */
    Date getTime();

    /**
     * Indicating if the message comes from you or the recipient.
     */
    boolean fromMe();

    /**
     * Any object that indicates this message uniquely.
     * Override equals() when you don't do this.
     */
    Object getID();

    /**
     * If the service supports attachments and the current message has one this should return true.
     */
    boolean hasAttachment();

    /**
     * Return a view that represents the attachment. This is normally an ImageView.
     *
     * @param context the Context (most likely the Activity's) that this view should work for
     */
    View renderAttachment(Context context);
}
