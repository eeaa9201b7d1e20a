/*
 * Converts an image to and from a JSON object that holds the raw pixel bytes as Base64 under
 * "Data" and the tags under "Metadata". fromJson reads the pixel type from the tags to choose the
 * array type: bytes for 8-bit, shorts for 11 to 16 bits, floats for 32-bit float and doubles for
 * 64-bit float. Any other type returns null.
 */
package basicElement.io;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageJsonEncoder {

    public static MdaImage fromJson(JSONObject json) throws JSONException {
        JSONObject tags = json.getJSONObject("Metadata");
        String pixString = json.getString("Data");
        // The wrapped buffer is set to native order, matching the order toJson writes in, so
        // multi-byte pixels round-trip on the same host.
        ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(pixString)).order(ByteOrder.nativeOrder());
        Object pix;
        String pixelType = MMTags.getPixelType(tags);
        switch (pixelType) {
            case "GRAY8":
                // Uses the decoded byte array directly, with no copy.
                pix = buffer.array();
                break;
            case "GRAY11":
            case "GRAY12":
            case "GRAY14":
            case "GRAY16": {
                ShortBuffer shortBuffer = buffer.asShortBuffer();
                // The view's capacity is the byte count divided by two, so 8 decoded bytes give 4
                // shorts. A trailing odd byte is dropped.
                pix = new short[shortBuffer.capacity()];
                shortBuffer.get((short[]) pix);
                break;
            }
            case "GRAY32Float": {
                FloatBuffer floatBuffer = buffer.asFloatBuffer();
                pix = new float[floatBuffer.capacity()];
                floatBuffer.get((float[]) pix);
                break;
            }
            case "GRAY64Float": {
                DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
                pix = new double[doubleBuffer.capacity()];
                doubleBuffer.get((double[]) pix);
                break;
            }
            default:
                pix = null;
        }

        // An unrecognised pixel type makes the whole result null.
        if (pix == null)
            return null;

        return new MdaImageImpl(new TaggedImage(pix, tags));
    }

    public static JSONObject toJson(MdaImage image) throws JSONException {
        JSONObject json = new JSONObject();
        // Gets the pixel bytes in native byte order, the order fromJson assumes when it decodes.
        ByteBuffer buffer = image.getData().getByteBuffer(new CachedByteBuffer(ByteOrder.nativeOrder()));
        // Encodes the bytes from the buffer's position to its limit. The Base64 output is plain
        // ASCII, so turning it into a String is unambiguous.
        ByteBuffer encodedBuffer = Base64.getEncoder().encode(buffer);
        json.put("Data", new String(encodedBuffer.array()));
        json.put("Metadata", image.getTags());
        return json;
    }

}
