/*
 * Decides whether a flow step's condition holds for a terminal message and a list of set
 * variables. evaluateCondition walks the condition's operand tree. An operand whose children have
 * children is a group, handled recursively by evaluateGroup. An operand whose children are leaves
 * is one comparison, and a condition whose own operands are leaves is itself one comparison. Each
 * comparison goes through evaluateOperator, then compareValues performs the test, and
 * combineResults folds sibling results using the parent's AND or OR type.
 */
package com.sdk.common.utils.database.room.flow;

import com.sdk.common.messages.terminal.ExecFormMessage;
import com.sdk.common.messages.terminal.ExecFormMessage.ExecFormResult;
import com.sdk.common.messages.terminal.TerminalMessage;
import app.expression.Expression;
import app.cardterminal.data.CommandAction.Condition;
import app.cardterminal.data.CommandAction.Condition.Operand;
import app.cardterminal.data.CommandAction.Condition.Operand.OperandType;
import app.cardterminal.data.CommandAction.SetVar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlowConditionEvaluator {

	/**
	 * Returns true when there is no condition and false when no comparison yields a result.
	 * Comparisons answering null are dropped rather than counted as false, so AND over the answers
	 * null and true gives true.
	 */
	public static boolean evaluateCondition(Condition condition, TerminalMessage message, List<SetVar> variables) {
		if (condition == null) return true;
		List<Operand> operands = condition.getOperands();
		List<Boolean> statements = new ArrayList<>();
		for (Operand mainOperand : operands) {
			List<Operand> subOps = mainOperand.getOperands();
			if (subOps != null) {
				// Nested operands form a sub-group, otherwise they form a single comparison
				if (subOps.get(0).getOperands() != null) {
					statements.add(evaluateGroup(mainOperand, message, variables));
					continue;
				}
				Boolean value = evaluateOperator(new Expression(mainOperand.getType(), subOps), message, variables);
				if (value != null) statements.add(value);
				continue;
			}
			// The condition's operands themselves are the comparison
			Boolean value = evaluateOperator(new Expression(condition.getType(), operands), message, variables);
			// Returns at once: a leaf operand means the whole list is one comparison, so later
			// operands are not looked at, and a null answer becomes false.
			if (value != null) return value;
			return false;
		}
		if(!statements.isEmpty())
			return combineResults(statements, condition.getType());
		// Reached when operands is empty or every comparison answered null.
		return false;
	}
	
	/**
	 * Mirrors evaluateCondition one level down: a wrapper with non-empty children is a nested
	 * group or a comparison typed by the wrapper, and results are combined with mainOperand's
	 * type.
	 */
	private static boolean evaluateGroup(Operand mainOperand, TerminalMessage message, List<SetVar> variables) {
		List<Operand> wrappers = mainOperand.getOperands();
		List<Boolean> values = new ArrayList<>();
		for (Operand wrapper : wrappers) {
			List<Operand> operators = wrapper.getOperands();
			if (operators != null && !operators.isEmpty()) {
				if (operators.get(0).getOperands() != null) {
					values.add(evaluateGroup(wrapper, message, variables));
				} else {
					Boolean v = evaluateOperator(new Expression(wrapper.getType(), operators), message, variables);
					if(v == null) continue;
					values.add(v);
				}
			} else {
				// A wrapper without children means the wrappers are themselves one comparison
				// typed by mainOperand; this ends the loop and discards any values gathered from
				// earlier wrappers.
				Boolean value = evaluateOperator(new Expression(mainOperand.getType(), wrappers), message,
						variables);
				if(value == null) return false;
				return value;
			} 
		}
		if(!values.isEmpty()) return combineResults(values, mainOperand.getType());
		return false;
	}

	/**
	 * Tries error-code, control and variable comparisons in that order and takes the first
	 * non-null answer. An expression pairing a control with a variable goes to the control branch
	 * when the control exists; otherwise that branch answers null and the variable branch answers
	 * false.
	 */
	private static Boolean evaluateOperator(Expression op, TerminalMessage message, List<SetVar> variables) {
		Boolean res = evaluateErrorCodeComparison(op, message);
		if(res != null) return res;
		res = evaluateControlComparison(op, message, variables);
		if(res != null) return res;
		res = evaluateVariableComparison(op, message, variables);
		if(res != null) return res;
		return null;
	}

	private static Boolean evaluateVariableComparison(Expression op, TerminalMessage message, List<SetVar> variables) {
		// Null means neither side is a variable, so evaluateOperator reports no result; a variable
		// paired with a side not handled here gives false.
		if(op.getFirstOperand() != OperandType.VAR && op.getSecondOperand() != OperandType.VAR) return null;
		if(op.getFirstOperand() == OperandType.VAR){
			SetVar v = findSetVariable(op.getFirstValue(), variables);
			if(op.getSecondOperand() == OperandType.VALUE) {
				return compareValues(op.getOperator(), v.getValue(), op.getTag());
			} else if(op.getSecondOperand() == OperandType.CONTROL) {
				ExecFormResult result = findControl(op.getControlId(), message);
				if(result != null) return compareValues(op.getOperator(), v.getValue(), result.getResultValue());
			} else if(op.getSecondOperand() == OperandType.VAR) {
				SetVar v2 = findSetVariable(op.getSecondValue(), variables);
				return compareValues(op.getOperator(), v.getValue(), v2.getValue());
			}
		}
		if(op.getSecondOperand() == OperandType.VAR){
			SetVar v = findSetVariable(op.getSecondValue(), variables);
			if(op.getFirstOperand() == OperandType.VALUE) {
				return compareValues(op.getOperator(), op.getTag(), v.getValue());
			} else if(op.getFirstOperand() == OperandType.CONTROL) {
				ExecFormResult result = findControl(op.getControlId(), message);
				if(result != null) return compareValues(op.getOperator(), result.getResultValue(), v.getValue());
			} else if(op.getFirstOperand() == OperandType.VAR) {
				SetVar v2 = findSetVariable(op.getFirstValue(), variables);
				return compareValues(op.getOperator(), v2.getValue(), v.getValue());
			}
		}
		return false;
	}

	private static Boolean evaluateControlComparison(Expression op, TerminalMessage message, List<SetVar> variables) {
		if(op.getFirstOperand() != OperandType.CONTROL && op.getSecondOperand() != OperandType.CONTROL) return null;
		ExecFormResult result = findControl(op.getControlId(), message);
		// A control absent from the message gives null rather than false, so evaluateOperator
		// moves on to the variable comparison.
		if(result == null) return null;
		if(op.getFirstOperand() == OperandType.CONTROL){
			if(op.getSecondOperand() == OperandType.VALUE) {
				return compareValues(op.getOperator(), result.getResultValue(), op.getTag());
			} else if(op.getSecondOperand() == OperandType.VAR) {
				SetVar v2 = findSetVariable(op.getSecondValue(), variables);
				return compareValues(op.getOperator(), result.getResultValue(), v2.getValue());
			}
		}
		if(op.getSecondOperand() == OperandType.CONTROL){
			if(op.getFirstOperand() == OperandType.VALUE) {
				return compareValues(op.getOperator(), op.getTag(), result.getResultValue());
			} else if(op.getFirstOperand() == OperandType.VAR) {
				SetVar v2 = findSetVariable(op.getFirstValue(), variables);
				return compareValues(op.getOperator(), v2.getValue(), result.getResultValue());
			}
		}
		return false;
	}

	private static Boolean evaluateErrorCodeComparison(Expression op, TerminalMessage message) {
		// Only an error code against a literal value is compared, in either order; an error code
		// paired with a control or variable gives false.
		if(op.getFirstOperand() != OperandType.ERR_CODE && op.getSecondOperand() != OperandType.ERR_CODE) return null;
		if(op.getFirstOperand() == OperandType.ERR_CODE && op.getSecondOperand() == OperandType.VALUE) {
			return compareValues(op.getOperator(), message.getErrorCode(), op.getTag());
		}
		if(op.getSecondOperand() == OperandType.ERR_CODE && op.getFirstOperand() == OperandType.VALUE) {
			return compareValues(op.getOperator(), op.getTag(), message.getErrorCode());
		}
		return false;
	}

	// Numeric comparisons are skipped for empty or delimiter-wrapped values
	private static boolean compareValues(OperandType operatorType, String value1, String value2) {
		// Null on either side gives false for every operator, NOT_EQUAL included.
		if(value1 == null || value2 == null) {
			return false;
		}
		try {
		switch (operatorType) {
		case EQUAL:
			return value1.equals(value2);
		case NOT_EQUAL:
			return value1.equals(value2) == false;
		// Ordered operators compare signed longs, so "10" GT "9" is true, unlike text order; "1.5"
		// or a number beyond the long range throws NumberFormatException and ends as false.
		case GT:
			if(value1.isEmpty() || value2.isEmpty() || DelimiterUtils.isPercentWrapped(value1) || DelimiterUtils.isPercentWrapped(value2)
					|| DelimiterUtils.isHashWrapped(value1) || DelimiterUtils.isHashWrapped(value2)) return false;
			return Long.parseLong(value1) > Long.parseLong(value2);
		case GE:
			if(value1.isEmpty() || value2.isEmpty() || DelimiterUtils.isPercentWrapped(value1) || DelimiterUtils.isPercentWrapped(value2)
					|| DelimiterUtils.isHashWrapped(value1) || DelimiterUtils.isHashWrapped(value2)) return false;
			return Long.parseLong(value1) >= Long.parseLong(value2);
		case LT:
			if(value1.isEmpty() || value2.isEmpty() || DelimiterUtils.isPercentWrapped(value1) || DelimiterUtils.isPercentWrapped(value2)
					|| DelimiterUtils.isHashWrapped(value1) || DelimiterUtils.isHashWrapped(value2)) return false;
			return Long.parseLong(value1) < Long.parseLong(value2);
		case LE:
			if(value1.isEmpty() || value2.isEmpty() || DelimiterUtils.isPercentWrapped(value1) || DelimiterUtils.isPercentWrapped(value2)
					|| DelimiterUtils.isHashWrapped(value1) || DelimiterUtils.isHashWrapped(value2)) return false;
			return Long.parseLong(value1) <= Long.parseLong(value2);
		// value2 is the pattern and may match anywhere in value1: "AB12" against "\d+" gives true.
		case REGEX:
			Pattern ptrn = Pattern.compile(value2);
			Matcher matcher = ptrn.matcher(value1);
			return matcher.find();
		// Operand types that are not comparisons, such as AND or OR, give false.
		default: return false;
		}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * AND needs every value true and OR any value true, so [true, false] is false under AND and
	 * true under OR; an empty list or another type gives false.
	 */
	private static boolean combineResults(List<Boolean> values, OperandType type) {
		if(values == null || values.isEmpty()) return false;
		if(type == OperandType.AND) {
			for (int i = 0; i < values.size(); i++) {
				if(values.get(i) == false) return false;
			}
			return true;
		} else if(type == OperandType.OR) {
			for (int i = 0; i < values.size(); i++) {
				if(values.get(i) == true) return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Only form-execution messages carry control results; any other message, or one without
	 * results, yields null. The first result whose id equals controlId wins.
	 */
	private static ExecFormResult findControl(String controlId, TerminalMessage message) {
		if(message instanceof ExecFormMessage) {
			ExecFormMessage mess = (ExecFormMessage) message;
			List<ExecFormResult> results = mess.getResults();
			if(results == null) return null;
			for (ExecFormResult r : results) {
				if(controlId.equals(r.getResultId())) return r;
			}
		}
		return null;
	}

	/**
	 * Returns the first variable with a matching name; a null name or list, or no match, gives a
	 * new SetVar built from empty strings instead of null.
	 */
	private static SetVar findSetVariable(String varName, List<SetVar> variables) {
		if(varName == null || variables == null) return new SetVar("", "");
		for (int i = 0; i < variables.size(); i++) {
			if(variables.get(i).getVar().equals(varName)) return variables.get(i);
		}
		return new SetVar("", "");
	}

}
