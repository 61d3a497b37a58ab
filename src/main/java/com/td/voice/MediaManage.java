/*
 * Plays one audio file at a time through a single shared static MediaPlayer, with pause, resume
 * and release controls. playSound either creates the player on first use or resets the existing
 * one, then sets it up and starts it synchronously. pause sets the isPause flag, which resume
 * checks before restarting. After release the field is null, so the next playSound builds a fresh
 * player.
 */
package com.td.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaManage {


    /**
     * Only pause sets this and only resume clears it; playSound and release leave it as it is.
     */
    public static boolean isPause;

    //创建一个media player对象
    private static MediaPlayer mMediaPlayer;


    /**
     * 参数一：传递进来的录音文件路径
     * 参数二：当语音播放完成时的监听事件
     *
     * @param filePath 录音文件路径
     * @param l        语音播放完成时的监听事件
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener l) {
        //当media player 为空时要进行初始化
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // 为mediaplayer 设置播放出现错误时的监听事件
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    //重置mediaplayer
                    mMediaPlayer.reset();
                    // Returning false tells MediaPlayer the error was not handled, so the
                    // completion listener is called next.
                    return false;
                }
            });
        } else {
            //当mediaplayer对象不为空则重置
            mMediaPlayer.reset();
        }

        //播放对应的录音文件,进行声音播放
        try {
            //1.设置音频输出流的类型
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            //2.设置播放完成监听事件
            mMediaPlayer.setOnCompletionListener(l);

            //3.设置播放的音频文件路径
            mMediaPlayer.setDataSource(filePath);

            //4.进行播放语音的准备工作
            mMediaPlayer.prepare();

            //5.进行语音的播放
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            // Each failure is only printed and never reaches the caller, so playback just does not
            // start.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * 播放暂停
     */
    public static void pause() {
        // The isPlaying check avoids pausing a player that is idle, completed or not yet started.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 播放暂停后的继续
     */
    public static void resume() {
        // Playback restarts only if an earlier pause set the flag.
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * 停止播放并释放
     */
    public static void release() {
        // Nulling the field after release makes the next playSound build a new player instead of
        // resetting a released one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
