/*
 * Reads and writes per-image acquisition metadata kept in an org.json JSONObject, with each value
 * stored under one of the string keys declared at the top. Most methods get or set a single key.
 * Several getters fall back to a second key, to a nested Summary object or to a default, so
 * callers get a usable value from partial metadata. populateMetadata fills the tags for one image
 * from an MdaSummary and an ImageIndex, and calls populateImageIndex before adding sizes, device
 * positions, tiling, exposure, stage calibrations and pixel size. Device values are stored under
 * "deviceId-subDeviceId" keys and are converted through the Device found in AllDevices.
 * getXyPosition(MdaImage, ...) combines the pixel size, tile size, pixel origin and mosaic
 * calibration stored in the tags to turn a pixel in an image into stage coordinates.
 */
package basicElement.io;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraManager;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ObjectiveMetadatas;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.json.JsonGetter;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.NumberParser;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ome.xml.model.enums.Binning;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

import view.displaySettings.ObjectiveMetadataView;

/**
 * The constants are the key names under which values sit in the metadata JSON. Public keys are
 * read directly by other code, and private keys are reached only through the accessors below.
 */
public class MMTags {
	public static final String TILING_INDEX = "TilingIndex";
	public static final String TILING_X_INDEX = "TilingXIndex";
	public static final String TILING_Y_INDEX = "TilingYIndex";
	/**
	 * The overlap keys hold percentages. populateMetadata multiplies the mosaic's fractional
	 * overlap by 100, so an overlap of 0.15 is stored as 15.0.
	 */
	public static final String TILING_OVERLAP_BASE = "Tiling Overlap Base (%)";
	public static final String TILING_OVERLAP_X = "Tiling Overlap X (%)";
	public static final String TILING_OVERLAP_Y = "Tiling Overlap Y (%)";
	/**
	 * The value is TILING_MODE_SNAKE or TILING_MODE_READ, chosen from the mosaic's snake flag in
	 * populateMetadata.
	 */
	public static final String TILING_MODE = "TilingMode";
	public static final String TILING_MODE_READ = "ReadMode";
	public static final String TILING_MODE_SNAKE = "SnakeMode";

	private static final String ROI_CROP = "RoiCrop";

	private static final String STAGE = "Stage";
	private static final String Z_STACK_STEP = "ZStack Step";

	private static final String AXIS = "axis";

	/**
	 * setCrop writes these four keys together. When the before-crop sizes are absent,
	 * getBeforeCropWidth and getBeforeCropHeight fall back to Width and Height.
	 */
	private static final String BEFORE_CROP_HEIGHT = "BeforeCropHeight";
	private static final String BEFORE_CROP_WIDTH = "BeforeCropWidth";
	private static final String CROP_X = "CropX";
	private static final String CROP_Y = "CropY";

	public static final String IMAGE_NUMBER = "ImageNumber";
	public static final String IMAGE_SUB_NUMBER = "ImageSubNumber";
	/**
	 * Holds milliseconds. getElapsedTime returns -1.0 when the key is absent.
	 */
	public static final String ELAPSED_TIME_MS = "ElapsedTime-ms";
	public static final String TIMESTAMP = "Timestamp";
	/**
	 * populateMetadata writes this key after choosing among the position, channel and camera
	 * exposures. getExposure returns NaN when it is absent.
	 */
	private static final String EXPOSURE_MS = "Exposure-ms";

	private static final String UUID_TAG = "UUID";

	/**
	 * These pixel-type names are chosen by setPixelType(tags, bytesPerPixel, bitDepth) and tested
	 * by the is* methods.
	 */
	public static final String GRAY32_FLOAT = "GRAY32Float";
	public static final String GRAY64_FLOAT = "GRAY64Float";
	public static final String RGB64 = "RGB64";

	public static final String FRAMES = "Frames";
	public static final String SLICES = "Slices";
	public static final String CHANNELS = "Channels";
	public static final String CHANNEL = "Channel";
	public static final String POSITION_NAME = "PositionName";
	public static final String FRAME_INDEX = "FrameIndex";
	public static final String FRAME = "Frame";
	public static final String SLICE = "Slice";
	public static final String SLICE_INDEX = "SliceIndex";
	public static final String PIXEL_SIZE_UM = "PixelSizeUm";
	public static final String BINNING = "Binning";
	public static final String SUMMARY = "Summary";

	public static final String BIT_DEPTH = "BitDepth";
	public static final String POSITION_INDEX = "PositionIndex";

	public static final String X_POSITION = "XPosition";
	public static final String Y_POSITION = "YPosition";
	public static final String Z_POSITION = "ZPosition";
	public static final String FOCUS_POSITION = "FocusPosition";
	public static final String THETA_POSITION = "ThetaPosition";
	
	public static final String RGB32 = "RGB32";
	public static final String GRAY32_INT = "GRAY32";
	public static final String GRAY11 = "GRAY11";
	public static final String GRAY12 = "GRAY12";
	public static final String GRAY14 = "GRAY14";
	public static final String GRAY16 = "GRAY16";
	public static final String GRAY8 = "GRAY8";
	/**
	 * TIME_INDEX and TIME hold the same strings as FRAME_INDEX and FRAME, so setTimeIndex and
	 * setFrameIndex write the same two keys.
	 */
	public static final String TIME_INDEX = "FrameIndex";
	public static final String TIME = "Frame";
	public static final String HEIGHT = "Height";
	public static final String WIDTH = "Width";
	public static final String PIXEL_TYPE = "PixelType";
	
	private MMTags() {
		// Disable constructor
	}
	
	/**
	 * Maps a pixel-type name to bytes per pixel. GRAY11 to GRAY16 match through isGRAY16 and give
	 * 2, so GRAY12 gives 2. Names not listed, including GRAY32, give 0. pixelType must be non-null
	 * because contentEquals is called on it.
	 */
	public static int parsePixelType(String pixelType) {
		if (pixelType.contentEquals(GRAY8)) {
			return 1;
		}
		if (isGRAY16(pixelType)) {
			return 2;
		}
		if (pixelType.contentEquals(RGB32) || pixelType.contentEquals(GRAY32_FLOAT)) {
			return 4;
		}
		if (pixelType.contentEquals(RGB64) || pixelType.contentEquals(GRAY64_FLOAT)) {
			return 8;
		}
		return 0;
	}

	/**
	 * Both keys are written so that readers checking either FrameIndex or Frame find the same
	 * value.
	 */
	public static void setTimeIndex(JSONObject otherTags, int tIndex) throws JSONException {
		otherTags.put(TIME_INDEX, tIndex);
		otherTags.put(TIME, tIndex);
	}
	/**
	 * Writes SliceIndex and Slice together, the same pair that setSliceIndex writes.
	 */
	public static void setFocusIndex(JSONObject otherTags, int tIndex) throws JSONException {
		otherTags.put(SLICE_INDEX, tIndex);
		otherTags.put(SLICE, tIndex);
	}

