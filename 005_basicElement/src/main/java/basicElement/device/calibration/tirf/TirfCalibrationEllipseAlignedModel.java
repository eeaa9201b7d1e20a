/*
 * Axis-aligned ellipse variant of the ellipse model with five parameters, which TirfCalibration
 * chooses when there are exactly four points.
 */
package basicElement.device.calibration.tirf;

public class TirfCalibrationEllipseAlignedModel extends TirfCalibrationEllipseModel{
    private static final int COEFF_IDX_A=0, COEFF_IDX_C=1, COEFF_IDX_D=2, COEFF_IDX_E=3, COEFF_IDX_F=4, PARAM_NB=5;

    @Override
    protected int getParameterNumber() {
        return PARAM_NB;
    }

    @Override
    protected int getCoeffIndexA() {
        return COEFF_IDX_A;
    }

    @Override
    protected int getCoeffIndexB() {
        // B has no slot here: -1 lies outside the 0 to 4 range used by the other five indices.
        return -1;
    }

    @Override
    protected int getCoeffIndexC() {
        return COEFF_IDX_C;
    }

    @Override
    protected int getCoeffIndexD() {
        return COEFF_IDX_D;
    }

    @Override
    protected int getCoeffIndexE() {
        return COEFF_IDX_E;
    }

    @Override
    protected int getCoeffIndexF() {
        return COEFF_IDX_F;
    }
}
