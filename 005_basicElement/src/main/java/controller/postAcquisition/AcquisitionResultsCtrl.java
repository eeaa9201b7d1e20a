/*
 * Drives the post-acquisition results screen by wiring its view to a navigation controller that
 * holds the loaded summaries and image stream, an image displayer created on first use, and
 * optional metadata and tag-list panes. initialize hands the stream and summaries to navigation,
 * shows the stored ROIs when no loading controller is given, then switches to the datashaper tab
 * on the FX thread. Each image change picks the displayer type for its camera, with 3D mode
 * turning a plain image view into ClearVolume. From the current image it can also drive the live
 * hardware to a clicked point, or turn ROIs into XY positions or mosaic tiles of a sequence.
 */
package controller.postAcquisition;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SaveSummary;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;
import basicElement.roi.RoiData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.LoadingAcquisitionCtrl;
import controller.TabSelecterCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.mda.MdaDimensionConfigurationCtrl;
import controller.configuration.mda.MdaGlobalCtrl;
import controller.postAcquisition.mda.MetadataPaneCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import org.json.JSONException;

import test.clearvolume.ClearVolumeDataProviderDatashaper;

import utils.Utilities;

import view.configuration.camera.ImageDisplayerCtrl;
import view.displaySettings.MdaTiffName;
import view.displaySettings.StackTiffName;
import view.postAcquisition.AcquisitionResults;

public class AcquisitionResultsCtrl extends ImageDisplayerBaseCtrl {

    private ImageDisplayerCtrl ivCtrl;
    private DatashaperNavigationCtrl datashaperNavCtrl;
    private AcquisitionResults view;
    private MetadataPaneCtrl metadataPaneCtrl;
    private TagListCtrl tagListCtrl;
	private MultiMdaSummary summaries;


	/**
	 * The view must be stored before createDatashaperNavCtrl runs, because that reads
	 * view.datashaperNav; an override of that method runs before any subclass field is
	 * initialised.
	 */
	public AcquisitionResultsCtrl(AcquisitionResults view) {

        this.view = view;
        view.setCtrl(this);

        // Metadata and tag-list panes are optional, so their controllers stay null when absent,
        // which clear checks for.
        if (view.metadataPane != null) {
            metadataPaneCtrl = new MetadataPaneCtrl(this,view.metadataPane);
        }
        if (view.tagListView != null) {
			tagListCtrl = new TagListCtrl(this, view.tagListView);
		}
		datashaperNavCtrl = createDatashaperNavCtrl();
	}
	
	/**
	 * Created on first call and wired to a ClearVolume data provider over the navigation
	 * controller and back to this instance as its image displayer; the navigation controller must
	 * already exist, as it does once the constructor has run.
	 */
	public ImageDisplayerCtrl getIvCtrl() {
		if(ivCtrl==null){
            ivCtrl = new ImageDisplayerCtrl(view.getIv());
            ivCtrl.setClearVolumeProvider(new ClearVolumeDataProviderDatashaper(datashaperNavCtrl));
            ivCtrl.setImageDisplayer(this);
        }
		return ivCtrl;
	}

	/**
	 * Each sub-controller is cleared before its reference is dropped; the null checks cover a
	 * displayer that getIvCtrl never created. After this, getSummary and getCurrentImageCollection
	 * fail since the navigation controller is gone.
	 */
	@Override
	public void clear() {
		super.clear();
		if(datashaperNavCtrl!=null)
			datashaperNavCtrl.clear();
		datashaperNavCtrl = null;
		if(ivCtrl != null)
			ivCtrl.clear();
        ivCtrl = null;
        view = null;
        if(metadataPaneCtrl!=null) {
            metadataPaneCtrl.clear();
        }
        metadataPaneCtrl = null;
        if (tagListCtrl!=null) {
			tagListCtrl.clear();
		}
        tagListCtrl = null;
	}
	
	public void initialize(ImageStreamStep imageStream, MultiMdaSummary summary, LoadingAcquisitionCtrl loadingAcqCtrl) {
		// Stored so onImageChanged can look up each camera's displayer type.
		this.summaries = summary;
		datashaperNavCtrl.initialize(imageStream, summary, loadingAcqCtrl);
		// Without a loading controller, ROIs from every camera are gathered into one list,
		// skipping cameras with no ROI list; two cameras with 2 and 0 ROIs give a list of 2.
		if(loadingAcqCtrl==null) {
			List<RoiCameraPosition> rois = new ArrayList<>();
			for(String camera:summary.getCameras()) {
				List<RoiData> roiDatas = summary.getRois(camera);
				if(roiDatas!=null)
					for(RoiData roiData:roiDatas)
						rois.add(new RoiCameraPosition(camera, roiData, null));
			}
			Utilities.runSafe(() -> updateRoi(rois, null, null));
		}
		// Posted with Platform.runLater so the tab switch happens on the JavaFX application thread
		// whatever thread calls initialize.
		Platform.runLater(() -> {
			TabSelecterCtrl.showDatashaper();
		});
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		// Before initialize has stored the summaries, only the base handling runs and the display
		// type is left as is.
		if(summaries!=null)
			getIvCtrl().setDisplayType(getDisplayType(camera));

	}

