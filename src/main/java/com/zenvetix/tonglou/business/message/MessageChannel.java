/*
 * Keeps a long-lived HTTP connection to a message server open on a background thread, reads
 * length-prefixed frames from it and hands the parsed MessageBean objects to weakly held
 * listeners. startConnect starts a thread whose loop calls startReadMessageSync. That method opens
 * the URL with the session token, lets the connection listener veto the connection, then blocks in
 * handldInputStream until the stream fails. After each attempt the loop waits before reconnecting.
 * Heartbeat frames update messageDelayTime and are not passed to listeners.
 */
package com.zenvetix.tonglou.business.message;

import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.bean.MessageBean;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.HandsetUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

class MessageChannel{

	private String serverUrl;
	/**
	 * Local receive time minus the millisecond timestamp carried by the last numeric heartbeat; it
	 * stays 0 until such a heartbeat arrives and is negative if the server clock runs ahead.
	 */
	private long messageDelayTime;

	private MessageChannelRunnable connectRunnable;
	private final Object mutex = new Object();

	private IMessageChannelConnectionActionListener connectionActionListener;
	/**
	 * Listeners are held weakly, so registering does not keep them alive; additions and the
	 * snapshot in notifyMessageCome both lock on this.
	 */
	private List<WeakReference<IMessageChannelMessageListener>> messageListeners = new ArrayList<WeakReference<IMessageChannelMessageListener>>();
	/**
	 * Only changes the reconnect interval in the run loop, 60 s instead of 15 s.
	 */
	private boolean isPaused;

	public MessageChannel() {

	}

	public void setServerUrl(String imServerUrl) {
		this.serverUrl = imServerUrl;
	}

	public String getServerUrl(){
		return serverUrl;
	}

	public long getMessageDelayTime(){
		return messageDelayTime;
	}

	public void setMessageChannelConnectionActionListener(IMessageChannelConnectionActionListener connectionActionListener){
		this.connectionActionListener = connectionActionListener;
	}

	public synchronized void addMessageChannelMessageListener(IMessageChannelMessageListener messageListener){
		// Duplicates are detected by the referent, so adding the same listener twice keeps one
		// entry.
		if(!DataUtil.listContainsWeakRefenceObject(messageListeners, messageListener)){
			messageListeners.add(new WeakReference<IMessageChannelMessageListener>(messageListener));
		}
	}

	public void removeMessageChannelMessageListener(IMessageChannelMessageListener messageListener){
		DataUtil.listRemoveWeakReferenceObject(messageListeners, messageListener);
	}

	public void startConnect(){
		// A new thread starts only when there is no runnable yet or the last one was stopped.
		if(connectRunnable == null || connectRunnable.isStoped()){
			connectRunnable = getChannelConnectRunnable();
			new Thread(connectRunnable).start();
		}
	}

	public void stopConnect(){
		if(connectRunnable != null && !connectRunnable.isStoped()){
			// stop only sets a flag that is checked at the top of the loop, so a thread blocked in
			// a read keeps running until its stream fails.
			connectRunnable.stop();
		}
	}

	public void setPaused(boolean isPaused){
		this.isPaused = isPaused;
	}

	public boolean isPaused(){
		return isPaused;
	}

