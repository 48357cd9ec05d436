// Stand-in for the engine: the logger that Log writes through.
package mirevel.log;

public interface ILog
{
    public boolean isEnabled(TdLoggerLevel level);

    public void log(TdLoggerLevel level, Throwable t, String message);
}
