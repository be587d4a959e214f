// Stand-in for the host agent's SDK: the host adds it to the container's ServletContext.
package org.zeroturnaround.javarebel;

public interface RebelServletContext {
  String getRealPath(String path);
}
