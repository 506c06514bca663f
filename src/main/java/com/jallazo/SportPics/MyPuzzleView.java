/*
 * Loads four JPEG pieces for the current level from the app assets and draws them as a 2x2 grid
 * centred in the view. initialize() fills the bitmap array. onDraw then takes the view size and
 * the first piece's size, derives one scale factor and one matrix per piece, and shifts the canvas
 * so the grid is centred. initialize must run before the first draw, because onDraw reads
 * bitmap[0]'s dimensions.
 */
package com.jallazo.SportPics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;

import com.fensalia.quizlib.views.AbstractPuzzleView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyPuzzleView extends AbstractPuzzleView {

    public MyPuzzleView(Context context) {
        super(context);
    }

    public MyPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Bitmap[] bitmap;
    private Matrix[] matrix;
    private float width, height;
    private float scale;
    private Matrix plusMatrix;
    /**
     * Gap between pieces, in unscaled image pixels, because the matrices translate before they
     * scale.
     */
    private static float MARGIN = 15;
    boolean isInitialized = false;


    @Override
    public void clear() {

    }

    @Override
    public void initialize() {

        tipOn = false;

        bitmap = new Bitmap[4];

        InputStream is = null;
        // Asset path is images/pic_<level>_<n>.jpg with n from 1 to 4. On an IOException the slot
        // stays null and the error is only printed.
        try {
            is = getResources().getAssets().open("images" + File.separator + "pic_" + currentLevel.getNumber() + "_" + 1 + ".jpg");
            bitmap[0] = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        is = null;
        try {
            is = getResources().getAssets().open("images" + File.separator + "pic_" + currentLevel.getNumber() + "_" + 2 + ".jpg");
            bitmap[1] = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            is = getResources().getAssets().open("images" + File.separator + "pic_" + currentLevel.getNumber() + "_" + 3 + ".jpg");
            bitmap[2] = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        is = null;
        try {
            is = getResources().getAssets().open("images" + File.separator + "pic_" + currentLevel.getNumber() + "_" + 4 + ".jpg");
            bitmap[3] = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInitialized) {
            width = getWidth();
            height = getHeight();

            Log.i("Sides", "W " + width + ": H" + height);

            // Fit a 2x2 grid of pieces (with a margin between them) into the view
            float scaleH = height / (bitmap[0].getHeight() * 2 + MARGIN);
            // The smaller of the two factors is kept so the grid fits on both axes. For example,
            // with a 1000x800 view and 300x200 pieces, scaleH is 800/415 ≈ 1.93 and scaleW is
            // 1000/615 ≈ 1.63, so 1.63 is used.
            float scaleW = width / (bitmap[0].getWidth() * 2 + MARGIN);
            if (scaleH > scaleW) {
                scaleH = scaleW;
            }

            scale = scaleH;

            Log.i("Scale", "S " + scale);

            matrix = new Matrix[4];

            matrix[0] = new Matrix();
            matrix[0].reset();
            // Each matrix applies postScale last, so the translations before it and the margin are
            // scaled along with the image.
            matrix[0].postScale(scale, scale);

            matrix[1] = new Matrix();
            matrix[1].reset();
            // Piece 1 sits below piece 0, piece 2 to its right and piece 3 diagonally. Every
            // offset uses bitmap[0]'s size, so the layout assumes all four pieces share that size.
            matrix[1].postTranslate(0, bitmap[0].getHeight() + MARGIN);
            matrix[1].postScale(scale, scale);

            matrix[2] = new Matrix();
            matrix[2].reset();
            matrix[2].postTranslate(bitmap[0].getWidth() + MARGIN, 0);
            matrix[2].postScale(scale, scale);

            matrix[3] = new Matrix();
            matrix[3].reset();
            matrix[3].postTranslate(bitmap[0].getWidth() + MARGIN, bitmap[0].getHeight() + MARGIN);
            matrix[3].postScale(scale, scale);

        }

        // Moves the origin by half the unused space on each axis. In the example above, the scaled
        // grid is about 1000x675, giving offsets of about 0 and 62.5.
        canvas.translate(width / 2 - ((bitmap[0].getWidth() * 2 + MARGIN) * scale) / 2, height / 2 - ((bitmap[0].getHeight() * 2 + MARGIN) * scale) / 2);

        canvas.drawBitmap(bitmap[0], matrix[0], null);
        canvas.drawBitmap(bitmap[1], matrix[1], null);
        canvas.drawBitmap(bitmap[2], matrix[2], null);
        canvas.drawBitmap(bitmap[3], matrix[3], null);

    }
}
