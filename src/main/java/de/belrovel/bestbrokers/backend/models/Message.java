/*
 * Chat message model whose text is checked lazily for attachments: a stock share line
 * "name\r\nISIN: code" (the format Stock.getShareText produces) or a YouTube link. hasAttachment
 * parses once, fills the attachment fields and caches the result. getText and renderAttachment
 * read that state. A message with an attachment therefore shows no text, and only a view built
 * from the attachment. Equality and hashing use the message ID.
 */
package de.belrovel.bestbrokers.backend.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.views.VideoView;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Message implements de.belrovel.messaginglib.models.Message {

   String ID;
   String content;
   Date time;
   User sender;

   /**
    * Cache for hasAttachment; it is never reset, so later changes to content are not re-parsed.
    */
   boolean attachmentSearched = false;
   boolean hasAttachment = false;

   Stock stockAttachment = null;
   Video videoAttachment = null;

   @Override
   public String getID() {
      return ID;
   }

   @Override
   public String getText() {
      if (hasAttachment())
         return "";
      else
         return content;
   }

   @Override
   public Date getTime() {

      // A missing time or one not earlier than now is shown as the current time.
      if (time == null || time.getTime() >= (new Date()).getTime())
         return new Date();
      else
         return time;

   }

   @Override
   public boolean fromMe() {
      String myID = Backend.getMyID();
      // Requires a non-null sender; a missing own ID counts as "not mine".
      return (myID != null && myID.equals(sender.getID()));
   }

   @Override
   public boolean hasAttachment()
   {
      if (attachmentSearched)
         return hasAttachment;

      attachmentSearched = true;

      // Since "." does not match line breaks, group 1 is the first line and group 2 is the rest of
      // the second line, e.g. "ACME AG\r\nISIN: X1" gives name "ACME AG" and ISIN "X1".
      Pattern p = Pattern.compile("^(.*)\\r?\\nISIN: (.*)$");
      Matcher match = p.matcher(content);
      if (!match.matches())
         hasAttachment = false;
      else if (match.groupCount() != 2)
         hasAttachment = false;
      else
      {
         hasAttachment = true;

         stockAttachment = new Stock();
         stockAttachment.setName(match.group(1));
         stockAttachment.setISIN(match.group(2));
      }

      // This check runs even when a stock was found, so both attachments can be set. The pattern
      // requires the content to be a single line that names a YouTube host.
      p = Pattern.compile("^(?=.*(?:youtube\\.com\\/|youtu\\.be\\/)).*(?:(?:youtu\\.be\\/|v\\/|vi\\/|u\\/\\w\\/|embed\\/)|(?:(?:watch)?\\?v(?:i)?=|\\&v(?:i)?=))([^#\\&\\?]*).*$");
      match = p.matcher(content);
      if (match.matches()) {
         hasAttachment = true;
         videoAttachment = new Video(match.group(1), null, null, null);
      }

      return hasAttachment;
   }

   @Override
   public View renderAttachment(Context context) {
      // The stock attachment wins when both were found. The fields are only filled by
      // hasAttachment, so it must have run first, or this branch gets a null video.
      if (stockAttachment != null) {
         // The layout mirrors the chat side the message appears on.
         View v = LayoutInflater.from(context).inflate(fromMe() ? R.layout.message_attachment_stock_me : R.layout.message_attachment_stock_other, null);

         TextView tv_name = v.findViewById(R.id.tv_attachment_name);
         tv_name.setText(stockAttachment.getName());

         return v;
      }
      else {
         VideoView v = new VideoView(context);
         v.setVideo(videoAttachment);
         return v;
      }
   }

   @Override
   public boolean equals(Object o)
   {
      if (!(o instanceof Message))
         return false;
      else
         return ((Message) o).getID().equals(ID);
   }

   @Override
   public int hashCode() {
      // A message without ID falls back to identity hashing.
      if (ID == null)
         return super.hashCode();

      return ID.hashCode();
   }

   public Stock getStockAttachment() {
      return stockAttachment;
   }

}
