package controller.postAcquisition;

import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscComboBox;
import com.galrolia.utils.fx.widgets.InscTableColumn;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import controller.TabSelecterCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.mda.MdaGlobalCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import view.configuration.mda.MosaicModeView;

/**
 * This view wraps an InscTableView and adds buttons and tag functionalities
 *
 */
public class TagListView extends VBox {

	/** Actual list of Position object */
	private InscTableView<TagListElem> content = new InscTableView<>();
	/** map between roi camera position and tag list table element */
	private Map<RoiCameraPosition,TagListElem> map = new HashMap<>();
	/** checkBox that allows the adding of selected tags to be created in a new sequence as mosaic positions*/
	private CheckBox addAsMosaicCb = new CheckBox("Add as tiling");
	/** checkBox to select all tag at once */
	private CheckBox selectAll = new CheckBox();
	/** To avoid updating selectAll CB state when selectAll CB is updated itself */
	private boolean updatingSelectAll = false;
	/** Controller of the view */
	private TagListCtrl ctrl;
	/** Listener on multi mda ctrl to update add to sequence combo box */
	private ListChangeListener<MdaGlobalCtrl> listListener;
	/** Listener on each mda name to ensure it stays up to date in add to sequence combo box */
	private ChangeListener<? super String> nameListener;
	/** Mosaic mode view so that user can choose mosaic mode between normal and snake mode */
	private MosaicModeView mosaicModeView = new MosaicModeView();
	/** Spinner to set overlap value */
	private SpinnerDouble overlapField = new SpinnerDouble(0, 99, 10d, 0.1d);
	
