/*
 * Builds a large synthetic tiled mosaic and a single gradient test tile, then shows them in a
 * JavaFX window where buttons switch the display between the two or refresh it. Tiles are filled
 * in parallel on a fixed thread pool, and each task writes its own tile into the shared mosaic
 * with setTile. start() waits for the pool to finish before it records the tile count and hands
 * the mosaic to the display controller, so the window only opens once every tile task has run.
 * stop() releases the controller, which is why the controller is kept in a field.
 */
package view.postAcquisition.mosaic;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TestMosaicDisplayer extends Application {

    private static final int THREAD_NUMBER = 10;

    private int tileWidth = 2048;
    private int tileHeight = 2048;
    private int tileXNb = 40;
    private int tileYNb = 30;
    private double overlap = 0;

    private MyImageViewCtrl mosaicDisplayerCtrl;

    @Override
    public void start(Stage stage) throws Exception {
        // Size after overlap: each axis keeps full tiles minus the overlapped part of every inner
        // seam, e.g. 40 tiles of 2048 with overlap 0.1 gives 2048 × (40 − 3.9) = 73932.8,
        // truncated to 73932; with overlap 0 it is 2048 × 40 = 81920.
        int totalWidth = (int) (tileWidth * (tileXNb - overlap * (tileXNb - 1)));
        int totalHeight = (int) (tileHeight * (tileYNb - overlap * (tileYNb - 1)));

        System.out.println("Total size : " + totalWidth + " " + totalHeight);

        // The mosaic is given the same grid, tile sizes and overlap used below, plus the same
        // leading 1, 8 arguments that each tile image is created with.
        MosaicAlignedImage mosaic = new MosaicAlignedImage(1, 8, tileXNb, tileYNb, tileWidth, tileHeight, overlap, overlap, new ImageIndex());

        int tileNb = 0;
        AtomicInteger count = new AtomicInteger();
        AtomicInteger total = new AtomicInteger();
        // Core and maximum sizes are equal and the queue is unbounded, so all 1200 tile tasks are
        // queued without rejection and at most 10 run at once.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(THREAD_NUMBER, THREAD_NUMBER, 1000, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        long startCreate = System.currentTimeMillis();
        for (int j = 0; j < tileYNb; j++) {
            for (int i = 0; i < tileXNb; i++) {
                // Loop counters are copied into effectively final locals so the lambda can capture
                // them.
                final int curI = i;
                final int curJ = j;
                pool.execute(() -> {
                    try {
                        ImageIndex index = new ImageIndex();
                        MdaImage tile = new MdaImageImpl(tileWidth, tileHeight, 1, 8, index, null);
                        byte[] tileData = new byte[tileWidth * tileHeight];
                        // Shade depends only on i + j, so tiles on the same anti-diagonal match;
                        // the byte cast wraps, e.g. i + j = 10 gives 130, stored as −126.
                        byte value = (byte) ((curJ + curI) * 13);
                        for (int k = 0; k < tileWidth * tileHeight; k++) {
                            tileData[k] = value;
                        }
                        tile.setData(new ByteImageData(tileWidth, tileHeight, 8, tileData));
                        mosaic.setTile(tile, curI, curJ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println(count.incrementAndGet() + "/" + total.get());
                });
                // Counts submitted tiles (tileXNb × tileYNb = 1200); total is the shared counter
                // read by the progress lines.
                tileNb++;
                total.incrementAndGet();
            }
        }
        // shutdown lets queued tasks finish, and awaitTermination blocks start() until they have,
        // so setTileNb and display only see a fully filled mosaic.
        pool.shutdown();
        pool.awaitTermination(1000, TimeUnit.DAYS);
        mosaic.setTileNb(tileNb);
        System.out.println("Mosaic Creation : " + (System.currentTimeMillis() - startCreate));

        MdaImage simpleImage = new MdaImageImpl(tileWidth, tileHeight, 1, 8, new ImageIndex(), null);
        byte[] data = new byte[tileWidth * tileHeight];
        for (int pixel = 0; pixel < tileWidth * tileHeight; pixel++) {
            // Horizontal ramp plus a slow fractional vertical term, wrapped by the byte cast, e.g.
            // pixel 3 × 2048 + 100 gives 100 × 1.1 + 0.7 × 6244 / 2048 ≈ 112.13, stored as 112.
            data[pixel] = (byte) ((int) (((pixel % tileWidth) * 1.1) + (0.7 * pixel / tileWidth)));
        }
        // Black border of 10 pixels around the test image
        for (int j = 0; j < tileHeight; j++) {
            for (int i = 0; i < tileWidth; i++) {
                if (j < 10 || j > tileHeight - 10 || i < 10 || i > tileWidth - 10) {
                    data[i + j * tileWidth] = 0;
                }
            }
        }
        simpleImage.setData(new ByteImageData(tileWidth, tileHeight, 8, data));

        MyImageView mosaicDisplayer = new MyImageView();
        // View and controller are wired both ways before the first image is set.
        mosaicDisplayerCtrl = new MyImageViewCtrl(mosaicDisplayer, null, null);
        mosaicDisplayer.setCtrl(mosaicDisplayerCtrl);
        mosaicDisplayerCtrl.setImage(mosaic);

        Button mosaicBtn = new InscButton(I18N.createStringBinding(817));
        mosaicBtn.setOnAction(event -> {
            // The controller is emptied with noImage before the mosaic is set again; the image
            // button sets its image directly.
            mosaicDisplayerCtrl.noImage();
            mosaicDisplayerCtrl.setImage(mosaic);
        });
        Button imageBtn = new InscButton(I18N.createStringBinding(710));
        imageBtn.setOnAction(event -> {
            mosaicDisplayerCtrl.setImage(simpleImage);
        });
        Button pyramidBtn = new InscButton(I18N.createStringBinding(633));
        pyramidBtn.setOnAction(event -> {
            long start = startCreate;
            System.out.println("Reprocess Pyramid : " + (startCreate - start));
            mosaicDisplayerCtrl.refresh();
        });

        Pane mosaicContainer = new Pane(mosaicDisplayer);
        VBox.setVgrow(mosaicContainer, Priority.ALWAYS);
        // Binding the displayer's size to its container, which grows vertically in the VBox, makes
        // it follow window resizes.
        mosaicDisplayer.widthProperty().bind(mosaicContainer.widthProperty());
        mosaicDisplayer.heightProperty().bind(mosaicContainer.heightProperty());
        stage.setScene(new Scene(new VBox(new HBox(mosaicBtn, imageBtn, pyramidBtn), mosaicContainer)));
        stage.setWidth(800);
        stage.setHeight(850);
        stage.show();
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        mosaicDisplayerCtrl.clear();
    }

    public static void main(String[] args) {
        launch(args);
    }

}
