package com.aldario.rim;

/**
 * Stand-in for the value holders of the older RIM wrapper com.aldario.rim (native, not available
 * here): one parameter value, read with getVal_ and written with setVal_.
 */
public class Param<T> {

	private T val;

	Param(T val) {
		this.val = val;
	}

	public T getVal_() {
		return val;
	}

	public void setVal_(T val) {
		this.val = val;
	}

	@Override
	public String toString() {
		return String.valueOf(val);
	}
}
