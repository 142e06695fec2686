package com.torrovik.cardterminal.hal;

/**
 * A no-op implementation of {@link BaseCustomerScreen}.
 * <p>
 * This class provides empty (stub) methods for all operations defined in the {@code BaseCustomerScreen}
 * interface, effectively ignoring any display-related commands or configuration calls.
 * </p>
 * <p>
 * Use this class as a fallback when no customer-facing display is available or required
 * in the current hardware configuration.
 * </p>
 *
 * @see BaseCustomerScreen
 */
public class CustomerScreenEmpty implements BaseCustomerScreen {
    /**
     * Reports a screen with zero lines and zero width. Callers that size text from these values
     * must handle zero, for example before dividing by the width.
     */
    @Override
    public byte getNumberOfLines() {
        return 0;
    }

    @Override
    public byte getLineWidth() {
        return 0;
    }

    /**
     * Every display call here ignores its arguments and does nothing.
     */
    @Override
    public void clear() {

    }

    @Override
    public void displayTextCP1251(String s) {

    }

    @Override
    public void displayTextAtLine(String s, int i) {

    }

    @Override
    public void displayBitmap(int imageId, boolean isImageInFile, int i) {

    }

    @Override
    public void clearCustomerScreen() {

    }

    @Override
    public void displayWelcomeStr() {

    }

    @Override
    public void displayWait() {

    }

    @Override
    public void displayEnterCard(String s, boolean k, boolean l, boolean m) {

    }

    @Override
    public void displayEnterPin() {

    }

    @Override
    public void displaySuccess() {

    }

    @Override
    public void displayDecline() {

    }

    @Override
    public void displayFormMessage(int i) {

    }
}
