/*
 * Runs a single discovery report as a state machine in the state field, which it shares with
 * DiscoverHandler. That handler posts scan results, restart and real-IP messages. advanceState
 * moves the pass from 0, where it records device info and starts a scan, through the real-IP
 * request, and on to 4. At 4 the built report goes as JSON to the context, which must implement
 * ReportListener. init must run first, because every step uses the context. No step runs while
 * Config reports the feature disabled.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.metoknlp.Config;
import com.xiaomi.metoknlp.ReportListener;
import com.xiaomi.metoknlp.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceDiscover
{
  private static String baseUrl;
  /**
   * getInstance checks and assigns this without locking.
   */
  private static DeviceDiscover instance = null;
  private DiscoverCallback callback;
  private Context context;
  Handler handler;
  /**
   * DiscoverHandler holds this monitor while it handles each message and touches state, reporter
   * and realIpTask.
   */
  Object lock = new Object();
  RealIpFetcher realIpTask;
  DiscoverReporter reporter;
  private WifiScanner scanner;
  /**
   * Step of the discovery pass, from 0 to 4. advanceState moves it forward, and a restart message
   * from DiscoverHandler sets it back to 0.
   */
  int state;
  
  public DeviceDiscover()
  {
    reporter = new DiscoverReporter();
    state = 0;
    // The no-argument Handler constructor binds to the calling thread's Looper, so construction
    // needs a thread that has one.
    handler = new DiscoverHandler(this);
  }
  
  public static DeviceDiscover getInstance()
  {
    if (instance == null) {
      instance = new DeviceDiscover();
    }
    return instance;
  }
  
  private void reportDeviceInfo()
  {
    String macAddress = DeviceInfoUtil.getMacAddress(context);
    String secondaryAddress = DeviceInfoUtil.getAddress(context, 2);
    String primaryAddress = DeviceInfoUtil.getAddress(context, 1);
    // If any of the three addresses is missing, nothing is recorded, but advanceState still goes
    // on to start the scan.
    if ((macAddress == null) || (secondaryAddress == null) || (primaryAddress == null)) {
      return;
    }
    if (reporter == null) {
      return;
    }
    reporter.setModel(Build.MODEL).setIdentifier(DeviceUtils.getIdentifier()).setMacAddress(macAddress).setSecondaryAddress(secondaryAddress).setPrimaryAddress(primaryAddress).setStartTime(SchedulerProvider.getStartTime()).setEndTime(SchedulerProvider.getEndTime());
  }
  
  private void resumeStep()
  {
    advanceState();
  }
  
  private void startDiscovery()
  {
    ScanLauncher.start(context, handler, 0);
  }
  
  // Steps through device info and scan, real IP lookup, then the final report.
  void advanceState()
  {
    if (!Config.getInstance().isEnabled()) {
      return;
    }
    // A full pass runs like this. At 0 it records info and scans. Scan results call this at 1,
    // which sets 2 and, through resumeStep, at once sets 3 and starts the real-IP request. The
    // real-IP message then moves 3 to 4 and sends the report.
    switch (state)
    {
    default: 
      return;
    case 0: 
      this.state = 1;
      reportDeviceInfo();
      if (this.reporter != null) {
        startDiscovery();
      }
      return;
    case 1: 
      this.state = 2;
      resumeStep();
      return;
    case 2: 
      this.state = 3;
      fetchRealIp();
      return;
    case 3: 
      this.state = 4;
      // fetchRealIp set realIpTask in the previous step. cancel(true) stops it if it is still
      // running before the report is built.
      this.realIpTask.cancel(true);
      this.realIpTask = null;
      reportRealIp();
      return;
    }
  }
  
  private void fetchRealIp()
  {
    realIpTask = new RealIpFetcher(this);
    baseUrl = Config.getInstance().getServerUrl();
    // The request URL is the configured server URL followed by /api/v2/realip.
    String str = new StringBuffer(baseUrl).append("/api/v2/realip").toString();
    realIpTask.execute(new String[] { str });
  }
  
  void handleResults(HashMap results)
  {
    if (results == null) {
      return;
    }
    String gatewayAddress = DeviceInfoUtil.getGatewayAddress(context);
    if ((reporter != null) && (gatewayAddress != null))
    {
      reporter.setGatewayAddress(gatewayAddress);
      // If the results hold an entry for the gateway, that entry is recorded as the gateway
      // device.
      if (results.containsKey(gatewayAddress)) {
        reporter.setGatewayDevice((String)results.get(gatewayAddress));
      }
    }
    // The device itself is not reported among the found devices.
    String localAddress = DeviceInfoUtil.getLocalAddress(context);
    if ((localAddress != null) && (results.containsKey(localAddress)))
    {
      results.remove(localAddress);
    }
    // The pass advances only when at least one other device was found. An empty result leaves it
    // waiting in its current state.
    if ((reporter != null) && (results.size() > 0))
    {
      reporter.setDevices(new ArrayList(results.values()));
      advanceState();
    }
  }
  
  public void init(Context paramContext)
  {
    context = paramContext;
    callback = new DiscoverCallback(this);
    scanner = new WifiScanner(paramContext);
    scanner.register();
    scanner.setCallback(callback);
  }
  
  public void pauseScan()
  {
    if (scanner != null) {
      scanner.pause();
    }
  }
  
  private void reportRealIp()
  {
    if (state != 4) {
      return;
    }
    if (reporter == null) {
      return;
    }
    // The context passed to init must implement ReportListener, or the cast below throws
    // ClassCastException.
    String str = reporter.build().toJson().toString();
    ((ReportListener)context).onReport(str);
  }
  
  public void stop()
  {
    // stop releases the scanner but leaves state, reporter and context as they are.
    if (scanner != null)
    {
      scanner.unregister();
      scanner.release();
      scanner = null;
    }
    callback = null;
  }
}
