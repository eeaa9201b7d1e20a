/*
 * Holds one table row: an editor field for each resolvable device in a preset, plus a button that
 * removes the row from the list it was given; getPreset turns the fields' current values back into
 * a PresetChannel.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Button;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class MultiDeviceTableElem {



    private Map<SubDeviceId, DeviceField<?>> fieldMap = new HashMap<>();
    private Button removeBtn = new Button(null, new FontIcon());

    public MultiDeviceTableElem(PresetChannel preset, List<MultiDeviceTableElem> elems) {
        for(var entry : preset.getAllElements().entrySet()) {
            var id = entry.getKey();
            var device = AllDevices.getDevice(id);
            // Ids that AllDevices cannot resolve are dropped, so they are missing from the preset
            // that getPreset returns.
            if(device != null && !fieldMap.containsKey(id)) {
                DeviceField<?> field = device.createSimpleField();
                ((DeviceField) field).setValue(entry.getValue().getValue());
                fieldMap.put(id, field);
            }
        }
        removeBtn.getStyleClass().add("button-remove-elem");
        removeBtn.setGraphic(new FontIcon(Material.HIGHLIGHT_OFF));
        // Removes this row from the shared list; the class has no equals override, so the match is
        // by identity.
        removeBtn.setOnAction(e -> elems.remove(this));
    }

    public PresetChannel getPreset() {
        // The rebuilt preset has an empty name and entries in HashMap order, not the source
        // preset's order.
        var preset = new PresetChannel("");
        for(var entry : fieldMap.entrySet()) {
            preset.put(entry.getValue().getChannelElement());
        }
        return preset;
    }

    public DeviceField<?> getField(SubDeviceId id) {
        return fieldMap.get(id);
    }

    public Button getRemoveBtn() { return removeBtn; }
}
