/*
 * Acquisition node that registers one sequence image per listed camera using a fixed ImageIndex, a
 * sequence index of 0 and the stored exposure, then continues through the base node's run. Unlike
 * ImageNode, it evaluates no expressions and queues no device settings. Its JSON form holds the
 * index, the cameras and the exposure.
 */
package veltaLio.model.node;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageProcessType;
import basicElement.mda.summary.ImageType;

import com.galrolia.api.GalroliaException;
import com.galrolia.utils.json.JsonConvertible;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageNodeAndRawProc extends AcqBaseNode {
    private ImageIndex imageIndex = new ImageIndex();
    private List<String> cameras = new ArrayList<>();
    private double exposure;
    
    public ImageNodeAndRawProc() {
        super();
        setName("Image");
    }
    
    public ImageNodeAndRawProc(AcqNode nextElem) {
        super(nextElem);
        setName("Image");
    }
    
    public ImageNodeAndRawProc(JSONObject json) throws JSONException {
        super(json);
        // The index is read with the same false flag that toJson passes when writing it, so a
        // saved node loads back with the same index.
        imageIndex = new ImageIndex(json.getJSONObject("ImageIndex"), false);
        // Exposure and Cameras are required; getDouble and getJSONArray throw when they are
        // missing.
        exposure = json.getDouble("Exposure");
        cameras = JsonConvertible.getStringList(json.getJSONArray("Cameras"));
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("ImageIndex", imageIndex.toJson(false));
        json.put("Cameras", JsonConvertible.toJsonArray(cameras, camera->camera));
        json.put("Exposure", exposure);
        return json;
    }
    
    @Override
    public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
        int cameraIdx = 0;
        // The camera index follows list position, including cameras that AllDevices cannot
        // resolve, and the same ImageIndex object is passed for every camera.
        for(String camera: cameras) {
            context.addImage(0, getId(), cameraIdx, ImageType.SEQUENCE, ImageProcessType.NO_PROCESS, camera, exposure, imageIndex);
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

    @Override
    public VeltaLioNodeType getType() {
        return VeltaLioNodeType.ImageAndRawData;
    }

    public ImageIndex getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(ImageIndex imageIndex) {
        this.imageIndex = imageIndex;
    }

    @Override
    public Set<String> getErrors() {
        Set<String> errors = new HashSet<>();
        // An empty camera list gives one error; otherwise each unresolved name adds its own error,
        // and the set merges repeated names.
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
