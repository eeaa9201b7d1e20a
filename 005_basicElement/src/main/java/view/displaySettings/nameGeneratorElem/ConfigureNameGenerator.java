/*
 * Builds a file-name pattern from an ordered row of NameGeneratorView elements and shows a sample
 * name. Buttons grouped by category in addBtnGrid create element views and append them to
 * nameElemBox. Any change to that row rebuilds a NameGenerator from the children in order and
 * stores it in the generator property, which in turn redraws the preview. A context menu on each
 * element removes it again.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.NameGenerator;
import basicElement.displaySettings.NameGeneratorElement;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscMenuItem;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureNameGenerator extends VBox {
	/**
	 * Fixed sample metadata used only for the preview: channel 2, frame 10, position 5, slice 8,
	 * plus sample position and channel names.
	 */
	public static final JSONObject TAGS_EXAMPLE = new JSONObject(); 
	
	static {
		try {
			MMTags.setChannelIndex(TAGS_EXAMPLE, 2);
			MMTags.setFrameIndex(TAGS_EXAMPLE, 10);
			MMTags.setPositionIndex(TAGS_EXAMPLE, 5);
			MMTags.setSliceIndex(TAGS_EXAMPLE, 8);
			MMTags.setPositionName(TAGS_EXAMPLE, "MyPos");
			MMTags.setChannelName(TAGS_EXAMPLE, "MyChan");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	ContextMenu menu = new ContextMenu();
	Node nodeContextMenu;
	Text preview = new Text();
	/**
	 * Records which element opened the menu, so the remove item knows what to delete; consuming
	 * the event keeps it from travelling further.
	 */
	private EventHandler<? super ContextMenuEvent> contextMenuHandler = e->{
		Object source = e.getSource();
		if (source instanceof Node) {
			nodeContextMenu = (Node) source;
			menu.show((Node) source, e.getScreenX(), e.getScreenY());
		}
		e.consume();
	};
	private Pane nameElemBox = new FlowPane();
	private GridPane addBtnGrid = new GridPane();
	private Map<Integer,Pane> mapCategories = new HashMap<>();
	private ImageIndex previewParams = new ImageIndex();
	private ObjectProperty<NameGenerator> generator = new SimpleObjectProperty<>();
	private String fileExtension;

	public ConfigureNameGenerator(GeneratorAndCategory ...classes) {
		this();
		setGenerators(Arrays.asList(classes));
	}
	public ConfigureNameGenerator(List<GeneratorAndCategory> classes) {
		this();
		setGenerators(classes);
	}
	public ConfigureNameGenerator() {
		InscMenuItem removeNodeItem = new InscMenuItem(I18N.createStringBinding(626));
		
		this.getStyleClass().add("configureNameGenerator");
		// Removes the remembered element and detaches the handler; the removal fires the children
		// listener and so rebuilds the generator.
		removeNodeItem.setOnAction(e->{
			nameElemBox.getChildren().remove(nodeContextMenu);
			nodeContextMenu.removeEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
			});
		menu.getItems().add(removeNodeItem);
		nameElemBox.getChildren().addListener(new ListChangeListener<Node>() {
			@Override
			public void onChanged(Change<? extends Node> c) {
				updateGenerator();
			}
		});
		nameElemBox.getStyleClass().add("nameGeneratorContainer");
		nameElemBox.prefWidthProperty().bind(this.widthProperty());
		HBox previewBox = new HBox(new InscText(I18N.createStringBinding(592)), preview);
		previewBox.getStyleClass().add("previewBox");
		addBtnGrid.getStyleClass().add("addBtnGrid");
		this.getChildren().addAll(addBtnGrid, new NodeMouseReorganizer(nameElemBox,this), previewBox);
		// Sets an initial generator from the still-empty row, before any preview listener exists,
		// since only setGenerators, called after this() by the other two constructors, adds one.
		updateGenerator();
	}
	public void setPreviewParams(ImageIndex previewParams) {
		this.previewParams = previewParams;
		updateGenerator();
	}
	private void setGenerators(List<GeneratorAndCategory> classes) {
		addBtnGrid.getChildren().clear();
		for(GeneratorAndCategory classAndCat:classes) {
			StringBinding name = classAndCat.buttonName;
			Button btn = new InscButton(name);
			btn.getStyleClass().add("button-secondary");
			btn.getStyleClass().add("addNameGeneratorBtn");
			// Column index is the number of categories seen so far, e.g. categories A, B, A give A
			// column 0, B column 1, and the third button joins A's pane; a null category gets a
			// column with no title.
			Integer category = classAndCat.category;
			// one column per category: title on row 0, buttons on row 1
			if(!mapCategories.containsKey(category)) {
				FlowPane pane = new FlowPane();
				pane.getStyleClass().add("addBtnPane");
				if(category!=null) {
					Text text = new InscText(I18N.createStringBinding(category));
					GridPane.setHalignment(text, HPos.CENTER);
					addBtnGrid.add(text, mapCategories.size(), 0);
				}
				addBtnGrid.add(pane, mapCategories.size(), 1);
				mapCategories.put(category, pane);
			}
			mapCategories.get(category).getChildren().add(btn);
			// Each click builds a new view from the factory, links it to this editor and adds the
			// menu filter; appending it fires the children listener, which rebuilds the generator.
			// Factory exceptions are only printed.
			btn.setOnAction(e->{
				try {
					NameGeneratorView<?> newGenerator = classAndCat.viewFactory.get();
					newGenerator.setConfigureNameGenerator(this);
					newGenerator.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
					nameElemBox.getChildren().add(newGenerator);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			});
		}
		// Only instances built through setGenerators get this listener; with the no-argument
		// constructor the preview changes only through setFileExtension.
		generator.addListener((observable,oldValue,newValue)->{
			updatePreview();
		});
	}
	
	/**
	 * The sample name is the generator's output for previewParams and TAGS_EXAMPLE, with
	 * fileExtension appended unless it is null.
	 */
	private void updatePreview() {
		NameGenerator nameGenerator = generator.get();
		if(nameGenerator!=null)
			preview.setText(nameGenerator.generateName(previewParams, TAGS_EXAMPLE)+(fileExtension==null?"":fileExtension));
		else
			preview.textProperty().bind(I18N.createStringBinding(504));
	}
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
		updatePreview();
	}
	/**
	 * Only children that are NameGeneratorView contribute, in row order, so the order of the row
	 * is the order of the name parts.
	 */
	private NameGenerator createGenerator() {
		NameGenerator nameGenerator = new NameGenerator();
		for(Node node:nameElemBox.getChildren()) {
			if(node instanceof NameGeneratorView<?>) {
				nameGenerator.add(((NameGeneratorView<?>) node).getCtrl().getElem());
			}
		}
		return nameGenerator.clone();
	}
	void updateGenerator() {
		generator.set(createGenerator());
	}
	public NameGenerator getGenerator() {
		return generator.get();
	}
	public ObjectProperty<NameGenerator> getGeneratorProperty() {
		return generator;
	}
	/**
	 * Replaces the row with one view per element, each created by the element itself; the clear
	 * and every add fire the children listener, so the generator is rebuilt after each step.
	 */
	public void setNameGenerator(NameGenerator generator) {
		nameElemBox.getChildren().clear();
		for(NameGeneratorElement generatorElem:generator) {
			NameGeneratorView<?> generatorView = generatorElem.createView();
			generatorView.setConfigureNameGenerator(this);
			generatorView.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
			nameElemBox.getChildren().add(generatorView);
		}
	}

}
