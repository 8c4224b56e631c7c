package com.printer.sdk.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.printer.bluetooth.android.PrinterType;

/**
 * Draws text and images onto a white bitmap as wide as the printer's paper; the image handed back
 * is cut below the lowest thing drawn.
 */
public class PrintGraphics {
    private static final int MAX_HEIGHT = 1024;
    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint paint = new Paint();
    /**
     * Starts at 1 so getCanvasImage never asks for a zero height, which createBitmap rejects.
     */
    private int bottom = 1;

    public void init(PrinterType printerType) {
        bitmap = Bitmap.createBitmap(printerType.getPaperWidth(), MAX_HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    /**
     * A full-width (Chinese) character is as wide as the text size.
     */
    public float getCharacterWidth(int textSize) {
        return textSize;
    }

    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
    }

    public void drawText(float x, float y, String text) {
        canvas.drawText(text, x, y, paint);
        // y is the baseline, and descent adds what hangs below it: y 30 with descent 6.2 marks row
        // 37.
        bottom = Math.max(bottom, (int) Math.ceil(y + paint.descent()));
    }

    public void drawImage(float x, float y, Bitmap image) {
        canvas.drawBitmap(image, x, y, paint);
        bottom = Math.max(bottom, (int) Math.ceil(y) + image.getHeight());
    }

    public Bitmap getCanvasImage() {
        // Anything drawn below MAX_HEIGHT was clipped, so the cut never goes past it. init must
        // run first.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), Math.min(bottom, MAX_HEIGHT));
    }
}
