/*
 * Draws a formula string as a tree of JavaFX nodes. ExpressionEvaluator parses the text, the
 * private visitor turns each grammar rule into a node, and that node replaces the pane's children.
 * The formula lives in a StringProperty, either one passed in and shared with its owner or a new
 * one. A listener rebuilds the whole tree on every change, so setting the property anywhere
 * updates the drawing. Operators are laid out inline in HBoxes, divisions as stacked fractions,
 * and parentheses as styled panes whose height follows the content.
 */
package controller.configuration.camera;

import veltaLio.model.node.condition.ExpressionEvaluationBaseVisitor;
import veltaLio.model.node.condition.ExpressionEvaluationParser;
import veltaLio.model.node.condition.ExpressionEvaluator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public final class FormulaViewer extends StackPane {
	private final StringProperty formula;

	public FormulaViewer() {
		// Delegates with null, so the viewer owns a fresh empty property.
		this(null);
	}

	public FormulaViewer(StringProperty formulaProperty) {
		if (formulaProperty != null)
			formula = formulaProperty;
		else
			formula = new SimpleStringProperty();
		// Registered before the first draw so later changes are tracked; the direct updateView
		// call below draws the starting value.
		formula.addListener((ChangeListener<String>) (obs, ov, nv) -> updateView());
		updateView();
	}

	private void updateView() {
		// A new evaluator and visitor are created on each change; nothing from the previous parse
		// is kept.
		ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(getFormula());
		Node evaluate = expressionEvaluator.evaluate(new FormulaNode());
		// setAll swaps in the single root node and drops the previous drawing.
		getChildren().setAll(evaluate);
	}

	public void setFormula(String formula) {
		this.formula.set(formula);
	}

	public String getFormula() {
		return formula.get();
	}

	public StringProperty formulaProperty() {
		return formula;
	}

	/**
	 * Maps each parse-tree rule to a display node; child rules are drawn by recursive visit calls,
	 * and every composite node gets the formulaNode style class.
	 */
	private static class FormulaNode extends ExpressionEvaluationBaseVisitor<Node> {

		private static final String RIGHT_PARENTHESIS = "rightParenthesis";
		private static final String LEFT_PARENTHESIS = "leftParenthesis";
		private static final String FORMULA_NODE = "formulaNode";
		/**
		 * Shows every decimal of a double (up to 340) but no trailing zero, so 2.25 displays as 2.25
		 * and 3.0 as 3; the formula text itself is not changed.
		 */
		private static final DecimalFormat FORMAT = new DecimalFormat("0." + "#".repeat(340));

		private static StackPane createLeftParenthesisNode() {
			StackPane node = new StackPane();
			node.getStyleClass().add(LEFT_PARENTHESIS);
			return node;
		}

		private static StackPane createRightParenthesisNode() {
			StackPane node = new StackPane();
			node.getStyleClass().add(RIGHT_PARENTHESIS);
			return node;
		}

		/**
		 * Starting result of the base visitor for rules handled by its default child traversal,
		 * drawn as an empty styled pane.
		 */
		@Override
		protected Node defaultResult() {
			StackPane node = new StackPane();
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@Override
		public Node visitFloatLiteral(ExpressionEvaluationParser.FloatLiteralContext ctx) {
			// The literal is first turned into a double, so very long literals are rounded to
			// double precision, and the decimal separator follows the default locale's symbols.
			double value = Double.parseDouble(ctx.getText());
			return new Text(FORMAT.format(value));
		}

		@Override
		public Node visitIntegerLiteral(ExpressionEvaluationParser.IntegerLiteralContext ctx) {
			// Parsing and printing normalise the text, so "007" shows as 7; digits outside the int
			// range make parseInt throw NumberFormatException.
			return new Text(Integer.toString(Integer.parseInt(ctx.getText())));
		}

		@Override
		public Node visitParenExpression(ExpressionEvaluationParser.ParenExpressionContext ctx) {
			Node center = visit(ctx.expression());
			StackPane leftParenthesisNode = createLeftParenthesisNode();
			StackPane rightParenthesisNode = createRightParenthesisNode();
			// Parentheses are capped at the content's preferred height here and again in each
			// layout pass below, so they keep matching it after the content is resized or
			// restyled.
			leftParenthesisNode.maxHeightProperty().set(center.prefHeight(USE_COMPUTED_SIZE));
			rightParenthesisNode.maxHeightProperty().set(center.prefHeight(USE_COMPUTED_SIZE));

			HBox node = new HBox(leftParenthesisNode, center, rightParenthesisNode) {
				@Override
				protected void layoutChildren() {
					leftParenthesisNode.setMaxHeight(center.prefHeight(USE_COMPUTED_SIZE));
					rightParenthesisNode.setMaxHeight(center.prefHeight(USE_COMPUTED_SIZE));
					super.layoutChildren();
				}
			};
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@Override
		public Node visitIdentifierExpression(ExpressionEvaluationParser.IdentifierExpressionContext ctx) {
			return new Text(ctx.getText());
		}

		@Override
		public Node visitBoolConst(ExpressionEvaluationParser.BoolConstContext ctx) {
			return new Text(ctx.getText());
		}

		/**
		 * The top rule only wraps one expression, so that expression's node is used directly.
		 */
		@Override
		public Node visitParse(ExpressionEvaluationParser.ParseContext ctx) {
			return visit(ctx.expression());
		}

		@Override
		public Node visitNotExpression(ExpressionEvaluationParser.NotExpressionContext ctx) {
			HBox node = new HBox(new Text(ctx.NOT().getText()), visit(ctx.expression()));
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@SuppressWarnings("Duplicates")
		@Override
		public Node visitPowExpression(ExpressionEvaluationParser.PowExpressionContext ctx) {
			// Laid out as the exposant subtree, then the operator text, then the mantisse subtree.
			HBox node = new HBox(visit(ctx.exposant), new Text(ctx.POW().getText()), visit(ctx.mantisse));
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@SuppressWarnings("Duplicates")
		@Override
		public Node visitComparisonExpression(ExpressionEvaluationParser.ComparisonExpressionContext ctx) {
			HBox node = new HBox(visit(ctx.left), new Text(ctx.op.getText()), visit(ctx.right));
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@Override
		public Node visitNegativeExpression(ExpressionEvaluationParser.NegativeExpressionContext ctx) {
			HBox node = new HBox(new Text(ctx.SUB().getText()), visit(ctx.expression()));
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@Override
		public Node visitModuloOperation(ExpressionEvaluationParser.ModuloOperationContext ctx) {
			HBox node = new HBox(visit(ctx.left), new Text(ctx.op.getText()), visit(ctx.right));
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@Override
		public Node visitMultDivOperation(ExpressionEvaluationParser.MultDivOperationContext ctx) {
			Node node;
			// For "a/b" this gives a above a horizontal rule above b, like a written fraction;
			// "a*b" stays on one line with the operator text between.
			if (ctx.op.DIV() != null) // division
				node = new VBox(visit(ctx.left), new Separator(Orientation.HORIZONTAL), visit(ctx.right));
			else // multiplication
				node = new HBox(visit(ctx.left), new Text(ctx.op.getText()), visit(ctx.right));
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@Override
		public Node visitPlusMinusOperation(ExpressionEvaluationParser.PlusMinusOperationContext ctx) {
			HBox node = new HBox(visit(ctx.left), new Text(ctx.op.getText()), visit(ctx.right));
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@SuppressWarnings("Duplicates")
		@Override
		public Node visitBooleanExpression(ExpressionEvaluationParser.BooleanExpressionContext ctx) {
			HBox node = new HBox(visit(ctx.left), new Text(ctx.op.getText()), visit(ctx.right));
			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}

		@Override
		public Node visitFunctionExpression(ExpressionEvaluationParser.FunctionExpressionContext ctx) {
			StackPane leftParenthesisNode = createLeftParenthesisNode();
			StackPane rightParenthesisNode = createRightParenthesisNode();
			List<Node> nodes = new ArrayList<>();
			boolean first = true;
			// Commas go only between arguments: three arguments give arg, comma, arg, comma, arg.
			for (ExpressionEvaluationParser.ExpressionContext subExpression : ctx.expressionList().expression()) {
				if (!first) {
					nodes.add(new Text(","));
				}
				Node subExpressionNode = visit(subExpression);
				nodes.add(subExpressionNode);
				first = false;
			}
			HBox node = new HBox() {
				@Override
				protected void layoutChildren() {
					// Starting at -1 means a call with no arguments sets a max height of -1, which
					// Region treats as USE_COMPUTED_SIZE.
					double prefHeight = -1;
					for (Node child : nodes) {
						// Each parenthesis takes the tallest argument's preferred height, so a
						// fraction argument makes both parentheses as tall as the fraction.
						prefHeight = Math.max(prefHeight, child.prefHeight(-1));
					}
					leftParenthesisNode.setMaxHeight(prefHeight);
					rightParenthesisNode.setMaxHeight(prefHeight);
					super.layoutChildren();
				}
			};
			// Children in order: function name, left parenthesis, arguments with commas, right
			// parenthesis.
			node.getChildren().add(new Text(ctx.function().getText()));
			node.getChildren().add(leftParenthesisNode);
			node.getChildren().addAll(nodes);
			node.getChildren().add(rightParenthesisNode);

			node.getStyleClass().add(FORMULA_NODE);
			return node;
		}
	}
}
