/*
 * Builds a settings panel with one table per camera, each row holding one image flip or rotation
 * type that is edited through a combo box. Changing a row's value, or adding or removing rows
 * after the initial load, calls update, which rebuilds that camera's flipper chain from the rows
 * in table order. This way edits apply to the live camera at once. The Save button collects every
 * camera's row values, keyed by device name, and passes them to the inherited save together with
 * the file from getFile.
 */
package view.displaySettings;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.displaySettings.CameraSettingsParams;
import basicElement.imageFlipper.ImageFlipper;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import utils.Utilities;

public class CameraSettings extends DisplaySettingsElem{
	/**
	 * The settings file is named after this class's simple name and sits inside the resources
	 * settings directory.
	 */
	public static final File FILE = new File(Resources.SETTINGS_DIR, CameraSettings.class.getSimpleName());
	
	
	/**
	 * Holds, for each camera, the same observable list that its table displays (stored at the end
	 * of each loop pass), so update and saveCurrentParameters read exactly what the user currently
	 * sees.
	 */
	private Map<CameraDevice, List<ObjectProperty<ImageFlipperType>>> flipperListMap = new HashMap<>();
	
	
	
	public CameraSettings() {
		
		HBox root = new HBox();
		for(CameraDevice camera:AllDevices.getCameraManager().getAllCameras()) {
			VBox listViewRoot = new VBox();
			InscTableView<ObjectProperty<ImageFlipperType>> flipperTypeView = new InscTableView<>();
			TableColumn<ObjectProperty<ImageFlipperType>, ComboBox<ImageFlipperType>> typeCol = new TableColumn<>();
			// Each cell value is a new combo box bound both ways to the row's property, so picking
			// an entry writes straight into the row property and fires its update listener.
			typeCol.setCellValueFactory(cellData->{
				ComboBox<ImageFlipperType> cb = new ComboBox<>();
				cb.getItems().addAll(getAvailableTypes());
				cb.valueProperty().bindBidirectional(cellData.getValue());
				return new SimpleObjectProperty<>(cb);
			});
			for(ImageFlipper flipper:camera.getImageFlippers()) {
				ImageFlipperType type = flipper.getType();
				// White-balance and crop flippers get no row, so only the remaining types from the
				// camera's current chain appear in the table.
				if(type!=ImageFlipperType.WHITE_BALANCE&&type!=ImageFlipperType.CROP) {
					ObjectProperty<ImageFlipperType> objProp = createFlipperTypeProperty(camera, flipper.getType());
					flipperTypeView.getItems().add(objProp);
				}
			}
			
			
			flipperTypeView.getColumns().add(typeCol);
			flipperTypeView.getColumns().add(new TableColumnRemoveItem());
			// This listener is registered after the initial rows are added, so loading the
			// existing flippers does not call update, while later additions and removals through
			// the remove column do.
			flipperTypeView.getItems().addListener((ListChangeListener<ObjectProperty<ImageFlipperType>>) nv->update(camera));
			Button addBtn = new InscButton(I18N.createStringBinding(30));
			addBtn.getStyleClass().add("button-primary");
			addBtn.setOnAction(event->{
				// New rows start as NO_FLIP, and adding one to the list fires the list listener,
				// which applies it to the camera immediately.
				ObjectProperty<ImageFlipperType> objProp = createFlipperTypeProperty(camera, ImageFlipperType.NO_FLIP);
				flipperTypeView.getItems().add(objProp);
				objProp.addListener((obs, ov, nv)->update(camera));
			});
			HBox titlePane = new HBox(new Text(camera.getCameraName()), addBtn);
			titlePane.getStyleClass().add("paramHbox");
			listViewRoot.getChildren().add(titlePane);
			listViewRoot.getChildren().add(flipperTypeView);
			HBox.setHgrow(listViewRoot, Priority.ALWAYS);
			
			root.getChildren().add(listViewRoot);
			flipperListMap.put(camera, flipperTypeView.getItems());
		}
		
		
		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction(event->{
			saveCurrentParameters();
		});
		
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);
		
		VBox node = new VBox(root, 
				Utilities.generateVSpacer(), 
				saveBtnBox);
		node.getStyleClass().add("otherSettings");

		setNode(node);
	}
	
	/**
	 * This is the fixed set offered in every combo box; white balance and crop are not offered,
	 * matching the types skipped when rows are loaded.
	 */
	private static List<ImageFlipperType> getAvailableTypes(){
		return  Arrays.asList(ImageFlipperType.NO_FLIP, 
							  ImageFlipperType.MIRROR_X, 
							  ImageFlipperType.MIRROR_Y, 
							  ImageFlipperType.ROTATION_180, 
							  ImageFlipperType.ROTATION_90CLOCK, 
							  ImageFlipperType.ROTATION_90TRIGO);
	}
	
	private ObjectProperty<ImageFlipperType> createFlipperTypeProperty(CameraDevice camera, ImageFlipperType type) {
		ObjectProperty<ImageFlipperType> objProp = new SimpleObjectProperty<>(type);
		objProp.addListener((obs, ov, nv)->{
			update(camera);
		});
		return objProp;
	}
	
	private void update(CameraDevice camera) {
		// Row order becomes the flipper order. Any type for which ImageFlipper.getFlipper returns
		// null is dropped from the camera's chain, while its row stays in the table.
		List<ImageFlipper> list = flipperListMap.get(camera).stream().map(t->ImageFlipper.getFlipper(t.get())).filter(e->e!=null).toList();
		camera.setImageFlippers(list);
	}
	
	private void saveCurrentParameters() {
		Map<String, List<ImageFlipperType>> map = new HashMap<>();
		for(Map.Entry<CameraDevice, List<ObjectProperty<ImageFlipperType>>> e:flipperListMap.entrySet()) {
			// Entries are keyed by device name, so if two cameras report the same name, the one
			// iterated later replaces the earlier one's list.
			map.put(e.getKey().getDeviceName(), e.getValue().stream().map(t->t.get()).toList());
		}
		save(new CameraSettingsParams(map));
	}

	@Override
	protected final File getFile() {
		return FILE;
	}
	
	@Override
	public String toString() {
		return I18N.get(98);
	}
	
	
}
