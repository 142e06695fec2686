/*
 * Builds a condition from an operator and an operand list, keeping the type and var of the first
 * two operands and taking a control id and a tag from the operands. Getters and setters then read
 * and replace each field on its own, with no check that the fields stay consistent with each
 * other.
 */
package app.expression;

import java.util.List;

import app.cardterminal.data.CommandAction.Condition.Operand;
import app.cardterminal.data.CommandAction.Condition.Operand.OperandType;

public class Expression {
    private OperandType operator;
    private OperandType firstOperand;
    private OperandType secondOperand;
    private String firstValue;
    private String secondValue;
    private String controlId;
    private String tag;
    /**
     * A later operand overwrites an earlier one for controlId and tag, so each comes from the last
     * operand whose value is non-null: control ids "a" then "b" give "b", while a null second id
     * keeps "a". An empty list leaves every field except operator null, and operands after index 1
     * only affect these two fields.
     */
    public Expression(OperandType operator, List<Operand> operand){
        this.operator = operator;
        for(int i = 0; i < operand.size(); i++) {
            if (i == 0){
                this.firstOperand = operand.get(i).getType();
                this.firstValue = operand.get(i).getVar();
            }
            if (i == 1) {
                this.secondOperand = operand.get(i).getType();
                this.secondValue = operand.get(i).getVar();
            }
            if (operand.get(i).getControlId() != null)this.controlId = operand.get(i).getControlId();
            // The tag comes from getValue, while firstValue and secondValue come from getVar.
            if (operand.get(i).getValue() != null)this.tag = operand.get(i).getValue();
        }
    }

    public OperandType getOperator() {
        return operator;
    }

    public void setOperator(OperandType operator) {
        this.operator = operator;
    }

    public OperandType getFirstOperand() {
        return firstOperand;
    }

    public void setFirstOperand(OperandType firstOperand) {
        this.firstOperand = firstOperand;
    }

    public OperandType getSecondOperand() {
        return secondOperand;
    }

    public void setSecondOperand(OperandType secondOperand) {
        this.secondOperand = secondOperand;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
