/*
 * Conversation-list entry for a chat with one other user, filled from outside. It lazily builds a
 * receiver User from the stored ID and name, and asks the shared Backend for that user's avatar
 * URL.
 */
package de.belrovel.bestbrokers.backend.models;

import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.messaginglib.models.Conversation;

import java.util.Date;

public class MessageThread implements Conversation {

   String receiverUserID;
   String receiverName;
   /**
    * unread drives unread(), while unreadMessageCount is the number exposed by unreadCount().
    */
   int unread;
   int unreadMessageCount;
   String lastMessage;
   Date lastMessageTime;
   User receiver = null;

   public User getReceiver() {

      if (receiver == null)
      {
         receiver = new User();
         receiver.setID(receiverUserID);
         receiver.setUserName(receiverName);
      }

      return receiver;
   }

   @Override
   public String getUserName() {
      return receiverName;
   }

   @Override
   public String getAvatarUrl() {
      // When no backend is available, no avatar URL is returned.
      Backend backend = Backend.getInstance(null);
      if (backend != null)
         return backend.getAvatarURL(getReceiver());
      else
         return null;
   }

   @Override
   public String getLastMessage() {
      return lastMessage;
   }

   @Override
   public boolean unread() {
      return unread > 0;
   }

   public int unreadCount() { return unreadMessageCount; }

   @Override
   public Date getTime() {
      // Missing or future times are shown as the current time.
      if (lastMessageTime == null || lastMessageTime.getTime() >= (new Date()).getTime())
         return new Date();
      else
         return lastMessageTime;
   }

   @Override
   public boolean isVerified() {
      // Only looks at a receiver already built by getReceiver; before that this is false.
      return (receiver != null && receiver.isVerified());
   }
}
