/*
 * Static helpers: opening a store page for a publisher and copying assets to disk.
 */
package com.wa.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers shared by the screens.
 */
public class Utils {
    public static final String LOG_TAG = Utils.class.getSimpleName();

    public static void moreGames(final Context context, final String publisher){
        // The publisher is appended to the Play Store developer page URL as given, without
        // encoding.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=" + publisher)));
    }

    /** Copies each asset file into the external files folder, skipping names that aren't files. */
    public static void copyAssets(final Context context){
        AssetManager assets = context.getAssets();
        // Files land in the app's external files folder, named as in the assets.
        File dir = context.getExternalFilesDir(null);
        // One buffer serves every file because the copies run one after another.
        byte[] buffer = new byte[8192];
        try {
            // Lists only top-level asset names; a name that can't be opened, such as a folder,
            // fails in the inner catch and is skipped while the rest are still copied.
            for (String name : assets.list("")) {
                try (InputStream in = assets.open(name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    Log.w(LOG_TAG, "copyAssets: skipped " + name, e);
                }
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "copyAssets: can't list assets", e);
        }
    }
}
