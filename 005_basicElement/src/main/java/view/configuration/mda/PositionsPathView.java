/*
 * Shows a measurement path: a 500x500 canvas on which a support rectangle and the position
 * rectangles are drawn and joined in order into a closed loop, next to a panel with a sort button,
 * the total path length and a table of positions. PositionsPathCtrl supplies the points, the total
 * distance and the XY controller, and it must be set with setCtrl before pathViewCreate, which
 * builds the columns and layout and then asks the controller to refresh the preview. updatePreview
 * redraws and stores the rectangles, and a click on the canvas hit-tests them through
 * seeCurrentRect to fill the table with the clicked positions.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.LengthUnit;
import basicElement.fxElement.NumberField;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.PositionsPathCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.RectangleDouble;

public class PositionsPathView extends VBox {

	/**
	 * Drawing surface for the path; its width and height scale the support rectangle's fractional
	 * coordinates in updatePreview.
	 */
	private Canvas viewCanvas;

	private PositionsPathCtrl ctrl;
	private InscButton backBtn = new InscButton(I18N.createStringBinding(80));
	private InscButton sortBtn = new InscButton(I18N.createStringBinding(724));
  
	private HBox group = new HBox(8);
    private VBox statBox = new VBox(8);

    private NumberField distanceField = new NumberField();
    private TableColumn<StagePoint, Label> numCol;
	private TableColumn<StagePoint, TextField> tagCol;
	private TableColumn<StagePoint, Button> gotoCol;
	/**
	 * Rebuilt by updateAxis with one column per resolvable primary axis device followed by one per
	 * secondary axis device; updateColumns places them between the tag and goto columns.
	 */
	private List<TableColumn<StagePoint, Node>> axisColumns = new ArrayList<>();
	private TableColumn<StagePoint, InscButton> removeCol;

	/**
	 * Total path length as returned by the controller, in the unit that LengthUnit converts from;
	 * LUnit holds the unit chosen to display it.
	 */
	private double distanceTotale = 0;
	private LengthUnit LUnit = LengthUnit.mm;  
    private Text totalLengthText = new InscText(I18N.createStringBinding(843, "mm"));
    private int i=0;

    private GraphicsContext gc;
    
    /**
     * Rectangles from the last updatePreview call; seeCurrentRect hit-tests against them, so it
     * needs updatePreview to have run first.
     */
    private List<RectangleDouble> posCoord;

    private InscTableView<StagePoint> miniTable = new InscTableView<>();

	/**
	 * Only the canvas is created here; no children are added until pathViewCreate runs.
	 */
	public PositionsPathView() {
		this.viewCanvas = new Canvas( 500, 500);
	}

	/**
	 * Needs ctrl set beforehand, since the length, the columns (through buildColumns) and the
	 * final refreshPreview all come from it.
	 */
	protected void pathViewCreate() {
		buildColumns();

	    sortBtn.setOnAction(e -> {
	    	// The table is emptied before the controller reorders the points so it does not keep
	    	// showing rows in the old order; it is refilled on the next canvas click.
	    	miniTable.setItems(null);
	    	miniTable.refresh();
	    	this.ctrl.optimizedSort();
	    	if (this.ctrl != null) {
			this.ctrl.refreshPreview();
	    	}
	    });
	    sortBtn.getStyleClass().add("button-secondary");

        getStyleClass().add("wellPlatePattern");
        
        // Affichage distance totale
        
        this.distanceTotale = this.ctrl.distanceTotale(this.ctrl.getXYDimCtrl().getPoints());
		// Picks the largest of mm, um and nm whose display value is non-zero: a total that shows
		// as 0.0 in mm but not in um is displayed in um.
		if (LengthUnit.mm.toDisplayValue(this.distanceTotale) == 0.0) {
			if (LengthUnit.um.toDisplayValue(this.distanceTotale) == 0.0) {
				LUnit = LengthUnit.nm;
			} else {
				LUnit = LengthUnit.um;
			}
		} else {
			LUnit = LengthUnit.mm;
		}
		
		totalLengthText.setText(I18N.get(843, LUnit.getName()));
		distanceField.setValue(LUnit.toDisplayValue(this.distanceTotale));
		distanceField.getStyleClass().add("stepBox");
        distanceField.setEditable(false);
        
        backBtn.getStyleClass().add("button-secondary");
        backBtn.setOnAction(e -> getCtrl().exit());
        
        HBox lengthBox = new HBox(8,
				totalLengthText,
                distanceField);
        statBox.getChildren().add(sortBtn);
        statBox.getChildren().add(lengthBox);
        statBox.getChildren().add(miniTable);
        statBox.getStyleClass().add("gridBtn");
        lengthBox.setAlignment(Pos.CENTER);
		HBox.setHgrow(statBox, Priority.ALWAYS);
        
        group.getChildren().add(this.viewCanvas);
        group.getChildren().add(statBox);
        
        getChildren().addAll(group, backBtn);
        // Draws the initial path once the layout is in place.
        ctrl.refreshPreview();
	}
	
	/**
	 * Rebuilds the column list from scratch so it can run again after the axis columns change; the
	 * order is number, tag, axes, goto, remove.
	 */
	private void updateColumns() {
		miniTable.getColumns().clear();
		miniTable.getColumns().add(numCol);
		miniTable.getColumns().add(tagCol);
		miniTable.getColumns().addAll(axisColumns);
		miniTable.getColumns().add(gotoCol);
		miniTable.getColumns().add(removeCol);
}

	protected void buildColumns() {
		// 1 Numéro de la position
		numCol = new TableColumn<>();
		numCol.textProperty().bind(I18N.createStringBinding(478));
		numCol.getStyleClass().add("numCol");
		numCol.setCellValueFactory(e -> StagePoint.numCellFactory(e.getValue()));
		numCol.setSortable(false);
		
	    // 2 Tag de la position
	    tagCol = new TableColumn<>();
	    tagCol.textProperty().bind(I18N.createStringBinding(779));
	    tagCol.getStyleClass().add("xCol");
	    tagCol.setCellValueFactory(e -> StagePoint.tagCellFactory(e.getValue()));
	    tagCol.setSortable(false);
	    	    
		// 3 Goto
		gotoCol = new TableColumn<>();
		gotoCol.textProperty().bind(I18N.createStringBinding(471));
	    gotoCol.getStyleClass().add("gotoCol");
	    gotoCol.setCellValueFactory(e -> {
            Button gotoBtn = new InscButton();
            gotoBtn.setGraphic(new FontIcon(Material.ARROW_FORWARD));
            gotoBtn.getStyleClass().addAll("button-secondary", "stagePointManip");
            // Each cell builds its own button capturing its row's point, so goto moves to that
            // point through the controller.
            gotoBtn.setOnAction(value -> getCtrl().moveTo(e.getValue()));
            return new SimpleObjectProperty<>(gotoBtn);
	    });
	    gotoCol.setSortable(false);

	    // 4 Enlever la position
	    removeCol = new TableColumn<>();
	    removeCol.getStyleClass().add("removeCol");
        removeCol.setCellValueFactory(e -> {
            InscButton removeBtn = new InscButton();
            removeBtn.getStyleClass().add("button-remove-elem");
            removeBtn.setGraphic(new FontIcon(Material.HIGHLIGHT_OFF));
            // The point is removed from both the table and the XY controller so the two stay in
            // step.
            removeBtn.setOnAction(evt -> {
            	miniTable.getItems().remove(e.getValue());
                ctrl.getXYDimCtrl().remove(e.getValue());
            });
            return new SimpleObjectProperty<>(removeBtn);
	    });
        removeCol.setSortable(false);

        // Axis columns are created here; updateAxis also calls updateColumns, which runs again
        // just below.
        updateAxis(ctrl.getXYDimCtrl().getAxis());

		updateColumns();
	}
	
	/**
	 * Besides wiping the canvas, this arms click handling: a click is routed to seeCurrentRect
	 * only once the pointer has entered the canvas.
	 */
	public void clearPreview() {
		viewCanvas.getGraphicsContext2D().clearRect(0, 0, viewCanvas.getWidth(), viewCanvas.getHeight());		
		this.viewCanvas.setOnMouseEntered(eventEnter -> viewCanvas.setOnMouseClicked(event -> { 
			seeCurrentRect(event.getX(), event.getY());
		}));
	} 
	
	
	// Column ZUVW en rapport avec la collection dynamique créée par l'utilisateur
	public TableColumn<StagePoint, Node> createAxisColumn(Device device, boolean isPrimaryAxis) {
		TableColumn<StagePoint, Node> col;
		CheckBox usedAxisCb;
		// Primary axes get a plain header with the device name; secondary axes get a checkbox
		// header, selected at first, bound to each displayed row's usedProperty so unticking it
		// marks that axis unused for those points. Rows with no field for the device show an empty
		// cell.
		if(isPrimaryAxis) {
			col = new TableColumn<>();
			usedAxisCb = null;
			col.setText(device.getName());
		}
		else {
			col = new TableColumn<>();
			usedAxisCb = new CheckBox(device.getName());
			usedAxisCb.setSelected(true);
			col.setGraphic(usedAxisCb);
		}
		col.getStyleClass().add("zCol");
		col.setCellValueFactory(cell -> {
			DeviceField<?> deviceField = cell.getValue().getDeviceField(device.getIdentifier());
			Node field = null;
			if (deviceField != null) {
				field = deviceField.getFieldNode();
				if (usedAxisCb != null) {
					deviceField.usedProperty().bind(usedAxisCb.selectedProperty());
				}
			}
			return new ReadOnlyObjectWrapper<>(field);
		});
		col.setSortable(false);
		return col;
	}

	/**
	 * Devices that AllDevices cannot resolve are skipped, so the table can have fewer axis columns
	 * than the axis lists hold.
	 */
	public void updateAxis(AxisEditorParams axis) {
		axisColumns.clear();
		// Add axes columns (u,v,w)
		for(SubDeviceId deviceId : axis.getPrimaryAxis()) {
			Device device = AllDevices.getDevice(deviceId);
			if(device != null){
				axisColumns.add(createAxisColumn(device, true));
			}
		}
		for(SubDeviceId deviceId : axis.getSecondaryAxis()) {
			Device device = AllDevices.getDevice(deviceId);
			if(device != null){
				axisColumns.add(createAxisColumn(device, false));
			}
		}
		updateColumns();
	}
	
	/**
	 * posCoord rectangles carry their centre and size in canvas pixels, while support uses
	 * fractions of the canvas size.
	 */
	public void updatePreview(RectangleDouble support, List<RectangleDouble> posCoord) {
		clearPreview();
		this.posCoord = posCoord;

	    this.distanceTotale = this.ctrl.distanceTotale(this.ctrl.getXYDimCtrl().getPoints());
		// Same unit choice as in pathViewCreate but with a threshold of 1: a total below 1 in mm
		// but at least 1 in um is shown in um, otherwise in nm.
		if (LengthUnit.mm.toDisplayValue(this.distanceTotale) < 1.0) {
			if (LengthUnit.um.toDisplayValue(this.distanceTotale) < 1.0) {
				LUnit = LengthUnit.nm;
			} else {
				LUnit = LengthUnit.um;
			}
		} else {
			LUnit = LengthUnit.mm;
		}
		
		totalLengthText.setText(I18N.get(843, LUnit.getName()));
		distanceField.setValue(LUnit.toDisplayValue(this.distanceTotale));
		
		gc = viewCanvas.getGraphicsContext2D();

		gc.setStroke(Color.WHITE);
		int lineWidth = 2;
		gc.setLineWidth(lineWidth);
		// The support outline is inset by the line width on every side so the 2-pixel stroke stays
		// inside: with x at 0.1, width 0.5 and a 500-pixel canvas it starts at 52 and is 246 wide.
		gc.strokeRect(
			lineWidth+(support.getX()* viewCanvas.getWidth()), 
			lineWidth+(support.getY()* viewCanvas.getHeight()), 
			(support.getWidth() *viewCanvas.getWidth())-2*lineWidth, 
			(support.getHeight()*viewCanvas.getHeight())-2*lineWidth);
	
		gc.setStroke(Color.web("#AE2000"));
	    gc.setLineWidth(1);

	    // The first rectangle is stroked in the colour set just above and every later one in the
	    // colour reset at the loop's end, which marks the start of the path.
	    for(i=0;i<posCoord.size();i++) {
			RectangleDouble rect = posCoord.get(i);
			double x = rect.getX()-rect.getWidth()/2;
			double y = rect.getY()-rect.getHeight()/2;
			double w = rect.getWidth();
			double h = rect.getHeight();
			
			gc.strokeRect(x, y, w, h);
			
			if(i<posCoord.size()-1) {
				gc.setStroke(Color.web("#0000C7"));
				// Each centre is joined to the next centre and the last back to the first, closing
				// the loop; with one position the line goes from it to itself.
				gc.strokeLine(x+rect.getWidth()/2, y+rect.getHeight()/2, posCoord.get(i+1).getX(), posCoord.get(i+1).getY());
			}else {
				gc.setStroke(Color.web("#0000C7"));
				gc.strokeLine(x+rect.getWidth()/2, y+rect.getHeight()/2, posCoord.get(0).getX(), posCoord.get(0).getY());
			}
			gc.setStroke(Color.web("#00AEC7"));
	    }

    }
      
    /**
     * Bounds are inclusive, so a click on an edge or where rectangles overlap selects every
     * rectangle hit; those are outlined in white and the others are redrawn in their normal
     * colours, the first again distinct.
     */
    public void seeCurrentRect(double evX, double evY) {
    	List<RectangleDouble> currentRects = new ArrayList<>();
    	List<Integer> currentRectsIdx = new ArrayList<>();
		for(i=0;i<posCoord.size();i++) {
			RectangleDouble rect = posCoord.get(i);
			double x = rect.getX()-rect.getWidth()/2;
			double y = rect.getY()-rect.getHeight()/2;
			double w = rect.getWidth();
			double h = rect.getHeight();
			
			if(x<=evX && evX<=x+w && y<=evY && evY<=y+h) {
				currentRects.add(posCoord.get(i));
				currentRectsIdx.add(i);
				gc.setStroke(Color.web("#FFFFFF"));
				gc.strokeRect(x, y, w, h);
			}else {
				if(i!=0) {
					gc.setStroke(Color.web("#00AEC7"));
					gc.strokeRect(x, y, w, h);
				}
				else{
					gc.setStroke(Color.web("#AE2000"));
					gc.strokeRect(x, y, w, h);
				}
			}
		}
		// The hit indices, in path order, select the table rows; a click on no rectangle passes an
		// empty index list.
		miniTable.setItems(this.ctrl.getXYDimCtrl().getView().getDataByIndex(currentRectsIdx));
    }
    
    public void setCtrl(PositionsPathCtrl ctrl) {
        this.ctrl = ctrl;
    }

    public PositionsPathCtrl getCtrl() {
        return this.ctrl;
    }

	public Canvas getViewCanvas() {
		return viewCanvas;
	}
    
	
}
