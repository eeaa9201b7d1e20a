/*
 * Builds the application's single tab bar and the content area beneath it. The top row holds a
 * settings button, an MDA button group (with two sub-tab buttons only when complex acquisition is
 * available), a results button whose graphic embeds a result selector and a description, a spacer
 * and an editable project title. Pressing a button highlights it through the "active" pseudo-class
 * and calls setTab. setTab places the chosen TabSelecterElement's left region (wrapped in a
 * DetachableNode) and right region into the center SplitPane. The settings and MDA buttons show
 * the loading element instead until loading has ended. Each element keeps its own divider
 * position, which setTab saves from the outgoing tab and restores for the incoming one.
 * Result-selector events are forwarded to the TabSelecterCtrl given by setCtrl.
 */
package view;

import basicElement.device.AllDevices;
import basicElement.fxElement.DetachableNode;
import basicElement.project.CurrentProject;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.FilteredTextField;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTooltip;

import controller.LoadingAcquisitionCtrl;
import controller.TabSelecterCtrl;
import controller.postAcquisition.AcquisitionResultsCtrl;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;

import main.application.FeaturesManager;
import main.application.MainWindow;

import utils.TextUtils;
import utils.Utilities;

import view.configuration.camera.CameraPane;
import view.configuration.settings.Settings;

/**
 * This class is a border pane that contains the tabs of the application. The
 * center is a split pane that contains the left node of the tab (detachable)
 * and the right node of the tab. The top contains the tab selector and the
 * project name.
 */
public class TabSelecter extends BorderPane {
	/**
	 * Style class for the three main tab buttons; SUB_TAB_CHOOSER below marks the two MDA sub-tab
	 * buttons so CSS can style the two levels apart.
	 */
	private static final String TAB_CHOOSER = "tabChooser";
	private static final String SUB_TAB_CHOOSER = "subTabChooser";
	/**
	 * Toggled on and off by setSelectedTab so the stylesheet can highlight the selected tab and
	 * sub-tab.
	 */
	private static final PseudoClass ACTIVE_PSEUDO_CLASS = PseudoClass.getPseudoClass("active");
	
	// SINGLETON PATTERN
	private static TabSelecter obj = null;
	/**
	 * Creates the instance on first call. Because the constructor stores itself in obj before
	 * building anything, a get() made during construction returns that same partly built instance
	 * instead of constructing another.
	 */
	public static synchronized TabSelecter get() {
		if (obj == null)
			obj = new TabSelecter();
		return obj;
	}
	
	// Top elements and reference
	private InscButton settingTabBtn = new InscButton(I18N.createStringBinding(165));
	private GridPane mdaTabBtns = new GridPane();
	private InscButton simpleMdaBtn = new InscButton(I18N.createStringBinding(446));
	private InscButton veltaLioBtn = new InscButton(I18N.createStringBinding(220));
	private InscButton mdaTabBtn = new InscButton(I18N.createStringBinding(25));
	/**
	 * Picks the MDA sub-view that showMda opens: false means the classic view, true the complex
	 * one; changed only by selectMdaClassic and selectComplexAcquisition.
	 */
	private boolean veltaLioUsed = false;
	private InscButton datashaperTabBtn = new InscButton();
	private TextField title = new FilteredTextField(Utilities.INVALID_FILE_CHARACTERS, true);
	private Text acqDescription = new Text();
	private InscButton openInExplorer = new InscButton(I18N.createStringBinding(535));
	
	/**
	 * Buttons currently marked active; setSelectedTab clears them before marking new ones.
	 * subTabSelected stays null when the tab has no sub-tab.
	 */
	Button tabSelected;
	Button subTabSelected;
	/**
	 * Holds at most detachableNode (left) and rightNodeContainer (right); setTab adds or removes
	 * each depending on whether the current tab supplies that side.
	 */
	SplitPane center = new SplitPane();
	HBox titleBox = new HBox(new InscLabel(I18N.createStringBinding(598)), title, openInExplorer);
	HBox spacer = new HBox();
	
	public HBox top = new HBox();
	private LoadingAcquisition loadingAcq;
	CameraPane cameraPane;
	private ConfigurationTab configTab;
	private MdaTab mdaTab;
	private AcquisitionResultSelector resultSelector;
	private Popup nameProjectPopup;
	
	Pane rightNodeContainer = new Pane();
	Pane leftNodeContainer = new Pane();
	DetachableNode detachableNode = new DetachableNode(leftNodeContainer, "CameraPane", MainWindow.getStage());

