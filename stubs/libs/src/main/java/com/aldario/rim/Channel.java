package com.aldario.rim;

/**
 * Stand-in for com.aldario.rim.Channel (older RIM wrapper, native, not available here): the
 * microscope and algorithm parameters of one reconstruction channel.
 */
public class Channel {

	private Microscope micro;
	private AlgoParam params;

	public Microscope getMicro() {
		return micro;
	}

	public void setMicro(Microscope micro) {
		this.micro = micro;
	}

	public AlgoParam getParams() {
		return params;
	}

	public void setParams(AlgoParam params) {
		this.params = params;
	}

	public String toStr() {
		return "Channel NA " + (micro == null ? null : micro.getNA()) + " Nillu " + (micro == null ? null : micro.getNillu())
				+ " " + (params == null ? "no algo" : params.toStr());
	}
}
