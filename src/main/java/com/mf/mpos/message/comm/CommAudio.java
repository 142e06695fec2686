/*
 * Implements the Comm link over the phone's audio path. connect() copies key-value settings from
 * the connection string into static fields of AudioPlayer and AudioRecorder, starts recording,
 * plays the power-on signal and reports success from AudioPlayer.isPowerOn(). Outgoing bytes go to
 * AudioPlayer.play, and incoming bytes are drained from the static AudioRecorder.pcmBytes queue,
 * so every instance shares one audio state.
 */
package com.mf.mpos.message.comm;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mf.mpos.audio.AudioPlayer;
import com.mf.mpos.audio.AudioRecorder;
import com.mf.mpos.pub.DeviceAudioProfile;

import java.util.Map;

public class CommAudio implements Comm
{
	private String logTag = "CommAudio";

	public CommAudio()
	{

	}

	/**
	 * 区别设备型号
	 */
	private void applyDeviceModelFlags(int[] dev_flag)
	{
		// Sets the first two entries to [1, 0] by default and to [1, 1] for the listed handset
		// model. Later entries are left untouched.
		String deviceModel = Build.MODEL;

		dev_flag[0] = 1;
		dev_flag[1] = 0;

		if("HUAWEI G750-T01".equals(deviceModel))
		{
			dev_flag[0] = 1;
			dev_flag[1] = 1;
		}
	}

	public static Map<String, String> parseParams(String connString)
	{
		return DeviceAudioProfile.parseSettings(connString);
	}

	@Override
	public boolean connect(String connString)
	{
		boolean ret = false;

		// An already powered-on link is reported as connected without reapplying any settings from
		// connString.
		if(AudioPlayer.isPowerOn())
		{
			Log.w(logTag, "connect    MfAudioTrack.isconnect()");

			return true;
		}

		Map<String, String> settingsMap = parseParams(connString);
		boolean saveAudioFile = false;
		int deviceBpsBase = 0;

		// Only the exact value "1" enables saving the audio. Any other value leaves it off.
		if(settingsMap.containsKey("audiosave"))
		{
			if(settingsMap.get("audiosave").equals("1"))
			{
				saveAudioFile = true;
			}
		}

		if(saveAudioFile)
		{
			int[] dev_flag = DeviceAudioProfile.parseProfile(connString);
			String tmp = "";
			for(int i = 0; i < dev_flag.length; ++i)
			{
				if(i != 0)
				{
					tmp += "-";
				}
				tmp += dev_flag[i];
			}
		}

		if(settingsMap.containsKey("setBpsBase"))
		{
			// Integer.parseInt throws NumberFormatException on non-numeric text, here and in the
			// parses below, and connect() does not catch it. Values outside 0..1 are ignored and 0
			// is kept.
			int tmpDevBps = Integer.parseInt(settingsMap.get("setBpsBase"));
			if(tmpDevBps >= 0 && tmpDevBps <= 1)
			{
				deviceBpsBase = tmpDevBps;
			}
		}

		if(settingsMap.containsKey("sendleading"))
		{
			String sendleading = settingsMap.get("sendleading");
			AudioPlayer.preambleBits = Integer.parseInt(sendleading);
		}

		if(settingsMap.containsKey("sendleading2"))
		{
			String sendleading2 = settingsMap.get("sendleading2");
			AudioPlayer.trailerBits = Integer.parseInt(sendleading2);
		}

		if(settingsMap.containsKey("nMaxVolume"))
		{
			String nMaxVolumeVal = settingsMap.get("nMaxVolume");
			AudioPlayer.volumePercent = Integer.parseInt(nMaxVolumeVal);
		}

		if(settingsMap.containsKey("nsendpacksize"))
		{
			AudioPlayer.chunkSize = Integer.parseInt(settingsMap.get("nsendpacksize"));
		}
		else
		{
			// A missing key resets chunkSize, audioSource and powerOnMode to their defaults. When
			// sendleading, sendleading2 or nMaxVolume is absent, its previous value stays.
			AudioPlayer.chunkSize = 0;
		}

		// The array has three entries. applyDeviceModelFlags fills the first two, dflag0 and
		// dflag1 may override them, and the third stays 0. For example, "dflag1=0" on the listed
		// model turns [1,1,0] into [1,0,0].
		int[] deviceChannelMode = new int[3];
		applyDeviceModelFlags(deviceChannelMode);
		if(settingsMap.containsKey("dflag0"))
		{
			deviceChannelMode[0] = Integer.parseInt(settingsMap.get("dflag0"));
		}

		if(settingsMap.containsKey("dflag1"))
		{
			deviceChannelMode[1] = Integer.parseInt(settingsMap.get("dflag1"));
		}

		if(settingsMap.containsKey("audioSource"))
		{
			String audioSource = settingsMap.get("audioSource");
			AudioRecorder.audioSource = Integer.parseInt(audioSource);
		}
		else
		{
			AudioRecorder.audioSource = 1;//1:MediaRecorder.AudioSource.MIC
		}

		if(settingsMap.containsKey("sendmode"))
		{
			String sendmode = settingsMap.get("sendmode");
			AudioPlayer.powerOnMode = Integer.parseInt(sendmode);
		}
		else
		{
			AudioPlayer.powerOnMode = 0;
		}

		// The recorder is configured before startRecord, so the channel mode and bps base apply to
		// this recording.
		AudioRecorder.setChannelMode(deviceChannelMode);

		AudioRecorder.setBpsBase(deviceBpsBase);
		AudioRecorder.startRecord(saveAudioFile, false);

		AudioPlayer.powerOnPlay();

		try {
			// The power state is read 100 ms after powerOnPlay. An interrupt only shortens this
			// wait and is not re-raised.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		ret = AudioPlayer.isPowerOn();

		return ret;
	}

	@Override
	public void disconnect()
	{
		AudioRecorder.stopRecord();

		AudioPlayer.powerOn = false;
	}

	@Override
	public int write(byte[] buffer, int offset, int len)
	{
		// Resets AudioRecorder.frameReady before each send, then copies the requested slice into a
		// new array. For example, offset 2 and len 3 copies buffer[2], buffer[3] and buffer[4].
		// The method returns len whatever play does.
		AudioRecorder.frameReady = false;

		byte[] byteArray = new byte[len];
		for(int i = 0; i < len; ++i)
		{
			byteArray[i] = buffer[offset + i];
		}

		AudioPlayer.play(byteArray);

		return len;
	}

	@Override
	public int available()
	{
		return AudioRecorder.pcmBytes.size();
	}

	@Override
	public int read(byte[] buffer, int offset, int len)
	{
		int n = 0;

		// Stops after len bytes or when the queue runs dry, so the count can be below len, and is
		// 0 when nothing has arrived.
		for( ; n < len ; ++n )
		{
			if( AudioRecorder.pcmBytes.isEmpty() )
				break;
			buffer[ offset+n ] = AudioRecorder.pcmBytes.poll();
		}

		return n;
	}

	@Override
	public void init(Context c)
	{
		AudioPlayer.init(c);
	}

	@Override
	public void release()
	{
		this.disconnect();

		AudioPlayer.release();
	}

	@Override
	public boolean isConnected()
	{
		return AudioPlayer.isPowerOn();
	}

	@Override
	public void clearBuffer()
	{
		// Discards received bytes 1024 at a time until available() reports zero.
		while(available() > 0)
		{
			read(new byte[1024], 0, 1024);
		}
	}
}
