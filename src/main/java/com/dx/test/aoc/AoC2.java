/*
 * Reads box sizes written as LxWxH, one per line, from a text file and adds up a ribbon length for
 * each box. Each non-blank line becomes a Box, whose constructor parses the three integers;
 * getArea and getRibbonLength derive values from those integers. As a check, main first prints the
 * ribbon length for a 2x3x4 box, which the trace in getRibbonLength gives as 34.
 */
package com.dx.test.aoc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class AoC2 {
    public static void main(String[] args) {
        try {
            System.out.println(new Box("2x3x4").getRibbonLength());
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("c:\\tmp\\adventofcode-2-1.txt")));
            String line;
            int ribbonSum = 0;
            int area = 0;
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
                // Blank lines are skipped, but any other line must parse. A malformed line throws
                // an unchecked exception that the IOException handler does not catch.
                if (line.trim().length() > 0) {
                    Box box = new Box(line);
                    area += box.getArea();
                    ribbonSum += box.getRibbonLength();
                }
            }
            System.out.println(ribbonSum);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static class Box {
        private Box(String dimensions) {
            // Lines are not trimmed, so a trailing space ends up in the last token and
            // Integer.valueOf rejects it. Fewer than three tokens throws NoSuchElementException,
            // and extra tokens are ignored.
            StringTokenizer tokenizer = new StringTokenizer(dimensions, "x");
            this.length = Integer.valueOf(tokenizer.nextToken());
            this.width = Integer.valueOf(tokenizer.nextToken());
            this.height = Integer.valueOf(tokenizer.nextToken());
        }

        int length, width, height;

        public int getArea() {
            int side1 = length * width;
            int side2 = width * height;
            int side3 = height * length;
            // For example, 2x3x4 gives faces 6, 12 and 8, so the result is 2*6+2*12+2*8 plus the
            // smallest face 6, which is 58.
            int additional = Math.min(side1, side2);
            additional = Math.min(side3, additional);
            return side1 * 2 + side2 * 2 + side3 * 2 + additional;
        }

        public int getRibbonLength() {
            int side1 = 0;
            int side2 = 0;
            // The largest dimension is left out, and the other two form the smallest perimeter.
            // For 2x3x4 the maximum 4 matches neither length nor width, so side1=2 and side2=3,
            // giving 2+2+3+3 plus the volume 24, which is 34. Ties do no harm because equal values
            // can be swapped.
            int side3 = Math.max(length, width);
            side3 = Math.max(height, side3);
            if (side3 == length) {
                side1 = width;
                side2 = height;
            } else if (side3 == width) {
                side1 = length;
                side2 = height;
            } else {
                side1 = length;
                side2 = width;
            }
            return side1 + side1 + side2 + side2 + length*width*height;
        }

        @Override
        public String toString() {
            return String.format("%dx%dx%d", this.length, this.width, this.height);
        }
    }

}
