package basicElement.mda.stagePoint.HcsFlim;

import com.galrolia.utils.fx.widgets.InscRadioButton;

/**
 * This class represent a graphical checkbox in the wellplate.
 *
 */
public class WellCheckBox extends InscRadioButton {
    
    /**
     * CSS style class added to every checkbox.
     */
    private static final String WHEEL = "wheel";

    /**
     * Plate grid indexes; negative values mark a box that is never valid.
     */
    int x;
    int y;
    String wheelName;

    /**
     * Constructor. It adds the correct css style.
     * 
     * @param x the x position in the wellplate
     * @param y the y position in the wellplate
     */
    public WellCheckBox(int x, int y) {
        this.x = x;
        this.y = y;
        getStyleClass().add(WHEEL);
    }

    /**
     * Constructor. It calls the constructor with x and y parameters
     * and adds a wheel name on it.
     * 
     * @param x the x position in the wellplate
     * @param y the y position in the wellplate
     * @param name the name of the wheel on this position
     */
    public WellCheckBox(int x, int y, String name) {
        this(x,y);
        this.wheelName = name;
    }

    /**
     * Check if this checkbox is valid. It will be considered as valid if the x
     * and y are not negative, if it is visible and if it is selected.
     * 
     * @return true if the position is not negative and the checkbox is visible and selected, false otherwise.
     */
    public boolean isValid() {
        // A checkbox is valid only when it has a non-negative position and is both shown and
        // selected.
        return x >= 0 && y >= 0 && isVisible() && isSelected();
    }

    /**
     * Get the x position of checkbox in the wellplate.
     * 
     * @return the x position in the wellplate.
     */
    public int getX() {
        return x;
    }

    /**
     * Get the y position of checkbox in the wellplate.
     * 
     * @return the y position in the wellplate.
     */
    public int getY() {
        return y;
    }

    /**
     * Update the visibility of the checkbox according to the wellplate
     * dimensions.
     * 
     * @param plate the wellplate to check.
     */
    public void updateVisibility(WellPlate plate) {
        // Hides the box when there is no plate or its index falls outside the plate size, so
        // indexes must be below the size.
        setVisible(plate != null && x < plate.getXSize() && y < plate.getYSize());
    }

    /**
     * Get the wheel name on the checkbox.
     * 
     * @return the wheel name on the checkbox.
     */
    public String getName() {
        return wheelName;
    }
}
