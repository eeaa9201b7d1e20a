/*
 * Runs a white balance calibration screen. init records each camera's current balance both as a
 * backup and as an editable value, then turns balance off on the cameras so that they deliver raw
 * images. Manual edits and auto-balance update the editable map and redraw a copy of the newest
 * image with the candidate balance applied. confirm writes the edited balances to the devices and
 * saves them, while cancel restores the backups. Both then clear the maps and return to the camera
 * config screen.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageFlipper.WhiteBalance;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.RGBImageData;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import com.galrolia.utils.fx.i18n.I18N;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONException;

import utils.RunThreadOneByOne;

import view.configuration.camera.CameraPane;
import view.configuration.camera.WhiteBalanceView;
import view.roiPane.RoiContextMenu;

/**
 * Controller of a white balance tool.
 *
 */
public class WhiteBalanceCtrl extends ImageDisplayerBaseCtrl {

	//back up white balance by camera name
    private Map<String, WhiteBalance> whiteBalanceBackUps = new HashMap<>();
    /**
     * Holds the candidate balances keyed by camera name; after init it has the same keys as the
     * backup map.
     */
    private Map<String, WhiteBalance> newWhiteBalances = new HashMap<>();
    private CameraPane cameraPane;
    private WhiteBalanceView view;
    
    //image display
    private ZoomableImageViewCtrl ivCtrl;
    private ScaleAndLut lut = new ScaleAndLut();
    /**
     * Rendering jobs run on this updater instead of the caller's thread.
     */
    private RunThreadOneByOne updater = new RunThreadOneByOne();
    
    //Context menu factory
    private final Function<ZoomableImageView, RoiContextMenu> CONTEXT_MENU_FACTORY = 
    		iv -> new WhiteBalanceRoiContextMenu(iv, this);
    
    public WhiteBalanceCtrl(WhiteBalanceView whiteBalanceView, CameraPane cameraPane) {
    	this.cameraPane = cameraPane;
    	this.view = whiteBalanceView;
    	whiteBalanceView.setCtrl(this);
    	
    	this.ivCtrl = new ZoomableImageViewCtrl(whiteBalanceView.getIv());
    	// ROI mode lets the user draw the region that the context menu passes to doAutoBalance.
    	ivCtrl.switchToRoiMode();
    	whiteBalanceView.getIv().setContextMenuFactory(CONTEXT_MENU_FACTORY);
	}

    public void init(List<Camera> cameras, Camera selectedCamera)
    {
    	view.setCameras(cameras, selectedCamera);
    	
    	newWhiteBalances.clear();
    	whiteBalanceBackUps.clear();
    	
    	for(Camera camera : cameras)
    	{
    		WhiteBalance backUp = camera.getWhiteBalance();
        	whiteBalanceBackUps.put(camera.getCameraName(), backUp);
        	newWhiteBalances.put(camera.getCameraName(), backUp);
        	// With balance off, incoming frames are unbalanced, and the candidate is applied only
        	// to the preview copy in updateImage.
        	camera.setWhiteBalance(null); // disable white balance
    	}
    	
    	// selectedCamera must be non-null here, and its name is expected to be one of the cameras
    	// just stored.
    	view.setBalance(newWhiteBalances.get(selectedCamera.getCameraName()));
    }

    
	public void cameraChanged(Camera oldCamera, Camera newCamera) {
		// Moves the live feed to the new camera; a null camera on either side becomes an empty
		// list.
		SnapAndLiveCtrl.update( (newCamera != null)? List.of(newCamera) : List.of(),
								(oldCamera != null)? List.of(oldCamera) : List.of());
		WhiteBalance whiteBalance = null;
		if(newCamera != null) {
			setCameraName(newCamera.getCameraName());
			whiteBalance = newWhiteBalances.get(newCamera.getCameraName());
		}
		view.setBalance(whiteBalance);
	}
	
	
	public void confirm()
	{
		// Every edited camera gets its own popup, either success or error.
		for(Map.Entry<String,WhiteBalance> entry : newWhiteBalances.entrySet())
		{
			boolean saved = false;
			WhiteBalance whiteBalance = entry.getValue();
			String cameraName = entry.getKey();
			
			CameraDevice camera = AllDevices.getCamera(cameraName);
			
			if(camera != null) {
				camera.setWhiteBalance(whiteBalance);
				// A camera that AllDevices does not know is never saved, so saved stays false and
				// the error popup is shown.
				saved = Resources.saveWhiteBalance(whiteBalance, camera.getCameraName());
			}
			
			if(saved)
				MainWindow.displayPopUp(I18N.get(898, camera));
			else
				MainWindow.displayErrorPopUp(I18N.get(897));
		}
		
		endCalibration();
	}
	
