package com.td.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.android.TongDagov.R;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音的按钮：按下开始录音（AMR），松开结束并回调录音时长和文件路径；
 * 手指移出按钮后松开则取消，录音太短（不足1秒）视为失败。
 */
public class AudioRecorderButton extends Button {

	private static final float MIN_SECONDS = 1f;

	public interface AudioFinishRecorderListenter {
		void onFinish(float seconds, String filePath);
	}

	private AudioFinishRecorderListenter mListener;
	private MediaRecorder mRecorder;
	private File mFile;
	private boolean isRecording;
	private boolean isCancel;
	private float mTime;
	private Thread mTimeThread;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.presstalk);
	}

	public void setAudioFinishRecorderListenter(AudioFinishRecorderListenter listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isCancel = false;
			startRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			isCancel = event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth()
					|| event.getY() > getHeight();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				isCancel = true;
			}
			finishRecord();
			break;
		}
		return true;
	}

	private void startRecord() {
		File dir = getContext().getExternalFilesDir("voice");
		if (dir == null) {
			dir = new File(getContext().getFilesDir(), "voice");
		}
		dir.mkdirs();
		mFile = new File(dir, "R_6_" + System.currentTimeMillis() + ".amr");
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			releaseRecorder();
			mFile.delete();
			Toast.makeText(getContext(), R.string.recordingfailed, Toast.LENGTH_SHORT).show();
			return;
		}
		isRecording = true;
		mTime = 0;
		setText(R.string.unpresstalk);
		mTimeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRecording) {
					try {
						Thread.sleep(100);
						mTime += 0.1f;
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		mTimeThread.start();
	}

	private void finishRecord() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		stopTimeThread();
		boolean stopped = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			stopped = false;
		}
		releaseRecorder();
		setText(R.string.presstalk);
		if (isCancel) {
			mFile.delete();
		} else if (!stopped || mTime < MIN_SECONDS) {
			mFile.delete();
			Toast.makeText(getContext(), R.string.recordingfailed, Toast.LENGTH_SHORT).show();
		} else if (mListener != null) {
			final float seconds = mTime;
			final String path = mFile.getAbsolutePath();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onFinish(seconds, path);
				}
			});
		}
	}

	/**
	 * 停止计时线程及未完成的录音（界面销毁时调用）
	 */
	public void stopTimeThread() {
		if (isRecording) {
			isCancel = true;
			finishRecord();
			return;
		}
		isRecording = false;
		if (mTimeThread != null) {
			mTimeThread.interrupt();
			mTimeThread = null;
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
