/*
 * Shows frames from an OpenGL drawable on a JavaFX Canvas through the recorder interface. Each
 * screenshot call reads the frame's pixels as RGB bytes, stores them as an image with its size,
 * then calls refresh to paint that image scaled onto the canvas. The img, width and height fields
 * are shared, so refresh draws the latest screenshot, or clears the canvas if none exists yet.
 */
package test.clearvolume;

import clearvolume.renderer.cleargl.recorder.VideoRecorderInterface;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLAutoDrawable;

import java.nio.ByteBuffer;

import javafx.scene.canvas.Canvas;
import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import utils.Utilities;

/**
 * Draws rendered frames onto a JavaFX canvas instead of recording them.
 */
public class VideoRecorderFxCanvas implements VideoRecorderInterface {

    private final Canvas targetCanvas;
    /**
     * Stays null until the first successful screenshot; refresh clears the canvas in that case.
     */
    private Image img;
    private int width;
    private int height;

    /**
     * Instantiate
     *
     * @param targetCanvas canvas to draw images to
     */
    public VideoRecorderFxCanvas(Canvas targetCanvas) {
        this.targetCanvas = targetCanvas;

    }

    @Override
    public void toggleActive() {

    }

    @Override
    public void setTargetFrameRate(double pTargetFrameRate) {

    }

    @Override
    public void setActive(boolean pActive) {

    }

    @Override
    public boolean screenshot(GLAutoDrawable pDrawable, boolean pAsynchronous) {
        try {

            // Both sizes are rounded up to a multiple of 4, e.g. 801 becomes 804, so each RGB row
            // of width*3 bytes matches OpenGL's default 4-byte row alignment.
            width = pDrawable.getSurfaceWidth();
            height = pDrawable.getSurfaceHeight();
            if (width % 4 != 0) {
                width += 4 - (width % 4);
            }
            if (height % 4 != 0) {
                height += 4 - (height % 4);
            }

            byte[] rgb = new byte[width * height * 3];
            ByteBuffer bufferRgb = ByteBuffer.wrap(rgb);

            GL gl = pDrawable.getGL();

            // Fills rows bottom-up, which is why refresh flips the canvas.
            gl.glReadPixels(0, 0, width, height, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, bufferRgb);

            img = new WritableImage(width, height);
            PixelWriter writer = ((WritableImage) img).getPixelWriter();
            PixelFormat<ByteBuffer> pixelFormat = PixelFormat.getByteRgbInstance();
            writer.setPixels(0, 0, width, height, pixelFormat, rgb, 0, width * 3);

            refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true even when an exception was caught and only printed.
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public double getTargetFrameRate() {
        return 1;
    }

    public void refresh() {
        Utilities.runSafe(() -> {
            if (img == null) {
                targetCanvas.getGraphicsContext2D().clearRect(0, 0, targetCanvas.getWidth(), targetCanvas.getHeight());
            } else {
                // OpenGL rows start at the bottom, so flip the canvas vertically
                targetCanvas.setScaleY(-1);
                // The smaller ratio fits the image inside the canvas, keeping its aspect. For
                // example, an 800x400 image on a 400x300 canvas gives ratio 0.5, w 400, h 200 and
                // y 100.
                double xRatio = targetCanvas.getWidth() / width;
                double yRatio = targetCanvas.getHeight() / height;
                double ratio = Math.min(xRatio, yRatio);
                int x = 0;
                double h = height * ratio;
                // The image is anchored at x 0 and at the bottom in canvas coordinates.
                double y = targetCanvas.getHeight() - h;
                double w = width * ratio;
                targetCanvas.getGraphicsContext2D().drawImage(
                        img,
                        x,
                        y,
                        w,
                        h);
                // Clears the strips left, above, right and below the drawn image.
                if (y != 0.0 || w != targetCanvas.getWidth() || h != targetCanvas.getHeight()) {
                    targetCanvas.getGraphicsContext2D().clearRect(0, 0, x, targetCanvas.getHeight());
                    targetCanvas.getGraphicsContext2D().clearRect(x, 0, w, y);
                    targetCanvas.getGraphicsContext2D().clearRect(x + w, 0, targetCanvas.getWidth() - x - w, targetCanvas.getHeight());
                    targetCanvas.getGraphicsContext2D().clearRect(x, y + h, w, targetCanvas.getHeight() - y - h);
                }
            }
        });
    }
}
