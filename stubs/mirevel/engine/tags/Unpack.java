// Stand-in for the engine: the unpack element; runs its sections in order.
package mirevel.engine.tags;

import java.util.ArrayList;
import java.util.List;

import mirevel.engine.context.IFileParser;

public class Unpack implements Runnable, ItemContainer, IFileParser
{
    private final List<Runnable> children = new ArrayList<Runnable>();

    private String deli;

    @Override
    public void addChild(Runnable item)
    {
        children.add(item);
    }

    @Override
    public void run()
    {
        for(Runnable r : children) r.run();
    }

    @Override
    public void loadAfter()
    {
    }

    public String getDeli()
    {
        return deli;
    }

    public void setDeli(String deli)
    {
        this.deli = deli;
    }
}