	/**
	 * An ImageView type becomes ClearVolume while the view's 3D mode is on; any other type is
	 * returned unchanged, and a null type makes the switch throw.
	 */
	private ImageDisplayerCtrl.ImageDisplayerType getDisplayType(String camera) {
		ImageDisplayerCtrl.ImageDisplayerType type = summaries.getImageDisplayer(camera);
		switch (type) {
		case ImageView:
			if(view.is3dActive())
				return ImageDisplayerCtrl.ImageDisplayerType.ClearVolume;
			else
				return ImageDisplayerCtrl.ImageDisplayerType.ImageView;
		default:
			return type;
		}
	}


	/**
	 * Points the summaries' image stream back at them, re-initialises it and reloads its images,
	 * then reruns initialize with no loading controller so the stored ROIs are shown again. Any
	 * exception is only printed, so a failed reload gives no message in the UI.
	 */
	public void reload(MultiMdaSummary summaries) {
		try {
			summaries.getImageStream().setSummary(summaries);
			summaries.getImageStream().confirmChange();
			ImageStreamStep imageStream = summaries.getImageStream();
			imageStream.setSummary(summaries);
			imageStream.confirmChange();
			imageStream.init(false);
			imageStream.reloadImages();
			initialize(imageStream, summaries, null);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	

	protected MdaSummary createNewSummary() {
		return new MdaSummary(true);
	}
	
	/**
	 * A missing save record is created with the all-in-one TIFF naming and the default stack name
	 * generator; an existing one keeps its other settings and only gets its path, name generator
	 * and saveOnDisk overwritten.
	 */
	public final void setMainStackSummaryPath(String projectDir) {
		if(getSummary().getSave() == null) {
			getSummary().setSave(new SaveSummary(true, projectDir, MdaTiffName.DEFAULT_ALL_IN_ONE, StackTiffName.DEFAULT_GENERATOR ));
		} else {
			getSummary().getSave().path = projectDir;
			getSummary().getSave().setNameGenerator(MdaTiffName.DEFAULT_ALL_IN_ONE);
			getSummary().getSave().saveOnDisk = true;
		}
	}
	

	public AcquisitionResults getView() {
		return view;
	}

	/**
	 * Called from the constructor; subclasses override it to supply another navigation controller.
	 */
	protected DatashaperNavigationCtrl createDatashaperNavCtrl(){
		return new DatashaperNavigationCtrl(this, view.datashaperNav);
	}

	
	/**
	 * Read from the navigation controller, not from the summaries field set by initialize.
	 */
	public MultiMdaSummary getSummary(){ return datashaperNavCtrl.getSummaries(); }

	public DatashaperNavigationCtrl getDatashaperNavCtrl() {
		return datashaperNavCtrl;
	}


	/**
	 * Converts a point on the current image into a stage position, presets the devices to it,
	 * restores the image's channel preset and any extra device values that differ from it, then
	 * starts live and shows the sequence tab. One try covers every step, so an exception is
	 * printed and skips everything after it, including starting live.
	 */
	public void seeCurrentImageInLive(PointDouble realPoint) {
		try {
			PositionObj position = MMTags.getXyPosition(getImage(), realPoint);
			Logger.log(ELogLevel.LOG_INFO, "Goto " + position.getAllElements());
			// The image's sequence number picks which summary of its stream holds the channel
			// settings.
			MdaSummary summary = getImage().getStream().getSummaries().getSum(getImage().getSequenceNum());
			DeviceUtils.setPresetDevice(position);
			ChannelObjSummary channelObj = summary.getChannels().getChannelObj(getImage().getImageIndex().get(IndexType.channel));
			if (channelObj != null) {
				PresetChannel curPresetChannel = channelObj.getEffectivePresetChannel();
				TabSelecterCtrl.getSettingsCtrl().setPreset(curPresetChannel);
				for (ChannelElement extraParam : channelObj.getExtraDeviceParams()) {
					// Apply each used extra parameter whose value differs from the preset's value.
					Object presetValue = curPresetChannel.get(extraParam.getId()).getValue();
					if (extraParam.isUsed() && !extraParam.getValue().equals(presetValue)) {
						try {
							// Each device failure is caught on its own, so the remaining extra
							// parameters are still applied.
							AllDevices.getDevice(extraParam.getId()).setValue(extraParam.getValue());
						} catch(Exception e) {e.printStackTrace();}
					}
				}
			}
			SnapAndLiveCtrl.getDefaultSnapLive().startLive();
			TabSelecterCtrl.showMda();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * Without a sequence controller a new summary is built from the last dimension configuration
	 * and added to the multi-sequence list; otherwise the given controller's summary is filled and
	 * pushed back through update. Exactly one of positions and mosaic ends up marked used,
	 * matching addAsMosaic.
	 */
	public void addToSequence(MdaGlobalCtrl mdaGlobalCtrl, List<RoiCameraPosition> rois, boolean addAsMosaic, boolean mosaicSnakeMode, double overlap) {
		MdaSummary mdaSummary;
		if(mdaGlobalCtrl == null) {
			mdaSummary = new MdaSummary(MdaDimensionConfigurationCtrl.lastConfig().getExtraDimensions());
		} else {
			mdaSummary = mdaGlobalCtrl.getSummary();
		}
		AxisEditorParams axis = MMTags.getAxis(getImage().getTags());
		if(addAsMosaic) {
			mdaSummary.setSubName("Mosaic Sequence");
			// Each ROI becomes one mosaic rectangle whose corners come from its minimum and
			// maximum pixel converted to stage positions on the current image.
			for(RoiCameraPosition roiPos:rois)
				try {
					RectangleMosaicElem rectMosaic = new RectangleMosaicElem();
					rectMosaic.setSnakeMode(mosaicSnakeMode);
					rectMosaic.setOverlapBase(overlap);
					rectMosaic.setAxis(axis);
					rectMosaic.setTag(roiPos.getPosition().getTag());
					RoiData roi = roiPos.getRoi();
					PointDouble pix1 = new PointDouble(roi.getMinX(),roi.getMinY());
					PointDouble pix2 = new PointDouble(roi.getMaxX(), roi.getMaxY());

					PositionObj pos1 = MMTags.getXyPosition(getImage(), pix1);
					PositionObj pos2 = MMTags.getXyPosition(getImage(), pix2);
					// Secondary-axis entries of both corners are put again with the same value and
					// the third ChannelElement argument set to true.
					for(SubDeviceId secondaryAxisId:axis.getSecondaryAxis()) {
						ChannelElement chanElemPos1 = pos1.get(secondaryAxisId);
						if(chanElemPos1!=null) {
							pos1.put(new ChannelElement(secondaryAxisId, chanElemPos1.getValue(), true));
						}

						ChannelElement chanElemPos2 = pos2.get(secondaryAxisId);
						if(chanElemPos2!=null) {
							pos2.put(new ChannelElement(secondaryAxisId, chanElemPos2.getValue(), true));
						}
					}
					// pos1, from the ROI's minimum pixel, is passed as the bottom-right point and
					// pos2, from the maximum pixel, as the top-left.
					rectMosaic.setPointBottomRight(pos1);
					rectMosaic.setPointTopLeft(pos2);
					rectMosaic.setCalibrations(MMTags.getMosaicCalibration(getImage()
							.getTags()), MMTags.getContinuousAcqCalibration(getImage().getTags()));
					mdaSummary.getMosaic().addMosaic(rectMosaic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		} else {
			mdaSummary.setSubName("XY Sequence");
			for(RoiCameraPosition roiPos:rois)
				try {
					// Each ROI adds one XY position, and a JSON error skips only that ROI.
					mdaSummary.getPositions().getPositions().add(MMTags.getXyPosition(getImage(), roiPos));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		mdaSummary.getPositions().setUsed(!addAsMosaic);
		mdaSummary.getMosaic().setUsed(addAsMosaic);
		mdaSummary.setAxis(axis);
		if(mdaGlobalCtrl == null) {
			TabSelecterCtrl.getMultiMdaCtrl().addNewMda(true, true, mdaSummary);
		} else {
			mdaGlobalCtrl.update(mdaSummary);
		}
		TabSelecterCtrl.showMda();
	}

	/**
	 * Images of the navigation controller's current array.
	 */
	public MdaImageCollection getCurrentImageCollection() {
	    return datashaperNavCtrl.getCurArray().getImages();
    }

	/**
	 * Forces ClearVolume display, creating the displayer controller first if needed.
	 */
	public void startClearVolume() {
		getIvCtrl().setDisplayType(ImageDisplayerCtrl.ImageDisplayerType.ClearVolume);
	}

}
