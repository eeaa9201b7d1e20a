/*
 * Stacks two mosaic element editors, v1 and v2, with a toggle selector in the top-right corner
 * that picks which one is shown. Only the selected editor's node is in the pane, kept beneath the
 * selector. Axis, controller, element and clear calls go to both editors, so switching never shows
 * stale setup. Focus map, preview and element reads go to the selected editor only, and yield null
 * when nothing is selected. setMosaicElem picks the editor from the element's type: a
 * RectangleMosaicElem2 selects v2, and anything else selects v1.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem2;

import com.galrolia.utils.fx.widgets.ToggleButtonSelector;

import controller.configuration.mda.MosaicDimensionCtrlI;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

public class MosaicElemEditViewAll extends StackPane implements MosaicElemEditView{
    
    /**
     * Both editors are created up front and kept for the life of this pane, though only one is
     * attached at a time.
     */
    private MosaicElemEditViewV1 v1 = new MosaicElemEditViewV1();
    private MosaicElemEditViewV2 v2 = new MosaicElemEditViewV2();

    private ToggleButtonSelector<MosaicElemEditView> editSelection = new ToggleButtonSelector<>();

    public MosaicElemEditViewAll() {
        editSelection.getItems().addAll(v1, v2);
        editSelection.setStringConverter(new StringConverter<>(){

            @Override
            public String toString(MosaicElemEditView object) {
                // Compared by identity to give the toggle labels; any other object gets an empty
                // label.
                if(object == v1)
                    return "v1";
                else if(object == v2)
                    return "v2";
                return "";
            }

            @Override
            public MosaicElemEditView fromString(String string) {
                // No text is ever turned back into an editor; the converter is used here only for
                // labels.
                return null;
            }
            
        });
        StackPane.setAlignment(editSelection, Pos.TOP_RIGHT);
        // Kept to its own size, else it fills the pane and takes the clicks meant for the editor.
        editSelection.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        getChildren().add(editSelection);

        // Swap the displayed editor, keeping the selector on top
        editSelection.valueProperty().addListener((obs, ov, nv)-> {
            // The old node is removed and the new one added at index 0, so the selector, added
            // earlier, stays last and is drawn on top.
            if(ov!=null)
                getChildren().remove(ov.getNode());
            if(nv!=null)
                getChildren().add(0, nv.getNode());
            
        });

        // Set after the listener is registered so that the listener puts v2's node into the pane
        // as the default.
        editSelection.setValue(v2);

        // Both editors are sized to this pane, the hidden one too, so either fills the space as
        // soon as it is shown.
        v1.prefWidthProperty().bind(widthProperty());
        v1.prefHeightProperty().bind(heightProperty());
        v2.prefWidthProperty().bind(widthProperty());
        v2.prefHeightProperty().bind(heightProperty());

        v1.maxWidthProperty().bind(widthProperty());
        v1.maxHeightProperty().bind(heightProperty());
        v2.maxWidthProperty().bind(widthProperty());
        v2.maxHeightProperty().bind(heightProperty());
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void setAxis(AxisEditorParams axis) {
        v1.setAxis(axis);
        v2.setAxis(axis);
    }

    @Override
    public FocusMapCreatorView getFocusMapCreator() {
        MosaicElemEditView editor = editSelection.getValue();
        if(editor!=null)
            return editor.getFocusMapCreator();
        return null;
    }

    @Override
    public void setCtrl(MosaicDimensionCtrlI ctrl) {
        v1.setCtrl(ctrl);
        v2.setCtrl(ctrl);
    }

    @Override
    public void setMosaicElem(MosaicElem mosaic) {
        // The editor is chosen first, then both editors receive the element whatever its type.
        if(mosaic instanceof RectangleMosaicElem2)
            editSelection.setValue(v2);
        else
            editSelection.setValue(v1);
        v1.setMosaicElem(mosaic);
        v2.setMosaicElem(mosaic);
    }

    @Override
    public void updateMosaicPreview() {
        MosaicElemEditView editor = editSelection.getValue();
        if(editor!=null)
            editor.updateMosaicPreview();
    }

    @Override
    public void clear() {
        v1.clear();
        v2.clear();
    }

    @Override
    public MosaicElem getMosaicElem() {
        MosaicElemEditView editor = editSelection.getValue();
        if(editor!=null)
            return editor.getMosaicElem();
        return null;
    }

    public void displayV1() {
        editSelection.setValue(v1);
    }

    public void displayV2() {
        editSelection.setValue(v2);
    }

    public MosaicElemEditViewV2 getEditorV2() {
        return v2;
    }

    public void setPreviewMode(boolean previewMode) {
        // Preview mode exists only on v2 and is passed on even when v1 is the one shown.
        v2.setPreviewMode(previewMode);
    }
}
