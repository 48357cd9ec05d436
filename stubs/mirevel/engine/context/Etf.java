// Stand-in for the engine: the message packet, a stack of dom4j elements on the Context.
package mirevel.engine.context;

import org.dom4j.Element;

import mirevel.context.Context;

public class Etf
{
    public static Element peek()
    {
        return (Element) Context.peekInstance(Etf.class);
    }

    public static void push(Element packet)
    {
        Context.pushInstance(Etf.class, packet);
    }

    public static Element pop()
    {
        return (Element) Context.popInstance(Etf.class);
    }

    public static void setChildValue(String name, String value)
    {
        Element child = peek().element(name);
        if(child == null) child = peek().addElement(name);
        child.setText(value);
    }

    public static String getChildValue(String name)
    {
        return peek().elementText(name);
    }
}
