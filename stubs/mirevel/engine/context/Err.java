// Stand-in for the engine: configuration errors, logged and kept for the host to read.
package mirevel.engine.context;

import java.util.ArrayList;
import java.util.List;

public class Err
{
    private static final List<String> errors = new ArrayList<String>();

    public static void addError(String format, Object... args)
    {
        String message = String.format(format, args);
        Log.error("%s", message);
        errors.add(message);
    }

    public static List<String> getErrors()
    {
        return errors;
    }
}
