// Stand-in for the engine: parses a file with the IParser registered for a type on the prototype.
package mirevel.engine.parser;

import com.google.common.base.Supplier;

import java.io.File;

import mirevel.IParser;
import mirevel.context.Context;
import mirevel.util.ResourceLocator;

public class TpelParser
{
    public <T> Supplier<T> getSupplier(final Class<T> type, final String file)
    {
        return new Supplier<T>()
        {
            @Override
            public T get()
            {
                IParser parser = (IParser) Context.getPrototype().getInstance(IParser.class, type);
                File path = ((ResourceLocator) Context.getInstance(ResourceLocator.class)).getFile(file);
                try
                {
                    return type.cast(parser.parse(path));
                } catch (Exception e)
                {
                    throw new RuntimeException("cannot parse " + path, e);
                }
            }
        };
    }
}
