// Stand-in for the host agent's SDK: prints to the console with a prefix; trace only with -Dtrace=true.
package org.zeroturnaround.javarebel;

public class Logger {
  private final String prefix;

  Logger(String prefix) {
    this.prefix = prefix;
  }

  public Logger productPrefix(String prefix) {
    return new Logger(prefix);
  }

  public StopWatch createStopWatch(String name) {
    return new StopWatch(this, name);
  }

  // Code compiled by javassist cannot call varargs methods, hence the one-argument forms.
  public void echo(String message) {
    System.out.println(prefix + ": " + message);
  }

  public void trace(String message) {
    if (Boolean.getBoolean("trace")) {
      echo(message);
    }
  }

  public void trace(String message, Object... args) {
    trace(format(message, args));
  }

  public void info(String message, Object... args) {
    echo(format(message, args));
  }

  private static String format(String message, Object[] args) {
    StringBuilder sb = new StringBuilder();
    int from = 0;
    for (Object arg : args) {
      int at = message.indexOf("{}", from);
      if (at < 0) {
        break;
      }
      sb.append(message, from, at).append(arg);
      from = at + 2;
    }
    return sb.append(message.substring(from)).toString();
  }
}
