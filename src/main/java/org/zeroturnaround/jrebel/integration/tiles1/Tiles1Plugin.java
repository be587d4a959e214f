/*
 * Registers a JRebel plugin that attaches class processors to the Struts Tiles classes TilesUtil
 * and TilesRequestProcessor so that Tiles definitions can be reloaded when their XML changes.
 * checkDependencies reports the plugin as applicable only when the Tiles plugin class is found.
 */
package org.zeroturnaround.jrebel.integration.tiles1;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.jrebel.integration.tiles1.cbp.TilesRequestProcessorCBP;
import org.zeroturnaround.jrebel.integration.tiles1.cbp.TilesUtilCBP;

public class Tiles1Plugin implements Plugin {
  public void preinit() {
    // Processors are registered against the plugin's own class loader.
    ClassLoader cl = Tiles1Plugin.class.getClassLoader();
    Integration integration = IntegrationFactory.getInstance();

    // Targets are named by string, so the plugin need not link against those Tiles classes itself.
    integration.addIntegrationProcessor(cl, "org.apache.struts.tiles.TilesUtil", new TilesUtilCBP());
    integration.addIntegrationProcessor(cl, "org.apache.struts.tiles.TilesRequestProcessor", new TilesRequestProcessorCBP());
  }

  public boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource) {
    // Looks up the class resource without loading the class; a null result means Tiles is absent.
    return (classResourceSource.getClassResource("org.apache.struts.tiles.TilesPlugin") != null);
  }

  public String getId() {
    return "tiles1_struts_plugin";
  }

  public String getName() {
    return "Tiles 1 plugin";
  }

  public String getDescription() {
    return "<li>Enabled reloading of Tiles definitions from XML configuration files. Implements it by recreating DefinitionsFactory instance when the underlying XML configuration resources have changed.</li><li>See <a href=\"https://tutorials.example/tiles-tutorial/\">the JRebel+Tiles tutorial</a>.</li>";
  }

  public String getAuthor() {
    // No author or website is supplied; both getters return null.
    return null;
  }

  public String getWebsite() {
    return null;
  }
}
