/*
 * Reads a whole file into memory and decodes it as UTF-8; a missing or unreadable file throws
 * IOException.
 */
package nmg.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Utils {

	/** 读取整个文件为 UTF-8 文本 */
	public static String loadFileAsString(String filePath) throws IOException {
		return new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
	}
}
