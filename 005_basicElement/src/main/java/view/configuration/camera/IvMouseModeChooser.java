/*
 * Shows one button per ImageViewMouseMode in a row or column and keeps the current mode in a
 * property whose matching button gets the "selected" pseudo-class. A button click sets the mode
 * and then passes it to one optional consumer. The FRAP button toggles, and a second press
 * restores the mode that was active before it. Holding Control anywhere in the scene swaps the two
 * move modes, and releasing it restores the previous one. An orientation change rebuilds the HBox
 * or VBox around the same buttons.
 */
package view.configuration.camera;

import basicElement.fxElement.ImageViewMouseMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.binding.When;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class IvMouseModeChooser extends StackPane {
	private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");
	private Map<ImageViewMouseMode,Button> btnMap=new EnumMap<ImageViewMouseMode, Button>(ImageViewMouseMode.class);
	private ObjectProperty<ImageViewMouseMode> mouseMode=new SimpleObjectProperty<ImageViewMouseMode>(ImageViewMouseMode.SOFTWARE_MOVE);
	private List<Node> btnList=new ArrayList<Node>();
	private Consumer<ImageViewMouseMode> action;
	/**
	 * The mode saved when FRAP is entered through its button; a second FRAP click restores it.
	 */
	private ImageViewMouseMode frapBackupMode;
	/**
	 * Non-null only while a Control swap is active. It blocks repeated key-press events from
	 * swapping again and tells the release handler what to restore.
	 */
	private ImageViewMouseMode ctrlBackupMode;
	/**
	 * Overriding invalidated rebuilds the container on each orientation change. The constructor
	 * builds the first one itself, because the initial value does not trigger invalidation.
	 */
	private ObjectProperty<Orientation> orientation=new SimpleObjectProperty<Orientation>(Orientation.HORIZONTAL) {

		@Override
		protected void invalidated() {
			super.invalidated();
			updateContentNode();
		}		
	};
	
	public IvMouseModeChooser() {
		getStyleClass().add("ivMouseMode");
		for( ImageViewMouseMode mode:ImageViewMouseMode.values()) {
			Button btn=new Button();
			btn.getStyleClass().add("button-secondary");
			// Example: in ROI mode, a FRAP click saves ROI and selects FRAP, and a second FRAP
			// click selects ROI again. If FRAP was set through setMouseMode instead, the saved
			// value is whatever an earlier button entry left, which is null if there was none.
			btn.setOnAction(event -> {
                ImageViewMouseMode newMode;
                if (mode == ImageViewMouseMode.FRAP) {
                    if (mouseMode.get() == ImageViewMouseMode.FRAP) {
                        newMode = frapBackupMode;
                    } else {
                        frapBackupMode = mouseMode.get();
                        newMode = mode;
                    }
                } else {
                	newMode = mode;
                }
                mouseMode.set(newMode);
				// The consumer runs even when the clicked mode equals the current one, so
				// ImageManipulationButtonsPane can close its ROI popup on any click.
				if( action!=null ) {
					action.accept(newMode);
				}
			});
			
			Node icon= getIcon(mode);
			
			if( icon!=null) {
				btn.setGraphic(icon);
				btn.setTooltip(new Tooltip(mode.name()));
			}else {
				btn.setText(mode.name());
			}
			
			btnList.add(btn);
			
			btnMap.put(mode,btn);
		}
		
		mouseMode.addListener((observable,oldMode,newMode)->updateSelected());
		// Marks the button for the initial mode, because the listener above only fires on later
		// changes.
		updateSelected();
		updateContentNode();
		// Key filters are added on each scene the chooser enters. Control only acts from
		// HARDWARE_MOVE or SOFTWARE_MOVE, and in other modes nothing is saved, so release does
		// nothing. The swap and the restore go through setMouseMode and do not call the consumer.
		this.sceneProperty().addListener((obs, oldScene, newScene) -> {
			if( newScene!=null) {
				newScene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
					if (event.getCode() == KeyCode.CONTROL && ctrlBackupMode == null) {
						ImageViewMouseMode current = getMouseMode();
						if (current == ImageViewMouseMode.HARDWARE_MOVE) {
							ctrlBackupMode = current;
							setMouseMode(ImageViewMouseMode.SOFTWARE_MOVE);
						} else if (current == ImageViewMouseMode.SOFTWARE_MOVE) {
							ctrlBackupMode = current;
							setMouseMode(ImageViewMouseMode.HARDWARE_MOVE);
						}
					}
				});
				newScene.addEventFilter(KeyEvent.KEY_RELEASED, event -> {
					if (event.getCode() == KeyCode.CONTROL && ctrlBackupMode != null) {
						setMouseMode(ctrlBackupMode);
						ctrlBackupMode = null;
					}
				});
			}
		});
	}




	/**
	 * A new pane is built on each call, and the same buttons are moved into it from the previous
	 * pane.
	 */
	private void updateContentNode() {
		Pane content;
		if( getOrientation()==Orientation.VERTICAL) {
			content=new VBox();
		}else {
			content=new HBox();
		}
		
		content.getStyleClass().add("ivMouseMode");
		content.getChildren().setAll(btnList);
		
		getChildren().setAll(content);
	}




	/**
	 * The FRAP icon's image is bound to whether the current mode is FRAP, showing the red image
	 * when it is and the gray image otherwise. A null return makes the constructor label the
	 * button with the mode name instead.
	 */
	public Node getIcon(ImageViewMouseMode mode) {
		switch (mode) {
		case HARDWARE_MOVE :
			return new FontIcon(Ionicons.ION_ANDROID_HAND);
		case ROI :
			return new FontIcon(Material.MODE_EDIT);
		case SOFTWARE_MOVE :
			return new FontIcon(Material.ZOOM_IN);
		case FRAP :
			ImageView laserWarning = new ImageView();
			laserWarning.setPreserveRatio(true);
			laserWarning.setFitHeight(35);
			laserWarning.imageProperty().bind(new When(mouseModeProperty().isEqualTo(ImageViewMouseMode.FRAP))
					.then(ResourcesImagesIIS.LASER_WARNING_RED_SMALL).otherwise(ResourcesImagesIIS.LASER_WARNING_GRAY_SMALL));
			return laserWarning;
		default :
			return null;
		}
	}



	public void setOnAction(Consumer<ImageViewMouseMode> action) {
		this.action=action;
	}

	/**
	 * Clearing managed together with visible takes the button out of layout, so no gap is left.
	 */
	public void setVisible(ImageViewMouseMode mode,boolean visible) {
		final Button btn=btnMap.get(mode);
		if( btn!=null) {
			btn.setVisible(visible);
			btn.setManaged(visible);
		}
	}

	private void updateSelected() {
		ImageViewMouseMode selectedMode=getMouseMode();
		for( Map.Entry<ImageViewMouseMode, Button> entry:btnMap.entrySet()) {
			Button btn=entry.getValue();
			ImageViewMouseMode mode=entry.getKey();
			btn.pseudoClassStateChanged(SELECTED, selectedMode==mode);
		}
	}

	public ObjectProperty<ImageViewMouseMode> mouseModeProperty() {return mouseMode;}
	public ImageViewMouseMode getMouseMode() {return mouseModeProperty().get();}
	public void setMouseMode(ImageViewMouseMode mode) {mouseModeProperty().set(mode);}
	
	/**
	 * Returns the map's live values view, ordered by enum declaration.
	 */
	public Collection<Button> getButtons() {
		return btnMap.values();
	}

	public void setOrientation(Orientation orientation) {
		orientationProperty().set(orientation);
	}

	public Orientation getOrientation() {
		return orientationProperty().get();
	}

	public ObjectProperty<Orientation> orientationProperty() {
		return orientation;
	}

}
