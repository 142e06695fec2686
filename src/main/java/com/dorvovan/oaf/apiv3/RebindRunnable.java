/*
 * Retries binding the system service for a connection's client; a failed bind is caught and
 * printed, so the posting thread keeps running.
 */
package com.dorvovan.oaf.apiv3;

class RebindRunnable implements Runnable
{
    final SystemServiceConnection connection;
    RebindRunnable(SystemServiceConnection connection) {
        this.connection = connection;
    }
    @Override
    public void run() {
        try {
            connection.client.bindSystemService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
