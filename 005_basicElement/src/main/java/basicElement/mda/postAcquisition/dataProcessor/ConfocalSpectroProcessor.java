/*
 * Merges the tiles of a confocal acquisition into one mosaic image per position and channel, and
 * attaches the spectrum measured at each tile. processSummary keeps one output channel per base
 * preset acquired by the APD camera, and processIndex maps each source image to that channel and
 * to its mosaic index. createImage allocates the merged image and an empty grid of per-tile
 * spectra in its tags. processImage then sends APD frames to addDataToMosaic, which copies pixels
 * into place, and spectro frames to addSpectrographToMosaic, which collapses each frame into one
 * spectrum. getCamerasAndChanIdx caches, per summary number, which cameras each preset used.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.chart.calibration.SpectrographeCalibration;
import basicElement.io.ExtraMetadataWriter;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.MosaicMergedImage;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.roi.PointInt;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfocalSpectroProcessor extends SpectrographeCalibrationProcessor {
	/**
	 * Tag holding a grid of spectra indexed as [tileX][tileY][column]; read back by
	 * getSpectrographe and by the integral processor.
	 */
	private static final String SPECTROGRAPHE_TAG = "Spectrographe";
	
	/**
	 * Tile coordinates of the most recent spectrum written, updated on each spectro frame.
	 */
	public static final String LAST_SPECTRO_TILE_X = "LastSpectroX";
	public static final String LAST_SPECTRO_TILE_Y = "LastSpectroY";
	
	private String apdCamera;
	private String spectroCamera;
	
	/**
	 * Cache keyed by summary number, then by base preset; getCamerasAndChanIdx fills it once per
	 * summary and reuses it for every later image.
	 */
	private Map<Integer, Map<PresetChannel, CamerasAndChanIdx>> indexMap = new HashMap<>();
	
	public ConfocalSpectroProcessor(String apdCamera, String spectroCamera) {
		this.apdCamera = apdCamera;
		this.spectroCamera = spectroCamera;
	}
	
	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary newSummary = summary.clone();
		
		if (newSummary.getMosaic().isUsed()) {
			newSummary.getMosaic().setMosaicMode(true);
		}
		
		if (newSummary.getChannels().isUsed()) {
			List<ChannelObjSummary> channels = new ArrayList<>();
			Set<PresetChannel> presets = new HashSet<>();
			for (ChannelObjSummary chan : summary.getChannels().getChannelList()) {
				// Only channels acquired with the APD camera remain as output channels, one per base preset.
				// Spectro-camera channels add metadata only.
				if (Objects.equals(apdCamera, chan.getCameraName()) && presets.add(chan.getBasePresetChannel())) {
					ChannelObjSummary newChan = new ChannelObjSummary(chan);
					
					// The output channel lists only the APD camera, even when the preset was also
					// acquired by the spectro camera.
					newChan.setCameraList(Collections.singletonList(apdCamera), 0);
					channels.add(newChan);
				}
			}
			// Output order follows the first APD channel of each preset, the same order in which
			// getCamerasAndChanIdx assigns indices, so processIndex points at the right output
			// channel.
			newSummary.getChannels().setChannelGroups(Arrays.asList(channels));
		}
		
		return newSummary;
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex,
			MdaSummary curSummary, boolean tempImage) {
		ImageIndex imageIndex = imageAdded.getImageIndex();
		final CameraDevice camera = AllDevices.getCamera(apdCamera);

		int bitDepth = camera.getImageBitDepth();
		int bytesPerPixel = camera.getBytesPerPixel();
		// The merged image spans the whole mosaic; without a mosaic it is a single camera frame.
		int tileNbX, tileNbY, tileNbTotal;
		if (srcSummary.getMosaic().isUsed()) {
			int positionIndex = imageIndex.get(IndexType.position);
			MosaicElem mosaicElem = srcSummary.getMosaic().getMosaicByPosition(positionIndex);
			
			tileNbX = mosaicElem.getXTileNb();
			tileNbY = mosaicElem.getYTileNb();
			tileNbTotal = mosaicElem.getPositionNb();
		} else {
			tileNbX = 1;
			tileNbY = 1;
			tileNbTotal = 1;
		}
		// Example: a 3 by 2 mosaic of 256 by 256 frames gives a 768 by 512 image.
		int width = tileNbX * camera.getImageWidth();
		int height = tileNbY * camera.getImageHeight();
		// Builds the empty [x][y] spectrum grid that setSpectrographe fills; each cell has to stay
		// empty until its tile's spectrum arrives.
		JSONArray allSpectrographes = new JSONArray();
		for (int x = 0; x < tileNbX; x++) {
			JSONArray subJson1 = new JSONArray();
			allSpectrographes.put(subJson1);
			for (int y = 0; y < tileNbY; y++) {
				subJson1.put(new JSONArray());
			}
		}
		
		int chanIdx = imageIndex.get(IndexType.channel);
		CamerasAndChanIdx camerasAndChanIdx = getCamerasAndChanIdx(srcSummary, chanIdx);
		int metadataNb = 0;
		// Metadata slots are reserved only if this channel's preset was also acquired by the
		// spectro camera; otherwise no spectra are expected.
		if (camerasAndChanIdx != null && camerasAndChanIdx.hasCamera(spectroCamera))
			metadataNb = tileNbTotal;
		MdaImageImpl newImage = new MosaicMergedImage(tileNbTotal, metadataNb, AllDevices.getCamera(apdCamera).getImageWidth(),
				AllDevices.getCamera(apdCamera).getImageHeight());

		ImageData data = ImageData.createImageData(width, height, bitDepth, bytesPerPixel, null);
		// Float images start as NaN, so pixels of tiles not yet received read as NaN rather than
		// 0.
		if (data instanceof FloatImageData) {
			int size = data.getWidth() * data.getHeight();
			FloatImageData floatData = (FloatImageData) data;
			for (int n = 0; n < size; n++) {
				floatData.setValue(n, Float.NaN);
			}
		}
		newImage.setData(data);
		newImage.setNum(imageAdded.getNum());
		newImage.setSequenceNumOffset(imageAdded.getSequenceNumOffset());

		try {
			// Reparsing the string gives an independent copy, so adding the spectrum grid and the
			// new size does not alter the source image's tags.
			JSONObject tags = new JSONObject(imageAdded.getTags().toString());
			tags.put(SPECTROGRAPHE_TAG, allSpectrographes);
			MMTags.setWidth(tags, newImage.getWidth());
			MMTags.setHeight(tags, newImage.getHeight());
			MMTags.setBitDepth(tags, bitDepth);
			MMTags.setPixelType(tags, bytesPerPixel, bitDepth);
			MMTags.setCamera(tags, apdCamera);
			
			// The calibration travels with the image tags, so later processing can convert
			// wavelengths to columns from the tags alone.
			SpectrographeCalibration spectroCalibLoc2 = getSpectrographeCalibration();
			if (spectroCalibLoc2 != null)
				spectroCalibLoc2.completeJson(tags);
			
			newImage.setTags(tags);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newImage;
	}

	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded,
			MdaSummary curSummary, List<MdaImage> imagesToUpdate,
			boolean newDataSet, Executor executor,
			DataProcessProgression onProgress) {
			
			// Each target has to be a MosaicMergedImage from createImage; anything else is an
			// internal error. Frames from a camera other than the two configured ones are ignored.
			for (MdaImage imageToUpdate : imagesToUpdate) {
				if (imageToUpdate instanceof MosaicMergedImage mosaic) {
					String camera = MMTags.getCamera(imageAdded.getTags());
					
					if (camera != null && camera.equals(apdCamera)) {
						// The channel stays null when channels are unused, and it is passed to the
						// pixel size computation as it is.
						PresetChannel channel = null;
						if (srcSummary.getChannels().isUsed()) {
							int channelIndex = imageAdded.getImageIndex().get(IndexType.channel);
							channel = srcSummary.getChannels().getChannelObj(channelIndex).getBasePresetChannel();
						}
						JSONObject tags = imageToUpdate.getTags();
						try {
							double pixelSize = DeviceUtils.computeUnitPerPixelUm(AllDevices.getCamera(camera), channel, tags);
							MMTags.setPixelSizeUm(tags, pixelSize);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						addDataToMosaic(srcSummary, imageAdded, mosaic);
					} else if (camera != null && camera.equals(spectroCamera)) {
						addSpectrographToMosaic(srcSummary, imageAdded, mosaic);
					}
				} else {
					throw new InvalidParameterException("Internal error : Expected a MosaicMergedImage");
				}
			}
	}
	
	/**
	 * Finds the tile from the frame's position, or (0, 0) without a mosaic, and reduces the frame
	 * to one spectrum. It stores that spectrum in the mosaic tags with the crop offset and the
	 * tile coordinates, then tells the mosaic that metadata arrived.
	 */
	private static void addSpectrographToMosaic(MdaSummary srcSummary, MdaImage imageAdded, MosaicMergedImage mosaic) {
		int xIndex, yIndex;
		
		if (srcSummary.getMosaic().isUsed()) {
			ImageIndex imageIndex = imageAdded.getImageIndex();
			int positionIndex = imageIndex.get(IndexType.position);
			PointInt tileIndex = srcSummary.getMosaic().getTileIndexes(positionIndex);
			
			xIndex = tileIndex.x; 
			yIndex = tileIndex.y;
		} else {
			xIndex = 0;
			yIndex = 0;
		}
		// spectro
		ImageData data = imageAdded.getData();
		int[] spectrographe = createSpectrographe(data);
		
		try {
			JSONObject tags = mosaic.getTags();
			// The crop offset is kept once per mosaic and overwritten by each spectro frame; the
			// integral processor subtracts it from calibrated positions.
			tags.put("CropXSpectrographe", MMTags.getCropX(imageAdded.getTags()));
			tags.put(LAST_SPECTRO_TILE_X, xIndex);
			tags.put(LAST_SPECTRO_TILE_Y, yIndex);
			setSpectrographe(tags, xIndex, yIndex, spectrographe);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mosaic.metadataAdded();
	}
	
	/**
	 * Sums every row into one value per column. Example: rows 1, 2, 3 and 4, 5, 6 give 5, 7, 9.
	 */
	public static int[] createSpectrographe(ImageData data) {
		int[] spectrographe = new int[data.getWidth()];
		for (int y = 0; y < data.getFullHeight(); y++) {
			for (int x = 0; x < data.getFullWidth(); x++) {
				spectrographe[x] += data.getIntValue(x, y);
			}
		}
		return spectrographe;
	}

	/**
	 * Writes the spectrum into the tile's grid cell only if that cell is empty. If the cell
	 * already holds data, an error is logged and the first spectrum is kept.
	 */
	private static void setSpectrographe(JSONObject tags, int xIndex, int yIndex, int[] spectrographe) throws JSONException {
		JSONArray allSpectroJson = tags.optJSONArray(SPECTROGRAPHE_TAG);
		if (allSpectroJson == null) {
			Logger.log(ELogLevel.LOG_ERROR, SPECTROGRAPHE_TAG + " tag not found");
			return;
		}
		JSONArray subSpectro1 = allSpectroJson.getJSONArray(xIndex);
		if (subSpectro1 == null) {
			Logger.log(ELogLevel.LOG_ERROR, SPECTROGRAPHE_TAG + " index " + xIndex + " not found");
			return;
		}
		JSONArray jsonArray = subSpectro1.getJSONArray(yIndex);
		if (jsonArray == null) {
			Logger.log(ELogLevel.LOG_ERROR, SPECTROGRAPHE_TAG + " index (" + xIndex + ", " + yIndex + ") not found");
			return;
		}
		
		if (jsonArray.length() != 0) {
			Logger.log(ELogLevel.LOG_ERROR, SPECTROGRAPHE_TAG + " " + xIndex + " " + yIndex + " already set");
		} else {
			for (int i = 0; i < spectrographe.length; i++) {
				jsonArray.put(spectrographe[i]);
			}
		}
	}

	public static boolean hasSpectrographe(JSONObject tags) {
		return tags.has(SPECTROGRAPHE_TAG);
	}
	
	/**
	 * Returns the spectrum stored for tile (xIndex, yIndex), or null with a logged error when the
	 * tag, row or cell is missing. A cell not yet filled gives a zero-length array, and
	 * non-numeric entries read as 0.
	 */
	public static int[] getSpectrographe(JSONObject tags, int xIndex, int yIndex) {
		JSONArray allSpectroJson = tags.optJSONArray(SPECTROGRAPHE_TAG);
		if (allSpectroJson == null) {
			Logger.log(ELogLevel.LOG_ERROR, SPECTROGRAPHE_TAG + " tag not found");
			return null;
		}
		JSONArray subSpectro1 = allSpectroJson.optJSONArray(xIndex);
		if (subSpectro1 == null) {
			Logger.log(ELogLevel.LOG_ERROR, SPECTROGRAPHE_TAG + " index " + xIndex + " not found");
			return null;
		}
		JSONArray jsonArray = subSpectro1.optJSONArray(yIndex);
		if (jsonArray == null) {
			Logger.log(ELogLevel.LOG_ERROR, SPECTROGRAPHE_TAG + " index (" + xIndex + ", " + yIndex + ") not found");
			return null;
		}
		int[] spectro = new int[jsonArray.length()];
		for (int i = 0; i < spectro.length; i++) {
			spectro[i] = jsonArray.optInt(i);
		}
		
		return spectro;
	}
	
	/**
	 * Places the APD frame at its tile offset in the mosaic and keeps the smallest stage X and Y
	 * seen so far as the mosaic position.
	 */
	public void addDataToMosaic(MdaSummary srcSummary, MdaImage imageAdded, MosaicMergedImage mosaic) {
		int xOffset, yOffset;
		
		if (srcSummary.getMosaic().isUsed()) {
			ImageIndex imageIndex = imageAdded.getImageIndex();
			int positionIndex = imageIndex.get(IndexType.position);
			PointInt tileIndex = srcSummary.getMosaic().getTileIndexes(positionIndex);
			
			Camera camera = AllDevices.getCamera(apdCamera);
			// Example: tile (2, 1) with 256 by 256 frames lands at offset (512, 256).
			xOffset = tileIndex.x * camera.getImageWidth();
			yOffset = tileIndex.y * camera.getImageHeight();
		} else {
			xOffset = 0;
			yOffset = 0;
		}
		mosaic.addTile(imageAdded, xOffset, yOffset);
		
		JSONObject mosaicTags = mosaic.getTags();
		AxisEditorParams axis = MMTags.getAxis(mosaicTags);
		
		JSONObject imageAddedTags = imageAdded.getTags();
		try {
			// Missing positions read as NaN, and Math.min returns NaN if either side is NaN.
			double curMosaicXPos = MMTags.getDeviceDoubleValue(mosaicTags, axis.getxAxis(), Double.NaN);
			double curMosaicYPos = MMTags.getDeviceDoubleValue(mosaicTags, axis.getyAxis(), Double.NaN);
			
			double imageXPos = MMTags.getDeviceDoubleValue(imageAddedTags, axis.getxAxis(), Double.NaN);
			double imageYPos = MMTags.getDeviceDoubleValue(imageAddedTags, axis.getyAxis(), Double.NaN);
			
			MMTags.setDeviceValue(mosaicTags, axis.getxAxis(), Math.min(curMosaicXPos, imageXPos));
			MMTags.setDeviceValue(mosaicTags, axis.getyAxis(), Math.min(curMosaicYPos, imageYPos));
			
			mosaic.setTags(mosaicTags);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex index, MdaSummary curSummary) {
		// Maps a source image to its single output: the position becomes the mosaic index, and the
		// channel becomes the APD output index of its base preset, or 0 if that preset had no APD
		// channel.
		ImageIndex newIndex = index.clone();
		
		MosaicSummary mosaic = srcSummary.getMosaic();
		if (mosaic.isUsed()) {
			int positionIndex = index.get(IndexType.position);
			int mosaicIndex = mosaic.getMosaicIndexByPosition(positionIndex);
			newIndex.set(IndexType.position, mosaicIndex);
		}
		ChannelSummary channels = srcSummary.getChannels();
		if (channels.isUsed()) {
			CamerasAndChanIdx cameraAndChanIdx = getCamerasAndChanIdx(srcSummary, index.get(IndexType.channel));
			Integer newChanIdx = cameraAndChanIdx == null ? null : cameraAndChanIdx.chanIdx;
			newIndex.set(IndexType.channel, newChanIdx == null ? 0 : newChanIdx);
		}
		
		return Collections.singletonList(newIndex);
	}
	
	/**
	 * On first use for a summary number, walks all channels to record, per base preset, every
	 * camera used and the index of its APD output channel. Example: channels A/apd, A/spectro,
	 * B/spectro, B/apd give A index 0 and B index 1, each with both cameras. A preset with no APD
	 * channel keeps a null index.
	 */
	private CamerasAndChanIdx getCamerasAndChanIdx(MdaSummary srcSummary, int chanIdx) {
		int summaryNum = srcSummary.getSummaryNum();
		
		if (!indexMap.containsKey(summaryNum)) {
			Map<PresetChannel, CamerasAndChanIdx> subMap = new HashMap<>();
			int apdChanNb = 0;
		
			for (ChannelObjSummary channel : srcSummary.getChannels().getChannelList()) {
				PresetChannel presetChannel = channel.getBasePresetChannel();
				if (!subMap.containsKey(presetChannel)) {
					subMap.put(presetChannel, new CamerasAndChanIdx(null));
				}
				// Each preset gets the next index when its first APD channel is met: 0, 1, 2 and so
				// on.
				CamerasAndChanIdx entry = subMap.get(presetChannel);
				if (entry.chanIdx == null && Objects.equals(apdCamera, channel.getCameraName())) {
					entry.chanIdx = apdChanNb++;
				}
				entry.addCamera(channel.getCameraName());
			}
			indexMap.put(summaryNum, subMap);
		}
		
		ChannelObjSummary channelObj = srcSummary.getChannels().getChannelObj(chanIdx);
		// The lookup is by base preset, so all channels sharing a preset get the same entry.
		return indexMap.get(summaryNum).get(channelObj.getBasePresetChannel());
	}
	
	/**
	 * Per-preset record holding the output channel index and the set of camera names that acquired
	 * the preset; the index stays null if no APD channel used it.
	 */
	private static class CamerasAndChanIdx {
		Integer chanIdx;
		Set<String> cameras = new HashSet<>();
		
		public CamerasAndChanIdx(Integer chanIdx) {
			this.chanIdx = chanIdx;
		}
		
		public void addCamera(String camera) {
			cameras.add(camera);
		}
		
		public boolean hasCamera(String camera) {
			return cameras.contains(camera);
		}
		
		@Override
		public String toString() {
			// Lists at most 100 cameras.
			final int maxLen = 100;
			return "CamerasAndChanIdx [chanIdx=" + chanIdx + ", cameras="
					+ (cameras != null ? toString(cameras, maxLen) : null) + "]";
		}

		private static String toString(Collection<?> collection, int maxLen) {
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			int i = 0;
			for (Iterator<?> iterator = collection.iterator(); iterator.hasNext() && i < maxLen; i++) {
				if (i > 0)
					builder.append(", ");
				builder.append(iterator.next());
			}
			builder.append("]");
			return builder.toString();
		}
	}
	
	@Override
	public Collection<ExtraMetadataWriter> getExtraMetadataSavers() {
		// A new SpectrographeSaver is returned on each call.
		return Collections.singleton(new SpectrographeSaver());
	}
}
