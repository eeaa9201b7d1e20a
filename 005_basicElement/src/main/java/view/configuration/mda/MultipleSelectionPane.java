/*
 * Shows a count of selected items and an edit button that opens a modal list-selection window. A
 * tooltip lists the selected entries one per line. A listener keeps the selection view's reference
 * list equal to the backing items list. The selection view's target items are the selection, and
 * any change to them refreshes the count and the tooltip. A converter, when set, is used both for
 * the tooltip lines and for the labels in the selection view.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.pane.InscListSelectionView;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;
import com.galrolia.utils.fx.widgets.InscButton;

import java.util.Collection;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

public class MultipleSelectionPane<T> extends HBox {
	private Text text = new Text();
	private Tooltip tooltip = new Tooltip("");
	private ObservableList<T> items;
	private InscListSelectionView<T> listSelectionView;
	private StringConverter<T> converter;
	
	
	public MultipleSelectionPane() {
		this.items = FXCollections.observableArrayList();
		init();
	}

	public MultipleSelectionPane(ObservableList<T> items) {
		this.items = items;
		init();
	}
	
	private void init() {
		// Any change to items rebuilds the text and edit button. The reference list is refilled from
		// items on each change.
		this.items.addListener((ListChangeListener.Change<? extends T> c) -> {
			this.listSelectionView.getReferenceList().setAll(items);
			updateView();
		});
		// The reference list is first filled with a copy of the current items; the listener above
		// refills it after each change.
		this.listSelectionView = new InscListSelectionView<>(); 
		this.listSelectionView.setSourceTitle("Source Title");
		this.listSelectionView.setTargetTitle("Target Title");
		this.listSelectionView.getReferenceList().addAll(items);
		
		// Passing null also calls updateTooltip, so the tooltip starts from the current target
		// items without a converter.
		setConverter(null);
		Tooltip.install(this, tooltip);
		this.listSelectionView.getTargetItems().addListener((ListChangeListener.Change<? extends T> c) -> {
			updateText();
			updateTooltip();
		});
		updateText();
		updateTooltip();
		updateView();
		
		getStyleClass().add("multipleSelectionPane");
	}
	
	/**
	 * Joins the entries with newlines, with no trailing newline; for example, A and B give "A\nB".
	 * toString is used when no converter is set.
	 */
	private void updateTooltip() {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for(T t : this.listSelectionView.getTargetItems()) {
			if(!first) {
				builder.append("\n");
			}
			if(converter == null) {
				builder.append(t.toString());
			}else {
				builder.append(converter.toString(t));
			}
			first = false;
		}
		this.tooltip.setText(builder.toString());
	}

	private void updateText() {
		// For example, three target items give "3 selected".
		this.text.setText(listSelectionView.getTargetItems().size() + " selected");
	}
	
	/**
	 * Builds a new edit button on each call and replaces both children, so the previous button and
	 * its handler are dropped.
	 */
	private void updateView() {
		Button editBtn = new InscButton(I18N.createStringBinding(264));
		editBtn.getStyleClass().add("button-secondary");
		editBtn.setOnAction(e-> {
			// A new stage is made on each click and owned by the button's window, so WINDOW_MODAL
			// blocks only that window.
			Stage stage = new Stage();
			stage.initStyle(StageStyle.TRANSPARENT);
			stage.initModality(Modality.WINDOW_MODAL);
			stage.getIcons().add(ResourcesImages.LOGO);

			this.listSelectionView.getStyleClass().add("modalRoot");
			UndecoratorRoot undecorator = new UndecoratorRoot(this.listSelectionView);
			stage.initOwner(editBtn.getScene().getWindow());
			Scene scene = new Scene(undecorator);
			scene.getStylesheets().add(CSSConstants.MAIN_CSS);

			scene.setFill(Color.TRANSPARENT);
			undecorator.setUtility(true);

			stage.setScene(scene);
			// The size is set after show and the stage is then centred with that size.
			stage.show();
			stage.setWidth(930d);
			stage.setHeight(660d);
			stage.centerOnScreen();
		});
		getChildren().setAll(this.text, editBtn);
	}

	/**
	 * Replaces the whole selection with the given collection.
	 */
	public void setCheckedItems(Collection<T> selected) {
		this.listSelectionView.getTargetList().setAll(selected);
	}
	
	public List<T> getCheckedItems(){
		return this.listSelectionView.getTargetItems();
	}

	/**
	 * A non-null converter is wrapped into a function that yields a string property per item. The
	 * tooltip is rebuilt at once so it uses the new labels.
	 */
	public void setConverter(StringConverter<T> converter) {
		this.converter = converter;
		if(converter == null) {
			this.listSelectionView.setConverter(null);
		}else {
			this.listSelectionView.setConverter(id -> new SimpleStringProperty(converter.toString(id)));
		}
		updateTooltip();
	}
}
