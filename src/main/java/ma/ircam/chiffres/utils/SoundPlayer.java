package ma.ircam.chiffres.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the app's sounds. getInstance() is the shared player: each sound it plays stops its
 * previous one. newInstance() gives one more player, whose sound plays alongside. Nothing plays
 * while the volume is muted.
 */
public class SoundPlayer {

    private static SoundPlayer sInstance;
    private static final List<SoundPlayer> sPlayers = new ArrayList<>();

    private MediaPlayer mMediaPlayer;

    private SoundPlayer() {
    }

    public static SoundPlayer getInstance() {
        if (sInstance == null) {
            sInstance = newInstance();
        }
        return sInstance;
    }

    public static SoundPlayer newInstance() {
        SoundPlayer player = new SoundPlayer();
        sPlayers.add(player);
        return player;
    }

    /**
     * Plays a raw resource; see play(AssetFileDescriptor, boolean).
     */
    public int play(Context context, int rawId, boolean libererALaFin) {
        if (PreferencesManager.isVolumeMute()) {
            return 0;
        }
        return play(context.getResources().openRawResourceFd(rawId), libererALaFin);
    }

    /**
     * Plays a file of the assets; see play(AssetFileDescriptor, boolean).
     */
    public int play(Context context, String assetPath, boolean libererALaFin) {
        if (PreferencesManager.isVolumeMute()) {
            return 0;
        }
        try {
            return play(context.getAssets().openFd(assetPath), libererALaFin);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Stops this player's sound and starts the new one. With libererALaFin the player is released
     * once the sound ends. Returns the sound's length in milliseconds, 0 when it cannot be read.
     */
    private int play(AssetFileDescriptor afd, boolean libererALaFin) {
        liberer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            liberer();
            return 0;
        }
        if (libererALaFin) {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    liberer();
                    sPlayers.remove(SoundPlayer.this);
                }
            });
        }
        mMediaPlayer.start();
        return mMediaPlayer.getDuration();
    }

    private void liberer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Stops every sound; the shared player stays usable.
     */
    public static void releaseAllPlayers() {
        for (SoundPlayer player : sPlayers) {
            player.liberer();
        }
        sPlayers.clear();
        sInstance = null;
    }
}
