/*
 * Describes a routable message that carries a raw byte payload, an optional object form, a
 * property map and username and password credentials.
 */
package com.aldetec.xbotts.client.api;

import java.util.Map;

public interface Message extends RouteIdentity {
   public void setMessage(byte[] message);
   public byte[] getMessage();
   
   public Object getMessageObject();
   public void setMessageObject(Object message);
   
   public void setProperties(Map props);
   public Map getProperties();    

   public void setUsername(String userName);
   public String getUsername();
   
   public void setPassword(String password);
   public String getPassword();

}
