/*
 * Runs WifiScanner work on the given looper: message 1 starts a scan, and message 2 reports a
 * finished scan.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ScanHandler
  extends Handler
{
  final WifiScanner owner;
  
  public ScanHandler(WifiScanner scanner, Looper looper)
  {
    super(looper);
    owner = scanner;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1: 
      owner.scan(false);
      break;
    case 2: 
      // A missing obj counts as false.
      boolean bool = message.obj != null ? ((Boolean)message.obj).booleanValue() : false;
      owner.onScanFinished(bool);
      break;
    default: 
      break;
    }
  }
}
