/*
 * Circle variant of the ellipse model with four parameters, which TirfCalibration uses when there
 * are exactly three points.
 */
package basicElement.device.calibration.tirf;

public class TirfCalibrationCircleModel extends TirfCalibrationEllipseModel {
    private static final int COEFF_IDX_AC =0, COEFF_IDX_D =1, COEFF_IDX_E =2, COEFF_IDX_F =3, PARAM_NB =4;

    @Override
    protected int getParameterNumber() {
        return PARAM_NB;
    }

    @Override
    protected int getCoeffIndexA() {
        // A and C return the same index, so both read one shared value. B returns -1, which lies
        // outside the 0 to 3 range used here.
        return COEFF_IDX_AC;
    }

    @Override
    protected int getCoeffIndexB() {
        return -1;
    }

    @Override
    protected int getCoeffIndexC() {
        return COEFF_IDX_AC;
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
