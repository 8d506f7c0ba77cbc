/*
 * Runs one MJPEG session on its own thread and reports progress to a Handler as StreamingEvent
 * codes under statusKey. run opens the stream and announces START_STREAMING, then reads parts
 * until requestStop is called, sending STREAMING_VIDEO or STREAMING_AUDIO per part and keeping the
 * last part and frame timestamp for the getters. A stop ends with PAUSE_STREAMING, 50 null reads
 * in a row or any other failure with GENERIC_EXCEPTION, and an EOFException from reading with
 * EOF_EXCEPTION.
 */
package com.zenvalin.camerastreamerlib.streaming;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.EOFException;

public class MjpegStreamerThread extends Thread {
	private Handler h;
	private String url;
	private MjpegInputStream stream;
	public static String statusKey = "streamer_status";
	public static String parcelKey = "streamer_parcel";
	/**
	 * Written by requestStop from another thread and read by the loop in run, so it is volatile;
	 * the loop checks it only between reads.
	 */
	private volatile boolean stopRequested = false;
	private volatile StreamingEvent state;
	
	private Object lastObject = null;
	private long frameTimestamp = 0;
	private int nullReadCount = 0;
	private boolean timestampFlag = false;
	
	public MjpegStreamerThread(Handler handler, String url) {
		h = handler;
		this.url = url;
	}
	
	public void requestStop() {
		stopRequested = true;
	}
	public boolean isStopRequested() {
		return stopRequested;
	}
	public String getUrl() {
		return url;
	}
	public void setStream(MjpegInputStream stream) {
		this.stream = stream;
	}
	
	public Object getLastObject() {
		return lastObject;
	}
	
	public StreamingEvent getStreamingState() {
		return state;
	}
	
	public long getFrameTimestamp() {
		return frameTimestamp;
	}
	
	public MjpegInputStream getStream() {
		return stream;
	}
	
	public boolean getTimestampFlag() {
		return timestampFlag;
	}

	@Override
	public void run() {
		// One Message and one Bundle are reused for every event; dispatchMessage runs the
		// handler's code on this thread before returning, so each event is handled before the
		// Bundle is cleared for the next.
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		
		try{
			// open returns null on failure, and START_STREAMING is still sent; the readObject call
			// below then throws NullPointerException, which the generic handler reports as
			// GENERIC_EXCEPTION.
			stream = MjpegInputStream.open(this.url);
			b.clear();
			b.putInt(MjpegStreamerThread.statusKey, StreamingEvent.START_STREAMING.getCode());
			this.state = StreamingEvent.START_STREAMING;
			b.putParcelable(MjpegStreamerThread.parcelKey, null);
			msg.setData(b);
			h.dispatchMessage(msg);

			while (!stopRequested){
				if((lastObject = stream.readObject()) != null) {
					// Thread.interrupted also clears the interrupt flag; an interrupt ends run
					// with no further event.
					if(Thread.interrupted()) return;
					
					if(lastObject instanceof MjpegFrame) {
						// The flag is taken only until a nonzero timestamp is seen; e.g. frames
						// stamped 0, 0, 1700 update it three times and then it stays fixed.
						if (frameTimestamp == 0) {
							timestampFlag = stream.getTimestampFlag();
						}
						frameTimestamp = stream.getTimestamp();
						b.clear();
						b.putInt(MjpegStreamerThread.statusKey, StreamingEvent.STREAMING_VIDEO.getCode());
						this.state = StreamingEvent.STREAMING_VIDEO;
						msg.setData(b);
						h.dispatchMessage(msg);
					}
					else if(lastObject instanceof AudioFrame) {
						b.clear();
						b.putInt(MjpegStreamerThread.statusKey, StreamingEvent.STREAMING_AUDIO.getCode());
						this.state = StreamingEvent.STREAMING_AUDIO;
						msg.setData(b);
						h.dispatchMessage(msg);
					}	
					nullReadCount = 0;
				}			
				else {
					nullReadCount++;
					Log.d("MjpegStreamerThread", "Stream is reading null");
					if(nullReadCount < 50) {
						//Do nothing
					}
					else {
						// If stream is reading null 50 times in a row, the stream is broken
						Log.d("MjpegStreamerThread", "Stream is reading null - EXCEPTION");
						b = new Bundle();
						b.putInt(MjpegStreamerThread.statusKey, StreamingEvent.GENERIC_EXCEPTION.getCode());
						this.state = StreamingEvent.GENERIC_EXCEPTION;
						b.putParcelable(MjpegStreamerThread.parcelKey, null);
						msg.setData(b);
						h.dispatchMessage(msg);
						break;
					}
				}
			}
			if(stopRequested) {

				// A stop that came while connecting found no stream to close, so close it here.
				MjpegInputStream opened = stream;
				if (opened != null) opened.close();
				b.clear();
				b.putInt(MjpegStreamerThread.statusKey, StreamingEvent.PAUSE_STREAMING.getCode());
				this.state = StreamingEvent.PAUSE_STREAMING;
				b.putParcelable(MjpegStreamerThread.parcelKey, null);
				msg.setData(b);
				h.dispatchMessage(msg);
			}
		}
		catch (EOFException e) {
			Log.w("MjpegStreamerThread", "Failed to draw mjpeg.",e);
			if(!Thread.interrupted()) {
				b.clear();
				b.putInt(MjpegStreamerThread.statusKey, StreamingEvent.EOF_EXCEPTION.getCode());
				this.state = StreamingEvent.EOF_EXCEPTION;
				b.putParcelable(MjpegStreamerThread.parcelKey, null);
				msg.setData(b);
				h.dispatchMessage(msg);
			}
		}
		catch (Exception e) {
			Log.w("MjpegStreamerThread", "Failed to draw mjpeg.",e);
			if(!Thread.interrupted())
			{
				b.clear();
				b.putInt(MjpegStreamerThread.statusKey, StreamingEvent.GENERIC_EXCEPTION.getCode());
				this.state = StreamingEvent.GENERIC_EXCEPTION;
				b.putParcelable(MjpegStreamerThread.parcelKey, null);
				msg.setData(b);
				h.dispatchMessage(msg);
			}
		}
	}
}
