package com.aldetec.bie.listeners.scheduler;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.SneakyUser;
import com.aldetec.xbotts.client.api.server.ServerRequest;

/**
 * A scheduled job that runs a route: its task is the route key, and the route gets an empty
 * message from the server's internal user, as the other listeners send.
 */
public class RouteJob extends ScheduledJob {

   public void run() {
      try {
         ServerRequest sr = new ServerRequest(getTask());
         SneakyUser internal = SneakyUser.instance();
         sr.setUsername(internal.getUsername());
         sr.setPassword(internal.getPassword());
         sr.send();
      } catch (Exception e) {
         SM.warning("Scheduled job " + getName() + " could not run route " + getTask(), e);
      }
   }
}
