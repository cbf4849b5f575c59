/*
 * Turns a string into a square QR-code bitmap about 220dp on a side, with an optional logo stamped
 * in its centre. The ZXing writer produces a bit matrix. Each module is copied into an ARGB pixel
 * array as black or white, the array is written into a new bitmap, and only then is the logo drawn
 * over it.
 */
package com.zaldanor.qinziparent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成（ZXing）
 */
public class ZXingUtils {

    /**
     * 生成二维码图片，边长220dp，logo不为null时画在中间（边长为二维码的1/5）。
     * 用最高的纠错等级（H），所以被logo盖住的部分仍能识别。内容编码不了时返回null。
     */
    public static Bitmap createQRImage(Context context, String content, Bitmap logo) {
        // Width and height both come from this one value, so the requested matrix and the
        // resulting bitmap are square.
        int size = Utils.dp2px(context, 220);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Keeps a quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major layout: the pixel at (x, y) sits at index y * width + x, which is the order
        // setPixels reads with a stride of width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // Example: a 660px code gives a 132px logo at left = top = (660 - 132) / 2 = 264,
            // covering a fifth of each side at the centre.
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            Canvas canvas = new Canvas(bitmap);
            // A null source rect draws the whole logo, scaled into the destination square.
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
