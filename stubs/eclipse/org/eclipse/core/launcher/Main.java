/*
 * Stand-in for the Eclipse launcher (org.eclipse.core.launcher.Main of Eclipse's startup.jar), a
 * host program served by no package registry, for EclipsePluginBuilder; setup.sh compiles it into
 * libs/eclipse/startup.jar. Usage: -data WORKSPACE -application ID [-noupdate].
 * It runs no Eclipse: it reports, for the named application, the Java sources it finds under the
 * -data folder, one a line on standard output. A missing -data folder or -application is reported
 * on standard error with exit status 13, as Eclipse does when it cannot start.
 */
package org.eclipse.core.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Main {
	public static void main(String[] aArgs) throws IOException {
		String data = null, application = null;
		for (int i = 0; i + 1 < aArgs.length; i++) {
			if (aArgs[i].equals("-data"))
				data = aArgs[i + 1];
			else if (aArgs[i].equals("-application"))
				application = aArgs[i + 1];
		}
		if (data == null || !new File(data).isDirectory() || application == null) {
			System.err.println("Eclipse cannot start: -data " + data + " -application " + application);
			System.exit(13);
		}
		List<Path> sources;
		try (Stream<Path> files = Files.walk(new File(data).toPath())) {
			sources = files.filter(p -> p.toString().endsWith(".java")).sorted().collect(Collectors.toList());
		}
		System.out.println("Application " + application + " on workspace " + data);
		for (Path source : sources)
			System.out.println(source);
		System.out.println(sources.size() + " Java source files");
	}
}
