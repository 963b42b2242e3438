/*
 * Provides two bitmap helpers: one crops a bitmap to the smallest rectangle holding every nonzero
 * pixel, and the other copies the pixels of a GL surface into a new ARGB_8888 Bitmap. The crop
 * scans the pixel array from each side in turn. Each later scan starts from bounds found by an
 * earlier one, so the four scans must run in this order. The GL copy returns null if reading
 * pixels raises GLException.
 */
package ir.drararia.photoeditor.tools;

import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BitmapUtil {

    /**
     * A pixel counts as empty only when its whole ARGB int is 0, and if no pixel is nonzero the
     * bounds stay at the full source. Example: in a 4x3 bitmap whose only nonzero pixel is at
     * (2,1), the scans give startX 2, startY 1, endX 3 and endY 2, which is a 1x1 crop.
     */
    public static Bitmap removeTransparency(Bitmap source) {
        int startX = 0;
        int startY = 0;
        int endX = source.getWidth();
        int endY = source.getHeight();
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        // Column-by-column scan where the first column holding a nonzero pixel becomes the left
        // edge; setting i and j past their limits ends both loops at once.
        for (int i = 0; i < source.getWidth(); i++) {
            for (int j = 0; j < source.getHeight(); j++) {
                if (pixels[i + j * source.getWidth()] != 0) {
                    startX = i;
                    i = source.getWidth();
                    j = source.getHeight();
                }
            }
        }

        // Starts at startX because every column to its left is already known to be empty.
        for (int j = 0; j < source.getHeight(); j++) {
            for (int i = startX; i < source.getWidth(); i++) {
                if (pixels[i + j * source.getWidth()] != 0) {
                    startY = j;
                    j = source.getHeight();
                    i = source.getWidth();
                }
            }
        }

        // Scans from the right edge and only down to startY, since no nonzero pixel lies above
        // startY; endX is exclusive, hence i + 1.
        for (int i = source.getWidth() - 1; i >= startX; i--) {
            for (int j = source.getHeight() - 1; j >= startY; j--) {
                if (pixels[i + j * source.getWidth()] != 0) {
                    endX = i + 1;
                    i = -1;
                    j = -1;
                }
            }
        }

        for (int j = source.getHeight() - 1; j >= startY; j--) {
            for (int i = source.getWidth() - 1; i >= startX; i--) {
                if (pixels[i + j * source.getWidth()] != 0) {
                    endY = j + 1;
                    j = -1;
                    i = -1;
                }
            }
        }

        Bitmap newBmp = Bitmap.createBitmap(source, startX, startY, endX - startX, endY - startY);
        return newBmp;
    }

    static Bitmap createBitmapFromGLSurface(GLSurfaceView view, GL10 gl) throws OutOfMemoryError {

        // Two buffers are needed because rows are written to mirrored positions; flipping in place
        // would overwrite rows that have not yet been read.
        int bitmapBuffer[] = new int[view.getWidth() * view.getHeight()];
        int bitmapSource[] = new int[view.getWidth() * view.getHeight()];

        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);

        try {
            // glReadPixels returns rows starting from the bottom of the surface, so buffer row i
            // belongs at bitmap row height - 1 - i; for a height of 4, row 0 goes to row 3.
            gl.glReadPixels(0, 0, view.getWidth(), view.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

            // Flip rows vertically and swap red and blue channels to get ARGB pixels
            int offset1, offset2;
            for (int i = 0; i < view.getHeight(); i++) {
                offset1 = i * view.getWidth();
                offset2 = (view.getHeight() - i - 1) * view.getWidth();
                for (int j = 0; j < view.getWidth(); j++) {
                    int texturePixel = bitmapBuffer[offset1 + j];
                    // Example: 0xFF0000FF gives a blue value of 0x00 and a red value of
                    // 0x00FF0000, so pixel becomes 0xFFFF0000; alpha and green stay in place while
                    // the low byte and the third byte trade places.
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    bitmapSource[offset2 + j] = pixel;
                }
            }
        } catch (GLException e) {
            // A failed GL read yields null rather than a partial bitmap, so callers must check the
            // result.
            return null;
        }

        return Bitmap.createBitmap(bitmapSource, view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
