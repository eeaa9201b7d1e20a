/*
 * General ellipse variant of the ellipse model with six parameters, which TirfCalibration chooses
 * when there are exactly five points.
 */
package basicElement.device.calibration.tirf;

public class TirfCalibrationEllipseGenericModel extends TirfCalibrationEllipseModel{
    /**
     * Each of A to F has its own index from 0 to 5, unlike the circle variant, which shares one
     * index, and the aligned variant, which leaves B out.
     */
    private static final int COEFF_IDX_A=0, COEFF_IDX_B=1, COEFF_IDX_C=2, COEFF_IDX_D=3, COEFF_IDX_E=4, COEFF_IDX_F=5, PARAM_NB=6;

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
        return COEFF_IDX_B;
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
