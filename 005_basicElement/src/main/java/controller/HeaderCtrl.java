/*
 * Wires the header view: expert-mode switch, theme box, menu bar, CSS reload and language
 * selector. A hidden click sequence on the header image plays one of three animations in rotation.
 * The expert-mode property is static and shared by every instance, and turning it off also clears
 * admin mode.
 */
package controller;

import basicElement.fxElement.NumberField;

import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.widgets.Switcher;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.ParallelTransition;
import javafx.animation.RotateTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;
import javafx.util.Duration;
import javafx.util.StringConverter;

import main.application.MagneticManager;
import main.application.MainWindow;
import main.application.OemConfig;

import model.AdminModeModel;

import view.GlobalBackground;
import view.HeaderView;

public class HeaderCtrl {

	/**
	 * A static field, so every header and every node passed to bindExpertMode follow the same
	 * value.
	 */
	private static BooleanProperty expertMode = new SimpleBooleanProperty();
	// Mouse button sequence on the header image that triggers a hidden animation
	private MouseButton[] pattern = { MouseButton.PRIMARY, MouseButton.SECONDARY, MouseButton.MIDDLE, MouseButton.MIDDLE,
			MouseButton.SECONDARY, MouseButton.MIDDLE, MouseButton.SECONDARY };
	/**
	 * Position reached so far in pattern; success counts completed sequences and picks the next
	 * animation.
	 */
	private int curIndex = 0;
	private int success;
	private MagneticManager manager;
	/**
	 * A single handler instance, so removeEventFilter in startApocalypse can detach exactly what
	 * an earlier call added.
	 */
	private EventHandler<? super MouseEvent> magneticEventFilter = e -> {
		manager.setMousePosition(e.getSceneX(), e.getSceneY());
	};

	static {
		expertMode.addListener((obs, ov, nv) -> {
			if (!nv) {
				AdminModeModel.setAdminMode(false);
			}
		});
	}

    public HeaderCtrl(HeaderView view){
        // A bidirectional binding, so flipping the switch or setting expertModeProperty elsewhere
        // updates both sides.
        view.expertMode.valueProperty().bindBidirectional(expertMode);
		new GlobalMenuBarCtrl(view.menu);
		view.themeBox.visibleProperty().bind(view.expertMode.valueProperty());
		view.themeBox.disableProperty().bind(view.expertMode.valueProperty().not());
		view.iv.setOnMouseClicked(value -> {
			// A wrong click restarts the sequence, but the same click is then tested as the first
			// step. For example, PRIMARY, SECONDARY, PRIMARY leaves curIndex at 1.
			if (value.getButton() == pattern[curIndex]) {
				curIndex++;
			} else {
				curIndex = 0;
				if (value.getButton() == pattern[curIndex])
					curIndex++;
			}
			if (curIndex == pattern.length) {
				// Each completed sequence cycles through three different animations
				if ((success % 3) == 0) {
					Image image = ResourcesImages.LOGO;
					// Puts the logo's bottom edge on the window's bottom edge.
					double offsetY = MainWindow.getStage().getHeight() - image.getHeight();
					GlobalBackground.startFollowing(image, -image.getWidth(), offsetY);
					Timer animTimer = new Timer();
					// Every 10 ms the logo moves 7 px, from fully off the left edge until it
					// passes the right edge. With a 1000 px window and a 100 px logo that is about
					// 172 ticks, roughly 1.7 s, and then the task cancels itself.
					animTimer.scheduleAtFixedRate(new TimerTask() {
						int i = (int) -image.getWidth();
						@Override
						public void run() {
							if (i < MainWindow.getStage().getWidth() + image.getWidth()) {
								GlobalBackground.updateSnapPosition(i, offsetY);
							} else {
								GlobalBackground.stopFollowing();
								cancel();
							}
							i += 7;
						}
					}, 0, 10);
					
				} else if((success%3)==1) {
					// Spins every Text and Label in the scene one full turn over 3 s, all at once.
					// Each one is reset to its starting angle when it finishes.
					List<RotateTransition> rotations = view.getScene().getRoot().lookupAll("*").stream().filter(e -> e instanceof Text || e instanceof Label)
                            .map(e -> {
                                RotateTransition r = new RotateTransition(Duration.seconds(3), e);
                                double origin = e.getRotate();
                                r.setFromAngle(origin);
                                r.setToAngle(origin + 360);
                                r.setOnFinished(event -> e.setRotate(origin));
                                return r;
                            })
                            .toList();
                    ParallelTransition parallelTransition = new ParallelTransition();
                    parallelTransition.getChildren().addAll(rotations);
                    parallelTransition.playFromStart();
                }else {
					startApocalypse(view);
				}
				curIndex=0;
				success++;
			}
			// Consuming the click keeps it from reaching parent handlers.
			value.consume();
		});
		view.reloadCssBtn.setOnAction(event -> MainWindow.refreshCss());
        view.languageSelector.getItems().addAll(I18N.getAvailableLocales());
		view.languageSelector.setConverter(new StringConverter<>() {
			@Override
			public String toString(Locale locale) {
				if (locale == null) {
					return "";
				}
				String display = locale.getDisplayLanguage(locale);
				// When Java has no display name for the locale, the selector shows its language
				// tag.
				return display.isEmpty() ? locale.toLanguageTag() : display;
			}

			@Override
			public Locale fromString(String s) {
				return Locale.forLanguageTag(s);
			}
		});
        Locale defaultLocale = OemConfig.getDefaultLocale();
        // Falls back to the first available locale when the configured default is absent, which
        // needs at least one locale in the list.
        view.languageSelector.setValue(view.languageSelector.getItems().contains(defaultLocale) ? defaultLocale : view.languageSelector.getItems().get(0));
        view.languageSelector.setOnAction(event -> {
            Locale selected = view.languageSelector.getValue();
            if (selected != null) {
                I18N.setLocale(selected);
            }
        });
    }

