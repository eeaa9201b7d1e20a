/*
 * Provides a check-combo for choosing ROI camera positions, labelled with one-based ROI numbers.
 * updateRoiList swaps in a new item list and keeps checks on items that were not removed.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.widgets.InscCheckComboBox;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.util.StringConverter;

import org.controlsfx.control.IndexedCheckModel;

public class RoiCheckComboBox extends InscCheckComboBox<RoiCameraPosition> {

    public RoiCheckComboBox() {
        setConverter(new StringConverter<RoiCameraPosition>() {

            @Override
            public String toString(RoiCameraPosition object) {
                if (object == null) {
                    return null;
                }
                // ROI numbers are shown one-based: roi number 0 displays as "Roi 1".
                return "Roi " + (object.getRoi().getRoiNum() + 1);
            }

            @Override
            public RoiCameraPosition fromString(String string) {
                return null;
            }
        });

        // The title lists all checked ROIs after a single prefix. For example, ROIs 0 and 2
        // checked give "Roi 1, 3". Null entries are skipped, and an empty selection gives an empty
        // title.
        setTitleGenerator(selectedRois -> {
            if (selectedRois.isEmpty()) {
                return "";
            }
            String res = "Roi ";
            boolean isFirst = true;
            for (RoiCameraPosition cam : selectedRois) {
                if (cam != null) {
                    if (!isFirst) {
                        res += ", ";
                    }
                    res += (cam.getRoi().getRoiNum() + 1);
                    isFirst = false;
                }
            }
            return res;

        });
    }

    public void updateRoiList(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
            Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
        IndexedCheckModel<RoiCameraPosition> checkModel = getCheckModel();

        // Copied before clearing, because the checked-items list is live and clearChecks would
        // empty it.
        List<RoiCameraPosition> checkedBackup = new ArrayList<>(checkModel.getCheckedItems());

        checkModel.clearChecks();

        for (RoiCameraPosition roi : removed) {
            checkedBackup.remove(roi);
        }

        // Checks are restored only after the items are replaced, so they apply to the new list.
        getItems().setAll(all);
        for (RoiCameraPosition roi : checkedBackup) {
            checkModel.check(roi);
        }

    }
}
