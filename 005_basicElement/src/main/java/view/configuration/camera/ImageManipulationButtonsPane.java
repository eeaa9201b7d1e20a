/*
 * Builds a vertical toolbar for an image display: a mouse-mode chooser, crop and display-edit
 * buttons, and, through separate calls, a LUT menu and a contrast-mode menu. Button handlers
 * delegate to two controllers injected by setters, so setCtrl and setCameraPaneCtrl must be called
 * before the first click. Choosing ROI mode opens a floating stage beside the chooser listing ROI
 * types, and the next mode click while it is open only closes it. ButtonPopup toggles an
 * auto-hiding popup at its own right edge, while AttachedPopup keeps a transparent owned stage
 * beside its owner as the owner or its window moves.
 */
package view.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.ZoomableImageView;
import basicElement.imageTreatment.ScaleAndLut;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.camera.CameraPaneCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import main.application.CssFiles;
import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class ImageManipulationButtonsPane extends VBox {
	private IvMouseModeChooser mouseModeChooser= new IvMouseModeChooser();
	private RoiTypeChooser roiBtnPane;
	private AttachedPopup roiTypePopup;

	private ImageDisplayerBaseCtrl ctrl;
	private CameraPaneCtrl cameraCtrl;
	private ButtonPopup contrastModeBtn;
	private Text contrastAutoLabel;
	
	public ImageManipulationButtonsPane(Orientation orientation) {
		roiBtnPane = new RoiTypeChooser(orientation);
		mouseModeChooser.setOrientation(orientation);
		
		// The FRAP button is shown only when both the FRAP device and its inner FRAP object exist;
		// the chooser's setVisible also unmanages it, so a hidden button takes no layout space.
		mouseModeChooser.setVisible(ImageViewMouseMode.FRAP, AllDevices.getFrap()!=null && AllDevices.getFrap().getFrap()!=null);
		getStyleClass().add("image-manip-btn-pane");
		
		getChildren().add(mouseModeChooser);
		
		InscButton cropBtn=new InscButton();
		Tooltip cropTooltip = new Tooltip();
		cropTooltip.textProperty().bind(I18N.createStringBinding(192));
		cropBtn.setTooltip(cropTooltip);
		// cameraCtrl is read at click time, not at construction, so setCameraPaneCtrl may come
		// after this constructor but must come before the first click.
		cropBtn.setOnAction( e -> cameraCtrl.startCrop());
		cropBtn.setGraphic(new FontIcon(Material.CROP));
		
		InscButton editChartBtn=new InscButton();
		Tooltip editChartTooltip = new Tooltip();
		editChartTooltip.textProperty().bind(I18N.createStringBinding(266));
		editChartBtn.setTooltip(editChartTooltip);
		editChartBtn.setOnAction( e -> cameraCtrl.startImageDisplayEdition());
		editChartBtn.setGraphic(new FontIcon(FontAwesome.AREA_CHART));
		
		getChildren().add(new VBox(cropBtn,editChartBtn));

		cropBtn.getStyleClass().add("button-secondary");
		editChartBtn.getStyleClass().add("button-secondary");
		
		// The chooser has already stored the new mode when this runs. While the ROI popup is open,
		// any mode click, ROI included, only hides it. The popup is built lazily because
		// AttachedPopup reads owner.getScene().getWindow(), which is only available once the
		// chooser sits in a shown window.
		mouseModeChooser.setOnAction( mode ->{
			if( roiTypePopup!=null && roiTypePopup.isShowing()) {
				roiTypePopup.hide();
			}else if( mode== ImageViewMouseMode.ROI){
				if( roiTypePopup==null) {
					StackPane root = new StackPane(roiBtnPane);
					root.getStyleClass().add("imageManipPopupRoot");
					roiTypePopup = new AttachedPopup(mouseModeChooser, root);
				}
				roiTypePopup.show();
			}
		});
	
	}
		
	/**
	 * Adds one button whose popup offers three ways to replace the controller's whole LUT: the
	 * default LUT, a LUT generated from one color, or a named preset. Each path ends with
	 * ctrl.updateLut(). Each call adds another button.
	 */
	public void addLutPane() {
		ImageView imageView = new ImageView(ResourcesImagesIIS.AUTO_SCALE);
		imageView.setFitHeight(32);
		imageView.setFitWidth(32);
		ButtonPopup lutBtn = new ButtonPopup();
		Tooltip tooltip = new Tooltip();
		tooltip.textProperty().bind(I18N.createStringBinding(435));
		lutBtn.setTooltip(tooltip);
		lutBtn.setGraphic(imageView);
		
		InscButton noLut = new InscButton(I18N.createStringBinding(509));
		InscButton presetLutMenu = new InscButton(I18N.createStringBinding(589));
		
		ContextMenu presetLutContextMenu = new ContextMenu();
		
		ColorPicker monoColorLut = new ColorPicker();
		noLut.setOnAction(e -> {
			// Skipped while the controller reports an update in progress, so a change made during
			// that update is not written back into the LUT.
			if (ctrl.isUpdating()) return;
			if (ctrl.getLut() != null) {
				ctrl.getLut().setFullLut(ScaleAndLut.defaultLUT);
				ctrl.updateLut();
			}
		});
		
		// The listener reacts to every value change, including changes made from code, while the
		// action handler below also runs on a user pick that leaves the value unchanged.
		monoColorLut.valueProperty().addListener((ChangeListener<Color>)(obs, oldV, newV) -> {
	            if (ctrl.isUpdating()) return;
	            if (ctrl.getLut() != null) {
	                ctrl.getLut().setFullLut(ScaleAndLut.generateLut(newV));
	                ctrl.updateLut();
	            }
	  
		});
		
		monoColorLut.setOnAction(e -> {
			 if (ctrl.isUpdating()) return;
		        if (ctrl.getLut() != null) {
		            ctrl.getLut().setFullLut(ScaleAndLut.generateLut(monoColorLut.getValue()));
		            ctrl.updateLut();
		        }
		});
		
		// One menu item per preset name. The lambda captures the name, so the map lookup happens
		// at click time. Unlike the other LUT handlers, these skip the isUpdating check.
		for (String name: ScaleAndLut.presetLuts.keySet()) {
			MenuItem item = new MenuItem(name);
			item.setOnAction(e -> {
				if (ctrl.getLut() != null) {
					ctrl.getLut().setFullLut(ScaleAndLut.presetLuts.get(name));
					ctrl.updateLut();
				}
			});
			presetLutContextMenu.getItems().add(item);
		}
		
		presetLutMenu.setOnAction(e -> {
			if (presetLutContextMenu.isShowing()) {
				presetLutContextMenu.hide();
			} else {
				// The menu opens at the button's top-right corner in screen coordinates, and a
				// second click while it is showing hides it.
				Point2D localToScene = presetLutMenu.localToScreen(presetLutMenu.getWidth(), 0);
				presetLutContextMenu.show(presetLutMenu, localToScene.getX(), localToScene.getY());
			}
		});
		

		HBox chooseLut = new HBox(noLut,monoColorLut,presetLutMenu);
		lutBtn.setPopupContent(chooseLut);
		lutBtn.getStyleClass().add("button-secondary");
		noLut.getStyleClass().add("button-secondary" );
		presetLutMenu.getStyleClass().add("button-secondary" );
		
		
		getChildren().add(lutBtn);
	}
	
	/**
	 * Stores contrastModeBtn and contrastAutoLabel in fields that setAutoContrast needs, so
	 * setAutoContrast has no effect until this has been called.
	 */
	public void addContrastPane() {
		contrastModeBtn=new ButtonPopup();
		InscButton autoContrastBtn=new InscButton(I18N.createStringBinding(68));
		InscButton manualContrastBtn=new InscButton(I18N.createStringBinding(438));
		
		Tooltip contrastTooltip = new Tooltip();
		contrastTooltip.textProperty().bind(I18N.createStringBinding(41));
		contrastModeBtn.setTooltip(contrastTooltip);
		
		FontIcon iconView = new FontIcon(Ionicons.ION_CONTRAST);
		iconView.getStyleClass().add("manip-image-icon");
		
		contrastAutoLabel = new InscText(I18N.createStringBinding(68));
		contrastAutoLabel.getStyleClass().add("contrastAutoLabel");
		
		contrastModeBtn.setGraphic(new StackPane(iconView,contrastAutoLabel));
		
		autoContrastBtn.setOnAction(e -> {
			ScaleAndLut lut = ctrl.getLut();
			if (lut != null) {
				lut.setAutoContrast(true);
				ctrl.updateLut();
				ctrl.requestRefresh();
			}
		});
			
		// A new manual computation from the current sub-image runs only when the LUT was already
		// in manual mode. The first click after auto only clears the flag, and a second click
		// recomputes the contrast.
		manualContrastBtn.setOnAction(e -> {
			ScaleAndLut lut = ctrl.getLut();
			if (lut != null) {
				boolean wasAutoConstrast = lut.isAutoContrast();
				lut.setAutoContrast(false);
				if (!wasAutoConstrast) {
					lut.doManualContrast(ctrl.getSubImage());
				}
				ctrl.updateLut();
			}
		});
		
		HBox chooseContrastMode = new HBox( manualContrastBtn, autoContrastBtn);
		contrastModeBtn.setPopupContent(chooseContrastMode);
		contrastModeBtn.getStyleClass().add("button-secondary");
		autoContrastBtn.getStyleClass().add("button-secondary");
		manualContrastBtn.getStyleClass().add("button-secondary");
		
		getChildren().add(contrastModeBtn);		
	}
	
	public IvMouseModeChooser getMouseModeChooser() {
		return mouseModeChooser;
	}
	
	public RoiTypeChooser getRoiBtnPane() {
		return roiBtnPane;
	}

	public void setCtrl(ImageDisplayerBaseCtrl ctrl) {
		this.ctrl=ctrl;
	}

	public void setCameraPaneCtrl(CameraPaneCtrl cameraCtrl) {
		this.cameraCtrl=cameraCtrl;		
	}
	
	/**
	 * Marks the contrast button with the ACTIVE pseudo-class and shows the "auto" label only while
	 * auto contrast is on.
	 */
	public void setAutoContrast(boolean autoContrast) {
		if( contrastModeBtn!=null && contrastAutoLabel!=null) {
			contrastModeBtn.pseudoClassStateChanged(ZoomableImageView.ACTIVE,autoContrast);
			contrastAutoLabel.setVisible(autoContrast);
		}
	}
	
	static final class ButtonPopup extends InscButton {
		private Node popupContent;
		private Popup popup;
		public ButtonPopup() {
			initAction();
		}
		public ButtonPopup(String text) {
			super(text);
			initAction();
		}
		public ButtonPopup(String text, Node graphic) {
			super(text, graphic);
			initAction();
		}
		/**
		 * The popup is created once and auto-hides on outside clicks. Each click wraps the current
		 * popupContent in a fresh root and then toggles the popup, so content set through
		 * setPopupContent takes effect on the next click.
		 */
		private void initAction() {
			setOnAction(e -> {
				if (popup == null) {
					popup = new Popup();
					popup.setAutoHide(true);
				}
				StackPane popupRoot = new StackPane(popupContent);
				popupRoot.getStyleClass().add("imageManipPopupRoot");
				popup.getContent().setAll(popupRoot);
				if (popup.isShowing()) {
					popup.hide();
				} else {
					// Anchors the popup at the button's top-right corner in screen coordinates.
					final Point2D position = this.localToScreen(this.getWidth(), 0);
					popup.show(this, position.getX(), position.getY());
				}
			});
		}
		
		public void setPopupContent(Node popupContent) {
			this.popupContent = popupContent;
		}
	}


	
	/**
	 * Inner class whose constructor dereferences owner.getScene().getWindow(), so the owner must
	 * already be in a scene that has a window. Listeners on the owner's layout bounds, scene
	 * transform and window position all call positionPopup. If the owner leaves its scene, the
	 * stage closes.
	 */
	public class AttachedPopup {

	    private static final double GAP = 5;
	    private final Stage popup;
	    private final Region owner;

	    public AttachedPopup(Region owner, Node content) {
	        this.owner = owner;
	        Window window=owner.getScene().getWindow();
	        this.popup = new Stage(StageStyle.TRANSPARENT);
	        popup.initOwner(window);
	        popup.setAlwaysOnTop(false);

	        Scene scene = new Scene(new StackPane(content));
	        scene.getStylesheets().addAll(CssFiles.ALL_FILES);
	        scene.setFill(Color.TRANSPARENT);
	        popup.setScene(scene);
	        
	        Runnable update = this::positionPopup;

	        owner.layoutBoundsProperty().addListener((obs, o, n) -> update.run());
	        owner.localToSceneTransformProperty().addListener((obs, oldTransform, newTransform) -> update.run());
	        // When the owner moves to a new scene, that window's x and y are also watched. A null
	        // scene means the owner was removed, so the stage is closed.
	        owner.sceneProperty().addListener((obs, oldScene, newScene) -> {
	        	if( newScene!=null) {
	        		Window w2=newScene.getWindow();
					w2.xProperty().addListener((o,o2,n2)->update.run());
					w2.yProperty().addListener((o,o2,n2)->update.run());
	        	}else {
	        		popup.close();
	        	}
	        });
	        // Watches the window the owner is in now, because sceneProperty only reports later
	        // changes.
	        if( owner.getScene()!=null && owner.getScene().getWindow()!=null) {
	        Window w2=owner.getScene().getWindow();
			w2.xProperty().addListener((obs, o, n) -> update.run());

			w2.yProperty().addListener((obs, o, n) -> update.run());

	        }


	        // The stage has not been shown yet, so its width and height may still be 0, and in
	        // that case the edge checks in positionPopup are skipped.
	        positionPopup();
	    }
	    
	    
		public boolean isShowing() {
			return popup.isShowing();
		}
		
		public void show() {
			popup.show();
			// Positions again after show, once the stage has a real size, so the right-edge flip
			// and the bottom clamp can apply.
			positionPopup();
		}
		
		public void hide() {
			popup.hide();
		}

	    /**
	     * Places the stage GAP pixels to the right of the owner, top-aligned. If it would cross
	     * the screen's right edge it moves to the left of the owner, and if it would cross the
	     * bottom it is lifted to end at that edge. Example: owner at x 1700, width 40, stage width
	     * 300, screen maxX 1920. rightX is 1745, and 1745 + 300 = 2045 > 1920, so x = 1700 - 300 -
	     * 5 = 1395.
	     */
	    private void positionPopup() {
	        // Coin haut-gauche du owner en coordonnées écran
	        Point2D ownerTopLeft = owner.localToScreen(0, 0);

	       
	        // localToScreen returns null when the owner is not in a shown window; positioning then
	        // waits for a later trigger.
	        if( ownerTopLeft==null) {
	        	
	        	return;
	        }
	        
	        double ownerW=owner.getWidth();
	        double rightX = ownerTopLeft.getX() + ownerW + GAP;
	        
	        double y  = ownerTopLeft.getY();

	        double w = popup.getWidth();
	        double h = popup.getHeight();

	        // The screen is picked from a one-pixel-high strip along the owner's top edge, falling
	        // back to the primary screen when no screen contains it.
	        Rectangle2D screenBounds = Screen.getScreensForRectangle(ownerTopLeft.getX(), y, ownerW, 1)
	                .stream()
	                .findFirst()
	                .map(Screen::getVisualBounds)
	                .orElse(Screen.getPrimary().getVisualBounds());

	        if( w>0 && rightX + w > screenBounds.getMaxX()) {
	        	popup.setX(ownerTopLeft.getX() - w - GAP);
	        }
	        else {
		        popup.setX(rightX);
	        }
	        if( h>0 && y+h>screenBounds.getMaxY()) {
	        	popup.setY(screenBounds.getMaxY() - h);	        	
	        }else {
		        popup.setY(y);
	        }

	        
	    }
	}

	

}
