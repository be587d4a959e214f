package org.zeroturnaround.jrebel.integration.tiles1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.zeroturnaround.jrebel.integration.tiles1.Tiles1HelperTest.PAST_INTERVAL;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.tiles.DefinitionsFactory;
import org.apache.struts.tiles.DefinitionsFactoryConfig;
import org.apache.struts.tiles.TilesRequestProcessor;
import org.apache.struts.tiles.TilesUtil;
import org.apache.struts.tiles.TilesUtilStrutsImpl;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/** Runs under the stand-in host agent, which enabled the plug-in and patched the Struts classes. */
public class Tiles1PluginTest {
  /**
   * change writes OLD + 1000, so a rewritten file's time always differs from the one first read.
   */
  private static final long OLD = 1000000000000L;

  @Rule
  public TemporaryFolder web = new TemporaryFolder();

  private MockServletContext context;
  /**
   * Shared with registering, which expects the helper to hold this very instance.
   */
  private final DefinitionsFactoryConfig config = new DefinitionsFactoryConfig();
  private DefinitionsFactory factory;

  @BeforeClass
  public static void useStrutsTilesUtil() {
    // As Struts' TilesPlugin does; TilesRequestProcessor.init casts to this type.
    TilesUtil.setTilesUtil(new TilesUtilStrutsImpl());
  }

  /**
   * Runs before each test, so every test starts from fresh files and a factory built over them.
   */
  @Before
  public void createFactory() throws Exception {
    // The resource base is the temporary folder, so /defs.xml resolves to the file written there.
    context = new MockServletContext("file:" + web.getRoot());
    write("defs.xml", "main", "/old.jsp", OLD);
    write("more.xml", "more", "/more.jsp", OLD);
    config.setDefinitionConfigFiles("/defs.xml, /more.xml");
    factory = TilesUtil.createDefinitionsFactory(context, config);
  }

  private void write(String file, String name, String path, long lastModified) throws Exception {
    File f = new File(web.getRoot(), file);
    // A minimal Tiles 1.3 document with one definition mapping name to path.
    Files.write(f.toPath(), ("<!DOCTYPE tiles-definitions PUBLIC \"-//Apache Software Foundation//DTD Tiles Configuration 1.3//EN\""
        + " \"http://struts.apache.org/dtds/tiles-config_1_3.dtd\"><tiles-definitions><definition name=\"" + name
        + "\" path=\"" + path + "\"/></tiles-definitions>").getBytes(StandardCharsets.UTF_8));
    // Set after writing, since the write itself sets the time to now.
    f.setLastModified(lastModified);
  }

  /**
   * Sleeping past the interval makes the next check actually read the file times again.
   */
  private void change(String file, String name, String path) throws Exception {
    write(file, name, path, OLD + 1000);
    Thread.sleep(PAST_INTERVAL);
  }

  @Test
  public void enabling() throws Exception {
    // A resource source that finds no class must leave the plug-in disabled.
    assertFalse(new Tiles1Plugin().checkDependencies(getClass().getClassLoader(), name -> null));
    // Present only once the agent ran the plug-in's processor on TilesUtil.
    TilesUtil.class.getDeclaredMethod("__createDefinitionsFactory", ServletContext.class, DefinitionsFactoryConfig.class);
    // getDeclaredMethod throws NoSuchMethodException, failing the test, when the method is absent.
    TilesUtil.class.getDeclaredMethod("__getDefinitionsFactory", ServletRequest.class, ServletContext.class);
  }

  @Test
  public void registering() throws Exception {
    // The factory TilesUtil built was registered together with the config passed to it.
    assertSame(config, Tiles1Helper.getDefinitionsFactoryConfig(factory));
    change("more.xml", "more", "/more.jsp");
    // more.xml is the second listed file, so files after the first are watched too.
    assertTrue(Tiles1Helper.needsUpdate(factory));
  }

  @Test
  public void reloadingThroughTilesUtil() throws Exception {
    // Before any change, TilesUtil returns the factory it created.
    assertSame(factory, TilesUtil.getDefinitionsFactory(new MockHttpServletRequest(context), context));
    assertEquals("/old.jsp", TilesUtil.getDefinition("main", new MockHttpServletRequest(context), context).getPath());
    change("defs.xml", "main", "/new.jsp");
    // After defs.xml changes, a new factory is handed out, and its main definition points to
    // /new.jsp.
    assertNotSame(factory, TilesUtil.getDefinitionsFactory(new MockHttpServletRequest(context), context));
    assertEquals("/new.jsp", TilesUtil.getDefinition("main", new MockHttpServletRequest(context), context).getPath());
  }

  @Test
  public void reloadingThroughTilesRequestProcessor() throws Exception {
    Processor processor = new Processor();
    // init reads the servlet context from the ActionServlet, so the override points it at the mock
    // context the factory was built on.
    processor.init(new ActionServlet() {
      @Override
      public ServletContext getServletContext() {
        return context;
      }
    }, new ModuleConfigImpl(""));
    // forward returns the URL forwarded to, which is the definition's path.
    assertEquals("/old.jsp", processor.forward("main"));
    change("defs.xml", "main", "/new.jsp");
    assertEquals("/new.jsp", processor.forward("main"));
    // The processor's own factory reference was replaced too, not just the one TilesUtil returns.
    assertNotSame(factory, processor.getDefinitionsFactory());
  }

  /**
   * Subclassed only to reach the protected processTilesDefinition.
   */
  private static class Processor extends TilesRequestProcessor {
    String forward(String definitionName) throws Exception {
      // A fresh request each time: a Tiles context left on one turns the forward into an include.
      MockHttpServletResponse response = new MockHttpServletResponse();
      processTilesDefinition(definitionName, new MockHttpServletRequest(getServletContext()), response);
      // Null when the request was not forwarded.
      return response.getForwardedUrl();
    }
  }
}
