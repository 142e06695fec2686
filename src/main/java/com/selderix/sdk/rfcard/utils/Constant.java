/*
 * Collects the fixed values used for RF card work as interface constants. These are integer card
 * type codes, key A/B selectors, card driver names as strings, and integer error codes.
 */
package com.selderix.sdk.rfcard.utils;

public interface Constant {
   interface CardType {
      int S50_CARD = 0;
      int S70_CARD = 1;
      int PRO_CARD = 2;
      int S50_PRO_CARD = 3;
      int S70_PRO_CARD = 4;
      int CPU_CARD = 5;
      int MF1 = 6;
      /**
       * OTHER sits apart from the sequential type codes 0 to 6, as 99.
       */
      int OTHER = 99;
   }

   interface KeyType {
      int KEY_A = 0;
      int KEY_B = 1;
   }

   interface CardDriver {
      String S50 = "S50";
      String S70 = "S70";
      String CPU = "CPU";
      String PRO = "PRO";
   }

   interface ErrorCode {
      int ERROR_TRANSERR = 162;
      int ERROR_PROTERR = 163;
      int ERROR_MULTIERR = 164;
      int ERROR_CARDTIMEOUT = 167;
      int ERROR_CARDNOACT = 179;
      int ERROR_INVALID_CALL = 65280;
      int ERROR_MCSERVICE_CRASH = 65281;
      int ERROR_REQUEST_EXCEPTION = 65282;
   }
}
