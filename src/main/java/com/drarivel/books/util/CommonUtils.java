/*
 * Static helpers built on the application context and main handler from BaseApplication. They
 * cover dp-to-pixel conversion, view inflation, a reused toast, regex checks for phone, password
 * and ID-number input, a six-digit random code, HTML loading into a WebView and date-time parsing.
 * The only state is the cached Toast.
 */
package com.drarivel.books.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarivel.books.application.BaseApplication;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Created once with the first caller's context and reused, so a new message replaces the text
     * of the current toast instead of queuing another one.
     */
    private static Toast toast;
    public static Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    public static Handler getAppHandler() {
        return BaseApplication.getMainHandler();
    }

    public static int dpToPx(float dp) {
        final float scale = getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (int) (dp * scale + 0.5f);
    }

    public static View inflateView(int viewResId) {
        return View.inflate(getAppContext(), viewResId, null);
    }

    public static void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context,"", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    public static boolean isValidPhone(String phone) {
        boolean valid = false;
        if (!TextUtils.isEmpty(phone)) {
            // Accepts eleven digits: a leading 1, a second digit from 0, 3, 4, 5, 7 or 8, then
            // nine more digits. Null or empty input returns false.
            String re = "^1[034578][0-9]{9}$";
            Pattern p = Pattern.compile(re);
            Matcher m = p.matcher(phone);
            valid = m.matches();
        }
        return valid;
    }

    public static boolean isValidPassword(String password) {
        boolean valid = false;

        // The 6 to 20 length check runs first, then the regex allows only ASCII letters and
        // digits. For example, abc12 fails on length and abc123! fails on the regex.
        if (!TextUtils.isEmpty(password) && password.length() >= 6
                && password.length() <= 20) {
            String re = "^[0-9a-zA-Z]*$";
            Pattern p = Pattern.compile(re);
            Matcher m = p.matcher(password);
            valid = m.matches();
        }

        return valid;
    }

    public static boolean isValidIdCard(String idcard) {
        boolean valid = false;

        if (!TextUtils.isEmpty(idcard)) {
            // Accepts eighteen characters: seventeen digits, then a digit or x/X. No checksum or
            // embedded date is checked.
            String re = "^[0-9]{17}[0-9xX]$";
            Pattern p = Pattern.compile(re);
            Matcher m = p.matcher(idcard);
            valid = m.matches();
        }

        return valid;
    }

    public static String generateRandomCode() {
        // 1.随机6位验证码
        Random rand = new SecureRandom();
        int randNum;
        StringBuffer sRand = new StringBuffer();

        for (int i = 0; i < 6; i++) {
            // nextInt(10) yields 0 to 9 and each digit is appended as text, so leading zeros are
            // kept, as in 042917.
            randNum = rand.nextInt(10);
            sRand.append(randNum + "");
        }
        return sRand.toString();
    }

    public static void loadHtml(WebView webView, String data){
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // JavaScript stays off, so scripts inside the HTML do not run.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the device's default time zone. Text that does not parse
     * returns 0 after the stack trace is printed.
     */
    public static long parseDateTime(String date) {
        long time = 0L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            time = format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
