/*
 * Applies a stack blur to a bitmap in two separable passes: the horizontal pass blurs each row and
 * stores red, green and blue in separate arrays, then the vertical pass blurs those arrays column
 * by column and writes packed pixels back, keeping each pixel's alpha bits. Each pass keeps a ring
 * buffer of the 2r+1 samples around the current position plus running incoming and outgoing sums,
 * so moving one pixel adds one sample and drops one instead of re-summing the window. Division by
 * the weight total goes through a precomputed lookup table.
 */
package com.l99.widget.blur;

import android.graphics.Bitmap;

public class StackBlur {

	// Blurs the bitmap with a horizontal pass followed by a vertical pass;
	// returns null when the radius is below 1.
	public static Bitmap blur(Bitmap source, int radius, boolean reuseSource) {
		Bitmap bitmap;
		// With reuseSource the given bitmap is overwritten in place; otherwise a mutable copy is
		// blurred and returned.
		if(reuseSource) {
			bitmap = source;
		} else {
			bitmap = source.copy(source.getConfig(), true);
		}

		if(radius < 1) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = width * height;
		int[] pixels = new int[size];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int maxX = width - 1;
		int maxY = height - 1;
		// Window width: radius 2 gives 5 samples.
		int div = radius + radius + 1;
		int[] red = new int[size];
		int[] green = new int[size];
		int[] blue = new int[size];
		int[] limits = new int[Math.max(width, height)];
		int halfDiv = div + 1 >> 1;
		// halfDiv equals radius+1, and its square is the sum of the triangular weights; for radius
		// 2 the weights 1,2,3,2,1 add up to 9 = 3*3.
		int divSum = halfDiv * halfDiv;
		// Covers every weighted sum of values 0..255, so divTable[sum] is the channel average;
		// all-255 input at radius 2 sums to 2295, which maps to 255.
		int tableSize = 256 * divSum;
		int[] divTable = new int[tableSize];

		for(int n = 0; n < tableSize; ++n) {
			divTable[n] = n / divSum;
		}

		int[][] stack = new int[div][3];
		int radiusPlusOne = radius + 1;
		int index = 0;
		int rowOffset = 0;

		// horizontal pass
		for(int y = 0; y < height; ++y) {
			int redSum = 0;
			int greenSum = 0;
			int blueSum = 0;
			int redIn = 0;
			int greenIn = 0;
			int blueIn = 0;
			int redOut = 0;
			int greenOut = 0;
			int blueOut = 0;

			for(int i = -radius; i <= radius; ++i) {
				// Positions left of column 0 are clamped to 0, so the edge pixel is repeated to
				// fill the window.
				int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + index];
				int[] entry = stack[i + radius];
				entry[0] = (pixel & 0xff0000) >> 16;
				entry[1] = (pixel & 0xff00) >> 8;
				entry[2] = pixel & 0xff;
				int weight = radiusPlusOne - Math.abs(i);
				redSum += entry[0] * weight;
				greenSum += entry[1] * weight;
				blueSum += weight * entry[2];
				// Samples right of the center form the incoming half, the center and left samples
				// the outgoing half.
				if(i > 0) {
					redIn += entry[0];
					greenIn += entry[1];
					blueIn += entry[2];
				} else {
					redOut += entry[0];
					greenOut += entry[1];
					blueOut += entry[2];
				}
			}

			int stackPointer = radius;
			for(int x = 0; x < width; ++x) {
				if(redSum < divTable.length) {
					red[index] = divTable[redSum];
				} else {
					redSum = divTable.length - 1;
					red[index] = divTable[redSum];
				}
				if(greenSum < divTable.length) {
					green[index] = divTable[greenSum];
				} else {
					greenSum = divTable.length - 1;
					green[index] = divTable[greenSum];
				}
				if(blueSum < divTable.length) {
					blue[index] = divTable[blueSum];
				} else {
					blueSum = divTable.length - 1;
					blue[index] = divTable[blueSum];
				}

				redSum -= redOut;
				greenSum -= greenOut;
				blueSum -= blueOut;
				// Slot of the sample leaving the window; adding div keeps the modulo non-negative.
				int[] entry = stack[(stackPointer - radius + div) % div];
				redOut -= entry[0];
				greenOut -= entry[1];
				blueOut -= entry[2];
				if(y == 0) {
					// The clamped incoming column is the same for every row, so it is computed
					// only on row 0 and reused.
					limits[x] = Math.min(x + radius + 1, maxX);
				}

				int pixel = pixels[rowOffset + limits[x]];
				entry[0] = (pixel & 0xff0000) >> 16;
				entry[1] = (pixel & 0xff00) >> 8;
				entry[2] = pixel & 0xff;
				redIn += entry[0];
				greenIn += entry[1];
				blueIn += entry[2];
				redSum += redIn;
				greenSum += greenIn;
				blueSum += blueIn;
				// After advancing, the new center moves from the incoming sums to the outgoing
				// ones.
				stackPointer = (stackPointer + 1) % div;
				entry = stack[stackPointer % div];
				redOut += entry[0];
				greenOut += entry[1];
				blueOut += entry[2];
				redIn -= entry[0];
				greenIn -= entry[1];
				blueIn -= entry[2];
				++index;
			}

			rowOffset += width;
		}

