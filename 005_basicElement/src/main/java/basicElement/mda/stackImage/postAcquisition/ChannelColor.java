/*
 * Keeps a named channel's lookup table, built from a colour, together with a used flag. When the
 * flag is off, a shared all-black table stands in for the real one, and colours are read back from
 * a table's last entry.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;

import java.util.Arrays;

import javafx.scene.paint.Color;

import utils.Utilities;

/** Une classe qui génère un channelColor par rapport à une chaine de caractère et une couleur **/
public class ChannelColor {
	/**
	 * Built once when the class loads and shared by every instance; it is returned for unused
	 * channels.
	 */
	private static final int[] NOT_USED_LUT = ScaleAndLut.generateLut(Color.BLACK);
	private String name;
	private int[] baseLut;
	private boolean used;
	
	public ChannelColor(String name, Color color,boolean used) {
		this.name = name;
		baseLut = ScaleAndLut.generateLut(color);
		this.used = used;
	}
	
	/**
	 * Unused channels render black while the real table is kept, so setting used back to true
	 * restores the colour.
	 */
	public int[] getEffBaseLut(){
		return used?this.baseLut:NOT_USED_LUT;
	}

	public int[] getRealBaseLut(){
		return this.baseLut;
	}
	/**
	 * Remplace la LUT de base par une LUT générée à partir de la couleur donnée
	 * @param color
	 */
	public void setColor(Color color) {
		// Only the table changes; the used flag keeps its value.
		setBaseLut(ScaleAndLut.generateLut(color));
	}
	
	public void setBaseLut(int[] baseLut) {
		this.baseLut = baseLut;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "{"+name+", "+Arrays.toString(baseLut)+"}";
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
	
	public boolean isUsed() {
		return used;
	}
	
	/**
	 * A null ScaleAndLut or an empty table gives white.
	 */
	public static Color getColor(ScaleAndLut lut) {
		if(lut != null && lut.getLut().length != 0){
			return getColor(lut.getLut());
		} else
			return Color.WHITE;
	}
	
	public Color getEffColor() {
		return getColor(getEffBaseLut());
	}
	
	public Color getRealColor() {
		return getColor(getRealBaseLut());
	}
	
	/**
	 * A null table gives black. Otherwise the last entry's red, green and blue are scaled from
	 * 0–255 to 0–1, and the result is fully opaque.
	 */
	private static final Color getColor(int[] lut) {
		if(lut == null)return Color.BLACK;
		int lastVal = lut[lut.length - 1];
		return new Color(Utilities.getRed(lastVal)/255.0,Utilities.getGreen(lastVal)/255.0,Utilities.getBlue(lastVal)/255.0,1);
	}

	

	

		

	
	
}
