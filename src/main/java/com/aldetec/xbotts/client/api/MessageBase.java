/*
 * A plain holder for Message: each setter stores its argument as given, and each getter returns
 * the stored field.
 */
package com.aldetec.xbotts.client.api;

import java.util.Map;

public class MessageBase implements Message {
    protected byte[] message;
    protected String  routingKey;
    protected Object  messageObject;
    protected Map     properties;
    /**
     * username starts as an empty string and password as null, so a new message's getters return
     * those values.
     */
    protected String  username = "";
    protected String  password = null;

    public MessageBase() {
    }

   public byte[] getMessage() {
       return message;
   }      

   public String getRoutingKey() {
       return routingKey;
   }

   /**
    * The array is kept by reference, not copied, so later changes by the caller show through
    * getMessage. setProperties does the same with the map.
    */
   public void setMessage(byte[] message) {
       this.message = message;
   }

   public void setRoutingKey(String queueName) {
       this.routingKey = queueName;
   }
   
   public Object getMessageObject() {
       return messageObject;
   }

   public void setMessageObject(Object message) {
      this.messageObject = message;
   }

   public void setProperties(Map properties) {
       this.properties = properties;
   }

   public Map getProperties() {
       return this.properties;
   } 

    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getUsername() {
        return this.username;
     }
    
    public String getPassword() {
        return this.password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
}
