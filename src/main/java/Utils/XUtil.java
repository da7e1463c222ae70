/*
 * Wraps xUtils for form POSTs that deliver parsed JSON, for MD5 request signing, for loading
 * images into views with a crop or circle setting, and for Base64 encoding of bitmaps. Post adapts
 * the library's String callback to the caller's callback, so callers see either a JSONObject in
 * onSuccess or an error in onError. The image methods build their options on each call from the
 * round flag.
 */
package Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 网络请求与图片加载（xUtils）。
 */
public class XUtil {

    /**
     * POST 表单：map 的每一项作为请求体参数，返回的 JSON 以 JSONObject 交给 callBack。
     */
    @SuppressWarnings("unchecked")
    public static <T> Callback.Cancelable Post(String url, Map<String, Object> map, final Callback.CommonCallback<T> callBack) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each value goes through String.valueOf, so numbers become their decimal text and
                // a null value becomes the text null.
                params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                try {
                    // A reply that is not a JSON object goes to onError with isOnCallback false
                    // instead of to onSuccess.
                    jsonObject = new JSONObject(result);
                } catch (Exception e) {
                    callBack.onError(e, false);
                    return;
                }
                // Unchecked cast: T must be JSONObject, or the caller fails with
                // ClassCastException when it uses the result.
                callBack.onSuccess((T) jsonObject);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callBack.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callBack.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                callBack.onFinished();
            }
        });
    }

    /**
     * 请求签名：data 与 time 连接后的 MD5（32 位小写十六进制）。
     */
    public static String md5(String data, long time) {
        try {
            // The time is appended as decimal digits, e.g. data abc with time 5 hashes the text
            // abc5.
            byte[] digest = MessageDigest.getInstance("MD5").digest((data + time).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte non-negative, so every byte yields exactly two
                // hex digits and the 16 bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static ImageOptions options(boolean round) {
        return new ImageOptions.Builder()
                .setCircular(round)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }

    // 网络图片，round 为 true 时显示为圆形
    public static void display(ImageView imageView, String url, boolean round) {
        x.image().bind(imageView, url, options(round));
    }

    public static void display(ImageView imageView, String url, boolean round, Callback.CommonCallback<Drawable> callback) {
        x.image().bind(imageView, url, options(round), callback);
    }

    // 本地图片（文件路径，也可以是网址）
    public static void displaySD(ImageView imageView, String path, boolean round) {
        x.image().bind(imageView, path, options(round));
    }

    // 只加载 Drawable（用于 Html.ImageGetter）
    public static void display_drawble(String url, boolean round, Callback.CommonCallback<Drawable> callback) {
        x.image().loadDrawable(url, options(round), callback);
    }

    // 图片转 Base64（JPEG）；bitmap 为空时读取 path 的文件
    public static String bitmapToBase64(Bitmap bitmap, String path) {
        return toBase64(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    // 图片转 Base64（PNG，签名图片）
    public static String bitmapToBase64_png(Bitmap bitmap, String path) {
        return toBase64(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static String toBase64(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // A bitmap passed in takes precedence over the path; the file is decoded only when no
        // bitmap is given.
        if (bitmap == null && path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            // With no bitmap and no decodable file, the result is an empty string rather than
            // null.
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 applies to JPEG; PNG is lossless and ignores it.
        bitmap.compress(format, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
