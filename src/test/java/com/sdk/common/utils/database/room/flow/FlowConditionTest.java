package com.sdk.common.utils.database.room.flow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.messages.terminal.ExecFormMessage;
import com.sdk.common.utils.json.flow.FlowCommandTypeAdapter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.cardterminal.data.CommandAction.Condition;
import app.cardterminal.data.CommandAction.Condition.Operand.OperandType;
import app.cardterminal.data.CommandAction.SetVar;

/**
 * A flow step's condition, as the server sends it, decides whether the step's action runs.
 */
public class FlowConditionTest {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(OperandType.class, new FlowCommandTypeAdapter())
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    private static Condition condition(String json) {
        return GSON.fromJson(json, Condition.class);
    }

    private static ExecFormMessage formResult(String id, String value) {
        ExecFormMessage.ExecFormResult result = new ExecFormMessage.ExecFormResult();
        result.setResultId(id);
        result.setResultValue(value);
        ExecFormMessage message = new ExecFormMessage();
        message.setResults(Collections.singletonList(result));
        return message;
    }

    @Test
    public void pressedButtonAndAmountAboveLimitBothHoldUnderAnd() {
        Condition condition = condition("{\"TYPE\":\"AND\",\"OPERANDS\":["
                + "{\"TYPE\":\"EQUAL\",\"OPERANDS\":[{\"TYPE\":\"CONTROL\",\"CONTROL_ID\":\"btn\"},{\"TYPE\":\"VALUE\",\"VALUE\":\"OK\"}]},"
                + "{\"TYPE\":\"GT\",\"OPERANDS\":[{\"TYPE\":\"VAR\",\"VAR\":\"AMOUNT\"},{\"TYPE\":\"VALUE\",\"VALUE\":\"100\"}]}]}");
        ExecFormMessage pressedOk = formResult("btn", "OK");

        assertTrue(FlowConditionEvaluator.evaluateCondition(condition, pressedOk,
                Collections.singletonList(new SetVar("AMOUNT", "150"))));
        assertFalse(FlowConditionEvaluator.evaluateCondition(condition, pressedOk,
                Collections.singletonList(new SetVar("AMOUNT", "50"))));
        assertFalse(FlowConditionEvaluator.evaluateCondition(condition, formResult("btn", "CANCEL"),
                Collections.singletonList(new SetVar("AMOUNT", "150"))));
    }

    @Test
    public void errorCodeRegexAndOrAndUnresolvedReferences() {
        ExecFormMessage message = formResult("btn", "OK");
        message.setErrorCode("05");
        assertTrue(FlowConditionEvaluator.evaluateCondition(condition(
                "{\"TYPE\":\"EQUAL\",\"OPERANDS\":[{\"TYPE\":\"ERR_CODE\"},{\"TYPE\":\"VALUE\",\"VALUE\":\"05\"}]}"),
                message, null));
        assertTrue(FlowConditionEvaluator.evaluateCondition(condition(
                "{\"TYPE\":\"REGEX\",\"OPERANDS\":[{\"TYPE\":\"ERR_CODE\"},{\"TYPE\":\"VALUE\",\"VALUE\":\"^0\"}]}"),
                message, null));

        // One true branch is enough under OR.
        Condition either = condition("{\"TYPE\":\"OR\",\"OPERANDS\":["
                + "{\"TYPE\":\"EQUAL\",\"OPERANDS\":[{\"TYPE\":\"VAR\",\"VAR\":\"MODE\"},{\"TYPE\":\"VALUE\",\"VALUE\":\"X\"}]},"
                + "{\"TYPE\":\"NOT_EQUAL\",\"OPERANDS\":[{\"TYPE\":\"VAR\",\"VAR\":\"MODE\"},{\"TYPE\":\"VALUE\",\"VALUE\":\"Y\"}]}]}");
        assertTrue(FlowConditionEvaluator.evaluateCondition(either, message,
                Collections.singletonList(new SetVar("MODE", "Z"))));

        // A value still wrapped as %NAME% was never resolved: an ordered comparison fails instead
        // of parsing it.
        List<SetVar> unresolved = Arrays.asList(new SetVar("AMOUNT", "%SUM%"));
        assertFalse(FlowConditionEvaluator.evaluateCondition(condition(
                "{\"TYPE\":\"LE\",\"OPERANDS\":[{\"TYPE\":\"VAR\",\"VAR\":\"AMOUNT\"},{\"TYPE\":\"VALUE\",\"VALUE\":\"100\"}]}"),
                message, unresolved));

        assertTrue(FlowConditionEvaluator.evaluateCondition(null, message, null));
    }
}
