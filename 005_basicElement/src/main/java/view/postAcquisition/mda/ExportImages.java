/*
 * Builds the image-export panel. It holds a destination chooser, a checklist of sequences, a
 * file-format picker, BigTIFF and filter options, an optional crop ROI, and a slot for an extra
 * stack-export field, all beside a circular progress indicator. The owner fills the choices
 * through setFileFormats, initCropField and initSequenceField, then attaches the controller with
 * setCtrl. The export button only forwards to that controller, and the choices are read back
 * through the getters. Before setCtrl the button stays enabled, but its handler ignores clicks.
 */
package view.postAcquisition.mda;

import basicElement.displaySettings.NameGenerator;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiData;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.FileChooserPane;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscLabel;

import controller.postAcquisition.DatashaperArrayCtrl;
import controller.postAcquisition.mda.ExportImagesCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import main.application.ResourcesImagesIIS;

import org.controlsfx.control.CheckComboBox;

public class ExportImages extends VBox {

	//CSS
	private static final String PARAM_BOX_CSS = "paramBox";

	//Objects
	private FileChooserPane path = new FileChooserPane(true);
	private InscButton exportBtn = new InscButton(I18N.createStringBinding(287));
	private CircularProgressBar progress = new CircularProgressBarBkgd();
	private CheckComboBox<DatashaperArrayCtrl> sequencesCb = new CheckComboBox<>();
	private ComboBox<NameGenerator> fileFormat = new ComboBox<>();
	private ComboBox<RoiData> useCrop = new ComboBox<>();
	private CheckBox useFilters = new InscCheckBox(I18N.createStringBinding(861));
	/**
	 * Holds at most one node, the one passed to setExportStackField.
	 */
	private Group stackExportContainer = new Group();
	private CheckBox saveAsBigTiff = new InscCheckBox(I18N.createStringBinding(654));
	
	private ExportImagesCtrl ctrl;
	
	/**
	 * Tells whether the attached stack-export parameters are valid, and is true while none are
	 * attached; it is one of the conditions that disable the export button.
	 */
	private BooleanProperty validProperty = new SimpleBooleanProperty(true);
	//Constructors
	public ExportImages(MdaSummary summary) {
		this.getStyleClass().add("exportResults");
		this.getStyleClass().add("exportImages");
		// Only a summary that saves to disk supplies a default parent directory, made of its save
		// path joined with its directory name; in every other case the chooser keeps its own
		// default.
		if(summary!=null && summary.getSave() != null && summary.getSave().saveOnDisk) {
			path.setDefaultParentDir(new File(summary.getSave().path, summary.getDirName()));
		}
		exportBtn.setName("confirmExportHyperstack");
		this.setPickOnBounds(true);
		setFocusTraversable(false);
		Label title = new InscLabel(I18N.createStringBinding(289));
		title.getStyleClass().add("title");
		
		saveAsBigTiff.setTooltip(new Tooltip(I18N.get(510)));
		saveAsBigTiff.setCursor(ResourcesImagesIIS.HELP_CURSOR);

		// The button cell and the list cells use the same text rules. The null entry added by
		// initCropField reads "(No crop)", and a ROI is shown one-based, so roiNum 0 reads "Roi
		// 1". An empty cell gets blank text.
		useCrop.setButtonCell(new ListCell<RoiData>() {
			@Override
			protected void updateItem(RoiData item, boolean empty) {
				super.updateItem(item, empty);
				if(empty) {
					setText("");
				}
				else {
					setText(item == null ? "(No crop)" : "Roi "+ (item.getRoiNum()+1));					
				}
			}
		});
		// The factory makes a fresh cell for each list view, so the dropdown entries match the
		// button cell's text.
		useCrop.setCellFactory((ListView<RoiData> lv)->{
			ListCell<RoiData> cell = new ListCell<RoiData>() {
				@Override
				protected void updateItem(RoiData item, boolean empty) {
					super.updateItem(item, empty);
					if(empty) {
						setText("");						
					}
					else {
						setText(item == null ? "(No crop)" : "Roi "+ (item.getRoiNum()+1));

					}
				}
				
			};
			return cell;
		});
		exportBtn.getStyleClass().add("button-primary");

		// Clicks before setCtrl do nothing, because ctrl is still null.
		exportBtn.setOnAction((ActionEvent event)->{
			if(ctrl!=null) {
				ctrl.export();
			}
		});
		
		//Field
		sequencesCb.setConverter(new StringConverter<DatashaperArrayCtrl>() {

			@Override
			public String toString(DatashaperArrayCtrl object) {
				// Each sequence is listed in the check combo box by its summary's sub-name.
				MdaSummary summary = object.getSummary();
				return summary.getSubName();
			}

			@Override
			public DatashaperArrayCtrl fromString(String string) {
				//Not used
				return null;
			}
		});
		HBox hBoxFormat = new HBox(new InscLabel(I18N.createStringBinding(337)), fileFormat);
		hBoxFormat.getStyleClass().add(PARAM_BOX_CSS);
		HBox hBoxCrop = new HBox(new InscLabel(I18N.createStringBinding(192)), useCrop);
		// The crop row stays disabled while the list holds at most the null "no crop" entry, which
		// means until initCropField supplies at least one ROI.
		hBoxCrop.disableProperty().bind(Bindings.size(useCrop.getItems()).lessThanOrEqualTo(1));
		hBoxCrop.getStyleClass().add(PARAM_BOX_CSS);

		HBox hBoxSequences = new HBox(new InscLabel(I18N.createStringBinding(692)), sequencesCb); 
		hBoxSequences.getStyleClass().add(PARAM_BOX_CSS);
		
		
		// Rows appear in this order: path, sequences, format, BigTIFF, filters, crop, and last the
		// container that setExportStackField fills.
		final VBox params = new VBox(
				path, 
				hBoxSequences,
				hBoxFormat,
				saveAsBigTiff,
				useFilters, 
				hBoxCrop,
				stackExportContainer);
		params.getStyleClass().add("params");

		final HBox content = new HBox(params, progress);

		content.getStyleClass().add("content");
		HBox exportBtnPane = new HBox(exportBtn);
		exportBtnPane.getStyleClass().add("exportBtnPane");
		this.getChildren().addAll(title, content, exportBtnPane);
	}

