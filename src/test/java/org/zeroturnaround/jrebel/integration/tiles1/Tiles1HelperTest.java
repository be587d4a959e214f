/*
 * Checks Tiles1Helper's change tracking for a definitions factory. A factory never registered
 * never needs an update. A registered one reports a change only for listed files that the context
 * maps to a real path, and only once the check interval has passed since its previous check.
 */
package org.zeroturnaround.jrebel.integration.tiles1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.struts.tiles.DefinitionsFactory;
import org.apache.struts.tiles.DefinitionsFactoryConfig;
import org.apache.struts.tiles.definition.ComponentDefinitionsFactoryWrapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.javarebel.RebelServletContext;

public class Tiles1HelperTest {
  /**
   * One check interval, read from the same property and default as the stub ConfigurationFactory,
   * plus 50 ms of slack so a sleep this long surely passes it; by default 1050 ms.
   */
  static final long PAST_INTERVAL = Integer.getInteger("check.interval", 1000) + 50;

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void factoryNeverRegisteredNeedsNoUpdate() {
    assertFalse(Tiles1Helper.needsUpdate(new ComponentDefinitionsFactoryWrapper()));
  }

  @Test
  public void onlyListedFilesWithRealPathsAreCheckedOncePerInterval() throws Exception {
    File packed = dir.newFile("packed.xml");
    File listed = dir.newFile("listed.xml");
    // No real path for packed.xml, as for a file inside an unexpanded archive.
    RebelServletContext context = name -> name.equals("/packed.xml") ? null : dir.getRoot() + name;
    DefinitionsFactory factory = new ComponentDefinitionsFactoryWrapper();
    // The list has spaces around its names, and the final assertTrue relies on " /listed.xml "
    // resolving to the file made above.
    Tiles1Helper.register(factory, context, new DefinitionsFactoryConfig(), "/packed.xml, /listed.xml ");

    // A fixed past time unlike the creation time, so a watched packed.xml would count as changed.
    packed.setLastModified(1000000000000L);
    Thread.sleep(PAST_INTERVAL);
    // False, since packed.xml has no real path and so is not watched.
    assertFalse(Tiles1Helper.needsUpdate(factory));

    listed.setLastModified(1000000000000L);
    // The call above started a new interval, so this change is not seen yet.
    assertFalse("checked again before the interval passed", Tiles1Helper.needsUpdate(factory));
    Thread.sleep(PAST_INTERVAL);
    assertTrue(Tiles1Helper.needsUpdate(factory));
  }
}
