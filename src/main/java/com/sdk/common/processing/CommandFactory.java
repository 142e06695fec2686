/*
 * Static builders for AriaCommand objects: two END_TRX commands that carry error details, and two
 * offline flow configurations of three steps each. In each flow a read-card step's action goes to
 * a result step, and the result step's action goes to REINIT. The flow id and hash are fixed name
 * constants. The result step's ECR data holds literal tokens wrapped in percent signs, such as
 * %SUCCESS%.
 */
package com.sdk.common.processing;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.sdk.common.entities.LocalEcr;
import com.sdk.common.messages.aria.commands.CommandEchoCommand;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.sdk.common.messages.aria.commands.LocalFlowEcrResultCommand;
import com.sdk.common.messages.aria.commands.OptionsPromptCommand;
import com.sdk.common.messages.aria.commands.BankLocalReadCardCommand;
import com.sdk.common.messages.aria.commands.RZDLocalReadCardCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.ActionsCommandDetails;
import com.sdk.common.messages.aria.details.EndTrxCommandDetails;
import com.sdk.common.messages.aria.details.ExecFlowCommandDetails;
import com.sdk.common.messages.aria.details.FlowEcrErrorResultCommandDetails;
import com.sdk.common.messages.aria.details.LocalFlowEcrResultCommandDetails;
import com.sdk.common.messages.aria.details.PlainCommandDetails;
import com.sdk.common.messages.aria.details.ResetCommandDetails;

import app.cardterminal.data.CommandAction;

import java.util.ArrayList;

public class CommandFactory {

    /**
     * These strings become the flow id and flow hash of the two offline flows. The hash values are
     * literal names, not computed digests.
     */
    public static final String PRIVAT_LOCAL_NAME = "PRIVAT_LOCAL";
    public static final String PRIVAT_HASH_NAME = "PRIVAT_HASH";
    public static final String RZD_LOCAL_NAME = "RZD_LOCAL";
    public static final String RZD_HASH_NAME = "RZD_HASH";

    /**
     * END_TRX command with the generic processing error code and a fixed message. Unlike
     * endTrxWithError, it takes no input.
     */
    public static AriaCommand endTrxCommand() {

        AriaCommand endTrx = new EndTrxCommand();
        EndTrxCommandDetails errorDetails = new EndTrxCommandDetails();

        endTrx.setCommand("END_TRX");
        errorDetails.setErrCode(ErrorCode.CommonErrorCode.ERROR_PROCESSING.code());
        errorDetails.setErrMessage("Cashbox mod isn't activated.");
        endTrx.setDetails(errorDetails);

        return endTrx;
    }

    public static AriaCommand endTrxWithError(CommonException e) {

        AriaCommand endTrx = new EndTrxCommand();
        EndTrxCommandDetails errorDetails = new EndTrxCommandDetails();

        endTrx.setCommand("END_TRX");
        // The code and message come from the exception, so getErrorCode() must return a non-null
        // value.
        errorDetails.setErrCode(e.getErrorCode().code());
        errorDetails.setErrMessage(e.getMessage());
        endTrx.setDetails(errorDetails);

        return endTrx;
    }

    // special commands

    public static ExecFlowCommandDetails createPrivatConfig() {

        // Steps are listed in run order: NO_OP first, the read-card step second and the result
        // step last. All three are new objects built by the private helpers.
        ArrayList<AriaCommand> steps = new ArrayList<>();
        steps.add(createNoOpCommand());
        steps.add(createPrivatLocalReadCard());
        steps.add(createPrivatLocalFlow());

        ExecFlowCommandDetails result = new ExecFlowCommandDetails();

        result.setFlowHash(PRIVAT_HASH_NAME);
        result.setFlowId(PRIVAT_LOCAL_NAME);
        result.setOffline(Boolean.TRUE);
        result.setSteps(steps);

        return result;
    }

    public static ExecFlowCommandDetails createRzdConfig() {

        // Same three-step shape as createPrivatConfig, but with the RZD read-card and result steps
        // and the RZD id and hash.
        ArrayList<AriaCommand> steps = new ArrayList<>();
        steps.add(createNoOpCommand());
        steps.add(createRzdLocalReadCard());
        steps.add(createRzdLocalFlow());

        ExecFlowCommandDetails result = new ExecFlowCommandDetails();

        result.setFlowHash(RZD_HASH_NAME);
        result.setFlowId(RZD_LOCAL_NAME);
        result.setOffline(Boolean.TRUE);
        result.setSteps(steps);

        return result;
    }

