// Stand-in for the engine: log levels, lowest first.
package mirevel.log;

public enum TdLoggerLevel
{
    DEBUG, INFO, ERROR
}
