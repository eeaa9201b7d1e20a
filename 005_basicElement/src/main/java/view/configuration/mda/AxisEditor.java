/*
 * Lets the user choose which sub-devices act as the X, Y and focus axes and which act as extra
 * axes, and converts that choice to and from AxisEditorParams. The device supplier given to the
 * superclass collects sub-device ids. setAxis and the reset button fill each fixed axis through
 * update, which falls back from the requested id to the default axis and then to NULL_DEVICE.
 * getAxis turns NULL_DEVICE back into null and leaves it out of the extra axes.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.MyListView;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Editor for the x, y, focus and extra axes.
 */
public class AxisEditor extends MdaAbstractDeviceEditor {

	/**
	 * Read once as a plain String when the class loads, unlike the labels bound with
	 * createStringBinding.
	 */
	private static final String NULL_DEVICE_NAME = I18N.get(2);

    /**
     * The X Axis
     */
    private ComboBox<SubDeviceId> xAxisCb = createAxisComboBox(NUMBER_DEVICE_PREDICATE);

    /**
     * The Y Axis
     */
    private ComboBox<SubDeviceId> yAxisCb = createAxisComboBox(NUMBER_DEVICE_PREDICATE);

    /**
     * The focus axis
     */
    private ComboBox<SubDeviceId> focusAxisCb = createAxisComboBox(NUMBER_DEVICE_PREDICATE);

    /**
     * The extra axis (not XYZ)
     */
    private MyListView<ComboBox<SubDeviceId>> otherAxisView = new MyListView<>(I18N.createStringBinding(293), () -> createAxisComboBox(did -> true));




    /**
     * Constructs a new axis editor pane.
     */
    public AxisEditor() {
    	super(() -> {
    		List<SubDeviceId> ids = new ArrayList<>();
            for (var device : AllDevices.getAllAvailableDevices()) {
            	for (var subdevice : device.getSubDevice(true)) {
            		// The test looks only at the device, so either all of its sub-devices are kept
            		// or none are; a device is skipped if it is visible in channels or is an
            		// acquisition extra parameter.
            		if (!device.isVisibleInChannels() && !device.isAcquisitionExtraParam())
            			ids.add(subdevice.getIdentifier());
            	}
			}
    		return ids;
    	});

		GridPane paramGrid = new GridPane();
		paramGrid.getStyleClass().add("constantAxis");
		int index = 0;
		paramGrid.add(new InscText(I18N.createStringBinding(902)), 0, index);
		paramGrid.add(this.xAxisCb, 1, index);
		index++;
		paramGrid.add(new InscText(I18N.createStringBinding(921)), 0, index);
		paramGrid.add(this.yAxisCb, 1, index);
		index++;
		paramGrid.add(new InscText(I18N.createStringBinding(935)), 0, index);
		paramGrid.add(this.focusAxisCb, 1, index);

        otherAxisView.getStyleClass().add("extraAxis");

        
		Button resetBtn = new InscButton(I18N.createStringBinding(634));
		resetBtn.getStyleClass().add("button-secondary");
		resetBtn.setOnAction(e -> {
			// Passing null as the requested value sends each fixed axis to its default when that
			// default is offered, and to NULL_DEVICE otherwise; the extra axes are then emptied.
			update(this.xAxisCb, null, DeviceUtils.getDefaultXAxis(), NULL_DEVICE);
			update(this.yAxisCb, null, DeviceUtils.getDefaultYAxis(), NULL_DEVICE);
			update(this.focusAxisCb, null, DeviceUtils.getDefaultFocusAxis(), NULL_DEVICE);
			this.otherAxisView.clearItems();
		});

		Text title = new InscText(I18N.createStringBinding(79));
		title.getStyleClass().add("title");

		HBox axisParameters = new HBox(paramGrid, otherAxisView);
		axisParameters.getStyleClass().add("axisParameters");

		VBox node = new VBox(title, axisParameters, resetBtn);
		node.getStyleClass().add("mdaAxisEditor");
		VBox.setVgrow(node, Priority.ALWAYS);
		this.getChildren().add(node);
    }
    
    public AxisEditorParams getAxis() {
    	List<ComboBox<SubDeviceId>> items = this.otherAxisView.getItems();
    	List<SubDeviceId> extraAxis = new ArrayList<>();
    	for (ComboBox<SubDeviceId> extraAxisCb : items) {
    		SubDeviceId id = extraAxisCb.getValue();
    		// Extra-axis rows left on the NULL_DEVICE placeholder are dropped from the result.
    		if (!id.equals(NULL_DEVICE))
    			extraAxis.add(id);
    	}
    	// The fixed axes are compared with NULL_DEVICE by identity and become null in the returned
    	// parameters.
    	return new AxisEditorParams(this.xAxisCb.getValue() == NULL_DEVICE? null : this.xAxisCb.getValue(),
		        this.yAxisCb.getValue() == NULL_DEVICE? null : this.yAxisCb.getValue(),
		        this.focusAxisCb.getValue() == NULL_DEVICE? null: this.focusAxisCb.getValue(),
    			extraAxis);
    }
    
    public void setAxis(AxisEditorParams axis) {
    	// A null argument is handled as the default axis configuration.
    	if (axis == null) {
    		axis = DeviceUtils.getDefaultAxis();
    	}
    	update(this.xAxisCb, axis.getxAxis(), DeviceUtils.getDefaultXAxis(), NULL_DEVICE);
    	update(this.yAxisCb, axis.getyAxis(), DeviceUtils.getDefaultYAxis(), NULL_DEVICE);
    	update(this.focusAxisCb, axis.getFocusAxis(), DeviceUtils.getDefaultFocusAxis(), NULL_DEVICE);
    	this.otherAxisView.clearItems();
    	// Each extra id gets a new accept-all combo box, and its value is set whether or not the
    	// id appears among the box's items.
    	for (SubDeviceId id : axis.getExtraAxis()) {
    		ComboBox<SubDeviceId> field = createAxisComboBox(d -> true);
			field.setValue(id);
			this.otherAxisView.addItem(field);
    	}
    }

	/**
	 * Example: with items [A, B, NULL], requesting C with default B selects B, while requesting C
	 * with default D selects NULL. The fallback value is set even when it is not among the items.
	 */
	private static <T> void update(ComboBox<T> cb, T newValue, T defaultValue, T nullValue) {
		if (cb.getItems().contains(newValue)) {
			cb.setValue(newValue);
		} else if (cb.getItems().contains(defaultValue)) {
			cb.setValue(defaultValue);
		} else {
			cb.setValue(nullValue);
		}
	}
	
	@Override
	public String toString() {
		return "Axis Editor";
	}

	@Override
	protected String getNullDeviceName() {
		return NULL_DEVICE_NAME;
	}

    
}
