/*
 * Wraps one reusable MediaPlayer for playing voice files, plus an object that the caller can
 * attach as a tag. Each startPlay reuses the same player, and release ends it for good.
 */
package com.zenvetix.tonglou.app;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 录音播放器
 * 
 */
public class VoicePlayer {
	private MediaPlayer player = new MediaPlayer();//音频播放器
	
	public synchronized void startPlay(Context context, String filePath ,MediaPlayer.OnCompletionListener onCompetionListener){
		try {
			// reset returns the player to idle so that a new data source can be set even if a file
			// is already playing; prepare blocks until playback can start.
			player.reset();
			player.setDataSource(filePath);
			player.setOnCompletionListener(onCompetionListener);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the listener is called as if playback had finished, so callers handle one
			// completion path.
			player.reset();
			if(onCompetionListener != null){
				onCompetionListener.onCompletion(player);
			}
		}
	}
	
	public void stop(){
		player.stop();
	}
	
	/** 用完需要释放player */
	public void release(){
		player.release();
	}
	
	public boolean isPlaying(){
		return player.isPlaying();
	}
	
	/**
	 * Kept for the caller; the player itself never reads it.
	 */
	private Object tag;
	
	public void setTag(Object obj){
		tag = obj;
	}
	
	public Object getTag(){
		return tag;
	}
}
