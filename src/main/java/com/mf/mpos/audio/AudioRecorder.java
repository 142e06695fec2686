/*
 * Captures 16-bit mono PCM at 44100 Hz on a background RecordThread. The source is the microphone
 * (audioSource) or, when playbackFile is non-null, a little-endian sample file under the audio
 * directory. Each block read is copied, kept for saving if requested, queued to pcmShorts if
 * streaming, and decoded by the native library; decoded bytes go to pcmBytes, and a result of 1
 * sets frameReady. The volatile state field is the handshake: startRecord waits for 0, starts the
 * thread and waits for 1 (capturing) or 2 (thread ended). stopRecord clears recording, waits for
 * 2, saves, then sets 0 again.
 */
package com.mf.mpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.mf.audio.decode.NativeAudioDecode;
import com.mf.mpos.util.ValueChecks;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioRecorder
{
	private static final String TAG = "mf.audio.record";
	private static RecordThread recordThread;
	private static int sampleRate = 44100;
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public static ConcurrentLinkedQueue<Byte> pcmBytes = new ConcurrentLinkedQueue<Byte>();
	/**
	 * Capped: once more than 100 blocks are waiting, the whole queue is dropped.
	 */
	public static ConcurrentLinkedQueue<short[]> pcmShorts = new ConcurrentLinkedQueue<short[]>();
	public static String fileSuffix;

	private static volatile boolean recording = false;
	private static ArrayList<short[]> recordedBlocks = new ArrayList<short[]>();
	private static boolean streamEnabled = false;
	private static boolean saveToFile = false;
	public static int recordedSamples = 0;
	private static volatile int state = 0;
    /**
     * Sent to the decoder at init, and placed by AudioPlayer in the top two bits of each outgoing
     * frame's length byte.
     */
    private static int bpsBase = 1;
	/**
	 * Element 0 minus 1 selects the native decoder mode, so the default {1, 0} selects mode 0.
	 */
	private static int[] channelMode = new int[] { 1, 0 };
	
	public static void setChannelMode(int parm[]) {
		// The array is kept by reference, so the playback path's write of 3 into element 0 also
		// changes the caller's array.
		channelMode = parm;
	}
	public static void setBpsBase(int base)
	{
		bpsBase = base;
		Log.w(TAG, "setBpsBase " + bpsBase);
	}

	public static int getBpsBase()
	{
		return bpsBase;
	}

	public static void resetState()
	{
	}

	public static void resetOutput()
	{
	}

	public static boolean frameReady = false;
	private static String playbackFile = null;
	public static int audioSource = MediaRecorder.AudioSource.MIC;

	public static void startRecord(boolean save, boolean vline)
	{
		Log.i(TAG, "startRecord ");
		int wait_count = 100;
		// Waits up to 100 × 100 ms = 10 s for stopRecord to reset a previous run to 0.
		while (state != 0 && wait_count > 0)
		{
			ValueChecks.sleepQuietly(100);
			wait_count--;
			Log.e(TAG, "startRecord wait status " + state);
		}
		saveToFile = save;
		streamEnabled = vline;
		recording = true;
  	frameReady = false;
		recordedBlocks.clear();
		resetState();
		resetOutput();
		// bytesToCString reads this 64-byte buffer up to its first zero byte.
		byte[] ver = new byte[64];
		NativeAudioDecode.lib_ver(ver);
		String verStr = AudioFileHelper.bytesToCString(ver);
		Log.w(TAG, "lib ver:" + verStr);
		state = 0;
		recordThread = new RecordThread();
		recordThread.start();
		wait_count = 100;
		// Waits up to 10 s for the thread to start capturing (1) or end early (2), then returns
		// either way.
		while (state != 1 && state != 2 && wait_count > 0)
		{
			ValueChecks.sleepQuietly(100);
			wait_count--;
			Log.i(TAG, "startRecord wait status2 " + state);
		}
	}

	public static void stopRecord()
	{
		if (!recording)
			return;
		recording = false;
		int max_wait = 100;
		// Waits up to 100 × 300 ms = 30 s for the thread to finish before recordedBlocks is read.
		while (state != 2 && max_wait > 0)
		{
			ValueChecks.sleepQuietly(300);
			max_wait--;
			Log.i(TAG, "stopRecord wait status " + state);
		}
		if (saveToFile)
		{
			saveRecording();
			recordedBlocks.clear();
		}
		// Resetting to 0 lets the next startRecord proceed without waiting.
		state = 0;
	}

	// capture thread: reads from the microphone or from a recorded file
	private static class RecordThread extends Thread
	{
		/**
		 * Ten times the minimum size in bytes, used here as the count of shorts for each read.
		 */
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 10;

		AudioRecord createAudioRecord()
		{
			AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
			Log.i(TAG, "mAudioRecord.getState() " + audioRecord.getState());
			int trycount = 10;
			// trycount is decremented before the check, so at most 9 new records are made, 500 ms
			// apart. An uninitialized record can still be returned, and startRecording then
			// throws.
			while (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED && trycount > 0)
			{
				trycount--;
				if (trycount > 0)
				{
					audioRecord.release();
					ValueChecks.sleepQuietly(500);
					Log.e(TAG, "new AudioRecord  trycount=" + trycount);
					audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
				}
			}
			return audioRecord;
		}

		@Override
		public void run()
		{
			try
			{
				short[] tmpbuf;
				AudioRecord mAudioRecord = null;
				state = 0;
				if (playbackFile != null)
				{
					// The file path forces decoder mode 2 and base 1 before initDecodeMode reads
					// them.
					channelMode[0] = 3;
					bpsBase = 1;
				}
				int tmpsize = bufferSize;
				initDecodeMode();
				tmpbuf = new short[tmpsize];
				FileInputStream inputStream = null;
				if (playbackFile == null)
				{
					try
					{
						mAudioRecord = createAudioRecord();
						mAudioRecord.startRecording();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						if (mAudioRecord != null)
							mAudioRecord.release();
						// Rethrown to the outer catch, which logs it and still sets state 2 so
						// waiting callers stop early.
						throw new RuntimeException(e);
					}
				}
				else
				{
					String filename = AudioFileHelper.makeFilePath("audio", playbackFile);
					inputStream = new FileInputStream(filename);
				}

				state = 1;
				while (recording)
				{
					int bufferReadResult = 0;
					if (playbackFile == null)
					{
						bufferReadResult = mAudioRecord.read(tmpbuf, 0, tmpsize);
					}
					else
					{
						byte[] tmpbuf2;
						tmpbuf2 = new byte[tmpsize * 2];
						int bytes = inputStream.read(tmpbuf2, 0, tmpsize * 2);
						// End of file ends the loop even while recording is still true.
						if (bytes == -1)
							break;
						for (int i = 0; i < bytes; i += 2)
						{
							// Byte pairs are joined little-endian, so 0x34 then 0x12 gives 0x1234.
							// The high byte keeps its sign.
							tmpbuf[i / 2] = (short) (((tmpbuf2[i + 1] << 8)) | (tmpbuf2[i] & 0xff));
						}
						bufferReadResult = bytes / 2;
					}
					if (bufferReadResult > 0)
					{
						short[] byteSample;
						// tmpbuf is reused by every read, so each block is copied before it is
						// stored or queued.
						byteSample = new short[bufferReadResult];
						System.arraycopy(tmpbuf, 0, byteSample, 0, bufferReadResult);
						recordedSamples += bufferReadResult;
						if (saveToFile)
						{
							recordedBlocks.add(byteSample);
						}
						if (streamEnabled)
						{
							pcmShorts.add(byteSample);
							if (pcmShorts.size() > 100)
							{
								pcmShorts.clear();
							}
						}
						onPcmData(byteSample);
					}
				}
				if (playbackFile == null)
				{
					try
					{
						if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)
						{
							mAudioRecord.stop();
							// Polls every 100 ms until the recorder reports stopped, then releases
							// it.
							while (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
							{
								Log.w(TAG, " wait ! AudioRecord.RECORDSTATE_STOPPED ");
								ValueChecks.sleepQuietly(100);
								continue;
							}
						}
						else
						{
							Log.w(TAG, "stop mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED");
						}
						mAudioRecord.release();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					inputStream.close();
				}
			}
			catch (Throwable e)
			{
				Log.e(TAG, e.toString());
			}
			// Reached on normal exit and after any Throwable, so stopRecord's wait ends.
			state = 2;
		}
	}// end inner class

	public static void initDecodeMode() {
		Log.w(TAG, "decodeModeInit " + getDecodeIndex() + " " + bpsBase);
		// Must come before decodeProc with the same mode. RecordThread calls it before reading any
		// samples.
		NativeAudioDecode.decode_mode_init(getDecodeIndex(), bpsBase);	
	}
		
	
	public static int decodeProc(short[] shorts, int recvcount, byte[] outBuff, int[] outCnt) {
		int ret=NativeAudioDecode.decode_mode_proc(getDecodeIndex(), shorts, recvcount, outBuff, outCnt);

		return  ret;
	}
	private static  int getDecodeIndex() {		
		return channelMode[0] - 1;
	}
	public static void onPcmData(short[] shorts) {
		decodeAndQueue(shorts);
	}
	
	private static void decodeAndQueue(short[] shorts) {
		int i;
		int maxCount=4096;
		byte[] outBuff;
		int[] outcount;
		outcount=new int[1];
		outcount[0]=0;
		// Up to 4096 decoded bytes per block. The native call reports the count in outcount[0].
		outBuff=new byte[maxCount];		
		int ret=decodeProc(shorts, shorts.length, outBuff, outcount);
		 // A result of 1 sets frameReady, and AudioPlayer.play clears it again.
		 if(ret==1){
			 frameReady=true;
		 }
		if(outcount[0]>0){
			for(i=0;i<outcount[0];i++){
				// Each byte is boxed and queued in order for consumers of pcmBytes.
				pcmBytes.add(outBuff[i]);
			}
			Log.d(TAG, "recv data1:"+outcount[0]);
		}
	}

	private static void saveRecording()
	{
		int recordedLength;
		recordedLength = recordedBlocks.size();
		int samples = 0;
		for (int i = 0; i < recordedLength; i++)
		{
			samples += recordedBlocks.get(i).length;
		}
		byte[] pcmBytes;
		// Two bytes per sample, low byte first, so two 1000-sample blocks give 4000 bytes.
		pcmBytes = new byte[samples * 2];
		int pos = 0;
		if (recordedLength != recordedBlocks.size())
		{
			Log.w(TAG, "save error");
		}
		for (int i = 0; i < recordedLength; i++)
		{
			short[] v = recordedBlocks.get(i);
			for (int j = 0; j < v.length; j++)
			{
				short shortSample = v[j];
				pcmBytes[pos++] = (byte) (shortSample & 0xff);
				pcmBytes[pos++] = (byte) ((shortSample >> 8) & 0xff);
			}
		}
		// The file is named <yyyyMMddHHmmss>-<fileSuffix> in the audio directory, and saveWaveFile
		// appends .xnv.
		String name = AudioFileHelper.makeFilePath("audio", AudioFileHelper.formatDate("yyyyMMddHHmmss") + "-"
				+ AudioRecorder.fileSuffix);
		AudioFileHelper.saveWaveFile(name, pcmBytes, sampleRate);
	}
}
