/*
 * Reads a file from the app's assets as UTF-8 text, logging and returning null when it cannot be
 * opened or read.
 */
package app.core.com;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AssetReader {
    /**
     * The asset's text as UTF-8, or null when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        try {
            // CacheUtil.readBytes closes the asset stream when done.
            return new String(CacheUtil.readBytes(context.getAssets().open(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error("读取asset失败:" + name + " " + e.toString());
            return null;
        }
    }
}
