/*
 * Shows the tags of the image being displayed as property/value rows in a metadata pane,
 * refreshing on each image change, and exports chosen tags of every image in the current
 * collection to a CSV file. After clear the view reference is dropped, so later image changes do
 * nothing.
 */
package controller.postAcquisition.mda;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;

import com.galrolia.utils.fx.widgets.DisplayError;

import controller.postAcquisition.AcquisitionResultsCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import main.application.Appli;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.OtherSettings;
import view.postAcquisition.mda.MetadataPane;

public class MetadataPaneCtrl extends ImageDisplayerBaseCtrl {
	private MetadataPane view;
	private AcquisitionResultsCtrl acqCtrl;
	public MetadataPaneCtrl(AcquisitionResultsCtrl acqCtrl, MetadataPane metadata) {
		super(acqCtrl);
		this.acqCtrl=acqCtrl;
		this.view=metadata;
		view.setCtrl(this);
	}

	@Override
	public void clear() {
		super.clear();
		view.clear();
		// Nulling the view makes onImageChanged a no-op from here on.
		view=null;
	}

	@Override
	public void onImageChanged(String camera,MdaImage oldImage, MdaImage newImage) {
		if(view!=null) {
			view.clear();
			if(newImage!=null) { 
				JSONObject tags = newImage.getTags();
				if(tags!=null) {
					Iterator<String> keys = tags.keys();
					// A JSONException ends the listing; rows already added stay in the pane.
					try {
						while(keys.hasNext()) {
							String property = keys.next();
							view.add(property, tags.get(property).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	public void exportMetadata(File file,List<String> metadataNames) {
		if(file!=null) {
			MdaImageCollection images = acqCtrl.getCurrentImageCollection();
			String csvDelimiter = OtherSettings.getCsvDelimiter();
		    try (PrintStream out = new PrintStream(file)) {
		    	// The header is Index followed by each requested name; every cell, including the
		    	// last in a row, is followed by the delimiter.
		    	out.print("Index");out.print(csvDelimiter);
		        for(String name : metadataNames) {
		        	out.print(name);out.print(csvDelimiter);
		        }
		        out.println();
		        for(MdaImage image : images) {
		        	// Empty slots in the collection produce no row.
		        	if(image==null) {
		        		continue;
		        	}
		        	out.print(image.getNumWithOffset());out.print(csvDelimiter);
		        	JSONObject tags = image.getTags();
		        	for(String name : metadataNames) {
		        		// An image without tags, or without the named tag, gets an empty cell, so
		        		// columns stay aligned.
		        		Object metadata = tags==null ? null : tags.opt(name);
		        		if(metadata!=null) {
		        			out.print(metadata.toString());
		        		}
		        		out.print(csvDelimiter);
		        	}
		        	out.println();
		        	
		        }
		    } catch (Exception e) {
		    	// Any failure, including an unopenable file, is shown in an error dialog; the
		    	// stream is closed by the try-with-resources.
		    	DisplayError.display(Appli.getStage(), e);
		    }
		}
	}
}
