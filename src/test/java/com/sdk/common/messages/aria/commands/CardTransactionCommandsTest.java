package com.sdk.common.messages.aria.commands;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.topwise.topusdkservice.service.EmvCard;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.standard.StandardStateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.standin.ShadowBeginEmvTransactionCommand;
import com.sdk.common.messages.aria.standin.ShadowCompleteEmvTransactionCommand;
import com.sdk.common.messages.aria.standin.ShadowRZDLocalReadCardCommand;
import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;
import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;
import com.sdk.common.messages.terminal.LocalReadCardMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.aria.AriaDatabaseService;
import com.sdk.common.utils.json.CustomCommandDeserializer;
import com.torrovik.cardterminal.hal.t1.T1Fixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.util.codec.ByteUtils2;

/**
 * The card commands the processing server sends, parsed from its JSON as the services parse them
 * and run on the t1 terminal with a chip card inserted; native4 is its stand-in, which asks the
 * card itself for its data and cryptograms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRZDLocalReadCardCommand.class, ShadowBeginEmvTransactionCommand.class,
        ShadowCompleteEmvTransactionCommand.class},
        instrumentedPackages = {"com.sdk.common.messages.aria.commands"})
public class CardTransactionCommandsTest {

    private static final String PAN = "4761739001010010";
    private static final Gson SERVER = new GsonBuilder()
            .registerTypeAdapter(AriaCommand.class, new CustomCommandDeserializer())
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    private StateRouter router;
    private final CommandExecutorTransactionContext transaction = new CommandExecutorTransactionContext();

    @Before
    public void chipCardInTheReader() throws Exception {
        T1Fixture.initialized();
        Application app = RuntimeEnvironment.getApplication();
        AriaDatabaseService.getInstance().init(app);
        StandardStateRouter.provideInstance(GlobalManager.getInstance());
        GlobalManager.getInstance().getActivityManager().setContext(app);
        router = StateRouter.getInstance();
        T1Fixture.device().icReader().insert(new EmvCard(ByteUtils2.fromHex("3B6800000073C84013009000"),
                ByteUtils2.fromHex("A0000000031010"), "VISA CREDIT", PAN, "301231", "CARDHOLDER/TEST",
                ByteUtils2.fromHex("00112233445566778899AABBCCDDEEFF")));
    }

    @After
    public void cardTakenOut() {
        T1Fixture.device().icReader().remove();
    }

    @Test
    public void cardIsReadThenGoesOnlineAndTakesTheIssuersApproval() throws Exception {
        // the local card read answers with the hash the stop lists hold: SHA-256 of the PAN in hex
        LocalReadCardMessage read = (LocalReadCardMessage) command("RZD_LOCAL_READ_CARD", "\"RESET\":\"0\"")
                .execute(router, transaction);
        assertEquals("0", read.getErrorCode());
        assertEquals(ByteUtils2.toHex(MessageDigest.getInstance("SHA-256").digest(PAN.getBytes(StandardCharsets.UTF_8))),
                read.getPanHash());

        BeginEmvTransactionMessage begin = (BeginEmvTransactionMessage) command("BEGIN_EMV_TRX",
                "\"AMT\":\"1250\",\"CURR\":\"980\",\"EMV_TRX_TYPE\":\"00\"").run(router, transaction);
        assertEquals("0", begin.getErrorCode());
        assertEquals("80", begin.getCID1());
        assertEquals(16, begin.getAC1().length());
        assertEquals("7", begin.getCommandId());

        CompleteEmvTransactionMessage approved = (CompleteEmvTransactionMessage) command("COMPLETE_EMV_TRX",
                "\"RC\":\"00\",\"AUTH_CODE\":\"A1B2C3\"").run(router, transaction);
        assertEquals("40", approved.getCID2());
        assertEquals("40", approved.getMapSetVars().get("CID2"));
    }

    @Test
    public void issuersDeclineMakesTheCardDecline() {
        command("RZD_LOCAL_READ_CARD", "\"RESET\":\"0\"").execute(router, transaction);
        command("BEGIN_EMV_TRX", "\"AMT\":\"1250\",\"CURR\":\"980\",\"EMV_TRX_TYPE\":\"00\"").run(router, transaction);

        CompleteEmvTransactionMessage declined = (CompleteEmvTransactionMessage) command("COMPLETE_EMV_TRX",
                "\"RC\":\"05\"").run(router, transaction);
        assertEquals("00", declined.getCID2());
    }

    private static AriaCommand command(String name, String details) {
        return SERVER.fromJson("{\"CMD\":\"" + name + "\",\"MAC\":\"0000000000000000\",\"DETAILS\":{\"CMD_ID\":\"7\","
                + "\"OP_TIMEOUT\":\"10\"," + details + "}}", AriaCommand.class);
    }
}
