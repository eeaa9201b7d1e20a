/*
 * Settings page for snapshots and live view: an optional live frame-rate cap, whether and where
 * snapshots are saved, and a list of device/value pairs used during live. One shared instance is
 * handed out by get(). The save button packs the controls into SnapLiveParams, and importValue
 * pushes stored values back. Each list row is a mutable DeviceIdAndValue that its cell edits in
 * place through a device combo box and a device-specific field. getLiveChannel and
 * getLiveChannelElements read those rows and skip incomplete ones.
 */
package view.displaySettings;

import basicElement.device.AllDevices;
import basicElement.displaySettings.SnapLiveParams;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.DirectoryChooserPane;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.Resources;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.Utilities;

/**
 * Snap and live parameters settings class
 */
public class SnapLiveSettings extends DisplaySettingsElem {

    /**
     * Created on the first call to get() and reused afterwards.
     */
    private static SnapLiveSettings obj = null;

    private InscCheckBox maxFpsCb = new InscCheckBox(I18N.createStringBinding(339));
    /**
     * Range 1 to Integer.MAX_VALUE with 30 as the start value; it is editable only while maxFpsCb
     * is checked.
     */
    private SpinnerInteger liveMaxFps = new SpinnerInteger(1,Integer.MAX_VALUE, 30);

    private InscCheckBox saveSnapCb = new InscCheckBox(I18N.createStringBinding(658));
    private DirectoryChooserPane snapSaveDir = new DirectoryChooserPane(Resources.SNAP_DIRECTORY_PATH);
    private InscCheckBox doSnapInLive = new InscCheckBox(I18N.createStringBinding(244));
    
    /**
     * Items are DeviceIdAndValue objects that the cell listeners update directly, so the list
     * always holds the current edits.
     */
    private ListView<DeviceIdAndValue> channelLiveTable = new ListView<>();
	
	public static SnapLiveSettings get() {
		if(obj == null) {
			obj = new SnapLiveSettings();
		}
		return obj;
	}
	
	private SnapLiveSettings() {

    	//====SAVE_BUTTON==================================
        Button saveBtn = new InscButton(I18N.createStringBinding(651));
        saveBtn.getStyleClass().add("button-primary");
        saveBtn.setOnAction(event -> {
        	Map<SubDeviceId, Object> channelLive = getLiveChannel();
        	// The first argument is the inverse of maxFpsCb, so an unchecked cap is stored as
        	// "highest fps"; importValue inverts it back.
        	save(new SnapLiveParams(!maxFpsCb.isSelected(), liveMaxFps.getValue(), 
        			saveSnapCb.isSelected(), snapSaveDir.getPath(), doSnapInLive.isSelected(), channelLive));
        });

    	//====LIVE_CHANNEL_LIST=============================
    	channelLiveTable.getStyleClass().add("channelLiveTable");
    	// Cells are rebuilt on every updateItem call; each rebuild replaces the cell's device
    	// listener on the global dispatcher, so only the shown combo box is refreshed.
    	channelLiveTable.setCellFactory(listView -> new ListCell<DeviceIdAndValue>() {
        	// Remembers the refresher this cell registered, so the next updateItem can unregister
        	// it before building a new one.
        	Runnable listener;
        	@Override
        	protected void updateItem(DeviceIdAndValue item, boolean empty) {
        		super.updateItem(item, empty);
        		AllDevices.getEventDeviceDispatcher().removeAnyDeviceInitListener(listener);
        		AllDevices.getEventDeviceDispatcher().removeAnyDeviceCloseListener(listener);
        		if (empty || item == null) {
        			setText(null);
        			setGraphic(null);
        		} else {
            	    ComboBox<Device> deviceIdField = new ComboBox<>();
            	    // The items are filled before the value is set at the end, so
            	    // AllDevices.getDevice can resolve to an entry in the list.
            	    refreshDevices(deviceIdField);
            	    listener = () -> {refreshDevices(deviceIdField);};
            	    AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(listener);
            	    AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(listener);
            	 	Group deviceFieldContainer = new Group();
            	 	// Registered before the initial setValue, so an imported row builds its field
            	 	// too. For example, a row holding device D and value v calls setValue(D),
            	 	// which creates D's field, puts v into it and starts tracking edits.
            	 	deviceIdField.valueProperty().addListener((observable, oldDevice, newDevice) -> {
    	                // The combo passes through null while its items refresh; the field is kept.
    	                if (newDevice == null)
    	                	return;
    	                // A new field replaces the previous one in the container on every device
    	                // change; item.value is carried over and applied to the new field.
    	                DeviceField<?> field = newDevice.createSimpleField();
    	                deviceFieldContainer.getChildren().setAll(field.getFieldNode());
    	                item.device = newDevice.getIdentifier();
    	                // Copies each edit straight into the row, so getLiveChannel sees it
    	                // without any commit step.
    	                field.addListener(() -> {
    	                	item.value = field.getValue();
    	                });
    	                ((DeviceField)field).setValue(item.value);
            	 	});
            	 	deviceIdField.setValue(AllDevices.getDevice(item.device));
        	        
        	        Button removeBtn = new Button();
        	        removeBtn.setGraphic(new FontIcon(Material.HIGHLIGHT_OFF));
        	        removeBtn.getStyleClass().add("button-remove-elem");
        	        removeBtn.setOnAction(event -> {
        	        	// Removes the row object itself; the list then re-runs updateItem, which
        	        	// drops this cell's device listeners.
        	        	channelLiveTable.getItems().remove(item);
        	        });
        			
        			HBox content = new HBox(deviceIdField, deviceFieldContainer, Utilities.generateHSpacer(), removeBtn);
        			content.getStyleClass().add("liveChannelElem");
        			setGraphic(content);
        		}
        	}
        	private void refreshDevices(ComboBox<Device> deviceIdField) {
        		// Runs on every device init or close, so the choices follow the devices available
        		// at that moment.
        		deviceIdField.getItems().setAll(AllDevices.getAllAvailableDevices());
        	}
        });
        //=================================================
    	HBox saveBtnBox = new HBox(saveBtn);
    	saveBtnBox.setAlignment(Pos.CENTER_RIGHT);
    	
        //====SNAP_LIVE_PARAMETERS=========================
        saveSnapCb.setSelected(true);
        // The bindings keep the directory and fps spinner disabled while their checkboxes are
        // unchecked; the snapshot box starts checked, so the directory starts enabled.
        snapSaveDir.disableProperty().bind(saveSnapCb.selectedProperty().not());
        liveMaxFps.disableProperty().bind(maxFpsCb.selectedProperty().not());

        GridPane paramGrid = new GridPane();
        paramGrid.add(maxFpsCb, 0, 0);
        paramGrid.add(liveMaxFps, 1, 0);
        paramGrid.add(saveSnapCb, 0, 1);
        paramGrid.add(snapSaveDir, 1, 1);
        paramGrid.getStyleClass().add("paramsGrid");
        
    	Button addBtn = new InscButton(I18N.createStringBinding(30));
    	addBtn.setOnAction(event -> {
    		// A new row starts with null device and value and is skipped by both readers until
    		// both are set.
    		channelLiveTable.getItems().add(new DeviceIdAndValue());
    	});
    	addBtn.getStyleClass().add("button-secondary");
    	HBox liveChannelHeader = new HBox(new InscText(I18N.createStringBinding(140)), addBtn);
    	liveChannelHeader.getStyleClass().add("paramHbox");
        
        VBox node = new VBox(paramGrid, liveChannelHeader, channelLiveTable, Utilities.generateVSpacer(), saveBtnBox);
    	node.getStyleClass().add("snapLiveSettings");
        setNode(node);
	}
	
