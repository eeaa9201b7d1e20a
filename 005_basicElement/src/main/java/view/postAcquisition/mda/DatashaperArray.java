/*
 * Lays out an image-array view that shows either a header above a paginated content area or, in
 * their place, a circular progress indicator. Controls are public so outside code can wire and
 * fill them; displayContent and displayProgress swap the children, and setProgress updates the
 * indicator even while it is hidden.
 */
package view.postAcquisition.mda;

import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class DatashaperArray extends VBox {
	
	 public InscButton exportOrignal = new InscButton(I18N.createStringBinding(747));
	 public InscButton video = new InscButton(I18N.createStringBinding(873));
	 public Label caption = new InscLabel(I18N.createStringBinding(840));
	 public Label imageNumber = new Label();
	 public Label pageCount = new Label();
	 public Pagination pagination = new Pagination();
	 public ScrollBar scrollBar = new ScrollBar();
	 public CircularProgressBar progress = new CircularProgressBarBkgd();
	 
	 private HBox header;
	 private VBox content;
	 public DatashaperArray() {
		 exportOrignal.setName("exportHyperStack");
		 getStyleClass().add("datashaperArrayRoot");
		 scrollBar.setVisibleAmount(0.5);
		 // The two growing spacers push pageCount into the middle, between the caption group and
		 // the buttons.
		 Pane spacer1 = new Pane();
		 HBox.setHgrow(spacer1, Priority.ALWAYS);
		 Pane spacer2 = new Pane();
		 HBox.setHgrow(spacer2, Priority.ALWAYS);
		 VBox.setVgrow(pagination, Priority.ALWAYS);
		 // Zero minimum and preferred heights let the pagination shrink and take only the space
		 // Vgrow gives it.
		 pagination.setMinHeight(0);
		 pagination.setPrefHeight(0);
		 content = new VBox(pagination, scrollBar);
		 VBox.setVgrow(content, Priority.ALWAYS);
		 HBox btnVideoExport = new HBox(new InscText(I18N.createStringBinding(288)), video, exportOrignal);
		 btnVideoExport.setId("videoAndExport");
		 header = new HBox(caption, imageNumber, spacer1, pageCount, spacer2, btnVideoExport);
		 header.getStyleClass().add("datashaperArrayHeader");
		 displayContent();
		 video.getStyleClass().add("button-secondary");
		 exportOrignal.getStyleClass().add("button-secondary");
	 }
	 public void setProgress(double value) {
		 getProgressBar().setProgress(value);
	 }
	 /**
	  * Recreates the indicator if the public field has been set to null, so callers always get
	  * one.
	  */
	 private CircularProgressBar getProgressBar() {
		 if(progress==null) {
			 progress = new CircularProgressBarBkgd();
		 }
		 return progress;
	 }
	 public void displayContent() {
		 // Resets the children only when the header or the content is missing, so repeated calls
		 // keep the current nodes.
		 if(!getChildren().contains(header)||!getChildren().contains(content))
			 getChildren().setAll(header, content);
	 }
	 public void displayProgress() {
		 // Replaces the header and content with the progress indicator alone.
		 if(!getChildren().contains(getProgressBar()))
			 getChildren().setAll(getProgressBar());
	 }
}
