/*
 * Checked exception that startPool throws for a pool size below 1 or a null listener.
 */
package com.aldetec.toolkit.threadpool;

@SuppressWarnings("serial")
public class ThreadPoolException extends Exception{
   public ThreadPoolException(){}
   public ThreadPoolException(String msg){
      super(msg);
   }
}
