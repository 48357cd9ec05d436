// Stand-in for the engine: builds an IParser from Digester rules; each parse gets a new Digester.
package mirevel.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.CallMethodRule;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

import mirevel.IParser;
import mirevel.engine.parser.CTLParserConfig;

public class DigestParserBuilder
{
    /**
     * Adds one rule to a Digester, at the pattern that was current when the step was made.
     */
    private abstract class Step
    {
        final String pattern = DigestParserBuilder.this.pattern;

        abstract void addTo(Digester digester);
    }

    private final List<Step> steps = new ArrayList<Step>();

    private String pattern;

    private CTLParserConfig config = new CTLParserConfig();

    private DigestParserBuilder add(Step step)
    {
        steps.add(step);
        return this;
    }

    public DigestParserBuilder pattern(String pattern)
    {
        this.pattern = pattern;
        return this;
    }

    public DigestParserBuilder objectCreate(final Class<?> type)
    {
        return add(new Step() { void addTo(Digester d) { d.addObjectCreate(pattern, type); } });
    }

    public DigestParserBuilder factoryCreate(final ObjectCreationFactory factory)
    {
        return add(new Step() { void addTo(Digester d) { d.addFactoryCreate(pattern, factory); } });
    }

    public DigestParserBuilder setProperties()
    {
        return add(new Step() { void addTo(Digester d) { d.addSetProperties(pattern); } });
    }

    public DigestParserBuilder setNext(final String method)
    {
        return add(new Step() { void addTo(Digester d) { d.addSetNext(pattern, method); } });
    }

    /**
     * Calls the no-argument method on the element's object at the element's end.
     */
    public DigestParserBuilder callMethod(final String method)
    {
        return add(new Step() { void addTo(Digester d) { d.addRule(pattern, new CallMethodRule(method)); } });
    }

    /**
     * Keeps the element's object on the named stack type.getName() while the element is open.
     */
    public DigestParserBuilder contextStack(final Class<?> type)
    {
        return add(new Step()
        {
            void addTo(Digester d)
            {
                d.addRule(pattern, new Rule()
                {
                    @Override
                    public void begin(String namespace, String name, Attributes attributes)
                    {
                        digester.push(type.getName(), digester.peek());
                    }

                    @Override
                    public void end(String namespace, String name)
                    {
                        digester.pop(type.getName());
                    }
                });
            }
        });
    }

    public DigestParserBuilder config(CTLParserConfig config)
    {
        this.config = config;
        return this;
    }

    public IParser build()
    {
        final List<Step> rules = new ArrayList<Step>(steps);
        final CTLParserConfig settings = config;
        return new IParser()
        {
            @Override
            public Object parse(File file) throws Exception
            {
                Digester digester = new Digester();
                digester.setValidating(settings.validating);
                for(Step step : rules) step.addTo(digester);
                return digester.parse(file);
            }
        };
    }
}
