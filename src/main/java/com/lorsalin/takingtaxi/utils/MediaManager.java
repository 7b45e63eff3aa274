package com.lorsalin.takingtaxi.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The one player for voice messages.
 */
public class MediaManager {
    private static MediaPlayer player;

    public static synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    /** Plays the file or URL from the start; the listener hears when it has played out. */
    public static synchronized void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        MediaPlayer mediaPlayer = getPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Logger.INSTANCE.e("cannot play " + path + ": " + e);
            mediaPlayer.reset();
        }
    }

    public static synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
