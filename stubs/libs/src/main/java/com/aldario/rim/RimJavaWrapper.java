package com.aldario.rim;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.aldario.rim.RimJavaWrapper, the entry points of the older RIM reconstruction
 * wrapper (native, not available here).
 *
 * Each channel added keeps the images pushed to it by index. Reconstruction r is the pixel mean of
 * the nimg images from index r * nstep on, taken from the channel's algorithm parameters, or from
 * the microscope's number of illuminations when it has none. Index -1 pulls the channel's next
 * reconstruction; a waiting pull blocks until its images are pushed.
 */
public class RimJavaWrapper {

	private static final class ChannelState {
		final Channel channel;
		final Map<Integer, Img> images = new HashMap<>();
		/** Next reconstruction to pull in order. */
		int next;

		ChannelState(Channel channel) {
			this.channel = channel;
		}

		int nImg() {
			if (channel.getParams() != null)
				return channel.getParams().getNimg().getVal_();
			return channel.getMicro() != null ? channel.getMicro().getNillu().getVal_() : 1;
		}

		int nStep() {
			if (channel.getParams() != null)
				return channel.getParams().getNstep().getVal_();
			return nImg();
		}
	}

	private static final Map<Integer, ChannelState> CHANNELS = new HashMap<>();

	/**
	 * Drops every channel.
	 */
	public static synchronized boolean RIM_init(int channelNumber, int device, int threadNumber) {
		CHANNELS.clear();
		return true;
	}

	public static synchronized boolean RIM_addChannel(Channel channel, int channelId) {
		CHANNELS.put(channelId, new ChannelState(channel));
		return true;
	}

	private static synchronized ChannelState getChannel(int channelId) {
		return CHANNELS.get(channelId);
	}

	public static boolean RIM_push(Img img, int channelId, int idx) {
		ChannelState state = getChannel(channelId);
		if (state == null)
			return false;
		synchronized (state) {
			state.images.put(idx, img);
			state.notifyAll();
		}
		return true;
	}

	public static boolean RIM_pull(Img img, int channelId, int idx, boolean wait) {
		ChannelState state = getChannel(channelId);
		if (state == null)
			return false;
		synchronized (state) {
			int rec = idx < 0 ? state.next : idx;
			int nImg = state.nImg();
			int first = rec * state.nStep();
			if (nImg < 1)
				return false;
			while (!hasAll(state, first, nImg)) {
				if (!wait)
					return false;
				try {
					state.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
			Img firstImg = state.images.get(first);
			double[] sum = new double[firstImg.getPixels().length];
			for (int i = first; i < first + nImg; i++) {
				short[] pixels = state.images.get(i).getPixels();
				for (int n = 0; n < sum.length; n++)
					sum[n] += pixels[n] & 0xFFFF;
			}
			short[] mean = new short[sum.length];
			for (int n = 0; n < sum.length; n++)
				mean[n] = (short) Math.round(sum[n] / nImg);
			img.setPixels(firstImg.getParams().getNx().getVal_(), firstImg.getParams().getNy().getVal_(), mean);
			// Images before the next in-order reconstruction are no longer needed.
			if (rec == state.next) {
				state.next++;
				state.images.keySet().removeIf(i -> i < state.next * state.nStep());
			}
		}
		return true;
	}

	private static boolean hasAll(ChannelState state, int first, int nImg) {
		for (int i = first; i < first + nImg; i++)
			if (!state.images.containsKey(i))
				return false;
		return true;
	}
}
