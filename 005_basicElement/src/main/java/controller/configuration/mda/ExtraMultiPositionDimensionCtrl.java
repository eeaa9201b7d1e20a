/*
 * Controller for a multi-position dimension tied to one stage device. Its axes come from the
 * stage's X, Y and Z identifiers, and its summary lists every point with those axes attached and
 * names the stage.
 */
package controller.configuration.mda;

import basicElement.device.Stage;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.ExtraMultiPositionsSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import view.configuration.mda.MultiPositionsView;
import view.configuration.mda.StagePoint;

public class ExtraMultiPositionDimensionCtrl extends AbstractMultiPositionsCtrl {

    private Stage stage;

    public ExtraMultiPositionDimensionCtrl(Stage stage, String name, MultiPositionsView view, ChannelDimensionCtrl channels,
                                           List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
        super(view, channels, allPaneCtrl, mdaGlobalCtrl, orderable);
        // The axes come from the stage parameter, with an empty list of extra axes.
        setAxis(new AxisEditorParams(stage.getXAxisIdentifier(), stage.getYAxisIdentifier(), stage.getZAxisIdentifier(), Collections.emptyList()));
        this.stage = stage;
        setName(name);
    }

    @Override
    public ExtraMultiPositionsSummary getSummary(boolean isUsed, boolean saveProject) {
        List<PositionObj> positions = new ArrayList<>();

        // Before each point is added to the summary, the object returned by getData has the
        // current axis set on it.
        for (StagePoint p : getPoints()) {
            PositionObj pos = p.getData();
            pos.setAxis(getAxis());
            positions.add(pos);
        }

        // The stage is recorded in the summary by its name, not as an object.
        return new ExtraMultiPositionsSummary(getName(), stage.getName(), getOrder(), positions, isUsed);
    }

    @Override
    protected void refreshPreview() {
        System.out.println("Refreshed preview for Position's Path.");
    }
}
