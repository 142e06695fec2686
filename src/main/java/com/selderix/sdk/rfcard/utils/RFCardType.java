package com.selderix.sdk.rfcard.utils;

/**
 * Card type of a card in the field, from its SAK (ISO 14443-3 type A); type B cards are CPU
 * cards.
 */
public class RFCardType {

    public static int getCardType(byte sak, byte atqa0, byte atqa1, byte mode) {
        if (mode == 'B') {
            return Constant.CardType.CPU_CARD;
        }
        switch (sak & 0xFF) {
            case 0x08:
                return Constant.CardType.S50_CARD;
            case 0x18:
                return Constant.CardType.S70_CARD;
            case 0x28:
                return Constant.CardType.S50_PRO_CARD;
            case 0x38:
                return Constant.CardType.S70_PRO_CARD;
            case 0x20:
                return Constant.CardType.PRO_CARD;
            case 0x09:
                return Constant.CardType.MF1;
            default:
                return (sak & 0x20) != 0 ? Constant.CardType.CPU_CARD : Constant.CardType.OTHER;
        }
    }
}