	public void cancel()
	{
		for(Map.Entry<String,WhiteBalance> entry : whiteBalanceBackUps.entrySet())
		{
			WhiteBalance whiteBalance = entry.getValue();
			String cameraName = entry.getKey();
			
			CameraDevice camera = AllDevices.getCamera(cameraName);
			
			if(camera != null) {
				camera.setWhiteBalance(whiteBalance);
			}
		}
		
		endCalibration();
	}
	
	private void endCalibration()
	{
		// Clearing both maps means that a later confirm or cancel does nothing until init is
		// called again.
		newWhiteBalances.clear();
		whiteBalanceBackUps.clear();
		cameraPane.switchToCameraConfig();
	}
	
	public void updateWhiteBalance(Camera camera, WhiteBalance whiteBalance)
	{
		//store new white balance
		if(camera != null) {
			// A null balance is stored as well; the preview then shows the image with no balance
			// applied.
			newWhiteBalances.put(camera.getCameraName(), whiteBalance);
			updateImage(whiteBalance, getImage(camera.getCameraName()));
		}
	}
	
	public void resetWhiteBalance(Camera camera) {
		// Only the view is reset; the camera argument is not used here.
		view.setBalance(null); // reset to default value
	}
	
	@Override
	protected void onImageChanged(String cameraName, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(cameraName, oldImage, newImage);
		WhiteBalance whiteBalance = newWhiteBalances.get(cameraName);
		updateImage(whiteBalance, newImage);
	}
	
	private void updateImage(WhiteBalance whiteBalance, MdaImage newImage)
	{
		// When the view is not in a scene, or there is no image, the displayed image is cleared
		// instead of rendered.
		if(newImage != null && view.getScene() != null) {
			
			// copy and display the image on the updater thread
			updater.add( () -> {
				try {
					// The preview works on a copy of the data, so applying the balance never
					// changes the image held for the camera.
					MdaImageImpl imageCopy = new MdaImageImpl(newImage.getImageIndex());
					imageCopy.setData(newImage.getData().copy());
					imageCopy.setTags(newImage.getTags());
					
					if(whiteBalance != null)
						imageCopy.setTaggedImage(whiteBalance.apply(imageCopy.getTaggedImage()));
					else
						imageCopy.setTaggedImage(imageCopy.getTaggedImage());
					
					imageCopy.setLut(lut);
					
					ivCtrl.setImage(imageCopy);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			});
			
		}else
			ivCtrl.noImage();
	}
	
	/**
	 * Only RGB images are handled; other data types, or no image, leave the view unchanged.
	 */
	public void doAutoBalance(RoiData roi)
	{
		MdaImage image = getImage();
		if(image != null) {
			ImageData data = image.getData();
			if(data instanceof RGBImageData)
			{
				// Long sums hold the channel totals of large images without int overflow.
				long r = 0, g = 0, b = 0;
				if(roi==null)
				{
					// With no ROI, the whole buffer is summed by linear index over the full width
					// and height.
					int pixelNb = data.getFullWidth() * data.getFullHeight();
					for(int n = 0; n < pixelNb; n++)
					{
						r += ((RGBImageData) data).getRed(n);
						g += ((RGBImageData) data).getGreen(n);
						b += ((RGBImageData) data).getBlue(n);
					}
				}else
				{
					for(PointInt p : roi)
					{
						r += ((RGBImageData) data).getRed(p.x,p.y);
						g += ((RGBImageData) data).getGreen(p.x,p.y);
						b += ((RGBImageData) data).getBlue(p.x,p.y);
					}
					
				}
				
				// Each factor is min divided by the channel sum. Example: sums of 200, 100 and 50
				// give 0.25, 0.5 and 1.0, which brings every channel to the weakest one's level.
				double min = Math.min(r, Math.min(g, b));
				WhiteBalance balance = new WhiteBalance(min/r,min/g,min/b);
				view.setBalance(balance);
			}
		}
	}
	
	
}
