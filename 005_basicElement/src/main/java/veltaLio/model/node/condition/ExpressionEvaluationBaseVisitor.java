/*
 * Supplies a default for every visit method of ExpressionEvaluationVisitor by delegating to
 * visitChildren from AbstractParseTreeVisitor. That call visits each child in order and, with the
 * library's default aggregation, returns the last child's result, or null when there are no
 * children. Subclasses such as EvalVisitor override the node kinds they evaluate and inherit these
 * defaults for the rest. A node left unoverridden therefore passes up its last child's value.
 */
package veltaLio.model.node.condition;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link ExpressionEvaluationVisitor},
 * which can be extended to create a visitor which only needs to handle a subset
 * of the available methods.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public class ExpressionEvaluationBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements ExpressionEvaluationVisitor<T> {

	@Override
	public T visitParse(ExpressionEvaluationParser.ParseContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override
	public T visitPlusMinusOperation(ExpressionEvaluationParser.PlusMinusOperationContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override
	public T visitNegativeExpression(ExpressionEvaluationParser.NegativeExpressionContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override
	public T visitPowExpression(ExpressionEvaluationParser.PowExpressionContext ctx) {
		return visitChildren(ctx);
	}
	
	@Override
	public T visitModuloOperation(ExpressionEvaluationParser.ModuloOperationContext ctx) {
		return visitChildren(ctx);
	};

	@Override
	public T visitIdentifierExpression(ExpressionEvaluationParser.IdentifierExpressionContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitNotExpression(ExpressionEvaluationParser.NotExpressionContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitComparisonExpression(ExpressionEvaluationParser.ComparisonExpressionContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitParenExpression(ExpressionEvaluationParser.ParenExpressionContext ctx) { return visitChildren(ctx); }

	/**
	 * EvalVisitor does not override this, so a boolConstant node evaluates to the result of its
	 * last child.
	 */
	@Override
	public T visitBoolConstant(ExpressionEvaluationParser.BoolConstantContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitBooleanExpression(ExpressionEvaluationParser.BooleanExpressionContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitFunctionExpression(ExpressionEvaluationParser.FunctionExpressionContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitMultDivOperation(ExpressionEvaluationParser.MultDivOperationContext ctx) { return visitChildren(ctx); }
	
	/**
	 * EvalVisitor does not override this either, so a numberConstant node's value is whatever its
	 * last child yields.
	 */
	@Override
	public T visitNumberConstant(ExpressionEvaluationParser.NumberConstantContext ctx) { return visitChildren(ctx); }

	/**
	 * EvalVisitor reads the list's expressions by index in visitFunctionExpression rather than
	 * visiting the list node as a whole.
	 */
	@Override
	public T visitExpressionList(ExpressionEvaluationParser.ExpressionListContext ctx) { return visitChildren(ctx); }
	
	@Override
	public T visitFunction(ExpressionEvaluationParser.FunctionContext ctx) { return visitChildren(ctx); };

	@Override
	public T visitBoolConst(ExpressionEvaluationParser.BoolConstContext ctx) { return visitChildren(ctx); }

	/**
	 * EvalVisitor picks operations through accessors such as ctx.op.EQ() rather than by a visit,
	 * so these operator-node defaults do not take part in choosing the operation.
	 */
	@Override
	public T visitComparator(ExpressionEvaluationParser.ComparatorContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitMultiDivOpe(ExpressionEvaluationParser.MultiDivOpeContext ctx) { return visitChildren(ctx); }
	
	@Override
	public T visitPlusMinusOpe(ExpressionEvaluationParser.PlusMinusOpeContext ctx) {return visitChildren(ctx);};

	@Override
	public T visitModuloOpe(ExpressionEvaluationParser.ModuloOpeContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitBoolOpe(ExpressionEvaluationParser.BoolOpeContext ctx) { return visitChildren(ctx); }

	@Override
	public T visitNumberConst(ExpressionEvaluationParser.NumberConstContext ctx) {return visitChildren(ctx);}

	/**
	 * Overridden in EvalVisitor, which parses the text to an Integer instead of descending into
	 * children.
	 */
	@Override
	public T visitIntegerLiteral(ExpressionEvaluationParser.IntegerLiteralContext ctx) {return visitChildren(ctx);}

	@Override
	public T visitFloatLiteral(ExpressionEvaluationParser.FloatLiteralContext ctx) {return visitChildren(ctx);}
}
