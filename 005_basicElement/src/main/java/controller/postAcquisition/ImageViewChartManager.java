package controller.postAcquisition;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * This class is an interface between the chart and 
 * the image to display
 *
 */
public class ImageViewChartManager implements ChartDataManager {
	/**
	 * id of ImageViewChartManager, used to refer to a specific
	 * ImageViewChartManager on which an image is to be displayed.
	 */
	private String id;
	
	/**
	 * image view used to display the image
	 */
	private ImageView iv;
	
	/**
	 * Constructs a new ImageViewChartManager. 
	 * 
	 * @param id id of the ImageViewChartManager
	 * @param iv ImageView used to display image
	 */
	public ImageViewChartManager(String id, ImageView iv) {
		// The id is kept so callers can pick which ImageViewChartManager an image goes to; it is
		// stored but never checked against other instances.
		this.id = id;
		this.iv = iv;
	}

	/**
	 * sets the image to display
	 * @param image image to display in ImageView
	 */
	public void setImage(Image image) {
		// Only the shown ImageView is updated; this class holds no copy of the image.
		iv.setImage(image);
	}

	/**
	 * Gets the id of this ImageViewChartManager
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
}
