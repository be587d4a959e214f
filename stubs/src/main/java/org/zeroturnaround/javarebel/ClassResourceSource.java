// Stand-in for the host agent's SDK: finds the class files visible to a loader.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {
  URL getClassResource(String className);
}
