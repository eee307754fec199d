package com.pridalor.nm.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Cache of API responses, one JSON file per (key, id) under the app's cache directory, so a later
 * start can show the last response before the server answers. The key is the message type (for
 * example "72") and the id narrows it (for example the media type); a null id stands for the key
 * alone. Reads and writes run in order on one background thread, so a read always sees the
 * writes requested before it.
 */
public class CacheHelper {

    private static CacheHelper instance;

    private final File folder;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the cached JSON on the main thread, or null when nothing is cached for the
     * (key, id) pair or the file cannot be read.
     */
    public interface CacheListener {
        void onResult(JSONObject jsonObject);
    }

    private CacheHelper(Context context) {
        folder = new File(context.getCacheDir(), "json_cache");
    }

    public static synchronized CacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** A null json drops the entry. */
    public void saveJsonToCache(JSONObject json, String key, String id) {
        final File file = getFile(key, id);

        executor.execute(() -> {
            if (json == null) {
                file.delete();
                return;
            }
            String text = json.toString();
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public void getJsonFromCache(String key, String id, CacheListener listener) {
        final File file = getFile(key, id);

        Future<?> reading = executor.submit(() -> {
            JSONObject result = null;

            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] bytes = new byte[(int) file.length()];
                    int read = 0;
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) break;
                        read += n;
                    }
                    result = new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final JSONObject json = result;
            mainHandler.post(() -> listener.onResult(json));
        });
        try {
            // Once the answer is posted: it then reaches the main thread ahead of the reply to a
            // request sent after this call, which it would otherwise overwrite.
            reading.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    // For example ("72", "1") gives "72_1.json" and ("72", null) gives "72.json".
    private File getFile(String key, String id) {
        String name = (id == null) ? key : key + "_" + id;
        return new File(folder, name + ".json");
    }
}
