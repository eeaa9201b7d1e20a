/*
 * For each kind of dependency parameter, builds a calibration view and its controller, both bound
 * to the same DeviceDependencyManager, and returns them together as a Pair. The formula and
 * constant cases create the view first and attach the controller to it afterwards, because the
 * controller's constructor already needs the view. In the other cases the view is only handed to
 * the controller's constructor. The linear and linear-delta cases share one view and controller
 * class and differ only in the function factory that is passed in.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;

import com.galrolia.config.iis.param.BilinearDependencyParameter;
import com.galrolia.config.iis.param.ConstantDependencyParameters;
import com.galrolia.config.iis.param.DeviceDependencyParamVisitor;
import com.galrolia.config.iis.param.FormulaDependencyParameters;
import com.galrolia.config.iis.param.LinearDeltaDependencyParameter;
import com.galrolia.config.iis.param.LinearDependencyParameter;
import com.galrolia.config.iis.param.LinearPiecewiseDependencyParameter;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.BilinearDependencyCalibView;
import controller.configuration.camera.BilinearDeviceDependencyCalibCtrl;
import controller.configuration.camera.ConstantDeviceDependencyCtrl;
import controller.configuration.camera.ConstantDeviceDependencyView;
import controller.configuration.camera.FormulaCalibrationCtrl;
import controller.configuration.camera.FormulaCalibrationView;
import controller.configuration.camera.LinearDependencyCalibView;
import controller.configuration.camera.LinearDeviceDependencyCalibCtrl;
import controller.configuration.camera.LinearPiecewiseDependencyCalibCtrl;
import controller.configuration.camera.LinearPiecewiseDependencyCalibView;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class DeviceDependencyViewCtrlVisitor implements DeviceDependencyParamVisitor<Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>>> {

    private DeviceDependencyManager manager;

    public DeviceDependencyViewCtrlVisitor(DeviceDependencyManager manager) {
        this.manager = manager;
    }

    @Override
    public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> visitFormula(FormulaDependencyParameters formulaDependencyParameters) {
        FormulaCalibrationView formulaCalibrationView = new FormulaCalibrationView(manager, formulaDependencyParameters);
        FormulaCalibrationCtrl formulaCalibrationCtrl = new FormulaCalibrationCtrl(manager, formulaCalibrationView, formulaDependencyParameters);
        // The view can receive its controller only after both exist, which closes the
        // view-to-controller link in both directions.
        formulaCalibrationView.setCtrl(formulaCalibrationCtrl);
        return new Pair(formulaCalibrationView, formulaCalibrationCtrl);
    }

    @Override
    public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> visitLinearPiecewise(LinearPiecewiseDependencyParameter linearPiecewiseDependencyParameter) {
        LinearPiecewiseDependencyCalibView linearPiecewiseView = new LinearPiecewiseDependencyCalibView(this.manager);
        // The piecewise controller also receives the parameter's interpolator id. The view is
        // given nothing but the manager.
        LinearPiecewiseDependencyCalibCtrl linearPiecewiseCtrl = new LinearPiecewiseDependencyCalibCtrl(this.manager, linearPiecewiseDependencyParameter.getInterpolator(), linearPiecewiseView);
        return new Pair(linearPiecewiseView, linearPiecewiseCtrl);
    }

    @Override
    public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> visitLinear(LinearDependencyParameter linearDependencyParameter) {
        LinearDependencyCalibView linearDependencyView = new LinearDependencyCalibView(manager);
        // The constructor reference LinearInterpolation2::new is passed as a factory, so this
        // controller builds plain linear functions.
        return new Pair(linearDependencyView, new LinearDeviceDependencyCalibCtrl(manager, linearDependencyView, LinearInterpolation2::new));
    }

    @Override
    public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        LinearDependencyCalibView linearDeltaDependencyView = new LinearDependencyCalibView(manager);
        // Apart from the factory, this matches the plain linear case, so this controller produces
        // LinearDeltaInterpolation instances instead.
        return new Pair(linearDeltaDependencyView, new LinearDeviceDependencyCalibCtrl(manager, linearDeltaDependencyView, LinearDeltaInterpolation::new));
    }

    @Override
    public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> visitBilinear(BilinearDependencyParameter bilinearDependencyParameter) {
        BilinearDependencyCalibView bilinearDependencyView = new BilinearDependencyCalibView(manager);
        // The bilinear controller takes only the manager and the view, and no parameter data from
        // this visit.
        return new Pair(bilinearDependencyView, new BilinearDeviceDependencyCalibCtrl(manager, bilinearDependencyView));
    }

    @Override
    public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> visitConstant(ConstantDependencyParameters constantDependencyParameters) {
        ConstantDeviceDependencyView constantDependencyView = new ConstantDeviceDependencyView(manager);
        ConstantDeviceDependencyCtrl constantDeviceDependencyCtrl = new ConstantDeviceDependencyCtrl(manager, constantDependencyView);
        // As in the formula case, the link back to the controller is set after the controller is
        // constructed.
        constantDependencyView.setCtrl(constantDeviceDependencyCtrl);
        return new Pair(constantDependencyView, constantDeviceDependencyCtrl);
    }
}
