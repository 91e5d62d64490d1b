/*
 * Reads a whole text asset under the xwalk-extensions asset folder into one String.
 */
package com.velteno.icycle.android.gplay.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Helper class for Extension JS loading
 */
public class ExtentionHelper {

    public static String loadJS(String path, Context context) {
        BufferedReader reader = null;
        String res = "";
        AssetManager assetManager = context.getAssets();
        try {
            // The path is relative to that folder, so "a.js" opens "xwalk-extensions/a.js",
            // decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(assetManager.open("xwalk-extensions/" + path)));

            // read line by line until end of file
            String line = reader.readLine();
            while (line != null) {
                // Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
                res += line + "\n";
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On an IOException, such as a missing asset, this returns whatever was read so far, which
        // is "" if nothing was read.
        return res;
    }
}
