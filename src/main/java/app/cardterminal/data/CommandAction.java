/*
 * Models an action that Gson reads from JSON: an optional GOTO string, an optional CONDITION tree
 * and an optional list of SET_VARS assignments. A Condition holds a TYPE and a list of Operand
 * objects, and each Operand may hold further operands, so conditions can nest to any depth. The
 * copy() methods at each level build a deep copy: copying an action copies its condition, which
 * copies its operand list, which copies each operand's own list in turn, and each SetVar is copied
 * too. Getters and setters, by contrast, hand out and store the live lists without copying.
 */
package app.cardterminal.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommandAction
{
    @SerializedName("GOTO")
    @Expose
    private String goTo;
    @SerializedName("CONDITION")
    @Expose
    private Condition _condition;
    @SerializedName("SET_VARS")
    @Expose
    private List<SetVar> setVars;

    public CommandAction() {
    }

    /**
     * Deep cloning constructor
     * @param original the instance to copy
     */
    public CommandAction(CommandAction original) {
        // Strings are immutable, so sharing goTo is enough; the list and the condition are rebuilt
        // so that changing the copy leaves the original untouched.
        this.goTo = original.goTo;
        this.setVars = copySetVars(original.setVars);
        // A missing condition stays null in the copy rather than becoming an empty Condition.
        if (original._condition != null) {
            this._condition = original._condition.copy();
        }
    }

    /**
     * Returns null for a null list, so absent SET_VARS stays absent in the copy; otherwise builds
     * a new list of per-element copies in the same order. Each element must be non-null, since
     * copy() is called on it.
     */
    private List<SetVar> copySetVars(List<SetVar> setVars2) {
        if (setVars2 == null) {
            return null;
        }
        List<SetVar> result = new ArrayList<>();
        for (SetVar setVar : setVars2) {
            SetVar copy = setVar.copy();
            result.add(copy);
        }
        return result;
    }

    /**
     * Create a deep clone of this CommandAction instance.
     */
    public CommandAction copy() {
        return new CommandAction(this);
    }

    /**
     *
     * @return
     *     The goTo
     */
    public String getGoTo() {
        return goTo;
    }

    /**
     *
     * @param goTo
     *     The goTo
     */
    public void setGoTo(String goTo) {
        this.goTo = goTo;
    }

    /**
     *
     * @return
     *     the condition
     */
    public Condition getCondition() {
        return _condition;
    }

    /**
     *
     * @param condition
     *     the condition to set
     */
    public void setCondition(Condition condition) {
        this._condition = condition;
    }

    /**
     *
     * @return
     *     The setVars
     */
    public List<SetVar> getSetVars() {
        // Returns the live list, not a copy, so changes made through it change this action; call
        // copy() first when the original must stay as it is.
        return setVars;
    }

    /**
     *
     * @param setVars
     *     The SET_VARS
     */
    public void setSetVars(List<SetVar> setVars) {
        // Stores the caller's list itself, so later changes to that list show up in this action.
        this.setVars = setVars;
    }

    @Override
    public String toString() {
        return "CommandAction(" +
                "goTo=" + getGoTo() +
                ", condition=" + getCondition() +
                ", setVars=" + getSetVars() +
                ")";
    }

    /**
     * A logical CONDITION statement
     *
     */
    public static class Condition
    {

        /**
         * Uses the same OperandType enum as the operands, so any of its constants can be set here.
         */
        @SerializedName("TYPE")
        @Expose
        private Operand.OperandType type;
        @SerializedName("OPERANDS")
        @Expose
        private List<Operand> operands;

        public Condition() {
        }

        /**
         * Deep cloning constructor
         * @param original the instance to copy
         */
        public Condition(Condition original) {
            this.type = original.type;
            // Calls Operand's private static helper, which is reachable because both classes are
            // nested in CommandAction; it copies the whole operand tree and keeps a null list as
            // null.
            this.operands = Operand.copyOperands(original.operands);
        }

        /**
         * Create a deep clone of this Condition instance
         */
        public Condition copy() {
            return new Condition(this);
        }

        /**
         * TYPE of the condition
         */
        public Operand.OperandType getType() {
            return type;
        }

        /**
         * TYPE of the condition
         */
        public void setType(Operand.OperandType type) {
            this.type = type;
        }

        /**
         * List of OPERAND objects
         */
        public List<Operand> getOperands() {
            return operands;
        }

        /**
         * List of OPERAND objects
         */
        public void setOperands(List<Operand> operands) {
            this.operands = operands;
        }

        @Override
        public String toString() {
            return "CommandAction.Condition(" +
                    "type=" + getType() +
                    ", operands=" + getOperands() +
                    ")";
        }

        /**
         * A logical OPERAND
         *
         */
        public static class Operand
        {

            @SerializedName("OPERANDS")
            @Expose
            private List<Operand> operands;
            @SerializedName("TYPE")
            @Expose
            private OperandType type;
            @SerializedName("VALUE")
            @Expose
            private String value;
            @SerializedName("CONTROL_ID")
            @Expose
            private String controlId;
            @SerializedName("VAR")
            @Expose
            private String var;

            public Operand() {
            }

            /**
             * Copies the nested operand list first, recursing through copyOperands and copy() down
             * every level; the other four fields are an enum and strings and are shared as they
             * are.
             */
            public Operand(Operand original) {
                this.operands = copyOperands(original.operands);
                this.type = original.type;
                this.value = original.value;
                this.controlId = original.controlId;
                this.var = original.var;
            }

            /**
             * Returns null for null input, otherwise a new list with a copy of each operand in
             * order; the recursion stops at operands whose own list is null. A null element would
             * fail on copy().
             */
            private static List<Operand> copyOperands(List<Operand> operands1) {
                if (operands1 == null) {
                    return null;
                }
                List<Operand> result = new ArrayList<>();
                for (Operand operand : operands1) {
                    Operand copy = operand.copy();
                    result.add(copy);
                }
                return result;
            }

            public Operand copy() {
                return new Operand(this);
            }

            public void setOperands(List<Operand> operands) {
                this.operands = operands;
            }

            /**
             * TYPE of the operand
             */
            public OperandType getType() {
                return type;
            }

            /**
             * TYPE of the operand
             */
            public void setType(OperandType type) {
                this.type = type;
            }

            /**
             * VALUE to check
             */
            public String getValue() {
                return value;
            }

            /**
             * VALUE to check
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * List of OPERAND objects
             */
            public List<Operand> getOperands() {
                return operands;
            }

            /**
             * Control ID
             */
            public String getControlId() {
                return controlId;
            }

            /**
             * Control ID to set
             */
            public void setControlId(String controlId) {
                this.controlId = controlId;
            }

            /**
             * Var name
             */
            public String getVar() {
                return var;
            }

            /**
             * Var name to set
             */
            public void setVar(String var) {
                this.var = var;
            }

            /**
             * Nested operands are printed through List.toString, which calls this method on each
             * child, so the text covers the whole tree.
             */
            @Override
            public String toString() {
                return "CommandAction.Condition.Operand(" +
                        "operands=" + getOperands() +
                        ", type=" + getType() +
                        ", value=" + getValue() +
                        ", controlId=" + getControlId() +
                        ", var=" + getVar() +
                        ")";
            }

            public enum OperandType
            {

                /**
                 * The SerializedName on each constant is the JSON spelling Gson reads and writes,
                 * and it matches the string passed to the constructor, which fromValue compares
                 * against.
                 */
                @SerializedName("EQUAL")
                @Expose
                EQUAL("EQUAL"),
                @SerializedName("NOT_EQUAL")
                @Expose
                NOT_EQUAL("NOT_EQUAL"),
                @SerializedName("AND")
                @Expose
                AND("AND"),
                @SerializedName("OR")
                @Expose
                OR("OR"),
                @SerializedName("GT")
                @Expose
                GT("GT"),
                @SerializedName("GE")
                @Expose
                GE("GE"),
                @SerializedName("LT")
                @Expose
                LT("LT"),
                @SerializedName("LE")
                @Expose
                LE("LE"),
                @SerializedName("REGEX")
                @Expose
                REGEX("REGEX"),
                @SerializedName("ERR_CODE")
                @Expose
                ERR_CODE("ERR_CODE"),
                @SerializedName("VALUE")
                @Expose
                VALUE("VALUE"),
                @SerializedName("VAR")
                @Expose
                VAR("VAR"),
                @SerializedName("CONTROL")
                @Expose
                CONTROL("CONTROL");
                private final String value;

                OperandType(String v) {
                    value = v;
                }

                /**
                 * Scans every constant for an exact, case-sensitive match. An unknown string, and
                 * also null because equals(null) is false, ends in IllegalArgumentException rather
                 * than a null result.
                 */
                public static Operand.OperandType fromValue(String v) {
                    for (Operand.OperandType c: Operand.OperandType.values()) {
                        if (c.value.equals(v)) {
                            return c;
                        }
                    }
                    throw new IllegalArgumentException("Unknown value: " + v);
                }

            }

        }

    }

    public static class SetVar {

        @SerializedName("VAR")
        @Expose
        private String var;

        @SerializedName("VALUE")
        @Expose
        private String value;

        /**
         * One Gson instance is shared by every SetVar; Gson skips static fields, so only VAR and
         * VALUE appear in the output.
         */
        private static Gson gson = (new GsonBuilder()).create();

        public SetVar() {
        }

        public SetVar(String var, String value) {
            this.var = var;
            this.value = value;
        }

        /**
         * Both fields are strings, so copying the references gives a fully independent copy.
         */
        public SetVar(SetVar original) {
            this.var = original.var;
            this.value = original.value;
        }

        public String getVar() {
            return var;
        }

        public void setVar(String var) {
            this.var = var;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Passing the runtime class makes Gson write the fields of that class; null fields are
         * left out, as Gson does by default.
         */
        public String toJson() {
            return gson.toJson(this, this.getClass());
        }

        /**
         * Create a deep clone of this SetVar instance.
         */
        public SetVar copy() {
            return new SetVar(this);
        }

        @Override
        public String toString() {
            return "CommandAction.SetVar(" +
                    "var=" + getVar() +
                    ", value=" + getValue() +
                    ")";
        }
    }
}