	/**
	 * Element currently in the center; null until the first setTab call.
	 */
	private TabSelecterElement curTab;
	
	/**
	 * Dereferenced by the result-selector listeners and the reload button, so it must be set
	 * before those fire.
	 */
	private TabSelecterCtrl ctrl;
	
	private TabSelecter() {
		obj = this;
		
		// One CameraPane is shared by the MDA tab and the configuration tab.
		this.configTab = new ConfigurationTab();
		this.cameraPane = new CameraPane();
		this.mdaTab = new MdaTab(this.cameraPane);
		this.configTab.setCameraPane(this.cameraPane);
		
		getStyleClass().add("tabSelecter");
		this.leftNodeContainer.getStyleClass().add("leftNode");
		this.rightNodeContainer.getStyleClass().add("rightNode");
		
		// The id depends on whether AllDevices.getFlim() returns null, letting stylesheets target
		// the field differently.
		if (AllDevices.getFlim() == null) {
			title.setId("mdaTitleField");
		} else {
			title.setId("flimTitleField");
		}

		// Keeps the field exactly as wide as its text: measured text width plus left and right
		// padding plus 10, e.g. 120 + 5 + 5 + 10 = 140.
		title.textProperty().addListener((obs, ov, nv) -> {
			title.setPrefWidth(TextUtils.computeTextWidth(title.getFont(), title.getText(), 0) +
					title.getPadding().getLeft() + title.getPadding().getRight() + 10);
		});
		
		// Both tabs share one divider position, so moving the divider in one also moves it in the
		// other.
		this.configTab.separatorPositionProperty().bindBidirectional(this.mdaTab.separatorPositionProperty());
		
		this.mdaTabBtn.wrapTextProperty().setValue(true);
		this.mdaTabBtn.setAlignment(Pos.CENTER);
		
		title.getStyleClass().add("titleField");
		
		this.settingTabBtn.getStyleClass().add(TAB_CHOOSER);
		this.mdaTabBtn.getStyleClass().add(TAB_CHOOSER);
		this.datashaperTabBtn.getStyleClass().add(TAB_CHOOSER);
		this.datashaperTabBtn.setContentDisplay(ContentDisplay.RIGHT);
		
		// For each listed acquisition the selector receives a reload button; pressing it imports
		// that acquisition's summary as MDA parameters through the controller and closes the
		// selector popup.
		this.resultSelector = new AcquisitionResultSelector((selector, acq) -> {
			Button reloadParameterBtn = new InscButton(I18N.createStringBinding(621));
			reloadParameterBtn.getStyleClass().add("button-secondary");
			reloadParameterBtn.setTooltip(new InscTooltip(I18N.createStringBinding(623)));
			reloadParameterBtn.setOnAction(e -> {
				this.ctrl.importMdaParameter(acq.getSummary());
				selector.hidePopup();
			});
			return reloadParameterBtn;
		});
		resultSelector.currentResultCtrlProperty().addListener((obs, ov, nv) -> this.ctrl.onSelectedResultViewChanged());
		resultSelector.getResultCtrlList().addListener((ListChangeListener.Change<? extends AcquisitionResultsCtrl> c) -> this.ctrl.onResultViewListChanged());
		
		Text resultTitle = new InscText(I18N.createStringBinding(877));
		resultTitle.getStyleClass().add("title");
		
		HBox datashaperTabBtnContentTitle = new HBox(resultTitle, resultSelector);
		VBox datashaperTabBtnContent = new VBox(datashaperTabBtnContentTitle, this.acqDescription);
		datashaperTabBtnContent.getStyleClass().add("datashaperTabBtnContent");
		datashaperTabBtnContentTitle.getStyleClass().add("datashaperTabBtnContent");
		this.acqDescription.setWrappingWidth(200);
		this.acqDescription.getStyleClass().add("acqDescription");
		this.datashaperTabBtn.setGraphic(datashaperTabBtnContent);
		
		this.titleBox.getStyleClass().add("titleBox");
		this.openInExplorer.getStyleClass().add("button-secondary");
		// Binding managed as well as visible means the button takes no space in the title box
		// while the default project is open.
		this.openInExplorer.visibleProperty().bind(CurrentProject.isDefaultProjectProperty().not());
		this.openInExplorer.managedProperty().bind(CurrentProject.isDefaultProjectProperty().not());
		this.openInExplorer.setOnAction(e -> Utilities.openInExplorer(CurrentProject.getProjectDir()));
		
		HBox.setHgrow(spacer, Priority.ALWAYS);
		
		simpleMdaBtn.getStyleClass().add(SUB_TAB_CHOOSER);
		veltaLioBtn.getStyleClass().add(SUB_TAB_CHOOSER);
		// The main MDA button spans both columns of row 0, and the sub-tab buttons sit under it,
		// one per column. Without sub-tabs the main button instead takes the full top height.
		mdaTabBtns.add(mdaTabBtn, 0, 0, 2, 1);
		if(FeaturesManager.get().isComplexAcquisitionAvailable()) {
			mdaTabBtns.add(simpleMdaBtn, 0, 1);
			mdaTabBtns.add(veltaLioBtn, 1, 1);
		}
		else {
			mdaTabBtn.prefHeightProperty().bind(this.top.heightProperty());
		}
		settingTabBtn.prefHeightProperty().bind(this.top.heightProperty());
		datashaperTabBtn.prefHeightProperty().bind(this.top.heightProperty());
		this.top.getStyleClass().add("tab-selecter-top");
		this.top.getChildren().addAll(settingTabBtn, mdaTabBtns, datashaperTabBtn, spacer, titleBox);
		
		// Managed follows visible, so hidden groups leave no gap in the top row.
		mdaTabBtns.managedProperty().bind(mdaTabBtns.visibleProperty());
		datashaperTabBtn.managedProperty().bind(datashaperTabBtn.visibleProperty());
		
		// Starts with only the settings tab shown; addMda and addDatashaper reveal the others.
		resetTop();
		setTop(this.top);

		bindHeight(this.configTab);
		bindHeight(this.mdaTab);
		
		// Drag and click events are consumed here so they stop at this pane instead of reaching
		// its parents.
		setOnMouseDragged(e -> {
			e.consume();
		});
		
		setOnMouseClicked(e -> e.consume());
		
		// Project popup

		this.nameProjectPopup = new Popup();
		TextField titlePopupPane = new FilteredTextField(Utilities.INVALID_FILE_CHARACTERS, true);
		Button closePopupBtn = new InscButton(I18N.createStringBinding(526));
		closePopupBtn.setOnAction(e -> nameProjectPopup.hide());
		closePopupBtn.getStyleClass().add("button-primary");
		HBox popupRoot = new HBox(
				new InscText(I18N.createStringBinding(598)),
				titlePopupPane,
				closePopupBtn
		);
		popupRoot.getStyleClass().add("projectNamePopupRoot");
		// The popup field and the top title field edit the same text through a bidirectional
		// binding.
		titlePopupPane.textProperty().bindBidirectional(title.textProperty());
		
		StackPane shadowPane = new StackPane(popupRoot);
		shadowPane.getStyleClass().add("shadowPane");

		nameProjectPopup.getContent().add(shadowPane);
		
		// Add action
		settingTabBtn.setOnAction(e -> showSettings());
		mdaTabBtn.setOnAction(e -> showMda());
		// The mode is recorded first so that showMda highlights the matching sub-tab and opens the
		// matching view.
		simpleMdaBtn.setOnAction(e -> {
			selectMdaClassic();
			showMda();
		});
		veltaLioBtn.setOnAction(e -> {
			selectComplexAcquisition();
			showMda();
		});
		datashaperTabBtn.setOnAction(e -> showResults());
	
		// center
		setCenter(center);
		
		// On detach, the current divider is saved into curTab; on reattach, it is restored. Both
		// callbacks assume a tab has already been set.
		detachableNode.setOnWindowOpenned(() -> curTab.setSeparatorPosition(center.getDividerPositions()[0]));
		detachableNode.setOnWindowClosed(() -> center.setDividerPositions(curTab.getSeparatorPosition()));
	}
	
