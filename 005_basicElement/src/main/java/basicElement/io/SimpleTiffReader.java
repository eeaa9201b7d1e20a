/*
 * Reads images from a multi-image file by index, using an ImageIO reader bound to a file stream in
 * the constructor; close() frees both, and after that read returns null.
 */
package basicElement.io;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class SimpleTiffReader {

	private ImageReader reader;
	private ImageInputStream input;
	/**
	 * Shares the writer's extension, and the leading dot is stripped before the format lookup.
	 */
	static String extension = SimpleTiffWriter.extension;
	
	public SimpleTiffReader(String path) {
		// Only IOException is caught and printed, so a failed stream leaves the reader set but
		// input null, while the missing-reader IllegalArgumentException propagates.
		try {
			this.reader = createReader(extension.startsWith(".") ? extension.substring(1) : extension);
			this.input = ImageIO.createImageInputStream(new File(path));

			reader.setInput(input);
			Logger.log(ELogLevel.LOG_INFO, "Input set : " + path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static ImageReader createReader(String format) {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
		if (!readers.hasNext()) {
			throw new IllegalArgumentException("No reader for: " + format);
		}
		return readers.next();
	}

	public void close() {
		if (this.input != null) {
			try {
				Logger.log(ELogLevel.LOG_INFO, "input : " + input);
				this.input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (this.reader != null)
			this.reader.dispose();

		// Nulling both makes a repeated close do nothing and makes read return null afterward.
		this.input = null;
		this.reader = null;
	}
	
	public BufferedImage read(int index) throws IOException {
		if (this.reader != null)
			return this.reader.read(index);
		return null;
	}
}
