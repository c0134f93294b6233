/*
 * Receives progress: start gives the range and a message, update reports positions.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

interface ProgressListener {
  public void start(int start, int end, String msg);

  public void update(int pos, String msg);

}
