/*
 * Groups an ordered list of MdaSummary acquisition summaries with everything they share: save
 * settings, name, description, file-name suffix, a loop count, ROIs per camera, FRAP timestamps,
 * chart data and an optional graph model for complex acquisitions. All of it is read from and
 * written to JSON. Save, name, description and suffix are pushed down to every child summary
 * whenever they change on this object. Before acquisition, toCommandGenerationForm turns the list
 * into its final form, either by unrolling loops or by replacing it with the summaries produced by
 * the graph. getNewImageParams then builds the image parameter sequence once, caches it and tags
 * it, and resetImageParams discards that cache. The camera acquisition-mode map and the graph
 * context are also computed once, and nothing in this class clears them.
 */
package basicElement.mda.summary;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.flim.MdaFlimSummary;
import basicElement.roi.RoiData;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.graph.GraphModel;
import com.galrolia.utils.collection.CollectionOfCollections;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.json.JsonGetter;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import veltaLio.ComplexAcquisitionUtils;
import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.view.VeltaLioCellManager;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.mda.ImageParameterSequence;
import controller.postAcquisition.mda.ImageParameterSequence.ImageParameterSubSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import main.application.FeaturesManager;
import main.application.GalroliaFeatureException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.configGenerator.chart.data.ChartGeneratorParameters;

import view.configuration.camera.CameraDisplay;
import view.configuration.camera.ImageDisplayerCtrl.ImageDisplayerType;

/**
 * Mutable aggregate of child summaries; the list it holds is shared with its creator when built
 * from an existing list.
 */
public class MultiMdaSummary {
    /**
     * JSON keys used by both the JSON constructor and toJson; renaming one makes previously saved
     * files lose that section on load. The ROIs, ChartMarkers and Description keys are written as
     * literals instead.
     */
    private static final String IMAGE_DISPLAYER = "ImageDisplayers";
    private static final String COMPLEX_ACQUISITION = "ComplexAcquisition";
    private static final String COMPLEX_ACQUISITION_USED = "ComplexAcquisitionUsed";
    private static final String PARALLEL_SEQUENCE_DEVICE_ID = "ParallelSequenceDeviceId";
    private static final String PARALLEL_SEQUENCE_USED = "ParallelSequenceUsed";
    private static final String CHART_DEVICE_DATAS = "ChartDeviceDatas";
    private static final String DEVICE_CHART_ELEM_DATAS = "Datas";
    private static final String DEVICE_ID = "DeviceId";
    private static final String DATA_PROC_AND_CHARTS = "DataProcAndCharts";
    private static final String SAVE = "save";
    private static final String LIST = "list";
    private static final String NB_LOOP = "NbLoop";

    private static final String FRAP_TIMESTAMPS = "FrapTimestamps";
    private static final String STATIC_PRESET_CHANNEL = "StaticPresetChannel";
    private static final String ABORDED = "Aborded";

    /**
     * Order matters: each child's summary number is its index here, reassigned by updateList and
     * the JSON constructor.
     */
    List<MdaSummary> sumList = new ArrayList<>();
    SaveSummary saveSummary;
    /**
     * Multiplier applied by the image-count, duration and exposure getters;
     * toCommandGenerationForm unrolls the loops into clones and resets it to 1, so totals are not
     * multiplied twice.
     */
    int nbLoop = 1;

    /**
     * ROIs keyed by camera name; a camera with no entry has no ROIs and getRois returns null for
     * it.
     */
    Map<String, List<RoiData>> mapRoi = new HashMap<>();

    private List<FrapTimestamp> frapTimestamps = new ArrayList<>();

    PresetChannel staticPresetChannel;

    private DataProcessorAndCharts dataProcAndCharts = new DataProcessorAndCharts();

    private Map<SubDeviceId, List<PointDouble>> deviceChartDatas = new HashMap<>();
    private List<ChartMarker> chartMarkers = new ArrayList<>();

    private boolean aborded = false;

    /**
     * Zero means no suffix in getEffectiveName; any other value is appended as "_n".
     */
    private int suffix;
    /**
     * Cached generated sequence; null means not built yet, and getNewImageParams builds it on
     * demand.
     */
    private ImageParameterSequence newImageParams;

    /**
     * Lazily built by initCameraAcqMode on first query and never rebuilt afterwards.
     */
    private Map<String, CameraAcquisitionMode> cameraAcqMode;

    private boolean parallelSequenceUsed;
    private SubDeviceId parallelSequenceDeviceId;

    private boolean complexAcquisitionUsed;
    private GraphModel<AcqNode, Void> veltaLioModel;
    /**
     * Result of the first graph generation, reused by getCameras, getNewImageParams and
     * toCommandGenerationForm.
     */
    private AcqContext veltaLioContext;

    private String name;

    /**
     * Display type per camera name; cameras missing from the map use the default returned by
     * getImageDisplayer.
     */
    private Map<String, ImageDisplayerType> imageDisplayerPerCamera = new HashMap<>();
    private String description;

    /**
     * Keeps the caller's list object itself, so later changes through either reference are seen by
     * both.
     */
    public MultiMdaSummary(List<MdaSummary> sumList, SaveSummary saveSummary) {
        this.sumList = sumList;
        this.saveSummary = saveSummary;
        updateList();
    }

