/*
 * Builds the post-acquisition results view: an image area (image displayer plus its parameter
 * controls) and a side area holding the dataset navigation and an optional tab pane of extra
 * panels. A pair of 2D/3D toggle buttons switches the display mode; each switch makes the
 * controller set its current image again and shows either the ROI type chooser or the 3D controls.
 * The image displayer is created lazily by getIv, which the 3D buttons and the toggle listener
 * also go through. The controller is injected afterwards through setCtrl and must be set before
 * the 2D/3D toggle changes.
 */
package view.postAcquisition;

import basicElement.fxElement.CustomCheckBox;
import basicElement.fxElement.ZoomableImageView;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTab;
import com.galrolia.utils.fx.widgets.InscToggleButton;

import controller.postAcquisition.AcquisitionResultsCtrl;
import controller.postAcquisition.TagListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;

import test.clearvolume.ClearVolumeFxCanvas;

import view.TabSelecterElement;
import view.configuration.camera.ImageDisplayerView;
import view.configuration.camera.RoiTypeChooser;
import view.postAcquisition.mda.DatashaperNavigation;
import view.postAcquisition.mda.MetadataPane;
import view.roiPane.RoiContextMenu;

public class AcquisitionResults extends TabSelecterElement {
    private final Function<ZoomableImageView, RoiContextMenu> CONTEXT_MENU_FACTORY = (iv) -> new ResultTabRoiContextMenu(iv, AcquisitionResults.this);
    public DatashaperNavigation datashaperNav;
    public TabPane extraPane;
    public MetadataPane metadataPane;
    public TagListView tagListView;
    public VBox ivPane;
    private ImageDisplayerView iv;
    private HBox acqRes;
    private Pane ivRoot;
    private RoiTypeChooser roiTypeChooser;
    AcquisitionResultsCtrl ctrl;
    
    private ToggleButton display2dBtn;
    private ToggleButton display3dBtn;
    
    public AcquisitionResults() {
        // Defaults to a vertical layout with the tag list tab included.
        this(Orientation.VERTICAL, true);
    }
    
