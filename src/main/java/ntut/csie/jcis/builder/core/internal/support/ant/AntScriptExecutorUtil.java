/*
 * Builds command-line pieces for launching Ant: path arguments wrapped in quotes where needed, and
 * the java -jar command for the Ant launcher jar in the public repository. Whether quotes are used
 * depends on the operating system the JVM reports at runtime.
 */
package ntut.csie.jcis.builder.core.internal.support.ant;

import java.io.File;
import java.util.Map;

import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.internal.Classpath;

public class AntScriptExecutorUtil {
	public static void addArguments(String mapKey, String argName, String argValue, Map<String, String> argsMap) {
		argsMap.put(mapKey, getArgumentPathSring(argName, argValue));
	}
	
	/**
	 * For example ("lib", "C:\x y") gives -lib "C:\x y" on Windows and -lib C:\x y elsewhere.
	 */
	public static String getArgumentPathSring(String argName, String path) {
		return "-" + argName + " " + getArgumentPathSring(path);
	}

	public static String getArgumentPathSring(String path) {
		return getPathDoubleQuotes() + path + getPathDoubleQuotes();
	}

	public static String getAntCommand(){
		// 取得ant包裝檔所在位置
		IClasspath path = new Classpath();
		
		String libraryPath = path.getPublicRepositoryPath() + File.separatorChar + "ant-launcher.jar ";
		
		// A path with no leading slash and no drive colon is treated as relative and resolved
		// against the working directory, after dropping the dot of a leading "./" ("../" stays).
		if (!libraryPath.startsWith("/") && !libraryPath.contains(":")) {
			File file = new File("");
			
			if (libraryPath.startsWith("./") || libraryPath.startsWith(".\\")) {
				libraryPath = libraryPath.substring(1);
			}
			
			libraryPath = file.getAbsolutePath() + "/" + libraryPath; 
		}
		
		return "java -jar " + getPathDoubleQuotes() + libraryPath + getPathDoubleQuotes();
	}
	
	public static String getPathDoubleQuotes(){
		String osName = System.getProperty("os.name").toLowerCase();

		// Only an os.name containing "windows" after lowercasing gets a double quote; Linux and
		// every other system get no quoting.
		if (osName.contains("windows")) {
			return "\"";
		}
		else if (osName.contains("linux")) {
			return "";
		}
		else {
			return "";
		}
	}
}
