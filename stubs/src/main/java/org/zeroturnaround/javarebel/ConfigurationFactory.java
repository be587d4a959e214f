// Stand-in for the host agent's SDK: the check interval in milliseconds, from -Dcheck.interval.
package org.zeroturnaround.javarebel;

public class ConfigurationFactory {
  public static ConfigurationFactory getInstance() {
    return new ConfigurationFactory();
  }

  public int getCheckInterval() {
    return Integer.getInteger("check.interval", 1000);
  }
}