	/**
	 * Round-trips through text so that the result shares no nested JSONObject or JSONArray with
	 * the input. If parsing the text fails, the exception is dropped and null is returned, so
	 * callers must handle null.
	 */
	public static JSONObject copy(JSONObject tags) {
		try {
			return new JSONObject(tags.toString());
		} catch (JSONException e) {

		}
		return null;
	}

	/** @return the current absolute position index */
	public static int getPositionIndex(JSONObject tags) {
		// optInt yields 0 when PositionIndex is absent or not numeric, so a missing index reads as
		// position 0.
		return tags.optInt(POSITION_INDEX);
	}
	
	public static void setPositionIndex(JSONObject tags, int posIndex)
			throws JSONException {
		tags.put(POSITION_INDEX, posIndex);
	}

	/** @return the current bit depth */
	public static int getBitDepth(JSONObject tags) throws JSONException {
		// The nested Summary object takes precedence. If Summary exists but has no BitDepth,
		// getInt throws instead of falling back to the top-level key.
		if(tags.has(SUMMARY)) {
			JSONObject summary = tags.getJSONObject(SUMMARY);
			return summary.getInt(BIT_DEPTH);
		}
		return tags.getInt(BIT_DEPTH);
	}
	
	public static void setBitDepth(JSONObject tags, int depth) throws JSONException {
		tags.put(BIT_DEPTH, depth);
	}

	/** @return the current image width in pixels */
	public static int getWidth(JSONObject tags) throws JSONException {
		return tags.getInt(WIDTH);
	}

	public static void setWidth(JSONObject tags, int val) throws JSONException {
		tags.put(WIDTH, val);
	}

	/** @return the current image height in pixels */
	public static int getHeight(JSONObject tags) throws JSONException {
		return tags.getInt(HEIGHT);
	}
	
	public static void setHeight(JSONObject tags, int val) throws JSONException {
		tags.put(HEIGHT, val);
	}
	
	/** @return the current image binning setting */
	public static int getBinning(JSONObject tags) throws JSONException {
		// A numeric Binning is truncated to an int, and a string such as one written by
		// setBinning(tags, String) goes through NumberParser.parseFirstInt. When the value is
		// absent or of any other type, the result defaults to 1.
		Object binning = tags.opt(BINNING);
		if (binning instanceof Number) {
			return ((Number) binning).intValue();
		} else if (binning instanceof String) {
			return NumberParser.parseFirstInt((String) binning);
		} else {
			return 1;
		}
	}
	
	public static void setBinning(JSONObject tags, int val) throws JSONException {
		tags.put(BINNING, val);
	}
	
	public static void setBinning(JSONObject tags, String binning) throws JSONException {
		tags.put(BINNING, binning);
	}

	/** @return the current target pixel size in microns */
	public static double getPixelSizeUm(JSONObject tags) {
		// The default passed for a missing or unreadable value is NaN, so callers must test the
		// result with Double.isFinite before using it.
		return JsonGetter.getDouble(tags, PIXEL_SIZE_UM, Double.NaN);
	}	
	public static void setPixelSizeUm(JSONObject tags, double val) throws JSONException {
		tags.put(PIXEL_SIZE_UM, val);
	}

	/** @see SLICE_INDEX */
	public static int getSliceIndex(JSONObject tags) {
		// SliceIndex wins over Slice. The result is 0 when neither key exists.
		if (tags.has(SLICE_INDEX)) {
			return tags.optInt(SLICE_INDEX);
		} else {
			return tags.optInt(SLICE);
		}
	}	
	public static void setSliceIndex(JSONObject tags, int idx)
			throws JSONException {
		tags.put(SLICE_INDEX, idx);
		tags.put(SLICE, idx);
	}

	public static int getChannelIndex(JSONObject tags) {
		return tags.optInt("ChannelIndex");
	}
	
	public static void setChannelIndex(JSONObject tags, int idx)
			throws JSONException {
		tags.put("ChannelIndex", idx);
	}
	
	public static int getFrameIndex(JSONObject tags) {
		// Frame is checked before FrameIndex, which is the reverse of the slice order.
		// setFrameIndex writes both keys, so they normally agree.
		if (tags.has(FRAME)) {
			return tags.optInt(FRAME);
		} else {
			return tags.optInt(FRAME_INDEX);
		}
	}	
	public static void setFrameIndex(JSONObject tags, int idx)
			throws JSONException {
		tags.put(FRAME, idx);
		tags.put(FRAME_INDEX, idx);
	}

	/** @return the number of positions in summary metadata */
	public static int getNumPositions(JSONObject tags) throws JSONException {
		// Unlike getNumFrames, which defaults to 1, a missing Positions key raises a JSONException
		// here.
		if (tags.has("Positions")) {
			return tags.getInt("Positions");
		}
		throw new JSONException("Positions tag not found in summary metadata");
	}

	public static String getPositionName(JSONObject tags) throws JSONException {
		// An explicit non-null name wins. Otherwise the name is derived from the index, so
		// PositionIndex 3 gives "Pos3". With neither key present the method returns null.
		if(tags.has(POSITION_NAME) && ! tags.isNull(POSITION_NAME)) {
			return tags.getString(POSITION_NAME);
		} else if (tags.has(POSITION_INDEX)) {
			return "Pos" + tags.get(POSITION_INDEX);
		} else {
			return null;
	    }
	}

	public static void setPositionName(JSONObject tags, String posName) throws JSONException {
		tags.put(POSITION_NAME, posName);
	}

	/**
	 * Builds a display name from a position tag. A blank tag at elemIndex 4 gives "5", the
	 * element's 1-based place. A tag used three times gives "A-1", "A-2" and "A-3" for
	 * countWithTag 0, 1 and 2. A tag used once stays "A".
	 */
	public static String buildPositionName(String tag, int elemIndex, int countWithTag, int tagCount) {
		if(isTagEmpty(tag)) {
			return "" + (elemIndex + 1);
		} else if(tagCount > 1) {
			return tag + "-" + (countWithTag + 1);
		}
		return tag;
	}

	/**
	 * Counts how many times each non-blank tag appears. Keys are the exact strings, so "A" and "A
	 * " are counted separately even though both pass isTagEmpty.
	 */
	public static Map<String, Integer> countPerTag(List<String> tags) {
		Map<String, Integer> countPerTag = new HashMap<>();
		for(String tag: tags) {
			if(!MMTags.isTagEmpty(tag)) {
				countPerTag.merge(tag, 1, Integer::sum);
			}
		}
		return countPerTag;
	}

