/*
 * Drives a modal, transparent export dialog around an ExportImages view and writes the chosen
 * sequences out as TIFF stacks. showAndWait must run first, because it sets imageStream and
 * computedImageParam, which saveImages reads. export gathers images from the selected sequences
 * and sorts them by number. When several sequences are selected, it merges them into one time
 * series with rewritten tags under a new summary. It then builds save parameters and runs the
 * generated Task on its own thread, sending progress to the view and keeping the exporting
 * property true until that Task succeeds or fails.
 */
package controller.postAcquisition.mda;

import basicElement.imageTreatment.Crop;
import basicElement.io.ExtraMetadataWriter;
import basicElement.io.ImageLoaderSaver;
import basicElement.io.MMTags;
import basicElement.io.TiffStackSaveParams;
import basicElement.io.codec.TiffCodec;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiData;

import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.INodeContainer;

import controller.postAcquisition.DatashaperArrayCtrl;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.Appli;
import main.application.CssFiles;
import main.application.MainWindow;

import org.controlsfx.control.action.Action;

import utils.RectangleInt;

import view.displaySettings.MdaTiffName;
import view.postAcquisition.mda.ExportImages;

public class ExportImagesCtrl {
	/**
	 * Preference key under this package's user node that remembers the last export directory.
	 */
	private static final String LAST_EXPORT_DIRECTORY = "LastExportDirectory";
	Stage stage = new Stage();
	/**
	 * Kept so that a still-running export is cancelled before a new one starts.
	 */
	Task<Void> service;

	private ComputedImageExportParam computedImageParam;

	private ExportImages view;
	/**
	 * Set true at the start of export and back to false on a synchronous error, on task success or
	 * on task failure.
	 */
	private BooleanProperty exporting = new SimpleBooleanProperty(false);

	private ImageStreamStep imageStream;

	public ExportImagesCtrl(ExportImages view) {
		this.view = view;
		view.setCtrl(this);
		stage.setTitle("Export video");
		stage.getIcons().add(ResourcesImages.LOGO);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.initStyle(StageStyle.TRANSPARENT);
		UndecoratorRoot undecorator = new UndecoratorRoot(view);
		Scene scene = new Scene(undecorator);
		scene.setFill(Color.TRANSPARENT);
		stage.setScene(scene);
		stage.setWidth(undecorator.getMinWidth());
		stage.setHeight(undecorator.getMinHeight());
		scene.getStylesheets().add(CssFiles.getThemeProperty().get());
		// Replaces the old theme sheet with the new one, so only one theme stylesheet is active at
		// a time.
		CssFiles.getThemeProperty().addListener((obs, ov, nv) -> {
			scene.getStylesheets().remove(ov);
			scene.getStylesheets().add(nv);
		});
		scene.getStylesheets().addAll(CssFiles.INTERFACE, CSSConstants.MAIN_CSS, CssFiles.POST_ACQUISITION);
		stage.setMinWidth(800);
		stage.setMinHeight(600);
		stage.setResizable(false);
		stage.initOwner(MainWindow.getStage());
	}

	/**
	 * Errors thrown while preparing, such as no sequence or no images, are shown here; errors
	 * during writing are handled by the task's onFailed handler.
	 */
	public void export() {
		try {
			this.view.setProgress(0d);
			exporting.set(true);
			saveImages();
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
			exporting.set(false);
		}
	}

	public void setLastDir(File parentFile) {
		if (parentFile != null)
			Preferences.userNodeForPackage(ExportImagesCtrl.class).put(LAST_EXPORT_DIRECTORY, parentFile.toString());
	}

	public File getLastDir() {
		String path = Preferences.userNodeForPackage(ExportImagesCtrl.class).get(LAST_EXPORT_DIRECTORY, null);
		if (path != null)
			return new File(path);
		else
			return null;
	}

