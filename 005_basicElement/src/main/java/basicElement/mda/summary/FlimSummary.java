/*
 * Models the FLIM dimension as a list of per-channel settings, from which it derives the image
 * count, the ordered delay list for the hardware and per-image delays. Before a sequence,
 * getInitialisationImageParams emits INIT images that load the delay list, unless the nearest
 * earlier used FLIM summary had the same list. During the sequence, the modifier sets each image's
 * delay from the channel's calibrated initial delay plus its gate offset and drops frames beyond
 * that channel's stack. The delay generator value is read once into baseDelay, and onSequenceEnded
 * writes it back.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.device.calibration.fastflim.FlimCalibration;
import basicElement.device.calibration.fastflim.FlimCalibrationManager;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.flim.MdaFlimSummary;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.FlimData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlimSummary extends DimensionSummary {
    private static final String FLIM_CHANNELS = "FlimChannels";
    /**
     * Entries are index-aligned with the MDA channels: entry i is paired with getChannelObj(i)
     * when initial delays and names are looked up, and getFlimChannel wraps indices past the list
     * size.
     */
    private List<FlimChannelSummary> flimChannels = new ArrayList<>();
    private boolean multiConfigUsed = false;
    /**
     * Delay generator value captured on first need by getDefaultInitialDelay. Null means it was
     * never read; the copy constructor does not copy it, so a copy reads the device again.
     */
    private Integer baseDelay;

    public FlimSummary() {
    }

    public FlimSummary(String name, int index, List<FlimChannelSummary> list, boolean multiConfigUsed, boolean isUsed) {
        super(name, index, isUsed);
        this.flimChannels.addAll(list);
        this.multiConfigUsed = multiConfigUsed;
    }

    public FlimSummary(FlimSummary flimSummary) {
        super(flimSummary);
        // The list is new but holds the same FlimChannelSummary objects as the source.
        this.flimChannels.addAll(flimSummary.flimChannels);
        this.multiConfigUsed = flimSummary.multiConfigUsed;
    }

    @Override
    protected int getImageNumberImpl() {
        int imageNb = 0;
        for (FlimChannelSummary chan : flimChannels) {
            // Counts the frames each channel actually acquires: stacks of 5 (FLIM done) and 5 (not
            // done) give 5 + 1 = 6.
            imageNb += chan.getAcqStackSize();
        }
        return imageNb;
    }

    @Override
    public String getDefaultName() {
        return I18N.get(321);
    }

    @Override
    public IndexType getImageIndex() {
        return IndexType.flim;
    }

    @Override
    public String getIJName() {
        return "";
    }

    @Override
    public boolean isImageDimension() {
        return true;
    }

    public List<FlimChannelSummary> getFlimChannels() {
        return this.flimChannels;
    }

    public boolean isMultiConfigUsed() {
        return multiConfigUsed;
    }

    @Override
    public FlimSummary clone() {
        return new FlimSummary(this);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject res = super.toJson();
        JSONArray jsonArray = new JSONArray();
        for (FlimChannelSummary chan : flimChannels) {
            jsonArray.put(chan.toJson());
        }
        res.put(FlimSummary.FLIM_CHANNELS, jsonArray);
        res.put("AdvancedMode", multiConfigUsed);
        return res;
    }

    @Override
    public void update(JSONObject jsonObject) throws JSONException {
        super.update(jsonObject);
        // Channels read here are added to any already in the list.
        if (jsonObject.has(FlimSummary.FLIM_CHANNELS)) { // New version of JSONArray
            JSONArray flimChanArray = jsonObject.getJSONArray(FlimSummary.FLIM_CHANNELS);
            for (int i = 0; i < flimChanArray.length(); i++) {
                this.flimChannels.add(new FlimChannelSummary(flimChanArray.getJSONObject(i)));
            }
            // When AdvancedMode is absent, multi-config is assumed if more than one channel entry
            // is present.
            this.multiConfigUsed = jsonObject.optBoolean("AdvancedMode", flimChanArray.length() > 1);
        } else { // Retro-compatibility
            // Older JSON kept a single channel's keys at the top level, so the whole object is
            // parsed as one channel.
            this.flimChannels.add(new FlimChannelSummary(jsonObject));
            this.multiConfigUsed = false;
        }
    }

    public FlimChannelSummary getFlimChannel(int channelIndex) {
        if (!flimChannels.isEmpty()) {
            // With two entries, channel index 3 maps to entry 1; an empty list yields null.
            return flimChannels.get(channelIndex % flimChannels.size());
        } else {
            return null;
        }
    }

    /**
     * Builds the delay list that getInitialisationImageParams loads and compares across sequences.
     * A first pass checks whether all channels agree on a single range; a channel with only one
     * frame needs to match only the initial delay.
     */
    private List<Integer> getSequenceDelays() {
        List<Integer> delays = new ArrayList<>();
        boolean sameDelays = true;
        boolean init = false;
        int gateDelayGlobal = 0;
        int stackSizeGlobal = 0;
        int initialDelayGlobal = 0;
        int chanIdx = 0;
        for (FlimChannelSummary flimChan : flimChannels) {
            int stackSize = flimChan.getAcqStackSize();
            int initialDelay = getInitialDelay(chanIdx);
            int gateDelay = flimChan.getGateDelay();
            if (stackSize > 1) {
                if (!init) {
                    gateDelayGlobal = gateDelay;
                    stackSizeGlobal = stackSize;
                    initialDelayGlobal = initialDelay;
                    init = true;
                } else {
                    // A stacked channel that follows a single-frame first channel compares its
                    // gate delay and stack size against 0, so it never matches.
                    sameDelays &= gateDelayGlobal == gateDelay && stackSizeGlobal == stackSize && initialDelayGlobal == initialDelay;
                }
            } else {
                if (!init) {
                    gateDelayGlobal = 0; //to have a real global range (existence of a real measure with stack)
                    stackSizeGlobal = 0; //to have a real global range (existence of a real measure with stack)
                    initialDelayGlobal = initialDelay;
                    init = true;
                } else {
                    sameDelays &= initialDelayGlobal == initialDelay;
                }
            }
            chanIdx++;
        }
        if (sameDelays) {
            // Shared case: two channels, each with initial delay 1000, gate delay 100 and stack 3,
            // give [1000, 1100, 1200]. If every channel has a single frame, stackSizeGlobal is 0
            // and nothing is added here.
            for (int i = 0; i < stackSizeGlobal; i++) {
                delays.add(initialDelayGlobal + i * gateDelayGlobal);
            }
        } else {
            chanIdx = 0;
            for (FlimChannelSummary flimChan : flimChannels) {
                for (int i = 0; i < flimChan.getAcqStackSize(); i++) {
                    int delay = getInitialDelay(chanIdx) + flimChan.getDelayOffset(i);
                    // Channels are listed in order, and a value is skipped only when it equals the
                    // last one added: A (1000, gate 100, stack 3) followed by B (1200, gate 50,
                    // stack 2) gives [1000, 1100, 1200, 1250].
                    if (delays.isEmpty() || delays.get(delays.size() - 1) != delay)
                        delays.add(delay);
                }
                chanIdx++;
            }
        }
        // An empty list falls back to a single entry holding the delay generator's base value.
        if (delays.isEmpty())
            delays.add(getDefaultInitialDelay());
        return delays;
    }

    private int getDefaultInitialDelay(){
        // The device is read only on the first call; later calls return that cached value even if
        // the device has changed since.
        if(baseDelay == null){
            FlimCalibrationManager flim = AllDevices.getFlim();
            Device delayGenerator = AllDevices.getDevice(flim.getFlimDevices().getDelayGeneratorSubDeviceId());
            baseDelay = delayGenerator.getNumberValue().intValue();
        }
        return baseDelay;
    }

    /**
     * Restore the initial value of the delay generator once the acquisition is terminated
     */
    @Override
    public void onSequenceEnded(){
        // Nothing is written back if the base value was never read, or if this dimension is not
        // used.
        if(isUsed() && baseDelay != null) {
            FlimCalibrationManager flim = AllDevices.getFlim();
            Device delayGenerator = AllDevices.getDevice(flim.getFlimDevices().getDelayGeneratorSubDeviceId());
            if(delayGenerator != null){
                delayGenerator.setValue(baseDelay, true);
            }
        }
    }

    /**
     * Looks up the FLIM calibration for the camera and effective preset of MDA channel chanIdx and
     * returns its initial delay. When no calibration is found, or the lookup throws (the exception
     * is printed), the delay generator's base value is used instead. The default is fetched first
     * on every call, so baseDelay is cached before any delay is computed.
     */
    private int getInitialDelay(int chanIdx) {
        FlimCalibrationManager flim = AllDevices.getFlim();
        int initialDelayDefault = getDefaultInitialDelay();
        int initialDelay;
        ChannelObjSummary channelObj = getMdaSummary().getChannels().getChannelObj(chanIdx);
        FlimCalibration calibration = null;
        try {
            calibration = flim.getCalibration(AllDevices.getCamera(channelObj.getCameraName()),
                    channelObj.getEffectivePresetChannel().generateStatus());
        } catch (GalroliaException e) {
            e.printStackTrace();
        }
        if (calibration != null) {
            initialDelay = calibration.getInitialDelay();
        } else {
            initialDelay = initialDelayDefault;
        }
        return initialDelay;
    }

    /**
     * Returns one entry per FLIM frame index, up to the largest acquired stack among the channels;
     * each entry sets scan mode 1 and the delay generator to 0. For sequence images, the modifier
     * later replaces the delay and removes indices beyond a channel's own stack. An interrupt ends
     * the loop and returns the entries built so far.
     */
    @Override
    public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws GalroliaException {
        List<DimensionDeviceParameterMap> res = new ArrayList<>();
        int maxFlim = 0;
        for (FlimChannelSummary flimChan : flimChannels) {
            maxFlim = Math.max(maxFlim, flimChan.getAcqStackSize());
        }
        for (int i = 0;  i < maxFlim && !interruptStatus.getAsBoolean(); i++){
            Status status = new Status();
            status.addParam(AllDevices.getFlim().getFlimDevices().getScanModeSubDeviceId(), 1);
            status.addParam(AllDevices.getFlim().getFlimDevices().getDelayGeneratorSubDeviceId(), 0);
            res.add(new DimensionDeviceParameterMap(i, status));
        }
        return res;
    }

    /**
     * Emits INIT images that load sequenceDelays into the FLIM hardware: first one setting the
     * delay count with scan mode off, then one per delay through the add-delay subdevice. For
     * [1000, 1100, 1200] this gives four images.
     */
    @Override
    public List<SimpleImageParameters> getInitialisationImageParams(MultiMdaSummary summaries, int sequenceIdx) throws GalroliaException {
        FlimCalibrationManager flimCalibManager = AllDevices.getFlim();
        FlimData flim = flimCalibManager.getFlimDevices();
        List<Integer> sequenceDelays = getSequenceDelays();

        boolean doInit = true;
        boolean lastFlimFound = false;
        // Walks backward from the summary just before this one; a null summaries, or this summary
        // missing from the list, starts the index below 0 and skips the walk. Inactive summaries
        // and unused FLIM dimensions are passed over. The first used one decides the outcome: an
        // equal delay list means no INIT images are produced.
        for (int sumIdx = summaries == null ? -1 : summaries.getSumList().indexOf(getMdaSummary()) - 1; !lastFlimFound && sumIdx >= 0; sumIdx--) {
            MdaSummary sum = summaries.getSum(sumIdx);
            if (sum.isActive() && sum instanceof MdaFlimSummary) {
                FlimSummary flimDim = ((MdaFlimSummary) sum).getFlim();
                if (flimDim.isUsed()) {
                    List<Integer> lastDelays = flimDim.getSequenceDelays();
                    doInit = !lastDelays.equals(sequenceDelays);
                    lastFlimFound = true;
                }
            }
        }
        List<SimpleImageParameters> initParams = new ArrayList<>();
        if (doInit) {
            Status storeDelayInitParameters = new Status();
            storeDelayInitParameters.addParam(flim.getDelayNumberSubDeviceId(), sequenceDelays.size());
            storeDelayInitParameters.addParam(flim.getScanModeSubDeviceId(), flim.getScanModeOffValue());
            SimpleImageParameters storeDelayInitImageParam = new SimpleImageParameters(ImageType.INIT, new ImageIndex(), sequenceIdx, storeDelayInitParameters);
            storeDelayInitImageParam.addTag("FlimInit");
            storeDelayInitImageParam.addTag("ResetDelay");
            initParams.add(storeDelayInitImageParam);

            for(int delay : sequenceDelays) {
                Status storeDelayParameters = new Status();
                storeDelayParameters.addParam(flim.getAddDelaySubDeviceId(), delay);
                storeDelayParameters.addParam(flim.getScanModeSubDeviceId(), flim.getScanModeOffValue());
                SimpleImageParameters storeDelayImageParam = new SimpleImageParameters(ImageType.INIT, new ImageIndex(), sequenceIdx, storeDelayParameters);
                storeDelayImageParam.addTag("StoreFlimDelay");
                storeDelayImageParam.addTag("FlimInit");
                initParams.add(storeDelayImageParam);
            }
        }
        return initParams;
    }

    @Override
    protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries) {
        // Runs over the whole parameter list; only SEQUENCE images are changed, and an interrupt
        // stops the pass midway.
        return Collections.singletonList((params, interruptStatus) -> {
            SubDeviceId delayGeneratorId = AllDevices.getFlim().getFlimDevices().getDelayGeneratorSubDeviceId();
            Iterator<SimpleImageParameters> paramIte = params.iterator();
            while (paramIte.hasNext() && !interruptStatus.getAsBoolean() ) {
                 SimpleImageParameters param = paramIte.next();
                if (param.getImageType() == ImageType.SEQUENCE) {
                    ImageIndex index = param.getIndex();
                    int chanIdx = index.get(IndexType.channel);
                    int flimIdx = index.get(IndexType.flim);
                    FlimChannelSummary flimChan = getFlimChannel(chanIdx);
                    // getNextImageParams builds frames for the largest stack, while channels may
                    // acquire fewer; a channel whose stack is 1 (FLIM not done) loses every frame
                    // with index 1 or more.
                    if(flimIdx >= flimChan.getAcqStackSize()){
                      paramIte.remove();  // if number of flim is inferior to the acq number, remove the corresponding frame
                    } else {
                        int delay = getInitialDelay(chanIdx) + flimChan.getDelayOffset(flimIdx);
                        // The delay generator entry is removed before adding, so the computed
                        // delay replaces any value already there. For example, initial delay 1000
                        // and gate delay 100 give 1200 for frame 2.
                        param.getStatus().removeParam(delayGeneratorId);
                        param.getStatus().addParam(delayGeneratorId, delay);
                    }
                }
            }
        });
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder("FLIM");
        int index = 0;
        // With several channels, each channel's name goes on its own line and its settings are
        // indented one tab further. Names come from the MDA channel at the same index, or are
        // empty when there is no MDA summary.
        String prefix = (this.flimChannels.size() > 1 ? "\r\n\t\t" : "\r\n\t");
        for (FlimChannelSummary chan : this.flimChannels) {
            if (this.flimChannels.size() > 1) {
                String chanName;
                if (this.getMdaSummary() != null) {
                    chanName = this.getMdaSummary().getChannels().getChannelObj(index).getName();
                } else {
                    chanName = "";
                }
                res.append("\r\n\t");
                res.append(chanName);
            }
            res.append(prefix + "Gate Delay : " + chan.getGateDelay());
            res.append(prefix + "Gate Width : " + chan.getGateWidth());
            res.append(prefix + "Nb of Gates : " + chan.getStackSize());
            index++;
        }
        return res.toString();
    }

    @Override
    public List<SubDeviceId> getDeviceIds() {

        // Reports six FLIM subdevices, all taken from the FLIM device set, as this dimension's
        // devices.
        return List.of(AllDevices.getFlim().getFlimDevices().getAddDelaySubDeviceId(),
                AllDevices.getFlim().getFlimDevices().getDelayGeneratorSubDeviceId(),
                AllDevices.getFlim().getFlimDevices().getDelayNumberSubDeviceId(),
                AllDevices.getFlim().getFlimDevices().getGateWidthSubDeviceId(),
                AllDevices.getFlim().getFlimDevices().getResetDelaySubDeviceId(),
        AllDevices.getFlim().getFlimDevices().getScanModeSubDeviceId());
    }



}
