/*
 * Evaluates a textual formula in which each identifier names a variable that the parameter maps to
 * a device id. The constructor parses the formula once and walks its tree with IdentifierGetter to
 * collect the distinct identifier names. It maps each name to a SubDeviceId, and these form the
 * dependency list, replacing the interface default. apply evaluates the parsed formula and
 * resolves each variable at that moment through parameter.getId and the provider.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.FormulaDependencyParameters;

import veltaLio.model.node.condition.ExpressionEvaluationBaseVisitor;
import veltaLio.model.node.condition.ExpressionEvaluationParser;
import veltaLio.model.node.condition.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class FormulaDependency implements DeviceDependencyFunction {

    private FormulaDependencyParameters parameter;
    private String formula;
    private ExpressionEvaluator evaluator;
    /**
     * The names are gathered in a Set, so each distinct identifier adds exactly one entry, and the
     * order follows the set's iteration order.
     */
    private List<SubDeviceId> dependencies = new ArrayList<>();

    public FormulaDependency(FormulaDependencyParameters parameter, String formula) {
        this.parameter = parameter;
        this.formula = formula;
        evaluator = new ExpressionEvaluator(formula);
        // For example, "a + b * a" yields the names {a, b}, which gives two dependencies.
        for (String name : evaluator.evaluate(new IdentifierGetter())) {
            SubDeviceId id = parameter.getId(name);
            dependencies.add(id);
        }
    }

    public FormulaDependency(FormulaDependencyParameters parameter, JSONObject json) throws JSONException {
        // JSONObject.getString throws JSONException if "Formula" is absent.
        this(parameter, json.getString("Formula"));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Formula", formula);
        return json;
    }

    @Override
    public FormulaDependencyParameters getDeviceDependencyParameters() {
        return parameter;
    }

    @Override
    public List<SubDeviceId> getDependencies() {
        // Returns the internal list itself, not a copy.
        return dependencies;
    }

    @Override
    public Object apply(ParamProvider contextProvider) {
        // The cast gives the lambda a target type when calling evaluate, which is also called with
        // a tree visitor in the constructor. Variables are looked up anew on every call.
        return getEvaluator().evaluate((Function<String, Object>) variableName -> contextProvider.get(parameter.getId(variableName)));
    }

    public String getFormula() {
        return formula;
    }


    private static class IdentifierGetter extends ExpressionEvaluationBaseVisitor<Set<String>> {
        @Override
        protected Set<String> aggregateResult(Set<String> aggregate, Set<String> nextResult) {
            if (aggregate == null) {
                aggregate  = new HashSet<>();
            }
            aggregate.addAll(nextResult);
            return aggregate;
        }

        @Override
        protected Set<String> defaultResult() {
            // Nodes that are not identifiers add an empty set, so only identifier nodes add names.
            return new HashSet<>();
        }

        @Override
        public Set<String> visitIdentifierExpression(ExpressionEvaluationParser.IdentifierExpressionContext ctx) {
            Set<String> res = new HashSet<>();
            // The identifier is recorded by its source text, which must be a name that
            // parameter.getId understands.
            res.add(ctx.getText());
            return res;
        }
    }

    public ExpressionEvaluator getEvaluator() {
        return evaluator;
    }
}
