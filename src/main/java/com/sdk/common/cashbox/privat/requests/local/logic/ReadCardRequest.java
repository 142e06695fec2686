/*
 * Reads a bank card through the terminal's local logic and returns the card hash and three track
 * values. The public handle builds the command with the protected handle, runs it through the
 * command handler, and serializes the response built from the EcrResult. A CashboxException while
 * preparing or running the command becomes an error response that still carries the request's
 * method and step.
 */
package com.sdk.common.cashbox.privat.requests.local.logic;

import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.CashboxException;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.requests.PrivateRequest;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;
import com.sdk.common.cashbox.privat.responses.ReadCardBankPrivateResponse;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;
import com.sdk.common.utils.database.room.flow.DelimiterUtils;

import java.util.ArrayList;

import app.cardterminal.data.TransactionType;

public class ReadCardRequest extends LocalLogicRequest<BaseModel> {
    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        try {
            EcrCommand preparedCommand = handle(this);
            EcrResult ecrResult = handler.handle(preparedCommand);
            return ResponseSerializer.serializeToBytes(buildResponse(ecrResult, this));
        } catch (CashboxException e) {
            return ResponseSerializer.serializeToBytes(PrivateResponse.builder()
                    .method(getMethod())
                    .step(getStep())
                    .error(true)
                    .errorDescription(e.getErrorDescription())
                    .build());
        }
    }

    @Override
    protected EcrCommand handle(PrivateRequest request) throws CashboxException {
        // The command carries these local-logic packet names in the order they are added: the card
        // read first, then the result.
        final ArrayList<String> packets = new ArrayList<>();
                             packets.add("PRIVAT_LOCAL_READ_CARD");
                             packets.add("ECR_RESULT");

        // Amount and currency are zero, and the operation code marks the command as a bank card
        // read.
        return EcrCommand
                .builder()
                .setAmount(0L)
                .setCurrency(0)
                .setOperation(TransactionType.READ_CARD_BANK.getCode())
                .setLocalLogic(true)
                .setCommandsOfLocalLogic(packets)
                .build();
    }

    @Override
    protected PrivateResponse buildResponse(EcrResult ecrResult, PrivateRequest request) {
        // Each value is passed through only when it is non-null and not percent-wrapped according
        // to DelimiterUtils. Otherwise an empty string is sent, so none of these four response
        // fields is ever null. The hash field is filled from getPanHash.
        final String cardHolderName = ecrResult.getPanHash() != null
                && !DelimiterUtils.isPercentWrapped(ecrResult.getPanHash())
                ? ecrResult.getPanHash()
                : "";
        final String track1 = ecrResult.getTrack1() != null
                && !DelimiterUtils.isPercentWrapped(ecrResult.getTrack1())
                ? ecrResult.getTrack1()
                : "";
        final String track2 = ecrResult.getTrack2() != null
                && !DelimiterUtils.isPercentWrapped(ecrResult.getTrack2())
                ? ecrResult.getTrack2()
                : "";
        final String track3 = ecrResult.getTrack3() != null
                && !DelimiterUtils.isPercentWrapped(ecrResult.getTrack3())
                ? ecrResult.getTrack3()
                : "";

        final ReadCardBankPrivateResponse.ReadCardBankResponseParams params = ReadCardBankPrivateResponse.
                ReadCardBankResponseParams
                        .builder()
                        .hash(cardHolderName)
                        .track1(track1)
                        .track2(track2)
                        .track3(track3)
                        .build();
        // The error flag is the inverse of isSuccess. The error description is blanked when the
        // ARIA message is percent-wrapped and is otherwise passed on as is.
        return PrivateResponse.builder()
                .params(params)
                .step(request.getStep())
                .method(request.getMethod())
                .error(!ecrResult.isSuccess())
                .errorDescription(DelimiterUtils.isPercentWrapped(ecrResult.getAriaErrMessage())
                        ? ""
                        : ecrResult.getAriaErrMessage()
                ).build();
    }
}
