// Stand-in for the engine: the current transaction and what it holds, keyed by class.
package mirevel.engine.tags.container;

import java.util.HashMap;
import java.util.Map;

public class CTLTransaction
{
    private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

    public void putInstance(Class<?> type, Object instance)
    {
        instances.put(type, instance);
    }

    public Object getInstance(Class<?> type)
    {
        return instances.get(type);
    }
}
