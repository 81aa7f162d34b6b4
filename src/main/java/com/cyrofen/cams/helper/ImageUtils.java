/*
 * Builds resized image URLs and compresses bitmaps to byte arrays, scaling the long side down
 * before lowering JPEG quality.
 */
package com.cyrofen.cams.helper;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * 图片地址加上所需尺寸：isWidth 为 true 时按宽，否则按高，如 a.png?w=320
     */
    public static String changeImageSizeUrl(String url, int size, boolean isWidth) {
        if (url == null || url.length() == 0) {
            return url;
        }
        // Example: "a.png?v=2" with size 320 and isWidth false becomes "a.png?v=2&h=320"; null or
        // empty URLs come back unchanged.
        return url + (url.contains("?") ? "&" : "?") + (isWidth ? "w=" : "h=") + size;
    }

    /**
     * 长边缩到 maxSide 以内，再降低质量直到不超过 maxBytes（如微信缩略图）
     */
    public static byte[] sizeCompress(Bitmap bitmap, int maxSide, int maxBytes) {
        Bitmap scaled = scale(bitmap, maxSide);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops through 90, 80 and so on down to 10; at 10 the loop stops even if the
        // bytes still exceed maxBytes, so the limit is best effort.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            // reset discards the previous attempt, so only the last compression is returned.
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static byte[] sizeCompress(Bitmap bitmap, int maxSide) {
        // With Integer.MAX_VALUE the size check never passes, so this is one JPEG pass at quality
        // 90 after scaling.
        return sizeCompress(bitmap, maxSide, Integer.MAX_VALUE);
    }

    public static byte[] BitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap scale(Bitmap bitmap, int maxSide) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A bitmap already within the bound is returned as is, not copied.
        if (side <= maxSide) {
            return bitmap;
        }
        float ratio = (float) maxSide / side;
        // Example: 2000x1000 with maxSide 500 gives ratio 0.25 and 500x250; Math.max keeps each
        // side at least one pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
