/*
 * Shows text messages behind a warning icon that displays their count and toggles the list when
 * clicked. The whole box is visible only while at least one message exists.
 */
package view;

import basicElement.fxElement.IconAndCount;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;

import utils.Utilities;

public class GlobalInfo extends HBox {
	/**
	 * Ids start at Integer.MIN_VALUE, rise by one per message and are never reset, so ids issued
	 * after removeAllMessages still differ from earlier ones.
	 */
	int curId = Integer.MIN_VALUE;
	Map<Integer, Text> map = new HashMap<>();
	VBox messageList = new VBox();
	public GlobalInfo() {
		getStyleClass().add("globalInfo");
		IconAndCount warningIcon = new IconAndCount(Ionicons.ION_ALERT_CIRCLED, e -> {
			messageList.setVisible(!messageList.isVisible());
		});
		messageList.getStyleClass().add("messageList");
		messageList.setVisible(false);
		
		// Empty areas of the box and of the spacer don't catch clicks, so content behind them
		// stays clickable.
		setPickOnBounds(false);
		Pane hSpacer = Utilities.generateHSpacer();
		hSpacer.setPickOnBounds(false);
		getChildren().addAll(messageList, hSpacer, warningIcon);
		
		visibleProperty().bind(Bindings.isNotEmpty(messageList.getChildren()));
		warningIcon.countproperty().bind(Bindings.size(messageList.getChildren()));
	}
	public void removeMessage(Integer id) {
		// Unknown or already removed ids are ignored.
		if(map.containsKey(id)) {
			Text remove = map.remove(id);
			messageList.getChildren().remove(remove);
		}
	}
	public Integer addMessage(String string) {
		Text text = new Text(string);
		text.getStyleClass().add("globalInfoMessage");
		messageList.getChildren().add(text);
		map.put(curId, text);
		return curId++;
	}
	public void removeAllMessages() {
		messageList.getChildren().clear();
		map.clear();
	}
}
