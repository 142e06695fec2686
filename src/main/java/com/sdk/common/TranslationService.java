/*
 * Passes each text id straight to Translator's lookup, behind an eagerly created singleton.
 */
package com.sdk.common;

public class TranslationService {

    private static TranslationService instance = new TranslationService();

    public static TranslationService getInstance() {
        return instance;
    }

    public String translate(String textId) {
        return Translator.getInstance().get(textId);
    }
}
