/*
 * Holds one channel's RIM configuration and keeps its parts linked: the Channel holds the
 * Microscope and the algorithm parameters, and the Microscope and the algorithm parameters both
 * share the input ImgParam.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import com.aldario.rim.AlgoParam;
import com.aldario.rim.Channel;
import com.aldario.rim.ImgParam;
import com.aldario.rim.Microscope;

import org.json.JSONException;
import org.json.JSONObject;

public class RimParameter {

	private Channel channel;
	private Microscope microscope = new Microscope();
	private AlgoParam algoParam;
	private ImgParam imgParamOut;
	private ImgParam imgParamIn;

	/**
	 * The JSON content is not read; this builds the default parameters.
	 */
	public RimParameter(JSONObject json) {
		this();
	}

	public RimParameter() {
		this.channel = new Channel();
		this.imgParamOut = new ImgParam();
		channel.setMicro(microscope);
		channel.setParams(algoParam);
	}

	public Channel getChannel() {
		return channel;
	}

	public Microscope getMicroscope() {
		return microscope;
	}

	public AlgoParam getAlgoParam() {
		return algoParam;
	}

	/**
	 * The input image parameters reach the algorithm parameters whichever of this method and
	 * setImgParamIn is called first.
	 */
	public void setAlgoParam(AlgoParam algoParam) {
		this.algoParam = algoParam;
		channel.setParams(algoParam);
		if (algoParam != null && imgParamIn != null) {
			algoParam.setImgParam(imgParamIn);
		}
	}

	public ImgParam getImgParamOut() {
		return imgParamOut;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject();
	}

    public void setImgParamIn(ImgParam imgParamIn) {
		this.imgParamIn=imgParamIn;
		microscope.setImgParam(imgParamIn);
		if(algoParam != null) {
			algoParam.setImgParam(imgParamIn);
		}
    }
}
