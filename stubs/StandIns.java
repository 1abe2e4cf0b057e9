import java.util.Arrays;

/**
 * Starts the stand-ins of stubs/ (the check host only unless -DcheckHost=off), then runs the
 * main class given first with the remaining arguments.
 */
public final class StandIns {
  static final int START_SERVER_PORT = 18080;

  static final int CHECK_HOST_PORT = 18074;

  public static void main(String[] args) throws Exception {
    StartServer.start(START_SERVER_PORT);
    if (!"off".equals(System.getProperty("checkHost")))
      CheckHost.start(CHECK_HOST_PORT);
    Class.forName(args[0]).getMethod("main", String[].class)
        .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
  }
}
