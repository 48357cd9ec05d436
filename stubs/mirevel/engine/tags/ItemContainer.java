// Stand-in for the engine: an element that holds child elements.
package mirevel.engine.tags;

public interface ItemContainer
{
    public void addChild(Runnable item);
}