    /**
     * Refreshes each child's sorted content and renumbers children 0..n-1 in list order, e.g.
     * three summaries become 0, 1 and 2. It then pushes the shared save settings again so
     * summaries added or cloned since also get them.
     */
    private void updateList() {
        int num = 0;
        for (MdaSummary sum : sumList) {
            sum.refreshSortedList();
            sum.setSummaryNum(num);
            num++;
        }

        setSave(saveSummary);
    }

    /**
     * Accepts either an object holding an array of summaries under the list key or a bare summary
     * object, which becomes a one-element list. The save section is required in both forms, since
     * getJSONObject throws when it is absent.
     */
    public MultiMdaSummary(JSONObject json, File extraParamLocation) throws Exception {
        List<JSONObject> jsonSummaries = new ArrayList<>();
        if (json.has(LIST)) {
            JSONArray jsonArray = json.getJSONArray(LIST);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonSummaries.add(jsonArray.getJSONObject(i));
            }
        } else {
            jsonSummaries.add(json);
        }
        MdaSummary mdaSummary = null;
        for (JSONObject jsonSummary : jsonSummaries) {
            // The summary class is chosen per entry from whether a FLIM device is currently
            // available, so the same file loads as a different type depending on the connected
            // hardware.
            if (AllDevices.getFlim() == null) {
                mdaSummary = new MdaSummary(true);
            } else {
                mdaSummary = new MdaFlimSummary(true);
            }
            mdaSummary.refreshAllSummaries(jsonSummary);

            sumList.add(mdaSummary);
        }

        // Numbering mirrors updateList but without refreshing sorted lists, because
        // refreshAllSummaries has just populated each child.
        int num = 0;
        for (MdaSummary sum : sumList) {
            sum.setSummaryNum(num);
            num++;
        }

        setSave(new SaveSummary(json.getJSONObject(SAVE)));

        // A missing loop count means a single pass.
        nbLoop = JsonGetter.getInt(json, NB_LOOP, 1);

        // Each key of the ROI object is a camera name whose array entries are imported as separate
        // ROIs.
        if (json.has("ROIs")) {
            JSONObject roisArrayJson = json.getJSONObject("ROIs");
            Iterator<String> camerasName = roisArrayJson.keys();
            while (camerasName.hasNext()) {
                String next = camerasName.next();
                JSONArray roisArray = roisArrayJson.getJSONArray(next);
                List<RoiData> rois = new ArrayList<>();
                for (int i = 0; i < roisArray.length(); i++) {
                    rois.add(RoiData.importRoi(roisArray.getJSONObject(i)));
                }
                mapRoi.put(next, rois);
            }
        }
        frapTimestamps.clear();
        if (json.has(FRAP_TIMESTAMPS)) {
            JSONArray jsonArray = json.getJSONArray(FRAP_TIMESTAMPS);
            for (int i = 0; i < jsonArray.length(); i++) {
                frapTimestamps.add(new FrapTimestamp(jsonArray.getJSONObject(i)));
            }
        }
        if (json.has(STATIC_PRESET_CHANNEL)) {
            staticPresetChannel = new PresetChannel(json.getJSONObject(STATIC_PRESET_CHANNEL));
        }

