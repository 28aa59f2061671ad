/*
 * Two rankings, all users and friends, each giving the total entries, the viewer's place and the
 * listed users.
 */
package de.belrovel.bestbrokers.backend.models;

import java.util.List;

public class ToplistGroup {

   Toplist users;
   Toplist friends;

   public static class Toplist {
      int count;
      int place;
      List<User> list;

      public int getPlace() {
         return place;
      }

      public int getCount() {
         return count;
      }

      public List<User> getList() {
         return list;
      }
   }

   public Toplist getUsers() {
      return users;
   }

   public Toplist getFriends() {
      return friends;
   }
}
