/*
 * Stitches overlapping mosaic tiles into merged images after acquisition. processSummary marks the
 * output summary as a mosaic with zero overlap. processIndex sends each reference-plane image to
 * every plane that reuses its offsets, and sends every other image to its own slot plus its
 * reference slot. createImage builds the destination mosaics with tiles left unvalidated.
 * processImage then attaches the incoming mosaic as the stitching source, computes global offsets
 * once on the reference mosaic, and merges every pending destination with those offsets. Each
 * mosaic is worked on under its own lock.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageWrapper;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.stitching.StitchingErrorProcess;
import basicElement.stitching.StitchingTask;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class StitchMosaicProcessor implements DataProcessor {

    /**
     * Passed unchanged to StitchingTask.computeGlobalOffset when the reference offsets are
     * computed.
     */
    private double correlationThreshold;
    /**
     * Channel index whose offsets are reused by the other channels; -1 means each channel is its
     * own reference.
     */
    private int channelRef;
    /**
     * Focus index whose offsets are reused by the other focus planes; -1 means each focus plane is
     * its own reference.
     */
    private int focusRef;
    private StitchingErrorProcess errorProcess;

    public StitchMosaicProcessor(double correlationThreshold, int focusRef, int channelRef, StitchingErrorProcess invalidTileProcess) {
        this.correlationThreshold = correlationThreshold;
        this.focusRef = focusRef;
        this.channelRef = channelRef;
        this.errorProcess = invalidTileProcess;
    }

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        // Works on a clone, so the source summary the caller passed in keeps its original mosaic
        // settings.
        MdaSummary newSummary = summary.clone();
        newSummary.getMosaic().setMosaicMode(true);
        for (MosaicElem mosaicElem : newSummary.getMosaic().getMosaicElems()) {
            mosaicElem.setOverlapBase(0);
            mosaicElem.setOverlapOptimized(false);
        }
        return newSummary;
    }

    @Override
    public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
        // Non-mosaic images need no stitching, so nothing is updated for them.
        if (!(imageAdded instanceof MosaicImage mosaicAdded))
            return;

        JSONObject tags = imageAdded.getTags();
        double overlapX = tags.optDouble("Tiling Overlap X (%)", 0.0);
        double overlapY = tags.optDouble("Tiling Overlap Y (%)", 0.0);
        // Stitching runs only when the tags give some overlap and there is more than one tile.
        // Without overlap, or with a 1x1 grid, the else branch just validates the tiles.
        if ((overlapX != 0.0 || overlapY != 0.0) && !(mosaicAdded.getTileXNumber() == 1 && mosaicAdded.getTileYNumber() == 1)) {
            MosaicImage refMosaic = null;
            MosaicImage targetMosaic = null;
            for (MdaImage imageToUpdate : imagesToUpdate) {
                // The reference and target are looked up only among imagesToUpdate, which
                // processIndex filled with the reference slot and the image's own slot.
                if (imageToUpdate instanceof MosaicImage && isRefImage(imageToUpdate.getImageIndex()))
                    refMosaic = (MosaicImage) imageToUpdate;
                if (imageToUpdate instanceof MosaicImage && imageToUpdate.getImageIndex().equals(imageAdded.getImageIndex()))
                    targetMosaic = (MosaicImage) imageToUpdate;
            }
            if (targetMosaic != null) {
                synchronized (targetMosaic) {
                    // Records the raw mosaic as the source that the later merge reads from. The
                    // reference mosaic may get its source this way from an earlier call before its
                    // offsets can be computed.
                    targetMosaic.setStitchingSourceMosaic(mosaicAdded);
                }
            }
            Collection<StitchingTask.TileIndexAndGlobalOffset> stitchingOffset = null;
            long start = System.currentTimeMillis();
            if (refMosaic != null) {
                refMosaic.getLock().lock();
                try {
                // Enabled before the offsets are read and disabled in the finally block, so the
                // flag is reset even if offset computation throws.
                refMosaic.setMemoryClearDelayed(true, true);
                stitchingOffset = refMosaic.getStitchingOffset();
                // Offsets are cached on the reference mosaic. Every later image sharing that
                // reference reuses them, and computation waits until the reference has its own
                // source mosaic.
                if (stitchingOffset == null && refMosaic.getStitchingSourceMosaic() != null) {
                    Logger.log(ELogLevel.LOG_INFO, "Computing offsets : " + refMosaic.getStitchingSourceMosaic().getImageIndex());
                    stitchingOffset = StitchingTask.computeGlobalOffset(
                            refMosaic.getStitchingSourceMosaic(),
                            correlationThreshold,
                            errorProcess,
                            executor,
                            progress -> {
                                if (onProgress!=null)
                                    for (int imageIdx1 = 0; imageIdx1 < imagesToUpdate.size(); imageIdx1++) {
                                        // Offset computation fills the first half of the progress
                                        // range, so the same value (0 to 0.5) is reported for
                                        // every image being updated.
                                        onProgress.updateProgress(imageIdx1, progress / 2.0);
                                    }
                            }
                    );
                    refMosaic.setStitchingOffset(stitchingOffset);
                }
                } finally {
                refMosaic.setMemoryClearDelayed(false, true);
                refMosaic.getLock().unlock();
                }
            }
            // With no reference mosaic, or no offsets computed yet, nothing is merged, but the
            // tiles below are still validated.
            if (stitchingOffset != null) {
                int imageIdx = 0;
                for (MdaImage imageToUpdate : imagesToUpdate) {
                    if (imageToUpdate instanceof MosaicImage mosaicToUpate) {
                        mosaicToUpate.getLock().lock();
                        try {
                        mosaicToUpate.setMemoryClearDelayed(true, true);
                        // Skips mosaics without a source, and mosaics whose data is already
                        // complete, so a finished merge is not redone.
                        if (mosaicToUpate.getStitchingSourceMosaic() != null && !imageToUpdate.isDataCompleted()) {
                            Logger.log(ELogLevel.LOG_INFO, "Merging : " + mosaicToUpate.getImageIndex());
                            // A copy is taken because the lambda needs an effectively final value
                            // of the running counter.
                            int imageIdxLoc = imageIdx;
                            StitchingTask.mergeImages(
                                    mosaicToUpate.getStitchingSourceMosaic(),
                                    mosaicToUpate,
                                    stitchingOffset,
                                    executor,
                                    progress -> {
                                        if (onProgress!=null)
                                            onProgress.updateProgress(imageIdxLoc, 0.5+progress/2.0);
                                    }
                            );
                        }
                        } finally {
                        mosaicToUpate.setMemoryClearDelayed(false, true);
                        mosaicToUpate.getLock().unlock();
                        }
                    }
                    // Counts every entry, not only mosaics, so the progress index matches the
                    // image's position in imagesToUpdate.
                    imageIdx++;
                }
            }
            long end = System.currentTimeMillis();
            Logger.log(ELogLevel.LOG_INFO, "Stitching duration " + (end - start) + "ms");
            for (MdaImage imageToUpdate : imagesToUpdate) {
                if (imageToUpdate instanceof MosaicImage mosaic) {
                    // Tiles are marked valid once the stitching attempt ends, whether or not a
                    // merge happened.
                    mosaic.setValidateTiles(true);
                }
            }
            Logger.log(ELogLevel.LOG_INFO, "Stitching duration " + (end - start) + "ms");
            for (MdaImage imageToUpdate : imagesToUpdate) {
                if (imageToUpdate instanceof MosaicImage mosaic) {
                    mosaic.setValidateTiles(true);
                }
            }
        }
        else{
            // No stitching applies here, so both the incoming mosaic and its destinations are
            // marked valid at once.
            mosaicAdded.setValidateTiles(true);
            for (MdaImage imageToUpdate : imagesToUpdate) {
                if (imageToUpdate instanceof MosaicImage mosaic) {
                    mosaic.setValidateTiles(true);
                }
            }
        }
    }

    @Override
    public boolean isImageLockNeeded() {
        // Always true; processImage also takes each mosaic's own lock while it reads or writes it.
        return true;
    }

    /**
     * A -1 reference matches any index. For example, with channelRef=1 and focusRef=-1, every
     * image in channel 1 is a reference, whatever its focus.
     */
    private boolean isRefImage(ImageIndex index){
        int srcChanIdx = index.get(IndexType.channel);
        int srcFocusIdx = index.get(IndexType.focus);
        boolean isChannelRef = channelRef==-1 || channelRef==srcChanIdx;
        boolean isFocusRef = focusRef==-1 || focusRef==srcFocusIdx;
        return isChannelRef && isFocusRef;
    }

    @Override
    public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
        int srcChanIdx = srcIndex.get(IndexType.channel);
        int srcFocusIdx = srcIndex.get(IndexType.focus);
        List<ImageIndex> indexes = new ArrayList<>();
        if (isRefImage(srcIndex)){
            // A reference image is routed to every channel/focus plane that relies on its offsets
            int channelIndexMin, channelIndexMax;
            // With no fixed reference channel, the image is its own reference and covers only its
            // own channel. Otherwise it covers channels 0 to count-1. For example, with
            // channelRef=0, focusRef=-1 and 3 channels, an image at focus 2 yields (0,2), (1,2)
            // and (2,2).
            if (channelRef==-1)
                channelIndexMin = channelIndexMax = srcChanIdx;
            else {
                channelIndexMin = 0;
                channelIndexMax = srcSummary.getChannels().getImageNumber()-1;
            }
            int focusIndexMin, focusIndexMax;
            if (focusRef==-1){
                focusIndexMin = focusIndexMax = srcIndex.get(IndexType.focus);
            }
            else{
                focusIndexMin = 0;
                focusIndexMax = srcSummary.getFocus().getImageNumber()-1;
            }
            for (int c = channelIndexMin; c <= channelIndexMax; c++) {
                for (int f = focusIndexMin; f <=focusIndexMax; f++) {
                    ImageIndex index = srcIndex.clone();
                    index.set(IndexType.channel, c);
                    index.set(IndexType.focus, f);
                    indexes.add(index);
                }
            }
        }
        else{
            // A non-reference image also targets its reference image
            if (!isRefImage(srcIndex)) {
                // Replaces each fixed reference coordinate and keeps the image's own value where
                // the reference is -1.
                int refChanIdx = channelRef ==-1 ? srcChanIdx : channelRef;
                int refFocusIdx = focusRef ==-1 ? srcFocusIdx : focusRef;
                ImageIndex index = srcIndex.clone();
                index.set(IndexType.channel, refChanIdx);
                index.set(IndexType.focus, refFocusIdx);
                indexes.add(index);
            }
            // The image's own index comes last, after its reference index.
            indexes.add(srcIndex);
        }
        return indexes;
    }

    @Override
    public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
        // Mosaics get a stitching destination; any other image is wrapped unchanged.
        if (imageAdded instanceof MosaicImage mosaic) {
            return createMosaicImage(mosaic);
        }
        return new MdaImageWrapper(imageAdded);
    }

    private static MosaicImage createMosaicImage(MosaicImage mosaic) {
        JSONObject tags = mosaic.getTags();
        double overlapX = tags.optDouble("Tiling Overlap X (%)", 0.0);
        double overlapY = tags.optDouble("Tiling Overlap Y (%)", 0.0);
        // Uses a StitchingTask-built destination only when the overlap is positive and the grid
        // has more than one tile; otherwise the mosaic is cloned as is. In both cases tiles start
        // unvalidated until processImage marks them valid.
        if ((overlapX > 0 || overlapY > 0) && (mosaic.getTileXNumber() > 1 || mosaic.getTileYNumber() > 1)) {
            MosaicImage image = StitchingTask.createImage(mosaic);
            image.setValidateTiles(false);
            return image;
        }
        else{
            MosaicImage clone = (MosaicImage) mosaic.clone();
            clone.setValidateTiles(false);
            return clone;
        }
    }

}
