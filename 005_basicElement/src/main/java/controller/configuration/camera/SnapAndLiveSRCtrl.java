/*
 * Adds a processing step to the snap/live controller: each image that a camera element produces is
 * turned into a flat 16-bit array, handed to the wrapper's RunLiveSR call, and written back into
 * the same image data before it is returned. The metadata of each tagged image refreshes one
 * shared parameter object, which getLiveSRDataProcessorParam exposes. The constructor subscribes
 * to every configured trigger device, so that a change on one of them restarts live if it is
 * running. A nonzero error code stops all lives on the background executor.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.LiveSRDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.LiveSRDataProcessorParameter;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataVisitor;
import basicElement.mda.postAcquisition.imageData.MultiChannelImageData;
import basicElement.mda.postAcquisition.imageData.MultiImageData;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.postAcquisition.imageData.RGBImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

import com.gataca.LiveSRJavaWrapper;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.logger.Logger;

import javafx.beans.value.ObservableValue;

import main.application.Resources;

import org.json.JSONObject;

import utils.BackgroundExecutor;

public class SnapAndLiveSRCtrl extends SnapAndLiveCtrl {

	
	/**
	 * One parameter object is shared by all camera elements of this controller, and it is
	 * refreshed from the metadata of every processed image.
	 */
	private LiveSRDataProcessorParameter param = new LiveSRDataProcessorParameter();
	
	public SnapAndLiveSRCtrl() {
		// Pausing and then starting again restarts live with the new device state; when live is
		// not running, the listener does nothing.
		Runnable triggerLiveListener = () -> { // create trigger listener
			if (isLiveRunning()) {
				pauseLive();
				startLive();
			}
		};

		// A null condition list means no trigger listeners are registered; every element of a
		// non-null list gets the same listener.
		if (Resources.getMicroscopeConfig().getTriggerLiveDeviceConditions() != null) { // Triggers Live
			for (ChannelElement chanElem : Resources.getMicroscopeConfig().getTriggerLiveDeviceConditions()) { // add
																												// trigger
																												// listeners
				EventDeviceDispatcher eventDeviceDispatcher = AllDevices.getEventDeviceDispatcher();
				eventDeviceDispatcher.addSubDeviceListener(chanElem.getId(), triggerLiveListener);
			}
		}
	}
	
	@Override
	protected SnapLiveSRElem createSnapLiveElem(Camera camera) {
		return new SnapLiveSRElem(camera);
	}
	
	@Override
	protected boolean isTriggeredMode() {	
		return false; //always disable triggered mode
	}
	
	@Override
	public synchronized boolean startLive() {
		// Overridden only to make the call synchronized on this controller; the work itself is
		// done by the superclass.
		return super.startLive();
	}
	

    private class SnapLiveSRElem extends SnapLiveElem{
        public SnapLiveSRElem(Camera camera) {
			super(camera);
		}

		@Override
        public MdaImage processImage(TaggedImage taggedImage)
        {
            MdaImage image = super.processImage(taggedImage);
			JSONObject imageMetadata = taggedImage.metadata;
            // Parameters are refreshed before the null check, so they follow the metadata even
            // when the superclass returns no image.
            param.refreshAllParameters(imageMetadata);

			if(image != null){
				image.getData();
				short[] shortImagePreProcessed = convertToShortImage(image.getData());			
				// The result is read back from the same array afterwards, so RunLiveSR must write
				// its output in place into shortImagePreProcessed.
				int error2D =LiveSRJavaWrapper.RunLiveSR(shortImagePreProcessed, image.getWidth(),image.getHeight(),true);
				Logger.log(ELogLevel.LOG_INFO, "LiveSR:Error Code = " + error2D);
                LiveSRDataProcessor.liveSRErrorHandler(error2D);
				// Stopping is queued instead of run here, so this frame is still written back and
				// returned even when the code is nonzero.
				if(error2D != 0) BackgroundExecutor.execute(()->stopAllLives());
				shortImageToImageData(shortImagePreProcessed, image.getData());
			}
            return image;
        }
    }

	@Override
	public ObservableValue<String> getDisplayedName() {
		return I18N.createStringBinding(422);
	}
	
	@Override
	public String getId() {
		// This fixed identifier is returned for every instance of this controller.
		return "LiveSR";
	}

	/**
	 * Builds a row-major array of width*height values for any image data type, so that index
	 * y*width+x holds pixel (x, y).
	 */
	public static short[] convertToShortImage(ImageData data)
	{
		return data.visit(new ImageDataVisitor<short[]>() {

			private short[] emptyImg(ImageData imageData)
			{
				// NoData gives a zero-filled array of the right size, so the caller still gets a
				// buffer whose length matches the image.
				return new short[imageData.getWidth() * imageData.getHeight()];
			}

			private short[] fullImg(ImageData imageData)
			{
				int width = imageData.getWidth();
				int height = imageData.getHeight();
				short[] out = new short[width * height];

				for (int y = 0; y < height; y++)
				{
					int base = y * width;
					for (int x = 0; x < width; x++)
					{
						// Values are clamped, not wrapped: 40000 becomes 32767 and -40000 becomes
						// -32768, so unsigned 16-bit values above 32767 saturate.
						int f = imageData.getIntValue(x, y);
						if (f < Short.MIN_VALUE)
							f = Short.MIN_VALUE;
						if (f > Short.MAX_VALUE)
							f = Short.MAX_VALUE;

						// store clamped value in signed 16-bit slot
						out[base + x] = (short) f;
					}
				}
				return out;
			}

			@Override
			public short[] visit(NoData imageData) {
				return emptyImg(imageData);
			}

			@Override
			public short[] visit(ByteImageData imageData) {
				return fullImg(imageData);
			}

			@Override
			public short[] visit(ShortImageData imageData) {
				return fullImg(imageData);
			}

			@Override
			public short[] visit(FloatImageData imageData) {
				return fullImg(imageData);
			}

			@Override
			public short[] visit(DoubleImageData imageData) {
				return fullImg(imageData);
			}

			@Override
			public short[] visit(RGBImageData imageData) {
				return fullImg(imageData);
			}

			@Override
			public short[] visit(MultiImageData imageData) {
				return fullImg(imageData);
			}

			@Override
			public short[] visit(MultiChannelImageData imageData) {
				return fullImg(imageData);
			}
		});
	}

	/**
	 * Inverse of convertToShortImage, using the same row-major layout; it writes into the given
	 * image data instead of creating new data.
	 */
	public static void shortImageToImageData(short[] processedImage, ImageData imageData)
	{
		int width = imageData.getWidth();
		int height = imageData.getHeight();
		
		if (processedImage == null)
			throw new IllegalArgumentException("Processed Image is null");
		
		// Example: a 640x480 image needs exactly 307200 values; any other length is rejected
		// before any pixel is changed.
		if (processedImage.length != width * height)
			throw new IllegalArgumentException(
					"Processed Image length (" + processedImage.length + ") != width*height (" + (width * height) + ")");

		for (int y = 0; y < height; y++)
		{
			int base = y * width;
			for (int x = 0; x < width; x++)
			{
				// Widening from short sign-extends, so a stored -1 is passed to setIntValue as -1,
				// not as 65535.
				int pixelValue = processedImage[base + x];
				imageData.setIntValue(x, y, pixelValue);
			}
		}
	}

	public LiveSRDataProcessorParameter getLiveSRDataProcessorParam() {
		return param;
	}
}
