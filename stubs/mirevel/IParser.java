// Stand-in for the engine: parses a file into the object its rules build.
package mirevel;

import java.io.File;

public interface IParser
{
    public Object parse(File file) throws Exception;
}
