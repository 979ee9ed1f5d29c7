/*
 * Reads a Builder Filter XML file once through JAXB in the constructor, then answers queries on
 * the loaded tree. It returns the list of builder names, or the paths of a named builder. Lookups
 * scan the list linearly and take the first builder whose name matches.
 */
package ntut.csie.jcis.builder.core.internal.support.filter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import ntut.csie.jcis.builder.core.internal.support.filter.xml.Builder;
import ntut.csie.jcis.builder.core.internal.support.filter.xml.Builders;
import ntut.csie.jcis.builder.core.internal.support.filter.xml.Path;

/**
 * 可用來解析Builder Filter.xml 的元件.使用起來類似DOM解析xml.
 */
public class BuilderFilterParser {
	
	private final String packagePath = 
		"ntut.csie.jcis.builder.core.internal.support.filter.xml";
	private Builders builders;

	public BuilderFilterParser(File file) {
		try {
			JAXBContext jc = JAXBContext.newInstance(packagePath);
			Unmarshaller u = jc.createUnmarshaller();
			// ObjectFactory declares the root as JAXBElement<Builders>, not as a root annotation
			// on Builders, so the result is unwrapped here.
			@SuppressWarnings("unchecked")
			JAXBElement<Builders> builderElement = (JAXBElement<Builders>) u
					.unmarshal(file);
			// If unmarshalling throws, the error is printed and builders stays null.
			builders = builderElement.getValue();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}

	public List<String> getBuilderList() {
		List<String> builderList = new ArrayList<String>();
		List<Builder> builders = this.builders.getBuilder();

		Iterator<Builder> iter = builders.iterator();
		while (iter.hasNext())
			builderList.add(iter.next().getName());
		return builderList;
	}
	
	public List<String> getBuilderPath(String buildername) {
		List<String> pathList = new ArrayList<String>();
		Builder builder = findBuilder(buildername);
		// An unknown name gives an empty list rather than null.
		if (builder == null) return pathList;
		
		Iterator<Path> path = builder.getPath().iterator();
		while (path.hasNext())
			pathList.add(path.next().getName());

		return pathList;
	}

	private Builder findBuilder(String name) {
		List<Builder> builders = this.builders.getBuilder();
		Iterator<Builder> iter = builders.iterator();
		Builder builder = null;
		
		while (iter.hasNext()) {
			builder = iter.next();
			// Calling equals on the argument skips builders that have no name attribute; builder
			// is reset so that a loop ending without a match returns null.
			if (name.equals(builder.getName())) break;
			builder = null;
		}
		
		return builder;
	}
	
}
