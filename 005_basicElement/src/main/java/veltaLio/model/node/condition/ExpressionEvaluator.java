package veltaLio.model.node.condition;

import java.util.Map;
import java.util.function.Function;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parses an expression once and can then evaluate it against many contexts.
 */
public class ExpressionEvaluator {
	private ExpressionEvaluationParser.ParseContext parseTree;
	public ExpressionEvaluator(String expression) {
		// create a lexer that feeds off of input CharStream
		ExpressionEvaluationLexer lexer = new ExpressionEvaluationLexer(CharStreams.fromString(expression==null?"":expression));
		// create a buffer of tokens pulled from the lexer
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		// create a parser that feeds off the tokens buffer
		ExpressionEvaluationParser parser = new ExpressionEvaluationParser(tokens);
		parseTree = parser.parse();
	}
	
	/**
	 * Missing keys resolve to null through Map.get.
	 */
	public Object evaluate(Map<String, Object> context) {
		return evaluate(new EvalVisitor(context::get));
	}
	
	public Object evaluate(Function<String, Object> context) {
		return evaluate(new EvalVisitor(context));
	}
	
	public <T> T evaluate(ParseTreeVisitor<T> visitor) {
		return visitor.visit(parseTree);
	}
}
