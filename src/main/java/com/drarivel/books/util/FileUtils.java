/*
 * File-system helpers that sum file sizes under a directory tree, delete a tree bottom-up, and
 * turn a byte count into two-decimal text in the largest fitting unit. getFormattedSize feeds the
 * size sum straight into the formatter.
 */
package com.drarivel.books.util;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {

    /**
     * Recurses into subdirectories and adds the lengths of regular files only. A path that cannot
     * be listed makes the loop throw; the catch then returns the sum reached so far, which is 0
     * for a plain file.
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + getFileSize(files[i]);
                } else {
                    size = size + files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Children are deleted first with isDeleteRootPath true, so each directory is empty before its
     * own delete. With false, the root stays but everything inside it is removed.
     */
    public static void deleteRecursive(String path, boolean isDeleteRootPath) {
        if (TextUtils.isEmpty(path)) return;

        try {
            File file = new File(path);
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i].getAbsolutePath(), true);
                }
            }
            if (isDeleteRootPath) {
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.listFiles().length == 0) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatSize(double unit_byte) {
        // format byte size
        String sizeText;
        double kb = unit_byte / 1024;
        // Each step divides by 1024 and stops at the first unit under 1.0. For example, 1536 bytes
        // gives kb 1.5, shown as 1.50KB; below 1024 bytes the raw double is printed, as in
        // 512.0Byte.
        if (kb < 1.0) {
            sizeText = unit_byte + "Byte";
        } else {
            double mb = kb / 1024;
            if (mb < 1.0) {
                // Going through Double.toString keeps the short decimal form, so HALF_UP rounding
                // works on the printed digits.
                sizeText = new BigDecimal(Double.toString(kb)).setScale(2,
                        BigDecimal.ROUND_HALF_UP).toPlainString()
                        + "KB";
            } else {
                double gb = mb / 1024;
                if (gb < 1.0) {
                    sizeText = new BigDecimal(Double.toString(mb)).setScale(2,
                            BigDecimal.ROUND_HALF_UP).toPlainString()
                            + "MB";
                } else {
                    double tb = gb / 1024;
                    if (tb < 1.0) {
                        sizeText = new BigDecimal(Double.toString(gb)).setScale(2,
                                BigDecimal.ROUND_HALF_UP).toPlainString()
                                + "GB";
                    } else {
                        // Here the BigDecimal is built directly from the double, unlike in the
                        // other branches.
                        sizeText = new BigDecimal(tb).setScale(2,
                                BigDecimal.ROUND_HALF_UP).toPlainString()
                                + "TB";
                    }
                }
            }
        }
        return sizeText;
    }

    public static String getFormattedSize(File file) {
        return formatSize(getFileSize(file));
    }
}
