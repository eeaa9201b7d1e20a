/*
 * Writes images as successive pages of one uncompressed TIFF: the constructor opens the stream,
 * binds a TIFF writer and starts a write sequence, addImage appends each page, and close ends the
 * sequence, closes the stream and disposes the writer.
 */
package basicElement.io;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class SimpleTiffWriter {

	private ImageWriter writer;
	private ImageOutputStream output;
	private ImageWriteParam params;
	/**
	 * Also read by SimpleTiffReader to pick its reader format.
	 */
	static String extension = ".tif";

	public SimpleTiffWriter(String path) {
		this(new File(path));
	}
	public SimpleTiffWriter(File file) {
		try {

			this.output = ImageIO.createImageOutputStream(file);

			this.writer = createWriter("tiff");
			writer.setOutput(output);
			Logger.log(ELogLevel.LOG_INFO, "Output set : " + file);

			// The compression mode must be explicit before a compression type can be set.
			params = writer.getDefaultWriteParam();
			params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// Must come before writeToSequence, and null means no stream metadata.
			writer.prepareWriteSequence(null);

			params.setCompressionType("None");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static ImageWriter createWriter(String format) {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext()) {
			throw new IllegalArgumentException("No writer for: " + format);
		}
		return writers.next();
	}

	/**
	 * Ends the sequence before closing the stream so the TIFF is finished, and nulling the fields
	 * makes a second call do nothing.
	 */
	public void close() {
		if (this.writer != null)
			try {
				this.writer.endWriteSequence();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (this.output != null)
			try {
				this.output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (this.writer != null)
			this.writer.dispose();

		this.output = null;
		this.writer = null;
	}

	
	public void addImage(BufferedImage buffImage) throws IOException{
		this.writer.writeToSequence(new IIOImage(buffImage, null, null), this.params);
	}
}