	private MessageChannelRunnable getChannelConnectRunnable(){
		return new MessageChannelRunnable() {
			@Override
			public void run() {
				while(!isStoped()){
					try{
						// A failure while trimming the listener list is printed and does not end
						// the loop.
						DataUtil.listTrimWeakReferenceObject(messageListeners);
					}catch(Exception e){
						e.printStackTrace();
					}
					//---------网络通道连接
					long requestStartTime = System.currentTimeMillis();
					try {
						startReadMessageSync();
					} catch (Exception e) {
						e.printStackTrace();
					}

					//----------网络通道连接中断，等待后重新连接
					synchronized(mutex){
						// The do-while always waits at least once, in 2 s steps, until the
						// interval has passed since the attempt began. Unpaused, an attempt that
						// fails after 3 s is retried at about 15 s. A connection that lasted 20 s
						// still waits one 2 s step.
						do{
							try {
								mutex.wait(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}while(System.currentTimeMillis() - requestStartTime < (isPaused ? 60000 : 15000));
					}
				}
			}
		};
	}

	private void notifyMessageCome(String message){
		//---------处理消息---------------------------------
		List<MessageBean> messages = null;
		if (message.startsWith("{")) {
			MessageBean messageBean = JsonUtil.fromJsonString(message, MessageBean.class);
			// A status of "-1" marks a heartbeat whose message text is parsed as a sender time in
			// milliseconds.
			if ("-1".equals(messageBean.getStatus())){ // 心跳消息
				String m = messageBean.getMessage();
				if (m != null) {
					try {
						long time = Long.parseLong(m);
						this.messageDelayTime = System.currentTimeMillis() - time;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return; //不处理
			} else{
				messages = Arrays.asList(messageBean);
			}

		} else if (message.startsWith("[")) {
			messages = JsonUtil.fromJsonStringToList(message, MessageBean.class);
		} 

		// 处理消息接收通知------------------------
		if(this.messageListeners != null){
			List<WeakReference<IMessageChannelMessageListener>> messageListeners;
			// The list is copied under the lock so listener callbacks run without holding it.
			synchronized(this){
				messageListeners = new ArrayList<WeakReference<IMessageChannelMessageListener>>(this.messageListeners);
			}
			for(WeakReference<IMessageChannelMessageListener> listenerRef : messageListeners){
				IMessageChannelMessageListener listener = listenerRef.get();
				if(listener != null){
					for(MessageBean messageBean : messages){
						listener.onMessageReceivedNew(messageBean);
					}
				}
			}
		}

	}

	private void startReadMessageSync(){
		HttpURLConnection connection = null;
		try {
			URL url = new URL(serverUrl + "?ssoToken="
					+ URLEncoder.encode(ContextManager.getInstance().getSsoToken(), "utf-8") + "&gz=1");
			Proxy proxy = HandsetUtil.getCurrentProxy(MainApplication.getInstance().getApplicationContext());
			if (proxy != null) {
				connection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			int respCode = connection.getResponseCode();
			// 405, 406 and 433 are treated as a rejected token and other non-200 codes as network
			// errors. Both are thrown, swallowed by the catch below, and the run loop then
			// retries.
			if (respCode == 406 || respCode == 405 || respCode == 433) {
				throw new RuntimeException("Token invalid.");
			} else if (respCode == 200) {
				//-------链接建立连接确认
				IMessageChannelConnectionActionListener connectionActionListener = this.connectionActionListener;
				// With no connection listener the stream is read unconditionally. If onPreConnect
				// returns false, the connection is closed without reading.
				if (connectionActionListener == null || connectionActionListener.onPreConnect()) {
					// 连接建立
					InputStream inputStream = connection.getInputStream();
					handldInputStream(inputStream);
					inputStream.close();
				}
			} else {
				throw new RuntimeException("other network error.");
			}

		} catch(Throwable e) {
			// the connection is closed below
		}finally{
			try{
				connection.disconnect();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each frame is a 4-byte big-endian length, a 1-byte encoding type (0 plain, 1 gzip) and then
	 * length payload bytes. For example, 00 00 00 05 00 followed by 5 bytes is a 5-byte plain
	 * frame. The loop ends only by an exception, such as the end of the stream in readByte.
	 */
	private void handldInputStream(InputStream inputStream) throws Exception{
		while (true) {
			byte[] lengthData  = readByte(inputStream, 4);
			int length = byteArrayToInt(lengthData);
			// A length of zero or below, for example when the top bit is set, reads no type or
			// payload, and the next 4 bytes are taken as a new length.
			if (length > 0) {
				byte[] encodingType = readByte(inputStream, 1);
				int type = byteArrayToInt(encodingType);
				byte[] content = null;
				if (type == 0) {
					content = readByte(inputStream, length);
				} else if (type == 1) {
					content = readGZipByte(inputStream, length);
				}
				if (content != null && content.length > 0) {
					String json = new String(content, "UTF-8");
					notifyMessageCome(json.trim());
				}
			}
		}
	}

	private byte[] readGZipByte(InputStream in,int length) throws Exception {
		ByteArrayOutputStream outputStream = null;
		try{
			outputStream = new ByteArrayOutputStream();
			// Exactly length payload bytes are read from the stream, then decompressed. The buffer
			// size is capped at 512.
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(readByte(in, length)), Math.min(length, 512));
			byte[] data = new byte[512];
			int n;
			while ((n = gzip.read(data)) != -1) {
				outputStream.write(data, 0, n);
			}
			// n is -1 whenever the loop exits, so this throws only when decompression produced no
			// bytes.
			if(outputStream.size() == 0 && n == -1){
				throw new RuntimeException("read nothing, input stream is terminate");
			}
			return outputStream.toByteArray();
		}finally{
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads in chunks of at most 512 bytes until length bytes arrive or the stream ends. A partial
	 * result is returned when the stream ends midway. It throws only when nothing was read. A
	 * length of 0 skips the loop and returns an empty array.
	 */
	private byte[] readByte(InputStream inputStream, int length) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(Math.min(length, 512));
		byte[] data = new byte[Math.min(length, 512)];
		int offset = 0;
		int n = 0;
		while (offset < length && (n = inputStream.read(data, 0, Math.min(data.length, length - offset))) != -1) {
			outputStream.write(data, 0, n);
			offset += n;
		}
		if(offset == 0 && n == -1){
			throw new RuntimeException("read nothing, input stream is terminate");
		}
		return outputStream.toByteArray();
	}

	/**
	 * Folds bytes big-endian. For example, {0x00,0x00,0x01,0x02} gives 1*256 + 2 = 258.
	 */
	private int byteArrayToInt(byte[] data) {
		int n = 0;
		for (int i = 0; i < data.length; i++) {
			n = n << 8;
			n |= (data[i] & 0xFF);
		}
		return n;
	}

	interface IMessageChannelConnectionActionListener{
		/**
		 * 链接前确认，是否还是在当前页面或者App逻辑中
		 */
		public boolean onPreConnect();
	}

	interface IMessageChannelMessageListener{
		public void onMessageReceivedNew(MessageBean messageBean);
	}

	/**
	 * The isStoped flag is set by stop and polled by the run loop at the start of each connection
	 * attempt.
	 */
	private abstract class MessageChannelRunnable implements Runnable{
		private boolean isStoped;

		public boolean isStoped(){
			return isStoped;
		}

		public void stop(){
			this.isStoped = true;
		}
	}
}
