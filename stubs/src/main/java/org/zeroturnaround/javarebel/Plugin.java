// Stand-in for the host agent's SDK: what the host calls on a plug-in.
package org.zeroturnaround.javarebel;

public interface Plugin {
  boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource);

  void preinit();

  String getId();

  String getName();
}
