/*
 * Evaluates a parsed expression tree to a Java value. Literals become Integer, Double or Boolean,
 * and identifiers are resolved through the context function. Each operator visits its operands
 * through asBoolean, asDouble or asNumber, which coerce the child's result to the type it needs.
 * Values that cannot be coerced, and operators or functions with no branch here, end in a
 * RuntimeException quoting the node's source text.
 */
package veltaLio.model.node.condition;

import com.galrolia.utils.number.NumberComparator;
import com.galrolia.utils.number.parser.NumberParser;

import veltaLio.model.node.condition.ExpressionEvaluationParser.*;

import java.util.function.Function;

import org.antlr.v4.runtime.tree.ParseTree;

import utils.NumberOperator;

public class EvalVisitor extends ExpressionEvaluationBaseVisitor<Object> {
	/**
	 * Resolves identifier text to a value; a null result is not rejected here but fails later,
	 * when an operator coerces or compares it.
	 */
	private final Function<String, Object> context;

	public EvalVisitor(Function<String, Object> context) {
		this.context = context;
	}

	@Override
	public Object visitFloatLiteral(FloatLiteralContext ctx) {
		return Double.parseDouble(ctx.getText());
	}
	
	@Override
	public Object visitIntegerLiteral(IntegerLiteralContext ctx) {
		// Integer.parseInt rejects literals beyond the int range, such as 3000000000, with
		// NumberFormatException.
		return Integer.parseInt(ctx.getText());
	}
	
	@Override
	public Object visitParenExpression(ParenExpressionContext ctx) {
		return visit(ctx.expression());
	}
	
	@Override
	public Object visitIdentifierExpression(IdentifierExpressionContext ctx) {
		return context.apply(ctx.IDENTIFIER().getText());
	}
	
	@Override
	public Object visitBoolConst(BoolConstContext ctx) {
		// Boolean.valueOf gives true only for the text true, ignoring case; any other text gives
		// false.
		return Boolean.valueOf(ctx.getText());
	}
	
	@Override
	public Object visitParse(ParseContext ctx) {
		return visit(ctx.expression());
	}
	
	@Override
	public Object visitNotExpression(NotExpressionContext ctx) {
		return !asBoolean(ctx.expression());
	}
	
	@Override
	public Object visitPowExpression(PowExpressionContext ctx) {
		// Both operands go through asDouble, so booleans count as 1 or 0 and the result is always
		// a Double.
		return Math.pow(asDouble(ctx.exposant), asDouble(ctx.mantisse));
	}

	@Override
	public Object visitComparisonExpression(ComparisonExpressionContext ctx) {
		// Ordering operators compare as doubles; only EQ and NEQ take the else branch, which keeps
		// the operands' own types.
		if(ctx.op.EQ() ==null && ctx.op.NEQ() ==null) {
			if(ctx.op.LE() !=null) {
				return asDouble(ctx.left) <= asDouble(ctx.right);
			}else if(ctx.op.GE() !=null) {
				return asDouble(ctx.left) >= asDouble(ctx.right);
			}else if(ctx.op.LT() !=null) {
				return asDouble(ctx.left) < asDouble(ctx.right);
			}else if(ctx.op.GT() !=null) {
				return asDouble(ctx.left) > asDouble(ctx.right);
			}
			throw new RuntimeException("Not implemented: comparator operator "+ctx.op.getText());
		}else {
			Object left = visit(ctx.left);
			Object right = visit(ctx.right);
			if(left == null) {
				throw new RuntimeException("Cannot evaluate : "+ctx.left.getText());
			}
			if(right == null) {
				throw new RuntimeException("Cannot evaluate : "+ctx.right.getText());
			}
			boolean res;
			// Numbers go through NumberComparator.equals2 because Object.equals would report
			// Integer 2 and Double 2.0 as unequal; non-numbers, such as two strings, use equals.
			if(right instanceof Number && left instanceof Number) {
				res = NumberComparator.equals2((Number)left, (Number)right); 
			}else {
				res = left.equals(right);
			}
			if(ctx.op.NEQ() !=null) {
				res = !res;
			}
			return res;
		}
	}
	
	@Override
	public Object visitNegativeExpression(NegativeExpressionContext ctx) {
		// The result is always a Double, so -3 evaluates to -3.0.
		return -asDouble(ctx.expression());
	}
	
	@Override
	public Object visitModuloOperation(ModuloOperationContext ctx) {
		// asNumber keeps boxed types, so NumberOperator receives an Integer literal as an Integer
		// rather than a widened double.
		return NumberOperator.modulo(asNumber(ctx.left), asNumber(ctx.right));
	}

