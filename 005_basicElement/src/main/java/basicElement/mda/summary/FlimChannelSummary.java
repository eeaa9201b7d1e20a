/*
 * Holds the FLIM settings of one channel (threshold, gate delay, gate width, stack size and two
 * flags) and converts them to and from JSON. It also derives the number of frames actually
 * acquired and each frame's delay offset.
 */
package basicElement.mda.summary;

import com.galrolia.utils.json.JsonGetter;

import org.json.JSONException;
import org.json.JSONObject;

public class FlimChannelSummary {
    private static final String STACK_SIZE = "stackSize";
    private static final String FLIM_IMAGE_COMPUTED = "flimImageComputed";
    private static final String FLIM_DONE = "flimDone";

    @Deprecated
    int threshold;
    int gateDelay;
    Object gateWidth;
    int stackSize;
    private boolean flimImageComputed;
    private boolean flimDone;

    public FlimChannelSummary(int threshold, int gateDelay, Object gateWidth, int stackSize, boolean flimImageComputed, boolean flimDone) {
        this.threshold = threshold;
        this.gateDelay = gateDelay;
        this.gateWidth = gateWidth;
        this.stackSize = stackSize;
        this.flimImageComputed = flimImageComputed;
        this.flimDone = flimDone;
    }

    public FlimChannelSummary(JSONObject jsonObject) {
        try {
            this.threshold = jsonObject.getInt("Threshold");
            // The key names are crossed against the fields: gateWidth comes from GateDelay and
            // gateDelay from GateWidth. toJson writes the same mapping, so both methods must
            // change together to keep a round trip intact.
            this.gateWidth = jsonObject.opt("GateDelay");
            this.gateDelay = jsonObject.getInt("GateWidth");
            // Missing keys default to a stack of 5 with both flags true, while Threshold and
            // GateWidth are required.
            this.stackSize = JsonGetter.getInt(jsonObject, FlimChannelSummary.STACK_SIZE, 5);
            this.flimImageComputed = JsonGetter.getBoolean(jsonObject,FlimChannelSummary.FLIM_IMAGE_COMPUTED, true);
            this.flimDone = JsonGetter.getBoolean(jsonObject, FlimChannelSummary.FLIM_DONE, true);
        } catch (JSONException e) {
            // A JSONException is only printed. Fields not yet read keep their Java defaults (0,
            // null, false), and the object is still built.
            e.printStackTrace();
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("Threshold", this.threshold);
        res.put("GateDelay", this.gateWidth);
        res.put("GateWidth", this.gateDelay);
        res.put(FlimChannelSummary.STACK_SIZE, this.stackSize);
        res.put(FlimChannelSummary.FLIM_IMAGE_COMPUTED, this.flimImageComputed);
        res.put(FlimChannelSummary.FLIM_DONE, this.flimDone);
        return res;
    }

    @Deprecated
    public int getThreshold() {
        return threshold;
    }

    @Deprecated
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getGateDelay() {
        return gateDelay;
    }

    public Object getGateWidth() {
        return gateWidth;
    }

    public int getStackSize() {
        return stackSize;
    }

    public int getAcqStackSize() {
        // Only one frame is acquired when FLIM was not done: stackSize 5 with flimDone false gives
        // 1.
        return flimDone ? stackSize : 1;
    }

    public boolean isFlimImageComputed() {
        return flimImageComputed;
    }

    public boolean isFlimDone() {
        return flimDone;
    }

    public int getDelayOffset(int idx) {
        // Offset of frame idx from the channel's initial delay; with gateDelay 100, frame 3 is
        // offset by 300.
        return idx * gateDelay;
    }
}
