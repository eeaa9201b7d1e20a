/*
 * Opens a window that exports a list of images to an AVI file, writing it in the background
 * through a Service obtained from AVI_Writer. The constructor wires the controls: the export
 * button stays disabled while no path is chosen or an export is running, and the width and height
 * spinners are linked so that, with preserve ratio checked, editing one rescales the other to the
 * source region's aspect ratio. showAndWait must supply the images and the source region first,
 * because saveVideo reads them from the fields it sets. The last chosen file is shared across
 * instances and seeds the file chooser's folder.
 */
package controller.postAcquisition.mda;

import basicElement.io.AVI_Writer;
import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Service;
import javafx.stage.Stage;

import main.application.MainWindow;

import utils.Utilities;

import view.postAcquisition.mda.ExportVideo;

public class ExportVideoCtrl {
	Stage stage;
	List<MdaImage> images;
	Service<Void> service;
	private ExportVideo view;
	/**
	 * Guard against listener ping-pong: each ratio listener clears it before setting the other
	 * spinner, so the other listener skips its update and the pair does not keep recomputing each
	 * other.
	 */
	private boolean notEditing=true;
	private int imageWidth,imageHeight;
	private int xOrigin,yOrigin;
	private BooleanProperty exporting=new SimpleBooleanProperty(false);
	/**
	 * Static, so the folder chosen in one export dialog is reused by the next one opened in the
	 * same session.
	 */
	private static File lastFile;
	public ExportVideoCtrl(ExportVideo view) {
		this.view=view;
		this.stage=Utilities.createStage(view, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
		view.path.setEditable(false);
		// Export becomes clickable again only when the exporting flag drops back to false, which
		// the success and failure handlers in saveVideo do.
		view.export.disableProperty().bind(view.path.textProperty().isEmpty().or(exporting));
		this.stage.setTitle("Export video");
		this.stage.setMinWidth(800);
		this.stage.setMinHeight(400);
		this.stage.setResizable(false);
		this.stage.initOwner(MainWindow.getStage());
		view.export.setOnAction(event->{
			exporting.set(true);
			saveVideo();
		});
		view.choosePath.setOnAction(event->{
			InscFileChooser chooser=new InscFileChooser();
			chooser.addExtensionFilter("AVI", "*.avi");
			File lastFileTmp=getLastFile();
			// Only the parent folder is preset, and only if it still exists.
			if(lastFileTmp!=null && lastFileTmp.getParentFile().exists()) {
				chooser.setInitialDirectory(lastFileTmp.getParentFile());
			}
			File file=chooser.showSaveDialog(MainWindow.getStage());
			if(file!=null) {
				setLastFile(file);
				view.path.setText(file.getAbsolutePath());
			}
		});
		view.videoHeight.valueProperty().addListener((obs,ov,nv)->{
			if(notEditing && view.preserveRatio.isSelected()) {
				notEditing=false;
				// Example: a 640x480 region gives ratio 1.333, so typing height 240 sets width to
				// (int)(240*1.333) = 320; the width listener then fires but skips, because
				// notEditing is false.
				double ratio=(double)imageWidth/(double)imageHeight;
				view.videoWidth.setValue((int)(nv.doubleValue()*ratio));
				notEditing=true;
			}
		});
		view.videoWidth.valueProperty().addListener((obs,ov,nv)->{
			if(notEditing && view.preserveRatio.isSelected()) {
				notEditing=false;
				double ratio=(double)imageHeight/(double)imageWidth;
				view.videoHeight.setValue((int)(nv.doubleValue()*ratio));
				notEditing=true;
			}
		});
	}

	private void saveVideo() {
		// Any previous export still running is cancelled before a new service replaces it.
		if(service!=null && service.isRunning()) {
			service.cancel();
		}
		File out=new File(view.path.getText());
		AVI_Writer writer=new AVI_Writer();
		int videoWidth=view.videoWidth.valueProperty().get();
		int videoHeight=view.videoHeight.valueProperty().get();
		int framerate=view.frameRate.valueProperty().get();
		
		// The crop region (origin and size in the source images) and the target video size are
		// passed separately, so the frames are cut from the source and scaled to the video size.
		service = writer.writeImage(images,xOrigin,yOrigin, imageWidth, imageHeight, videoWidth, videoHeight, framerate, out.getAbsolutePath(),0,90);
		service.progressProperty().addListener((obs,ov,nv)->{
			view.progress.setProgress(nv.doubleValue());
		});
		// Both outcomes reset the exporting flag; only success shows a pop-up with the output
		// path.
		service.setOnSucceeded(value->{
			MainWindow.displayPopUp(I18N.get(875, out.getAbsolutePath()));
			exporting.set(false);

		});
		service.setOnFailed(value->{
			exporting.set(false);
		});
		service.start();
	}
	
	/**
	 * Returns the source object itself when it already has the target type; otherwise draws it at
	 * the origin into a new image of the same size, letting the drawing convert the pixels.
	 */
	static BufferedImage convertToType(BufferedImage sourceImage,
            int targetType)
	{
	    BufferedImage image;

	    // if the source image is already the target type, return the source image
	    
	    if (sourceImage.getType() == targetType)
	        image = sourceImage;
	    
	    // otherwise create a new image of the target type and draw the new image
	    else
	    {
	        image = new BufferedImage(sourceImage.getWidth(), 
	        		sourceImage.getHeight(),
	                                  targetType);
	        image.getGraphics().drawImage(sourceImage, 0, 0, null);
	    }

	    return image;
	}

	public void showAndWait(List<MdaImage> images,int xOrigin,int yOrigin,int width,int height) {
		this.images=images;
		this.imageWidth=width;
		this.imageHeight=height;
		// Both spinners are set with the guard off, so each keeps exactly the region size instead
		// of one being recomputed from the other through the rounded ratio.
		notEditing=false;
		view.videoWidth.setValue(width);
		view.videoHeight.setValue(height);
		notEditing=true;
		this.xOrigin=xOrigin;
		this.yOrigin=yOrigin;
		this.stage.toFront();		
		// Blocks until the window is closed; an export started from it keeps running on its
		// service.
		this.stage.showAndWait();
	}

	private static File getLastFile() {
		return lastFile;
	}

	private static void setLastFile(File lastFile) {
		ExportVideoCtrl.lastFile = lastFile;
	}
}
