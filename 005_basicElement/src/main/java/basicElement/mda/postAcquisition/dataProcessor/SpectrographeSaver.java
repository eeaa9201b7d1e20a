/*
 * Writes spectrograph rows to CSV files named after the pixel position. Rows are appended so that
 * successive images build up one file per position. When the tags carry per-pixel spectra, each
 * pixel with a spectrum gets its own file; otherwise a single spectrum is built from the image
 * data and saved at position (0,0).
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.chart.calibration.SpectrographeCalibration;
import basicElement.io.ExtraMetadataWriter;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.devicecontrol.control.device.Device;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;

import org.json.JSONObject;

import view.displaySettings.OtherSettings;

class SpectrographeSaver implements ExtraMetadataWriter{

	@Override
	public void write(String baseFilename, ImageData data, JSONObject tags) {
		if (ConfocalSpectroProcessor.hasSpectrographe(tags)) {
			// Scans every pixel and skips positions whose spectrum lookup returns null, so only
			// pixels that hold data produce files.
			for (int y=0;y<data.getHeight();y++) {
				for (int x=0;x<data.getWidth();x++) {
					int[] spectrographe = ConfocalSpectroProcessor.getSpectrographe(tags, x, y);
					if (spectrographe!=null) {
						saveSpectrographe(baseFilename, tags, x, y, spectrographe);
					}
				}
			}
		}
		else if (data!=null) {
			int[] spectrographe = ConfocalSpectroProcessor.createSpectrographe(data);
			saveSpectrographe(baseFilename, tags, 0, 0, spectrographe);
		}
	}

	private static void saveSpectrographe(String baseFilename, JSONObject tags, int x, int y, int[] spectrographe) {
		// Empty or null spectra write nothing. The four-digit formatter pads positions, so x=3,
		// y=12 with no axis settings gives base_x0003_y0012.csv.
		if (spectrographe!=null && spectrographe.length>0) {
			NumberFormat formatter = NumberFormat.getIntegerInstance();
			formatter.setMinimumIntegerDigits(4);
			formatter.setGroupingUsed(false);
			String xAxisName = "x";
			String yAxisName = "y";
			AxisEditorParams axis = MMTags.getAxis(tags);
			// Axis labels fall back to "x" and "y" when the tags hold no axis settings or a device
			// id is not found.
			if (axis!=null) {
				Device xAxisDevice = AllDevices.getDevice(axis.getxAxis());
				if (xAxisDevice!=null) {
					xAxisName = xAxisDevice.getName();
				}
				Device yAxisDevice = AllDevices.getDevice(axis.getyAxis());
				if (yAxisDevice!=null) {
					yAxisName = yAxisDevice.getName();
				}			
			}
			File file = new File(baseFilename+"_"+xAxisName+formatter.format(x)+"_"+yAxisName+formatter.format(y)+".csv");		
			SpectrographeCalibration calib = SpectrographeCalibration.getCalibration(tags);
			boolean exists = file.exists();
			String delimiter = OtherSettings.getCsvDelimiter();
			// optInt yields 0 when the tag is absent, so uncropped images label columns from pixel
			// 0.
			int cropX = tags.optInt("CropXSpectrographe");
			try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)))) {
				// The header is written only when the file is new. Each column is labelled with
				// its detector pixel i+cropX, or with its wavelength when a calibration is
				// present.
				if(!exists) {
					writer.print("timestamp");
					writer.print(delimiter);
					writer.print("index");
					writer.print(delimiter);
					for (int i=0;i<spectrographe.length;i++) {
						if (calib==null) {
							writer.print(i+cropX);					
						}
						else {
							writer.print(calib.toLambda(i+cropX));					
						}
						writer.print(delimiter);
					}
				}
				// The header ends without a newline, so every data row starts with println to go
				// onto its own line.
				writer.println();
				writer.print(MMTags.getElapsedTime(tags));
				writer.print(delimiter);
				// Delimiter characters are stripped from the index text so that it stays in one
				// CSV column.
				writer.print(MMTags.getIndex(tags).toString().replace(delimiter,""));
				writer.print(delimiter);
				for (int spectroData : spectrographe) {
					writer.print(spectroData);
					writer.print(delimiter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish() {}
}