	/**
	 * Runs on every third completed sequence. The first run creates the manager and takes over the
	 * scene's mouse-move, enter and exit handlers. Each run registers input controls with the
	 * manager and puts the position filter on every other node. It then toggles the manager:
	 * started on one run, stopped on the next.
	 */
	private void startApocalypse(javafx.scene.Node view) {
		Scene scene = view.getScene();
		javafx.scene.Parent root = null;
		if(scene!=null) {
			root = scene.getRoot();
		}
		if(scene!=null && root!=null) {
			if(manager==null) {
		        manager = new MagneticManager();
		        // setOnMouseMoved and the other setOn calls replace any handler the scene already
		        // had.
		        scene.setOnMouseMoved(e -> manager.setMousePosition(e.getSceneX(), e.getSceneY()));
		        scene.setOnMouseEntered(e -> manager.setEnabled(true));
		        scene.setOnMouseExited(e -> manager.setEnabled(false));
			}
		    
			for (javafx.scene.Node n : root.lookupAll("*")) {
				if (n instanceof Button || n instanceof ComboBox || n instanceof SpinnerDoubleConverter || n instanceof NumberField || n instanceof TextField || n instanceof Switcher) {
					manager.registerButton((Region)n);
				}else {
					// Removing before adding keeps a node from getting the filter twice across
					// repeated runs.
					n.removeEventFilter(MouseEvent.MOUSE_MOVED, magneticEventFilter);
					n.addEventFilter(MouseEvent.MOUSE_MOVED, magneticEventFilter);
				}}
			
		}
		if(manager!=null) {
			if(manager.isStarted()) {
				manager.stop();
			}else {
				manager.start();
			}
		}
		
	}

	public static BooleanProperty expertModeProperty() {
		return expertMode;
	}

	public static boolean isExpertMode() {
		return expertMode.get();
	}

	/**
	 * Binds both properties, so the node is hidden and left out of layout while expert mode is
	 * off. Because they are bound, those properties cannot be set directly afterwards.
	 */
	public static void bindExpertMode(javafx.scene.Node node) {
		node.visibleProperty().bind(expertModeProperty());
		node.managedProperty().bind(expertModeProperty());
	}

	
}
