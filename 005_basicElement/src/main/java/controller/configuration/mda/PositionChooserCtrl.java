/*
 * Controller for a screen that scans a mosaic of stage positions with the current camera, shows
 * the assembled image (stitched when the mosaic has overlap), finds where a pattern image occurs
 * in it by a correlation score, and turns the matches the user selects into stage points for the
 * parent multi-position controller. scanMosaic runs the acquisition on its own thread and pushes
 * each partial image to the display. startPatternDetection runs detectPattern on another thread,
 * filling the shared patternPoints set; updatePatternLayout draws that set, and confirm converts
 * the selected entries. View updates from worker threads go through Utilities.runSafe, and the
 * processing flag lets cancelProcessing stop a scan between images.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.SimpleMosaicProcessor;
import basicElement.mda.postAcquisition.dataProcessor.StitchMosaicProcessor;
import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.stitching.ImageToStitch;
import basicElement.stitching.ImageToStitchBase;
import basicElement.stitching.StitchingErrorProcess;
import basicElement.stitching.StitchingPoint;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import main.application.Appli;

import org.json.JSONException;

import utils.BackgroundExecutor;
import utils.RectangleInt;
import utils.Utilities;
import com.galrolia.utils.collection.WrappedCollection;

import view.configuration.mda.PositionChooserView;
import view.configuration.mda.StagePoint;

/**
 * Inherits image, viewport and ROI handling from ImageDisplayerBaseCtrl, and overrides the
 * viewport and ROI callbacks to keep the pattern overlays and the view's ROI list in step.
 */
public class PositionChooserCtrl extends ImageDisplayerBaseCtrl {
    private PositionChooserView view;
    private ZoomableImageViewCtrl ivCtrl;
    private AbstractMultiPositionsCtrl mainCtrl;


    /**
     * Set to true by scanMosaic and checked before each image in its acquisition loop;
     * cancelProcessing or the end of the scan thread sets it back to false.
     */
    private boolean processing = false;

    public PositionChooserCtrl(AbstractMultiPositionsCtrl mainCtrl,
                               PositionChooserView view) {
        super();
        // Registers this controller as the displayer of the zoomable view; the image shown there
        // is what detectPattern searches and what confirm reads positions from.
        this.ivCtrl = new ZoomableImageViewCtrl(view.getImageView());
        ivCtrl.setImageDisplayer(this);
        this.mainCtrl = mainCtrl;
        this.view = view;
    }

    public AxisEditorParams getAxis(){
        return mainCtrl.getAxis();
    }