	public void selectMdaClassic() {
		this.veltaLioUsed = false;
	}
	
	public void selectComplexAcquisition() {
		this.veltaLioUsed = true;
	}
	
	/**
	 * Set the tab selector to show the results tab.
	 */
	public void showResults() {
		// No sub-tab. If the selector has no current view, setTab(null) unbinds the old tab's
		// nodes but leaves them in the center.
		setSelectedTab(datashaperTabBtn, null);
		setTab(resultSelector.getCurrentResultView());
	}
	
	/**
	 * Set the tab selector to show the mda tab.
	 */
	public void showMda() {
		// A sub-tab is highlighted only when complex acquisition is available. For example, with
		// it available and veltaLioUsed true, veltaLioBtn is marked and the complex view is shown.
		Button subTab;
		if(FeaturesManager.get().isComplexAcquisitionAvailable()) {
			if(this.veltaLioUsed) {
				subTab = veltaLioBtn;
			}
			else {
				subTab = simpleMdaBtn;
			}
		}
		else {
			subTab = null;
		}
		setSelectedTab(mdaTabBtn, subTab);
		if (LoadingAcquisitionCtrl.getLoadingEnded().get()) {
			if(this.veltaLioUsed) {
				mdaTab.getMultiMdaView().showComplexAcquisition();
			}
			else {
				mdaTab.getMultiMdaView().showClassicMda();
			}
			setTab(this.mdaTab);
		} else {
			setTab(this.loadingAcq);
		}
	}

