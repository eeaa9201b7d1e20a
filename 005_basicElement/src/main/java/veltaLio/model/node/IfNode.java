/*
 * Branches an acquisition graph on an expression evaluated against the context's key and value
 * map. The condition string is parsed into an ExpressionEvaluator on first use and is parsed again
 * only after setCondition changes it. run returns the true or the false branch node instead of
 * running one, and that node comes next. The yes and no names are stored and serialized.
 */
package veltaLio.model.node;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;
import veltaLio.model.node.condition.ExpressionEvaluator;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class IfNode extends AcqNode {

	private static final String CONDITION = "Condition";
	private static final String TRUE_EVAL_NAME = "TrueEvalName";
	private static final String FALSE_EVAL_NAME = "FalseEvalName";

	private String trueEvalName = "Yes";
	private String falseEvalName = "No";
	
	/**
	 * A condition of "TRUE" is the default when none is given.
	 */
	private String conditionString = "TRUE";
	private ExpressionEvaluator evaluator;
	private AcqNode ifTrueElem;
	private AcqNode ifFalseElem;

	public IfNode(String conditionString, AcqNode ifTrueElem, AcqNode ifFalseElem) {
		super();
		this.conditionString = conditionString;
		this.ifTrueElem = ifTrueElem;
		this.ifFalseElem = ifFalseElem;
		setName(CONDITION);
	}

	public IfNode() {
		super();
		setName(CONDITION);
	}

	/**
	 * The yes and no names are required keys in the JSON and getString throws when one is missing,
	 * while a missing condition falls back to "TRUE".
	 */
	public IfNode(JSONObject json) throws JSONException {
		super(json);
		this.trueEvalName = json.getString(TRUE_EVAL_NAME);
		this.falseEvalName = json.getString(FALSE_EVAL_NAME);
		setCondition(json.optString(CONDITION,"TRUE"));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put(TRUE_EVAL_NAME, this.trueEvalName);
		json.put(FALSE_EVAL_NAME, this.falseEvalName);
		json.put(CONDITION, this.conditionString);
		return json;
	}


	@Override
	public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException {

		// The evaluator is built lazily here, so a bad expression only shows up when the node
		// first runs.
		if (this.evaluator == null)
			this.evaluator = new ExpressionEvaluator(this.conditionString);

		Object visit = this.evaluator.evaluate(context.getContextMap());
		
		boolean eval;
		// A number counts as true when it is not zero, for example 0.5 gives the true branch and 0
		// the false one; a Boolean is used as it is, and any other result, null included, fails
		// with the condition and context map in the message.
		if (visit instanceof Number)
			eval = ((Number) visit).doubleValue() != 0;
		else if (visit instanceof Boolean)
			eval = ((Boolean) visit).booleanValue();
		else
			throw new AcquisitionException("Failed to evaluate condition :\n\t" + this.conditionString 
					+ "\n\tContext : " + context.getContextMap());

		// The chosen branch is returned without being checked, so a missing branch yields null.
		return eval ? this.ifTrueElem : this.ifFalseElem;
	}

	public String getCondition() {
		return this.conditionString;
	}

	public void setCondition(String condition) {
		
		this.conditionString = condition;
		// Clearing the evaluator makes the next run parse the new condition.
		this.evaluator = null;
	}

	public AcqNode getIfTrueElem() {
		return this.ifTrueElem;
	}

	public void setIfTrueElem(AcqNode ifTrueElem) {
		this.ifTrueElem = ifTrueElem;
	}

	public AcqNode getIfFalseElem() {
		return this.ifFalseElem;
	}

	public void setIfFalseElem(AcqNode ifFalseElem) {
		this.ifFalseElem = ifFalseElem;
	}

	@Override
	public VeltaLioNodeType getType() {
		return VeltaLioNodeType.Condition;
	}
	
	public String getFalseEvalName() {
		return falseEvalName;
	}
	
	public String getTrueEvalName() {
		return trueEvalName;
	}
	
	public void setTrueEvalName(String trueEvalName) {
		this.trueEvalName = trueEvalName;
	}
	
	public void setFalseEvalName(String falseEvalName) {
		this.falseEvalName = falseEvalName;
	}
	
	@Override
	public Set<String> getErrors() {
		// Reports each missing branch, since run would otherwise return null for that outcome.
		Set<String> errors = new HashSet<>();
		if (this.ifTrueElem == null) errors.add("True Element is null");
		if (this.ifFalseElem == null) errors.add("False Element is null");
		return errors;
	}
}
