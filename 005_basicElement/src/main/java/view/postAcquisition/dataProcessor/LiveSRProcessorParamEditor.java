/*
 * Edits the two LiveSR flags, online and force-2D, with one checkbox each. The values are
 * exchanged as a two-element Boolean[]. Both get and accept use the same index order.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.summary.MultiMdaSummary;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class LiveSRProcessorParamEditor implements DataProcessorParamEditor<Boolean[]>{
	
	private Text onlineText = createText("Online");
	/**
	 * Online starts checked and force-2D starts unchecked; accept(null) restores these same
	 * defaults.
	 */
	private CheckBox onlineCheckBox = createCheckBox(true);
	
	private Text force2DText = createText("Force 2D process");
	private CheckBox force2DCheckBox = createCheckBox(false);
	
	private GridPane root = new GridPane();
	
	@Override
	public void update(MultiMdaSummary summaries) {
		//Nothing to do there
	}

	@Override
	public Node getNode() {
		// Builds the layout only on the first call; later calls return the same populated pane.
		if(root.getChildren().isEmpty()) {
			VBox rootVbox = new VBox(8d); 
			rootVbox.getChildren().add(new HBox(12d, onlineText,onlineCheckBox));
			rootVbox.getChildren().add(new HBox(12d, force2DText,force2DCheckBox));
			root.getChildren().add(rootVbox);
		}
		return root;
	}
	
	@Override
	public Boolean[] get(){
		// Index 0 holds online and index 1 holds force-2D; accept reads them back in this order.
		Boolean[] resultTab = new Boolean[2];
		resultTab[0] = onlineCheckBox.isSelected();
		resultTab[1] = force2DCheckBox.isSelected();
		return resultTab;
	}
	
	public Class<Boolean[]> getParamClass() {
		return Boolean[].class;
	}

	@Override
	public void accept(Boolean[] t) {
		// A null array resets both boxes to their defaults, true and false.
		onlineCheckBox.setSelected(t==null?true:t[0]);
		force2DCheckBox.setSelected(t==null?false:t[1]);
	}
	
	private static Text createText(String content) {
		Text text = new Text(content);
		text.getStyleClass().add("paramLabel");
		return text;
	}
	
	private static CheckBox createCheckBox(boolean init) {
		CheckBox checkBox = new CheckBox();
		checkBox.getStyleClass().add("paramLabel");
		checkBox.setSelected(init);
		return checkBox;
	}

}
