/*
 * Settings panel with two memory limits: the JVM heap and the JavaFX video memory read from the
 * "prism.maxvram" system property. Each limit has its own spinner in gigabytes and its own save
 * button. Each button writes through JvmOptionsModifier, shows a confirmation pop-up, and routes
 * any exception to DisplayError.
 */
package view.displaySettings;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.jvm.options.JvmOptionsModifier;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.MainWindow;

import utils.Utilities;

public class MemorySettings extends DisplaySettingsElem
{	
	private static final String NAME = I18N.get(448);
	/**
	 * 2^30 bytes, used to express Runtime.maxMemory() in binary gigabytes.
	 */
	private static final long GB = 1073741824L;
		
	public MemorySettings() 
	{
		super();
		GridPane grid = new GridPane();
		grid.getStyleClass().add("paramGrid");
		
		// Range 4 to 10000, step 4. The start value is the current max heap, so 8589934592 bytes
		// shows as 8.0.
		final SpinnerDouble memoryMbField = new SpinnerDouble(4, 10000, Runtime.getRuntime().maxMemory() / (double)GB, 4);
		
		grid.add(new InscText(I18N.createStringBinding(443)), 0, 0);
		grid.add(memoryMbField, 1, 0);
		grid.add(new InscText(I18N.createStringBinding(17)), 2, 0);
		
		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction(event ->
		{
			try 
			{
				// Multiplies by 1024, so the binary gigabytes go out as 1024-based megabytes; 8
				// becomes 8192.
				JvmOptionsModifier.setMemory((long)(memoryMbField.getValue() * 1024));
				MainWindow.displayPopUp(I18N.get(444));
			}
			catch (Exception e)
			{
				DisplayError.display(null, e);
			}
		});
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);
		
		final Label videoMemoryLabel = new InscLabel(I18N.createStringBinding(874));
		videoMemoryLabel.getStyleClass().add("title");
		GridPane gridVM = new GridPane();
		gridVM.getStyleClass().add("paramGrid");
		
		// Split prism.maxvram into number and unit, then show it in GB
		String maxVram = System.getProperties().getProperty("prism.maxvram");
		final SpinnerDouble memoryMbFieldVM;
		if (maxVram != null) {
			// The unit is whatever is left after removing digits and dots, and the value is what
			// is left after removing everything else, so "512m" gives unit "m" and value 512.
			String unit = maxVram.replaceAll("[\\d.]", "");
			double value = Double.parseDouble(maxVram.replaceAll("[^\\d.]", ""));
			// The ratio scales the value to megabytes, and the later division by 1000 gives
			// decimal gigabytes: "2g" becomes 2 × 1000 / 1000 = 2.0. An unrecognised or empty unit
			// keeps the ratio at 1, so the number is read as megabytes.
			double unitRatio = 1;
			if ((unit.toLowerCase()).contains("k")) {
				unitRatio = 0.001;
			} else if ((unit.toLowerCase()).contains("m")) {
				unitRatio = 1;
			} else if ((unit.toLowerCase()).contains("g")) {
				unitRatio = 1000.;
			} else if ((unit.toLowerCase()).contains("t")) {
				unitRatio = 1000000.;
			} else {
				System.out.println("MemorySettings: The unit of prism.maxvram is not recognized.");
			}
			memoryMbFieldVM = new SpinnerDouble(0.512, 10000, value * unitRatio / 1000., 0.256);
		} else {
			// Without the property, the spinner starts at its 0.512 minimum.
			memoryMbFieldVM = new SpinnerDouble(0.512, 10000, 0.512, 0.256);
		}
		
		gridVM.add(new InscText(I18N.createStringBinding(443)), 0, 0);
		gridVM.add(memoryMbFieldVM, 1, 0);
		gridVM.add(new InscText(I18N.createStringBinding(17)), 2, 0);
		
		Button saveBtnVM = new InscButton(I18N.createStringBinding(651));
		saveBtnVM.getStyleClass().add("button-primary");
		saveBtnVM.setOnAction(event ->
		{
			try 
			{
				// Multiplies by 1000, not 1024, which matches the decimal conversion used for
				// display; 2.0 is sent as 2000.
				JvmOptionsModifier.setVideoMemory((long)(memoryMbFieldVM.getValue() * 1000));
				MainWindow.displayPopUp(I18N.get(445));
			}
			catch (Exception e)
			{
				DisplayError.display(null, e);
			}
		});
		HBox saveBtnBoxVM = new HBox(saveBtnVM);
		saveBtnBoxVM.setAlignment(Pos.CENTER_RIGHT);
		
		// Children are stacked top to bottom, each group followed by a spacer and then its own
		// save button.
		VBox root = new VBox(20, grid, Utilities.generateVSpacer(), saveBtnBox, videoMemoryLabel, gridVM, Utilities.generateVSpacer(), saveBtnBoxVM);
		setNode(root);
	}
	
	@Override
	public String toString() {
		return NAME;
	}
}
