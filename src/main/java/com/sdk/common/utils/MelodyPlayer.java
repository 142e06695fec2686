/*
 * Plays a feedback sound named by a code. Fixed codes map to terminal buzzer beeps; otherwise a
 * file of that name in conffiles is played through MediaPlayer.
 */
package com.sdk.common.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;

import java.io.File;

public class MelodyPlayer {
    private final static String TAG = "com.sdk.common.utils.l";

    public static void playMelody(String melody, Context context) {
        // 0 and 100 are checked before the file lookup, so files with these names are never
        // played.
        if (melody.equals("0")) {
            AbstractTerminal.getInstance().getBuzzer().beepSuccess();
            return;
        }
        if (melody.equals("100")) {
            AbstractTerminal.getInstance().getBuzzer().beepError();
            return;
        }
        File melodyFile = FilesUtils.getFile(context, "conffiles", melody);
        if (melodyFile == null) {
            try {
                // Without a file, a numeric code picks a beep by range: 50 gives success, 150
                // gives error and 250 gives nothing. A non-number is only logged.
                int code = Integer.parseInt(melody);
                if (code < 100) {
                    AbstractTerminal.getInstance().getBuzzer().beepSuccess();
                } else if (code < 200) {
                    AbstractTerminal.getInstance().getBuzzer().beepError();
                }
            } catch (NumberFormatException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
        } else {
            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(melodyFile.getAbsolutePath()));
            // Releases the player once playback ends, since no other reference to it is kept.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }
}
