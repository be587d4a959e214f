// Stand-in for the host agent's SDK.
package org.zeroturnaround.javarebel.support;

import java.io.File;

public class FileResource {
  private final File file;

  public FileResource(File file) {
    this.file = file;
  }

  public long lastModified() {
    return file.lastModified();
  }
}
