// Stand-in for the host agent: enables the plug-ins named in the agent argument (comma separated),
// runs the class processors they register, and makes the container's ServletContext a RebelServletContext.
package org.zeroturnaround.javarebel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Arrays;

import javassist.bytecode.ClassFile;

import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class HostAgent implements ClassFileTransformer {
  private static final String SERVLET_CONTEXT = "javax.servlet.ServletContext";

  // Prints to stderr: stdout written here would corrupt a test runner's channel.
  public static void premain(String plugins, Instrumentation inst) throws Exception {
    ClassLoader cl = ClassLoader.getSystemClassLoader();
    for (String name : plugins.split(",")) {
      Plugin plugin = (Plugin) cl.loadClass(name.trim()).newInstance();
      boolean enabled = plugin.checkDependencies(cl, className -> cl.getResource(className.replace('.', '/') + ".class"));
      if (enabled) {
        plugin.preinit();
      }
      System.err.println("host: plug-in " + plugin.getName() + " (" + plugin.getId() + ") " + (enabled ? "enabled" : "disabled"));
    }
    inst.addTransformer(new HostAgent());
  }

  @Override
  public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
    try {
      String name = className == null ? "" : className.replace('/', '.');
      CacheAwareJavassistClassBytecodeProcessor processor = IntegrationFactory.getInstance().processors.get(name);
      if (processor != null) {
        bytes = processor.process(loader, name, bytes);
        System.err.println("host: patched " + name);
        return bytes;
      }
      if (new String(bytes, StandardCharsets.ISO_8859_1).contains(SERVLET_CONTEXT.replace('.', '/'))) {
        ClassFile cf = new ClassFile(new DataInputStream(new ByteArrayInputStream(bytes)));
        if (Arrays.asList(cf.getInterfaces()).contains(SERVLET_CONTEXT)) {
          cf.addInterface(RebelServletContext.class.getName());
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          cf.write(new DataOutputStream(out));
          return out.toByteArray();
        }
      }
    }
    catch (Throwable t) {
      // The JVM drops a transformer's exceptions silently.
      t.printStackTrace();
    }
    return null;
  }
}
