/*
 * Reads and writes UTF-8 files under external storage. readText underlies both readers and returns
 * null for a missing or unreadable file; readLines splits the text on newlines and readMap parses
 * one JSON object of strings. The writers go through writeLines, which first creates the file and
 * its folders with prepareFile. Errors are logged, not thrown, so callers see only a null read or
 * a write that did not happen.
 */
package app.core.com;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text files on the SD card: line lists and string maps (kept as one JSON object). A missing or
 * unreadable file reads as null.
 */
public class CacheUtil {
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Reads to the end of the stream in 4096-byte chunks and closes it in finally, even when a
     * read throws, so the caller hands over the stream.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String readText(String path) {
        // isFile is false for a folder as well as a missing path, so both read as null.
        if (!fileExists(path)) {
            return null;
        }
        try {
            return new String(readBytes(new FileInputStream(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error("读取文件失败:" + path + " " + e.toString());
            return null;
        }
    }

    public static List<String> readLines(String path) {
        String text = readText(path);
        if (text == null) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        // An empty file gives an empty list, not one empty string. split also drops trailing empty
        // strings, so "a\nb\n" reads as [a, b] despite the final newline.
        if (!text.isEmpty()) {
            lines.addAll(Arrays.asList(text.split("\n")));
        }
        return lines;
    }

    public static void writeLines(String path, List<String> lines, boolean append) {
        prepareFile(path);
        try {
            // With append false the file is truncated first; with append true the lines go after
            // the existing text.
            Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8);
            try {
                for (String line : lines) {
                    writer.write(line);
                    // Every line, the last included, ends with a newline, which readLines
                    // tolerates as shown above.
                    writer.write("\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Logger.error("写入文件失败:" + path + " " + e.toString());
        }
    }

    /**
     * Creates the file and its folders when missing.
     */
    public static void prepareFile(String path) {
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            // createNewFile does nothing when the file already exists, so existing content is
            // kept.
            file.createNewFile();
        } catch (IOException e) {
            Logger.error("创建文件失败:" + path + " " + e.toString());
        }
    }

    /**
     * Empties the file if it exists.
     */
    public static void clearFile(String path) {
        if (fileExists(path)) {
            // Writing an empty list without append truncates to zero bytes but keeps the file, so
            // fileExists stays true.
            writeLines(path, new ArrayList<String>(), false);
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static boolean fileExists(String path) {
        return new File(path).isFile();
    }

    public static Map<String, String> readMap(String path) {
        String text = readText(path);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null is stored as a null value under its key; other values are turned
                // into strings, so numbers come back as text.
                map.put(key, json.isNull(key) ? null : json.getString(key));
            }
            return map;
        } catch (JSONException e) {
            Logger.error("读取文件失败:" + path + " " + e.toString());
            return null;
        }
    }

    public static void writeMap(String path, Map<String, String> map) {
        // The whole map becomes one line holding one JSON object that replaces the file, which is
        // the shape readMap expects.
        writeLines(path, Arrays.asList(new JSONObject(map).toString()), false);
    }
}
