/*
 * Pushes every source image of one stack into the RIM library for one channel, then pulls one
 * combined result. Each image is converted to 16-bit pixels, given its pixel size in nanometres
 * and pushed with the next per-channel index from getChannelImgIdx. The result buffer is sized
 * from that channel's output image parameters. The call returns null when the pull fails or the
 * result type cannot be converted. Callers serialize use per channel and call initializeWrapper
 * first, as the mutex subclasses do.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.aldario.rim.Img;
import com.aldario.rim.RimJavaWrapper;

import java.util.List;

import org.json.JSONException;

public abstract class RimDataProcessorAllInOne extends RimDataProcessor implements StackDataProcessorAllInOne {

	public RimDataProcessorAllInOne(List<RimParameter> channels) {
		super(channels);
	}

	protected ImageData process(MdaImage srcImage[], int channelId) {
		for(MdaImage srcSubImg : srcImage) {
			ImageData data = srcSubImg.getData();
			int width = srcSubImg.getWidth();
			int height = srcSubImg.getHeight();
			short pixels[];
			if(data instanceof ShortImageData) {
				pixels = ((ShortImageData) data).getData();
			} else {
				// Non-short data is copied through getIntValue and a cast, which keeps only the
				// low 16 bits: 70000 becomes 4464.
				pixels = new short[width * height];
				for(int n = 0; n < width * height; n++) {
					pixels[n] = (short) data.getIntValue(n);
				}
			}
			
			Logger.log(ELogLevel.LOG_INFO, "Create image");
			// A missing or malformed pixel-size tag leaves the pixel size at 0 nm.
			long pixSizeNm = 0;
			try {
				pixSizeNm = (long) (MMTags.getPixelSizeUm(srcSubImg.getTags()) * 1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Img img = new Img(width, height, pixSizeNm, pixels);
			Logger.log(ELogLevel.LOG_INFO, "Image created : " + img.getParams().getNx().getVal_() + " " + img.getParams().getNy().getVal_());
			
			Logger.log(ELogLevel.LOG_INFO, "Push image " + channelId);
			int imgIdx = getChannelImgIdx(channelId);
			boolean res = RimJavaWrapper.RIM_push(img, channelId, imgIdx);
			Logger.log(ELogLevel.LOG_INFO, "Push " + channelId + " " + imgIdx + " " + res);
	
		}
		
		short tmp[] = new short[params.get(channelId).getImgParamOut().getNx().getVal_() * params.get(channelId).getImgParamOut().getNy().getVal_()];
		Img resImg = new Img(params.get(channelId).getImgParamOut(), tmp);
		Logger.log(ELogLevel.LOG_INFO, "Pull image " + resImg.getParams().getNx().getVal_() + "x" + resImg.getParams().getNy().getVal_() + " " + resImg.getParams().getBitDepth().getVal_());
		boolean res = RimJavaWrapper.RIM_pull(resImg, channelId, -1, true);
		Logger.log(ELogLevel.LOG_INFO, "Pull " + channelId + " " + -1 + " " + res);
		Logger.log(ELogLevel.LOG_INFO, "Done");
		if(res) {
			return convertToImageData(resImg);
		} else {
			return null;
		}
	}
}
