package com.syvizo.clean.common.fp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Fingerprint of a photo: the picture shrunk to 8x8 grey levels, passed through FDCT, and each of
 * the 64 coefficients written as '1' when above the mean of the 63 AC coefficients, else '0'.
 * Near-copies give strings that differ in few places.
 */
public class PHash {

    private static final int SIZE = 8;

    /**
     * Returns the 64-character bit string of the image file, or null when it cannot be decoded.
     */
    public static String hash(String path) {
        // Decoded whole: the cell means below average the picture.
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        // Each of the 8x8 cells takes the mean grey level of the pixels it covers.
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        src.recycle();
        double[][] grey = new double[SIZE][SIZE];
        for (int cy = 0; cy < SIZE; cy++) {
            for (int cx = 0; cx < SIZE; cx++) {
                double sum = 0;
                int n = 0;
                for (int y = cy * h / SIZE; y < (cy + 1) * h / SIZE; y++) {
                    for (int x = cx * w / SIZE; x < (cx + 1) * w / SIZE; x++) {
                        int c = pixels[y * w + x];
                        sum += 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
                        n++;
                    }
                }
                grey[cy][cx] = sum / n;
            }
        }
        return hash(grey);
    }

    private static String hash(double[][] grey) {
        double[][] coef = FDCT.fDctTransform(grey);
        double sum = 0;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                sum += coef[i][j];
            }
        }
        // The DC term only measures brightness, so it is left out of the mean.
        double mean = (sum - coef[0][0]) / (SIZE * SIZE - 1);
        StringBuilder bits = new StringBuilder(SIZE * SIZE);
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                bits.append(coef[i][j] > mean ? '1' : '0');
            }
        }
        return bits.toString();
    }

    /**
     * Number of places where two fingerprints of the same length differ.
     */
    public static int distance(String a, String b) {
        int d = 0;
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) != b.charAt(i)) {
                d++;
            }
        }
        return d;
    }
}
