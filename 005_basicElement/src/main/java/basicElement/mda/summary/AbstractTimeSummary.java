/*
 * Models the time dimension of an acquisition: how many time points there are, the spacing between
 * them, and whether burst mode is on. It turns each time point into a status for a wait-timer
 * subdevice. getNextImageParams sets that timer to 0 for every time point. When
 * isRepetitionAvailable allows, it emits a first entry, one repeated middle entry and a last entry
 * instead of one entry per point. getImageParametersModifiers later either tags every image with
 * BurstMode or, through addRelativeTimer, writes the real interval and reset/wait tags. Timestamps
 * are interval*index unless filter or setFilteredTimestamps has replaced them with an explicit
 * array, which also overrides imageNumber.
 */
package basicElement.mda.summary;

import basicElement.cameraManager.CameraManager;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.date.DateUtils;
import com.galrolia.utils.logger.Logger;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractTimeSummary extends DimensionSummary {
    /**
     * Tag added to every image when the dimension runs in burst mode or with a zero interval.
     */
    private static final String BURST_MODE_TAG = "BurstMode";
    /**
     * Spacing between time points; 0 counts as a time lapse in isTimeLapse, and reset() sets it to
     * -1.
     */
    private long interval = 0;
    /**
     * Number of time points; filtering replaces it with the count of kept timestamps.
     */
    private int imageNumber;

    private boolean burstMode;

    /**
     * Index of the wait timer subdevice used by this dimension,
     * see {@link AllDevices#getWaitTimerSubDeviceId(int)}
     */
    private int timeDeviceIdx = 0;

    /**
     * Set together with filteredTimestamps by filter and setFilteredTimestamps; while true,
     * getTimestamp reads the array instead of computing it. Neither field is written by toJson.
     */
    private boolean filtered=false;
    private long[] filteredTimestamps;


    public AbstractTimeSummary() {
        super();
    }

    public AbstractTimeSummary(JSONObject obj) throws JSONException{
        super();
        update(obj);
    }

    public AbstractTimeSummary(String mdaElemType, int imageNumber, int imageIndex, long interval, boolean used, boolean burstMode){
        super(mdaElemType,imageIndex,used);
        this.imageNumber = imageNumber;
        this.interval = interval;
        this.burstMode = burstMode;
    }

    /**
     * The filtered array is copied, so filtering the copy does not change this summary's
     * timestamps.
     */
    public AbstractTimeSummary(AbstractTimeSummary timeSummary){
        super(timeSummary);
        this.imageNumber = timeSummary.imageNumber;
        this.interval = timeSummary.interval;
        this.burstMode = timeSummary.burstMode;
        this.filtered = timeSummary.filtered;
        if (timeSummary.filteredTimestamps!=null) {
            this.filteredTimestamps = Arrays.copyOf(timeSummary.filteredTimestamps,timeSummary.filteredTimestamps.length);
        }
        this.timeDeviceIdx = timeSummary.timeDeviceIdx;
    }

    /**
     * Filtered timestamps and timeDeviceIdx are not serialized, so a JSON round trip keeps
     * neither.
     */
    public JSONObject toJson() throws JSONException{
        JSONObject res = super.toJson();
        res.put("interval",interval);
        res.put("imageNumber",imageNumber);
        res.put("burstMode",burstMode);
        return res;
    }

    /**
     * interval and imageNumber are required (getLong/getInt throw JSONException when absent);
     * burstMode falls back to false when the key is missing.
     */
    public void update(JSONObject jsonObject) throws JSONException{
        super.update(jsonObject);
        this.interval = jsonObject.getLong("interval");
        this.imageNumber = jsonObject.getInt("imageNumber");
        this.burstMode = jsonObject.optBoolean("burstMode", false);
    }

    public void reset(){
        super.reset();
        this.interval = -1;
    }


    public long getInterval(){
        return interval;
    }

    public void setInterval(long interval){
        this.interval = interval;
    }

    public int getTimeDeviceIdx() {
        return timeDeviceIdx;
    }

    public void setTimeDeviceIdx(int timeDeviceIdx) {
        this.timeDeviceIdx = timeDeviceIdx;
    }

    @Override
    public boolean isImageDimension() {
        return true;
    }

    @Override
    public boolean isTimeLapse() {
        // True only for a used dimension whose points run back to back (interval 0) or in burst
        // mode.
        return isUsed() && (interval == 0 || burstMode);
    }

    public boolean isBurstMode() {
        return burstMode;
    }

    public void setImageNumber(int imageNumber) {
        this.imageNumber = imageNumber;
    }

    @Override
    public int getImageNumberImpl() {
        return imageNumber;
    }

    @Override
    public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws GalroliaException {
        List<DimensionDeviceParameterMap> res = new ArrayList<>();
        SubDeviceId timeRelativeId = getTimeRelativeId();
        // Repetition needs more than three points: entry 0, one entry repeated imageNumber-2 times
        // for indices 1..imageNumber-2, then entry imageNumber-1. With imageNumber 5, iterations
        // 0, 1 and 2 map to time indices 1, 2 and 3, and index 4 is the last entry. Only the
        // per-point branch calls completeStatus.
        if (imageNumber > 3 && isRepetitionAvailable()) {
            Status status = new Status();
            // The timer gets 0 here; the real interval is written later by addRelativeTimer.
            status.addParam(timeRelativeId, 0);
            res.add(new DimensionDeviceParameterMap(0, status));
            res.add(new DimensionDeviceParameterMap(1, status, imageNumber-2, (imgParam, iteration) -> {
                ImageIndex index = new ImageIndex(imgParam.getIndex());
                index.set(getImageIndex(), iteration + 1);
                return index;
            }));
            res.add(new DimensionDeviceParameterMap(imageNumber-1, status));
        } else {
            // Stops as soon as interruptStatus reports true, so the list may hold fewer than
            // imageNumber entries.
            for (int i=0; i<imageNumber && !interruptStatus.getAsBoolean(); ++i) {
                Status status = new Status();
                status.addParam(timeRelativeId, 0);
                completeStatus(status, i);
                res.add(new DimensionDeviceParameterMap(i,status));
            }
        }
        return res;
    }

    /**
     * Return true if repetitions can be used for time lapses. The requirements are
     * <ul>
     *     <li>There is no modifier selected</li>
     *     <li>All channels are used from all time ranges</li>
     *     <li>No two used cameras share the same camera trigger</li>
     *     <li>All dimensions sorted before this one only have one value</li>
     * </ul>
     *
     * @return true if repetition is available
     */
    private boolean isRepetitionAvailable() {
        // Each check returns false at the first requirement that fails; with no owning summary,
        // repetition is off.
        MdaSummary mdaSummary = getMdaSummary();
        if (mdaSummary == null) {
            return false;
        }
        if (!mdaSummary.getAcqModifiers().isEmpty()) {
            return false;
        }
        if (mdaSummary.getChannels().isUsed()) {
            for (ChannelObjSummary chan : mdaSummary.getChannels().getChannelList())
                if (chan.getChanTimeFilterType() != ChannelTimeFilterType.ALL) {
                    return false;
                }
        }
        if (usesSharedCameraTrigger(mdaSummary)) {
            return false;
        }

        // Walks dimensions in sorted order until this one is reached. Any earlier dimension with
        // more than one image disables repetition, and false is returned if this dimension is not
        // in the list.
        for (DimensionSummary dim : mdaSummary.sortedDimensions) {
            if (dim == this) {
                return true;
            } else if (dim.getImageNumber() > 1) {
                return false;
            }
        }
        return false;
    }

    /**
     * Collects the distinct device names of the summary's cameras, skipping names the camera
     * manager does not resolve. Fewer than two devices cannot share a trigger. For each device, it
     * reads the trigger group under the local device status overlaid with the status of every used
     * channel imaging on that device.
     */
    private static boolean usesSharedCameraTrigger(MdaSummary mdaSummary) {
        CameraManager cameraManager = AllDevices.getCameraManager();

        Set<String> cameraDeviceNames = new HashSet<>();
        for (String camera : mdaSummary.getCameras()) {
            CameraDevice cameraDevice = cameraManager.getCameraDevice(camera);
            if (cameraDevice != null) {
                cameraDeviceNames.add(cameraDevice.getDeviceName());
            }
        }
        if (cameraDeviceNames.size() < 2) {
            return false;
        }

        for (String cameraDeviceName : cameraDeviceNames) {
            try {
                Status status = AllDevices.getLocalDevicesStatus();
                ChannelSummary channels = mdaSummary.getChannels();
                if (channels != null && channels.isUsed()) {
                    for (ChannelObjSummary chan : channels.getChannelList()) {
                        for (String camera : chan.getCameraList()) {
                            CameraDevice cameraDevice = cameraManager.getCameraDevice(camera);
                            if (cameraDevice != null && Objects.equals(cameraDeviceName, cameraDevice.getDeviceName())) {
                                // Applies the status of a channel that images on this device, so
                                // the trigger group is read in that channel's configuration.
                                status.setStatus(chan.getStatus());
                            }
                        }
                    }
                }
                // Reports sharing as soon as another camera device of this acquisition is in the
                // same trigger group.
                for (String triggeredCamera : ReceipeUtils.getCameraTriggerGroup(cameraDeviceName, status)) {
                    if (!Objects.equals(cameraDeviceName, triggeredCamera) && cameraDeviceNames.contains(triggeredCamera)) {
                        Logger.log(ELogLevel.LOG_INFO, "Time repetition disabled : " + cameraDeviceName + " and " + triggeredCamera + " share the same camera trigger");
                        return true;
                    }
                }
            } catch (GalroliaException e) {
                Logger.log(ELogLevel.LOG_ERROR, "Cannot read the camera trigger group of " + cameraDeviceName + " : " + e.getMessage());
                // A failure to read the group is treated as a shared trigger, which turns
                // repetition off.
                return true;
            }
        }
        return false;
    }

    /**
     * Hook for subclasses to add parameters to the status of time point timeIndex; only called on
     * the per-point path of getNextImageParams.
     */
    protected void completeStatus(Status status, int timeIndex) throws GalroliaException {
        // nothing by default
    }


    /**
     * With interval 1000, index 3 gives 3000. Burst mode gives 0 for every index. Once filtered,
     * the stored value is returned, and index must be below the array length.
     */
    public long getTimestamp(int index){
        if (filtered) {
            return filteredTimestamps[index];
        }
        if (isBurstMode()) {
            return 0;
        }
        return interval*index;
    }

    @Override
    public List<SubDeviceId> getDeviceIds() {
        return List.of(getTimeRelativeId());
    }

    public SubDeviceId getTimeRelativeId() {
        return AllDevices.getWaitTimerSubDeviceId(timeDeviceIdx);
    }

    @Override
    public String toString(){
        String res = "Time" + "\r\n";
        res += "\t" + "Nb Time points : " + imageNumber + "\r\n";
        if (burstMode) {
            return res + "\t" + "BurstMode";
        }
        // interval / 1000 is integer division, done before the conversion.
        res += "\t" + "Time point duration : " + DateUtils.convertTime(interval / 1000, " ") + "\r\n";
        res += "\t" + "Total duration : " + DateUtils.convertTime(interval * imageNumber / 1000, " ");
        return res;
    }

    /**
     * Uses the given array as is and sets imageNumber to its length.
     */
    public void setFilteredTimestamps(long[] timestamps){
        this.filteredTimestamps = timestamps;
        this.filtered = true;
        this.imageNumber = timestamps.length;
    }


    /**
     * Indices are read against the current timestamps, because getTimestamp runs before filtered
     * is set. Filtering twice therefore composes: with interval 10, selecting 1 and 3 keeps
     * timestamps 10 and 30, and imageNumber becomes 2.
     */
    public void filter(Iterable<Integer> selected) {
        super.filter(selected);
        LongArrayList l = new LongArrayList();
        for (int index : selected) {
            l.add(getTimestamp(index));
        }
        filteredTimestamps = l.elements();
        filtered = true;
        imageNumber = l.size();
    }

    @Override
    protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries) {
        List<ImageParameterModifier> modifiers = new ArrayList<>();
        // Burst mode or a zero interval writes no timer values; it only tags each image, stopping
        // early if interrupted.
        if (isBurstMode() || getInterval() == 0) {
            ImageParameterModifier burstModeTagModifier = (imageParams, interruptStatus) -> {
                Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator();
                while (imageParamsIte.hasNext() && !interruptStatus.getAsBoolean()) {
                    SimpleImageParameters param = imageParamsIte.next();
                    param.addTag(BURST_MODE_TAG);
                }
            };
            modifiers.add(burstModeTagModifier);
        } else if (areRelativeTimerAddedNow(summaries)) { // the timer is not taken into account in the mode burst
            // each image now has relative timer
            modifiers.add(new ImageParameterModifier() {
                @Override
                public void accept(Collection<SimpleImageParameters> imageParams, BooleanSupplier interruptStatus) throws GalroliaException {
                    addRelativeTimer(imageParams, interruptStatus);
                }

                @Override
                public int getPriority() {
                    return Integer.MAX_VALUE - 1;
                }
            });
        }
        return modifiers;
    }

    /**
     * Tells whether the relative timer has to be added to the image parameters now.
     *
     * @param summaries a set of all summaries about to be tested
     * @return true by default
     */
    protected boolean areRelativeTimerAddedNow(MultiMdaSummary summaries) {
        return true;
    }

    /**
     * NO_IMAGE entries are skipped and do not update lastTimeIdx. The first image of each run of
     * equal time indices gets the interval and tags, and the rest get 0. With interval 500 and
     * indices 0,0,1,1 the values are 500 (reset tag only), 0, 500 (reset and wait tags), 0. A time
     * index that recurs after another index counts as a new time point again.
     */
    private void addRelativeTimer(Collection<SimpleImageParameters> imageParams, BooleanSupplier interruptStatus) throws GalroliaException {
        SubDeviceId timeRelativeId = getTimeRelativeId();
        int lastTimeIdx = -1;
        Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator();
        while (imageParamsIte.hasNext() && !interruptStatus.getAsBoolean()) {
            SimpleImageParameters param = imageParamsIte.next();
            if (param.getImageType() == ImageType.NO_IMAGE) {
                continue;
            }
            int timeIdx = param.getIndex().get(getImageIndex());
            if (timeIdx != lastTimeIdx) { // first image of each new time point, a non null value have to be written
                long interval2 = getInterval();
                param.getStatus().addParam(new StatusParam(timeRelativeId, interval2));
                addTags(param, timeDeviceIdx, timeIdx == 0);
            } else { // subsequent images restarts immediately the timer
                param.getStatus().addParam(new StatusParam(timeRelativeId, 0));
            }
            lastTimeIdx = timeIdx;
        }
    }

    /**
     * Device 0 uses bare tag names and other devices get their index appended; for device 2 at a
     * later point this adds ResetRelativeTimer2 and WaitRelativeTimer2. The first time point gets
     * only the reset tag, so nothing waits before the first image.
     */
    public static void addTags(SimpleImageParameters param, int timeDeviceIndex, boolean firstTimePoint) {
        if (timeDeviceIndex == 0) {
            param.addTag("ResetRelativeTimer");
        } else {
            param.addTag("ResetRelativeTimer" + timeDeviceIndex);
        }
        if (!firstTimePoint) {
            if (timeDeviceIndex == 0) {
                param.addTag("WaitRelativeTimer");
            } else {
                param.addTag("WaitRelativeTimer" + timeDeviceIndex);
            }
        }
    }
}
