package ntut.csie.jcis.core.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtil {
	private static final Log log = LogFactory.getLog(FileUtil.class);

	public static void createFolder(String aPath) {
		new File(aPath).mkdirs();
	}

	/**
	 * Writes the content to the file, creating its folder when needed.
	 */
	public static void create(String aContent, String aPath) {
		try {
			FileUtils.writeStringToFile(new File(aPath), aContent);
		} catch (IOException e) {
			log.error("cannot write " + aPath, e);
		}
	}

	/**
	 * Creates an empty file, with its folder, when it does not exist yet.
	 */
	public static void createFile(String aPath) {
		try {
			FileUtils.touch(new File(aPath));
		} catch (IOException e) {
			log.error("cannot create " + aPath, e);
		}
	}

	public static void copyFile(File aSource, File aTarget) throws IOException {
		FileUtils.copyFile(aSource, aTarget);
	}

	public static boolean copyFile(String aSource, String aTarget) {
		try {
			copyFile(new File(aSource), new File(aTarget));
			return true;
		} catch (IOException e) {
			log.error("cannot copy " + aSource + " to " + aTarget, e);
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void delete(String aPath) {
		FileUtils.deleteQuietly(new File(aPath));
	}

	public static boolean isExist(String aPath) {
		return new File(aPath).exists();
	}
}
