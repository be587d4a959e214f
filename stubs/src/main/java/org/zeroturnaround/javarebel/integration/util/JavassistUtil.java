// Stand-in for the host agent's SDK.
package org.zeroturnaround.javarebel.integration.util;

import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

public class JavassistUtil {
  /** The method, or null when the class declares none with these parameter types. */
  public static CtMethod getDeclaredMethod(CtClass ctClass, String name, String[] paramTypeNames) {
    try {
      return ctClass.getDeclaredMethod(name, ctClass.getClassPool().get(paramTypeNames));
    }
    catch (NotFoundException e) {
      return null;
    }
  }
}
