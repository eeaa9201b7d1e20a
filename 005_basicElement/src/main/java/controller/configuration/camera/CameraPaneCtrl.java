/*
 * Drives the camera configuration pane by wiring a chart controller and a camera configuration
 * controller to the view. It follows the camera set held by SnapAndLiveCtrl to refresh charts and
 * whether hardware crop is offered, and it fills the view with the calibration managers of
 * whichever devices are present. Cropping is a three-step flow: startCrop clears existing crops
 * and lets the user draw ROIs, confirmCrop turns those ROIs into fractional ImageCrop values per
 * camera, and removeCrop clears crops on every camera device. Pane settings are read from a JSON
 * file at construction and written back by setCameraPaneSettingAndSave. Releasing a ROI in FRAP
 * mode fires the FRAP device on it.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.IldaFrapMode;
import basicElement.device.IldaTirfMode;
import basicElement.device.Stage;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.imageFlipper.ImageCrop;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.roi.RoiData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;

import controller.configuration.chart.ChartPaneCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.SetChangeListener;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import main.application.Appli;
import main.application.FeaturesManager;
import main.application.Resources;

import org.json.JSONObject;

import utils.BackgroundExecutor;
import utils.RectangleInt;

import view.configuration.camera.CameraPane;
import view.configuration.camera.CameraPaneSettingData;
import view.configuration.camera.ImageDisplayerCtrl;

public class CameraPaneCtrl extends ImageDisplayerBaseCtrl {
    /**
     * JSON settings file read in the constructor when it exists and overwritten by
     * setCameraPaneSettingAndSave.
     */
    private static final File CAMERA_PANE_SETTING_FILE = new File(Resources.SETTINGS_DIR,"CameraPaneSetting.json");
    private WhiteBalanceCtrl whiteBalanceCtrl;
    public CameraConfigurationCtrl cameraConfCtrl;
    private CameraPane view;
    private ChartPaneCtrl chartPaneCtrl;
    
    public CameraPaneCtrl(CameraPane cameraPane){
        this.view = cameraPane;
        view.setCtrl(this);
        chartPaneCtrl = new ChartPaneCtrl(this, view.getChartPane());
        // The chart keeps up to 10 images and does not drop its data when the displayed image
        // changes, so values accumulate across snaps.
        chartPaneCtrl.setMaxImageNumber(10);
        chartPaneCtrl.setClearDataOnImageChanged(false);
        // Supplies one image per camera in the live camera set, skipping cameras that have no
        // image yet, so the list can be shorter than the camera set or empty.
        chartPaneCtrl.setSingleChartImageProvider(
        		()->{
        			List<MdaImage> images = new ArrayList<>();
                    for(Camera camera:SnapAndLiveCtrl.getCameras()) {
                    	MdaImage image = getImage(camera.getCameraName());
                    	if(image != null) {
                    		images.add(image);
                    	}
                    }
                    return images;
        		}
        	);
        chartPaneCtrl.setSeriesNameGenerator(
                (chartName,image,roiNum,imageNum,onlyOneImage)->{
                    SimpleStringProperty res = new SimpleStringProperty();
                    // Without a ROI number the series is named after the camera from the image
                    // tags; with one, the name stays bound to it, e.g. camera "Cam1" and ROI "3"
                    // give "Cam1 3", and a ROI whose value is null gives "Cam1 " with a trailing
                    // space.
                    if(roiNum == null)
                    	res.set(MMTags.getCamera(image.getTags()));
                    else
                    	res.bind(Bindings.concat(MMTags.getCamera(image.getTags()) + " ",
                    			new When(roiNum.isNull()).then("").otherwise(roiNum)));
                    return res;
                });
        SnapAndLiveCtrl.getCameras().addListener((SetChangeListener.Change<? extends Camera> change) -> chartPaneCtrl.refresh());
        // Must be created before the settings file is loaded below, because setCameraPaneSetting
        // passes the stored displays to this controller.
        cameraConfCtrl = new CameraConfigurationCtrl(this, cameraPane.cameraConfiguration);
        cameraConfCtrl.setImageDisplayer(this);
        SnapAndLiveCtrl.getCameras().addListener(new SetChangeListener<Camera>() {
            @Override
            public void onChanged(SetChangeListener.Change<? extends Camera> change) {
                updateHardwareCropAvailabality();
            }
        });
        // The set listener only fires on later changes, so the initial camera set is evaluated
        // here once.
        updateHardwareCropAvailabality();
        addCalibrationManagers();
        // Any camera parameter change can alter the software crop, so the crop message is
        // recomputed after each one.
        AllDevices.getCameraManager().addAfterParamChangeListener(ids->{
        	updateCropMessage();
        });
        // A missing file leaves the defaults; a file that cannot be read or parsed is reported to
        // stderr and also leaves the defaults.
        if(CAMERA_PANE_SETTING_FILE.isFile()){
            try {
                String content = FileUtils.readFile(CAMERA_PANE_SETTING_FILE);
                CameraPaneSettingData cameraPaneSettingData = new CameraPaneSettingData(new JSONObject(content));
                setCameraPaneSetting(cameraPaneSettingData);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Hardware crop is offered if at least one camera supports it; with no cameras the view gets
     * false.
     */
    private void updateHardwareCropAvailabality(){
        boolean hardwareCrop = false;
        for(Camera camera : SnapAndLiveCtrl.getCameras()){
            hardwareCrop |= camera.isHardwareCropAvailable();
        }
        view.setHardwareCropAvailable(hardwareCrop);
    }

    public void onRoiClickedEvent(Camera camera,MouseEvent event, RoiData roi) {
    }

    public void onRoiDraggedEvent(Camera camera,MouseEvent event, RoiData roi) {
    }

    /**
     * Fires only when the mouse mode is FRAP, the primary button was released and a FRAP device
     * exists; the shot runs in the background with one repetition on the current channel, and any
     * failure is shown in an error dialog instead of being thrown.
     */
    public void onRoiReleasedEvent(Camera camera,MouseEvent event, RoiData roi) {
        if(cameraConfCtrl.getIvMouseMode() == ImageViewMouseMode.FRAP
                &&
                event.getButton() == MouseButton.PRIMARY
                && 
                AllDevices.getFrap() != null) {
            BackgroundExecutor.execute(()->{
                try {
                    int repetitionNb = 1;
                    AllDevices.getFrap().fire(camera,roi,AllDevices.getCurrentChannel(), repetitionNb, null, AllDevices.getLocalDevicesStatus());
                    Logger.log(ELogLevel.LOG_INFO,"Fire : " + roi);
                }
                catch(Exception e) {
                    DisplayError.display(Appli.getStage(),e);
                }
            });
        }
    }

    public void onRoiPressedEvent(Camera camera,MouseEvent event, RoiData roi) {
    }

    /**
     * The view's list is cleared first, so calling this again rebuilds it from the devices present
     * now. Stage calibrations need the tiling feature, and the continuous acquisition calibration
     * additionally needs the microscope config flag.
     */
    public void addCalibrationManagers() {
        view.clearCalibrationManager();

        if(AllDevices.getFrap() != null){
            IldaFrapMode frap = AllDevices.getFrap().getFrap();
            if(frap != null) {
                view.addCalibration(AllDevices.getFrap().getFrap().getCalibManager());
            }
            IldaTirfMode tirf = AllDevices.getFrap().getTirf();
            if(tirf != null) {
                view.addCalibration(tirf.getTirfCalibManager());
            }
        }
        for(Stage stage : AllDevices.getStages()) {
            if(FeaturesManager.get().isTilingAvailable() && stage != null){
                view.addCalibration(stage.getCalibManager());
                if(Resources.getMicroscopeConfig().isContinuousAcquisitionAvailable()) {
                    view.addCalibration(stage.getContinuousAcqCalibManager());
                }
            }
        }

        for(DeviceDependencyManager manager : AllDevices.getDeviceDependencyManagers()){
            view.addCalibration(manager);
        }

        if(AllDevices.getDarkfieldManager() != null){
            view.addCalibration(AllDevices.getDarkfieldManager());
        }
        if(AllDevices.getBracketingManager() != null){
            view.addCalibration(AllDevices.getBracketingManager());
        }
        if(AllDevices.getMerfishFocusLockManager() != null){
            view.addCalibration(AllDevices.getMerfishFocusLockManager());
        }
        if(AllDevices.getJetrawCalibrationManager() != null){
            view.addCalibration(AllDevices.getJetrawCalibrationManager());
        }
        
        if(AllDevices.getFlim() != null){
            view.addCalibration(AllDevices.getFlim());
        }
        
        if(AllDevices.getShadingCorrectionManager() != null){
            view.addCalibration(AllDevices.getShadingCorrectionManager());
        }
    }

    /**
     * Every visible camera goes to ROI mode and loses both software and hardware crop, so the user
     * draws on the full frame; a hardware crop error is shown and the loop carries on with the
     * next camera.
     */
    public void startCrop() {
    	for(Camera camera : AllDevices.getCameraManager().getVisibleCameras()) {
    		cameraConfCtrl.getIvCtrl(camera).switchToRoiMode();
    	}
        for(Camera camera : AllDevices.getCameraManager().getVisibleCameras()) {
            camera.setSofwareCrop(null);
            if(camera.isHardwareCropAvailable()){
                try{
                    camera.setHardwareCrop(null);
                }catch (CameraDriverException e) {
                    DisplayError.display(Appli.getStage(), e);
                }
            }
        }
        // With live stopped, a fresh snap is needed so the uncropped frame is actually displayed.
        if(!SnapAndLiveCtrl.isLiveRunning()) {
        	SnapAndLiveCtrl.getCurrent().snap(false);
        }
        view.switchToCrop();
    }

    /**
     * Unlike startCrop this walks all camera devices, not only the visible ones, so hidden cameras
     * are uncropped too.
     */
    public void removeCrop() {
    	for(Camera camera : AllDevices.getCameraManager().getCameraDevices()) {
            camera.setSofwareCrop(null);
            if(camera.isHardwareCropAvailable()){
                try{
                    camera.setHardwareCrop(null);
                }catch (CameraDriverException e) {
                    DisplayError.display(Appli.getStage(), e);
                }
            }
        }
        view.setCropped(false, null);
    }

    /**
     * ROIs are copied into a map keyed by camera device before removeAllRois clears them from the
     * image views; only then are crops computed and applied.
     */
    public void confirmCrop(boolean useHardwareCrop) {
    	Map<CameraDevice, List<RoiCameraPosition>> roiAndCameras = new HashMap<> ();
    	for(Camera camera : SnapAndLiveCtrl.getCameras()) {
    		List<RoiCameraPosition> rois = new ArrayList<> ();
    		ImageDisplayerBaseCtrl ivCtrl = cameraConfCtrl.getIvCtrl(camera);
    		for(RoiData roi : ivCtrl.getRoisData()) {
    			rois.add(new RoiCameraPosition(camera.getCameraName(),roi,null));
    		}
    		roiAndCameras.put(camera.getCameraDevice(),rois);
    	}    		
    	removeAllRois();
    	for(Map.Entry<CameraDevice,List<RoiCameraPosition>> roiAndCamera : roiAndCameras.entrySet()) {
    		Camera camera = roiAndCamera.getKey();
    		List<RoiCameraPosition> rois = roiAndCamera.getValue();
    		if(!rois.isEmpty()) {
    			String roiGroup = camera.getRoiGroup();
    			//get crop
    			List<ImageCrop> crops = new ArrayList<>();
    			long imageWidth = camera.getImageWidth();
    			long imageHeight = camera.getImageHeight();
    			// Each ROI's camera is looked up by name and kept only if it shares this camera's
    			// roi group; Objects.equals makes two null groups count as equal.
    			for(RoiCameraPosition roiCamera : rois) {
    				Camera roiGroupCrop = AllDevices.getCameraManager().getCameraDevice(roiCamera.getCamera());
    				if(Objects.equals(roiGroupCrop.getRoiGroup(), roiGroup)) {
    					RectangleInt rect = roiCamera.getRoi().getRectangle();
    					Logger.log(ELogLevel.LOG_INFO, "Crop before : " + rect);
    					// keep crop dimensions even
    					if(rect.getWidth() % 2 != 0) {
	    					rect.setWidth(Math.max(rect.getWidth() - 1,2));
	    				}
	    				if(rect.getHeight() % 2 != 0) {
	    					rect.setHeight(Math.max(rect.getHeight() - 1,2));
	    				}
    					Logger.log(ELogLevel.LOG_INFO, "Crop after  : " + rect);
    					// Stored as fractions of the camera image, e.g. x 512 on a 2048-wide image
    					// gives 0.25, which keeps the crop independent of pixel size.
    					crops.add(
    							new ImageCrop(
    									(double)rect.getX() / imageWidth,
    									(double)rect.getY() / imageHeight,
    									(double)rect.getWidth() / imageWidth,
    									(double)rect.getHeight() / imageHeight));
    				}
    			}
    			//set crop to camera
    			try {
    				// The whole list goes to the camera at once; any exception is discarded and
    				// the next camera is processed.
    				if(useHardwareCrop)
    					camera.setHardwareCrop(crops);
    				else
    					camera.setSofwareCrop(crops);
    			}
    			catch(Exception e) {
    			}
    		}
    	}
    	// When live is stopped there is no new frame to show the crop, so the displayed image is
    	// passed through the camera's image flippers and redisplayed with its original LUT.
    	updateCropMessage();
    	for(Camera camera : AllDevices.getCameraManager().getVisibleCameras()) {
    		ImageDisplayerBaseCtrl ivCtrl = cameraConfCtrl.getIvCtrl(camera);
	        if(!SnapAndLiveCtrl.isLiveRunning()) {
	            MdaImage image = ivCtrl.getImage();
	            if(image != null){
	                TaggedImage taggedImage = image.getTaggedImage();
	                try {
	                    for(ImageFlipper flipper : camera.getImageFlippers()){
	                        taggedImage = flipper.apply(taggedImage);
	                    }
	                    MdaImageImpl croppedImage = new MdaImageImpl(taggedImage);
	                    croppedImage.setLut(image.getLut());
	                    ivCtrl.setImage(croppedImage);
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
    	}
        view.switchToCameraConfig();
    }

    /**
     * Reports the software crop of the first current camera in real image pixels; no current
     * camera, a null first camera or no crop all hide the message.
     */
    private void updateCropMessage() {
    	List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
        if(!cameras.isEmpty()){
            Camera camera = cameras.get(0);
            if(camera != null) {
            	ImageCrop crop = camera.getSoftwareCrop();
            	boolean cropped = crop != null;
            	String message = null;
            	if(cropped) {
                    int x=crop.getCropX(camera.getRealImageWidth()),y=crop.getCropY(camera.getRealImageHeight())
                            ,width=crop.getCropWidth(camera.getRealImageWidth()),height=crop.getCropHeight(camera.getRealImageHeight());
                    message = String.format("Crop : x:%d y:%d width:%d height:%d", x,y,width,height);
            	}
            	view.setCropped(cropped, message);
            }
            else
                view.setCropped(false, null);
        }
        else
            view.setCropped(false, null);
    }

    /**
     * Applies the settings first, then writes them to the JSON file so they are reloaded at the
     * next construction.
     */
    public void setCameraPaneSettingAndSave(CameraPaneSettingData data){
        setCameraPaneSetting(data);
        FileUtils.saveFile(CAMERA_PANE_SETTING_FILE, data.toJson());
    }

    /**
     * Restores charts, chart alignment and image displays, and returns the view to the camera
     * configuration page.
     */
    public void setCameraPaneSetting(CameraPaneSettingData data){
        getChartPaneCtrl().setCharts(data.getCharts());
        view.setBottomChartsAlignment(data.isChartsBottomAlignment());

        view.switchToCameraConfig();

        cameraConfCtrl.setImageDisplayer(data.getDisplays());
    }

    static int minDist=5;
	
	
	@Override
	protected void onImageChanged(String camera,MdaImage oldImage,MdaImage newImage){
		super.onImageChanged(camera, oldImage, newImage);
		if(newImage!=null) {
			chartPaneCtrl.addImage(newImage);
		}
	}

    /**
     * The white balance controller is created on first use and reused afterwards; the current
     * camera list must not be empty because its first element is taken.
     */
    public void doWhiteBalance() {
        if(whiteBalanceCtrl == null){
            whiteBalanceCtrl = new WhiteBalanceCtrl(view.getWhiteBalance(),view);
            whiteBalanceCtrl.setImageDisplayer(this);
        }
        
        
        whiteBalanceCtrl.init(AllDevices.getCameraManager().getVisibleCameras(),CameraConfigurationCtrl.getCurrentCamera().get(0));
        view.switchToWhiteBalance();
    }

    public void startImageDisplayEdition() {
        // Hands the view the current camera display plus the chart parameters and split options so
        // the edit dialog starts from the present state.
        view.editDisplay(cameraConfCtrl.getCameraDisplay(),
                getChartPaneCtrl().getChartGeneratorParameters(),
                getChartPaneCtrl().getView().getChartFilter().isSplitByTime(),
                getChartPaneCtrl().getView().getChartFilter().isSplitByPositions(),
                getChartPaneCtrl().getView().getChartFilter().isSplitByFocus(),
                getChartPaneCtrl().getView().getChartFilter().isSplitByChannel());
        
    }
    
    public void updateMergeImageVisibility(ImageDisplayerCtrl.ImageDisplayerType type,boolean visible) {
    	view.setMergedImageViewVisible(type,visible);
    }
    
    public boolean isMerged(ImageDisplayerCtrl.ImageDisplayerType displayType){
        return view.isMerged(displayType);
    }
    
    public void setImageMerged(ImageDisplayerCtrl.ImageDisplayerType type,boolean visible) {
    	cameraConfCtrl.setImageMerged(type,visible);
    }

	public ChartPaneCtrl getChartPaneCtrl() {
		return chartPaneCtrl;
	}
}