	@SuppressWarnings("unchecked")
	public TagListView() {
		// Set stylesheet
		getStyleClass().add("tagListView");
		

		TableColumn<TagListElem, String> labelCol = new InscTableColumn<>(I18N.createStringBinding(646));
		// ROI numbers are shown from 1, so a roiNum of 0 shows as "1"; the binding keeps the cell
		// in step with the ROI.
		labelCol.setCellValueFactory(cellData -> cellData.getValue().elem.getRoi().roiNumProperty().add(1).asString());
		labelCol.getStyleClass().add("nameCol");
		content.getColumns().add(labelCol);

		TableColumn<TagListElem, TextField> commentCol = new InscTableColumn<>(I18N.createStringBinding(779));
		commentCol.getStyleClass().add("dataNumberCol");
		commentCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getCommentField()));
		content.getColumns().add(commentCol);
		
		TableColumn<TagListElem, CheckBox> selectionCol = new TableColumn<>();
		// The updatingSelectAll flag stops a loop: each row checkbox change calls
		// updateSelectAllCb, which would otherwise set selectAll again while it is still changing.
		selectAll.selectedProperty().addListener((obs, ov, nv) -> {
				if(!updatingSelectAll) {
					updatingSelectAll = true;
					for(TagListElem elem : content.getItems())
						elem.getSelectCb().setSelected(nv);;
					updatingSelectAll = false;
				}
		});
		selectionCol.getStyleClass().add("cbCol");
		selectionCol.setGraphic(selectAll);
		selectionCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getSelectCb()));
		content.getColumns().add(selectionCol);
		
		
		InscComboBox<MdaGlobalCtrl> sequenceCb = new InscComboBox<>();
		// Any sequence rename refreshes the combo box, so its converter shows the current name.
		nameListener = (obs,ov,nv) -> sequenceCb.refresh();
		
		Button addToNewSeqBtn = new InscButton(I18N.createStringBinding(30));
		addToNewSeqBtn.getStyleClass().add("button-secondary");
		addToNewSeqBtn.setOnAction(event ->{
			List<RoiCameraPosition> res = getTags();
			// The spinner holds a percentage from 0 to 99, and the controller gets a fraction: for
			// example, 10 becomes 0.1.
			ctrl.addToSequence(sequenceCb.getValue(), res, isAddedAsMosaic(), isMosaicSnakeMode(), getOverlap()/100d);
		} );
		
		sequenceCb.promptTextProperty().bind(I18N.createStringBinding(1593));
		sequenceCb.setConverter(new StringConverter<MdaGlobalCtrl>() {
			@Override
			public String toString(MdaGlobalCtrl object) {
				// The null entry stands for creating a new sequence and shows the prompt text.
				if(object == null)
					return I18N.get(1593);
				
				return object.nameProperty().get();
			}
			@Override
			public MdaGlobalCtrl fromString(String string) {
				// No need
				return null; 
			}
		});
		// Index 0 is kept for the null "new sequence" entry, so every controller at list index i
		// sits at combo index i+1.
		sequenceCb.getItems().add(null);
		sequenceCb.getItems().addAll(TabSelecterCtrl.getMultiMdaCtrl().getMdaCtrlList());
		for(MdaGlobalCtrl elem : TabSelecterCtrl.getMultiMdaCtrl().getMdaCtrlList()) {
			elem.nameProperty().addListener(nameListener);
		}
		listListener = new ListChangeListener<MdaGlobalCtrl>() {
			@Override
			public void onChanged(Change<? extends MdaGlobalCtrl> c) {
				while(c.next()) {
					if(c.wasRemoved()) {
						// index 0 of the combo box is the "new sequence" entry
						sequenceCb.getItems().remove(c.getFrom() + 1, c.getFrom() + 1 + c.getRemovedSize());
						for(MdaGlobalCtrl elem : c.getRemoved()) {
							// The name listener is removed from dropped controllers so they stop
							// refreshing this combo box.
							elem.nameProperty().removeListener(nameListener);
						}
					}
					if(c.wasAdded()) {
						int index = c.getFrom();
						for(MdaGlobalCtrl elem : c.getAddedSubList()) {
							elem.nameProperty().addListener(nameListener);
							// Added controllers go in at list index + 1, matching their order in
							// the source list.
							sequenceCb.getItems().add(index+1, elem);
							index++;
						}
					}
				}
				
			}
		};
		// This listener lives on a shared list and stays registered until clear() removes it.
		TabSelecterCtrl.getMultiMdaCtrl().getMdaCtrlList().addListener(listListener);
		

		HBox addToSequencePane = new HBox(new InscText(I18N.createStringBinding(1592)),sequenceCb,addToNewSeqBtn);
		addToSequencePane.getStyleClass().add("addToSequencePane");
		
		
		HBox overlapPane = new HBox(new InscText(I18N.createStringBinding(543)), overlapField);
		overlapPane.getStyleClass().add("paramHbox");
		
		mosaicModeView.setSnakeMode(true);
		mosaicModeView.disableProperty().bind(addAsMosaicCb.selectedProperty().not());
		
		overlapPane.disableProperty().bind(addAsMosaicCb.selectedProperty().not());
		
		getChildren().addAll(content, addAsMosaicCb, overlapPane, mosaicModeView,addToSequencePane);
	}
	
	
	/**
	 * Gets tags iff the associated line checkBox is selected
	 * 
	 * @return list of selected tags with a corresponding name
	 */
	private List<RoiCameraPosition> getTags() {
		List<RoiCameraPosition> res = new ArrayList<>();
		
		for(TagListElem elem :  content.getItems()) {
			if(elem.selectCb.isSelected()) {
				// The position is copied before the comment is written as its tag, so the original
				// ROI position is left unchanged.
				PositionObj position = new PositionObj(elem.elem.getPosition());
				position.setTag(elem.commentField.getText());
				res.add(new RoiCameraPosition(elem.elem.getCamera(), elem.elem.getRoi(), position));
			}
		}
		return res;
	}


	/**
	 * Method used to clear the current content of the table
	 */
	public void clear() {
		// clear() also detaches the name and list listeners. Tags can still be shown after this,
		// but later sequence changes no longer update the combo box.
		content.getItems().clear();
		for(MdaGlobalCtrl elem : TabSelecterCtrl.getMultiMdaCtrl().getMdaCtrlList()) {
			elem.nameProperty().removeListener(nameListener);
		}
		TabSelecterCtrl.getMultiMdaCtrl().getMdaCtrlList().removeListener(listListener);
	}

	/**
	 * Updates the Table content
	 */
	public void update(Collection<RoiCameraPosition> added,Collection<RoiCameraPosition> removed) {
		
		for(RoiCameraPosition elem : added) {
			TagListElem tableElem = new TagListElem(elem);
			// The map entry lets a later removal find the matching table row.
			map.put(elem, tableElem);
			content.getItems().add(tableElem);
		}
		for(RoiCameraPosition elem : removed) {
			// A removed position with no map entry gives null, and removing null from the items
			// changes nothing. Map entries are never removed here.
			TagListElem tagListElem = map.get(elem);
			content.getItems().remove(tagListElem);
		}
		updateSelectAllCb();
	}

	/**
	 * Updates selectAllCb selection state 
	 */
	private void updateSelectAllCb() {
		if(!updatingSelectAll) {
			updatingSelectAll = true;
			// With an empty table the result stays true, so selectAll ends up checked.
			boolean res = true;
			for(TagListElem tagElem : content.getItems()) {
				if(!tagElem.getSelectCb().isSelected()) {
					res = false;
					break;
				}
			}
			selectAll.setSelected(res);
			updatingSelectAll = false;
		}
	}

	/** 
	 * Sets the controller of this view
	 * @param ctrl the controller of this view
	 */
	public void setCtrl(TagListCtrl ctrl) {
		this.ctrl = ctrl;
	}
	/**
	 * Class to regroup a RoiCameraPosition and objects in order to display them in a TableView
	 *
	 */
	public class TagListElem {
		/** Elem associated to this table element */
		RoiCameraPosition elem;
		/** Table text field element to write a comment for this table element */
		private TextField commentField = new TextField();
		/** Table cb element put on aligned table element */
		private CheckBox selectCb = new CheckBox();
		
		public TagListElem(RoiCameraPosition elem) {
			super();
			this.elem = elem;
			selectCb.selectedProperty().addListener((obs,ov,nv) -> {
				// Each row toggle recomputes the select-all state; this is skipped while selectAll
				// is pushing its own value to the rows.
				updateSelectAllCb();
			});
		}
		public TextField getCommentField() {
			return commentField;
		}
		public CheckBox getSelectCb() {
			return selectCb;
		}
	}
	
	/** returns true iff the mosaic CB has been selected */
	public boolean isAddedAsMosaic() {
		return addAsMosaicCb.isSelected();
	}


	/** returns if mosaic mode is performed in snake mode */
	public boolean isMosaicSnakeMode() {
		return mosaicModeView.isSnakeMode();
	}


	/** Returns the overlap percentage */
	public double getOverlap() {
		return overlapField.getValue();
	}

}
