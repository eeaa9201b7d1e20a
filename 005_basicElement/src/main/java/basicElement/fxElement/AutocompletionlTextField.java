/*
 * Text field that suggests values from an AutocompletionGroup in a context-menu popup. Each text
 * change removes the old text's count from the group, refreshes the popup filtered by the new
 * text, then counts the new text, so values typed in the field become suggestions. A mouse click
 * lists every entry. Choosing an item sets the text and hides the popup, and any focus change
 * hides it too.
 */
package basicElement.fxElement;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class AutocompletionlTextField extends TextField {
	private AutocompletionGroup entries;
	private ContextMenu entriesPopup;
	
	public AutocompletionlTextField() {
		this(new AutocompletionGroup());
	}

	public AutocompletionlTextField(AutocompletionGroup entries) {
		this.entries = entries;
		this.entriesPopup = new ContextMenu();
		this.entriesPopup.getStyleClass().add("autocompletionPopup");  
		this.entriesPopup.setOnCloseRequest(event -> event.consume());
		this.setOnMouseClicked(event -> this.displayPopup(true));
		this.setListener();
	}
	
	private void setListener() {
		this.textProperty().addListener((ChangeListener<String>) (obs, ov, nv) -> {
			this.entries.removeEntry(ov);
			// Runs between the remove and the add, so the new text is not yet counted by this
			// field while the popup is being filtered.
			this.displayPopup(false);
			this.entries.addEntry(nv);
		});
		this.focusedProperty().addListener((ChangeListener<Boolean>) (obs, ov, nv) -> {
			this.entriesPopup.hide();
		});
	}
	
	private void displayPopup(boolean displayAll) {
		if (this.getText() != null && this.entries != null) {
			// Listing all entries uses an empty filter, while the typed text is still passed on
			// for highlighting.
			List<String> filteredEntries = this.entries.getFilteredEntries(displayAll ? "" : this.getText());
			if (!filteredEntries.isEmpty()) {
				this.populatePopup(filteredEntries, this.getText());
				// Opens the popup only when it is not already showing and the field sits in a
				// window; otherwise only its items are replaced.
				if (!this.entriesPopup.isShowing() && this.getScene() != null && this.getScene().getWindow() != null){
					this.entriesPopup.show(this, Side.BOTTOM, 0, 0);
				}
			} else {
				this.entriesPopup.hide();
			}
		} else {
			this.entriesPopup.hide();
		}
	}
	
	private void populatePopup(List<String> searchResult, String searchReauest) {
		List<CustomMenuItem> menuItems = new LinkedList<CustomMenuItem>();  
		// At most the first 10 matches in alphabetical order are shown.
		int maxEntries = 10;  
		int count = Math.min(searchResult.size(), maxEntries);  
		for (int i = 0; i < count; i++) {  
			String result = searchResult.get(i);  
			Label entryLabel = new Label();  
			entryLabel.setGraphic(buildTextFlow(result, searchReauest));  
			entryLabel.setPrefHeight(10);  
			// false stops the menu hiding on click, so the action below hides it itself.
			CustomMenuItem item = new CustomMenuItem(entryLabel, false);  
			menuItems.add(item);  
			item.setOnAction(event -> {  
				// setText fires the text listener, which updates the group counts and refilters
				// the popup before it is hidden.
				this.setText(result);
				this.positionCaret(result.length());  
				entriesPopup.hide();  
			});  
		}        
		this.entriesPopup.getItems().clear();  
		this.entriesPopup.getItems().addAll(menuItems);  
	}
	
	public AutocompletionGroup getEntries() {
		return this.entries;
	}
	
	/**
	 * Highlights the first case-insensitive match of filter in text with the textFilter style. For
	 * example, "Sample" with filter "am" becomes "S", a highlighted "am" and "ple"; text without a
	 * match is returned as plain Text.
	 */
	public static Node buildTextFlow(String text, String filter) {  
		int filterIndex = text.toLowerCase().indexOf(filter.toLowerCase());  
		if (filterIndex == -1) {  return new Text(text);  
		} else {  
			Text textBefore = new Text(text.substring(0, filterIndex));  
			Text textAfter = new Text(text.substring(filterIndex + filter.length()));  
			Text textFilter = new Text(text.substring(filterIndex,  filterIndex + filter.length()));  
			textFilter.getStyleClass().add("textFilter");  
			return new TextFlow(textBefore, textFilter, textAfter);  
		}  
	}  
}
