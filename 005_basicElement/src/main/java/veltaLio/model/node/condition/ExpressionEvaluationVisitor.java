package veltaLio.model.node.condition;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ExpressionEvaluationParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface ExpressionEvaluationVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link ExpressionEvaluationParser#parse}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParse(ExpressionEvaluationParser.ParseContext ctx);
  /**
   * Visit a parse tree produced by an {@link ExpressionEvaluationParser#plusMinusOperation} node.
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitPlusMinusOperation(ExpressionEvaluationParser.PlusMinusOperationContext ctx);
  /**
   * Visit a parse tree produced by an {@link ExpressionEvaluationParser#negativeExpression} node.
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitNegativeExpression(ExpressionEvaluationParser.NegativeExpressionContext ctx);
  /**
   * Visit a parse tree produced by an {@link ExpressionEvaluationParser#powExpression} node.
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitPowExpression(ExpressionEvaluationParser.PowExpressionContext ctx);
  /**
   * Visit a parse tree produced by an {@link ExpressionEvaluationParser#moduloOperation} node.
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitModuloOperation(ExpressionEvaluationParser.ModuloOperationContext ctx);
  /**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#identifierExpression} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIdentifierExpression(ExpressionEvaluationParser.IdentifierExpressionContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#notExpression} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNotExpression(ExpressionEvaluationParser.NotExpressionContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#comparisonExpression} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparisonExpression(ExpressionEvaluationParser.ComparisonExpressionContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#parenExpression} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParenExpression(ExpressionEvaluationParser.ParenExpressionContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#boolConstant} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBoolConstant(ExpressionEvaluationParser.BoolConstantContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#booleanExpression} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanExpression(ExpressionEvaluationParser.BooleanExpressionContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#functionExpression} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionExpression(ExpressionEvaluationParser.FunctionExpressionContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#multDivOperation} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMultDivOperation(ExpressionEvaluationParser.MultDivOperationContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#numberConstant} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNumberConstant(ExpressionEvaluationParser.NumberConstantContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#expressionList} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExpressionList(ExpressionEvaluationParser.ExpressionListContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#function} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunction(ExpressionEvaluationParser.FunctionContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#boolConst} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBoolConst(ExpressionEvaluationParser.BoolConstContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#comparator} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparator(ExpressionEvaluationParser.ComparatorContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#multiDivOpe} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMultiDivOpe(ExpressionEvaluationParser.MultiDivOpeContext ctx);
	/**
   * Visit a parse tree produced by an {@link ExpressionEvaluationParser#plusMinusOpe} node.
   * @param ctx the parse tree
   * @return the visitor result
   */
  T visitPlusMinusOpe(ExpressionEvaluationParser.PlusMinusOpeContext ctx);
  
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#moduloOpe} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitModuloOpe(ExpressionEvaluationParser.ModuloOpeContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#boolOpe} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBoolOpe(ExpressionEvaluationParser.BoolOpeContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#numberConst} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNumberConst(ExpressionEvaluationParser.NumberConstContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#integerLiteral} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntegerLiteral(ExpressionEvaluationParser.IntegerLiteralContext ctx);
	/**
	 * Visit a parse tree produced by an {@link ExpressionEvaluationParser#floatLiteral} node.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFloatLiteral(ExpressionEvaluationParser.FloatLiteralContext ctx);
}