	private void saveImages() throws Exception {
		List<DatashaperArrayCtrl> selectedSequence = view.getSelectedSequence();
		if (selectedSequence.isEmpty()) {
			throw new InvalidParameterException("No sequence selected");
		}
		// Only the first selected sequence has its pagination refreshed.
		selectedSequence.get(0).refreshPagination();
		if (service != null && service.isRunning())
			service.cancel();
		String path = view.getPath();
		File out = new File(path);
		List<TiffStackSaveParams> params = new ArrayList<>();

		List<MdaImage> images = null;
		for (DatashaperArrayCtrl array : selectedSequence) {
			// The filter map is passed only when the view's filter option is on, otherwise null.
			List<MdaImage> curImages = array.getImages().filter(view.isFilterUsed() ? array.getFilterMap() : null);
			// A single sequence uses the returned list itself, so the sort below acts on it, while
			// several sequences are copied into one new list.
			if (selectedSequence.size() > 1) {
				if (images == null) {
					images = new ArrayList<>();
				}
				images.addAll(curImages);
			} else {
				images = curImages;
			}
		}
		if (images != null && !images.isEmpty()) {
			// Ascending by getNumWithOffset, which orders images from different sequences against
			// each other.
			images.sort((i1, i2) -> {
				int idx1 = i1.getNumWithOffset();
				int idx2 = i2.getNumWithOffset();
				return Integer.compare(idx1, idx2);
			});
			List<MdaImage> reindexedImages;
			MdaSummary mainSum;
			// Clones are retagged as a single-channel, single-position time series, with the time
			// index taken from sorted order; numbers 5, 2 and 9 end up in order 2, 5, 9 with
			// indices 0, 1, 2.
			if (selectedSequence.size() > 1) {
				reindexedImages = new ArrayList<>(images.size());
				int timeIndex = 0;
				for (MdaImage image : images) {
					MdaImage reindexedImage = image.clone();
					reindexedImages.add(reindexedImage);
					MMTags.setTimeIndex(reindexedImage.getTags(), timeIndex);
					MMTags.setChannelIndex(reindexedImage.getTags(), 0);
					MMTags.setPositionIndex(reindexedImage.getTags(), 0);
					MMTags.setFocusIndex(reindexedImage.getTags(), 0);
					MMTags.setChannelName(reindexedImage.getTags(), "Chan");
					MMTags.setPositionName(reindexedImage.getTags(), "Pos");
					timeIndex++;
				}
				mainSum = new MdaSummary(true);
				mainSum.getTime().setImageNumber(reindexedImages.size());
				mainSum.getTime().setUsed(true);
				mainSum.refreshSortedList();
				// The set removes cameras shared by several sequences, so the resulting list order
				// follows HashSet iteration.
				HashSet<String> cameras = new HashSet<>();
				for (DatashaperArrayCtrl array : selectedSequence) {
					cameras.addAll(array.getSummary().getCameras());
				}
				mainSum.setMainCamera(new ArrayList<>(cameras));
			} else if (selectedSequence.size() == 1) {
				reindexedImages = images;
				mainSum = selectedSequence.get(0).getSummary().clone();
			} else {
				throw new InvalidParameterException("No sequence selected");
			}
			RoiData cropRoi = view.getCropRoi();
			Crop modifier = null;
			List<RoiData> rois = null;
			// A crop ROI takes precedence, and the view's other ROIs are then not passed on.
			if (cropRoi != null) {
				RectangleInt crop = cropRoi.getRectangle();
				modifier = new Crop(crop.getX(), crop.getY(), crop.getWidth(), crop.getHeight());
			} else {
				rois = view.getAllRois();
			}
			// In the single-sequence case these settings go on a clone, so the sequence's own
			// summary keeps its save settings.
			mainSum.getSave().path = path;
			mainSum.getSave().setNameGenerator(view.getFileFormat());
			mainSum.getSave().setSaveAsBigTiffIfNeeded(view.isBigTiff());
			params.addAll(computedImageParam.getTiffSaveParam(reindexedImages, mainSum, modifier, rois,
					imageStream.getExtraMetadataSavers(), imageStream.getCodec()));
			service = ImageLoaderSaver.generateTiffStackSaveService(params);
			service.progressProperty().addListener((obs, ov, nv) -> {
				this.view.setProgress(nv.doubleValue());
			});
			// Shows a popup whose action opens the exported path in the desktop's default handler.
			service.setOnSucceeded(event -> {
				MainWindow.displayPopUp(I18N.get(386, out.getAbsolutePath()), 4, new Action(
						I18N.get(701), ev -> {
							try {
								Desktop.getDesktop().open(new File(out.getAbsolutePath()));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}));
				exporting.set(false);
			});
			service.setOnFailed(event ->{
				DisplayError.display(Appli.getStage(), ((Task<?>) event.getSource()).getException());
				exporting.set(false);
			});
			// A plain thread runs the Task, while JavaFX delivers its success, failure and
			// progress events on the FX application thread.
			new Thread(service).start();
		} else {
			throw new InvalidParameterException("No images");
		}
	}

	/**
	 * Blocks until the dialog closes; it must be called before export because it sets the fields
	 * that saveImages uses.
	 */
	public void showAndWait(ImageStreamStep imageStream, Collection<DatashaperArrayCtrl> allArrays,
			DatashaperArrayCtrl curArray) {
		this.imageStream = imageStream;
		view.initCropField(curArray.getRoisData());
		view.initSequenceField(allArrays, curArray);
		computedImageParam = new SimpleComputedImageParam();
		view.setFileFormats(MdaTiffName.getGenerators());
		view.setExportStackField(computedImageParam.getNode(), computedImageParam.paramValidProperty());
		stage.toFront();
		stage.showAndWait();
	}

	public ReadOnlyBooleanProperty exportingProperty() {
		return exporting;
	}

	/**
	 * Turns the prepared images and summary into one or more save parameter sets; the default
	 * validity property is null.
	 */
	private interface ComputedImageExportParam extends INodeContainer {
		List<TiffStackSaveParams> getTiffSaveParam(List<MdaImage> images, MdaSummary summary, Crop crop,
				List<RoiData> rois, Collection<ExtraMetadataWriter> extraMetadataWriters, TiffCodec codec);

		default ObservableBooleanValue paramValidProperty() {
			return null;
		}
	}

	/**
	 * Has no settings node, so it produces exactly one save parameter set written to the summary's
	 * save path.
	 */
	private static class SimpleComputedImageParam implements ComputedImageExportParam {

		public Node getNode() {
			return null;
		}

		public List<TiffStackSaveParams> getTiffSaveParam(List<MdaImage> images, MdaSummary summary, Crop crop,
				List<RoiData> rois, Collection<ExtraMetadataWriter> extraMetadataWriters, TiffCodec codec) {
			List<TiffStackSaveParams> res = new ArrayList<>();
			res.add(new TiffStackSaveParams(images, summary.getSave().path, crop, summary, rois, extraMetadataWriters,
					codec));
			return res;
		}

	}

}
