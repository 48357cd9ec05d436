// Stand-in for the engine: the context that holds its services, one stack per class.
package mirevel.context;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class Context
{
    private static final Map<Class<?>, Deque<Object>> stacks = new HashMap<Class<?>, Deque<Object>>();

    private static final Context prototype = new Context();

    private final Map<Class<?>, Map<Class<?>, Object>> registry = new HashMap<Class<?>, Map<Class<?>, Object>>();

    private static Deque<Object> stack(Class<?> type)
    {
        Deque<Object> stack = stacks.get(type);
        if(stack == null)
        {
            stack = new ArrayDeque<Object>();
            stacks.put(type, stack);
        }
        return stack;
    }

    public static void pushInstance(Class<?> type, Object instance)
    {
        stack(type).push(instance);
    }

    public static Object popInstance(Class<?> type)
    {
        return stack(type).pop();
    }

    public static Object peekInstance(Class<?> type)
    {
        return stack(type).peek();
    }

    public static Object getInstance(Class<?> type)
    {
        return peekInstance(type);
    }

    public static Context getPrototype()
    {
        return prototype;
    }

    public void putInstance(Class<?> type, Class<?> key, Object instance)
    {
        if(!registry.containsKey(type)) registry.put(type, new HashMap<Class<?>, Object>());
        registry.get(type).put(key, instance);
    }

    public Object getInstance(Class<?> type, Class<?> key)
    {
        Map<Class<?>, Object> instances = registry.get(type);
        return instances == null ? null : instances.get(key);
    }
}
