/*
 * Records microphone audio to an AMR file and reports a smoothed loudness level while recording.
 * startRecord resets and starts the single MediaRecorder on a new file path, then starts a timer
 * task that samples the peak amplitude and passes the mean of the last two stored samples to the
 * listener. stop cancels sampling, stops recording and fixes the duration; getVoiceData then reads
 * the file, and release frees the recorder. The timer task, amplitudes array and timestamps are
 * shared between these calls and the sampling task.
 */
package com.zenvetix.tonglou.app;

import android.content.Context;
import android.media.MediaRecorder;

import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;
import com.zenvetix.tonglou.util.TimerUtil;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

/**
 * 录音机(目前是使用第一麦克风录音)
 * 
 */
public class VoiceRecorder {
	private MediaRecorder recorder;// 录音机
	private TimerTask timerTask;//定时器
	private String filePath;//录音文件位置
	private long lastStartTimeStampe;//上一次开始录音的时刻
	private long lastRecordDuration;//上一次录音时长
	/**
	 * The oldest sample is at index 0 and the newest at the last index; both start at 0, so the
	 * first average is half the first sample.
	 */
	private int[] amplitudes = new int[2];//记录最近2次的振幅值
	public static interface IRecorderMaxAmplitudeListener{
		public void onRecorderMaxAmplitudeChange(VoiceRecorder voiceRecorder, int maxAmplitude);
	}
	private IRecorderMaxAmplitudeListener maxAmplitudeListener;
	
	private Runnable amplitudeRunnable = new Runnable() {//振幅采样回调
		@Override
		public void run() {
			// getMaxAmplitude gives the peak since its previous call; zero readings are skipped so
			// they do not pull the average down.
			int s = recorder.getMaxAmplitude();
			if(s > 0){
				saveLastAmplitude(s);
				if(maxAmplitudeListener != null){
					maxAmplitudeListener.onRecorderMaxAmplitudeChange(VoiceRecorder.this, getAvgAmplitude());
				}
			}
		}
	};
	
	public void setAmplitudeListener(IRecorderMaxAmplitudeListener listener){
		maxAmplitudeListener = listener;
	}

    public VoiceRecorder(){
    	recorder = new MediaRecorder();
    }
    
    /**
     * 开始录音
     * @param context
     */
    public synchronized void startRecord(Context context){
    	try {
    		// A new path is taken on each start; it is set back to null if setup or start fails,
    		// and getCachePath reports that null.
    		filePath = LocalMediaFileUtil.getMediaFilePath(context, "voice_recode");
    		//设置麦克风
    		recorder.reset();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);// 设置文件的输出格式
			// 设置文件的编码格式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);// 设置文件的路径
	    	recorder.prepare();
	    	recorder.start();
	    	// Cancelling any earlier sampler keeps a single task feeding the listener.
	    	if(timerTask != null){
	    		timerTask.cancel();
	    	}
	    	//开启定时器采样录音振幅
	    	timerTask = new TimerTask() {
				@Override
				public void run() {
					amplitudeRunnable.run();
				}
			};
			TimerUtil.schedule(timerTask, 0, 100);
			
			// Set only after start succeeds; on failure the previous timestamp remains, so
			// durations then count from the last successful start.
			lastStartTimeStampe = System.currentTimeMillis();
		} catch (RuntimeException e) {
			// start() throws a RuntimeException when the microphone can't be had
			filePath = null;// 录音未开启，没有录音文件
			e.printStackTrace();
		} catch (IOException e) {
			filePath = null;
			e.printStackTrace();
		}
    	
    }
    
    /**
     * 当前为止录音时间
     * @return
     */
    public long preCalculateLastRecordDuration(){
    	// Time since the last start, readable while still recording, before stop fixes
    	// getLastRecordDuration.
    	return System.currentTimeMillis() - lastStartTimeStampe;
    }
    
    /**
     * 停止录音
     */
    public void stop(){
    	if(timerTask != null){
    		timerTask.cancel();
    	}
    	try {
			// stop can throw, for example when recording never started; the exception is caught so
			// the duration below is still computed.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Measured at stop; e.g. a start at 10000 ms and a stop at 13500 ms give 3500.
    	lastRecordDuration = System.currentTimeMillis() - lastStartTimeStampe;
    }
    
    /** 完成录音后一定要释放recorder */
    public void release(){
    	// 停止振幅采样，释放后的recorder不能再读
    	if(timerTask != null){
    		timerTask.cancel();
    	}
    	try {
			// startRecord reuses this same recorder, so a new VoiceRecorder is needed after
			// release.
			recorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 获取缓存的录音文件路径，录音未能开启时为null
     * @return
     */
    public String getCachePath(){
    	return filePath;
    }
    
    /**
     * 获取录音数据
     * @return
     */
    public byte[] getVoiceData(){
    	// filePath is null until startRecord() has started a recording.
    	return FileUtil.load(new File(filePath));
    }
    
    /**
     * 录音时长,单位ms
     * @return
     */
    public long getLastRecordDuration(){
    	return lastRecordDuration;
    }
    
    /**
     * 保存最近2次的振幅
     * @param amplitude
     */
    private void saveLastAmplitude(int amplitude){
    	// Shifts the samples one place toward index 0 and puts the newest at the end; with length
    	// 2 this moves the previous newest to index 0.
    	for(int i=0; i<=amplitudes.length-2; i++){
    		amplitudes[i] = amplitudes[i+1];
    	}
    	amplitudes[amplitudes.length-1] = amplitude;
    }
    
    /**
     * 振幅均值
     * @return
     */
    private int getAvgAmplitude(){
    	int ret = 0;
    	int total = 0;
    	for(int i=0; i<amplitudes.length; i++){
    		total += amplitudes[i];
    	}
    	// Integer mean; e.g. samples 300 then 500 leave [300, 500] and give 400, while after only
    	// 300 the array is [0, 300] and the result is 150.
    	ret = total / amplitudes.length;
    	return ret;
    }
}
