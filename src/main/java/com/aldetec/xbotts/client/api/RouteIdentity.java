/*
 * Gives a message a routing key, which the setter's parameter names queueName.
 */
package com.aldetec.xbotts.client.api;

public interface RouteIdentity {
   public String getRoutingKey();
   public void setRoutingKey(String queueName);   
}
