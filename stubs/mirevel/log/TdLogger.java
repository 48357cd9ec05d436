// Stand-in for the engine: a logger with a settable level that prints to a stream.
package mirevel.log;

import java.io.PrintStream;
import java.util.Locale;

public class TdLogger implements ILog
{
    private final PrintStream out;

    private TdLoggerLevel level;

    public TdLogger(PrintStream out, TdLoggerLevel level)
    {
        this.out = out;
        this.level = level;
    }

    public TdLoggerLevel getLevel()
    {
        return level;
    }

    public void setLogLevel(String name)
    {
        this.level = TdLoggerLevel.valueOf(name.toUpperCase(Locale.ROOT));
    }

    @Override
    public boolean isEnabled(TdLoggerLevel l)
    {
        return l.compareTo(level) >= 0;
    }

    @Override
    public void log(TdLoggerLevel l, Throwable t, String message)
    {
        out.println(l + " " + message);
        if(t != null) t.printStackTrace(out);
    }
}