        // The section is optional; when absent, optJSONObject yields null and that is what the
        // constructor receives along with the extra-parameter location.
        dataProcAndCharts = new DataProcessorAndCharts(json.optJSONObject(DATA_PROC_AND_CHARTS), extraParamLocation);
        if (json.has(PARALLEL_SEQUENCE_DEVICE_ID)) {
            parallelSequenceDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject(PARALLEL_SEQUENCE_DEVICE_ID));
        }
        // optBoolean yields false when the key is absent, so older files load as non-parallel.
        parallelSequenceUsed = json.optBoolean(PARALLEL_SEQUENCE_USED);

        // Each entry pairs a sub-device id with its chart points; a repeated id replaces the
        // earlier point list because Map.put overwrites.
        getDeviceChartDatas().clear();
        JSONArray deviceChartDataJsonArray = json.optJSONArray(CHART_DEVICE_DATAS);
        if (deviceChartDataJsonArray != null) {
            for (int i = 0; i < deviceChartDataJsonArray.length(); i++) {
                SubDeviceId deviceId = ConfigJsonConverter.createSubDeviceId(deviceChartDataJsonArray.getJSONObject(i).getJSONObject(DEVICE_ID));
                JSONArray datasJson = deviceChartDataJsonArray.getJSONObject(i).getJSONArray(DEVICE_CHART_ELEM_DATAS);
                List<PointDouble> datas = new ArrayList<>();
                for (int dataIdx = 0; dataIdx < datasJson.length(); dataIdx++) {
                    datas.add(new PointDouble(datasJson.getJSONObject(dataIdx)));
                }
                getDeviceChartDatas().put(deviceId, datas);
            }
        }
        chartMarkers = JsonConvertible.getList(json.optJSONArray("ChartMarkers"), ChartMarker::new);
        aborded = json.optBoolean(ABORDED, false);
        imageDisplayerPerCamera = new HashMap<>();
        // If two entries name the same camera, the later one wins in the map.
        List<CameraDisplay> cameraDisplays = JsonConvertible.getList(json.optJSONArray(IMAGE_DISPLAYER), displayJson -> new CameraDisplay(displayJson));
        for (CameraDisplay display : cameraDisplays) {
            imageDisplayerPerCamera.put(display.getCamera(), display.getType());
        }
        complexAcquisitionUsed = json.optBoolean(COMPLEX_ACQUISITION_USED);
        // The graph is rebuilt only when present; edges carry no data (Void), so the edge importer
        // returns null. complexAcquisitionUsed is read separately, so a model can be stored while
        // unused.
        if (json.has(COMPLEX_ACQUISITION)) {
            veltaLioModel = new GraphModel<AcqNode, Void>(new VeltaLioCellManager());
            veltaLioModel.importGraph(json.getJSONObject(COMPLEX_ACQUISITION), VeltaLioNodeType::createAcqNode,
                    edgeJson -> null);
        } else {
            veltaLioModel = null;
        }
        // Stays null when the key is absent, matching what toJson writes for a null description.
        description = json.optString("Description", null);
    }

    public List<MdaSummary> getSumList() {
        return sumList;
    }

    /**
     * True only when no complex acquisition is used, there is at most one summary, that summary is
     * a time lapse and live triggering is off. With an empty list the loop passes, so the result
     * depends only on the trigger-live check.
     */
    public boolean isTimeLapse() {
        if (isComplexAcquisitionUsed()) {
            return false;
        }
        if (sumList.size() > 1) {
            return false;
        }
        for (MdaSummary sum : sumList) {
            if (!sum.isTimeLapse()) {
                return false;
            }
        }
        return !DeviceUtils.isTriggerLive();
    }

    /**
     * Always writes the list form, so a reload goes through the list branch of the JSON
     * constructor whatever form was originally read.
     */
    public JSONObject toJson(File extraParamLocation) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (MdaSummary sum : sumList) {
            jsonArray.put(sum.toJson());
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIST, jsonArray);
        jsonObject.put(SAVE, saveSummary.toJson());
        jsonObject.put(NB_LOOP, nbLoop);

        JSONObject roisCameraJson = new JSONObject();
        for (Map.Entry<String, List<RoiData>> entry : mapRoi.entrySet()) {
            JSONArray roisJson = new JSONArray();
            for (RoiData roi : entry.getValue()) {
                roisJson.put(roi.toJson());
            }
            // ROIs filed under a null camera name are dropped, since a JSON object cannot hold a
            // null key.
            if (entry.getKey() != null) {
                roisCameraJson.put(entry.getKey(), roisJson);
            }
        }
        jsonObject.put("ROIs", roisCameraJson);
        JSONArray frapTimestampsArray = new JSONArray();
        for (FrapTimestamp timestamp : frapTimestamps) {
            frapTimestampsArray.put(timestamp.toJson());
        }
        jsonObject.put(FRAP_TIMESTAMPS, frapTimestampsArray);
        if (staticPresetChannel != null) {
            jsonObject.put(STATIC_PRESET_CHANNEL, staticPresetChannel.toJson());
        }
        // The abort flag is stored so a reloaded result still shows that the run was interrupted.
        jsonObject.put(ABORDED, aborded);

        jsonObject.put(DATA_PROC_AND_CHARTS, dataProcAndCharts.toJson(extraParamLocation));

        jsonObject.put(PARALLEL_SEQUENCE_USED, parallelSequenceUsed);
        if (parallelSequenceDeviceId != null) {
            jsonObject.put(PARALLEL_SEQUENCE_DEVICE_ID, ConfigJsonConverter.toJson(parallelSequenceDeviceId));
        }
        JSONArray deviceChartDataJsonArray = new JSONArray();
        for (Entry<SubDeviceId, List<PointDouble>> entry : getDeviceChartDatas().entrySet()) {
            JSONObject deviceChartDataJson = new JSONObject();
            JSONArray deviceData = new JSONArray();
            for (PointDouble data : entry.getValue()) {
                deviceData.put(data.toJson());
            }
            deviceChartDataJson.put(DEVICE_ID, ConfigJsonConverter.toJson(entry.getKey()));
            deviceChartDataJson.put(DEVICE_CHART_ELEM_DATAS, deviceData);
            deviceChartDataJsonArray.put(deviceChartDataJson);
        }
        jsonObject.put(CHART_DEVICE_DATAS, deviceChartDataJsonArray);
        // Chart markers and display types follow; the display map is converted into CameraDisplay
        // entries, the same shape the constructor reads back.
        jsonObject.put("ChartMarkers", JsonConvertible.toJsonArray(chartMarkers));
        List<CameraDisplay> displays = new ArrayList<>();
        for (Map.Entry<String, ImageDisplayerType> entry : imageDisplayerPerCamera.entrySet()) {
            displays.add(new CameraDisplay(entry.getKey(), entry.getValue()));
        }
        jsonObject.put(IMAGE_DISPLAYER, JsonConvertible.toJsonArray(displays, display -> display.toJson()));
        jsonObject.put(COMPLEX_ACQUISITION_USED, complexAcquisitionUsed);
        // The graph is written only when a model exists; the used flag above is always written, so
        // the two are independent on reload.
        if (veltaLioModel != null) {
            jsonObject.put(COMPLEX_ACQUISITION, veltaLioModel.toJson(AcqNode::toJson,
                    (Void data) -> null));
        }
        // With org.json, putting a null value removes the key, so a null description is simply
        // absent from the output.
        jsonObject.put("Description", description);
        return jsonObject;
    }

    public SaveSummary getSave() {
        return saveSummary;
    }

    /**
     * Every current child receives the same SaveSummary instance; children added later get it only
     * through updateList or an explicit call.
     */
    public void setSave(SaveSummary saveSummary) {
        this.saveSummary = saveSummary;
        for (MdaSummary sum : sumList) {
            sum.setSave(saveSummary);
        }
    }

    public String getDescriptionMetadata() {
        return description;
    }

    /**
     * Stored here for toJson and copied into each current child summary.
     */
    public void setDescriptionMetadata(String description) {
        this.description = description;
        for (MdaSummary sum : sumList) {
            sum.setDescriptionMetadata(description);
        }
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the name with the suffix if needed
     */
    public String getEffectiveName() {
        // Example: name "Scan" with suffix 2 gives "Scan_2"; with suffix 0 it gives "Scan".
        return getName() + (getSuffix() == 0 ? "" : "_" + getSuffix());
    }

    /**
     * Compute the number of image of a sumList
     *
     * @return image counter
     */
    public int getSequenceImageNumber() {
        // Example: children producing 10 and 5 images with nbLoop 3 give (10 + 5) * 3 = 45.
        int imageNumber = 0;
        for (MdaSummary sum : sumList) {
            imageNumber += sum.getSequenceImageNumber();
        }
        return imageNumber * nbLoop;
    }

    /**
     * Compute the duration of the mda
     *
     * @return duration of the mda
     */
    public long getTotalDuration() {
        // Adds each child's totalDuration field and multiplies by the loop count, in the same
        // units the children use.
        long imageNumber = 0;
        for (MdaSummary sum : sumList) {
            imageNumber += sum.totalDuration;
        }
        return imageNumber * nbLoop;
    }

    /**
     * Same summation as getTotalDuration, over each child's total exposure.
     */
    public long getTotalExposure() {
        long imageNumber = 0;
        for (MdaSummary sum : sumList) {
            imageNumber += sum.totalExposure;
        }
        return imageNumber * nbLoop;
    }

    /**
     * Set the suffix
     *
     * @param suffix the new level of suffix
     */
    public void setSuffix(int suffix) {
        // Only acts on an actual change; the new value goes to the image stream step, when one
        // exists, and to each child's suffix field.
        if (this.suffix != suffix) {
            this.suffix = suffix;
            ImageStreamStep imageStream = getImageStream();
            if (imageStream != null) {
                imageStream.setSuffix(suffix);
            }
            for (MdaSummary sum : sumList) {
                sum.suffix = suffix;
            }
        }
    }

    /**
     * Returns null instead of throwing when the index is out of range.
     */
    public MdaSummary getSum(int i) {
        if (i >= 0 && i < sumList.size()) {
            return sumList.get(i);
        }
        return null;
    }

    /**
     * True as soon as any child specifies an exposure.
     */
    public boolean exposureSpecified() {
        for (MdaSummary sum : sumList) {
            if (sum.exposureSpecified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variant that can never be interrupted.
     */
    public Set<String> getCameras() {
        return getCameras(() -> false);
    }

    /**
     * @return the names of the cameras used with this summary
     */
    public Set<String> getCameras(BooleanSupplier interruptStatus) {
        // For complex acquisitions the cameras come from the generated context, which this call
        // may trigger and then cache. A failed or incomplete generation yields an empty set
        // instead of an exception.
        if (isComplexAcquisitionUsed()) {
            try {
                AcqContext context = getVeltaLioContext(interruptStatus);
                return context.isGenerationSuccessful() ? context.getCameras() : Collections.emptySet();
            } catch (AcquisitionException e) {
                return Collections.emptySet();
            }
        } else {
            // Otherwise it is the union of every child's cameras, so a camera used by several
            // summaries appears once.
            Set<String> camerasName = new HashSet<>();
            for (MdaSummary sum : getSumList()) {
                camerasName.addAll(sum.getCameras());
            }
            return camerasName;
        }
    }

    public void createDirectories() {
        for (MdaSummary sum : getSumList()) {
            sum.createDirectories();
        }
    }

    public void setName(String name) {
        this.name = name;
        for (MdaSummary sum : getSumList()) {
            sum.setName(name);
        }
    }

    public int getMdaSummaryNumber() {
        return sumList.size();
    }

    /**
     * Rewrites the children into the exact list that will be executed and resets the loop count to
     * 1. Afterwards updateList renumbers the children and re-propagates the save settings.
     */
    public void toCommandGenerationForm(BooleanSupplier interruptStatus) throws AcquisitionException {
        if (complexAcquisitionUsed) {
            // The graph defines its own repetition, so the loop count is ignored here.
            nbLoop = 1;
            AcqContext context = getCompleteVeltaLioContext(interruptStatus);
            // The old children are discarded before being replaced by those from the context; if
            // the context has no list, this object ends with no summaries.
            sumList.clear();
            List<MdaSummary> summaryList = context.getSummaryList();
            if (summaryList != null) {
                for (MdaSummary summary : summaryList) {
                    summary.setAxis(DeviceUtils.getDefaultAxis());
                    summary.setName(getName());
                    sumList.add(summary);
                    // Called after add so sumList.size() is the 1-based position of this summary.
                    summary.setSubName(I18N.get(689, sumList.size()));
                    summary.setSave(saveSummary);
                    summary.toCommandGenerationForm();
                }
            }
            getImageStream().setSummary(this);
        } else {
            // Inactive summaries are removed first so they are neither cloned nor converted.
            sumList.removeIf(sum -> !sum.isActive());
            // Snapshot of the originals: clones are appended to the live list, so iterating it
            // directly would also clone the clones and fail with a concurrent modification.
            List<MdaSummary> sums = new ArrayList<>(getSumList());
            // Example: summaries A and B with nbLoop 3 become A, B, A (1), B (1), A (2), B (2).
            // With nbLoop 1 or less nothing is added.
            for (int i = 1; i < nbLoop; i++) {
                for (MdaSummary sum : sums) {
                    MdaSummary clone = sum.clone();
                    clone.setSubName(sum.getSubName() + " (" + i + ")");
                    getSumList().add(clone);
                }
            }
            // Loops now exist as explicit clones, so the multiplier must drop to 1 or the totals
            // would count them twice.
            nbLoop = 1;
            for (MdaSummary summary : getSumList()) {
                summary.toCommandGenerationForm();
            }
        }
        updateList();
    }

    /**
     * Drops inactive summaries permanently, then converts each remaining one.
     */
    public void toAcquisitionForm() {
        sumList.removeIf(sum -> !sum.isActive());
        for (MdaSummary summary : getSumList()) {
            summary.toAcquisitionForm();
        }
    }

    /**
     * No validation: a value of 0 makes the image, duration and exposure totals 0, while
     * toCommandGenerationForm adds no clones for any value below 2.
     */
    public void setNbLoop(int nbLoop) {
        this.nbLoop = nbLoop;
    }

    public int getNbLoop() {
        return nbLoop;
    }

    public List<RoiData> getRois(String camera) {
        return mapRoi.get(camera);
    }

    /**
     * Flattens the map into one entry per ROI, tagged with its camera name; the third constructor
     * argument is left null.
     */
    public List<RoiCameraPosition> getRoisCamera() {
        List<RoiCameraPosition> res = new ArrayList<>();
        for (Entry<String, List<RoiData>> entry : mapRoi.entrySet()) {
            for (RoiData roi : entry.getValue()) {
                res.add(new RoiCameraPosition(entry.getKey(), roi, null));
            }
        }
        return res;
    }

    public void addRoi(String camera, RoiData roi) {
        // Creates the camera's list on first use; the same ROI can be added twice.
        mapRoi.computeIfAbsent(camera, k -> new ArrayList<>()).add(roi);
    }

    public void addRois(String camera, List<RoiData> rois) {
        mapRoi.computeIfAbsent(camera, k -> new ArrayList<>()).addAll(rois);
    }

    public void addRoi(List<RoiCameraPosition> roisCamera) {
        for (RoiCameraPosition roiCam : roisCamera) {
            addRoi(roiCam.getCamera(), roiCam.getRoi());
        }
    }

    public void addFrapTimestamp(FrapTimestamp timestamp) {
        frapTimestamps.add(timestamp);
    }

    public void setStaticPresetChannel(PresetChannel staticPresetChannel) {
        this.staticPresetChannel = staticPresetChannel;
    }

    public PresetChannel getStaticPresetChannel() {
        return staticPresetChannel;
    }

    public void toVisualizationForm() {
        for (MdaSummary sum : sumList) {
            sum.toVisualizationForm();
        }
    }

    public int getSuffix() {
        return suffix;
    }

    /**
     * A replacement processor may carry a new image stream step, so the current suffix and the
     * back-reference to this summary are pushed into it.
     */
    public void setDataProcessorAndCharts(DataProcessorAndCharts dataProcAndCharts) {
        this.dataProcAndCharts = dataProcAndCharts;
        if (getImageStream() != null) {
            getImageStream().setSuffix(suffix);
            getImageStream().setSummary(this);
        }
    }

    public DataProcessorAndCharts getDataProcAndCharts() {
        return dataProcAndCharts;
    }

    /**
     * Null when there is no data processor or it has no image stream.
     */
    public ImageStreamStep getImageStream() {
        return dataProcAndCharts == null ? null : dataProcAndCharts.getImageStream();
    }

    public List<ChartGeneratorParameters> getChartParams() {
        return dataProcAndCharts == null ? null : dataProcAndCharts.getChartParams();
    }

    public String getDefaultSelectedImageStream() {
        return dataProcAndCharts == null ? null : dataProcAndCharts.getDefaultSelectedImageStream();
    }

    public ImageParameterSequence getNewImageParams() throws GalroliaException, AcquisitionException {
        return getNewImageParams(() -> false);
    }

    /**
     * Builds the sequence only when no cached one exists; later calls return the same object until
     * resetImageParams. It then tags each image with its camera's acquisition mode and marks the
     * first and last images of the whole sequence.
     */
    public ImageParameterSequence getNewImageParams(BooleanSupplier interruptStatus) throws GalroliaException, AcquisitionException {
        if (newImageParams == null) {
            if (isComplexAcquisitionUsed()) {
                generateComplexAcquisitionSequence(interruptStatus);
            } else {
                generateMdaSequence(interruptStatus);
            }
            Map<String, Double> exposureBackup = new HashMap<>();
            Set<Camera> cameraSwitched = new HashSet<>();
            for (String cameraName : getCameras(interruptStatus)) {
                CameraDevice camera = AllDevices.getCamera(cameraName);
                if(!cameraSwitched.contains(camera)) {
                	cameraSwitched.add(camera);
                    exposureBackup.put(cameraName, camera.getExposure());
                }
            }
            boolean first = true;
            SimpleImageParameters lastParam = null;
            // first is set false after the first image, so only the very first parameter of the
            // first non-empty sub-sequence gets imageFirst, and lastParam ends as the final one
            // overall.
            for (Iterable<SimpleImageParameters> paramIte : newImageParams.getSequenceList()) {
                for (SimpleImageParameters param : paramIte) {
                    CameraAcquisitionMode acqMode = getCameraAcqMode(param.getCamera());
                    if (acqMode != null) {
                        param.addTag(acqMode.toString());
                    }
                    if (first) {
                        param.addTag("imageFirst");
                    }
                    first = false;
                    lastParam = param;
                }
            }
            if (lastParam != null) {
                lastParam.addTag("imageLast");
            }
            // specific case for parallel Sequence.
            if (parallelSequenceUsed) {
                // Parallel mode merges all sub-sequences into one list ordered by absolute time.
                // An image without a time sorts as 0, and List.sort is stable, so ties keep their
                // sub-sequence order.
                List<SimpleImageParameters> flatList = new ArrayList<>();
                for (ImageParameterSubSequence subSeq : newImageParams.getSubSequences()) {
                    flatList.addAll(subSeq.getEffectiveImageParam());
                }
                flatList.sort((imageParams1, imageParams2) -> {
                    long param1 = 0;
                    try {
                        if (imageParams1.getStatus().hasParamValue(TimeSummary.ABSOLUTE_TIME_ID)) {
                            param1 = imageParams1.getStatus().getParamLongValue(TimeSummary.ABSOLUTE_TIME_ID);
                        }
                    } catch (GalroliaException e1) {
                        // do nothing
                    }
                    long param2 = 0;
                    try {
                        if (imageParams2.getStatus().hasParamValue(TimeSummary.ABSOLUTE_TIME_ID)) {
                            param2 = imageParams2.getStatus().getParamLongValue(TimeSummary.ABSOLUTE_TIME_ID);
                        }
                    } catch (GalroliaException e) {
                        // do nothing
                    }
                    return Long.compare(param1, param2);
                });
                // Each new time point gets a wait on timer 0 equal to the gap from the previous
                // one. Example: times 0, 0, 500, 1200 give the first image wait 0 plus
                // first-time-point tags, the second nothing, the third 500 and the fourth 700.
                long lastTimestamp = 0;
                boolean firstTimePoint = true;
                SubDeviceId relativeTimerId = AllDevices.getWaitTimerSubDeviceId(0);
                for (SimpleImageParameters param : flatList) {
                    long timestamp;
                    if (param.getStatus().hasParamValue(TimeSummary.ABSOLUTE_TIME_ID)) {
                        timestamp = param.getStatus().getParamLongValue(TimeSummary.ABSOLUTE_TIME_ID);
                    } else {
                        timestamp = lastTimestamp;
                    }
                    if (timestamp > lastTimestamp || firstTimePoint) {
                        AbstractTimeSummary.addTags(param, 0, firstTimePoint);
                        param.getStatus().addParam(relativeTimerId, timestamp - lastTimestamp);
                        firstTimePoint = false;
                    }
                    lastTimestamp = timestamp;
                }
                // The merged list replaces all sub-sequences, so the result is a single
                // time-ordered sequence.
                newImageParams.getSubSequences().clear();
                newImageParams.addImageParamList(flatList);
            }
        }
        return newImageParams;
    }

    private void generateComplexAcquisitionSequence(BooleanSupplier interruptStatus) throws AcquisitionException {
        // Throws when graph generation did not finish; the context's sequence is used as-is.
        newImageParams = getCompleteVeltaLioContext(interruptStatus).getSequenceParameter();
    }

    /**
     * Builds one sub-sequence per active summary and then prepends the FRAP status images when a
     * FRAP device exists. It then tags images whose camera must restart, and every loop stops
     * early once interruptStatus turns true, leaving a partial sequence.
     */
    private void generateMdaSequence(BooleanSupplier interruptStatus) throws GalroliaException {
        newImageParams = new ImageParameterSequence();
        int seqIdx = 0;
        Iterator<MdaSummary> summaryIte = sumList.iterator();
        while (summaryIte.hasNext() && !interruptStatus.getAsBoolean()) {
            MdaSummary sum = summaryIte.next();
            if (sum.isActive()) {
                // seqIdx counts active summaries only: with activity true, false, true the two
                // active ones get indices 0 and 1.
                newImageParams.add(sum.getNewImageParams(this, seqIdx));
                seqIdx++;
            }
        }
        if (AllDevices.getFrap() != null) {
            List<SimpleImageParameters> extraStatus = AllDevices.getFrap().completeAndGenerateStatus(
                    new CollectionOfCollections<>(newImageParams.getSequenceList()), interruptStatus);
            newImageParams.addImageParamListFirst(extraStatus);
        }
        // Groups all sub-device ids by device name so the sub-devices belonging to each camera's
        // device can be found.
        Map<String, List<SubDeviceId>> deviceMap = AllDevices.getAllAvailableSubDeviceIds().stream()
                .collect(Collectors.groupingBy(SubDeviceId::getDeviceId));
        long start = System.currentTimeMillis();
        // Holds the latest value seen for each sub-device across all images so far, spanning
        // sub-sequence boundaries.
        Status lastStatus = new Status();
        Iterator<Collection<SimpleImageParameters>> sequenceIte = newImageParams.getSequenceList().iterator();
        while (sequenceIte.hasNext() && !interruptStatus.getAsBoolean()) {
            Collection<SimpleImageParameters> sequence = sequenceIte.next();
            Iterator<SimpleImageParameters> imageParamIte = sequence.iterator();
            while (imageParamIte.hasNext() && !interruptStatus.getAsBoolean()) {
                SimpleImageParameters imgParam = imageParamIte.next();
                String cameraName = imgParam.getCamera();
                CameraDevice camera = AllDevices.getCamera(cameraName);
                if (camera != null) {
                    String cameraDeviceName = camera.getDeviceName();
                    for (SubDeviceId id : deviceMap.getOrDefault(cameraDeviceName, Collections.emptyList())) {
                        StatusParam curParam = null;
                        if (imgParam.getStatus().containsParam(id)) {
                            curParam = imgParam.getStatus().getParam(id);
                        }
                        StatusParam lastParam = null;
                        if (lastStatus.containsParam(id)) {
                            lastParam = lastStatus.getParam(id);
                        }
                        // An image is tagged "<device>Restart" when it sets a value that differs
                        // from the last one seen, or is set for the first time, on a sub-device
                        // the camera cannot change during a sequence. Example: values 10, 10, 20
                        // tag the first and third images.
                        if (curParam != null && (lastParam == null || !lastParam.equals(curParam))
                                && !camera.isAccessibleInSequence(id)) {
                            imgParam.addTag(cameraDeviceName + "Restart");
                        }
                        if (curParam != null) {
                            lastStatus.addParam(curParam);
                        }
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        System.out.println("Restart Camera tag generation : " + (end - start) + "ms");
        // Child summaries hold per-generation working state that is released once the whole
        // sequence is built.
        for (MdaSummary sum : sumList) {
            sum.clearSetSequenceLocalVar();
        }
    }

    public void setParallelSequenceDeviceId(SubDeviceId parallelSequenceDeviceId) {
        this.parallelSequenceDeviceId = parallelSequenceDeviceId;
    }

    public void setParallelSequenceUsed(boolean parallelSequenceUsed) {
        this.parallelSequenceUsed = parallelSequenceUsed;
    }

    public SubDeviceId getParallelSequenceDeviceId() {
        return parallelSequenceDeviceId;
    }

    public boolean isParallelSequenceUsed() {
        return parallelSequenceUsed;
    }

    /**
     * Drops the cached sequence so the next getNewImageParams rebuilds it. A single counter
     * starting at 1 is shared so numbering continues across children instead of restarting in
     * each. The acquisition-mode map and graph context are not reset.
     */
    public void resetImageParams() {
        newImageParams = null;
        AtomicLong counter = new AtomicLong(1);
        for (MdaSummary sub : sumList) {
            sub.resetImageParams(counter);
        }
    }

    public void adaptCharts() {
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Lists active summaries only, one per CRLF-terminated line; an empty or all-inactive list
        // gives "".
        StringBuilder res = new StringBuilder();
        for (MdaSummary sum : sumList) {
            if (sum.isActive()) {
                res.append(sum.toString());
                res.append("\r\n");
            }
        }
        return res.toString();
    }

    /**
     * Merges per-camera exposure sets from all children. Example: camera C with {10} in one
     * summary and {20} in another yields {10, 20}.
     */
    private Map<String, Set<Double>> getCameraExposures() {
        Map<String, Set<Double>> res = new HashMap<>();
        for (MdaSummary sum : sumList) {
            Map<String, Set<Double>> subCamExpos = sum.getCameraExposures();
            for (Entry<String, Set<Double>> entry : subCamExpos.entrySet()) {
                String camera = entry.getKey();
                Set<Double> exposures = entry.getValue();
                if (res.containsKey(camera)) {
                    res.get(camera).addAll(exposures);
                } else {
                    res.put(camera, exposures);
                }
            }
        }
        return res;
    }

    /**
     * True if any camera uses more than one distinct exposure; the scan stops at the first such
     * camera.
     */
    private boolean isMultiExposure() {
        boolean multiExpo = false;
        Iterator<Set<Double>> cameraExposures = getCameraExposures().values().iterator();
        while (!multiExpo && cameraExposures.hasNext()) {
            multiExpo |= cameraExposures.next().size() > 1;
        }
        return multiExpo;
    }

    /**
     * For each camera with exactly one exposure in EXTERNAL_NO_PARAM mode, sets that exposure on
     * the device. A failure is logged as a warning and the remaining cameras are still processed.
     */
    public void applyEdgeModeExposures() {
        for (Entry<String, Set<Double>> entry : getCameraExposures().entrySet()) {
            String cameraName = entry.getKey();
            Set<Double> exposures = entry.getValue();
            if (exposures.size() == 1 && getCameraAcqMode(cameraName) == CameraAcquisitionMode.EXTERNAL_NO_PARAM) {
                CameraDevice camera = AllDevices.getCamera(cameraName);
                if (camera != null) {
                    try {
                        camera.setExposure(exposures.iterator().next());
                    } catch (GalroliaDeviceException e) {
                        Logger.log(ELogLevel.LOG_WARN,
                                "Cannot set the exposure of " + cameraName + " : " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Null for a camera that does not take part in this summary.
     */
    public CameraAcquisitionMode getCameraAcqMode(String cameraName) {
        initCameraAcqMode();
        return cameraAcqMode.get(cameraName);
    }

    public Map<String, CameraAcquisitionMode> getCameraAcqMode() {
        initCameraAcqMode();
        // Read-only view, so callers cannot alter the cached modes.
        return Collections.unmodifiableMap(cameraAcqMode);
    }

    /**
     * Complex acquisitions ask each camera for its mode as if several exposures were used.
     * Otherwise a time lapse forces INTERNAL for every camera, and non-time-lapse runs pass the
     * multi-exposure flag computed over all cameras. The map is assigned only when complete, so an
     * exception leaves the cache null and the next call retries.
     */
    private void initCameraAcqMode() {
        if (cameraAcqMode == null) {
            Map<String, CameraAcquisitionMode> cameraAcqModeLoc = new HashMap<>();
            if (isComplexAcquisitionUsed()) {
                for (String cameraName : getCameras()) {
                    Camera camera = AllDevices.getCamera(cameraName);
                    cameraAcqModeLoc.put(cameraName, camera.getAcquisitionMode(true));
                }
            } else {
                boolean timeLapse = isTimeLapse();
                for (String cameraNameLoc : getCameras()) {
                    Camera camera = AllDevices.getCamera(cameraNameLoc);
                    if (timeLapse) {
                        cameraAcqModeLoc.put(cameraNameLoc, CameraAcquisitionMode.INTERNAL);
                    } else {
                        boolean multiExposure = isMultiExposure();
                        cameraAcqModeLoc.put(cameraNameLoc, camera.getAcquisitionMode(multiExposure));
                    }
                }
            }
            cameraAcqMode = cameraAcqModeLoc;
        }
    }

    public void setAborded(boolean b) {
        aborded = b;
    }

    public boolean isAborded() {
        return aborded;
    }

    public void setComplexAcquisition(GraphModel<AcqNode, Void> veltaLio) {
        this.veltaLioModel = veltaLio;
    }

    public void setComplexAcquisitionUsed(boolean complexAcquisitionUsed) {
        this.complexAcquisitionUsed = complexAcquisitionUsed;
    }

    public GraphModel<AcqNode, Void> getVeltaLio() {
        return veltaLioModel;
    }

    public boolean isComplexAcquisitionUsed() {
        return complexAcquisitionUsed;
    }

    /**
     * Generated once from the model present at the first call; changing the model afterwards does
     * not affect the cached context. GalroliaException is rethrown as AcquisitionException.
     */
    private AcqContext getVeltaLioContext(BooleanSupplier interruptStatus) throws AcquisitionException {
        if (veltaLioContext == null) {
            try {
                veltaLioContext = ComplexAcquisitionUtils.getComplexAcquisition(veltaLioModel).startAcquisition(interruptStatus);
            } catch (GalroliaException e) {
                throw new AcquisitionException(e.getMessage(), e);
            }
        }
        return veltaLioContext;
    }

    private AcqContext getCompleteVeltaLioContext(BooleanSupplier interruptStatus) throws AcquisitionException {
        AcqContext context = getVeltaLioContext(interruptStatus);
        // Throws when generation did not finish, unlike getVeltaLioContext.
        context.checkGenerationSuccessful();
        return context;
    }

    /**
     * Creates the point list for a sub-device on its first value, then appends in call order.
     */
    public void addDeviceValue(SubDeviceId id, PointDouble data) {
        getDeviceChartDatas().computeIfAbsent(id, key -> new ArrayList<>()).add(data);
    }

    public Map<SubDeviceId, List<PointDouble>> getDeviceChartDatas() {
        return deviceChartDatas;
    }

    public List<ChartMarker> getChartMarkers() {
        return chartMarkers;
    }

    public void setChartMarkers(List<ChartMarker> chartMarkers) {
        this.chartMarkers = chartMarkers;
    }

    public ImageDisplayerType getImageDisplayer(String camera) {
        // Cameras without an explicit choice use ImageView.
        return imageDisplayerPerCamera.getOrDefault(camera, ImageDisplayerType.ImageView);
    }

    public Map<String, ImageDisplayerType> getImageDisplayer() {
        return imageDisplayerPerCamera;
    }

    public void setImageDisplayer(Map<String, ImageDisplayerType> imageDisplayerPerCamera) {
        this.imageDisplayerPerCamera = imageDisplayerPerCamera;
    }

    public void setImageDisplayer(String camera, ImageDisplayerType type) {
        imageDisplayerPerCamera.put(camera, type);
    }

    /**
     * Checks each child, then the parallel-sequence and complex-acquisition features when used,
     * then the image stream; the first missing license throws.
     */
    public void checkLicense() throws GalroliaFeatureException {
        for (MdaSummary summary: sumList) {
            summary.checkLicense();
        }
        if(parallelSequenceUsed && ! FeaturesManager.get().isIntermittentAcquisitionAvailable()) {
            throw new GalroliaFeatureException("Intermittent sequences feature is not licensed");
        }
        if(complexAcquisitionUsed && ! FeaturesManager.get().isComplexAcquisitionAvailable()) {
            throw new GalroliaFeatureException("Complex Acquisition feature is not licensed");
        }
        if(dataProcAndCharts != null && dataProcAndCharts.getImageStream() != null) {
        	dataProcAndCharts.getImageStream().checkLicense();
        }
    }

    /**
     * Delegates to each child in order; the first child error propagates and the rest are not
     * checked.
     */
    public void checkError() throws GalroliaFeatureException {
        for (MdaSummary summary: sumList) {
            summary.checkError();
        }
    }
}
