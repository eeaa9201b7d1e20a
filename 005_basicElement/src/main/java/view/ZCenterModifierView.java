/*
 * Shows the focus axis's Z center as text beside a control for that axis and a confirm button, all
 * inside the HBox that getNode returns. The constructor looks up the focus device in AllDevices,
 * builds a joystick or a device field for it, and wires the button to the controller.
 * updateSummary refreshes the text, and clear resets whichever control was built.
 */
package view;

import basicElement.device.AllDevices;
import basicElement.mda.summary.MdaSummary;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.joystick.ZJoystick;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import controller.LoadingAcquisitionCtrl;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class ZCenterModifierView extends SequenceModifierView {

	private DeviceField<?> zField;
	private ZJoystick zJoystick;
	private HBox focusParameterPane;
	private Text zCenterText = new Text();


	public ZCenterModifierView(MdaSummary summary, LoadingAcquisitionCtrl ctrl) {

		focusParameterPane = new HBox();
		focusParameterPane.getStyleClass().add("zCenterModifPane");
		Node focusNode = null;
		Device device = AllDevices.getDevice(summary.getAxis().getFocusAxis());

		// A NumberDevice gets a joystick, and any other non-null device gets its own field,
		// synchronized so it starts at the device's value. With no device, focusNode stays null
		// and the pane is left empty, the text and button included.
		if (device instanceof NumberDevice) {
			zJoystick = new ZJoystick(((NumberDevice) device).getJoystickName(), (NumberDevice) device, device.getUnitProperty());
			focusNode = zJoystick;
		} else if (device != null) {
			zField = device.createDeviceField();
			zField.synchronizeWithDevice();
			focusNode = zField.getLabelAndFieldNode();
		}

		Button confirmZCenterChangeBtn = new InscButton(I18N.createStringBinding(170));
		confirmZCenterChangeBtn.getStyleClass().add("button-primary");
		// The lambda keeps the summary passed to the constructor, so summaries later given to
		// updateSummary are not what the controller receives.
		confirmZCenterChangeBtn.setOnAction(event -> {
			ctrl.updateZCenter(summary);
		});

		if (focusNode != null) {
			focusParameterPane.getChildren().addAll(zCenterText ,focusNode, confirmZCenterChangeBtn);
		}

		updateSummary(summary);
	}

	@Override
	public final void updateSummary(MdaSummary summary) {

		Device device = AllDevices.getDevice(summary.getAxis().getFocusAxis());

		if (device != null) {
			zCenterText.setText("Z Center : " + device.getUnit().toDisplayValue(summary.getFocus().getCenter()) + device.getUnit().getName());
		}
	}

	@Override
	public Node getNode() {
		return focusParameterPane;
	}

	@Override
	public void clear() {
		super.clear();

		if(zField != null) {
			zField.clear();
		}
		if(zJoystick != null) {
			zJoystick.clear();
		}
	}
}
