/*
 * Runs the LiveSR native library on acquired images, either as whole z-stacks or as single planes.
 * With force2DProcess off, every focus plane of a stack is a source slot: getSrcIndex gives the
 * plane's focus index and getSrcSize gives the stack depth. In that mode processIndex fans one
 * source index out to one output index per plane, and processSrcImage sends all planes to the 3D
 * routine together. With force2DProcess on, each image stands alone and goes to the 2D routine.
 * liveSRErrorHandler turns some native error codes into error dialogs.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.MdaSummary;

import com.gataca.LiveSRJavaWrapper;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;

import controller.configuration.camera.SnapAndLiveSRCtrl;

import java.util.ArrayList;
import java.util.List;

import main.application.MainWindow;

public class LiveSRDataProcessor implements StackDataProcessorMultiAllInOne {
	/**
	 * Passed to both native routines on every run.
	 */
	private boolean online = true;
	private boolean force2DProcess = false;
	/**
	 * Per-instance parameter holder, refreshed from the first source image's tags at the start of
	 * every processSrcImage call.
	 */
	private LiveSRDataProcessorParameter param = new LiveSRDataProcessorParameter();

	/**
	 * arg[0] sets online and arg[1] sets force2DProcess; a null array keeps the defaults, online
	 * true and force2DProcess false.
	 */
	public LiveSRDataProcessor(final Boolean[] arg) {
		if (arg != null) {
	        this.online = arg[0];
	        this.force2DProcess = arg[1];
	    }
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		int returnValue = 0;

		if (! this.force2DProcess) {
			returnValue = imageAdded.getImageIndex().get(IndexType.focus);
		}

		return returnValue;
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		int returnValue = 1;

		if (! this.force2DProcess) {
			returnValue = srcSummary.getFocus().getImageNumber();
		}

		return returnValue;
	}

	@Override
	public MdaSummary processSummary(final MdaSummary summary, MdaImageCollection srcImgCollection) {
		return summary.clone();
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		int n = 1;

		if (this.force2DProcess) {
			List<ImageIndex> indexes = new ArrayList<ImageIndex>(1);
			ImageIndex imgIndex = srcIndex.clone();
			indexes.add(imgIndex);
			return indexes;
		}

		n = srcSummary.getFocus().getImageNumber();
		List<ImageIndex> indexes = new ArrayList<ImageIndex>(n);
		for(int zIdx = 0; zIdx < n; zIdx++) {
			ImageIndex imgIndex = srcIndex.clone();
			imgIndex.set(IndexType.focus, zIdx);
			indexes.add(imgIndex);
		}
		return indexes;
	}

	/**
	 * Synchronized so that, on the same processor, the parameter refresh and native run of one
	 * call are not interleaved with another call.
	 */
	@Override
	public synchronized ImageData[] processSrcImage(int sequenceNum, ImageIndex index, List<MdaImage> srcImage) {
		ImageData[] returnList = new ImageData[srcImage.size()];

		MdaImage firstImage = srcImage.get(0);

		param.refreshAllParameters(firstImage.getTags());

		if (srcImage.size() > 1 ) {
			final int n = srcImage.size();
			// Planes are packed back to back: with a 100x80 image and 3 planes the buffer holds
			// 24000 shorts, and plane i starts at i*8000.
			short[] dataInFull = new short[firstImage.getWidth() * firstImage.getHeight() * n];

			for (int i = 0 ; i < n ; i++) {
				short[] dataIn = SnapAndLiveSRCtrl.convertToShortImage(srcImage.get(i).getData());
				System.arraycopy(dataIn, 0, dataInFull, i * firstImage.getWidth() * firstImage.getHeight(), firstImage.getWidth() * firstImage.getHeight());
			}

			int error3D = LiveSRJavaWrapper.RunLiveSR3D(dataInFull, firstImage.getWidth(), firstImage.getHeight(), n, this.online);
			Logger.log(ELogLevel.LOG_DEBUG, "LiveSR3D:Error Code = " + error3D);
			liveSRErrorHandler(error3D);

			// The results are read back from dataInFull after the 3D run and split, in the
			// original plane order, into one array per output image.
			for (int i = 0 ;i < n; i++) {
				short[] dataOut = new short[firstImage.getWidth() * firstImage.getHeight()];
				System.arraycopy(dataInFull, firstImage.getWidth() * firstImage.getHeight() * i, dataOut, 0, firstImage.getWidth() * firstImage.getHeight());
				ImageData imageDataOut = new ShortImageData(firstImage.getWidth(), firstImage.getHeight(), 16, dataOut);
				returnList[i] = imageDataOut;
			}
		}
		else {
			short[] dataIn = SnapAndLiveSRCtrl.convertToShortImage(firstImage.getData());
			int error2D = LiveSRJavaWrapper.RunLiveSR(dataIn, firstImage.getWidth(), firstImage.getHeight(), this.online);
			Logger.log(ELogLevel.LOG_DEBUG, "LiveSR:Error Code = " + error2D);
			liveSRErrorHandler(error2D);
			// dataIn, holding its values after the 2D run, is wrapped as the output and is also
			// passed with that output to shortImageToImageData.
			ImageData dataOut = new ShortImageData(firstImage.getWidth(), firstImage.getHeight(), 16, dataIn);
			SnapAndLiveSRCtrl.shortImageToImageData(dataIn, dataOut);
			returnList[0] = dataOut;
		}
		
		return returnList;
	}

	@Override
	public boolean isSiblingImage() {
		return true;
	}
	
	public static void liveSRErrorHandler(int errorCode) {
		// Only codes 2, 4 and 5 show a dialog over the main window, each with its own message; any
		// other code is only visible in the debug log written by the caller.
		switch (errorCode) {
		case 2:
			DisplayError.display(MainWindow.getStage(), I18N.get(424));
			break;
		case 4:
			DisplayError.display(MainWindow.getStage(), I18N.get(425));
			break;
		case 5:
			DisplayError.display(MainWindow.getStage(), I18N.get(426));
			break;
		default:
			break;
		}
	}
	
}