	public void setProgress(final double value) {
		progress.setProgress(value);
	}

	public boolean isFilterUsed() {
		return useFilters.isSelected();
	}

	/**
	 * The export button becomes disabled whenever any of these holds: no path is chosen, the
	 * controller is exporting, validProperty is false, or no sequence is checked. Calling this
	 * again rebinds the button to the new controller.
	 */
	public void setCtrl(ExportImagesCtrl ctrl) {
		this.ctrl = ctrl;
		exportBtn.disableProperty().bind(
				path.pathProperty().isEmpty().or(ctrl.exportingProperty())
				.or(validProperty.not()).or(
						Bindings.isEmpty(sequencesCb.getCheckModel().getCheckedIndices())
						));
	}

	public String getPath() {
		return this.path.getPath();
	}

	/**
	 * Returns null while "(No crop)" is selected.
	 */
	public RoiData getCropRoi() {
		return useCrop.getValue();
	}
	/**
	 * A null node empties the container. A null paramsValid releases validProperty and resets it
	 * to true; it is unbound first because a bound property cannot be set. Otherwise the export
	 * button follows paramsValid.
	 */
	public void setExportStackField(Node node, ObservableBooleanValue paramsValid) {
		if(node==null) {
			stackExportContainer.getChildren().clear();
		} else {
			stackExportContainer.getChildren().setAll(node);
		}
		if(paramsValid == null) {
			validProperty.unbind();
			validProperty.set(true);
		} else {
			validProperty.bind(paramsValid);
		}
	}
	
	public NameGenerator getFileFormat() {
		return fileFormat.getValue();
	}
	
	/**
	 * Replaces the list and preselects the first format. With an empty list nothing is selected,
	 * and getFileFormat then returns null.
	 */
	public void setFileFormats(List<NameGenerator> formats) {
		fileFormat.getItems().setAll(formats);
		fileFormat.getSelectionModel().selectFirst();
	}

	public boolean isBigTiff() {
		return saveAsBigTiff.isSelected();
	}

	/**
	 * The leading null is the "(No crop)" choice and is selected by default, so cropping is off
	 * until the user picks a ROI.
	 */
	public void initCropField(List<RoiData> roisData) {
		useCrop.getItems().clear();
		useCrop.getItems().add(null);
		useCrop.getItems().addAll(roisData);
		useCrop.getSelectionModel().selectFirst();
	}
	
	/**
	 * Clears the old checks, swaps in the new sequences, and checks only elemToSelect, which is
	 * expected to be among elems.
	 */
	public void initSequenceField(Collection<DatashaperArrayCtrl> elems, DatashaperArrayCtrl elemToSelect) {
		sequencesCb.getCheckModel().clearChecks();
		sequencesCb.getItems().setAll(elems);
		sequencesCb.getCheckModel().check(elemToSelect);
	}

	public List<DatashaperArrayCtrl> getSelectedSequence() {
		return sequencesCb.getCheckModel().getCheckedItems();
	}
	
	/**
	 * Collects every offered ROI and skips the null "(No crop)" entry, so an empty result means
	 * initCropField got no ROIs.
	 */
	public List<RoiData> getAllRois(){
		List<RoiData> rois = new ArrayList<>();
		for(RoiData roi : useCrop.getItems()) {
			if(roi != null) {
				rois.add(roi);
			}
		}
		return rois;
	}

}
