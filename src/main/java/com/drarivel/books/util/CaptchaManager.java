/*
 * Draws a random four-character code on a 200x80 bitmap, with each character in its own color and
 * five colored lines across it. It also remembers that code so a later getCode call can check user
 * input against it. One shared instance holds only the latest code, so each createCaptchaBitmap
 * call replaces it, and getCode returns null before the first call.
 */
package com.drarivel.books.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码: 生成随机字符并画在Bitmap上, getCode()返回最近一次的验证码
 */
public class CaptchaManager {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int WIDTH = 200, HEIGHT = 80, LENGTH = 4, LINES = 5;
    private static CaptchaManager instance;
    private final Random random = new Random();
    private String code;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized CaptchaManager getInstance() {
        if (instance == null) {
            instance = new CaptchaManager();
        }
        return instance;
    }

    public Bitmap createCaptchaBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = sb.toString();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            // Integer spacing 180/4 = 45 puts the characters at x 15, 60, 105 and 150; the
            // baseline is 52 plus a random 0 to 19 pixels.
            canvas.drawText(String.valueOf(code.charAt(i)), 15 + i * (WIDTH - 20) / LENGTH,
                    HEIGHT * 0.65f + random.nextInt(HEIGHT / 4), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    private int randomColor() {
        // Each channel is 0 to 199, which keeps colors away from the white background.
        return Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200));
    }

    public String getCode() {
        return code;
    }
}
