/*
 * Blurs a bitmap with a triangular kernel and returns the blurred mutable copy, leaving the input
 * bitmap unchanged. For radius r each pixel becomes a weighted mean over 2r+1 neighbours, with
 * weight r+1 at the centre falling by one per step to 1 at the ends; the weights add up to
 * (r+1)^2, so a lookup table does the division. A row pass writes red, green and blue into
 * separate arrays, and a column pass reads those arrays and writes the result over the pixels'
 * colour bits. Neighbours beyond an edge repeat the edge pixel.
 */
package com.obnotra.screenshotcapture.edit;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class SCREENTOUCH_BitmapUtils {
    // Stack blur: a horizontal pass into separate channel arrays, then a vertical pass
    // written back into the pixels while keeping their alpha.
    public static Bitmap blurify(Bitmap sentBitmap, int radius) {
        // The copy is made before the radius check, so it exists even when the method returns
        // null.
        Bitmap copy = sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            // A radius below 1 yields null rather than an unblurred copy.
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int div = radius + radius + 1;
        int[] red = new int[pixelCount];
        int[] green = new int[pixelCount];
        int[] blue = new int[pixelCount];
        // Shared by both passes, hence sized to the larger dimension: the row pass stores clamped
        // column indices, and the column pass stores clamped row offsets already multiplied by
        // width.
        int[] vMin = new int[Math.max(width, height)];
        // divSum is r+1, so divSumSquared equals the kernel's total weight; for r = 2 the weights
        // are 1,2,3,2,1, summing to 9, and the table has 9*256 = 2304 entries.
        int divSum = (div + 1) >> 1;
        int divSumSquared = divSum * divSum;
        int tableSize = divSumSquared * 256;
        int[] divTable = new int[tableSize];
        for (int index = 0; index < tableSize; index++) {
            // Each entry holds index divided by the total weight; the largest weighted sum, 255
            // times the weight, stays within the table.
            divTable[index] = index / divSumSquared;
        }
        // Ring buffer of 2r+1 entries, each holding one pixel's red, green and blue, covering the
        // current window.
        int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
        int radiusPlusOne = radius + 1;
        int yIndex = 0;
        int yWidth = 0;

        for (int y = 0; y < height; y++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            // Primes the window for column 0: negative offsets clamp to column 0, and the centre
            // plus the left half go into the out sums while the right half goes into the in sums.
            for (int offset = -radius; offset <= radius; offset++) {
                int pixel = pixels[yIndex + Math.min(widthMax, Math.max(offset, 0))];
                int[] entry = stack[offset + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                // The running sums are already weighted, so one table lookup gives the averaged
                // channel.
                red[yIndex] = divTable[redSum];
                green[yIndex] = divTable[greenSum];
                blue[yIndex] = divTable[blueSum];
                // Subtracting the out sum lowers every left-side weight by one; the oldest entry
                // then leaves and its slot is refilled with the pixel r+1 columns ahead, clamped
                // to the last column.
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (y == 0) {
                    // Column indices are the same for every row, so they are filled only on the
                    // first row.
                    vMin[x] = Math.min(x + radius + 1, widthMax);
                }
                int pixel = pixels[yWidth + vMin[x]];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                // Adding the in sum, which now includes the new pixel, raises every right-side
                // weight by one.
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                // Advancing the pointer moves the next entry across from the in side to the out
                // side, keeping both sums matched to the window.
                stackPointer = (stackPointer + 1) % div;
                int[] next = stack[stackPointer % div];
                redOutSum += next[0];
                greenOutSum += next[1];
                blueOutSum += next[2];
                redInSum -= next[0];
                greenInSum -= next[1];
                blueInSum -= next[2];
                yIndex++;
            }
            yWidth += width;
        }

        for (int x = 0; x < width; x++) {
            int offset = -radius;
            // Starts r rows above the top; Math.max(0, yPosition) below clamps those rows to row
            // 0.
            int yPosition = offset * width;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            for (; offset <= radius; offset++) {
                int index = Math.max(0, yPosition) + x;
                int[] entry = stack[offset + radius];
                entry[0] = red[index];
                entry[1] = green[index];
                entry[2] = blue[index];
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += red[index] * weight;
                greenSum += green[index] * weight;
                blueSum += blue[index] * weight;
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                // Stops advancing at the last row so offsets past the bottom reread it; with
                // height 2 and r = 2, offsets -2 to 0 read row 0 and offsets 1 and 2 read row 1.
                if (offset < heightMax) {
                    yPosition += width;
                }
            }
            int stackPointer = radius;
            int index = x;
            for (int y = 0; y < height; y++) {
                // Keeps the alpha byte of the original pixel and replaces only red, green and
                // blue.
                pixels[index] = pixels[index] & ~0xffffff | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (x == 0) {
                    // Row offsets are the same for every column, so they are filled only for
                    // column 0.
                    vMin[y] = Math.min(y + radiusPlusOne, heightMax) * width;
                }
                int source = vMin[y] + x;
                entry[0] = red[source];
                entry[1] = green[source];
                entry[2] = blue[source];
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                int[] next = stack[stackPointer];
                redOutSum += next[0];
                greenOutSum += next[1];
                blueOutSum += next[2];
                redInSum -= next[0];
                greenInSum -= next[1];
                blueInSum -= next[2];
                index += width;
            }
        }
        // Written into the copy, which was created mutable so setPixels is allowed.
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }
}