    /**
     * Builds the final step of the Privat flow as an OptionsPromptCommand. Its command and step id
     * equal the GoTo set in createPrivatLocalReadCard, so the two literals must change together.
     */
    private static AriaCommand createPrivatLocalFlow() {

        AriaCommand result = new OptionsPromptCommand();
        // The details start with the OK code and a null second argument. The ECR block below adds
        // the track and error tokens.
        FlowEcrErrorResultCommandDetails details = new FlowEcrErrorResultCommandDetails(ErrorCode.CommonErrorCode.ERROR_OK.code(), null);

        ArrayList<CommandAction> actions = new ArrayList<>();
        CommandAction action = new CommandAction();

        LocalEcr data = new LocalEcr();
        // The percent-wrapped tokens are stored here as literal strings, and this code does not
        // replace them with values.
        data.setTrack1("%track1%");
        data.setTrack2("%track2%");
        data.setTrack3("%track3%");
        data.setAriaErrMessage("%ARIA_ERR_MESSAGE%");
        data.setAriaErrCode("%ARIA_ERR_CODE%");
        data.setSuccess("%SUCCESS%");
        details.setEcr(data);

        // The only action sends the flow to REINIT after the result step.
        action.setGoTo("REINIT");
        actions.add(action);

        result.setCommand("PRIVAT_LOCAL_FLOW_ECR_RESULT");
        result.setStepId("PRIVAT_LOCAL_FLOW_ECR_RESULT");
        result.setDetails(details);
        result.setActions(actions);

        return result;
    }

    private static AriaCommand createRzdLocalFlow() {

        // Unlike the Privat result step, this uses LocalFlowEcrResultCommand with
        // LocalFlowEcrResultCommandDetails and carries the PAN hash and masked PAN instead of
        // track data.
        AriaCommand result = new LocalFlowEcrResultCommand();
        // Same OK code and null second argument as the Privat result details.
        LocalFlowEcrResultCommandDetails details = new LocalFlowEcrResultCommandDetails(ErrorCode.CommonErrorCode.ERROR_OK.code(), null);

        ArrayList<CommandAction> actions = new ArrayList<>();
        CommandAction action = new CommandAction();

        LocalEcr data = new LocalEcr();
        data.setPanHash("%PAN_HASH%");
        data.setPan("%PAN_MASKED%");
        data.setAriaErrMessage("%ARIA_ERR_MESSAGE%");
        data.setAriaErrCode("%ARIA_ERR_CODE%");
        data.setSuccess("%SUCCESS%");
        details.setEcr(data);

        action.setGoTo("REINIT");
        actions.add(action);

        // This step id must stay equal to the GoTo set in createRzdLocalReadCard.
        result.setCommand("RZD_LOCAL_FLOW_ECR_RESULT");
        result.setStepId("RZD_LOCAL_FLOW_ECR_RESULT");
        result.setDetails(details);
        result.setActions(actions);

        return result;
    }

    /**
     * Read-card step of the Privat flow with default-constructed PlainCommandDetails. Its single
     * action points to PRIVAT_LOCAL_FLOW_ECR_RESULT, the step id that createPrivatLocalFlow uses.
     */
    private static AriaCommand createPrivatLocalReadCard() {

        AriaCommand result = new BankLocalReadCardCommand();
        PlainCommandDetails details = new PlainCommandDetails();

        ArrayList<CommandAction> actions = new ArrayList<>();
        CommandAction action = new CommandAction();
        action.setGoTo("PRIVAT_LOCAL_FLOW_ECR_RESULT");
        actions.add(action);

        result.setCommand("PRIVAT_LOCAL_READ_CARD");
        result.setStepId("PRIVAT_LOCAL_READ_CARD");
        result.setActions(actions);
        result.setDetails(details);

        return result;
    }

    /**
     * Read-card step of the RZD flow. It uses default-constructed ResetCommandDetails instead of
     * PlainCommandDetails, and its action points to RZD_LOCAL_FLOW_ECR_RESULT.
     */
    private static AriaCommand createRzdLocalReadCard() {

        AriaCommand result = new RZDLocalReadCardCommand();
        ResetCommandDetails details = new ResetCommandDetails();

        ArrayList<CommandAction> actions = new ArrayList<>();
        CommandAction action = new CommandAction();
        action.setGoTo("RZD_LOCAL_FLOW_ECR_RESULT");
        actions.add(action);

        result.setCommand("RZD_LOCAL_READ_CARD");
        result.setStepId("RZD_LOCAL_READ_CARD");
        result.setActions(actions);
        result.setDetails(details);

        return result;
    }

    /**
     * A new instance is built on every call, so the two configurations get separate NO_OP objects,
     * and editing one flow's step does not change the other's.
     */
    private static AriaCommand createNoOpCommand() {

        AriaCommand result = new CommandEchoCommand();
        ActionsCommandDetails details = new ActionsCommandDetails();

        ArrayList<CommandAction> actions = new ArrayList<>();
        CommandAction action = new CommandAction();
        action.setGoTo("RZD_LOCAL_READ_CARD");
        actions.add(action);

        result.setCommand("NO_OP");
        result.setStepId("NO_OP");
        result.setActions(actions);
        result.setDetails(details);

        return result;
    }

}
