// Stand-in for the host agent's SDK: modified while the file's time differs from the one first read.
package org.zeroturnaround.javarebel.integration.monitor;

import org.zeroturnaround.javarebel.support.FileResource;

public class MonitoredResource {
  private final FileResource resource;
  private final long lastModified;

  public MonitoredResource(FileResource resource) {
    this.resource = resource;
    this.lastModified = resource.lastModified();
  }

  public boolean modified() {
    return resource.lastModified() != lastModified;
  }
}