	public static List<String> buildPositionNames(List<String> tags) {
		Map<String, Integer> countPerTag = countPerTag(tags);
		Map<String, Integer> countForTag = new HashMap<>();
		List<String> names = new ArrayList<String>(tags.size());
		for (int i = 0; i < tags.size(); i++) {
			String tag = tags.get(i);
			// merge returns the running count after adding one, so subtracting 1 gives the
			// zero-based occurrence. For ["A", "", "A"] the occurrences are 0, unused and 1, and
			// the names come out as "A-1", "2" and "A-2".
			int countWithTag = isTagEmpty(tag) ? 0 : countForTag.merge(tag, 1, Integer::sum)-1;
			// Blank tags are absent from countPerTag, so the default of 1 only fills the argument.
			// buildPositionName returns early for blank tags before tagCount is read.
			String name = buildPositionName(tag, i, countWithTag, countPerTag.getOrDefault(tag, 1));
			names.add(name);
		}
		return names;
	}

	public static boolean isTagEmpty(String tag) {
		// Treats null, the empty string and whitespace-only strings alike, as a missing tag.
		return tag == null || tag.trim().isEmpty();
	}

	public static String getChannelName(JSONObject tags) throws JSONException {
		// Returns "" rather than null when Channel is absent or JSON null.
		if(tags.has(CHANNEL) && ! tags.isNull(CHANNEL)) 
			return tags.getString(CHANNEL);
		return "";
	}

	public static void setChannelName(JSONObject tags, String name) throws JSONException {
		tags.put(CHANNEL, name);
	}

	public static int getChannelColor(JSONObject tags) throws JSONException {
		String key = "ChColor";
		// Returns -1 when ChColor is absent or JSON null. A present value must be an int, or
		// getInt throws.
		if(tags.has(key) && ! tags.isNull(key)) 
			return tags.getInt(key);
		return -1;
	}

	public static String getFileName(JSONObject tags) throws JSONException {
		String key = "FileName";
		if(tags.has(key)) 
			return tags.getString(key);
		return null;
	}

	public static void setFileName(JSONObject tags, String fileName) throws JSONException {
		tags.put("FileName", fileName);
	}
	
    // ImageJ type codes: 0 = GRAY8, 1 = GRAY16, 2 = GRAY32, 4 = COLOR_RGB
    public static int getIJType(JSONObject tags) throws Exception {
        try {
            return tags.getInt("IJType");
        } catch (JSONException e) {
            String md = tags.getString("PixelType");
            if (md.contentEquals("GRAY8")) {
                return 0;
            } else if (isGRAY16(md)) {
                return 1;
            } else if (md.contentEquals("GRAY32")) {
                return 2;
            } else if (md.contentEquals("RGB32")) {
                return 4;
            } else {
                throw new Exception("Can't figure out IJ type.");
            }
        }
    }

	public static String getPixelType(JSONObject tags) throws JSONException {
		// Null tags give "", so every is* check below returns false for null tags. Non-null tags
		// without PixelType make getString throw.
		if (tags != null) {
			return tags.getString(PIXEL_TYPE);
		} else {
			return "";
		}
	}

	/**
	 * Stores a fresh random (version 4) UUID as its string form. Calling this again replaces the
	 * earlier value.
	 */
	public static void addRandomUUID(JSONObject tags) throws JSONException {
		UUID uuid = UUID.randomUUID();
		tags.put(UUID_TAG, uuid.toString());
	}

	public static UUID getUUID(JSONObject tags) throws JSONException {
		if (tags.has(UUID_TAG)) {
			// UUID.fromString throws IllegalArgumentException if the stored string is not a valid
			// UUID. A missing key gives null.
			return UUID.fromString(tags.getString(UUID_TAG));
		}
		return null;
	}

	public static void setPixelType(JSONObject tags, String pixelType) throws JSONException {
		tags.put(PIXEL_TYPE, pixelType);
	}
	
