/*
 * Turns a stack of raw camera frames, one per source channel and tagged with a tap name and a
 * phase, into three derived images: intensity, modulation and phase. The stack is gathered by
 * source channel index. processSummary rewrites the channel layout to three groups, processIndex
 * fans each source index out to the three output channel slots, and createImage names each slot.
 * processSrcImage does the pixel work: it groups frames by phase and by tap, builds a background
 * mask from a dark-field calibration when one can be found, averages each phase group and hands
 * the averages to harmonic analysis. processTags marks every output as 64-bit float grayscale.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibration;
import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibrationManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BackgroundExecutor;
import utils.RectangleInt;

public class PcoFlimDataProcessor implements StackDataProcessorMultiAllInOne {
    public static final String TAP = "Tap";
    public static final String PHASE = "Phase";
    /**
     * Camera name written into the camera list of each of the three output channels in
     * processSummary.
     */
    private String pcoFlimCamera;

    /**
     * The first three values are the output channel slots; processSummary lists its groups in this
     * same order, so both must change together.
     */
    public static final int INTENSITY_IMAGE_INDEX = 0;
    public static final int MODULATION_IMAGE_INDEX = 1;
    public static final int PHASE_IMAGE_INDEX = 2;
    public static final int MODULATION_LIFE_TIME_IMAGE_INDEX = 3;
    public static final int PHASE_LIFE_TIME_IMAGE_INDEX = 4;

    @Override
    public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
        // A frame's source channel number gives its position within the gathered stack.
        return imageAdded.getImageIndex().get(IndexType.channel);
    }

    @Override
    public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
        // The stack holds as many frames as the source summary has channels.
        return srcSummary.getChannels().getChannelsNumber();
    }

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        MdaSummary newSummary = summary.clone();

        // Only the first source channel is used as a template for all three outputs; with no
        // channel at all, the new summary gets an empty channel group list.
        ChannelObjSummary channelObj = summary.getChannels().getChannelObj(0);
        if (channelObj != null) {
            ChannelObjSummary chanIntensity = new ChannelObjSummary(channelObj);
            chanIntensity.setCameraList(Arrays.asList(pcoFlimCamera), 0);

            ChannelObjSummary chanMod = new ChannelObjSummary(channelObj);
            chanMod.setCameraList(Arrays.asList(pcoFlimCamera), 0);

            ChannelObjSummary chanPhase = new ChannelObjSummary(channelObj);
            chanPhase.setCameraList(Arrays.asList(pcoFlimCamera), 0);

            newSummary.getChannels().setChannelGroups(Arrays.asList(
                    Arrays.asList(chanIntensity),
                    Arrays.asList(chanMod),
                    Arrays.asList(chanPhase)
            ));
        } else
            newSummary.getChannels().setChannelGroups(Collections.emptyList());

        return newSummary;
    }

    @Override
    public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
        ImageIndex indexIntensity = srcIndex.clone();
        indexIntensity.set(IndexType.channel, INTENSITY_IMAGE_INDEX);

        ImageIndex indexMod = srcIndex.clone();
        indexMod.set(IndexType.channel, MODULATION_IMAGE_INDEX);

        ImageIndex indexPhase = srcIndex.clone();
        indexPhase.set(IndexType.channel, PHASE_IMAGE_INDEX);

        // One source index yields three indices that differ only in channel, 0, 1 and 2.
        return Arrays.asList(indexIntensity, indexMod, indexPhase);
    }

    @Override
    public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex,
                                MdaSummary curSummary, boolean tempData) {
        MdaImage image = StackDataProcessorMultiAllInOne.super.createImage(srcSummary, imageAdded, newImageIndex, curSummary, tempData);

        // Any other channel value keeps the name given by the default createImage.
        switch (newImageIndex.get(IndexType.channel)) {
            case INTENSITY_IMAGE_INDEX:
                image.setName("Intensity Normalized");
                break;
            case MODULATION_IMAGE_INDEX:
                image.setName("Modulation Image");
                break;
            case PHASE_IMAGE_INDEX:
                image.setName("Phase Image");
                break;
        }

        return image;
    }

    @Override
    public ImageData[] processSrcImage(int sequenceNum, ImageIndex index, List<MdaImage> srcImage) {
        // The ROI, calibration lookup and exposure all come from the first frame's tags, so
        // srcImage must hold at least one image or get(0) throws.
        MdaImage firstImage = srcImage.get(0);
        RectangleInt roi;
        try {
            roi = MMTags.getRoi(firstImage.getTags());
        } catch (JSONException e1) {
            // Without a readable ROI tag the full frame is used, for example 0,0 to width by
            // height.
            roi = new RectangleInt(0, 0, firstImage.getWidth(), firstImage.getHeight());
            e1.printStackTrace();
        }

        //load calibration
        PcoFlimDarkFieldCalibration calibration = null;
        PcoFlimDarkFieldCalibrationManager darkfieldManager = AllDevices.getDarkfieldManager();
        if (darkfieldManager != null) {
            try {
                Status status = new Status();

                // The manager selects a calibration by camera and by the current values of its
                // discriminant devices, read from the frame tags; any failure leaves calibration
                // null.
                for (SubDeviceId id : darkfieldManager.getCalibDiscriminantDevices()) {
                    status.addParam(id, MMTags.getDeviceValue(firstImage.getTags(), id));
                }

                calibration = darkfieldManager.getCalibration(
                        AllDevices.getCamera(MMTags.getCamera(firstImage.getTags())), status);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Executor executor = BackgroundExecutor.getImageProcessingExecutor();

        //group raw images by phase and by tap
        Map<Double, List<ImageData>> imagePerPhase = new HashMap<>();
        Map<String, List<ImageData>> imagePerTap = new HashMap<>();

        for (MdaImage image : srcImage) {
            //get tap
            String tapName = image.getTags().optString(TAP, null);
            //get phase
            double phase = image.getTags().optDouble(PHASE, Double.NaN);

            //get raw image
            ImageData data = image.getData();

            // Phases are folded modulo 360, so 370 and 10 share the key 10.0; frames without a
            // phase tag get NaN, and since Double.equals treats NaN as equal to itself they all
            // share one group.
            imagePerPhase.computeIfAbsent(phase % 360, k -> new ArrayList<>()).add(data);
            // Frames without a tap tag are grouped under the null key, which HashMap allows.
            imagePerTap.computeIfAbsent(tapName, k -> new ArrayList<>()).add(data);
        }

        //create background filter mask
        double exposure = MMTags.getExposure(firstImage.getTags());
        // Stays null when no calibration is found, and that null is passed on to the averaging
        // step.
        boolean[] mask = null;
        if (calibration != null) {
            for (Map.Entry<String, List<ImageData>> entry : imagePerTap.entrySet()) {
                String tapName = entry.getKey();
                List<ImageData> images = entry.getValue();

                boolean[] newMask = PcoFlimFunctions.getBackgroundFilterMask(
                        images,
                        roi,
                        calibration.getCoeff(tapName, exposure),
                        calibration.getRoi(),
                        executor);

                if (mask == null)
                    mask = newMask;
                else {
                    // A pixel stays set only if the mask of every tap keeps it; this step relies
                    // on all tap masks having the same length.
                    for (int i = 0; i < mask.length; i++) mask[i] = mask[i] & newMask[i];
                }
            }
        }

        //average the images of each phase after background removal
        Map<Double, ImageData> imagePerPhaseAveraged = new HashMap<>();
        for (Map.Entry<Double, List<ImageData>> entry : imagePerPhase.entrySet()) {
            // Yields one averaged image per distinct phase key, which is the input
            // harmonicAnalysis expects.
            imagePerPhaseAveraged.put(entry.getKey(), PcoFlimFunctions.applyBackgroundAndAverage(entry.getValue(), mask, executor));
        }

        //return list of image data for: intensity, modulation, phase
        return PcoFlimFunctions.harmonicAnalysis(imagePerPhaseAveraged, executor);
    }

    @Override
    public void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {
        // Matches the float data returned by processSrcImage, declared as 64 bits per pixel.
        MMTags.setPixelType(tags, "GRAY64Float");
        MMTags.setBitDepth(tags, 64);
    }

    @Override
    public boolean isSiblingImage() {
        return true;
    }
}
