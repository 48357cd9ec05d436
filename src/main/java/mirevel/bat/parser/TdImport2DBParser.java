/*
 * Builds one shared Digester parser that turns a batconfig XML document into a TdBatContainer
 * tree, then registers it in the prototype context. Process elements become TdBatTran entries;
 * unpack, head, end, data and item elements each become a node that runs loadAfter and is added to
 * its parent through addChild. Head, end, data and item nodes get the nearest open Unpack from a
 * named stack.
 */
package mirevel.bat.parser;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

import mirevel.IParser;
import mirevel.annotations.BeforeConfig;
import mirevel.bat.beans.TdBatBody;
import mirevel.bat.beans.TdBatContainer;
import mirevel.bat.beans.TdBatFoot;
import mirevel.bat.beans.TdBatTitle;
import mirevel.bat.beans.TdBatTran;
import mirevel.context.Context;
import mirevel.engine.parser.CTLParserConfig;
import mirevel.engine.tags.ItemContainer;
import mirevel.engine.tags.Unpack;
import mirevel.engine.tags.UnpackItem;
import mirevel.parser.DigestParserBuilder;

public class TdImport2DBParser {
	public static final IParser batParser = new DigestParserBuilder()
				.pattern("batconfig").objectCreate(TdBatContainer.class).setProperties()
				.pattern("batconfig/process").objectCreate(TdBatTran.class).setProperties().setNext("addBatTran")
				.pattern("*/unpack").objectCreate(Unpack.class).setProperties().contextStack(ItemContainer.class).callMethod("loadAfter").setNext("addChild")
				.pattern("*/head").factoryCreate(new AbstractObjectCreationFactory() {
							public Object createObject(Attributes attributes) throws Exception {
								// Peeks the stack named after ItemContainer, which only the unpack
								// rule fills, so the top is the innermost enclosing Unpack.
								return new TdBatTitle((Unpack)digester.peek(ItemContainer.class.getName()));
							}})
							.setProperties().callMethod("loadAfter").setNext("addChild")
				.pattern("*/end").factoryCreate(new AbstractObjectCreationFactory() {
							public Object createObject(Attributes attributes) throws Exception {
								return new TdBatFoot((Unpack)digester.peek(ItemContainer.class.getName()));
							}})
							.setProperties().callMethod("loadAfter").setNext("addChild")
				.pattern("*/data").factoryCreate(new AbstractObjectCreationFactory() {
							public Object createObject(Attributes attributes) throws Exception {
								return new TdBatBody((Unpack)digester.peek(ItemContainer.class.getName()));
							}})
							.setProperties().callMethod("loadAfter").setNext("addChild")
				.pattern("*/item").factoryCreate(new AbstractObjectCreationFactory() {
							public Object createObject(Attributes attributes) throws Exception {
								return new UnpackItem((Unpack)digester.peek(ItemContainer.class.getName()));
							}})
							.setProperties().callMethod("loadAfter").setNext("addChild")
				.config(new CTLParserConfig())
				.build();
	@BeforeConfig 
	public void configParser() {
		// Registered under IParser and TdBatContainer, so lookups for that pair get this single
		// static parser.
		Context.getPrototype().putInstance(IParser.class, TdBatContainer.class, batParser);
	}
}
