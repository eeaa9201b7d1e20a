package basicElement.io;

import basicElement.mda.postAcquisition.imageData.ImageData;

import org.json.JSONObject;

/**
 * ExtraMetadataWriters are used to write out additional files containing metadata from acquisition
 */
public interface ExtraMetadataWriter {

    public void write(String filePath, ImageData data, JSONObject object);

    /**
     * Ends the writing session; what it releases is up to each implementation.
     */
    public void finish();

}
