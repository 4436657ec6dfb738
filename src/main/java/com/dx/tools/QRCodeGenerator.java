/*
 * Turns text into a QR code image of the requested pixel size using ZXing's writer. An encoding
 * failure is handed to ExceptionHandler and answered with a blank image of the same size rather
 * than an exception.
 */
package com.dx.tools;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.Image;

public class QRCodeGenerator {
    public static Image generate(String text, int width, int height) {
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height);
            return MatrixToImageWriter.toBufferedImage(matrix);
        } catch (WriterException e) {
            ExceptionHandler.handle(e);

            return GuiUtil.createEmptyImage(width, height);
        }
    }
}
