package com.torrovik.asap;

import android.content.Context;

import androidx.annotation.Nullable;

import app.crypto.errors.VerificationException;

/**
 * Контракт по передаче данных.
 */
public interface Transport {
    /**
     * Тип транспорта.
     */
    enum TransportType {
        TWO_POINT,
        INTENT,    // Через Intent и контексты
        TCP,       // Через TCP клиент-сервер
        USB        // Через USB
    }

    /**
     * Получить тип транспорта.
     * @return Тип транспорта
     */
    TransportType getType();

    /**
     * Отправить данные. Метод не предполагает ответ.
     * @param context Контекст, из которого происходит взаимодействие
     * @param data Данные (байты), для отправки
     */
    void send(Context context, byte[] data);

    /**
     * Ожидание данных
     * @param context Контекст, из которого происходит взаимодействие
     * @return Данные (байты)
     */
    byte[] receive(Context context, DataListener receiver);

    /**
     * Отправить данные и получить ответ (синхронно)
     * @param context Контекст, из которого происходит взаимодействие
     * @param data Данные, которые нужно передать (байты)
     * @return Данные ответа (байты)
     */
    @Nullable
    byte[] exchange(Context context, byte[] data, long timeout) throws VerificationException;

    void stop();

    public interface DataListener {
        void onData(byte[] data);
    }
}
