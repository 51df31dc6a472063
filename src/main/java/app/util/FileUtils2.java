/*
 * Reads a whole file into a String and writes a String over a file's contents. Both methods take a
 * path, log I/O errors instead of throwing them, and close their stream in a finally block.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileUtils2 {

  /**
   * Returns null both when the path does not exist and when reading fails, so callers cannot tell
   * those cases apart.
   */
  public static String readFile(String fileName) {
    File file = new File(fileName);
    if (!file.exists()) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(file);
      // Sizes the buffer from available() and fills it in a single read call, so the result holds
      // only what that one read returned.
      byte[] content = new byte[inputStream.available()];
      inputStream.read(content);
      // Decodes with the platform default charset.
      sb.append(new String(content));
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      IoUtil.closeQuietly(inputStream);
    }
    return sb.toString();
  }

  /**
   * Creates the file if needed, then truncates and replaces its contents with UTF-8 bytes. A null
   * content throws a NullPointerException that is not caught, though the finally block still runs.
   */
  public static void writeFile(String fileName, String content) {
    File dest = new File(fileName);
    FileOutputStream outputStream = null;
    try {
      if (!dest.exists()) {
        dest.createNewFile();
      }
      outputStream = new FileOutputStream(dest);
      outputStream.write(content.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IoUtil.closeQuietly(outputStream);
    }
  }
}