		// vertical pass
		for(int x = 0; x < width; ++x) {
			int i = -radius;
			int offset = i * width;
			int redSum = 0;
			int greenSum = 0;
			int blueSum = 0;
			int redIn = 0;
			int greenIn = 0;
			int blueIn = 0;
			int redOut = 0;
			int greenOut = 0;
			int blueOut = 0;

			for(; i <= radius; ++i) {
				// Rows above the top give a negative offset, clamped to row 0.
				int position = Math.max(0, offset) + x;
				int[] entry = stack[i + radius];
				entry[0] = red[position];
				entry[1] = green[position];
				entry[2] = blue[position];
				int weight = radiusPlusOne - Math.abs(i);
				redSum += red[position] * weight;
				greenSum += green[position] * weight;
				blueSum += weight * blue[position];
				if(i > 0) {
					redIn += entry[0];
					greenIn += entry[1];
					blueIn += entry[2];
				} else {
					redOut += entry[0];
					greenOut += entry[1];
					blueOut += entry[2];
				}

				// Offset stops advancing at the last row, so a short image repeats its bottom row:
				// height 3 with radius 4 reads rows 0,0,0,0,0,1,2,2,2.
				if(i < maxY) {
					offset += width;
				}
			}

			int target = x;
			int stackPointer = radius;
			for(int y = 0; y < height; ++y) {
				// The mask keeps the original alpha byte and the three averaged channels are ORed
				// into the lower bytes.
				pixels[target] = ~0xffffff & pixels[target] | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
				redSum -= redOut;
				greenSum -= greenOut;
				blueSum -= blueOut;
				int[] entry = stack[(stackPointer - radius + div) % div];
				redOut -= entry[0];
				greenOut -= entry[1];
				blueOut -= entry[2];
				if(x == 0) {
					// Stores the row offset of the incoming row y+radius+1, clamped to the last
					// row, reused for every column.
					limits[y] = Math.min(y + radiusPlusOne, maxY) * width;
				}

				int position = limits[y] + x;
				entry[0] = red[position];
				entry[1] = green[position];
				entry[2] = blue[position];
				redIn += entry[0];
				greenIn += entry[1];
				blueIn += entry[2];
				redSum += redIn;
				greenSum += greenIn;
				blueSum += blueIn;
				stackPointer = (stackPointer + 1) % div;
				entry = stack[stackPointer];
				redOut += entry[0];
				greenOut += entry[1];
				blueOut += entry[2];
				redIn -= entry[0];
				greenIn -= entry[1];
				blueIn -= entry[2];
				target += width;
			}
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
