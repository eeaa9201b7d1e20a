/*
 * Converts an MdaImage to a JSONObject and back. encode writes the optional LUT, the tags under
 * "Metadata", and a "Data" object built by an ImageDataVisitor. Plain pixel data becomes width,
 * height, bit depth, pixel type and Base64 bytes. FakeResolutionData becomes width, height, the
 * type "FakeResolution" and its original data nested in another "Data" object. decode reverses
 * this, and createData recurses through the nesting.
 */
package utils;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.FakeResolutionData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataVisitor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

import org.json.JSONObject;

public class MdaImageJsonSerializer {

	private static final String JSON_KEY_LUT = "LUT";
	private static final String JSON_KEY_METADATA = "Metadata";
	private static final String JSON_KEY_FAKE_RESOLUTION = "FakeResolution";
	private static final String JSON_KEY_DATA = "Data";
	private static final String JSON_KEY_TYPE = "Type";
	private static final String JSON_KEY_WIDTH = "Width";
	private static final String JSON_KEY_HEIGHT = "Height";
	private static final String JSON_KEY_BIT_DEPTH = "BitDepth";
	
	/**
	 * Pixel bytes are written big-endian. decode wraps the decoded bytes with ByteBuffer.wrap,
	 * whose default order is also big-endian.
	 */
	private final static ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;


	public static final JSONObject encode(MdaImage image) {
		JSONObject json = new JSONObject();

		if (image.getLut() != null) {
			json.put(JSON_KEY_LUT, image.getLut().toJson());
		}

		json.put(JSON_KEY_METADATA, image.getTags());
		
		json.put(JSON_KEY_DATA, image.getData().visit(new ImageDataVisitor<JSONObject>() {

			@Override
			public JSONObject visitDefault(ImageData imageData) {
				JSONObject jsonData = new JSONObject();
				jsonData.put(JSON_KEY_WIDTH, imageData.getWidth());
				jsonData.put(JSON_KEY_HEIGHT, imageData.getHeight());
				jsonData.put(JSON_KEY_BIT_DEPTH, imageData.getBitDepth());
				// The pixel type is read from the image's tags through MMTags, and createData
				// hands it back to ImageData.createImageData to rebuild the pixels.
				jsonData.put(JSON_KEY_TYPE, MMTags.getPixelType(image.getTags()));
				jsonData.put(JSON_KEY_DATA, Base64.getEncoder().encodeToString(imageData.getByteBuffer(new CachedByteBuffer(byteOrder)).array()));
			
				return jsonData;
			}
			
			@Override
			public JSONObject visit(FakeResolutionData imageData) {
				JSONObject jsonData = new JSONObject();
				jsonData.put(JSON_KEY_WIDTH, imageData.getWidth());
				jsonData.put(JSON_KEY_HEIGHT, imageData.getHeight());
				jsonData.put(JSON_KEY_TYPE, JSON_KEY_FAKE_RESOLUTION);
				// The wrapped data is visited with this same visitor. For example, fake-resolution
				// data around plain data yields {Type: FakeResolution, Data: {Type: pixel type,
				// Data: Base64}}, with no BitDepth at the outer level.
				jsonData.put(JSON_KEY_DATA, imageData.getOriginalData().visit(this));
			
				return jsonData;
			}
		}));
		
		return json;
	}

	private final static ImageData createData(JSONObject json) {
		// The opt getters return defaults instead of throwing when a key is missing, so a
		// fake-resolution object, which has no BitDepth, reads bitDepth as 0 and never uses it.
		String pixelType = json.optString(JSON_KEY_TYPE);
		int width = json.optInt(JSON_KEY_WIDTH);
		int height = json.optInt(JSON_KEY_HEIGHT);
		int bitDepth = json.optInt(JSON_KEY_BIT_DEPTH);
		if (JSON_KEY_FAKE_RESOLUTION.equals(pixelType)) {
			// The nested data is rebuilt first by the recursive call, then wrapped with the outer
			// width and height.
			return new FakeResolutionData(width, height, createData(json.getJSONObject(JSON_KEY_DATA)));
		} else {
			// Unlike the opt lookups above, getString throws a JSONException when "Data" is
			// missing.
			String dataString = json.getString(JSON_KEY_DATA);
			byte[] data = Base64.getDecoder().decode(dataString);

			return ImageData.createImageData(ByteBuffer.wrap(data), pixelType, width, height, bitDepth);
		}
	}
	
	public final static MdaImage decode(JSONObject json) {
		// Metadata and Data are required, since getJSONObject throws a JSONException if either is
		// absent; only the LUT is optional.
		JSONObject metadata = json.getJSONObject(JSON_KEY_METADATA);
		JSONObject dataJson = json.getJSONObject(JSON_KEY_DATA);
		
		ImageData imgData = createData(dataJson);

		MdaImageImpl image = new MdaImageImpl(imgData);
		// the LUT is only written when the image has one
		JSONObject lutJson = json.optJSONObject(JSON_KEY_LUT);
		if (lutJson != null) {
			image.setLut(new ScaleAndLut(lutJson));
		}
		image.setTags(metadata);
		
		return image;
	}

}