	/**
	 * Keys on the device, so two rows naming the same device collapse to the later row's value,
	 * for example D=1 then D=2 gives {D=2}.
	 */
	public Map<SubDeviceId, Object> getLiveChannel() {
		Map<SubDeviceId, Object> channelLive = new HashMap<>();
		for (DeviceIdAndValue item : channelLiveTable.getItems()) {
			if(item.device != null && item.value != null)
				channelLive.put(item.device, item.value);
		}
		return channelLive;
	}
	
	/**
	 * Same null filter as getLiveChannel, but duplicates are kept here, one ChannelElement per
	 * complete row in list order.
	 */
	public List<ChannelElement> getLiveChannelElements() {
		List<ChannelElement> channelLive = new ArrayList<>();
		for (DeviceIdAndValue item : channelLiveTable.getItems()) {
			if(item.device != null && item.value != null) {
				channelLive.add(new ChannelElement(item.device, item.value, true));
			}
		}
		return channelLive;
	}
	
    @Override
    void importValue(Object readObject) {
        // Objects of any other type are ignored.
        if (readObject instanceof SnapLiveParams) {
        	SnapLiveParams params = (SnapLiveParams) readObject;
        	saveSnapCb.setSelected(params.isSnapSaved());
        	// A stored null directory falls back to the default snapshot directory.
        	snapSaveDir.setPath(params.getSnapDirectory() != null ? params.getSnapDirectory() : Resources.SNAP_DIRECTORY_PATH);
        	liveMaxFps.setValue(params.getLiveMaxFps());
        	maxFpsCb.setSelected(!params.isHighestFps());
        	doSnapInLive.setSelected(params.doSnapInLive());
        	if(params.getChannelLive() != null) {
            	// Stored pairs are appended after any rows already in the list.
            	for(Map.Entry<SubDeviceId, Object> entry : params.getChannelLive().entrySet()) {
            		channelLiveTable.getItems().add(new DeviceIdAndValue(entry.getKey(), entry.getValue()));
            	}
        	}
        }
    }	

	public String getSnapSaveDir() {
		return snapSaveDir.getPath();
	}
	
	public boolean isSnapSaved() {
		return saveSnapCb.isSelected();
	}
	
    /**
     * With the cap checked and the spinner at 30 this returns 30; unchecked, it returns
     * Integer.MAX_VALUE whatever the spinner shows.
     */
    public int getLiveMaxFps(){
    	return maxFpsCb.isSelected() ? liveMaxFps.getValue() : Integer.MAX_VALUE;
    }
	
	@Override
	public String toString() {
		return I18N.get(719);
	}
	
	
	/**
	 * Mutable holder shared between a row's cell and the readers; its fields are written by the
	 * cell listeners.
	 */
	private static class DeviceIdAndValue {
		SubDeviceId device;
		Object value;
		public DeviceIdAndValue() {}
		public DeviceIdAndValue(SubDeviceId device, Object value) {
			this.device = device;
			this.value = value;
		}
	}

}
