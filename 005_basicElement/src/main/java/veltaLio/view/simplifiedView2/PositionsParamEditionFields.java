/*
 * Builds the widgets for one table row that edits a saved stage position: an active switch, a
 * group label, a coordinates text and "Move to" and "Get" buttons. "Move to" loads each stored
 * channel value into its device and commits them together in one call. "Get" copies the position,
 * asks the devices of the editor's axes to refresh, then writes their values into the copy and
 * redraws the text. The coordinates text lists only the axes of the given AxisEditorParams, so
 * channels the position holds for other devices are moved to but never shown.
 */
package veltaLio.view.simplifiedView2;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.graph.ParamEditionFields;
import com.galrolia.utils.fx.widgets.Switcher;
import com.galrolia.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.effect.Blend;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.ColorInput;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import main.application.ResourcesImagesIIS;

import utils.Utilities;

public class PositionsParamEditionFields implements ParamEditionFields {

	private Switcher active = new Switcher();
	private String name;
	private Text groupName = new Text();
	private Text coordinates = new Text();
	private Button gotoBtn = new Button();
	private Button getBtn = new Button("Get");
	private PositionObj position;
	private AxisEditorParams axis;


	/**
	 * Style class given to both buttons.
	 */
	private static final String STAGE_POINT_MANIP = "stagePointManip";

	/**
	 * The switch is seeded from obj and then writes into the current position, so toggling changes
	 * the caller's PositionObj directly until "Get" replaces it.
	 */
	public PositionsParamEditionFields(String name, PositionObj obj, AxisEditorParams axis) {
		this.name = name;
		this.axis = axis;
		this.position = obj;
		// Must come after position and axis are assigned, because the text is built from both.
		updateCoordinatesText();
		this.active.setSelected(obj.isActive());
		this.active.selectedProperty().addListener((obs, ov, nv) -> position.setActive((boolean) nv));
		
		groupName.setText(obj.getGroupName());

		// A default ColorAdjust blended SRC_ATOP under a white ColorInput the size of the image
		// paints the icon's opaque pixels white and leaves its transparent ones transparent.
		ColorAdjust monochrome = new ColorAdjust();
		ImageView imageView = new ImageView(ResourcesImagesIIS.MOVE_TO);
		Blend blush = new Blend(BlendMode.SRC_ATOP, monochrome,
				new ColorInput(0, 0, imageView.getImage().getWidth(), imageView.getImage().getHeight(), Color.WHITE));
		imageView.setEffect(blush);
		imageView.setFitHeight(40);
		imageView.setPreserveRatio(true);
		gotoBtn.setGraphic(imageView);
		gotoBtn.getStyleClass().addAll("button-secondary", "goto-btn"
				, STAGE_POINT_MANIP
				);
		gotoBtn.setOnAction(e -> {
			Logger.log(ELogLevel.LOG_INFO, "Move to position "+obj.getAllElements());
			List<Device> devices = new ArrayList<>();
			// moves to the current position, which "Get" may have replaced
			for (ChannelElement chan : position.getAllElements().values()) {
				// Channels whose id resolves to no device are skipped, so a partly known position
				// still moves the devices that exist.
				Device device = AllDevices.getDevice(chan.getId());
				if (device != null) {
					// The value is only set locally here; the commit after the loop sends every
					// collected device in one combined call.
					device.setValue(chan.getValue(), false);
					devices.add(device);
				}
			}
			DeviceManager.combinedCommitLocalValue(devices);
		});

		getBtn.getStyleClass().addAll("button-secondary"
				, STAGE_POINT_MANIP
		);
		// Captures the live stage position into a copy of the PositionObj rather than editing the
		// old one, so anything still holding the old object keeps the old values.
		getBtn.setOnAction(e -> {
			// The copy is made before the asynchronous update, so the row holds the new object
			// while the values arrive.
			position = new PositionObj(position);
			List<Device> devices = new ArrayList<>();
			for (SubDeviceId id : axis.getAllAxis()) {
				Device device = AllDevices.getDevice(id);
				if (device != null) {
					devices.add(device);
				}
			}
			// Values are read and the text redrawn only in the callback, after the combined update
			// has refreshed each device's local value.
			DeviceManager.combinedUpdateLocalValue(devices, () -> {
				Utilities.runSafe(() -> {
					for (Device device : devices) {
						position.put(device.getIdentifier(), device.getValue());
					}
					updateCoordinatesText();
				});
				
			});
		});
	}

	/**
	 * Produces one line per axis, in axis order, as "name : value". A numeric value on a
	 * NumberDevice with a unit is converted for display and formatted to two decimals, so a
	 * display value of 1.5 becomes "1.50 " followed by the unit's text. Any other value is printed
	 * with String.valueOf.
	 */
	private void updateCoordinatesText() {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (SubDeviceId id : axis.getAllAxis()) {
			// The separator goes before every entry but the first.
			if (!first) {
				builder.append('\n');
			}
			Device device = AllDevices.getDevice(id);
			ChannelElement channelElement = position.get(id);
			if (device != null && channelElement != null) {
				UnitConverter unit ;
				if (device instanceof NumberDevice) {
					unit = ((NumberDevice) device).getUnit();
				}
				else {
					unit = null;
				}
				Object value = channelElement.getValue();
				String valueString;
				if (unit != null && value instanceof Number) {
					valueString = String.format("%.02f %s", unit.toDisplayValue(((Number) value).doubleValue()), unit);
				}
				else {
					valueString = String.valueOf(value);
				}
				builder.append(device.getName()+" : "+valueString);
			}
			// Set even when an axis was skipped, so an axis with no device or no stored channel
			// leaves an empty line.
			first = false;
		}
		coordinates.setText(builder.toString());
	}

	public PositionObj getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}
	public Text getCoordinates() {
		return coordinates;
	}

	public Button getGotoBtn() {
		return gotoBtn;
	}

	public Button getGetBtn() {
		return getBtn;
	}

	public Text getGroupName() {
		return groupName;
	}

	public Switcher getActive() {
		return active;
	}
}
