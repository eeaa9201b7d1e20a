/*
 * Runs the FLIM pane of the acquisition setup. It keeps one FlimChannel view for each entry in the
 * channel controller's list, and it converts the pane's state to a FlimSummary and back. The
 * constructor registers listeners on the channel list and on the real image count, and it ties
 * this pane's image count to the simple channel's stack size. getSummary reads the gate width once
 * from a device and gives it to every channel summary. updateImpl restores the simple and advanced
 * channels from a saved summary.
 */
package controller.configuration.mda.flim;

import basicElement.device.AllDevices;
import basicElement.mda.summary.FlimChannelSummary;
import basicElement.mda.summary.FlimSummary;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.number.parser.NumberParser;

import controller.configuration.mda.ChannelDimensionCtrl;
import controller.configuration.mda.MdaPaneCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;

import view.configuration.mda.ChannelObjView;
import view.configuration.mda.flim.Flim;
import view.configuration.mda.flim.FlimChannel;

public class FlimCtrl extends MdaPaneCtrl<FlimSummary> {
	
	private final static String NAME = "FLIM";
	
	private Flim view;
	/**
	 * Links each channel entry to the FlimChannel built for it, so a removal passes that same
	 * FlimChannel back to the view.
	 */
	Map<ChannelObjView, FlimChannel> map = new HashMap<>();
	private ChannelDimensionCtrl channelsCtrl;
	
	public FlimCtrl(Flim view, List<MdaPaneCtrl<?>> allPaneCtrl, ChannelDimensionCtrl channelsCtrl) {
		super(FlimSummary.class, view, allPaneCtrl, false);
		
		this.view = view;
		view.setCtrl(this);
		
		channelsCtrl.getData().addListener(new ListChangeListener<ChannelObjView>() {
			
			@Override
			public void onChanged(Change<? extends ChannelObjView> c) {
				while (c.next()) {
					// Removals run before additions in each change step, so when an entry is
					// replaced, the new FlimChannel is the one left in the map.
					if(c.wasRemoved()) {
						for(ChannelObjView chan : c.getRemoved())
							view.removeFlimChannel(map.remove(chan));
					}
					if(c.wasAdded()) {
						for(ChannelObjView chan : c.getAddedSubList()) {
							FlimChannel flimChannel = new FlimChannel(chan);
							map.put(chan, flimChannel);
							view.addFlimChannel(flimChannel);
						}
					}
				}
			}
		});
		
		channelsCtrl.realImageNumberProperty().addListener((obs, ov, nv)->{
			// A count below two disables the advanced button and turns advanced mode off. For
			// example, 1 disables it and 2 enables it again, but advanced mode stays off until the
			// user turns it on.
			if(  nv.intValue()  < 2) {
				view.getAdvancedFlimBtn().setDisable(true);	
				view.setAdvancedMode(false);			
			}
			else {
				view.getAdvancedFlimBtn().setDisable(false);
			}
		});
		
		this.channelsCtrl = channelsCtrl;
		
		// The pane's image count follows the stack size spinner of the simple channel; getImageNb
		// reads it through this binding.
		imageNbProperty().bind(view.getSimpleFlim().getStackSize().valueProperty());
	}

	@Override
	public FlimSummary getSummary(boolean isUsed, boolean saveProject) {
		
		// Stays null when there is no gate-width device, or when its local value is neither a
		// Number nor a String; each channel summary then receives null.
		Object gateWidth = null;
		Device gateWidthDevice = AllDevices.getDevice(AllDevices.getFlim().getFlimDevices().getGateWidthSubDeviceId()); 
		if(gateWidthDevice != null) {
			Object value = gateWidthDevice.getConverter().convertDriverToLocal(gateWidthDevice.getValue());
			// Numbers are cut to an int, so 12.7 becomes 12.
			if(value instanceof Number)
				gateWidth = ((Number)value).intValue();
			else if(value instanceof String) {
				gateWidth = NumberParser.parseInt((String)value);
			}
		}
		
		List<FlimChannelSummary> flimChannelSum = new ArrayList<>();
		
		// Builds one summary per real image, by index, so the view must hold at least
		// getRealImageNumber() FLIM channels.
		for(int chanIdx = 0;chanIdx < channelsCtrl.getRealImageNumber();chanIdx++) {
			flimChannelSum.add(view.getFlimChannel(chanIdx).getChannel(gateWidth));
		}

		return new FlimSummary(getName(), getOrder(), flimChannelSum, view.isAdvancedMode(), isUsed);
	}

	@Override
	protected void updateImpl(FlimSummary flimSummary) {
		
		FlimChannel flimChan = view.getSimpleFlim();
		
		List<FlimChannelSummary> flimChannels = flimSummary.getFlimChannels();
		// The first saved channel also fills the simple pane.
		if(!flimChannels.isEmpty())
			flimChan.setChannel(flimChannels.get(0));
		
		int index = 0;
		// Saved channels go to the advanced channels in order, and index moves only while saved
		// entries remain. With 3 saved channels and 4 views, the fourth view keeps its current
		// settings.
		for(FlimChannel chan : view.getAdvancedFlimChannels()) {
			if(index < flimChannels.size()) {
				chan.setChannel(flimChannels.get(index));
				index++;
			}
		}
		
		// Mode is set after the channel values are restored.
		view.setAdvancedMode(flimSummary.isMultiConfigUsed());
		
	}

	@Override
	public void checkDimension() {
	}
	
	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void reset() {
		// Resets only the simple channel: stack size 5, gate delay 2200, threshold 3000. The
		// advanced channels are left as they are.
		view.getSimpleFlim().getStackSize().setValue(5);
		view.getSimpleFlim().getGateDelay().getValueFactory().setValue(2200);
		view.getSimpleFlim().getThreshold().setValue(3000);
	}

	@Override
	public String getDefaultName() {
		return NAME;
	}

	public int getThreshold() {
		return view.getSimpleFlim().getThreshold().getValue();
	}
	
	public int getGateDelay() {
		return view.getSimpleFlim().getGateDelay().getValue();
	}

	public int getImageNb() {
		return imageNbProperty().get();
	}
	
}
