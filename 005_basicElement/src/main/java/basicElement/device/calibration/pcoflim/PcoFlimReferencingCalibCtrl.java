/*
 * Runs a referencing calibration for the PCO FLIM camera and then tests the result. The view calls
 * startReferencingCalibration, which runs doCalibration on a worker thread in three stages. First
 * an optional exposure search, then a reference acquisition at one or more exposures that yields a
 * new currentCalibration, then a test acquisition that turns each exposure into a phasor plot. The
 * worker thread and the FX thread share currentCalibration, phasorPlots and
 * autocalibrationCancelled; view updates are posted through Utilities.runSafe. confirm and cancel
 * both empty the plots, drop the current calibration and clear the view.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.PcoFlimDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PcoFlimFunctions;
import basicElement.mda.postAcquisition.dataProcessor.PcoFlimRefDataProcessor;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.chart.PhasorPlotGenerator;

import java.util.ArrayList;
import java.util.List;

import main.application.Appli;
import main.application.Resources;

import org.json.JSONObject;

import utils.BackgroundExecutor;
import utils.RectangleInt;
import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;

public class PcoFlimReferencingCalibCtrl extends CalibrationCtrl<PcoFlimReferencingCalibration> {

    /**
     * Caps the exposure search at 10 measurements, so the exposure can be halved or doubled at
     * most 10 times.
     */
    private static final int MAX_NON_SATURATED_IMAGE_COUNT = 10;
    private ZoomableImageViewCtrl ivCtrl;
    private CircularProgressBar progressBar;
    private PcoFlimReferencingCalibration currentCalibration;
    /**
     * Holds one entry per tested exposure, in the same order as the exposures array, filled by the
     * test stage of doCalibration.
     */
    private List<PhasorPlotAndIntensity> phasorPlots = new ArrayList<>();
    /**
     * Set from the view through cancelAutoCalibration and polled by the worker thread between
     * frames and between exposures.
     */
    private boolean autocalibrationCancelled;

    public PcoFlimReferencingCalibCtrl(PcoFlimReferencingCalibrationManager manager, PcoFlimReferencingCalibView view) {
        super(manager, view);
        view.setCtrl(this);
        ivCtrl = new ZoomableImageViewCtrl(getView().getIv());
    }

    /**
     * Builds the image view controller on first use if none exists yet. The constructor normally
     * creates it already.
     */
    public ZoomableImageViewCtrl getIvCtrl() {
        if (ivCtrl == null) {
            ivCtrl = new ZoomableImageViewCtrl(getView().getIv());
        }
        return ivCtrl;
    }

    @Override
    protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
        // Forwards each new camera image to the zoomable view so acquisition frames are shown
        // live.
        super.onImageChanged(camera, oldImage, newImage);
        if (ivCtrl != null) {
            ivCtrl.setImage(newImage);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        phasorPlots.clear();
        currentCalibration = null;
        getView().clear();
    }

    @Override
    public void confirm() {
        super.confirm();
        phasorPlots.clear();
        currentCalibration = null;
        getView().clear();
    }

    @Override
    public PcoFlimReferencingCalibration getCurrentCalibration() {
        return currentCalibration;
    }

    @Override
    public PcoFlimReferencingCalibView getView() {
        return (PcoFlimReferencingCalibView) super.getView();
    }

    public void setProgress(double progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void startCalibration(String cameraName) {
        super.startCalibration(cameraName);
        // If loading fails, the stack trace is printed and currentCalibration keeps whatever value
        // it had before; that value is what the view then shows.
        try {
            currentCalibration = manager.getCalibration(AllDevices.getCamera(cameraName), AllDevices.getLocalDevicesStatus());
        } catch (GalroliaException e) {
            e.printStackTrace();
        }
        getView().showParameters(currentCalibration);
        // Points the settings tab at the configured PCO FLIM camera, whatever name was passed in.
        TabSelecterCtrl.getSettingsCtrl().setCameraName(Resources.getMicroscopeConfig().getPcoFlimCameraName());
    }

    public void cancelAutoCalibration() {
        autocalibrationCancelled = true;
    }

    /**
     * Any exception ends in an error dialog and a reset to the parameter view. The finally block
     * clears the imaging flag on every exit path, including the early returns in doCalibration.
     */
    public void startReferencingCalibration(int repetition, double lifetimeSecond, boolean autoExposure, boolean intensityScan) {
        getView().showProgress();
        autocalibrationCancelled = false;
        new Thread(()->{
            try {
                doCalibration(repetition, lifetimeSecond, autoExposure, intensityScan);
                Utilities.runSafe(()->{
                    // After a cancel, no plots are shown. Otherwise the view gets the plot count
                    // for its slider and starts on the first exposure's plot.
                    if (autocalibrationCancelled) {
                        getView().showParameters(null);
                    } else {
                        getView().displayPhasorPlots(phasorPlots.size());
                        getView().setPhasorPlot(phasorPlots.get(0));
                    }
                });
            }
            catch (Exception e) {
                DisplayError.display(Appli.getStage(), e);
                Utilities.runSafe(()->getView().showParameters(null));
            }
            finally {
                AllDevices.getDeviceImagingManager().setImaging(false);
            }
        }, "PcoFlim referencing").start();
    }

    /**
     * Uses the hardware crop as the region of interest, or the full sensor when no crop is set.
     * The same region is stored in the calibration and used when testing it.
     */
    private void doCalibration(int repetition, double lifetimeSecond, boolean autoExposure, boolean intensityScan) throws Exception {
        Camera camera = AllDevices.getCamera(Resources.getMicroscopeConfig().getPcoFlimCameraName());
        com.galrolia.api.Camera cameraApi = GalroliaDeviceManagerV2.getBridge().getCamera(camera.getDeviceName());
        RectangleInt roi = camera.getHardwareCrop();
        if (roi == null) {
            roi = new RectangleInt(0, 0, camera.getImageWidth(), camera.getImageHeight());
        }

        // Live views are stopped so this method has the camera to itself.
        SnapAndLiveCtrl.stopAllLives();

        // Reuses the display LUT of the current snap/live view for this camera, or a default one.
        ScaleAndLut lut = SnapAndLiveCtrl.getCurrent().getLut().get(camera);
        if (lut == null) lut = new ScaleAndLut();

        Status internalModeStatus = new Status();
        SimpleImageParameters simpleImageParameters = new SimpleImageParameters(ImageType.INIT, new ImageIndex(), 0, internalModeStatus);
        simpleImageParameters.addTag(camera.getDeviceName());
        // Runs the recipe named "SwitchToInternal", tagged with the camera device name, before any
        // frame is taken.
        ReceipeUtils.doReceipe("SwitchToInternal", simpleImageParameters, true, null);

        int imageNb = camera.getImageNumberPerTrigg();
        double nonSaturatedExposure =  camera.getExposure();
        int saturatedSearchCount = 0;
        boolean saturated = true;
        // Starts at the upper bound of the accepted band. When autoExposure is false it stays
        // 0.68, and the scan exposures below are scaled against it.
        double normalizedAverage = 0.68;
        Utilities.runSafe(()->{
            getView().setProgressMessage("Scanning exposure");
            getView().setProgress(0d);
        });
        AllDevices.getDeviceImagingManager().setImaging(true);
        // Blocks on waitSendSetCmdEnded after turning imaging on and before the first acquisition.
        AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded();
        // Measures the mean pixel value of one burst of imageNb frames and rescales the exposure
        // until the mean lies within [0.2, 0.68] of full scale.
        while (autoExposure && saturated && saturatedSearchCount < MAX_NON_SATURATED_IMAGE_COUNT && !autocalibrationCancelled) {
            long pixelSum = 0;
            long pixelTotalNumber = 0;
            camera.setExposure(nonSaturatedExposure);
            camera.clearBuffers();
            cameraApi.startSequenceAcquisition(imageNb * repetition);
            for (int i=0; i < imageNb; i++) {
                MdaImage image;
                {
                    // Blocks until the next frame is available.
                    TaggedImage taggedImage = camera.popNextTaggedImageBlocking(i);
                    image = new MdaImageImpl(taggedImage);
                    image.setLut(lut);
                }

                Utilities.runSafe(()-> {
                    setImage(image);
                });

                ImageData data = image.getData();
                int pixelNumber = data.getWidth()*data.getHeight();
                pixelTotalNumber += pixelNumber;
                for (int n=0; n<pixelNumber; n++) {
                    pixelSum += data.getIntValue(n);
                }
            }
            cameraApi.stopSequenceAcquisition();

            if (pixelTotalNumber == 0) {
                throw new Exception("Cannot do PCO FLIM calibration: there is no image");
            }
            // Mean value divided by the largest pixel value. For example, with a 12-bit camera and
            // a mean of 3000, 3000/4095 ≈ 0.73 > 0.68, so the exposure is halved.
            normalizedAverage = 1d*pixelSum/pixelTotalNumber/((1 << camera.getImageBitDepth())-1);
            if (normalizedAverage > 0.68d) {
                nonSaturatedExposure /= 2d;
            } else if (normalizedAverage < 0.2) {
                nonSaturatedExposure *= 2d;
            } else {
                saturated = false;
            }
            saturatedSearchCount++;
        }

        if (autocalibrationCancelled) {
            return;
        }

        // Calibration
        double currentExposure = camera.getExposure();
        int totalExposure = 0;
        int optimalAverageTargetIdx;
        double[] exposures;
        // The scan assumes intensity grows linearly with exposure. For example, with
        // nonSaturatedExposure 10 and a measured average of 0.4, target 0.05 gives 1.25 and target
        // 0.65 gives 16.25.
        if (intensityScan) {
            double[] calibNormalizedAverageTarget = {0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.4, 0.5, 0.6, 0.65, 0.7, 0.75};
            // Index 9 is the 0.65 target. Its acquisition becomes the reference that the other
            // exposures are bracketed against.
            optimalAverageTargetIdx = 9;
            exposures = new double[calibNormalizedAverageTarget.length];
            for (int i=0; i<exposures.length; i++) {
                exposures[i] = nonSaturatedExposure*calibNormalizedAverageTarget[i]/normalizedAverage;
                totalExposure += exposures[i];
            }
        } else {
            // Without a scan there is only one exposure, so the reference index is 0.
            optimalAverageTargetIdx = 0;
            exposures = new double[] {currentExposure};
            totalExposure += currentExposure;
        }

        int curExposureSum = 0;
        // The test stage takes imageNb frames per exposure, one repetition's worth, hence
        // repetition+1. For example, exposures summing to 100 with repetition 5 and imageNb 4 give
        // 100*6*4 = 2400.
        totalExposure = totalExposure * (repetition + 1) * imageNb; // +1 because of test calibration
        Utilities.runSafe(()->{
            getView().setProgressMessage("Acquiring");
            getView().setProgress(0d);
        });
        // Do a PCO FLIM referencing calibration at various exposure
        List<ImageData[]> references = new ArrayList<>();
        // References are added in exposure order, so optimalAverageTargetIdx picks the matching
        // entry.
        for (int expoIdx = 0; expoIdx < exposures.length && !autocalibrationCancelled; ++expoIdx) {
            double exposure = exposures[expoIdx];
            List<MdaImage> images = new ArrayList<>();
            camera.setExposure(exposure);
            Status status = AllDevices.getLocalDevicesStatus();

            camera.clearBuffers();
            cameraApi.startSequenceAcquisition(imageNb * repetition);
            // count runs over every frame of this exposure, 0 to repetition*imageNb-1, and becomes
            // the frame's time index for the data processor.
            for (int b=0, count=0; b<repetition && !autocalibrationCancelled; ++b){
                for (int i=0; i<imageNb && !autocalibrationCancelled; ++i, count ++) {

                    MdaImage image;
                    {
                        TaggedImage taggedImage = camera.popNextTaggedImageBlocking(i);
                        image = new MdaImageImpl(taggedImage);
                        image.setLut(lut);
                        // Each frame is tagged with device status, camera and exposure before
                        // processing.
                        MMTags.setDeviceValue(image.getTags(), status);
                        MMTags.setCamera(image.getTags(), camera.getCameraName());
                        MMTags.setExposure(image.getTags(), exposure);
                        ImageIndex index = new ImageIndex();
                        index.set(IndexType.time, count);
                        image.setIndex(index);
                    }
                    images.add(image);
                    curExposureSum += exposure;
                    // Progress is the summed exposure of the frames taken so far over the expected
                    // total.
                    double progress = (double)curExposureSum/totalExposure;
                    Utilities.runSafe(() -> {
                        getView().setProgress(progress);
                        setImage(image);
                    });
                }
            }
            cameraApi.stopSequenceAcquisition();

            PcoFlimDataProcessor dataProcessor = new PcoFlimDataProcessor();
            // Turns the whole frame series of this exposure into one set of image data used as a
            // reference.
            ImageData[] datas = dataProcessor.processSrcImage(0, new ImageIndex(), images);
            references.add(datas);
        }
        AllDevices.getDeviceImagingManager().setImaging(false);
        // Restores the exposure read after the search before the calibration is computed.
        camera.setExposure(currentExposure);

        if (autocalibrationCancelled) {
            return;
        }
        Utilities.runSafe(()-> getView().setProgressMessage("Processing"));
        // Coefficients are computed from every reference against the chosen one on the
        // image-processing executor. They are stored with that reference, the lifetime and the
        // region of interest.
        double[][][] bracketingCoeffs = PcoFlimFunctions.doBracketingCalibration(references, references.get(optimalAverageTargetIdx), BackgroundExecutor.getImageProcessingExecutor());
        currentCalibration = new PcoFlimReferencingCalibration(bracketingCoeffs, references.get(optimalAverageTargetIdx), lifetimeSecond, roi);

        // Test calibration
        Utilities.runSafe(()->getView().setProgressMessage("Testing calibration"));
        phasorPlots.clear();
        AllDevices.getDeviceImagingManager().setImaging(true);
        AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded();
        // Cancellation is checked only between exposures here; each test burst of imageNb frames
        // runs to the end.
        for (int expoIdx = 0; expoIdx < exposures.length && !autocalibrationCancelled; ++expoIdx) {
            double exposure = exposures[expoIdx];
            List<MdaImage> images = new ArrayList<>();
            camera.setExposure(exposure);

            // The status is taken from the camera's recipe status, not from the local device
            // status used above.
            Status status = ReceipeUtils.getCameraStatus(camera);
            camera.clearBuffers();
            cameraApi.startSequenceAcquisition(imageNb);
            for (int i=0, count=0; i<imageNb; ++i, count++) {
                MdaImage image;
                {
                    TaggedImage taggedImage = camera.popNextTaggedImageBlocking(i);
                    image = new MdaImageImpl(taggedImage);
                    image.setLut(lut);

                    MMTags.setCamera(image.getTags(), camera.getCameraName());
                    MMTags.setExposure(image.getTags(), exposure);
                    MMTags.setDeviceValue(image.getTags(), status);
                    ImageIndex index = new ImageIndex();
                    index.set(IndexType.time, count);
                    image.setIndex(index);
                }
                images.add(image);
                curExposureSum += exposure;
                double progress = (double)curExposureSum/totalExposure;
                Utilities.runSafe(() -> {
                    getView().setProgress(progress);
                    setImage(image);
                });
            }
            cameraApi.stopSequenceAcquisition();

            PcoFlimDataProcessor dataProcessor = new PcoFlimDataProcessor();
            ImageData[] phasorData = dataProcessor.processSrcImage(0, new ImageIndex(), images);
            // The modulation frequency is read from this camera sub-device; when it is absent, 1
            // is used.
            Device frequenceProperty = camera.getDeviceManager().getSubDevice(camera.getDeviceName(), "FLIM Master Modulation Frequence (Hz)");
            double frequence;
            if (frequenceProperty == null) {
                frequence = 1;
            } else {
                frequence = frequenceProperty.getNumberValue().doubleValue();
            }
            // Applies the new calibration to the test data of this exposure.
            phasorData = PcoFlimRefDataProcessor.doFlimRefProcess(frequence, phasorData, roi, currentCalibration);
            List<MdaImage> phasor = new ArrayList<>();
            for (ImageData data : phasorData) {
                MdaImage img = new MdaImageImpl(data);

                // Each output image gets a new tag set describing its own size and pixel type,
                // plus the status and camera name.
                JSONObject tags = new JSONObject();
                MMTags.setWidth(tags, data.getWidth());
                MMTags.setHeight(tags, data.getHeight());
                MMTags.setPixelType(tags, data.getPixelSize(), data.getBitDepth());
                MMTags.setBitDepth(tags, img.getBitDepth());
                MMTags.setDeviceValue(tags, status);
                MMTags.setCamera(tags, camera.getDeviceName());
                img.setTags(tags);

                phasor.add(img);
            }
            // Links each processed image to the full set so any one of them can reach the others.
            for(MdaImage referencedImage : phasor) {
                referencedImage.setSiblingImages(phasor);
            }
            // Only the first processed image is used; its mean becomes the intensity shown with
            // the plot.
            double average = phasor.get(0).getAverage();
            phasorPlots.add(new PhasorPlotAndIntensity(phasor.get(0), average, PhasorPlotGenerator.createDatas(phasor.get(0), null)));

        }
        AllDevices.getDeviceImagingManager().setImaging(false);
        camera.setExposure(currentExposure);
        // Restores the exposure and waits again so the camera is back at its pre-calibration
        // exposure when the worker ends.
        AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded();
    }

    /**
     * The slider index is 1-based: 1 selects the first exposure, while 0 or any value past the
     * list end is ignored.
     */
    public void onPhasorPlotSliderChanged(int index) {
        if (index-1>=0 && index-1<phasorPlots.size()) {
            getView().setPhasorPlot(phasorPlots.get(index-1));
        }
    }

    /**
     * Pairs one processed test image with its mean intensity and the phasor plot data built from
     * it.
     */
    public static class PhasorPlotAndIntensity {

        private double intensity;
        private List<double[]> phasorPlotData;
        private MdaImage image;

        public PhasorPlotAndIntensity(MdaImage image, double intensity, List<double[]> phasorPlotData) {
            this.image = image;
            this.intensity = intensity;
            this.phasorPlotData = phasorPlotData;
        }

        public double getIntensity() {
            return intensity;
        }

        public List<double[]> getPhasorPlotData() {
            return phasorPlotData;
        }

        public MdaImage getImage() {
            return image;
        }
    }

    /**
     * Changes the lifetime of every stored calibration, then confirm, which also drops any plots
     * and the current calibration.
     */
    public void editAllCalibrationLifetime(double lifetimeSecond) {
        for (PcoFlimReferencingCalibration calib : manager.getCalibrations()) {
            calib.setLifetime(lifetimeSecond);
        }
        confirm();
    }

    /**
     * Requires a current calibration, set by startCalibration or by a finished referencing run.
     */
    public void editCurrentCalibrationLifetime(double lifetimeSecond) {
        currentCalibration.setLifetime(lifetimeSecond);
        confirm();
    }
}