	/**
	 * Depending on the type of camera and the image depth set the type in the
	 * tags
	 * 
	 * @param tags
	 *            The metadata to modify
	 * @param bytesPerPixel
	 *            size of a pixel : 1,2,4,8
	 * @param bitDepth
	 *            depth in bit for an image given its pixel size
	 */
	public static void setPixelType(JSONObject tags, int bytesPerPixel, int bitDepth) throws JSONException {
		// Choose the name from the pixel size first and then from the bit depth. For 2 bytes, a
		// depth of 12 gives GRAY12 and any unlisted depth such as 10 gives GRAY16. For 3 or 4
		// bytes only depths 8 and 32 write anything, so 4 bytes at depth 16 leaves any earlier
		// PixelType untouched, as does an unlisted byte size.
		switch (bytesPerPixel) {
		case 1:
			tags.put(PIXEL_TYPE, GRAY8);
			break;
		case 2:
			if (bitDepth == 11) {
				tags.put(PIXEL_TYPE, GRAY11);
			} else if (bitDepth == 12) {
				tags.put(PIXEL_TYPE, GRAY12);
			} else if (bitDepth == 14) {
				tags.put(PIXEL_TYPE, GRAY14);
			} else {
				tags.put(PIXEL_TYPE, GRAY16);
			}
			break;
		case 3:
		case 4:
			if (bitDepth == 8) {
				tags.put(PIXEL_TYPE, RGB32);
			} else if (bitDepth == 32) {
				tags.put(PIXEL_TYPE, GRAY32_FLOAT);
			}
			break;
		case 8:
			if (bitDepth == 16) {
				tags.put(PIXEL_TYPE, RGB64);
			} else if (bitDepth == 64) {
				tags.put(PIXEL_TYPE, GRAY64_FLOAT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * GRAY32 integer, GRAY32Float and RGB32 all count as 4 bytes here. Any name not matched gives
	 * 0, as does null tags, because getPixelType returns "".
	 */
	public static int getBytesPerPixel(JSONObject tags) throws JSONException {
		if (isGRAY8(tags)) {
			return 1;
		} else if (isGRAY16(tags)) {
			return 2;
		} else if (isGRAY32Int(tags) || isGRAY32Float(tags) || isRGB32(tags)) {
			return 4;
		} else if (isRGB64(tags)) {
			return 8;
		} else {
			return 0;
		}
	}

	/** @return whether the current pixel type is GRAY8 */
	public static boolean isGRAY8(JSONObject tags) throws JSONException {
		return getPixelType(tags).contentEquals(GRAY8);
	}

	/**
	 * @return whether the current pixel type is GRAY11, GRAY12, GRAY14, GRAY16.
	 */
	public static boolean isGRAY16(JSONObject tags) throws JSONException {
		String pixelType = getPixelType(tags);
		return isGRAY16(pixelType);
	}

	/**
	 * @return whether the current pixel type is GRAY11, GRAY12, GRAY14, GRAY16.
	 */
	public static boolean isGRAY16(String pixelType) {
		// Groups the 11-, 12-, 14- and 16-bit names, all of which are stored in 2-byte pixels
		// according to setPixelType. A null pixelType throws.
		return pixelType.contentEquals(GRAY11) || pixelType.contentEquals(GRAY12) || pixelType.contentEquals(GRAY14)
				|| pixelType.contentEquals(GRAY16);
	}

	/** @return whether the current pixel type is GRAY32 */
	public static boolean isGRAY32Int(JSONObject tags) throws JSONException {
		return getPixelType(tags).contentEquals(GRAY32_INT);
	}

	/** @return whether the current pixel type is GRAY32_FLOAT */
	public static boolean isGRAY32Float(JSONObject tags) throws JSONException {
		return getPixelType(tags).contentEquals(GRAY32_FLOAT);
	}

	/** @return whether the current pixel type is GRAY64_FLOAT */
	public static boolean isGRAY64Float(JSONObject tags) throws JSONException {
		return getPixelType(tags).contentEquals(GRAY64_FLOAT);
	}

	/** @return whether the current pixel type is RGB32 */
	public static boolean isRGB32(JSONObject tags) throws JSONException {
		return getPixelType(tags).contentEquals(RGB32);
	}

	/** @return whether the current pixel type is RGB64 */
	public static boolean isRGB64(JSONObject tags) throws JSONException {
		return getPixelType(tags).contentEquals(RGB64);
	}

	public static boolean isGRAY(JSONObject tags) throws JSONException {
		// Covers the five grayscale names, whether integer or float. The RGB names are excluded,
		// so isGRAY and isRGB are disjoint.
		return isGRAY8(tags) || isGRAY16(tags) || isGRAY32Int(tags) || isGRAY32Float(tags) || isGRAY64Float(tags);
	}

	public static boolean isGRAYFloat(JSONObject tags) throws JSONException {
		return isGRAY32Float(tags) || isGRAY64Float(tags);
	}

	public static boolean isRGB(JSONObject tags) throws JSONException {
		return isRGB32(tags) || isRGB64(tags);
	}
	
	/**
	 * This overload and the next read the image's metadata field and apply the JSON checks to it.
	 */
	public static boolean isGRAY(TaggedImage img) throws JSONException {
		return isGRAY(img.metadata);
	}
	
	public static boolean isRGB(TaggedImage img) throws JSONException {
		return isRGB(img.metadata);
	}

	/**
	 * The ImageIndex constructor reads whatever index keys the tags hold.
	 */
	public static ImageIndex getIndex(JSONObject tags) {
		return new ImageIndex(tags);
	}

	public static int getDepth(JSONObject tags) throws JSONException {
		// Matches by substring rather than exact name, so GRAY32, GRAY32Float and GRAY64Float fall
		// through to 0. GRAY11 to GRAY16 give 2 through isGRAY16.
		String pixelType = getPixelType(tags);
		if (pixelType.contains(GRAY8)) {
			return 1;
		}
		if (isGRAY16(pixelType)) {
			return 2;
		}
		if (pixelType.contains(RGB32)) {
			return 4;
		}
		if (pixelType.contains(RGB64)) {
			return 8;
		}
		return 0;
	}

	/** @return the total number acquired frames, 1 if missing */
	public static int getNumFrames(JSONObject tags) throws JSONException {
		// The Summary value wins over the top-level one, and both are raised to at least 1, so
		// Frames 0 reads as 1. The result is also 1 when neither key is present.
		if (tags.has(SUMMARY)) {
			JSONObject summary = tags.getJSONObject(SUMMARY);
			if (summary.has(FRAMES)) {
				return Math.max(1,summary.getInt(FRAMES));
			}
		}
		if (tags.has(FRAMES)) {
			return Math.max(1,tags.getInt(FRAMES));
		}
		return 1;
	}

	/** @return the total number acquired slices, 1 if missing */
	public static int getNumSlices(JSONObject tags) throws JSONException {
		// Follows the same lookup order and lower bound of 1 as getNumFrames.
		if (tags.has(SUMMARY)) {
			JSONObject summary = tags.getJSONObject(SUMMARY);
			if (summary.has(SLICES)) {
				return Math.max(1,summary.getInt(SLICES));
			}
		}
		if (tags.has(SLICES)) {
			return Math.max(1,tags.getInt(SLICES));
		}
		return 1;
	}
	
	/** @return the total number acquired channels, 1 if missing */
	public static int getNumChannels(JSONObject tags) throws JSONException {
		// Follows the same lookup order and lower bound of 1 as getNumFrames.
		if (tags.has(SUMMARY)) {
			JSONObject summary = tags.getJSONObject(SUMMARY);
			if (summary.has(CHANNELS)) {
				return Math.max(1,summary.getInt(CHANNELS));
			}
		}
		if (tags.has(CHANNELS)) {
			return Math.max(1,tags.getInt(CHANNELS));
		}
		return 1;
	}	
	
	/**
	 * Picks the enum from the leading character, so "2x2" gives TWOBYTWO and "3x3" gives OTHER. A
	 * null argument throws.
	 */
	public static Binning parseBinning(String binning) {
		if(binning.startsWith("1"))
			return Binning.ONEBYONE;
		if(binning.startsWith("2"))
			return Binning.TWOBYTWO;
		if(binning.startsWith("4"))
			return Binning.FOURBYFOUR;
		if(binning.startsWith("8"))
			return Binning.EIGHTBYEIGHT;
		return Binning.OTHER;
	}

	public static void populateMetadata(MdaSummary data, ImageIndex index, JSONObject tags) throws JSONException {
		// Uses the application-wide camera manager from AllDevices. Tests or callers without
		// cameras can use the overload and pass null.
		populateMetadata(data, index, tags, AllDevices.getCameraManager());
	}

	public static void populateMetadata(MdaSummary data, ImageIndex index, JSONObject tags, CameraManager cameraManager) throws JSONException {
		// Index values, position name, channel name and sequence information are written first.
		// Later steps may read them, as getCamera reads the tags.
		populateImageIndex(data, index, tags);

		for (DimensionSummary dimension : data.getAllDimensions()) {
			if (dimension.isUsed()) {
				// The key is the dimension's index type followed by "Size". A used dimension
				// always overwrites it with its image count, and an unused one gets 1 only if no
				// size is already stored.
				tags.put(dimension.getImageIndex() + "Size", dimension.getImageNumber());
			} else if(!tags.has(dimension.getImageIndex() + "Size")) {
				tags.put(dimension.getImageIndex() + "Size", 1);
			}
		}
		
		
		int indexPos = index.get(IndexType.position);
		int indexChannel = index.get(IndexType.channel);

		PositionObj pos = null;
		// so, set positions if it is used
		if (data.getPositions().isUsed()) {
			pos = data.getPositions().getPosition(indexPos);
		} else if(data.getMosaic().isUsed()) {
			pos = data.getMosaic().getPosition(indexPos);
		} else {
			pos = DeviceUtils.createPositionObj(data.getAxis());
		}
		if (pos != null) {
			// Device values are added only under keys not already present, so values already
			// written for this image are kept. JsonConvertible values are cast to SubDeviceId and
			// converted through ConfigJsonConverter.
			for (ChannelElement elem : pos.getAllElements().values()) {
				String key = toKeyFormat(elem.getId());
				if (!tags.has(key)) {
					if(elem.getValue() instanceof JsonConvertible) {
						tags.put(key, ConfigJsonConverter.toJson((SubDeviceId)elem.getValue()));
					} else {
						tags.put(key, elem.getValue());
					}
				}
			}
		}

		double exposure = Double.NaN;
		PresetChannel channelObjSummary = null;
		// The camera is looked up from the Core-Camera tag. A null manager or an unknown name
		// leaves camera null, which skips both the camera exposure fallback and the pixel-size
		// step.
		String currentCamera = getCamera(tags);
		Camera camera = cameraManager==null ? null : cameraManager.getCameraDevice(currentCamera);

		// The tile indexes and mosaic number are always written when the mosaic is used. The mode
		// and overlap keys are written only when a MosaicElem exists for this position.
		if(data.getMosaic().isUsed()) {
			MosaicElem mosaic = data.getMosaic().getMosaicByPosition(indexPos);
			PointInt tileIndexes = data.getMosaic().getTileIndexes(indexPos);
			int mosaicIndex = data.getMosaic().getMosaicIndexByPosition(indexPos);
			tags.put(TILING_INDEX, mosaicIndex);
			tags.put(TILING_X_INDEX, tileIndexes.getX());
			tags.put(TILING_Y_INDEX, tileIndexes.getY());
			if(mosaic != null) {
				tags.put(TILING_MODE, mosaic.isSnakeMode() ? TILING_MODE_SNAKE : TILING_MODE_READ);
				tags.put(TILING_OVERLAP_BASE, mosaic.getOverlapBase()*100);
				tags.put(TILING_OVERLAP_X, mosaic.getOverlapX()*100);
				tags.put(TILING_OVERLAP_Y, mosaic.getOverlapY()*100);
			}
		}
		
		for (DimensionSummary dimension : data.getAllDimensions()) {
			if (dimension.isUsed()) {
		        // Each used dimension's metadata for the current index is copied in. It overwrites
		        // any key of the same name written earlier in this method.
		        Map<String, Object> metadata = dimension.getMetadata(index.get(dimension.getImageIndex()));
		        for(Map.Entry<String, Object> entry: metadata.entrySet()) {
		        	tags.put(entry.getKey(), entry.getValue());
		        }
			}
		}

		// Exposure is chosen in priority order: first the position's per-channel-group exposure,
		// then the channel's settings, then the camera's current exposure. Only the channel branch
		// sets channelObjSummary, which later feeds the calibration lookup and the pixel-size
		// computation.
		if (pos != null && pos.getExposurePerChannelGroup() != null) {
			// if the exposure per channel group is set
			int channelGroupIndex = data.getChannels().isUsed() ? data.getChannels().getChannelGroupIndexes()[indexChannel] : 0;
			exposure = pos.getExposure(channelGroupIndex, exposure);
		} else if (data.getChannels().isUsed()) {
			ChannelObjSummary channelObj = data.getChannels().getChannelObj(indexChannel);
			channelObjSummary = channelObj.getEffectivePresetChannel();
			exposure = channelObj.getExposure();
		} else if (camera != null) {
			exposure = camera.getExposure();
		}
		
		// Calibration lookups depend on the camera and on the channel status, which may be null.
		// Any exception is swallowed and leaves the calibration keys absent, so
		// getMosaicCalibration later yields the identity calibration.
		Stage stage = data.getPositions().getAxis().getStage();
		if (stage != null) {
			setStageName(tags, stage.getJoystickName());
			try {
				Status channelStatus = null;
				if (channelObjSummary != null)
					channelStatus = channelObjSummary.generateStatus();
				setMosaicCalibration(tags, stage.getCalibManager().getCalibration(camera, channelStatus));
				setContinuousCalibration(tags, stage.getContinuousAcqCalibManager().getCalibration(camera, channelStatus));
			} catch(Exception e) {
			
			}
		}

		tags.put(EXPOSURE_MS, exposure);
		if(camera != null) {
			setPixelSizeUm(tags, DeviceUtils.computeUnitPerPixelUm(camera, channelObjSummary, tags));
			// Magnification is the camera pixel size divided by the effective pixel size, so 6.5 /
			// 0.65 gives 10. A zero or NaN pixel size gives a non-finite ratio, and then no
			// Magnification is written.
			double magnification = camera.getPixelSize() / getPixelSizeUm(tags);
			if(Double.isFinite(magnification)) {
				setMagnification(tags, magnification);
			}
		}
		
		AxisEditorParams axis = data.getAxis();
		if(axis != null) {
			tags.put(AXIS, axis.toJson());
		}

		// For each min-max dimension, its name is stored under the dimension type followed by
		// "_Name". getExtraDimensionName reads that same key.
		for (DimensionSummary dimension : data.getMinMaxDims()) {
			setExtraDimensionName(tags, dimension.getImageIndex(), dimension.getName());
			tags.put(dimension.getImageIndex() + "_Name", dimension.getName());
		}

		if(data.getFocus().isUsed()) {
			// getZStackStep reads this value back with a default of 0 when focus was not used.
			tags.put(Z_STACK_STEP, data.getFocus().getStepNm());
		}
	}

	public static double getZStackStep(JSONObject tags) {
		return tags.optDouble(Z_STACK_STEP, 0);
	}

	public static void setMagnification(JSONObject tags, double magnification) throws JSONException {
		tags.put("Magnification", magnification);
	}

	public static double getMagnification(JSONObject tags) throws JSONException {
		return tags.getDouble("Magnification");
	}

	public static void setExcitationWavelength(JSONObject tags, double excitation_wavelength) throws JSONException {
		tags.put("ExcitationWavelength", excitation_wavelength);
	}

	public static double getExcitationWavelength(JSONObject tags) throws JSONException {
		return tags.optDouble("ExcitationWavelength", Double.NaN);
	}

	public static void setEmissionWavelength(JSONObject tags, double emission_wavelength) throws JSONException {
		tags.put("EmissionWavelength", emission_wavelength);
	}

	public static double getEmissionWavelength(JSONObject tags) throws JSONException {
		return tags.optDouble("EmissionWavelength", Double.NaN);
	}

	public static void setMosaicCalibration(JSONObject tags, MosaicCalibration calibration) throws JSONException {
		// A null calibration leaves any earlier MosaicCalibration entry in place.
		if(calibration != null) {
			tags.put("MosaicCalibration", calibration.toJson());
		}
	}
	/**
	 * Returns MosaicCalibration.IDENTITY_CALIBRATION when nothing is stored, so getXyPosition can
	 * always call convert on the result.
	 */
	public static MosaicCalibration getMosaicCalibration(JSONObject tags) {
		JSONObject json = tags.optJSONObject("MosaicCalibration");
		MosaicCalibration calib;
		if(json != null) {
			calib = new MosaicCalibration(json);
		} else {
			calib = MosaicCalibration.IDENTITY_CALIBRATION;
		}
		return calib;
	}

	public static void setContinuousCalibration(JSONObject tags, ContinuousAcqCalibration calibration) throws JSONException {
		if(calibration != null) {
			tags.put("ContinuousAcqCalibration", calibration.toJson());
		}
	}
	public static ContinuousAcqCalibration getContinuousAcqCalibration(JSONObject tags) {
		JSONObject json = tags.optJSONObject("ContinuousAcqCalibration");
		// DEFAULT_CALIB is returned when the entry is absent or cannot be parsed. Parse failures
		// are only printed.
		ContinuousAcqCalibration calib = ContinuousAcqCalibration.DEFAULT_CALIB;
		if(json != null) {
			try {
				calib = new ContinuousAcqCalibration(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return calib;
	}
	
	public static void setExtraDimensionName(JSONObject tags, IndexType type, String name) throws JSONException {
		tags.put(type+"_Name", name);
	}

	public static String getExtraDimensionName(JSONObject tags, IndexType type) {
		return tags.optString(type+"_Name");
	}

	/**
	 * Builds device value keys, so device "Cam" with sub-device "Gain" becomes "Cam-Gain". Every
	 * device getter and setter in this class uses this form.
	 */
	private static String toKeyFormat(SubDeviceId id) {
		return id.getDeviceId() + "-" + id.getSubDeviceId();
	}

	public static void populateImageIndex(MdaSummary data, ImageIndex index, JSONObject tags) throws JSONException {
		int indexPos = index.get(IndexType.position);
		int indexChannel = index.get(IndexType.channel);

		// completeJson writes the index values themselves before the names are added.
		index.completeJson(tags);
		
		// so, set positions if it is used
		if (data.getPositions().isUsed()) {
			PositionObj positionRead = data.getPositions().getPosition(indexPos);
			if(positionRead != null) {
				setPositionName(tags, positionRead.getPositionName());
			}
		}

		if (data.getChannels().isUsed()) {
			setChannelName(tags, data.getChannels().getChannelObj(indexChannel).getName());
		}

		// The sequence name and number are written on every call, whichever dimensions are used.
		setSequenceName(tags, data.getSubName());
		setSequenceIndex(tags, data.getSummaryNum());
	}

	public static void setSequenceIndex(JSONObject tags, int index) {
		tags.put("SequenceIndex", index);
	}
	public static void setSequenceName(JSONObject tags, String name) {
		tags.put("SequenceName", name);
	}

	public static int getSequenceIndex(JSONObject tags) {
		return tags.optInt("SequenceIndex");
	}

	public static String getSequenceName(JSONObject tags) {
		return tags.optString("SequenceName");
	}

	/**
	 * Appends "Index" to the type's string form, giving the per-dimension index key.
	 */
	public static String getIndexJsonKey(IndexType type) {
		return type.toString() + "Index";
	}

	public static String getCamera(JSONObject tags) {
		// Returns null when tags are null or Core-Camera is absent. Callers such as
		// populateMetadata and getPcoFlimFrequency test for null.
		return tags==null ? null : tags.optString("Core-Camera", null);
	}

	public static void setCamera(JSONObject tags, String camera) throws JSONException {
		// Writes Camera and Core-Camera together. getCamera reads only Core-Camera.
		tags.put("Camera", camera);
		tags.put("Core-Camera", camera);
	}

	public static int getImageNumber(JSONObject tags) throws JSONException {
		// Returns -1 when ImageNumber is absent, so 0 remains a valid image number.
		return tags.has(IMAGE_NUMBER) ? tags.getInt(IMAGE_NUMBER) : -1;
	}

	public static void setImageNumber(JSONObject tags, int imageNum) throws JSONException {
		tags.put(IMAGE_NUMBER, imageNum);
	}

	public static void setImageSubNumber(JSONObject tags, int imageNum) throws JSONException {
		tags.put(IMAGE_SUB_NUMBER, imageNum);
	}

	public static int getImageSubNumber(JSONObject tags) {
		return tags.optInt(IMAGE_SUB_NUMBER, 0);
	}

	public static double getElapsedTime(JSONObject tags) {
		// Returns -1.0 when the elapsed time is missing.
		return JsonGetter.getDouble(tags, ELAPSED_TIME_MS, -1.0);
	}

	public static void setElapsedTime(JSONObject tags, long imageTime) throws JSONException {
		tags.put(ELAPSED_TIME_MS, imageTime);
	}

	public static void setTimestamp(JSONObject tags, long imageTime) throws JSONException {
		tags.put(TIMESTAMP, imageTime);
	}

	/**
	 * optLong yields 0 when the Timestamp key is absent.
	 */
	public static long getTimestamp(JSONObject tags) throws JSONException {
		return tags.optLong(TIMESTAMP);
	}

	public static double getExposure(JSONObject tags) {
		return JsonGetter.getDouble(tags, MMTags.EXPOSURE_MS, Double.NaN);
	}	
	public static void setExposure(JSONObject tags, double exposure) throws JSONException {
		tags.put(EXPOSURE_MS, exposure);
	}	

	public static void setCrop(JSONObject tags, int cropX, int cropY, int originalWidth, int originalHeight) throws JSONException {
		tags.put(CROP_X, cropX);
		tags.put(CROP_Y, cropY);
		tags.put(BEFORE_CROP_WIDTH, originalWidth);
		tags.put(BEFORE_CROP_HEIGHT, originalHeight);
	}

	public static int getCropX(JSONObject tags) {
		return tags.optInt(CROP_X, 0);
	}

	public static int getCropY(JSONObject tags) {
		return tags.optInt(CROP_Y, 0);
	}

	public static int getBeforeCropWidth(JSONObject tags) {
		try {
			// Falls back to Width when no before-crop width is stored. If Width is also missing,
			// the exception is printed and 0 is returned.
			return tags.has(BEFORE_CROP_WIDTH) ? tags.getInt(BEFORE_CROP_WIDTH) : getWidth(tags);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getBeforeCropHeight(JSONObject tags) {
		try {
			// Falls back to Height in the same way, printing the exception and returning 0 when
			// Height is also missing.
			return tags.has(BEFORE_CROP_HEIGHT) ? tags.getInt(BEFORE_CROP_HEIGHT) : getHeight(tags);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static AxisEditorParams getAxis(JSONObject tags) {
		// Null tags, a missing axis entry or one that fails to parse all yield
		// DeviceUtils.getDefaultAxis, so callers always get axes.
		if(tags!=null && tags.has(AXIS)) {
			try {
				return new AxisEditorParams(tags.getJSONObject(AXIS));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return DeviceUtils.getDefaultAxis();
	}
	
	public static void setAxis(JSONObject tags, AxisEditorParams axis) {
		if(tags != null) {
			try {
				tags.put(AXIS, axis.toJson());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each axis in the stored or default axes, the JSON value is converted back through its
	 * device when the device is known. Otherwise the raw value, possibly null, is stored. Null
	 * tags give an empty PositionObj.
	 */
	public static PositionObj getXyPosition(JSONObject tags) throws JSONException {
		PositionObj pos = new PositionObj();
		if(tags != null) {
			AxisEditorParams axis = getAxis(tags);
			for (SubDeviceId id : axis.getAllAxis()) {
				Device device = AllDevices.getDevice(id);
				Object value = tags.opt(toKeyFormat(id));
				if (device != null) {
					value = device.valueFromJson(value);
				}
				pos.put(id, value);
			}	
		}
		return pos;
	}
	
	public static Object getDeviceValue(JSONObject tags, SubDeviceId id) throws JSONException {
		if(tags == null || id == null)
			return null;
		Device device = AllDevices.getDevice(id);
		// An absent key gives null from opt, which is then handed to valueFromJson when the device
		// exists.
		Object value = tags.opt(toKeyFormat(id));
		if(device != null) {
			value = device.valueFromJson(value);
		}
		return value;
	}
		
	public static double getDeviceDoubleValue(JSONObject tags, SubDeviceId id) throws JSONException {
		return getDeviceDoubleValue(tags, id, 0);
	}
		
	/**
	 * A Number is used directly. A list uses its first element if that is a Number, so [12.5, 3]
	 * gives 12.5. Other non-null values go through NumberParser.parseDouble, and null gives
	 * defaultValue.
	 */
	public static double getDeviceDoubleValue(JSONObject tags, SubDeviceId id, double defaultValue) throws JSONException {
		Object value = getDeviceValue(tags, id);
		if(value instanceof Number) {
			return ((Number)value).doubleValue();
		} if(value instanceof List && !((List<?>)value).isEmpty() && ((List<?>)value).get(0)instanceof Number) {
			return ((Number)((List<?>)value).get(0)).doubleValue();
		} else if (value != null) { 
			return NumberParser.parseDouble(value);
		}
		return defaultValue;
	}

	public static boolean getDeviceBooleanValue(JSONObject tags, SubDeviceId id) throws JSONException {
		return getDeviceBooleanValue(tags, id, false);
	}
		
	/**
	 * Only a Boolean, or a list whose first element is a Boolean, is read. Strings and numbers are
	 * not parsed and give defaultValue.
	 */
	public static boolean getDeviceBooleanValue(JSONObject tags, SubDeviceId id, boolean defaultValue) throws JSONException {
		Object value = getDeviceValue(tags, id);
		if(value instanceof Boolean) {
			return ((Boolean)value).booleanValue();
		} if(value instanceof List && !((List<?>)value).isEmpty() && ((List<?>)value).get(0)instanceof Boolean) {
			return ((Boolean)((List<?>)value).get(0)).booleanValue();
		}
		return defaultValue;
	}

	/**
	 * Values for a known device are converted with valueToJson, so getDeviceValue can reverse them
	 * with valueFromJson. Values for unknown ids are stored as given.
	 */
	public static void setDeviceValue(JSONObject tags, SubDeviceId id, Object value) throws JSONException {
		Device device = AllDevices.getDevice(id);
		if (device != null) {
			value = device.valueToJson(value);
		}
		tags.put(toKeyFormat(id), value);
	}
	
	public static void setDeviceValue(JSONObject tags, Status status) throws JSONException, GalroliaException {
		// Params without a value are skipped, so their earlier tags are kept.
		for(StatusParam param: status.getParamList()) {
			if(param.hasValue()) {
				setDeviceValue(tags, param.getSubDeviceId(), param.getValue());
			}
		}
	}

	public static void setObjectiveMetadata(JSONObject tags) {
		SubDeviceId objectives = AllDevices.getObjectivesId();
		if(objectives != null) {
			// The stored objective value is converted from local to driver form and then used as
			// the key into the current objective metadata map.
			Object objectiveVal = getDeviceValue(tags, objectives);
			if(AllDevices.getObjectives() != null) {
				objectiveVal = AllDevices.getObjectives().getConverter().convertLocalToDriver(objectiveVal);
			}
			ObjectiveMetadatas objectiveMetadatas = ObjectiveMetadataView.getCurrentMetadata();
			ObjectiveMetadatas.ObjectiveMetadata objectiveMetadata = objectiveMetadatas.getMetadatas().get(objectiveVal);
			// When an entry exists, its Magnification replaces any value computed by
			// populateMetadata, so the order of these two calls decides which value is kept.
			if(objectiveMetadata != null) {
				tags.put("NumericAperture", objectiveMetadata.getNumericalAperture());
				tags.put("Magnification", objectiveMetadata.getMagnification());
				tags.put("RefractiveIndex", objectiveMetadata.getRefractiveIndex());
			}
		}
	}
	public static double getObjectiveNA(JSONObject tags) throws JSONException {
		// This getter and getObjectiveRI throw when setObjectiveMetadata found no metadata and so
		// wrote no key.
		return tags.getDouble("NumericAperture");
	}
	public static double getObjectiveRI(JSONObject tags) throws JSONException {
		return tags.getDouble("RefractiveIndex");
	}

	public static PositionObj getXyPosition(MdaImage image, RoiCameraPosition roiCam) throws JSONException {
		RoiData roi = roiCam.getRoi();
		// Uses the ROI's centre, so minX 100 and maxX 300 give x = 200.
		PointDouble realPoint = new PointDouble((roi.getMaxX() + roi.getMinX())/2.,(roi.getMaxY() + roi.getMinY())/2.);
		return getXyPosition(image, realPoint, roiCam.getPosition());
	}

	public static PositionObj getXyPosition(MdaImage image, PointDouble pixelPoint) throws JSONException {
		// The position is taken at the pixel truncated to integers, while the conversion still
		// uses the fractional pixel.
		return getXyPosition(image, pixelPoint, image.getPositionObj((int) pixelPoint.getX(), (int) pixelPoint.getY()));
	}

	/**
	 * Returns null when the tags are missing, when either axis is not a NumberDevice, or when pos
	 * lacks X or Y numbers. Callers must handle null.
	 */
	public static PositionObj getXyPosition(MdaImage image, PointDouble pixelPoint, PositionObj pos) throws JSONException {
		JSONObject tags = image.getTags();
		if(tags == null)
			return null;

		AxisEditorParams axis = getAxis(tags);

		NumberDevice xAxis = null;
		NumberDevice yAxis = null;
		Device device = AllDevices.getDevice(axis.getxAxis());
		if(device instanceof NumberDevice) {
			xAxis = (NumberDevice) device;
		}
		device = AllDevices.getDevice(axis.getyAxis());
		if(device instanceof NumberDevice) {
			yAxis = (NumberDevice) device;
		}

		if(xAxis == null || yAxis == null || pos == null || pos.getNumberValue(axis.getxAxis()) == null || pos.getNumberValue(axis.getyAxis()) == null) {
			return null;
		}

		// Converts microns per pixel to nanometres, so 0.65 µm gives 650 nm, the unit used for the
		// offsets below.
		double unitNano = getPixelSizeUm(tags) * 1000;		

		double tileWidth, tileHeight;
		// Tile size stored in the tags wins. Otherwise a MosaicImage's own tile size is used, and
		// any other image's full size.
		if(tags.has(MMTags.TILE_WIDTH) && tags.has(MMTags.TILE_HEIGHT)) {
			tileWidth = tags.optInt(MMTags.TILE_WIDTH);
			tileHeight = tags.optInt(MMTags.TILE_HEIGHT);
		} else {
			if(image instanceof MosaicImage){
				tileWidth = ((MosaicImage)image).getTileWidth();
				tileHeight = ((MosaicImage)image).getTileHeight();
			} else {
				tileWidth = image.getWidth();
				tileHeight = image.getHeight();
			}
		}

		MosaicCalibration calib = MMTags.getMosaicCalibration(tags);

		// pixel origin or center of tiled image
		double originX = getPixelOriginX(tags);
		double originY = getPixelOriginY(tags);


		double pixX = pixelPoint.getX();
		double pixY = pixelPoint.getY();

		// The offset is measured from the tile centre shifted by the stored origin. With tileWidth
		// 2048, origin 0 and x 1124, relX is 100 px, which becomes 65000 nm at 650 nm per pixel.
		double relX = pixX - tileWidth/2 - originX;
		double relY = pixY - tileHeight/2 - originY;
		double corX = relX * unitNano;
		double corY = relY * unitNano;

		// The calibration maps the camera-frame offset onto stage axis offsets. It is the identity
		// when none is stored.
		PointDouble newPos = calib.convert(corX, corY);

		double xMin = xAxis.getMin();
		double xMax = xAxis.getMax();
		double yMin = yAxis.getMin();
		double yMax = yAxis.getMax();

		// Axes other than X and Y keep the values passed to the constructor. Only the two stage
		// axes are replaced.
		PositionObj currentPos = new PositionObj(pos);
		double newX = pos.getNumberValue(axis.getxAxis()).doubleValue() + newPos.getX();
		double newY = pos.getNumberValue(axis.getyAxis()).doubleValue() + newPos.getY();
		// A target beyond the device range is pulled to the nearest limit instead of being
		// rejected.
		newX = NumberClamp.clamp(newX, xMin, xMax);
		newY = NumberClamp.clamp(newY, yMin, yMax);
		currentPos.put(axis.getxAxis(), newX);
		currentPos.put(axis.getyAxis(), newY);
		return currentPos;
	}
	
	
	public static void setPixelOriginX(JSONObject tags, double originX) throws JSONException {
		tags.put("PixelOriginX", originX);
	}
	public static void setPixelOriginY(JSONObject tags, double originY) throws JSONException {
		tags.put("PixelOriginY", originY);
	}
	public static double getPixelOriginX(JSONObject tags) {
		// A missing origin reads as 0, which centres the conversion on the tile itself.
		return tags.optDouble("PixelOriginX", 0.0);
	}
	public static double getPixelOriginY(JSONObject tags) {
		return tags.optDouble("PixelOriginY", 0.0);
	}

	/**
	 * These keys are read by getXyPosition, where they take precedence over the image's own
	 * dimensions.
	 */
	public static final String TILE_WIDTH = "tileWidth";
	public static final String TILE_HEIGHT = "tileHeight";
	
	public static void setTileWidth(JSONObject tags, int width) throws JSONException {
		tags.put(TILE_WIDTH, width);
	}

	public static void setTileHeight(JSONObject tags, int height) throws JSONException {
		tags.put(TILE_HEIGHT, height);
	}

	public static void setRoi(JSONObject tags, RectangleInt roi) throws JSONException {
		if(roi != null)
			tags.put(ROI_CROP, roi.toJson());
	}
	
	public static RectangleInt getRoi(JSONObject tags) throws JSONException {
		// Without a stored crop, the ROI is the whole image from Width and Height, and getWidth
		// throws if those keys are missing.
		if(tags.has(ROI_CROP))
			return new RectangleInt(tags.getJSONObject(ROI_CROP));
		return new RectangleInt(0, 0, getWidth(tags), getHeight(tags));
	}
	
	public static String getStageName(JSONObject tags) throws JSONException {
		// Returns null, not "", when no stage name is stored.
		return tags.optString(STAGE, null);
	}
	
	public static void setStageName(JSONObject tags, String stageName) throws JSONException {
		tags.put(STAGE, stageName);
	}
	
	/**
	 * First reads the frequency property on the current camera. If that is not finite and the name
	 * contains "_", it retries on the name cut at the last underscore, so "Cam_1" becomes "Cam",
	 * defaulting to 1. Without a camera the result is 1.0.
	 */
	public static double getPcoFlimFrequency(JSONObject tags) {
		String currentCamera = MMTags.getCamera(tags);
		if(currentCamera != null) {
			double freq = getDeviceDoubleValue(tags, new SubDeviceId(currentCamera, "FLIM Master Modulation Frequence (Hz)"), Double.NaN);
			if(Double.isFinite(freq)) {
				return freq;
			}
			if(currentCamera.contains("_")) {
				return getDeviceDoubleValue(tags, new SubDeviceId(currentCamera.substring(0, currentCamera.lastIndexOf("_")), "FLIM Master Modulation Frequence (Hz)"), 1);
			}
		}
		return 1.0;
	}
}