    /**
     * Clears earlier ROIs and detected patterns first so their overlays do not stay over the new
     * image, then acquires on a new thread; the view switches to the position table at once,
     * without waiting for the scan.
     */
    public void scanMosaic(MosaicElem mosaicElem){
        removeAllRois();
        patternPoints.clear();
        view.setPatternPointNumber(patternPoints.size());
        updatePatternLayout();
        processing = true;
        Utilities.runSafe(()-> {
            view.setProcessingStatus(true);
            view.setProgress(0.);
        });
        new Thread(()->{
            // Stops live views and waits for pending device commands, so the camera and stage are
            // idle before the acquisition starts.
            SnapAndLiveCtrl.stopAllLives();
            AllDevices.waitSendSetCmdEnded();

           
            try {


                double width = ivCtrl.getView().fitWidthProperty().get();
                double height = ivCtrl.getView().fitHeightProperty().get();
                Logger.log(ELogLevel.LOG_DEBUG, width+" "+height);
                // The summary holds only this one mosaic element, so the processors below lay out
                // exactly its positions.
                MdaSummary summary = new MdaSummary(true);
                MosaicSummary mosaic = summary.getMosaic();
                mosaic.setUsed(true);
                mosaic.addMosaic(mosaicElem);

                summary.refreshSortedList();

                SimpleMosaicProcessor processor = new SimpleMosaicProcessor();



                MdaImage caroussel = null;
                // Uses the first current camera; an empty list throws here and ends in the catch
                // below, which still resets the busy state.
                Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
                PresetChannel channel = TabSelecterCtrl.getCurrentChannel();
                Status initialCameraStatus = ReceipeUtils.getCameraStatus(camera);
                CameraAcquisitionMode acq = camera.getAcquisitionMode(false);
                Collection<PositionObj> positions = mosaicElem.getPositionList();

                List<SimpleImageParameters> imageParamList = new ArrayList<>();
                int indexTmp = 0;
                // Builds one parameter set per mosaic position, with position indices 0..n-1 in
                // list order, each carrying the camera, channel and position status.
                for(PositionObj pos: positions) {
                    ImageIndex imageIndex = new ImageIndex();
                    imageIndex.set(IndexType.position, indexTmp);
                    Status status = new Status();
                    status.setStatus(initialCameraStatus);
                    status.setStatus(channel.generateStatus());
                    status.setStatus(pos.generateStatus());
                    SimpleImageParameters imageParameters = new SimpleImageParameters(ImageType.SEQUENCE, imageIndex, 0, status);
                    imageParameters.addTag(acq.toString());
                    imageParameters.setCamera(camera.getCameraName(), camera.getExposure());
                    imageParamList.add(imageParameters);
                    indexTmp++;
                }

                // The camera is started before the recipe is launched; images are then popped in
                // the same order as imageParamList, which is how each image gets its index.
                ReceipeUtils.startCamera(camera, acq, AcquisitionMode.ACQUISITIION);
                ReceipeUtils.doReceipe("Acquisition", imageParamList, false, null);
                boolean completed = false;
                try {
                    int currentIndex = 0;
                    int totalImage = imageParamList.size();
                    Iterator<SimpleImageParameters> ite = imageParamList.iterator();
                    // Ends when every position has an image, or earlier when cancelProcessing
                    // clears the flag; popNextTaggedImageBlocking waits for the next frame.
                    while (ite.hasNext() && processing) {
                        SimpleImageParameters imageParam = ite.next();
                        TaggedImage taggedImage = camera.popNextTaggedImageBlocking(0);
                        // The camera's flippers are applied in their listed order, each one taking
                        // the previous result.
                        for (ImageFlipper flipper : camera.getImageFlippers()) {
                            taggedImage = flipper.apply(taggedImage);
                        }
                        MdaImageImpl image = new MdaImageImpl(taggedImage);
                        image.setIndex(imageParam.getIndex());
                        MMTags.populateMetadata(summary, image.getImageIndex(), image.getTags());
                        // The mosaic image is created once from the first frame, and every later
                        // frame is added into that same image.
                        if (caroussel == null) {
                            caroussel = processor.createImage(summary, image, null, null, true);
                        }
                        processor.processImage(summary, image, null, Collections.singletonList(caroussel), true, Runnable::run, null);
                        currentIndex++;
                        // Effectively final copies for the lambda; with 12 positions, the third
                        // frame sets progress to 3/12 = 0.25.
                        MdaImage mosaicImage = caroussel;
                        int currentIndexLink = currentIndex;
                        Utilities.runSafe(() -> {
                            setImage(mosaicImage);
                            view.setProgress((double) currentIndexLink / totalImage);
                        });
                    }
                    // Counts as completed only if the flag is still set after the loop, so a
                    // cancelled scan ends the recipe with the interrupted argument set to true.
                    completed = processing;
                }finally {
                    // Runs in finally so the recipe is ended even when acquisition throws.
                    ReceipeUtils.endAsyncReceipe("Acquisition", !completed);
                }

                // Stitching runs only for mosaics with a positive overlap; the stitched result
                // then replaces the plain mosaic on screen.
                if(mosaicElem.getOverlapBase() > 0) {
                    //Stitch mosaic
                    StitchMosaicProcessor stichMosaicProcessor = new StitchMosaicProcessor(0.8, -1, -1, StitchingErrorProcess.DEFAULT_OFFSET);
                    MdaImage stitchedMosaic = stichMosaicProcessor.createImage(summary, caroussel, new ImageIndex(), summary, true);
                    stichMosaicProcessor.processImage(summary, caroussel, null, Collections.singletonList(stitchedMosaic), true, BackgroundExecutor.getImageProcessingExecutor(), null);
                    Utilities.runSafe(() -> {
                        setImage(stitchedMosaic);
                    });

                }
                // Reached only when nothing earlier in the try block threw.
                ReceipeUtils.stopAcquisition(camera);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Resets the flag and the busy indicator whether the scan finished, was cancelled or
            // failed.
            processing = false;
            Utilities.runSafe(()->view.setProcessingStatus(false));
        }).start();
        view.switchToPositionTable();
    }

    public void cancelProcessing(){
        // Only the scan loop checks this flag, so it stops a scan before its next image and has no
        // effect on pattern detection.
        processing = false;
    }

    /**
     * Progress and busy state are set on the calling thread; detection errors are shown in a
     * dialog, and the busy state is cleared in finally either way.
     */
    public void startPatternDetection(){
        view.setProgress(0);
        view.setProcessingStatus(true);
        new Thread(()->{
            try {
                detectPattern();
                Utilities.runSafe(()-> {
                    view.setPatternPointNumber(patternPoints.size());
                    updatePatternLayout();
                });
            }catch(Exception e){
                DisplayError.display(Appli.getStage(), e);
            }finally {
                Utilities.runSafe(()->view.setProcessingStatus(false));
            }
        }).start();
    }

    /**
     * Searches the displayed image for each pattern image; matches from all patterns collect in
     * the same set, and a match overlapping any kept one, from this or an earlier pattern, is
     * dropped.
     */
    private void detectPattern(){
        patternPoints.clear();

        ImageData srcDataFull = ivCtrl.getImage().getData();

        Collection<ImageData> patternImages;
        // In ROI mode each drawn ROI becomes a crop of the displayed image at its rectangle;
        // otherwise the main controller's image is the single pattern.
        if(view.isRoiPattern()){
            patternImages = new WrappedCollection<>(
                    new ArrayList<>(view.getRois()),
                    roi -> {
                        RectangleInt roiBounds = roi.getRectangle();
                        Logger.log(ELogLevel.LOG_DEBUG, "Input : "+roiBounds.getX()+" "+roiBounds.getY()+" "+roiBounds.getWidth()+" "+roiBounds.getHeight());
                        return srcDataFull.createCrop(roiBounds.getX(), roiBounds.getY(), roiBounds.getWidth(), roiBounds.getHeight());
                    });

        } else {
            patternImages = Collections.singletonList(mainCtrl.getImage().getData());
        }

        for(ImageData patternImgDataFull : patternImages) {

            long startMiniCreation = System.currentTimeMillis();


            ImageData srcData;
            ImageData patternImgData;

            // Scales the images down so the longer side of the source becomes 512, using the same
            // factor for the pattern; e.g. a 2048x1536 source gives scale 4 and a 512x384 mini,
            // and a 200x100 pattern becomes 50x25.
            double scale = 1;
            int maxSize = 512;
            if (srcDataFull.getWidth() <= maxSize && srcDataFull.getHeight() <= maxSize) {
                srcData = srcDataFull;
                patternImgData = patternImgDataFull;
            } else {

                if (srcDataFull.getWidth() > srcDataFull.getHeight()) {
                    scale = (double) srcDataFull.getWidth() / maxSize;
                } else {
                    scale = (double) srcDataFull.getHeight() / maxSize;
                }
                srcData = srcDataFull.createMini((int) (srcDataFull.getWidth() / scale), (int) (srcDataFull.getHeight() / scale));
                patternImgData = patternImgDataFull.createMini((int) (patternImgDataFull.getWidth() / scale), (int) (patternImgDataFull.getHeight() / scale));
            }

            long endMiniCreation = System.currentTimeMillis();
            Logger.log(ELogLevel.LOG_DEBUG, "Mini creation " + (endMiniCreation - startMiniCreation) + "ms");

            double corrThreshold = view.getCorrelationThreshold();

            // Correlation runs on the reduced images, but the returned rectangles are in
            // full-resolution coordinates.
            Collection<Pair<RectangleInt, Double>> result = detectPatternPhaseCorrelation(srcDataFull, patternImgDataFull, srcData, patternImgData, scale, corrThreshold);


            long startDuplicateDeletion = System.currentTimeMillis();
            List<Pair<RectangleInt, Double>> resultSorted = new ArrayList<>(result);
            // Best correlations first, so overlapping weaker matches are dropped
            resultSorted.sort((e1, e2) -> -Double.compare(e1.getSecond(), e2.getSecond()));
            // Greedy pass: in best-first order, each candidate is kept only if it overlaps no
            // rectangle already in patternPoints.
            for (Pair<RectangleInt, Double> patternAndCorrelation : resultSorted) {
                RectangleInt pattern = patternAndCorrelation.getFirst();
                Logger.log(ELogLevel.LOG_DEBUG, pattern);
                boolean add = true;
                Iterator<RectangleInt> existingPatternsIte = patternPoints.iterator();
                while (add && existingPatternsIte.hasNext()) {
                    RectangleInt existingPattern = existingPatternsIte.next();
                    if (isOverlapping(pattern, existingPattern)) {
                        Logger.log(ELogLevel.LOG_DEBUG, " overlapping " + existingPattern);
                        add = false;
                    }
                }
                if (add) {
                    Logger.log(ELogLevel.LOG_DEBUG, " added");
                    patternPoints.add(pattern);
                }
            }

            long endDuplicateDeletion = System.currentTimeMillis();
            Logger.log(ELogLevel.LOG_DEBUG, "Delete duplicate " + resultSorted.size() + " -> " + patternPoints.size() + " : " + (endDuplicateDeletion - startDuplicateDeletion) + "ms");
        }


    }


    /**
     * Rectangles are treated as half-open, so shared edges do not count; e.g. x=0 w=10 and x=10
     * w=5 do not overlap, and a rectangle with zero width or height never overlaps anything.
     */
    private static boolean isOverlapping(RectangleInt r1, RectangleInt r2) {
        if (r1.getWidth() == 0 || r1.getHeight() == 0 ||
                r2.getWidth() == 0 || r2.getHeight() == 0) {
            //r1 or r2 are lines without width or height
            return false;
        }
        if (r1.getX() >= (r2.getX() + r2.getWidth()) ||
                r2.getX() >= (r1.getX() + r1.getWidth())) {
            return false;
        }
        if (r1.getY() >= (r2.getY() + r2.getHeight()) ||
                r2.getY() >= (r1.getY() + r1.getHeight())) {
            return false;
        }
        return true;
    }



    /**
     * Alternative search using the stitching peak finder (up to 1000 peaks); it replaces
     * patternPoints with the peaks above the threshold, scaling both position and size back up by
     * the reduction factor.
     */
    void detectPatternFFTPhaseCorrelation(ImageData srcData, ImageData patternImgData, double scale, double corrThreshold){
        ImageToStitch imageToStitch = new ImageToStitch(new MdaImageImpl(srcData), new MdaImageImpl(patternImgData));
        imageToStitch.setNumberOfPeak(1000);
        Logger.log(ELogLevel.LOG_DEBUG, imageToStitch.getRelativeOffset());

        patternPoints.clear();
        Logger.log(ELogLevel.LOG_DEBUG, "Output : ");
        for(StitchingPoint p : imageToStitch.getStitchingPoints()) {
            if(p.getCorrelation() > corrThreshold) {
                RectangleInt pattern = new RectangleInt((int) (p.x * scale), (int) (p.y * scale), (int) (patternImgData.getWidth() * scale), (int) (patternImgData.getHeight() * scale));
                patternPoints.add(pattern);
                Logger.log(ELogLevel.LOG_DEBUG, pattern);
            }
        }

    }


    // Computes the pattern correlation at every offset of the (reduced) source image, one row per task,
    // and returns the matches above the threshold in full-resolution coordinates
    private Collection<Pair<RectangleInt, Double>> detectPatternPhaseCorrelation(ImageData srcDataFull, ImageData patternImgDataFull, ImageData srcData, ImageData patternImgData, double scale, double corrThreshold){
        Collection<Pair<RectangleInt, Double>> result = new HashSet<>();

        long startCorrelationGlobal = System.currentTimeMillis();
        // One cell per tested offset, the source size minus the pattern size on each axis; e.g.
        // 512 - 50 gives 462 columns.
        DoubleImageData correlationImg = new DoubleImageData(srcData.getWidth() - patternImgData.getWidth(), srcData.getHeight() - patternImgData.getHeight(), null);
        // The latch counts rows; each row task counts down once, so the await below returns only
        // after every row is done.
        CountDownLatch countCorrelation = new CountDownLatch(correlationImg.getHeight());
        Executor imageProcessingExecutor = BackgroundExecutor.getImageProcessingExecutor();
        AtomicInteger counter = new AtomicInteger();

        // Reports progress about every 1% of rows and at least every row; e.g. 359 rows give a
        // step of 3.
        int counterStep = Math.max(1, correlationImg.getHeight()/100);
        for(int y = 0; y<correlationImg.getHeight(); y++){
            int yLoc = y;
            imageProcessingExecutor.execute(()->{
               for(int x = 0; x< correlationImg.getWidth(); x++){
                   double correlation = ImageToStitchBase.computeCorrelation(srcData, x, yLoc, patternImgData, 0, 0,  patternImgData.getWidth(), patternImgData.getHeight());
                   // Only scores above the threshold are written; the scan after the await applies
                   // the same threshold again when it reads the cells back.
                   if(correlation > corrThreshold){
                       correlationImg.setDoubleValue(x,yLoc, correlation);
                   }
               }
               countCorrelation.countDown();
               int curCount = counter.incrementAndGet();
               if(curCount % counterStep == 0){
                   Utilities.runSafe(()-> {
                       view.setProgress((double) curCount / correlationImg.getHeight());
                   });
               }
            });
        }

        try {
            // Blocks this worker thread until all row tasks finish; on interrupt the trace is
            // printed and reading goes on.
            countCorrelation.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Utilities.runSafe(()-> {
            view.setProgress(1);
        });

        long endCorrelationGlobal = System.currentTimeMillis();
        Logger.log(ELogLevel.LOG_DEBUG, "Global correlation : "+(endCorrelationGlobal - startCorrelationGlobal)+"ms");

        // Rectangle size comes from the full pattern, while its position is scaled back up from
        // the reduced grid; e.g. x=100 with scale 4 gives 400.
        int patternWidth = patternImgDataFull.getWidth();
        int patternHeight = patternImgDataFull.getHeight();

        long startPotentialPoint = System.currentTimeMillis();
        for(int y = 0; y<correlationImg.getHeight(); y++){
            for(int x = 0; x< correlationImg.getWidth(); x++) {
                double correlation = correlationImg.getDoubleValue(x, y);
                if (correlation > corrThreshold) {
                    RectangleInt pattern = new RectangleInt((int) (x * scale), (int) (y * scale), patternWidth, patternHeight);
                    result.add(new Pair<>(pattern, correlation));
                }
            }
        }
        long endPotentialPoint = System.currentTimeMillis();
        Logger.log(ELogLevel.LOG_DEBUG, "Fine Search        : "+(endPotentialPoint - startPotentialPoint)+"ms");

        return result;
    }

    /**
     * Written by detectPattern on a worker thread and read by updatePatternLayout and confirm;
     * both walk it in iteration order, which is what ties a view index to a rectangle.
     */
    private Set<RectangleInt> patternPoints = new HashSet<>();

    @Override
    protected void onViewportChanged(String cameraName, Viewport rect){
        super.onViewportChanged(cameraName, rect);
        // Overlay positions depend on the viewport, so they are recomputed after each pan or zoom.
        updatePatternLayout();
    }

    /**
     * Converts each rectangle's image origin and size into display coordinates and places the
     * overlay with the same index, following the set's iteration order.
     */
    public void updatePatternLayout(){
        int idx = 0;
        for(RectangleInt r : patternPoints){
            double viewWidth = view.getImageView().fitWidthProperty().get();
            double viewHeight = view.getImageView().fitHeightProperty().get();
            PointDouble p = toDisplayPoint(viewWidth, viewHeight, r.getX(), r.getY());
            PointDouble dim = toDisplayDistance(viewWidth, viewHeight,r.getWidth(), r.getHeight());


            view.setPatternPointCoord(idx, p.getX(), p.getY(), dim.getX(), dim.getY());
            idx++;
        }
    }

    /**
     * For each selected pattern, its centre is converted to stage X/Y through the image metadata,
     * and the focus and extra axes take the devices' current values; e.g. x=400, w=51 gives centre
     * x 425 with integer halving. Entries whose conversion throws a JSONException are skipped.
     */
    public void confirm(){
        List<StagePoint> newElems = new ArrayList<>();
        int index = 0;
        for(RectangleInt pattern : patternPoints) {
            // The index matches updatePatternLayout only while patternPoints is unchanged between
            // the two walks.
            if(view.isSelected(index)){
                try {
                    PositionObj xyPosition = MMTags.getXyPosition(ivCtrl.getImage(), new PointDouble(pattern.getX() + pattern.getWidth() / 2, pattern.getY() + pattern.getHeight() / 2));
                    PositionObj positionObj = new PositionObj();
                    positionObj.put(mainCtrl.getAxis().getxAxis(), xyPosition.getValue(mainCtrl.getAxis().getxAxis()));
                    positionObj.put(mainCtrl.getAxis().getyAxis(), xyPosition.getValue(mainCtrl.getAxis().getyAxis()));
                    Device device = AllDevices.getDevice(mainCtrl.getAxis().getFocusAxis());
                    // Axes with no device found are left out of the position instead of failing.
                    if(device != null) {
                        positionObj.put(mainCtrl.getAxis().getFocusAxis(), device.getValue());
                    }
                    for(SubDeviceId extraAxis : mainCtrl.getAxis().getExtraAxis()) {
                        Device deviceExtraAxis = AllDevices.getDevice(extraAxis);
                        if(deviceExtraAxis != null) {
                            positionObj.put(extraAxis, deviceExtraAxis.getValue());
                        }
                    }
                    newElems.add(mainCtrl.getStagePoint(positionObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            index++;
        }
        mainCtrl.addData(newElems);
    }


    @Override
    protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed, Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all){
        // Passes ROI changes on to the view, whose ROI list detectPattern reads in ROI mode.
        super.roiChanged(added, changed, removed, all);
        view.setRoi(added, changed, removed, all);
    }

}
