/*
 * Plays three short notification sounds through one shared SoundPool and offers a vibration
 * pattern. init loads the three raw resources once, storing their sample ids under keys 1 to 3.
 * Each play method calls init first and then plays its sample at the current media volume.
 */
package com.zenvetix.tonglou.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.zenvetix.tonglou.R;

public class SoundUtil {
	
	/**
	 * With at most one stream, starting a new sound stops the one playing.
	 */
	private static final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
	private final static SparseIntArray soundKeys = new SparseIntArray();
	
	public static final void init(Context context) {
		// Loads only while the map is empty; SoundPool loading is asynchronous, so a play right
		// after the first init may find the sample not ready and stay silent.
		if (soundKeys.size() == 0) {
			soundKeys.put(1, soundPool.load(context,R.raw.message,1));
			soundKeys.put(2, soundPool.load(context,R.raw.passenger_geton,1));
			soundKeys.put(3, soundPool.load(context,R.raw.passenger_getoff,1));
		}
	}

	/**
	 * 振动提示
	 */
    public static void vibrator(Context context) {
        try {
            Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 100 ms, vibrates 250 ms, pauses 100 ms and vibrates 250 ms; -1 means the
            // pattern does not repeat.
            vb.vibrate(new long[]{100,250,100,250}, -1);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
	/**
	 * 播放消息提醒
	 */
	public static void playNotificationVoice(Context context) {
		init(context);
		playVoice(context,soundKeys.get(1),0);
	}
	
	/**
	 * 播放拼车乘客上车提醒
	 */
	public static void playCarpoolPassengerGetOn(Context context) {
		init(context);
		playVoice(context,soundKeys.get(2),0);
	}
	
	/**
	 * 播放拼车乘客下车提醒
	 */
	public static void playCarpoolPassengerGetOff(Context context) {
		init(context);
		playVoice(context,soundKeys.get(3),0);
	}
	
	/**
	 * 播放声音
	 * @param context
	 * @param soundID
	 * @param loop
	 */
	private static void playVoice(Context context,int soundID, int loop) {
        AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is the music stream's current level over its maximum, e.g. 6 / 15 = 0.4 for both
        // channels.
        float volume = streamVolumeCurrent/streamVolumeMax;
	    soundPool.play(soundID,volume, volume, 1, loop, 1f);
	}
}
