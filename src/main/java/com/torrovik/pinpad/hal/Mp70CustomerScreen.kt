/*
 * Turns pinpad display requests into localized text. Each public method looks up a message key
 * through Translator, builds a string and passes it to one private helper that drives the screen.
 * Because the helper takes a single string, multi-line layouts come only from newlines and
 * trimIndent.
 */
package com.torrovik.pinpad.hal

import android.content.Context
import com.torrovik.cardterminal.hal.BaseCustomerScreen
import com.torrovik.utils.logger.Logger
import com.mf.mpos.pub.Controller
import com.sdk.common.Translator

/**
 * All text is rendered to a bitmap, compressed and sent through Controller.pinpadScreen; the line-based display
 * methods do nothing.
 */
class Mp70CustomerScreen(val context: Context) : BaseCustomerScreen {
    companion object {
        /**
         * Inside the companion, this is the companion object, so TAG is the canonical name of the
         * Companion class.
         */
        private val TAG: String = this::class.java.canonicalName
    }

    private fun showScreenText(text: String) {
        val bitmapBytes = ScreenRenderer.renderTextImage(context, text)
        val result = Controller.pinpadScreen(NativeLib.compressData(bitmapBytes))
        // The Controller result is only logged; callers are not told if the display failed.
        Logger.instance().v(TAG, "showScreen: $text result: $result")
    }

    override fun displayTextCP1251(text: String?) {

    }

    override fun displayTextAtLine(text: String?, line: Int) {

    }

    override fun getNumberOfLines(): Byte {
        TODO("Not yet implemented")
    }

    override fun getLineWidth(): Byte {
        TODO("Not yet implemented")
    }

    override fun clear() {
        // Rendering an empty string is what blanks the screen.
        showScreenText("")
    }

    override fun displayBitmap(resId: Int, isOriginalSize: Boolean, duration: Int) {

    }

    override fun clearCustomerScreen() {
        clear()
    }

    override fun displayWelcomeStr() {
        val text = Translator.getInstance().get("PINPAD_HELLO_MESSAGE")
        showScreenText(text)
    }


    override fun displayWait() {
        val text = Translator.getInstance().get("PLEASE_WAIT")
        showScreenText(text)
    }

    override fun displayEnterCard(enterCardMsg: String?, isSwipe: Boolean, isChip: Boolean, isRf: Boolean) {
        // trimIndent drops the blank first and last lines and the common 16-space indent, leaving
        // the prompt line above enterCardMsg. A null enterCardMsg is appended as the text null.
        val enterCardMessage = buildString {
            append("\n                ")
            // The swipe prompt appears only when swipe is the sole mode; any chip or contactless
            // option selects insert-or-tap.
            val pinMessage = if (!isRf && isSwipe && !isChip) {
                Translator.getInstance().get("SWIPE_MAGSTRIPE")
            } else {
                Translator.getInstance().get("INSER_OR_TAP_CARD")
            }
            append(pinMessage).append("\n                ")

            append(enterCardMsg)

            append("\n                ")
        }.trimIndent()
        showScreenText(enterCardMessage)
    }

    override fun displayEnterPin() {
        val pinMessage = Translator.getInstance().get("ENTER_PIN")
        showScreenText(pinMessage)
    }

    override fun displaySuccess() {
        val message = Translator.getInstance().get("PINPAD_SUCCESS_MESSAGE")
        showScreenText(message)
    }

    override fun displayDecline() {
        val message = Translator.getInstance().get("PINPAD_DECLINE_MESSAGE")
        showScreenText(message)
    }

    override fun displayFormMessage(messageId: Int) {
        // Ids not listed here leave the screen unchanged.
        when (messageId) {
            150 -> displayWelcomeStr()
            500, 501, 115 -> displaySuccess()
            106 -> displayDecline()
        }

    }

    fun displayPinMask(aLength: Int) {
        // For aLength 4, this gives the prompt and **** on two lines after trimIndent. A negative
        // length makes repeat throw IllegalArgumentException.
        val pinMessage = buildString {
            append("\n            ")
            append(Translator.getInstance().get("ENTER_PIN"))
            append("\n            ")
            append("*".repeat(aLength))
            append("\n        ")
        }.trimIndent()
        showScreenText(pinMessage)
    }
}
