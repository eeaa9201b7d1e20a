/*
 * Lets the user edit a list of mosaic elements in a table, and swaps sub-editors into the same
 * space. The columns are built once in buildTable. updateColumns restores their fixed order
 * whenever the table view is shown again. The element editor, well plate view, pattern view and
 * multiple focus map view are each created on first request and then reused. Most of them are
 * shown in the external parameter container when one was given, or else in place of xyRoot's
 * children. The controller comes from the superclass, cast to MosaicDimensionCtrl. It must be set
 * before the editor, well plate or focus map view is first requested, because each reads it when
 * created.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.summary.xyDimension.MosaicElem;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.widgets.FilteredTextField;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.Switcher;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;
import com.galrolia.utils.lang.Pair;

import controller.configuration.mda.MosaicDimensionCtrl;
import controller.configuration.mda.XYDimensionCtrl;

import java.util.Arrays;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

public class MosaicDimensionView extends XYDimensionView<MosaicElemView, MosaicElem> {

    /**
     * Hidden at construction; only setSwitchableToPosition can show it.
     */
    private InscButton goToMultiPositionBtn = new InscButton(I18N.createStringBinding(775));

    private TableColumn<MosaicElemView, Switcher> activeCol;
    private TableColumn<MosaicElemView, Label> numCol;
    private TableColumn<MosaicElemView, TextField> tagCol;
    private TableColumn<MosaicElemView, Text> nbPositionCol;
    private TableColumn<MosaicElemView, Button> editCol;
    private TableColumnRemoveItem<MosaicElemView> removeCol;
    private WellPlateMosaicView wellPlateView;

    private MosaicElemEditViewAll mosaicElemEditView;

    private PositionPatternView patternView;

    private MultipleAutoFocusMapView<MosaicElemView> multipleAutofocusMap;

    public MosaicDimensionView(ExternalParameterViewContainer parameterContainer) {
        super(parameterContainer);

        getRoot().setId("mosaic");

        goToMultiPositionBtn.getStyleClass().add("button-secondary");
        goToMultiPositionBtn.setOnAction(e -> {
            // The controller is checked at click time because none may be set yet when the view is
            // built.
            if(getCtrl() != null)
                getCtrl().showMultiPositionDimension();
        });
        if(goToMultiPositionBtn != null) {
            // Unmanaged as well as invisible, so the hidden button takes no room in the header
            // layout.
            goToMultiPositionBtn.setManaged(false);
            goToMultiPositionBtn.setVisible(false);
        }

        // Must run before switchToTableView, which re-adds the column fields and would otherwise
        // add nulls.
        buildTable();

        getHeader().addAdditionalElement(goToMultiPositionBtn);

        switchToTableView();
    }

    public void setSwitchableToPosition(boolean switchableToPosition) {
        // Managed and visible are switched together so the header reflows when the button appears
        // or disappears.
        if(goToMultiPositionBtn != null) {
            goToMultiPositionBtn.setManaged(switchableToPosition);
            goToMultiPositionBtn.setVisible(switchableToPosition);
        }
    }

    protected void buildTable() {
        numCol = new TableColumn<>();
        numCol.textProperty().bind(I18N.createStringBinding(478));
        numCol.getStyleClass().add("numCol");
        // Each row builds its own label node from its element view.
        numCol.setCellValueFactory(e -> new SimpleObjectProperty<>(e.getValue().createLabel(" ")));
        numCol.setSortable(false);

        activeCol = new TableColumn<>("");
        activeCol.getStyleClass().add("gotoCol");
        activeCol.setCellValueFactory(e -> {
            // The switcher starts at the row's current state, then is bound both ways so that
            // toggling it writes back into the row's activeProperty.
            Switcher switcher = new Switcher(e.getValue().isActive());
            switcher.selectedProperty().bindBidirectional(e.getValue().activeProperty());
            return new SimpleObjectProperty<>(switcher);
        });
        activeCol.setSortable(false);

        tagCol = new TableColumn<>();
        tagCol.textProperty().bind(I18N.createStringBinding(781));
        tagCol.getStyleClass().add("xCol");
        tagCol.setCellValueFactory(e -> {
            // The field is built with Utilities.INVALID_FILE_CHARACTERS, and its two-way binding
            // keeps the row's tag in step with what is typed.
            FilteredTextField tagField = new FilteredTextField(Utilities.INVALID_FILE_CHARACTERS, true);
            tagField.textProperty().bindBidirectional(e.getValue().tagProperty());
            return new SimpleObjectProperty<>(tagField);
        });
        tagCol.setSortable(false);

        nbPositionCol = new TableColumn<>();
        nbPositionCol.textProperty().bind(I18N.createStringBinding(573));
        nbPositionCol.getStyleClass().addAll("dataNumberCol", "nameCol");
        // The cell holds the row's own Text node, which MosaicElemView rewrites in place, so count
        // changes show without rebuilding the cell.
        nbPositionCol.setCellValueFactory(e -> new SimpleObjectProperty<>(e.getValue().getNbPositionText()));
        nbPositionCol.setSortable(false);

        editCol = new TableColumn<>();
        editCol.textProperty().bind(I18N.createStringBinding(264));
        editCol.getStyleClass().add("btnCol");
        // The row owns the button, and its action sends that row to the controller's edit.
        editCol.setCellValueFactory(e -> new SimpleObjectProperty<>(e.getValue().getEditBtn()));
        editCol.setSortable(false);

        // The controller is looked up when a row is removed, not when the column is built.
        removeCol = new TableColumnRemoveItem<> (e -> getCtrl().remove(e));

        updateColumns();
    }

    @Override
    public void switchToTableView() {
        // Columns are restored before the superclass switches views, in case another view changed
        // the shared list, such as the multiple focus map view, which is given this same list.
        updateColumns();
        super.switchToTableView();
    }

    public void switchToMosaicElemEdit() {
        if(parameterContainer != null) {
            // The contains check avoids resetting xyRoot's children when the editor is already the
            // one shown there.
            parameterContainer.setContent(getMosaicElemEditView().getNode());
        }else {
            if(!xyRoot.getChildren().contains(getMosaicElemEditView().getNode())) {
                xyRoot.getChildren().setAll(getMosaicElemEditView().getNode());
            }
        }
    }

    public void switchToMosaicFocusMapEdit() {
        if(parameterContainer != null) {
            // Reads the field directly, so the edit view must already exist, for instance through
            // switchToMosaicElemEdit. The creator comes from whichever editor version is currently
            // selected.
            parameterContainer.setContent(mosaicElemEditView.getFocusMapCreator());
        }else {
            xyRoot.getChildren().setAll(mosaicElemEditView.getFocusMapCreator());
        }
    }

    @Override
    public MosaicDimensionCtrl getCtrl() {
        // Assumes the controller set on this view is a MosaicDimensionCtrl.
        return (MosaicDimensionCtrl)  super.getCtrl();
    }

    @Override
    public void updateColumns() {
        // Cleared first so that repeated calls never duplicate columns. The order is active,
        // number, tag, positions, edit, remove.
        getTableColumn().clear();
        getTableColumn().add(activeCol);
        getTableColumn().add(numCol);
        getTableColumn().add(tagCol);
        getTableColumn().add(nbPositionCol);
        getTableColumn().add(editCol);
        getTableColumn().add(removeCol);
    }

    @Override
    public WellPlateDimensionView getWellPlateView() {
        if (wellPlateView == null) {
            wellPlateView = new WellPlateMosaicView(parameterContainer);
            // The axis is copied from the controller at creation. After that, updateAxis pushes
            // changes into the view.
            wellPlateView.setAxis(getCtrl().getAxis());
        }
        return wellPlateView;
    }

    @Override
    public void updateAxis(AxisEditorParams axis) {
        super.updateAxis(axis);
        // A well plate view not yet created needs no update, because it reads the axis from the
        // controller when it is built.
        if(wellPlateView != null)
            wellPlateView.setAxis(axis);
    }

    public MosaicElemEditViewAll getMosaicElemEditView() {
        if (mosaicElemEditView == null) {
            mosaicElemEditView = new MosaicElemEditViewAll();
            // Takes the current controller at creation; a later setCtrl forwards the new one.
            mosaicElemEditView.setCtrl(getCtrl());
        }
        return mosaicElemEditView;
    }

    @Override
    public void setCtrl(XYDimensionCtrl<MosaicElemView, MosaicElem, ?> ctrl) {
        super.setCtrl(ctrl);
        // Only an editor that already exists is updated; one created later reads getCtrl itself.
        if(mosaicElemEditView != null)
            mosaicElemEditView.setCtrl(getCtrl());
    }

    @Override
    public void clear() {
        // Sub-views are cleared only if they were ever created, then the superclass clears its own
        // state.
        if(mosaicElemEditView != null)
            mosaicElemEditView.clear();
        if(wellPlateView != null)
            wellPlateView.clear();
        super.clear();
    }

    public FocusMapCreatorView getFocusMapCreator() {
        // Yields null when the editor has no selected version, and needs the editor to exist
        // already.
        return mosaicElemEditView.getFocusMapCreator();
    }

    public void switchToPositionPatternEdition() {
        if(parameterContainer != null) {
            // Unlike the element editor, there is no contains check, so the pattern view is set
            // again on every call.
            parameterContainer.setContent(getPositionPatternView());
        }else {
            xyRoot.getChildren().setAll(getPositionPatternView());
        }
    }

    public PositionPatternView getPositionPatternView() {
        if(patternView==null)
            patternView = new PositionPatternView();
        return patternView;
    }

    @Override
    protected ObservableValue<String> getAddElementBtnName() {
        return I18N.createStringBinding(39);
    }

    @Override
    protected VBox createStagePointGeneratorPane() {

        // Both rows go in at index 1 of the superclass pane. The preview row is inserted second,
        // so it sits at index 1 and pushes the focus map row to index 2.
        VBox pointGeneratorPane = super.createStagePointGeneratorPane();

        Button focusMapBtn = new InscButton(I18N.createStringBinding(756));
        focusMapBtn.getStyleClass().add("button-secondary");
        // Disabled while the data list is empty, since a focus map needs at least one element.
        focusMapBtn.disableProperty().bind(Bindings.isEmpty(getData()));
        focusMapBtn.setOnAction(e -> switchToMultipleFocusMap());

        HBox focusMapPane = new HBox(new InscText(I18N.createStringBinding(324)), focusMapBtn);
        focusMapPane.getStyleClass().add("headerParam");

        pointGeneratorPane.getChildren().add(1, focusMapPane);

        Button previewBtn = new InscButton(I18N.createStringBinding(756));
        previewBtn.getStyleClass().add("button-secondary");
        previewBtn.setOnAction(e -> startToTilingPreview());

        HBox previewPane = new HBox(new InscText(I18N.createStringBinding(591)), previewBtn);
        previewPane.getStyleClass().add("headerParam");

        pointGeneratorPane.getChildren().add(1, previewPane);

        return pointGeneratorPane;
    }

    private void startToTilingPreview() {
        ((MosaicDimensionCtrl)ctrl).startPreview();
    }

    public MultipleAutoFocusMapView<MosaicElemView> getMultipleAutofocusMap() {
        if(multipleAutofocusMap == null) {
            // The view is given the shared column list, and column/flag pairs that are true for
            // number, tag and positions and false for edit and remove (the active column is not
            // listed). It also gets the pagination and a callback that returns to the table view.
            multipleAutofocusMap = new MultipleAutoFocusMapView<MosaicElemView>(getTableColumn(), Arrays.asList(new Pair<>(numCol, true), new Pair<>(tagCol, true), new Pair<>(nbPositionCol, true), new Pair<>(editCol, false),  new Pair<>(removeCol, false)), pagination, ()-> switchToTableView());
            multipleAutofocusMap.setCtrl(getCtrl().getMultipleAutofocusMapCtrl());
        }
        return multipleAutofocusMap;
    }
    public void switchToMultipleFocusMap() {
        MultipleAutoFocusMapView<MosaicElemView> multipleAutofocusMapLoc = getMultipleAutofocusMap();
        // The view is put in parameter mode before it is shown, and it always replaces xyRoot's
        // children, even when an external container exists.
        multipleAutofocusMapLoc.switchToParameterView();
        xyRoot.getChildren().setAll(multipleAutofocusMapLoc);
    }

}
