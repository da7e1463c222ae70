/*
 * Stores each value as bytes in its own file under one cache directory, with an 8-byte expiry time
 * in front of the value. The typed put methods turn values into bytes and all go through write:
 * strings as UTF-8, JSON as its text, Serializable objects through Java serialization. The typed
 * getters go through read and turn the bytes back. They return null when the file is absent,
 * expired or unreadable. An instance holds nothing but the directory, so every ACache.get result
 * sees the same files.
 */
package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 磁盘缓存：每个 key 一个文件（应用缓存目录下的 ACache），可设保存秒数，过期后读取为 null 并删除。
 */
public class ACache {
    /**
     * Seconds in one day (86,400), usable as a saveTime argument.
     */
    public static final int TIME_DAY = 60 * 60 * 24;

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Created here so the first write finds a directory; write repeats this in case the
        // directory was removed since.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // A saveTime of -1 stores the value with no expiry.
        put(key, value, -1);
    }

    public void put(String key, String value, int saveTime) {
        write(key, value.getBytes(java.nio.charset.Charset.forName("UTF-8")), saveTime);
    }

    public void put(String key, JSONObject value, int saveTime) {
        put(key, value.toString(), saveTime);
    }

    public void put(String key, JSONArray value, int saveTime) {
        put(key, value.toString(), saveTime);
    }

    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    public void put(String key, Serializable value, int saveTime) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // Only reached when serialization succeeded; on failure nothing is written and any
            // earlier value for the key stays.
            write(key, bytes.toByteArray(), saveTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    public JSONObject getAsJSONObject(String key) {
        try {
            String value = getAsString(key);
            return value == null ? null : new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        try {
            String value = getAsString(key);
            return value == null ? null : new JSONArray(value);
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        try {
            StringBuilder name = new StringBuilder();
            // Hashing gives every key a 32-character lowercase hex file name, whatever characters
            // the key holds; equal keys map to the same file, so a later put overwrites an earlier
            // one.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, name.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 文件内容：过期时刻（毫秒，-1 = 不过期），然后是数据
    private void write(String key, byte[] data, int saveTime) {
        dir.mkdirs();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file(key)));
            // Any negative saveTime becomes -1 (no expiry); otherwise seconds become an absolute
            // deadline in milliseconds, e.g. TIME_DAY gives now plus 86,400,000.
            out.writeLong(saveTime < 0 ? -1 : System.currentTimeMillis() + saveTime * 1000L);
            out.write(data);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
                // A half-written file is deleted so read never sees a truncated record; if the
                // stream never opened, nothing is deleted.
                file(key).delete();
            }
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(f));
            long deadline = in.readLong();
            // The payload is everything after the 8-byte deadline.
            byte[] data = new byte[(int) f.length() - 8];
            in.readFully(data);
            in.close();
            // Expiry is checked only on read; an expired file is deleted at that point and null is
            // returned.
            if (deadline != -1 && System.currentTimeMillis() > deadline) {
                f.delete();
                return null;
            }
            return data;
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            // Any read error gives null, as if the key were absent.
            return null;
        }
    }
}
