/*
 * Rewrites TilesRequestProcessor so that each processTilesDefinition call first asks Tiles1Helper
 * whether the processor's definitions factory is stale. If it is, the processor's
 * definitionsFactory field is replaced with one that TilesUtil.createDefinitionsFactory builds
 * from the stored config. Because TilesUtilCBP makes createDefinitionsFactory register its result,
 * the replacement is tracked in turn.
 */
package org.zeroturnaround.jrebel.integration.tiles1.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;
import org.zeroturnaround.jrebel.integration.tiles1.Tiles1Helper;

public class TilesRequestProcessorCBP extends CacheAwareJavassistClassBytecodeProcessor {

  /**
   * Source text spliced into the generated code; it is fully qualified because that package is not
   * imported into the pool.
   */
  private static final String LOGGER = LoggerFactory.class.getName() + ".getInstance().productPrefix(\"Tiles1\")";

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Lets the inserted source name DefinitionsFactoryConfig and TilesUtil without package
    // prefixes.
    cp.importPackage("org.apache.struts.tiles");

    CtMethod m = JavassistUtil.getDeclaredMethod(ctClass, "processTilesDefinition", new String[] { "java.lang.String", "javax.servlet.http.HttpServletRequest", "javax.servlet.http.HttpServletResponse" });
    // When the three-argument signature is absent, the method is looked up by name alone.
    if (m == null) {
      m = ctClass.getDeclaredMethod("processTilesDefinition");
    }
    // The code runs ahead of the original body, and the null checks skip it until the factory and
    // servlet are set. Assigning the field means the rest of this call and later requests use the
    // new factory.
    m.insertBefore(
        "if (definitionsFactory != null && servlet != null) {  " +
          "if (" + Tiles1Helper.class.getName() + ".needsUpdate(definitionsFactory)) {" +
            LOGGER + ".echo(\"Reloading Tiles configuration (triggered by TilesRequestProcessor).\");" +
            "    DefinitionsFactoryConfig config = " + Tiles1Helper.class.getName() + ".getDefinitionsFactoryConfig(definitionsFactory);" +
            "    definitionsFactory = TilesUtil.createDefinitionsFactory(getServletContext(), config); "+
          "}" +
        "}");
  }
}
