/*
 * Node kinds of the acquisition graph, each with a factory that builds the matching node either
 * from saved JSON or fresh from a type. Time, Position, Tiling, ZStack and Channel all map to
 * DimensionLoopNode2, and the fresh form pairs each with its own summary class. Autofocus maps to
 * AcquisitionModifierNode and FRAP to FrapNode.
 */
package veltaLio.model.node;

import basicElement.mda.summary.AutoFocusSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.FrapSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.TimeSummary;

import org.json.JSONException;
import org.json.JSONObject;

public enum VeltaLioNodeType {
	Image,ImageAndRawData,DataProcessor,MDA,Time,Position,Tiling,ZStack,Channel,Autofocus,FRAP,AcquisitionStart,AcquisitionEnd,Condition,Loop,Variable,Printer;
	
	/**
	 * Reads the "Type" key; valueOf throws IllegalArgumentException for a name that is not a
	 * constant. DataProcessor, AcquisitionStart, AcquisitionEnd, Loop and Printer ignore the rest
	 * of the JSON and come back blank, so links and names must be set afterwards.
	 */
	public static final AcqNode createAcqNode(JSONObject json) throws JSONException {
		 VeltaLioNodeType type = VeltaLioNodeType.valueOf(json.getString("Type"));
		 switch(type) {
			 case Image:
				 return new ImageNode(json);
			 case ImageAndRawData:
				 return new ImageNodeAndRawProc(json);
			case DataProcessor:
				 return new DataProcNode();
			case MDA:
				 return new MdaLoopNode(json);
			case Time:
			case Position:
			case Tiling:
			case ZStack:
			case Channel:
				 return new DimensionLoopNode2(json);
			case Autofocus:
				 return new AcquisitionModifierNode(json);
			case FRAP:
				 return new FrapNode(json);
			case AcquisitionStart:
				 return 	new AcqStartNode();
			case AcquisitionEnd:
				 return new AcqEndNode();
			case Condition:
				 return new IfNode(json);
			case Loop:
				 return new LoopNode();
			case Variable:
				 return new VariableDeclNode(json);
			case Printer:
				 return new MessagePrinter();
		 }
		 // Reached only for a constant with no case above; each current constant has one.
		 return null;
	}
	
	/**
	 * A null type throws NullPointerException at the switch. Dimension kinds get an empty summary
	 * of the matching class, for example ZStack gets a FocusSummary.
	 */
	public static final AcqNode createAcqNode(VeltaLioNodeType type) {
		switch(type) {
		case Image:
			return 	new ImageNode();
		case ImageAndRawData:
			return 	new ImageNodeAndRawProc();	
		case DataProcessor:
			return new DataProcNode();
		case MDA:
			return 	new MdaLoopNode();
		case Time:
			return new DimensionLoopNode2(type,new TimeSummary());
		case Position:
			return new DimensionLoopNode2(type,new MultiPositionsSummary());
		case Tiling:
			return new DimensionLoopNode2(type,new MosaicSummary());
		case ZStack:
			return new DimensionLoopNode2(type,new FocusSummary());
		case Channel:
			return new DimensionLoopNode2(type,new ChannelSummary());
		case Autofocus:
			return 	new AcquisitionModifierNode(type,new AutoFocusSummary());
		case FRAP:
			return new FrapNode(new FrapSummary());
		case AcquisitionStart:
			return new AcqStartNode();
		case AcquisitionEnd:
			return new AcqEndNode();
		case Condition:
			return new IfNode();
		case Loop:
			return new LoopNode();
		case Variable:
			return new VariableDeclNode();
		case Printer:
			return new MessagePrinter();
		}
		return null;
	}
	
}
