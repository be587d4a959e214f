/*
 * Keeps, for each Tiles definitions factory, the config it was built from and the definition files
 * that go with it, so that patched Tiles code can ask whether a factory is stale and rebuild it
 * from the same config. register is called when a factory is created. needsUpdate and
 * getDefinitionsFactoryConfig are called later with that same factory. The only shared state is
 * one static map keyed by the factory.
 */
package org.zeroturnaround.jrebel.integration.tiles1;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import org.apache.struts.tiles.DefinitionsFactory;
import org.apache.struts.tiles.DefinitionsFactoryConfig;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.javarebel.StopWatch;
import org.zeroturnaround.javarebel.integration.monitor.MonitoredResource;
import org.zeroturnaround.javarebel.support.FileResource;

public class Tiles1Helper {

  private static final Logger log = LoggerFactory.getLogger("Tiles1");
  /**
   * Weak keys let an entry go once its factory is unreachable elsewhere. The synchronized wrapper
   * lets request threads look up factories while a factory is being registered.
   */
  private static Map<DefinitionsFactory, TilesDefinitionsFactoryBuilder> factoryConfigs = Collections.synchronizedMap(new WeakHashMap<DefinitionsFactory, TilesDefinitionsFactoryBuilder>());

  public static void register(DefinitionsFactory definitionsFactory, RebelServletContext sc, DefinitionsFactoryConfig definitionsFactoryConfig, String filenames) {
    StopWatch sw = log.createStopWatch("Tiles1#register");
    try {
      log.trace("Definition file names: {}", filenames);

      List<MonitoredResource> monitoredResources = new ArrayList<MonitoredResource>();
      // A value such as "/WEB-INF/a.xml, /WEB-INF/b.xml" yields two tokens, and trim drops the
      // space before the second.
      StringTokenizer st = new StringTokenizer(filenames, ",");
      while (st.hasMoreTokens()) {
        String filename = st.nextToken().trim();
        String fileFullPath = sc.getRealPath(filename);
        log.trace("Real path for {}: {}", filename, fileFullPath);
        // Per the servlet API, getRealPath returns null when the path has no filesystem location,
        // so that file goes unwatched. The factory is still registered, possibly with an empty
        // list.
        if (fileFullPath != null) {
          monitoredResources.add(createMonitoredResource(fileFullPath));
        }
      }
      // Registering the same factory again replaces its earlier entry.
      factoryConfigs.put(definitionsFactory, new TilesDefinitionsFactoryBuilder(definitionsFactoryConfig, monitoredResources));
    }
    finally {
      // Stopping in finally records the timing even when a path lookup throws.
      sw.stop();
    }
  }

  public static boolean needsUpdate(DefinitionsFactory definitionsFactory) {
    TilesDefinitionsFactoryBuilder tc = getTilesConfig(definitionsFactory);
    // A factory that was never registered reports no update, so it is never rebuilt.
    return tc != null ? tc.needsUpdate() : false;
  }

  public static DefinitionsFactoryConfig getDefinitionsFactoryConfig(DefinitionsFactory definitionsFactory) {
    // There is no null check, so callers go through needsUpdate first; it only returns true when
    // an entry exists.
    return getTilesConfig(definitionsFactory).getDefinitionsFactoryConfig();
  }

  private static TilesDefinitionsFactoryBuilder getTilesConfig(DefinitionsFactory definitionsFactory) {
    return factoryConfigs.get(definitionsFactory);
  }

  private static MonitoredResource createMonitoredResource(String fullFilesystemPath) {
    log.info("Monitoring configuration file {}", fullFilesystemPath);
    return new MonitoredResource(new FileResource(new File(fullFilesystemPath)));
  }
}
