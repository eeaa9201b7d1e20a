/*
 * Abstract base for editing a list of stage positions, shown in xyRoot either as a paged table or
 * as a well-plate view. Row views live in the observable data list, whose listener renumbers every
 * element and refills the visible page. The Pagination page factory fills the one shared table
 * with the slice for the requested page. The add and remove buttons call the controller set
 * through setCtrl, so it must be set before they are clicked. Subclasses supply the well-plate
 * view, the add button label and the table columns.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.io.MMTags;
import basicElement.mda.summary.xyDimension.XYElemData;
import basicElement.mda.summary.xyDimension.XyMoveStrategy;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.XYDimensionCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

public abstract class XYDimensionView <P extends XyElemView<T>, T extends XYElemData> extends MdaPane{
    private static final int POINT_PER_PAGE = 100 ;
    private InscTableView<P> table = new InscTableView<>();
    private BorderPane tableRoot = new BorderPane(table);

    //root
    protected StackPane xyRoot;

    //button
    private InscButton configuredPlateBtn = new InscButton(I18N.createStringBinding(694));

    //data
    private ObservableList<P> data;
    protected final Pagination pagination = new Pagination();
    /**
     * Every page index reuses the same table instance, refilled with that page's rows before it is
     * returned.
     */
    private Callback<Integer,Node> callback = index -> {
        refreshTable(index);
        return table;
    };

    protected final XyzDimensionJoystickPane joystickPane = new XyzDimensionJoystickPane();

    //model
    public XYDimensionCtrl<P, T, ?> ctrl;

    // parameter container
    protected final ExternalParameterViewContainer parameterContainer;

    private XyMoveStrategyView moveStrategy;

    public XYDimensionView(ExternalParameterViewContainer parameterContainer) {
        this.parameterContainer = parameterContainer;
        // The extractor makes a tag change on any element fire an update event, so a renamed tag
        // also refreshes the position names.
        data = FXCollections.observableArrayList(
                elem -> new Observable[]{elem.tagProperty()}
        );
        data.addListener((ListChangeListener<P>) c -> {
            boolean structuralChange = false;
            while (c.next()) {
                // Any change other than an in-place update counts as structural; pure updates
                // renumber names but leave the current page's rows as they are.
                structuralChange |= !c.wasUpdated();
            }
            updateElemIndexes();
            if (structuralChange) {
                refreshTable(this.pagination.getCurrentPageIndex());
            }
        });

        // Integer division plus one: 250 points give 2 + 1 = 3 pages, 200 give 3 with an empty
        // last page, and an empty list still gives one page.
        pagination.pageCountProperty().bind(
                Bindings.size(data).divide(POINT_PER_PAGE).add(1)
        );
        this.getRoot().getStyleClass().add("xyDimension");

        configuredPlateBtn.setName("configuredPlateBtn");
        configuredPlateBtn.setOnAction(event -> switchToWellPlate());
        table.prefWidthProperty().bind(this.widthProperty().subtract(30));
        table.setPlaceholder(new Text());
        table.setColumnResizePolicy(param -> false);
        pagination.setPageFactory(callback);
        this.tableRoot.getStyleClass().add("stagePointTableRoot");
        this.configuredPlateBtn.getStyleClass().add("button-secondary");

        this.moveStrategy = new XyMoveStrategyView();

        HBox.setHgrow(joystickPane, Priority.ALWAYS);
        xyRoot = new StackPane();
        this.getRoot().getChildren().addAll(xyRoot);
    }

    private void updateElemIndexes(){
        //refresh states names
        List<String> tags = new ArrayList<>(this.data.size());
        for(P elem : this.data){
            tags.add(elem.getTag());
        }
        // Names are built from the whole tag list in one call and assigned back by list position,
        // so the returned list must be at least as long as data; globalIdx is each element's
        // 0-based place in the list.
        List<String> positionNames = MMTags.buildPositionNames(tags);
        int globalIdx = 0;
        for(P elem : this.data){
            elem.setPositionName(positionNames.get(globalIdx));
            elem.setGlobalIdx(globalIdx);
            ++globalIdx;
        }
    }

    protected abstract ObservableValue<String> getAddElementBtnName();
    public abstract void updateColumns();

    public void switchToTableView(){
        // Clears any parameter panel left by the well-plate view before replacing xyRoot's content
        // with the header, the paginated table and the validate button.
        if(null != parameterContainer){
            parameterContainer.resetContent();
        }
        VBox vBox = createStagePointGeneratorPane();
        // The same move strategy node is reused on each call; JavaFX takes it out of any earlier
        // parent when it is added here.
        vBox.getChildren().add(this.moveStrategy);
        HBox header = new HBox(joystickPane, vBox);
        header.getStyleClass().add("positionsHeader");
        HBox validateBox = new HBox(getValidateBtn());
        validateBox.getStyleClass().add("dimensionValidationPane");
        VBox tableView = new VBox(header, pagination, validateBox);
        tableView.setId("positionTablePane");
        xyRoot.getChildren().setAll(tableView);
    }

    protected VBox createStagePointGeneratorPane(){
        InscButton add = new InscButton(getAddElementBtnName());
        // ctrl is read when the button is clicked, not when the pane is built.
        add.setOnAction(event -> ctrl.addNewElem());
        add.getStyleClass().add("button-secondary");
        InscButton removeAll = new InscButton(I18N.createStringBinding(628));
        removeAll.setName("removeAllPosition");
        removeAll.setOnAction(value ->{

            ctrl.removeAll();
        });
        removeAll.getStyleClass().add("button-secondary");
        HBox tableManager = new HBox(add, removeAll);
        tableManager.getStyleClass().add("tableManager");
        HBox wellPlateAccessor = new HBox(new InscText(I18N.createStringBinding(889)), configuredPlateBtn);
        wellPlateAccessor.getStyleClass().add("headerParam");
        VBox vBox = new VBox(wellPlateAccessor, tableManager);
        vBox.setId("stagePointGenerator");
        return vBox;
    }

    public void switchToWellPlate() {
        if(null != parameterContainer) {
            parameterContainer.resetContent();
        }
        // Si le contenu n'est pas déjà défini / selectionné
        if(!xyRoot.getChildren().contains(getWellPlateView())) {
            xyRoot.getChildren().setAll(getWellPlateView());
        }
    }

    public abstract WellPlateDimensionView getWellPlateView();

    public ObservableList<P> getData() {
        return data;
    }

    /**
     * Returns a new list with the elements at the given indices in the given order; a repeated
     * index repeats the element, and an out-of-range index throws.
     */
    public ObservableList<P> getDataByIndex(List<Integer> listIdx) {
        ObservableList<P> returnList = FXCollections.observableArrayList();
        for (int i = 0; i < listIdx.size(); i++) {
            returnList.add(this.data.get(listIdx.get(i)));
        }
        return returnList;
    }

    public void refreshTable(Integer index) {
        // Example: page 2 with 250 points shows items 200 to 249; the empty last page yields
        // subList(size, size), which is empty.
        int indexMin = index * POINT_PER_PAGE;
        int indexMax = Math.min((index + 1) *  POINT_PER_PAGE , data.size());
        table.getItems().setAll(data.subList(indexMin, indexMax));
    }

    public XYDimensionCtrl<P, T, ?> getCtrl() {
        return ctrl;
    }

    public void setCtrl(XYDimensionCtrl<P, T, ?> ctrl) {
        this.ctrl = ctrl;
    }

    public ObservableList<TableColumn<P, ?>> getTableColumn() {
        return this.table.getColumns();
    }

    public InscTableView<P> getTable() {
        return this.table;
    }

    public void updateAxis(AxisEditorParams axis) {
        joystickPane.updateAxis(axis);
    }

    @Override
    public void clear() {
        super.clear();
        this.joystickPane.clear();
        if(moveStrategy != null) {
            moveStrategy.clear();
        }
    }

    /**
     * getXyMoveStrategy returns null for the fastest type and a split-step strategy for the split
     * type, as built by the move strategy pane.
     */
    public void setXyMoveStrategy(XyMoveStrategy strategy) {
        moveStrategy.setXyMoveStrategy(strategy);
    }
    public XyMoveStrategy getXyMoveStrategy() {
        return moveStrategy.getXyMoveStrategy();
    }
}
