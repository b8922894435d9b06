/*
 * Plays one sound at a time from WAV data cached in memory. play stops and closes the previous
 * player, reads the file on its first use and starts a new player. stop keeps the player so that
 * release can close it later.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Sounds and tunes through MIDP's media API. Sound n is the resource /n.wav, read once.
 */
public final class Sound {
    public static boolean enabled = false;
    /** The sound that plays, 0 for none. */
    static int playing = 0;
    private static javax.microedition.media.Player player = null;
    private static byte data[][] = new byte[16][];

    /** Plays sound id once, or over and over while loops is not 0. */
    public static final void play(int id, int loops){
        if(!enabled){
            return;
        }
        stop();
        release();
        // A file that can't be read is cached as no bytes and is not read again.
        if(data[id] == null){
            data[id] = ResourceReader.read("/" + id + ".wav");
            Stats.audioBytes += data[id].length;
        }
        playing = id;
        try{
            player = Manager.createPlayer(new ByteArrayInputStream(data[id]), "audio/x-wav");
            // A loop count of -1 repeats without end. It is set before start.
            player.setLoopCount(loops == 0 ? 1 : -1);
            player.start();
        } catch(Exception e){
            // a phone without sound plays nothing
        }
    }

    public static final void playTune(int id){
        play(id, 1);
    }

    public static final void stop(){
        playing = 0;
        if(player != null){
            try{
                player.stop();
            } catch(MediaException e){
            }
        }
    }

    public static final void release(){
        if(player != null){
            player.close();
            player = null;
        }
    }
}
