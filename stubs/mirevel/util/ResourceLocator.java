// Stand-in for the engine: finds files relative to the folder the host gives it.
package mirevel.util;

import java.io.File;

public class ResourceLocator
{
    private final File folder;

    public ResourceLocator(File folder)
    {
        this.folder = folder;
    }

    public File getFile(String path)
    {
        return new File(folder, path);
    }
}
