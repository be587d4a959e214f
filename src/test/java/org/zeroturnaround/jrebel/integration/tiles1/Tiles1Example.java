package org.zeroturnaround.jrebel.integration.tiles1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.struts.tiles.ComponentDefinition;
import org.apache.struts.tiles.DefinitionsFactoryConfig;
import org.apache.struts.tiles.TilesUtil;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/**
 * Plays a web app over the folder given (or example/) under the host agent: prints each definition
 * named on standard input, so that an edit to WEB-INF/tiles-defs.xml shows once reloaded.
 */
public class Tiles1Example {
  public static void main(String[] args) throws Exception {
    // The file: prefix makes the mock context read resources from that folder; without it Spring
    // would look them up on the classpath.
    MockServletContext context = new MockServletContext("file:" + new File(args.length > 0 ? args[0] : "example").getAbsolutePath());
    DefinitionsFactoryConfig config = new DefinitionsFactoryConfig();
    config.setDefinitionConfigFiles("/WEB-INF/tiles-defs.xml");
    // The factory is kept in the servlet context, where getDefinition finds it, so the return
    // value is not needed.
    TilesUtil.createDefinitionsFactory(context, config);

    System.out.println("Definition names, one a line:");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // Runs until standard input ends.
    for (String name; (name = in.readLine()) != null;) {
      ComponentDefinition definition = TilesUtil.getDefinition(name.trim(), new MockHttpServletRequest(context), context);
      System.out.println(definition == null ? "No definition named " + name.trim() : definition.getPath() + " " + definition.getAttributes());
    }
  }
}
