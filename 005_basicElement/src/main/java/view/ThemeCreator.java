/*
 * Lays out a vertical theme editor: a title, fourteen labeled color-picker rows and a primary save
 * button. The pickers and the button are public fields, so other code reads the chosen colors and
 * attaches behavior through them. Only a style class is set on the button here.
 */
package view;

import basicElement.fxElement.MyColorPicker;

import com.galrolia.utils.fx.widgets.InscButton;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ThemeCreator extends VBox {
	
	public ColorPicker mainColor = new MyColorPicker();
	public ColorPicker mainBackground = new MyColorPicker();
	public ColorPicker mainDark = new MyColorPicker();
	public ColorPicker grey = new MyColorPicker();
	public ColorPicker mainLight = new MyColorPicker();
	public ColorPicker mainLightPlus = new MyColorPicker();
	public ColorPicker blueGreen = new MyColorPicker(); 
	public ColorPicker lightGreen = new MyColorPicker(); 
	public ColorPicker orange = new MyColorPicker(); 
	public ColorPicker lightOrange = new MyColorPicker();
	public ColorPicker darkOrange = new MyColorPicker();
	public ColorPicker darkPeach = new MyColorPicker();
	public ColorPicker lightGreyText = new MyColorPicker(); 
	/**
	 * The button text is a fixed string, unlike the localized labels elsewhere.
	 */
	public InscButton save = new InscButton("Save");
	public ColorPicker colorDeclinaison2 = new MyColorPicker();
	
	public ThemeCreator() {
		this.getStyleClass().add("themeCreator");
		Label title = new Label("Theme creator");
		title.getStyleClass().add("title");
		save.getStyleClass().add("button-primary");
		this.getChildren().add(title);
		// Row labels count in display order, not field declaration order: rows 10 and 11 show
		// darkOrange then lightOrange, though lightOrange is declared first. Each row pairs a
		// plain Label with its picker in an HBox. The last row holds colorDeclinaison2, which is
		// declared after the save button.
		this.getChildren().add(new HBox(new Label("Color 1 : "), this.mainColor));
		this.getChildren().add(new HBox(new Label("Color 2 : "), this.mainBackground));
		this.getChildren().add(new HBox(new Label("Color 3 : "), this.mainDark));
		this.getChildren().add(new HBox(new Label("Color 4 : "), this.grey));
		this.getChildren().add(new HBox(new Label("Color 5 : "), this.mainLight));
		this.getChildren().add(new HBox(new Label("Color 6 : "), this.mainLightPlus));
		this.getChildren().add(new HBox(new Label("Color 7 : "), this.blueGreen));
		this.getChildren().add(new HBox(new Label("Color 8 : "), this.lightGreen));
		this.getChildren().add(new HBox(new Label("Color 9 : "), this.orange));
		this.getChildren().add(new HBox(new Label("Color 10 : "), this.darkOrange));
		this.getChildren().add(new HBox(new Label("Color 11 : "), this.lightOrange));
		this.getChildren().add(new HBox(new Label("Color 12 : "), this.darkPeach));
		this.getChildren().add(new HBox(new Label("Color 13 : "), this.lightGreyText));
		this.getChildren().add(new HBox(new Label("Color 14 : "), this.colorDeclinaison2));
		this.getChildren().add(save);
	}



}
