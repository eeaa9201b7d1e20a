/*
 * Holds the editable widgets for one channel's FLIM settings and converts them to and from a
 * FlimChannelSummary. Each instance owns its own nodes, which are shown either in Flim's simple
 * grid or as table cells. Unchecking doFlim disables gate delay, threshold, stack size and the
 * compute-image checkbox through one shared binding. getChannel reads the widgets into a summary,
 * and setChannel writes a summary back.
 */
package view.configuration.mda.flim;

import basicElement.fxElement.IntegerMinMaxField;
import basicElement.mda.summary.FlimChannelSummary;

import com.galrolia.utils.fx.widgets.InscSpinner;

import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.CheckBox;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.text.Text;

import view.configuration.mda.ChannelObjView;

public class FlimChannel {
	private static final int GATE_DELAY_DEFAULT_VALUE = 2000;
	private InscSpinner<Integer> gateDelay= new InscSpinner<Integer>(0, 100000, GATE_DELAY_DEFAULT_VALUE, 25);
	private IntegerMinMaxField threshold= new IntegerMinMaxField(0, Integer.MAX_VALUE, 3000);
	private IntegerMinMaxField stackSize = new IntegerMinMaxField(0, Integer.MAX_VALUE, 5);
	private Text channelName = new Text();
	private CheckBox computeFlimImage = new CheckBox();
	private CheckBox doFlim = new CheckBox();

	public FlimChannel() {
		// Both boxes start checked, so a new channel takes part in FLIM and computes its image.
		computeFlimImage.setSelected(true);
		doFlim.setSelected(true);
		gateDelay.setName("gateDelay");
		threshold.setName("flimThreshold");
		stackSize.setName("flimStackSize");
		
		gateDelay.setEditable(true);
	    // setValueFactory installs this factory in place of any the spinner already had, giving a
	    // 0 to Integer.MAX_VALUE range in steps of 1 and the same 2000 default.
	    SpinnerValueFactory.IntegerSpinnerValueFactory factoryDelay = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, Integer.MAX_VALUE, GATE_DELAY_DEFAULT_VALUE, 1);

	    gateDelay.setValueFactory(factoryDelay);
	    // The formatter parses editor text with the factory's converter, and the bidirectional
	    // binding makes a committed entry such as 3500 the spinner value; arrow clicks flow back
	    // to the editor.
	    TextFormatter<Integer> formatterDelay = new TextFormatter<>(factoryDelay.getConverter(), factoryDelay.getValue());

	    gateDelay.getEditor().setTextFormatter(formatterDelay);
	    factoryDelay.valueProperty().bindBidirectional(formatterDelay.valueProperty());
	    gateDelay.setEditable(true);

		// disable gateDelay, threshold, stackSize and computeFlimImage when flim is not done
		BooleanBinding disableFlimChan = doFlim.selectedProperty().not();
		gateDelay.disableProperty().bind(disableFlimChan);
		threshold.disableProperty().bind(disableFlimChan);
		stackSize.disableProperty().bind(disableFlimChan);
		computeFlimImage.disableProperty().bind(disableFlimChan);
	}

	/**
	 * The name tracks the preset combo's value as text; with no selection it reads "null".
	 */
	public FlimChannel(ChannelObjView channel) {
		this();
		// bind channel name with channel field
		channelName.textProperty().bind(channel.getPresetChannelCb().valueProperty().asString());		
	}

	public InscSpinner<Integer> getGateDelay() {
		return gateDelay;
	}
	
	public IntegerMinMaxField getThreshold() {
		return threshold;
	}
	
	public IntegerMinMaxField getStackSize() {
		return stackSize;
	}
	
	public CheckBox getDoFlim() {
		return doFlim;
	}

	public CheckBox getComputeFlimImage() {
		return computeFlimImage;
	}

	public Text getChannelName() {
		return channelName;
	}

	/**
	 * gateWidth is passed straight through and is not stored here; every other value is read from
	 * the widgets at call time.
	 */
	public FlimChannelSummary getChannel(Object gateWidth) {
		return new FlimChannelSummary(threshold.getValue(), gateDelay.getValue(), gateWidth, stackSize.getValue(), computeFlimImage.isSelected(), doFlim.isSelected());
	}

	public void setChannel(FlimChannelSummary flimChannelSummary) {
		// Goes through the value factory so the formatter bound to it updates the editor text too.
		gateDelay.getValueFactory().setValue(flimChannelSummary.getGateDelay());
		threshold.setValue(flimChannelSummary.getThreshold());
		stackSize.setValue(flimChannelSummary.getStackSize());
		computeFlimImage.setSelected(flimChannelSummary.isFlimImageComputed());
		// The disable binding follows doFlim, so restoring false greys out the other controls.
		doFlim.setSelected(flimChannelSummary.isFlimDone());
	}

}
