/*
 * Plays one sound or music file through a MediaPlayer that is prepared asynchronously, loading
 * either from the APK assets or from a file path. The constructor calls init, which sets the data
 * source and starts prepareAsync; onPrepared then marks the clip ready and starts it if play was
 * called earlier. Replaying a clip that is already playing, and looping, both seek to zero and
 * start again in onSeekComplete, coordinated through the shouldPlayOnPrepare and shouldPlayInSeek
 * flags. Most failures set a sticky error flag, after which the public methods do nothing.
 */
package com.quaretia.GraalClassic;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;

/**
 * Registers itself as all four MediaPlayer listeners, so the player callbacks and the synchronized
 * control methods read and write the same flags.
 */
public class AudioClip implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    private String name;
    private Context ctx;
    /**
     * Tracks what this class last asked the player to do; onCompletion sets it true as soon as a
     * loop restart is requested, before start actually runs.
     */
    private boolean mPlaying = false;
    private boolean mLoop=false;
    private boolean prepared = false;
    /**
     * Set by play before preparation finishes; onPrepared consumes it and starts playback.
     */
    private boolean shouldPlayOnPrepare=false;
    /**
     * True while a seek to 0 is pending whose completion should start playback; play ignores
     * repeated calls while it is set.
     */
    private boolean shouldPlayInSeek=false;
    private MediaPlayer mPlayer;
    /**
     * Wall-clock milliseconds of the last play, resume or completion.
     */
    public long lastplaytime = 0;
    /**
     * Once true, init and most methods return early; no method here sets it back to false.
     */
    private boolean error = false;
    private static boolean debugSounds=false;
    /**
     * Gives each clip a distinct id for log lines: the first clip gets 0, the next 1.
     */
    private static int nextId = 0;
	private int id;

    public AudioClip(Context context, String file) {

    	id = nextId++;
    	
        name = file;
        ctx = context;
        
        init();
    }

        private void init()
        {
            prepared = false;
            // A clip already in error state is not loaded again.
            if (error) return;
            
            try {
                    // Paths starting with /assets/ are read from the APK assets; substring(8)
                    // drops that 8-character prefix, so /assets/sfx/hit.ogg opens sfx/hit.ogg.
                    if (name.indexOf("/assets/") == 0)
                    {
                        AssetFileDescriptor afd = ctx.getAssets().openFd(name.substring(8));
                        if (afd != null) {
                            // The first load creates the player; otherwise reset returns it to the
                            // idle state that setDataSource requires.
                            if (mPlayer == null) {
                                mPlayer = new MediaPlayer();
                                mPlayer.setOnErrorListener(this);
                            }
                            else
                            {
                                mPlayer.reset();
                            }
                            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                        }
                    }
                    else if((new File(name)).exists())
                    {
                            if (mPlayer == null) {
                                mPlayer = new MediaPlayer();
                                mPlayer.setOnErrorListener(this);
                            }
                            else
                            {
                                mPlayer.reset();
                            }
                            mPlayer.setDataSource(name);
                    }
                    else
                    {
                            // A missing file leaves mPlayer null, so nothing is prepared and play
                            // can only record a deferred start.
                            System.out.println("Music file "+name+" not found.");
                    }
                    
                    if (mPlayer != null && !error) {
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setOnCompletionListener(this);
                        mPlayer.setOnPreparedListener(this);
                        mPlayer.setOnSeekCompleteListener(this);
                        // prepareAsync returns at once; readiness arrives later through
                        // onPrepared, so any play before then is deferred.
                        mPlayer.prepareAsync();
                    }
            }
            catch(Exception e)
            {
                    // Any exception while loading marks the clip unusable.
                    error = true;
                    System.out.println("qplay AudioClip : Failed to prepare sound "+name+": "+e.toString());
            }
        }
 
	/**
	 * Returning true tells MediaPlayer the error is handled, so it does not also call
	 * onCompletion; the player is released and the error flag blocks further use.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        System.out.println("qplay AudioClip : set to error status "+name+":"+id+" what: "+what+" extra: "+extra);
		error = true;
        release();
		return true;
	}

	/**
	 * Runs once preparation completes; a play requested earlier starts here.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
        if (error) return;
        prepared = true;
        if (debugSounds) System.out.println("qplay AudioClip : on prepare "+name+":"+id);
		if (shouldPlayOnPrepare)
		{
			shouldPlayOnPrepare=false;
            try
            {
                mPlayer.start();
                mPlaying=true;
            }
            catch(Exception e)
            {
                System.err.println("qplay AudioClip : Failed to play sound "+name+": "+e.toString());
                error = true;
            } 
		}
	}

    /**
     * Records the end time; when looping, seeks back to the start and leaves the actual restart to
     * onSeekComplete, keeping mPlaying true through the gap.
     */
    public void onCompletion(MediaPlayer mp) {
        if (error || !prepared) return;
        if (debugSounds) System.out.println("qplay AudioClip : on onCompletion "+name+":"+id+" position :"+mPlayer.getCurrentPosition());
        
        mPlaying=false;
        lastplaytime = System.currentTimeMillis();        

        if (mp != null && mLoop)
        {
            try
            {
                // playback restarts in onSeekComplete
                shouldPlayInSeek = true;
                mp.seekTo(0);
                mPlaying=true;
            }
            catch(Exception e)
            {
                System.err.println("qplay AudioClip : Failed to loop sound "+name+": "+e.toString());
                error = true;
            }
        }
    }	
	
	/**
	 * Starts playback only for seeks this class requested as a restart (loop or replay); any other
	 * seek completion does nothing.
	 */
	public void onSeekComplete(MediaPlayer mp) {
        if (error || !prepared) return;
        if (debugSounds) System.out.println("qplay AudioClip : on onSeekComplete "+name+":"+id+" position :"+mPlayer.getCurrentPosition());
        
        if (shouldPlayInSeek) {
            shouldPlayInSeek = false;
            try
            {
                mPlayer.start();
                mPlaying=true;
                if (debugSounds) System.out.println("qplay AudioClip : on mPlayer.start() "+name+":"+id+" position :"+mPlayer.getCurrentPosition());
            }
            catch(Exception e)
            {
                System.err.println("qplay AudioClip : Failed to play sound "+name+": "+e.toString());
                error = true;
            }
        }

	}	
	
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Three cases: not yet prepared, remember to start in onPrepared; already playing, seek to 0
     * and restart in onSeekComplete unless such a restart is already pending; otherwise start
     * directly. Example: two play calls 10 ms apart on a playing clip cause one seek, because the
     * second sees shouldPlayInSeek set.
     */
    public synchronized void play()
    {
        if (debugSounds) System.out.println("qplay AudioClip : play 1 "+name+":"+id+" position :"+mPlayer.getCurrentPosition());
        if (error) return;
        if (!prepared)
        {
        	shouldPlayOnPrepare=true;
        	return;
        }
        
        lastplaytime = System.currentTimeMillis();
        if (mPlayer != null && mPlaying)
        {
        	if (shouldPlayInSeek) {
            	return;
        	}
            try
            {
            	shouldPlayInSeek = true;
                mPlayer.seekTo(0);
            }
            catch(Exception e)
            {
                System.err.println("qplay AudioClip : Failed to seek (1) to 0 sound "+name+": "+e.toString());
                error = true;
            }
        	return;
        }
        // Skips a direct start while a seek-restart is still pending, so playback is started only
        // once.
        if (mPlayer != null && ! shouldPlayInSeek)
        {
            try
            {
                mPlayer.start();
                mPlaying=true;
            }
            catch(Exception e)
            {
                System.err.println("qplay AudioClip : Failed to play sound "+name+": "+e.toString());
                error = true;
            }
        }
    }

    /**
     * Sets the volume before starting so the sound begins at that level, even when the start
     * itself is deferred until preparation.
     */
    public synchronized void play(float leftVolume, float rightVolume)
    {
    	if (debugSounds) System.out.println("qplay AudioClip : play 2 "+name+":"+id+" volume:"+leftVolume+"/"+rightVolume);
        if (error) return;
        setVolume(leftVolume, rightVolume);

    	play();
    }

    /**
     * stop() pauses rather than stops, so the player stays prepared. It also clears looping and
     * any deferred start or seek-restart, which pause() does not.
     */
    public synchronized void stop()
    {
        if (debugSounds) System.out.println("qplay AudioClip : stop "+name+":"+id);
        mLoop = false;
        shouldPlayOnPrepare=false;
        shouldPlayInSeek = false;
        // The flags above are cleared even when unprepared, so a stop before onPrepared cancels
        // the deferred start.
        if (error || !prepared) return;
        
        try
        {
            if (mPlaying && mPlayer != null)
            {
                 mPlaying=false;
                 mPlayer.pause();
            }
        }
        catch(Exception e)
        {
                System.err.println("qplay AudioClip : Failed to pause sound "+name+": "+e.toString());
                error = true;
        }
    }
    /**
     * Unlike stop, keeps the loop and pending-start flags, so looping continues after resume.
     */
    public synchronized void pause()
    {
        if (debugSounds) System.out.println("qplay AudioClip : pause "+name+":"+id);
        if (error || !prepared) return;
        
        if (mPlaying && mPlayer != null)
        {
            try
            {
                mPlayer.pause();
                mPlaying=false;
            }
            catch(Exception e)
            {
                    System.err.println("qplay AudioClip : Failed to pause(2) sound "+name+": "+e.toString());
                    error = true;
            }
        }
    }

    /**
     * Continues from the paused position rather than the beginning, and does nothing if the clip
     * is already playing.
     */
    public synchronized void resume() {
        if (debugSounds) System.out.println("qplay AudioClip : resumse "+name+":"+id);
        if (error || !prepared) return;
        
        if (!mPlaying && mPlayer != null)
        {
            try
            {
                mPlayer.start();
                mPlaying=true;
                lastplaytime = System.currentTimeMillis();
            }
            catch(Exception e)
            {
                System.err.println("qplay AudioClip : Failed to resume sound "+name+": "+e.toString());
                error = true;
            }
        }        
    }

    /**
     * Takes effect only at the next completion; stop clears it.
     */
    public synchronized void loop()
    {
        mLoop = true;
    }
    
    /**
     * Frees the player and clears all playback state; prepared becomes false and init runs only
     * from the constructor, so later play calls only set shouldPlayOnPrepare.
     */
    public void release()
    {
        if (debugSounds) System.out.println("qplay AudioClip : release "+name+":"+id);
        mPlaying=false;
        shouldPlayInSeek = false;
        shouldPlayOnPrepare=false;
        prepared = false;
        if (mPlayer != null)
        {
                try
                {
                        mPlayer.release();
                        mPlayer = null;
                }
                catch(Exception e)
                {
                        System.err.println("qplay AudioClip : Failed to release sound "+name+": "+e.toString());
                        error = true;
                }
        }
    }
    
    public String getName() {
        return name;
    }

    /**
     * Ignored when there is no player, for example after release or when the file was not found.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        if (error) return;
        if (mPlayer != null)
        {
            try
            {
                mPlayer.setVolume(leftVolume, rightVolume);
            }
            catch(Exception e)
            {
                    System.err.println("qplay AudioClip : Failed to setVolume sound "+name+": "+e.toString());
                    error = true;
            }
        }
    }
    
}
