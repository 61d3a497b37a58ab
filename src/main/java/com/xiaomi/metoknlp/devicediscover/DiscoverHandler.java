/*
 * Handles DeviceDiscover messages on the handler's thread, holding the owner's lock for each one.
 * Message 0 passes on scan results. Message 1 restarts the pass from state 0, cancelling any
 * real-IP request first. Message 3 stores the real IP and then advances.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class DiscoverHandler
  extends Handler
{
  final DeviceDiscover owner;
  
  DiscoverHandler(DeviceDiscover owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    synchronized (owner.lock)
    {
      switch (message.what)
      {
      default: 
        return;
      case 0: 
        HashMap results = (HashMap)message.obj;
        owner.handleResults(results);
        return;
      case 1: 
        owner.state = 0;
        if (owner.realIpTask != null) {
          owner.realIpTask.cancel(true);
        }
        owner.advanceState();
        return;
      case 3: 
        // A null obj skips only the real IP; the state still advances.
        if (message.obj != null)
        {
          String realIp = (String)message.obj;
          if (owner.reporter != null) {
            owner.reporter.setRealIp(realIp);
          }
        }
        owner.advanceState();
        return;
      }
    }
  }
}
