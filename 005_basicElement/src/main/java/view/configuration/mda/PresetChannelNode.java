/*
 * Abstract table row item that pairs a combo box of preset channels with an expandable panel of
 * extra device parameters for the chosen preset. Selecting a preset refreshes the panel,
 * subscribes to that preset so its later changes refresh the panel again, and after a short delay
 * expands the row when the panel has a sub-device. update copies a saved summary back into the
 * combo box and the panel fields.
 */
package view.configuration.mda;

import basicElement.mda.summary.PresetChanSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.widgets.InscComboBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.util.StringConverter;

import utils.BackgroundExecutor;
import utils.Utilities;

public abstract class PresetChannelNode implements ExpandableTableItem {
    private Button expandBtn = new Button();
    private BooleanProperty expanded = new SimpleBooleanProperty();
    private ChannelExtraParam extraParams = new ChannelExtraParam();
    /**
     * Registered only on the currently selected preset; it re-reads the selection when it runs, so
     * a null selection is ignored.
     */
    protected Runnable updateExtraParamListener = () -> Utilities.runSafe(() -> {
        if (getPresetChannelCb().getValue() != null) {
            extraParams.update(getPresetChannelCb().getValue());
        }
    });

    protected InscComboBox<PresetChannel> presetChannelCb = new InscComboBox<>();

    public PresetChannelNode(ObservableList<PresetChannel> presetList) {
        expandBtn.setOnAction(e -> expanded.set(!expanded.get()));
        expandBtn.getStyleClass().addAll("button-secondary", "tableRowExpandButton");
        // The button shows - when expanded and + when collapsed, and is both hidden and left out
        // of layout while the extra parameter panel has no children.
        expandBtn.textProperty().bind(new When(expanded).then("-").otherwise("+"));
        expandBtn.visibleProperty().bind(expandBtn.managedProperty());
        expandBtn.managedProperty().bind(Bindings.size(getExtraParamNode().getChildrenUnmodifiable()).greaterThan(0));

        presetChannelCb.setItems(presetList);
        presetChannelCb.setConverter(new StringConverter<PresetChannel>() {

            @Override
            public String toString(PresetChannel object) {
                if(object == null) return null;
                return object.getName();
            }

            @Override
            public PresetChannel fromString(String string) {
                // Typed text never maps to a preset; selections come only from the list.
                return null;
            }
        });
        // The listener is moved from the old preset to the new one so only the selected preset
        // drives panel updates.
        presetChannelCb.valueProperty().addListener((obs, ov, nv) -> {
            if (ov != null) {
                ov.removeListener(updateExtraParamListener);
            }
            if (nv != null) {
                extraParams.update(nv);
                nv.addListener(updateExtraParamListener);
                // The expanded state is set after a 100 ms pause on a background thread, handed
                // back through Utilities.runSafe, and opens the panel only if it has a sub-device.
                BackgroundExecutor.execute(() -> {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Utilities.runSafe(() -> expanded.set(extraParams.hasSubDevice()));
                        }
                );

            }
        });

    }

    public InscComboBox<PresetChannel> getPresetChannelCb() {
        return presetChannelCb;
    }

    public PresetChannel getPresetChannel() {
        return presetChannelCb.getValue();
    }

    @Override
    public final Parent getExtraParamNode() {
        return this.extraParams;
    }

    public List<ChannelElement> getExtraDeviceParamsList() {
        List<ChannelElement> res = new ArrayList<>();
        // One ChannelElement per field, in the map's iteration order; empty when the panel holds
        // no device fields.
        for (DeviceField<?> field : this.extraParams.getDeviceParams().values()) {
            res.add(field.getChannelElement());
        }
        return res;
    }

    public Map<SubDeviceId, DeviceField<?>> getExtraDeviceParamsMap() {
        return this.extraParams.getDeviceParams();
    }


    protected void update(PresetChanSummary chanSummary) {
        if(chanSummary != null) {
            // The preset is selected first so that, when the value changes, the listener refreshes
            // the panel before the saved values are copied by id into its fields; ids with no
            // matching field are skipped and a null summary changes nothing.
            getPresetChannelCb().setValue(chanSummary.getBasePresetChannel());
            for (ChannelElement param : chanSummary.getExtraDeviceParams()) {
                DeviceField<?> field = extraParams.getDeviceParams().get(param.getId());
                if (field != null) {
                    ((DeviceField) field).setValue(param.getValue());
                }

            }

        }

    }

    public Button getExpandBtn() {
        return expandBtn;
    }

    @Override
    public boolean isExpanded() {
        return expanded.get();
    }

    @Override
    public BooleanProperty expandedProperty() {
        return expanded;
    }
}