	@Override
	public Object visitMultDivOperation(MultDivOperationContext ctx) {
		if(ctx.op.MULT() !=null) {
			return NumberOperator.multiply(asNumber(ctx.left), asNumber(ctx.right));
		}else if(ctx.op.DIV() !=null) {
			return NumberOperator.divide(asNumber(ctx.left), asNumber(ctx.right));
		}
		throw new RuntimeException("Not implemented: arithmetic operator "+ctx.op.getText());
	}

	@Override
	public Object visitPlusMinusOperation(PlusMinusOperationContext ctx) {
		if(ctx.op.ADD() !=null) {
			return NumberOperator.add(asNumber(ctx.left), asNumber(ctx.right));
		}else if(ctx.op.SUB() !=null) {
			return NumberOperator.subtract(asNumber(ctx.left), asNumber(ctx.right));
		}
		throw new RuntimeException("Not implemented: arithmetic operator "+ctx.op.getText());
	}

	@Override
	public Object visitBooleanExpression(BooleanExpressionContext ctx) {
		if(ctx.op.AND() !=null) {
			// Java's short-circuit applies: a false left under AND, or a true left under OR,
			// leaves the right side unvisited.
			return asBoolean(ctx.left) && asBoolean(ctx.right);
		}else if(ctx.op.OR() !=null) {
			return asBoolean(ctx.left) || asBoolean(ctx.right);
		}
		throw new RuntimeException("Not implemented: binary operator "+ctx.op.getText());
	}

	@Override
	public Object visitFunctionExpression(FunctionExpressionContext ctx) {
		if(ctx.function().SQRT() !=null) {
			return Math.sqrt(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().EXP() !=null) {
			return Math.exp(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().LN() !=null) {
			return Math.log(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().COS() !=null) {
			return Math.cos(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().SIN() !=null) {
			return Math.sin(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().TAN() !=null) {
			return Math.tan(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().ACOS() !=null) {
			return Math.acos(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().ASIN() !=null) {
			return Math.asin(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().ATAN() !=null) {
			// One argument gives atan, two give atan2 of the first over the second; any other
			// count falls through to the Unknown function exception.
			if(ctx.expressionList().expression().size()==1) {
				return Math.atan(asDouble(ctx.expressionList().expression(0)));
			}else if(ctx.expressionList().expression().size()==2) {
				return Math.atan2(asDouble(ctx.expressionList().expression(0)), asDouble(ctx.expressionList().expression(1)));
			}
		}else if(ctx.function().DEG() !=null) {
			return Math.toDegrees(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().RAD() !=null) {
			return Math.toRadians(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().ABS() !=null) {
			return Math.abs(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().FLOOR() !=null) {
			return Math.floor(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().CEIL() !=null) {
			return Math.ceil(asDouble(ctx.expressionList().expression(0)));
		}else if(ctx.function().IF() !=null) {
			// Only the chosen branch is visited, and its value is returned uncoerced, whatever its
			// type.
			if(asBoolean(ctx.expressionList().expression(0))) {
				return visit(ctx.expressionList().expression(1));
			}else {
				return visit(ctx.expressionList().expression(2));
			}
		}
		throw new RuntimeException("Unknown function "+ctx.function().getText());
	}
	
	/**
	 * Booleans pass through, numbers are true when nonzero (0.0 is false, 3 is true), and null or
	 * anything else throws.
	 */
	private boolean asBoolean(ParseTree ctx) {
		Object value = visit(ctx);
		if(value instanceof Boolean) {
			return (boolean)value;
		}else if(value instanceof Number) {
			return ((Number)value).doubleValue() != 0;
		}else {
			throw new RuntimeException("Cannot cast to boolean : "+ctx.getText());
		}
	}
	
	/**
	 * Booleans become 1 or 0 and numbers widen, while other non-null values are parsed from
	 * toString: the string 2.5 gives 2.5, and a non-numeric string raises NumberFormatException.
	 */
	private double asDouble(ParseTree ctx) {
		Object value = visit(ctx);
		if(value instanceof Boolean) {
			return ((boolean)value) ? 1 : 0;
		}else if(value instanceof Number) {
			return ((Number)value).doubleValue();
		}else if(value !=null){
			return Double.parseDouble(value.toString());
		}else {
			throw new RuntimeException("Cannot cast to number : "+ctx.getText());
		}
	}
	
	/**
	 * Unlike asDouble, only Strings are parsed and other objects throw; Numbers keep their boxed
	 * type and true becomes Integer 1.
	 */
	private Number asNumber(ParseTree ctx) {
		Object value = visit(ctx);
		if(value instanceof Boolean) {
			return ((boolean)value) ? 1 : 0;
		}else if(value instanceof Number) {
			return (Number)value;
		}else if(value instanceof String){
			return NumberParser.parseDouble(value);
		}else {
			throw new RuntimeException("Cannot cast to number : "+ctx.getText());
		}
	}
	
}
