/*
 * Node that evaluates an ordered list of name and expression pairs against the context variables
 * and stores each result under its name before continuing through the base node's run. It reports
 * the declared names through VariableProvider. Each pair keeps its own lazily built evaluator, and
 * only names and expressions go into JSON.
 */
package veltaLio.model.node;

import com.galrolia.api.GalroliaException;
import com.galrolia.utils.json.JsonConvertible;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;
import veltaLio.model.node.condition.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class VariableDeclNode extends AcqBaseNode implements VariableProvider{
    /**
     * Order matters: each value is put into the context before the next expression is evaluated,
     * so later expressions can read earlier ones.
     */
    private List<VariableAndValue> variables = new ArrayList<>();
    
    public VariableDeclNode(AcqNode nextElem, String varName, String initialVal) {
        super(nextElem);
        variables.add(new VariableAndValue(varName, initialVal));
    }
    
    public VariableDeclNode(AcqNode nextElem, List<VariableAndValue> variables) {
        super(nextElem);
        this.variables.addAll(variables);
    }
    
    public VariableDeclNode(JSONObject json) throws JSONException {
        variables = JsonConvertible.getList(json.getJSONArray("Variables"), VariableAndValue::new);
    }
    
    public VariableDeclNode() {
        super();
    }
    
    public void setVariables(List<VariableAndValue> variables) {
        this.variables = variables;
    }
    
    public List<VariableAndValue> getVariables() {
        return variables;
    }

    @Override
    public List<String> getVariableNames() {
        // Returns a new unmodifiable list built from the current declarations.
        return variables.stream().map(e->e.getVarName()).toList();
    }
    
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("Variables", JsonConvertible.toJsonArray(variables));
        return json;
    }

    @Override
    public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
        for(VariableAndValue varAndVal: variables) {
            // The evaluated result is stored as is, with no type check, and it replaces any
            // existing value under that name.
            context.put(varAndVal.getVarName(), varAndVal.evalValue(context.getContextMap()));
        }
        return super.run(context, interruptStatus);
    }

    @Override
    public VeltaLioNodeType getType() {
        return VeltaLioNodeType.Variable;
    }
    
    /**
     * One declaration, a variable name and its expression text, together with a cached evaluator
     * built from that text.
     */
    public static class VariableAndValue implements JsonConvertible{
        private static final String EXPRESSION = "Expression";
        private static final String VARIABLE_NAME = "VariableName";
        private String varName;
        private String expression;
        /**
         * Created on the first evalValue call; there is no setter for expression, so the cached
         * evaluator always matches it.
         */
        private ExpressionEvaluator evaluator;
        
        public VariableAndValue(JSONObject json) throws JSONException {
            varName = json.getString(VARIABLE_NAME);
            expression = json.getString(EXPRESSION);
        }
        
        public VariableAndValue(String varName, String expression) {
            this.varName = varName;
            this.expression = expression;
        }
        
        public Object evalValue(Map<String, Object> contextMap) {
            if (evaluator==null) {
                evaluator = new ExpressionEvaluator(expression);
            }
            return evaluator.evaluate(contextMap);
        }
        
        public String getVarName() {
            return varName;
        }
        
        public String getExpression() {
            return expression;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(VARIABLE_NAME, varName);
            json.put(EXPRESSION, expression);
            return json;
        }
    }
}
