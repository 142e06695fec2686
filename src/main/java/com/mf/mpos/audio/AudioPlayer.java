/*
 * Sends bytes to an audio-jack device as a square wave. init builds four 10-sample symbol shapes
 * at 44100 Hz, creates a streaming AudioTrack and re-registers a headset receiver. play then wraps
 * data, whole or in chunkSize pieces, with buildFrame. playFrame renders a run of one-symbols,
 * each byte plus a parity bit, and a trailer into playBuffer, then writes it to the track in one
 * call. levelPhase carries the line level between symbols, so every symbol starts with a level
 * change and a one adds a second change mid-symbol. init must run before play or powerOnPlay, and
 * again after release.
 */
package com.mf.mpos.audio;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mf.mpos.util.ValueChecks;

public class AudioPlayer
{
	public  static HeadsetPlugReceiver headsetReceiver;
	private static Context context;
	public  static AudioTrack audioTrack;
	/**
	 * adjustVolume uses this only when it is above 10 and at most 100. Other values leave the
	 * target at the stream maximum.
	 */
	public  static int volumePercent = 100;
	public  static boolean powerOn = false;
	/**
	 * When 1, play sends the powerOnPlay tone before each call's data.
	 */
	public static int powerOnMode = 0;
	
	private static final String TAG = "mf.audio.track";
	private static int sampleRate;
	private static int bufferSize;
	private static short[] waveA;
	private static short[] waveB;
	private static short[] waveC;
	private static short[] waveD;
	/**
	 * 1 when the line last ended high and 0 when it ended low. The symbol writers read it to pick
	 * the next shape.
	 */
	private static int levelPhase;
	private static short[] playBuffer;
	private static int bufferIndex = 0;
	public static final int PREAMBLE_BYTE = 0xAA;
	public static final int FILL_BYTE = 0xff;
	public static final int POS_LEVEL = 32767;
	public static final int NEG_LEVEL = -32768;
	/**
	 * Counts of one-symbols sent before and after each frame. At 10 samples each, 300 preamble
	 * symbols last about 68 ms.
	 */
	public static int preambleBits = 300;
	public static int trailerBits = 100;
	/**
	 * 0 sends data as one frame. A positive value splits it into frames of at most this many
	 * payload bytes.
	 */
	public static int chunkSize = 0;

	public static void init(Context context)
	{
		levelPhase = 1;
		// With 10 samples per symbol this holds 13500 symbols; a frame needs 300 + 100 + 9 ×
		// (payload + 5) of them, so playFrame enlarges it for payloads above 1450 bytes.
		playBuffer = new short[135000];
		AudioPlayer.sampleRate = 44100;
		// 44100 / 4410 gives 10 samples per symbol, so 4410 symbols per second. A and B flip level
		// mid-symbol (A low then high, B high then low), while C stays low and D stays high.
		int count = sampleRate / 4410;
		AudioPlayer.waveA = new short[count];
		AudioPlayer.waveB = new short[count];
		AudioPlayer.waveC = new short[count];
		AudioPlayer.waveD = new short[count];
		for (int i = 0; i < count; i++)
		{
			if (i < count / 2)
			{
				AudioPlayer.waveA[i] = NEG_LEVEL;
				AudioPlayer.waveC[i] = NEG_LEVEL;
				AudioPlayer.waveB[i] = POS_LEVEL;
				AudioPlayer.waveD[i] = POS_LEVEL;
			}
			else
			{
				AudioPlayer.waveA[i] = POS_LEVEL;
				AudioPlayer.waveC[i] = NEG_LEVEL;
				AudioPlayer.waveB[i] = NEG_LEVEL;
				AudioPlayer.waveD[i] = POS_LEVEL;
			}
		}
		// Releasing the previous track lets init be called again without holding two tracks.
		if (audioTrack != null)
		{
			audioTrack.release();
		}
		bufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);

		audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
		{
			@Override
			public void onPeriodicNotification(AudioTrack track)
			{
			}

			@Override
			public void onMarkerReached(AudioTrack track)
			{
			}
		});
		AudioPlayer.context = context;
		// Unregistering first keeps repeated init from stacking receivers. With an Activity the
		// work is posted to the UI thread, so when init is called off that thread, the receiver
		// may not be registered yet when it returns.
		if (context != null)
		{
			if (context instanceof Activity)
			{
				Activity activity = (Activity) context;
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						unregisterHeadsetReceiver();
						registerHeadsetReceiver();
					}
				});
			}
			else
			{
				unregisterHeadsetReceiver();
				registerHeadsetReceiver();
			}
		}
	}

	static void unregisterHeadsetReceiver()
	{
		if (headsetReceiver != null)
		{
			try
			{
				context.unregisterReceiver(headsetReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// The field is cleared even if unregistering threw, so the next register starts from a
		// fresh receiver.
		headsetReceiver = null;
	}

	static void registerHeadsetReceiver()
	{
		try
		{
			AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			headsetReceiver = new HeadsetPlugReceiver(audioManager);
			IntentFilter intent = new IntentFilter();
			intent.addAction("android.intent.action.HEADSET_PLUG");
			// RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver, while system
			// broadcasts such as HEADSET_PLUG still arrive. Any failure is only printed.
			context.registerReceiver(headsetReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static boolean isPowerOn() {
		return powerOn;
	}
	public static void release() {	
		// After release the track is null, so play and powerOnPlay fail until init runs again.
		if (audioTrack != null)
		{
			audioTrack.release();
			audioTrack = null;
		}
		if (context != null)
		{
			if (context instanceof Activity)
			{
				Activity activity = (Activity) context;
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						unregisterHeadsetReceiver();
					}
				});
			}
			else
			{
				unregisterHeadsetReceiver();
			}
		}
	}

	private static void writeToneCycles(int count)
	{
		for (int i = 0; i < count; i++)
		{
			writeSymbol(1);
		}
	}

	/**
	 * Appends at bufferIndex. playFrame grows playBuffer beforehand so a whole frame fits.
	 */
	private static int copyToPlayBuffer(short[] buffer, int offset, int size)
	{
		for (int i = 0; i < size; i++)
		{
			playBuffer[bufferIndex] = buffer[i];
			bufferIndex += 1;
		}
		return size;
	}

	private static void flushToTrack() {
	// In stream mode this write blocks until all bufferIndex samples are queued. The index is then
	// reset so the next frame starts at 0.
	int n=audioTrack.write(playBuffer, 0, bufferIndex);
		Log.d(TAG, "writeDev devBuffIndex="+bufferIndex+" n="+n);
		bufferIndex = 0;
	}

	private static void writeSymbolOne()
	{
		// From low (phase 0), B goes high then low and ends low. From high, A goes low then high
		// and ends high. Either way the level flips twice, so the phase is unchanged.
		if (levelPhase == 0)
		{
			copyToPlayBuffer(waveB, 0, waveB.length);
			levelPhase = 0;
		}
		else
		{
			copyToPlayBuffer(waveA, 0, waveA.length);
			levelPhase = 1;
		}
	}

	private static void writeSymbolZero()
	{
		// A zero flips the level once at its start and holds it: from low, D stays high; from
		// high, C stays low. The phase therefore toggles.
		if (levelPhase == 0)
		{
			copyToPlayBuffer(waveD, 0, waveD.length);
			levelPhase = 1;
		}
		else
		{
			copyToPlayBuffer(waveC, 0, waveC.length);
			levelPhase = 0;
		}
	}

	private static void writeSymbol(int bitValue)
	{
		// Values other than 0 or 1 write nothing.
		if (bitValue == 1)
		{
			writeSymbolOne();
		}
		else if (bitValue == 0)
		{
			writeSymbolZero();
		}
	}

	private static int writeByte(byte b, boolean isEven)
	{
		int c = b;
		int even = 0;
		String bits = "";
		// Bits go out least significant first. (c >> i) & 1 reads only the low 8 bits, so sign
		// extension of negative bytes does not matter.
		for (int i = 0; i < 8; i++)
		{
			int v = (c >> i) & 1;
			writeSymbol(v);
			even += v;
			bits = v + bits;
		}
		// Appends an even-parity bit so the nine symbols carry an even number of ones: 0xAA has
		// four ones and gets 0, while 0x01 gets 1. The count of ones is returned.
		if (isEven)
		{
			if ((even % 2) == 0)
				writeSymbol(0);
			else
				writeSymbol(1);
		}
		return even;
	}

	private static void playFrame(byte[] frameData)
	{
		int size=frameData.length;
		bufferIndex = 0;
		// The buffer grows to fit preamble, trailer and 9 symbols per byte. For example, a 10-byte
		// payload gives a 15-byte frame and (300 + 100 + 135) × 10 = 5350 samples.
		int samples = (preambleBits + trailerBits + 9 * size) * waveA.length;
		if (playBuffer.length < samples) playBuffer = new short[samples];
		writeToneCycles(preambleBits);
		for (int i = 0; i < frameData.length; i++)
		{
			if (i >= size)
				break;
			if (i > 0 && i < frameData.length - 1)
			{
				writeByte(frameData[i], true);
			}
			else
			{
				writeByte(frameData[i], true);
			}
		}
		writeToneCycles(trailerBits);
		// Calling play before the write lets samples start as they are queued. stop in stream mode
		// lets already-written audio finish rather than cutting it off.
		audioTrack.play();
		flushToTrack();
		audioTrack.stop();
	}

	private static void adjustVolume() {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The target is the stream maximum scaled by the percentage, so max 15 at 60% gives 9. It
		// is set only when the current volume differs.
		if (volumePercent > 10 && volumePercent <= 100)
		{
			maxVolume = maxVolume * volumePercent / 100;
		}
		if (Math.abs(curVolume - maxVolume) > 0)
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
			Log.w(TAG, "audioManager.setStreamVolume " + maxVolume);
		}
		// If the volume still differs after the set, three raise steps are requested with the
		// volume UI shown.
		if (Math.abs(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - maxVolume) > 0)
		{
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			Log.w(TAG, "audioManager.adjustStreamVolume ");
		}
	}

	public static boolean powerOnPlay() {
		// With no receiver, or with its plugged flag false, nothing is played and powerOn is
		// cleared.
		if (headsetReceiver == null || !headsetReceiver.plugged)
		{
			powerOn = false;
			return false;
		}
		adjustVolume();
		audioTrack.play();
		// 1000 zero/one pairs make 2000 symbols, which is 20000 samples or about 0.45 s of tone.
		for (int i = 0; i < 1000; i++)
		{
			writeSymbol(0);
			writeSymbol(1);
		}
		flushToTrack();
		audioTrack.stop();
		Log.w(TAG, "powerOnPlay ");
		powerOn = true;
		return true;
	}

	public static void play(byte[] data) {
		if (powerOnMode == 1) {
			powerOnPlay();
		}
		if (chunkSize == 0)
		{
			playFrame(buildFrame(data));
		}
		else
		{
			byte[] frame;
			int off = 0;
			while (data.length > off)
			{
				// For example, 250 bytes with chunkSize 100 go out as frames of 100, 100 and 50,
				// with a 100 ms pause after each.
				final int len = (data.length - off > chunkSize) ? chunkSize : data.length - off;
				frame = new byte[len];
				System.arraycopy(data, off, frame, 0, len);
				playFrame(buildFrame(frame));
				off += len;
				ValueChecks.sleepQuietly(100);
			}
		}
		// Cleared after sending, so AudioRecorder must get a fresh decoder result of 1 to set it
		// again.
		AudioRecorder.frameReady=false;
	}

	// frame: 0xAA, length with bps base in the top bits, payload, XOR checksum, 0xFF
	private static byte[] buildFrame(byte[] data) {
		int i;
		int len = data.length;
        int base = AudioRecorder.getBpsBase();
		byte[] gym = new byte[len + 5];
		gym[0] = (byte) PREAMBLE_BYTE;
        // The top two bits carry the bps base and the low six bits the high part of the length, so
        // lengths up to 16383 fit. For example, length 300 with base 1 gives 0x41 then 0x2C.
        gym[1] = (byte) ((len >> 8)+(base<<6));
        gym[2] = (byte) len;
		System.arraycopy(data, 0, gym, 3, len);
		int c = 0;
		// The checksum XORs the two length bytes and the payload, leaving out the 0xAA lead byte.
		for (i = 1; i < len + 3; i++)
			c ^= gym[i];
		gym[len + 3] = (byte) c;
		gym[len + 4] = (byte) FILL_BYTE;
		return gym;
	}
}
