// Stand-in for the host agent's SDK: records the class processors that plug-ins register.
package org.zeroturnaround.javarebel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class Integration {
  final Map<String, CacheAwareJavassistClassBytecodeProcessor> processors = new ConcurrentHashMap<>();

  public void addIntegrationProcessor(ClassLoader cl, String className, CacheAwareJavassistClassBytecodeProcessor processor) {
    processors.put(className, processor);
  }
}
