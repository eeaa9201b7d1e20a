/*
 * Feeds the tweezer chart whenever the displayed image changes: each source image is read as a
 * table with one measurement per row, turned into time, X, Y and sum arrays, and passed to the
 * view. A multi-channel image gives one series per source image; any other non-null image gives a
 * single series at index 0. A null image leaves the chart as it was.
 */
package view.configuration.camera;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

public class TweezerChartCtrl extends ImageDisplayerBaseCtrl {

    /**
     * Column layout of a measurement row: timestamp, X, Y, then the value plotted as sum; four
     * columns in all.
     */
    public static final int VALUE_TIMESTAMP_INDEX = 0;
    public static final int VALUE_X_INDEX = 1;
    public static final int VALUE_Y_INDEX = 2;
    public static final int VALUE_Z_INDEX = 3;
    public static final int VALUE_PER_MEASURE = 4;

    private TweezerChart view;

    public TweezerChartCtrl(TweezerChart view) {
        this.view = view;
    }


    @Override
    protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
        super.onImageChanged(camera, oldImage, newImage);
        // The series count is set before processing, so setChartData finds a dataset for every
        // index.
        if (newImage instanceof MultiChannelImage) {
            view.setSeriesNumber(newImage.getSrcImagesSize());
            int idx = 0;
            for (MdaImage image : newImage.getSrcImages()) {
                process(image, idx);
                idx++;
            }
        } else if (newImage != null) {
            view.setSeriesNumber(1);
            process(newImage, 0);
        }
    }

    private void process(MdaImage image, int idx) {
        String camera = MMTags.getCamera(image.getTags());
        ImageData data = image.getData();
        // Each row of the image data is one measurement.
        int measureNb = data.getHeight();
        double[] timestamp = new double[measureNb];
        double[] x = new double[measureNb];
        double[] y = new double[measureNb];
        double[] sum = new double[measureNb];
        for (int measureIdx = 0; measureIdx < measureNb; measureIdx++) {
            // Times are relative to the first measurement; e.g. stamps 100, 150 and 210 become 0,
            // 50 and 110.
            timestamp[measureIdx] =
                   data.getDoubleValue(VALUE_TIMESTAMP_INDEX, measureIdx)
                   - data.getDoubleValue(VALUE_TIMESTAMP_INDEX, 0);
            x[measureIdx] = data.getDoubleValue(VALUE_X_INDEX, measureIdx);
            y[measureIdx] = data.getDoubleValue(VALUE_Y_INDEX, measureIdx);
            sum[measureIdx] = data.getDoubleValue(VALUE_Z_INDEX, measureIdx);
        }
        // The series is labelled with the camera named in the image tags.
        view.setChartData(camera, idx, timestamp, x, y, sum);
    }
}
