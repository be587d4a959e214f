/*
 * Pairs a Tiles DefinitionsFactoryConfig with the resources it was built from and tells callers
 * whether the factory should be rebuilt. needsUpdate limits scans to one per JRebel check
 * interval, then asks each monitored resource whether it changed.
 */
package org.zeroturnaround.jrebel.integration.tiles1;

import java.util.List;

import org.apache.struts.tiles.DefinitionsFactoryConfig;
import org.zeroturnaround.javarebel.ConfigurationFactory;
import org.zeroturnaround.javarebel.integration.monitor.MonitoredResource;

public class TilesDefinitionsFactoryBuilder {

  /**
   * Read once, when the class initialises, and compared with millisecond timestamps.
   */
  private static final int CHECK_INTERVAL = ConfigurationFactory.getInstance().getCheckInterval();

  private DefinitionsFactoryConfig definitionsFactoryConfig;

  private List<MonitoredResource> monitoredResources;

  /**
   * Volatile so that other threads see updates; it starts at construction, so the first scan waits
   * one full interval.
   */
  private volatile long lastCheck = System.currentTimeMillis();

  public TilesDefinitionsFactoryBuilder(DefinitionsFactoryConfig definitionsFactoryConfig, List<MonitoredResource> monitoredResources) {
    this.definitionsFactoryConfig = definitionsFactoryConfig;
    this.monitoredResources = monitoredResources;
  }

  public DefinitionsFactoryConfig getDefinitionsFactoryConfig() {
    return definitionsFactoryConfig;
  }

  public boolean needsUpdate() {
    // With an interval of 3000 and lastCheck at 10000, a call at 12000 returns false without
    // scanning, while a call at 13001 scans.
    if (this.lastCheck + CHECK_INTERVAL < System.currentTimeMillis()) {
      // Stamped before scanning, so a scan that finds no change still waits another interval.
      this.lastCheck = System.currentTimeMillis();
      return needsUpdate(monitoredResources);
    }
    return false;
  }

  private static boolean needsUpdate(List<MonitoredResource> monitoredResources) {
    // Stops at the first modified resource; an empty list yields false.
    for (MonitoredResource mr : monitoredResources) {
      if (mr.modified()) {
        return true;
      }
    }
    return false;
  }

}
