/*
 * Acquisition node that, when run, turns index expressions into numbers using the context
 * variables, queues the exposure value for each known camera's trigger and exposure devices, and
 * registers one sequence image per listed camera before handing control to the base node's run.
 * Expressions are stored as text and turned into evaluators lazily on the first run, and those
 * evaluators are cached for later runs. The setters that replace expressions drop the matching
 * cached evaluators. The JSON constructor and toJson read and write the same keys.
 */
package veltaLio.model.node;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.ImageProcessType;
import basicElement.mda.summary.ImageType;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.json.JsonConvertible;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;
import veltaLio.model.node.condition.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageNode extends AcqBaseNode {
    /**
     * Sequence index expression: the JSON constructor defaults it to "0", while the no-argument
     * constructors leave it null, in which case run uses sequence index 0.
     */
    private String sequenceIdxExp;
    /**
     * Built from sequenceIdxExp on the first run and reused afterwards; setSequenceIdxExp discards
     * it when the expression text changes.
     */
    private ExpressionEvaluator sequenceIdxParser;
    
    /**
     * Index expressions keyed by IndexType; only the types present here are set on the ImageIndex
     * built in run.
     */
    private Map<IndexType, String> imageIndexExpressionMap = new EnumMap<>(IndexType.class);
    /**
     * Evaluators cached per IndexType on first use in run; setImageIndex clears them, but editing
     * the map returned by getImageIndex in place does not.
     */
    private Map<IndexType, ExpressionEvaluator> imageIndexParserMap = new EnumMap<>(IndexType.class);
    /**
     * Camera names; a camera's list position becomes the camera index passed to addImage, so
     * reordering the list changes image numbering.
     */
    private List<String> cameras = new ArrayList<>();
    /**
     * One exposure value, sent to each resolved camera's trigger and exposure devices and recorded
     * with every image.
     */
    private double exposure;
    
    public ImageNode() {
        super();
        setName("Image");
    }
    
    public ImageNode(AcqNode nextElem) {
        super(nextElem);
        setName("Image");
    }
    
    public ImageNode(JSONObject json) throws JSONException {
        super(json);
        for (IndexType type : IndexType.values()) {
            String indexJsonKey = type.toString();
            // A missing ImageIndex object throws JSONException; only keys that match an IndexType
            // name are read, and any other keys are ignored.
            if (json.getJSONObject("ImageIndex").has(indexJsonKey)) {
                imageIndexExpressionMap.put(type, json.getJSONObject("ImageIndex").optString(indexJsonKey, null));
            }
        }
        // Exposure and Cameras are required (getDouble and getJSONArray throw when they are
        // absent); SequenceIdx falls back to "0".
        exposure = json.getDouble("Exposure");
        cameras = JsonConvertible.getStringList(json.getJSONArray("Cameras"));
        sequenceIdxExp = json.optString("SequenceIdx", "0");
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        JSONObject indexJson = new JSONObject();
        for(Map.Entry<IndexType, String> entry: imageIndexExpressionMap.entrySet()) {
            indexJson.put(entry.getKey().toString(), entry.getValue());
        }
        json.put("ImageIndex", indexJson);
        // org.json drops a key that is put with a null value, so a null sequence expression is
        // read back as "0".
        json.put("SequenceIdx", sequenceIdxExp);
        json.put("Cameras", JsonConvertible.toJsonArray(cameras, camera -> camera));
        json.put("Exposure", exposure);
        return json;
    }
    
    @Override
    public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
        ImageIndex imageIndex = new ImageIndex();
        for(Map.Entry<IndexType, String> entry: imageIndexExpressionMap.entrySet()) {
            IndexType key = entry.getKey();
            String expr = entry.getValue();
            // The lambda captures this entry's expression, so each type's evaluator is built only
            // once until the cache is cleared.
            ExpressionEvaluator evaluator = imageIndexParserMap.computeIfAbsent(key, k->new ExpressionEvaluator(expr));
            Object idxObj = evaluator.evaluate(context.getContextMap());
            // Numeric results are truncated by intValue, e.g. 2.9 becomes index 2; any non-number
            // result, including null, aborts the run.
            if (idxObj instanceof Number) {
                imageIndex.set(key, ((Number)idxObj).intValue());
            }else {
                throw new AcquisitionException("Failed to evaluate image index expression : "+expr);
            }
        }
        
        int cameraIdx = 0;
        int sequenceIdx = 0;
        if (sequenceIdxExp!=null) {
            if (sequenceIdxParser==null) {
                sequenceIdxParser = new ExpressionEvaluator(sequenceIdxExp);
            }
            Object sequenceIdxObj = sequenceIdxParser.evaluate(context.getContextMap());
            if (sequenceIdxObj instanceof Number) {
                sequenceIdx = ((Number)sequenceIdxObj).intValue();
            }else {
                throw new AcquisitionException("Failed to evaluate sequence index expression : "+sequenceIdxExp);
            }
        }
        // Device settings are queued before any image is added; a camera that AllDevices cannot
        // resolve is skipped here but still gets an image in the next loop.
        for(String camera: cameras) {
            CameraDevice cameraDevice = AllDevices.getCamera(camera);
            if (cameraDevice!=null) {
                SubDeviceId triggerEdgeDeviceId = cameraDevice.getTriggerEdgeSubDeviceId();
                SubDeviceId triggerLevelDeviceId = cameraDevice.getTriggerLevelSubDeviceId();
                if (triggerEdgeDeviceId!=null) {
                    context.addStatusParam(new StatusParam(triggerEdgeDeviceId, exposure));
                }
                if (triggerLevelDeviceId!=null) {
                    context.addStatusParam(new StatusParam(triggerLevelDeviceId, exposure));
                }
                Device exposureDevice = cameraDevice.getExposureDevice();
                if (exposureDevice!=null) {
                    context.addStatusParam(new StatusParam(exposureDevice.getIdentifier(), exposure));
                }
            }
        }
        // With cameras [A, B], A gets camera index 0 and B gets 1, and both share the same
        // sequence index and the same ImageIndex object.
        for(String camera: cameras) {
            context.addImage(sequenceIdx, getId(), cameraIdx, ImageType.SEQUENCE, ImageProcessType.NO_PROCESS, camera, exposure, imageIndex);
            cameraIdx++;
        }
        
        return super.run(context, interruptStatus);
    }
    
    public List<String> getCamera() {
        return cameras;
    }
    
    public void setCamera(List<String> cameras) {
        this.cameras = cameras;
    }
    
    public void setExposure(double exposure) {
        this.exposure = exposure;
    }

    public double getExposure() {
        return exposure;
    }

    public String getSequenceIdxExp() {
        return sequenceIdxExp;
    }

    public void setSequenceIdxExp(String sequenceIdxExp) {
        // Only a changed expression drops the cached parser; setting the same text again keeps it.
        if (!Objects.equals(this.sequenceIdxExp, sequenceIdxExp)) {
            this.sequenceIdxParser = null;
        }
        this.sequenceIdxExp = sequenceIdxExp;
    }

    @Override
    public VeltaLioNodeType getType() {
        return VeltaLioNodeType.Image;
    }

    public Map<IndexType, String> getImageIndex() {
        return imageIndexExpressionMap;
    }

    public void setImageIndex(Map<IndexType, String> imageIndex) {
        this.imageIndexExpressionMap = imageIndex;
        // cached evaluators belong to the previous expressions
        this.imageIndexParserMap.clear();
    }

    @Override
    public Set<String> getErrors() {
        Set<String> errors = new HashSet<>();
        // An empty list yields a single error; otherwise there is one error per unresolved name,
        // and the set merges duplicate names.
        if (cameras.isEmpty()) {
            errors.add("No Camera found");
        }else {
            for(String camera: cameras) {
                if (AllDevices.getCamera(camera)==null) {
                    errors.add("Unable to find camera named " + camera);
                }
            }
        }
        return errors;
    }
}