	/**
	 * Set the tab selector to show the settings tab.
	 */
	public void showSettings() {
		setSelectedTab(settingTabBtn, null);
		if (LoadingAcquisitionCtrl.getLoadingEnded().get()) {
			setTab(this.configTab);
		} else {
			setTab(this.loadingAcq);
		}
	}
	
	public Settings getSettings() {
		return this.configTab.settings;
	}
	
	/**
	 * Set the tab selected to be the given tab and sub tab.
	 */
	private void setSelectedTab(Button tab, Button subTab) {
		// Previous marks are cleared first so that only one tab and one sub-tab are ever active.
		// tab must not be null.
		if (tabSelected != null) {
			tabSelected.pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, false);
		}
		if (subTabSelected != null) {
			subTabSelected.pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, false);
		}
		tab.pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, true);
		if (subTab != null) {
			subTab.pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, true);
		}
		this.tabSelected = tab;
		this.subTabSelected = subTab;
	}
	
	/**
	 * Set the given pane height to be the height of the tab selector minus the
	 * height of the top.
	 */
	public void bindHeight(TabSelecterElement pane) {
		// The pane's height tracks the space left under the top row, e.g. 800 − 60 = 740.
		pane.heightProperty().bind(heightProperty().subtract(this.top.heightProperty()));
	}
	
	/**
	 * Add the mda tab
	 */
	public void addMda() {
		this.mdaTabBtns.setVisible(true);
	}
	
	/**
	 * Add the datashaper tab
	 */
	public void addDatashaper() {
		// The results tab is never revealed without the MDA group.
		addMda();
		this.datashaperTabBtn.setVisible(true);
	}
	
	public void resetTop() {
		mdaTabBtns.setVisible(false);
		datashaperTabBtn.setVisible(false);
	}
	
	/**
	 * Set the center of the tab selector to be the given tab.
	 */
	public void setTab(TabSelecterElement tab) {
		// The outgoing tab's divider is saved even when the same tab is reselected. The length
		// check skips this when the split pane has fewer than two items and so no divider.
		if (curTab != null && this.center.getDividerPositions().length > 0) {
			curTab.setSeparatorPosition(this.center.getDividerPositions()[0]);
		}
		// Reselecting the current tab therefore only saves its divider.
		if (curTab != tab) {
			if (curTab != null) {
				// The outgoing nodes are unbound so they no longer follow this selector's
				// container sizes once they are replaced.
				Region leftNode = curTab.getLeftNode();
				if (leftNode != null) {
					leftNode.prefWidthProperty().unbind();
					leftNode.prefHeightProperty().unbind();
					leftNode.minWidthProperty().unbind();
					leftNode.minHeightProperty().unbind();
					leftNode.maxWidthProperty().unbind();
					leftNode.maxHeightProperty().unbind();
				}
				Region rightNode = curTab.getRightNode();
				if (rightNode != null) {
					rightNode.prefWidthProperty().unbind();
					rightNode.prefHeightProperty().unbind();
					rightNode.minWidthProperty().unbind();
					rightNode.minHeightProperty().unbind();
					rightNode.maxWidthProperty().unbind();
					rightNode.maxHeightProperty().unbind();
				}
			}
			curTab = tab;
			if (tab != null) {
				Region leftNode = tab.getLeftNode();
				if (leftNode != null) {
					// setAll replaces any previous left node. The six bindings force the node to
					// exactly the container's size. Inserting at index 0 keeps the left pane
					// first.
					leftNodeContainer.getChildren().setAll(leftNode);
					leftNode.prefWidthProperty().bind(leftNodeContainer.widthProperty());
					leftNode.prefHeightProperty().bind(leftNodeContainer.heightProperty());
					leftNode.minWidthProperty().bind(leftNodeContainer.widthProperty());
					leftNode.minHeightProperty().bind(leftNodeContainer.heightProperty());
					leftNode.maxWidthProperty().bind(leftNodeContainer.widthProperty());
					leftNode.maxHeightProperty().bind(leftNodeContainer.heightProperty());
					if(!center.getItems().contains(detachableNode)) {
						center.getItems().add(0, detachableNode);
					}
				} else {
					// With no left node, only the right pane remains in the split pane.
					center.getItems().remove(detachableNode);
				}

				Region rightNode = tab.getRightNode();
				if (rightNode != null) {
					rightNode.prefWidthProperty().bind(rightNodeContainer.widthProperty());
					rightNode.prefHeightProperty().bind(rightNodeContainer.heightProperty());
					rightNode.minWidthProperty().bind(rightNodeContainer.widthProperty());
					rightNode.minHeightProperty().bind(rightNodeContainer.heightProperty());
					rightNode.maxWidthProperty().bind(rightNodeContainer.widthProperty());
					rightNode.maxHeightProperty().bind(rightNodeContainer.heightProperty());
					rightNodeContainer.getChildren().setAll(rightNode);
					if(!center.getItems().contains(rightNodeContainer)) {
						// Appended after the left pane, so it always sits on the right.
						center.getItems().add(rightNodeContainer);
					}
				} else {
					center.getItems().remove(rightNodeContainer);
				}
				// Restores the incoming tab's own stored divider position.
				this.center.setDividerPositions(tab.getSeparatorPosition());
			}
		}
	}

	/**
	 * Show the popup where the user set the name of the project.
	 */
	public void showProjectNamePopup( ) {
		this.nameProjectPopup.show(MainWindow.getStage());
	}

	/**
	 * Reapplies the current tab's stored divider, for example after its value changed through the
	 * shared binding.
	 */
	public void refreshSeparatorPosition() {
		if(curTab != null) {
			this.center.setDividerPositions(curTab.getSeparatorPosition());
		}
	}
	
	public LoadingAcquisition getLoadingAcq() {
		return this.loadingAcq;
	}
	
	public void setLoadingAcq(LoadingAcquisition loadingAcq) {
		// The previous loading element is unbound before it is replaced; the new one gets the same
		// height binding as bindHeight.
		if(this.loadingAcq != null) {
			this.loadingAcq.heightProperty().unbind();
		}
		this.loadingAcq = loadingAcq;
		if(this.loadingAcq != null) {
			this.loadingAcq.heightProperty().bind(heightProperty().subtract(this.top.heightProperty()));
		}
	}
	
	/**
	 * Set the title TextField.
	 */
	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	/**
	 * Get the current title TextField string value.
	 */
	public String getTitle() {
		return this.title.getText();
	}
	
	/**
	 * Disables the settings and MDA buttons together and switches both labels to alternative
	 * localized strings. Re-enabling restores the labels set at construction.
	 */
	public void disableSettingsAndMda(boolean isDisable) {
		this.settingTabBtn.setDisable(isDisable);
		this.mdaTabBtns.setDisable(isDisable);

		if (isDisable) {
			this.mdaTabBtn.textProperty().bind(I18N.createStringBinding(26));
			this.settingTabBtn.textProperty().bind(I18N.createStringBinding(166));
		} else {
			this.mdaTabBtn.textProperty().bind(I18N.createStringBinding(25));
			this.settingTabBtn.textProperty().bind(I18N.createStringBinding(165));
		}
	}
	
	public boolean isDatashaperTabVisible() {
		// True only if the button is both in the top row and visible, which addDatashaper sets and
		// resetTop clears.
		return this.top.getChildren().contains(this.datashaperTabBtn) && this.datashaperTabBtn.isVisible();
	}
	
	public boolean isMdaTabVisible() {
		return this.top.getChildren().contains(this.mdaTabBtns) && this.mdaTabBtns.isVisible();
	}
	
	public ConfigurationTab getConfigTab() {
		return this.configTab;
	}
	
	public MdaTab getMdaTab() {
		return this.mdaTab;
	}
	
	public CameraPane getCameraPane() {
		return this.cameraPane;
	}
	
	public boolean isResultTabSelected() {
		// Compared by identity with the button last passed to setSelectedTab.
		return this.tabSelected == this.datashaperTabBtn;
	}
	
	public void setAcquisitionDescription(String name) {
		this.acqDescription.setText(name);
	}

	/**
	 * Returns the live property, so callers can listen to or change the selection directly.
	 */
	public ObjectProperty<AcquisitionResultsCtrl> getSelectedResult() {
		return this.resultSelector.currentResultCtrlProperty();
	}

	public ObservableList<AcquisitionResultsCtrl> getResultList() {
		return this.resultSelector.getResultCtrlList();
	}
	
	public void setCtrl(TabSelecterCtrl ctrl) {
		this.ctrl = ctrl;
	}
}
