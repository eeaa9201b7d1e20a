/*
 * Copies a Python-script acquisition modifier between its view and summary objects. updateImpl
 * pushes the template flag, template and script data into the view after the base class update,
 * and getSummary builds a new modifier from those same three view values with the given used flag.
 */
package controller.configuration.mda;

import basicElement.mda.summary.PythonScriptAcquisitionModifier;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.List;

import view.configuration.mda.PythonScriptAcqModifierView;

public class PythonScriptAcqModifierCtrl extends AcquisitionModifierCtrl<PythonScriptAcquisitionModifier> {

	/**
	 * Looked up once when the class loads, so it keeps the text of that moment.
	 */
	static final String DEFAULT_NAME = I18N.get(603, new Object[0]);

	public PythonScriptAcqModifierCtrl(PythonScriptAcqModifierView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(PythonScriptAcquisitionModifier.class, view, allPaneCtrl, orderable);
		// Starts the image count reported to the base class at one.
		imageNbProperty().set(1);
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	protected void updateImpl(PythonScriptAcquisitionModifier summary) {
		super.updateImpl(summary);
		this.getView().setTemplateUsed(summary.isTemplateUsed());
		this.getView().setTemplate(summary.getTemplate());
		this.getView().setScriptData(summary.getData());
	}

	@Override
	public void checkDimension() {

	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public PythonScriptAcquisitionModifier getSummary(boolean used, boolean saveProject) {
		// saveProject is not read here; only the view state and used shape the result.
		PythonScriptAcquisitionModifier modifer = new PythonScriptAcquisitionModifier(this.getView().isTemplateUsed(), this.getView().getTemplate(), this.getView().getScriptData());
		modifer.setUsed(used);
		return modifer;
	}

	@Override
	public PythonScriptAcqModifierView getView() {
		return (PythonScriptAcqModifierView) super.getView();
	}

	@Override
	public void reset() {

	}

	public void testStabilisation() {
	}
}
