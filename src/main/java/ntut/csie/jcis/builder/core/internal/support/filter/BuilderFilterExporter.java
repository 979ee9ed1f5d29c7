/*
 * Collects builder names with their path lists in memory and writes them as a Builder Filter XML
 * file through JAXB. Each addBuilderPath call appends a new Builder without merging ones that
 * share a name. exportBuilderFilterXML writes everything added so far, so it can be called again
 * after more additions.
 */
package ntut.csie.jcis.builder.core.internal.support.filter;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import ntut.csie.jcis.builder.core.internal.support.filter.xml.Builder;
import ntut.csie.jcis.builder.core.internal.support.filter.xml.Builders;
import ntut.csie.jcis.builder.core.internal.support.filter.xml.ObjectFactory;
import ntut.csie.jcis.builder.core.internal.support.filter.xml.Path;

/**
 * 可用來建立Builder Filter.xml 的元件.使用起來類似DOM建立xml.
 */
public class BuilderFilterExporter {

	private final String packagePath = 
		"ntut.csie.jcis.builder.core.internal.support.filter.xml";
	private Builders builders;
	private ObjectFactory factory = new ObjectFactory();

	public BuilderFilterExporter() {
		builders = factory.createBuilders();
	}

	public void exportBuilderFilterXML(File file) {
		try {
			// The context is built from the package name so that JAXB finds ObjectFactory, which
			// declares the Builders root element.
			JAXBContext jc = JAXBContext.newInstance(packagePath);
			Marshaller marshal = jc.createMarshaller();
			marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			PrintWriter writer = new PrintWriter(file, "UTF-8");
			// Builders has no root-element annotation, so it is wrapped in the namespaced
			// JAXBElement before marshalling.
			marshal.marshal(factory.createBuilders(builders), writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addBuilderPath(String name, List<String> pathList) {
		Builder builder = factory.createBuilder();
		builder.setName(name);
		
		Iterator<String> iter = pathList.iterator();
		while(iter.hasNext()) {
			Path path = factory.createPath();
			path.setName(iter.next());
			builder.getPath().add(path);
		}
		builders.getBuilder().add(builder);
	}
}
