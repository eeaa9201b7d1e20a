/*
 * Runs a modal, transparent dialog that asks whether to stop a running acquisition and whether to
 * keep its images. setSummary, setImages and setService must be called before the buttons are
 * used, since the handlers read those fields. Stopping cancels the service, marks the summaries
 * aborted and saves the project when saving to disk is configured. Saving either writes in-memory
 * collections as TIFF stacks on background threads or saves each image not yet written to disk,
 * and declining to save clears all images.
 */
package controller.postAcquisition.mda;

import basicElement.io.ImageLoaderSaver;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.project.CurrentProject;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.concurrent.Task;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.CssFiles;
import main.application.MainWindow;

import utils.Utilities;

import view.postAcquisition.mda.StopAcquisition;

public class StopAcquisitionCtrl {
	Stage stage;
	MultiMdaSummary summaries;
	ImageStreamStep images;
	AcquisitionService service;
	private StopAcquisition view;

	public StopAcquisitionCtrl(StopAcquisition view) {
		this.stage=new Stage();
		this.view=view;
		this.stage.setTitle("Save project");
		this.stage.getIcons().add(ResourcesImages.LOGO);
		this.stage.initModality(Modality.APPLICATION_MODAL);
		// The stop buttons are disabled here and re-enabled by showAndWait the next time the
		// dialog is shown.
		view.yesStopBtn.setOnAction(event -> {
			view.stopBoxBtn.setDisable(true);
			if(service!=null) {
				service.cancel();
			}
			// Marked aborted before the project is saved, so the saved summaries carry that flag.
			summaries.setAborded(true);
			if(summaries.getSave().saveOnDisk) {
				// runSafe receives the save so it runs before the stage is closed.
				Utilities.runSafe(()->{CurrentProject.saveProject(false,summaries,summaries,summaries.getSuffix());});
				stage.close();
			}
			stage.close();
		});
		view.noStopBtn.setOnAction(e->stage.close());

		view.yesSaveBtn.setOnAction(event -> {
			saveImages(); 
			stage.close();});
		view.noSaveBtn.setOnAction(event -> clear());

		stage.initStyle(StageStyle.TRANSPARENT);

		UndecoratorRoot undecorator = new UndecoratorRoot(view);
		Scene scene = new Scene(undecorator);
		scene.setFill(Color.TRANSPARENT);
		stage.setScene(scene);
		stage.setWidth(undecorator.getMinWidth());
		stage.setHeight(undecorator.getMinHeight());
		scene.getStylesheets().add(CssFiles.getThemeProperty().get());      // theme
		scene.getStylesheets().addAll(CssFiles.INTERFACE, CSSConstants.MAIN_CSS);  // application
		stage.setMinWidth(645);
		stage.setMinHeight(336);
		stage.setResizable(false);
		stage.initOwner(MainWindow.getStage());
	}

	private void saveImages(){
		String path=null;
		// The choice of path is made from the first summary's flag; each collection then uses its
		// own summary's flag below.
		if(!summaries.getSum(0).getSave().saveOnDisk){
			InscFileChooser fileChooser=new InscFileChooser();
			File file=fileChooser.showSaveDialog(MainWindow.getStage());
			// Cancelling the chooser leaves path null, so nothing is saved, yet the caller still
			// closes the dialog.
			if(file!=null) {
				path=file.getAbsolutePath();
			}
		}
		else{
			path=CurrentProject.getImageDir();
		}
		try {
			if(path!=null) {
				for(MdaImageCollection imageCol : images.getAllImageCollection()) {
					// Counts only images present and not yet saved; this caps how many images the
					// loop below collects.
					int imagesReceived=imageCol.getNbImage(image->image!=null && !image.isSaved());
					MdaSummary summary=imageCol.getSummary();
					if(!summary.getSave().saveOnDisk) {
						List<MdaImage> imageVect=new ArrayList<>(imagesReceived);
						// Walks the planned parameters in order and stops once as many images as
						// were received have been collected, or the plan runs out.
						for(Iterator<SimpleImageParameters> imageParams=summary.getNewImageParams(null,0).getEffectiveSequenceList().iterator();
								imageVect.size()<imagesReceived && imageParams.hasNext();) {
							SimpleImageParameters imageParameter=imageParams.next();
							// Only SEQUENCE entries map to stored images; other parameter types
							// are skipped.
							if(imageParameter.getImageType()==ImageType.SEQUENCE) {
								imageVect.add(imageCol.get(imageParameter.getIndex()));
							}
						}
						Task<Void> saveService = ImageLoaderSaver.generateTiffStackSaveServiceNoMetadata(imageVect, path);
						// Effectively final copy of path, required because path is reassigned and
						// the lambda captures it.
						String pathTmp=path;
						saveService.setOnSucceeded(value->{
							// The collection is cleared only after the stack has been written.
							imageCol.clear(true);
							MainWindow.displayPopUp(I18N.get(813,pathTmp));
							System.gc();
						});
						new Thread(saveService).start();
					}
					else {
						// Images already backed by disk are saved one by one on this thread; the
						// log tells which were saved now and which had been saved before.
						ImageIndex index=new ImageIndex();
						imageCol.forEach(image->{
							if(image!=null) {
								if(!image.isSaved()) {
									Logger.log(ELogLevel.LOG_INFO,Utilities.toString(index)+" was not saved -> saving...");
									image.save();
								}
								else {
									Logger.log(ELogLevel.LOG_INFO,Utilities.toString(index)+" already saved");
								}
							}
						});
						imageCol.clear(true);
						System.gc();
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, so later collections are neither saved nor cleared.
			e.printStackTrace();
		}
		System.gc();
	}

	public void showAndWait() {
		Utilities.runSafe(()->{
			// The same stage is reused, so each showing restores its first state: save pane
			// removed and height back to its 336 minimum.
			view.removeSavePane();
			stage.setHeight(336);
			view.stopBoxBtn.setDisable(false);
			stage.toFront();
			stage.showAndWait();
		});
	}

	public void setSummary(MultiMdaSummary summaries) {
		this.summaries = summaries;
	}

	public void setImages(ImageStreamStep imageStream) {
		this.images=imageStream;
	}

	public void setService(AcquisitionService service) {
		this.service = service;
	}

	public void close() {
		stage.close();
	}

	/**
	 * Discards the images of every collection in the stream, then closes the dialog.
	 */
	private void clear() {
		images.clear(true);
		stage.close();
	}

}
