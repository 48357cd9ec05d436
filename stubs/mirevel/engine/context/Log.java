// Stand-in for the engine: logs through the ILog on the Context, String.format style.
package mirevel.engine.context;

import mirevel.context.Context;
import mirevel.log.ILog;
import mirevel.log.TdLoggerLevel;

public class Log
{
    private static ILog log()
    {
        return (ILog) Context.getInstance(ILog.class);
    }

    // Formats only when the level is enabled.
    private static void write(TdLoggerLevel level, Throwable t, String format, Object... args)
    {
        if(log().isEnabled(level)) log().log(level, t, String.format(format, args));
    }

    public static boolean isInfoEnabled()
    {
        return log().isEnabled(TdLoggerLevel.INFO);
    }

    public static boolean isDebugEnabled()
    {
        return log().isEnabled(TdLoggerLevel.DEBUG);
    }

    public static void debug(String format, Object... args)
    {
        write(TdLoggerLevel.DEBUG, null, format, args);
    }

    public static void info(String format, Object... args)
    {
        write(TdLoggerLevel.INFO, null, format, args);
    }

    public static void error(String format, Object... args)
    {
        write(TdLoggerLevel.ERROR, null, format, args);
    }

    public static void error(Throwable t, String format, Object... args)
    {
        write(TdLoggerLevel.ERROR, t, format, args);
    }
}
