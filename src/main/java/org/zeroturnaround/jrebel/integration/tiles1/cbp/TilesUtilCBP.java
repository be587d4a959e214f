/*
 * Patches TilesUtil so that creating a factory registers it with Tiles1Helper, and looking one up
 * swaps a stale factory for a freshly created one. Each patch copies the original method under a
 * "__" name, then replaces the original body with a wrapper that calls the copy with the same
 * arguments through $$. The lookup wrapper rebuilds through the patched createDefinitionsFactory,
 * so every rebuilt factory is registered and tracked again.
 */
package org.zeroturnaround.jrebel.integration.tiles1.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.integration.tiles1.Tiles1Helper;

public class TilesUtilCBP extends CacheAwareJavassistClassBytecodeProcessor {

  /**
   * Unqualified on purpose; it resolves through the org.zeroturnaround.javarebel import added in
   * process.
   */
  private static final String LOGGER = "LoggerFactory.getInstance().productPrefix(\"Tiles1\")";

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // These imports let the generated bodies use Tiles1Helper, RebelServletContext,
    // DefinitionsFactory and the other names without package prefixes.
    cp.importPackage("org.zeroturnaround.jrebel.integration.tiles1");
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.zeroturnaround.javarebel.integration.monitor");
    cp.importPackage("org.apache.struts.tiles");
    cp.importPackage("java.util");

    patchGetDefinitionsFactory(cp, ctClass);
    patchCreateDefinitionsFactory(cp, ctClass);
  }

  private void patchCreateDefinitionsFactory(ClassPool cp, CtClass ctClass) throws Exception {
    // Only the (ServletContext, DefinitionsFactoryConfig) overload is patched; if it is missing,
    // getDeclaredMethod throws and process fails.
    CtClass[] params = cp.get(new String[] {"javax.servlet.ServletContext", "org.apache.struts.tiles.DefinitionsFactoryConfig"});
    CtMethod createDefinitionsFactoryMethod = ctClass.getDeclaredMethod("createDefinitionsFactory", params);
    // The copy keeps the original creation logic callable after the body below replaces it.
    CtMethod copyMethod = CtNewMethod.copy(createDefinitionsFactoryMethod, "__createDefinitionsFactory", ctClass, null);
    ctClass.addMethod(copyMethod);
    // $1 is the servlet context, which must be a RebelServletContext for the cast, and $2 is the
    // config. Registration happens only after the original returns, so a failed creation registers
    // nothing.
    createDefinitionsFactoryMethod.setBody(
        "{" + LOGGER + ".trace(\"Creating new DefinitionsFactory\");" +
        "  DefinitionsFactory result = __createDefinitionsFactory($$);" +
        "  String filenames = $2.getDefinitionConfigFiles();" +
        "  Tiles1Helper.register(result, (RebelServletContext) $1, $2, filenames);" +
        "  return result;" +
        "}");
  }

  private void patchGetDefinitionsFactory(ClassPool cp, CtClass ctClass) throws Exception {
    CtClass[] params = cp.get(new String[] {"javax.servlet.ServletRequest", "javax.servlet.ServletContext"});
    // Only the (ServletRequest, ServletContext) overload is patched.
    CtMethod getDefinitionsFactoryMethod = ctClass.getDeclaredMethod("getDefinitionsFactory", params);

    CtMethod copyMethod = CtNewMethod.copy(getDefinitionsFactoryMethod, "__getDefinitionsFactory", ctClass, null);
    ctClass.addMethod(copyMethod);
    // $2 here is the servlet context. When the returned factory is stale, the same context and
    // that factory's stored config go to the patched createDefinitionsFactory, and the new factory
    // is returned in place of the old one.
    getDefinitionsFactoryMethod.setBody(
        "{" + LOGGER + ".trace(\"Called patched version of getDefinitionsFactory()\");" +
        "  DefinitionsFactory result = __getDefinitionsFactory($$);" +
        "  if (" + Tiles1Helper.class.getName() + ".needsUpdate(result)) {" +
            LOGGER + ".echo(\"Reloading Tiles configuration.\");" +
        "    result = createDefinitionsFactory($2, Tiles1Helper.getDefinitionsFactoryConfig(result));" +
        "  }" +
        "  return result;" +
        "}");
  }
}
