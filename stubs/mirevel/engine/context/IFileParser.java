// Stand-in for the engine: a configured part that is told when its configuration is complete.
package mirevel.engine.context;

public interface IFileParser
{
    public void loadAfter();
}