    public AcquisitionResults(Orientation orientation, boolean showTagList) {
        datashaperNav = new DatashaperNavigation();
        extraPane = new TabPane();
        metadataPane = new MetadataPane();
        ivPane = new VBox();
        
        setSeparatorPosition(0.44);
        acqRes = new HBox();
        acqRes.getStyleClass().add("acquisitionResults");
        acqRes.getChildren().add(datashaperNav);
        HBox.setHgrow(datashaperNav, Priority.ALWAYS);
        
        // When showTagList is false, tagListView stays null and createExtraPaneContent leaves out
        // its tab; it must be assigned before that method runs further down.
        if(showTagList)
            tagListView = new TagListView();
        
        // Overridable factory called from the constructor, so a subclass override runs before that
        // subclass's own fields are initialized.
        ivRoot = createIvRoot(orientation);
        roiTypeChooser = new RoiTypeChooser(orientation);
        
        display2dBtn = new ToggleButton("2D");
        display3dBtn = new ToggleButton("3D");
        // Binding mouse transparency to selection stops a click on the selected button from
        // deselecting it, so the group always keeps exactly one mode selected.
        display2dBtn.mouseTransparentProperty().bind(display2dBtn.selectedProperty());
        display3dBtn.mouseTransparentProperty().bind(display3dBtn.selectedProperty());
        
        ToggleGroup toggleGroup = new ToggleGroup();
        display2dBtn.setToggleGroup(toggleGroup);
        display3dBtn.setToggleGroup(toggleGroup);
        
        // Done before the group listener is attached, so choosing the initial 2D mode does not
        // call the not-yet-set controller.
        display2dBtn.setSelected(true);
        
        HBox displayerTypePane = new HBox(display2dBtn, display3dBtn);
        
        ToggleButton display3dContrastBtn = new InscToggleButton(I18N.createStringBinding(179));
        display3dContrastBtn.setSelected(true);
        
        Button reset3dRotationBtn = new InscButton(I18N.createStringBinding(634));
        reset3dRotationBtn.getStyleClass().add("button-secondary");
        reset3dRotationBtn.setOnAction(e -> {
            // getIv creates the displayer on first use; the canvas can be null, for instance while
            // 2D mode is shown.
            ClearVolumeFxCanvas clearVolumeCanvas = getIv().getClearVolumeCanvas();
            if(clearVolumeCanvas != null) clearVolumeCanvas.resetRotationTranslation();
        });
        
        Button advanced3dParameterBtn = new InscButton(I18N.createStringBinding(42));
        advanced3dParameterBtn.getStyleClass().add("button-secondary");
        advanced3dParameterBtn.setOnAction(e -> {
            ClearVolumeFxCanvas clearVolumeCanvas = getIv().getClearVolumeCanvas();
            if(clearVolumeCanvas != null) clearVolumeCanvas.displayAdvancedParameters();
        });
        
        // On each mode change the controller sets its current image again so the displayer redraws
        // in the chosen mode. The contrast toggle is then bound to the LUT editor visibility of
        // whatever 3D canvas exists.
        toggleGroup.selectedToggleProperty().addListener((obs, ov, nv) -> {
            ctrl.setImage(ctrl.getImage());
            ClearVolumeFxCanvas clearVolumeCanvas = getIv().getClearVolumeCanvas();
            if(clearVolumeCanvas != null) clearVolumeCanvas.lutEditorVisibleProperty().bind(display3dContrastBtn.selectedProperty());
        });
        
        // Binding managed as well as visible means the hidden chooser also takes no layout space
        // in 3D mode.
        roiTypeChooser.visibleProperty().bind(display2dBtn.selectedProperty());
        roiTypeChooser.managedProperty().bind(display2dBtn.selectedProperty());
        
        Pane advanced3dParameters;
        Pane ivParameterPane;
        // ivRoot is perpendicular to the orientation: horizontal gives a VBox with the parameter
        // row above the image, vertical gives an HBox with the parameter column to the right of
        // the image.
        if(Orientation.HORIZONTAL == orientation) {
            advanced3dParameters = new HBox();
            ivParameterPane = new HBox();
            ivRoot.getChildren().addAll(ivParameterPane, ivPane);
            HBox.setHgrow(roiTypeChooser, Priority.ALWAYS);
        }
        else {
            advanced3dParameters = new VBox();
            ivParameterPane = new VBox();
            ivRoot.getChildren().addAll(ivPane, ivParameterPane);
        }
            
        ivParameterPane.getChildren().addAll(displayerTypePane, roiTypeChooser, advanced3dParameters);
        ivParameterPane.getStyleClass().add("ivParameters");
        
        advanced3dParameters.getStyleClass().add("advanced3dParameters");
        advanced3dParameters.getChildren().addAll(display3dContrastBtn, reset3dRotationBtn, advanced3dParameterBtn);
        // The 3D-only controls appear, and take space, only while 3D is selected.
        advanced3dParameters.visibleProperty().bind(display3dBtn.selectedProperty());
        advanced3dParameters.managedProperty().bind(display3dBtn.selectedProperty());
        
        // Both grow hints are set because ivRoot can be either an HBox or a VBox, depending on
        // orientation.
        VBox.setVgrow(ivPane, Priority.ALWAYS);
        HBox.setHgrow(ivPane, Priority.ALWAYS);

        extraPane.getStyleClass().add("resultExtraPane");
        List<Tab> extraPanes = createExtraPaneContent();

        // A subclass override may return no tabs, in which case neither the extra pane nor its
        // toggle is added.
        if(!extraPanes.isEmpty()) {
            for(Tab tab : extraPanes) tab.setClosable(false);
            extraPane.getTabs().addAll(extraPanes);
            
            // The checkbox starts unselected, so the extra pane is hidden and unmanaged until the
            // user opens it.
            CustomCheckBox displayExtraPaneBtn = new CustomCheckBox(
                new Group(
                    new Rectangle(18, 78),
                    new Polygon(0, 17, 13, 39, 0, 62)
                ),
                false);

            displayExtraPaneBtn.getStyleClass().add("displayExtraPaneBtn");
            
            extraPane.visibleProperty().bind(displayExtraPaneBtn.selectedProperty());
            extraPane.managedProperty().bind(displayExtraPaneBtn.selectedProperty());
            
            acqRes.getChildren().addAll(
                new HBox(
                    new StackPane(displayExtraPaneBtn),
                    extraPane
                )
            );
        }
    }
    
    /**
     * Returns an HBox for VERTICAL and a VBox for any other orientation, tagged with a style
     * class.
     */
    protected Pane createIvRoot(Orientation orientation) {
        Pane ivRoot;
        if(orientation == Orientation.VERTICAL)
            ivRoot = new HBox();
        else
            ivRoot = new VBox();
    
        ivRoot.getStyleClass().add("acquisitionResultIvRoot");
        return ivRoot;
    }
    
    /**
     * By default this gives the metadata tab, plus the tag list tab when it was created. Tabs are
     * made non-closable by the constructor.
     */
    protected List<Tab> createExtraPaneContent() {
        List<Tab> res = new ArrayList<>();
        res.add(new InscTab(I18N.createStringBinding(453), metadataPane));
        if(tagListView != null) res.add(new InscTab(I18N.createStringBinding(779), tagListView));
        return res;
    }
    
   
    /**
     * Creates the displayer on the first call, adds it to ivPane once and attaches the ROI context
     * menu factory; later calls return the same instance.
     */
    public final ImageDisplayerView getIv() {
        if(iv == null) {
            iv = new ImageDisplayerView(roiTypeChooser, null);
            VBox.setVgrow(iv, Priority.ALWAYS);
            ivPane.getChildren().add(iv);
            iv.setContextMenuFactory(CONTEXT_MENU_FACTORY);
        }
        return iv;
    }

    @Override
    public Region getLeftNode() {
        return ivRoot;
    }

    @Override
    public Region getRightNode() {
        return acqRes;
    }

    public AcquisitionResultsCtrl getCtrl() {
        return ctrl;
    }

    public void setCtrl(AcquisitionResultsCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * True while the 3D toggle is selected.
     */
    public boolean is3dActive() {
        return display3dBtn.isSelected();
    }
}
