/*
 * Plays one looping background track and short one-shot effect sounds through MediaPlayer, shared
 * app-wide through a lazily created single instance. Effect players are held in a list, and each
 * one leaves that list and is released either when its completion listener fires or when
 * stopAllAnimationSounds runs. The mute flag stops playAnimationSound and playAll from starting
 * anything; muteAllSounds also saves the flag to preferences and pauses or resumes everything. The
 * background track's resource id, volume and set flag are remembered so playAll can rebuild that
 * player, falling back to the default ambience track.
 */
package com.telvaria.tapresort.party.android.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.util.ArrayList;

public class SoundManager
{
	private MediaPlayer backgroundPlayer;
	private int currentBGM;
	private ArrayList<MediaPlayer> animationSoundPlayerList = null;
	private float backgroundMusicVolume;
	private Context context;	
	/**
	 * Created on the first getInstance call and never cleared afterwards.
	 */
	private static SoundManager soundManager = null;
	/**
	 * Checked by playAnimationSound, playAllAnimationSounds and playAll, while the pause and stop
	 * paths ignore it.
	 */
	private boolean shouldMuteAllSounds = false;
	/**
	 * Stays false until playBackgroundMusicNow runs, so playAll can tell whether currentBGM holds
	 * a chosen track or must be filled by setDefaultBGM.
	 */
	private boolean isBackgroundSet = false;
	
	private SoundManager(Context context)
	{
		this.context = context;

		backgroundMusicVolume = TapResortSoundConstants.NORMAL_BACKGROUND_VOLUME;
		backgroundPlayer = null;
		animationSoundPlayerList = new ArrayList<MediaPlayer>();
	}

	/**
	 * The context given on the first call is kept for the life of the instance, and contexts
	 * passed on later calls are ignored.
	 */
	public static SoundManager getInstance(Context context)
	{
		if(soundManager == null)
		{
			soundManager = new SoundManager(context);
		}
		
		return soundManager;
	}
	
	/**
	 * Only changes the flag: nothing is saved to preferences and no player is paused or resumed.
	 */
	public void setShouldMuteAllSounds(boolean shouldMuteAllSounds)
	{
		this.shouldMuteAllSounds = shouldMuteAllSounds;
	}
	
	public void muteAllSounds(boolean mute)
	{
		shouldMuteAllSounds = mute;
		
		if(mute)
		{
			// The preference stores 0 while muted and 1 while sound is on.
			TapResortUtils.getInstance(context).setIntegerValuesToPreference("isMute", 0);
			pauseAll();
		}
		else 
		{
			TapResortUtils.getInstance(context).setIntegerValuesToPreference("isMute", 1);
			playAll();
		}
	}
	
	public void playAnimationSound(int animationSoundRID)
	{
		if(shouldMuteAllSounds)
			return;
		
		// At most five effects are held at once, and a request that arrives while five are held is
		// dropped rather than queued.
		if(animationSoundPlayerList.size() < 5)
		{
			MediaPlayer animationSoundPlayer = MediaPlayer.create(context, animationSoundRID);
			
			// MediaPlayer.create returns null when the resource cannot be prepared, and then the
			// effect is skipped with no sound.
			if(null != animationSoundPlayer)
			{
				animationSoundPlayer.setVolume(100, 100);
				animationSoundPlayer.setLooping(false);
				animationSoundPlayer.start();
				animationSoundPlayer.setOnCompletionListener(listener);
				animationSoundPlayerList.add(animationSoundPlayer);
			}
		}
	}
	
	public void stopAllAnimationSounds()
	{
		for (int i=0; i < animationSoundPlayerList.size(); i++)
		{
			MediaPlayer curAnimationSoundPlayer = animationSoundPlayerList.get(i);
			
			if(null != curAnimationSoundPlayer)
			{
				if(curAnimationSoundPlayer.isPlaying())
					curAnimationSoundPlayer.pause();
				
				curAnimationSoundPlayer.reset();
				curAnimationSoundPlayer.release();
				animationSoundPlayerList.remove(curAnimationSoundPlayer);
				// The next player has shifted into this index
				i--;
			}
		}
		
	}

	public void pauseAllAnimationSounds()
	{
		for (int i=0; i < animationSoundPlayerList.size(); i++)
		{
			MediaPlayer curAnimationSoundPlayer = animationSoundPlayerList.get(i);
			
			if(null != curAnimationSoundPlayer)
			{
				if(curAnimationSoundPlayer.isPlaying())
					curAnimationSoundPlayer.pause();
			}
		}
	}
	
	public void playAllAnimationSounds()
	{
		if(shouldMuteAllSounds)
			return;
		
		for (int i=0; i < animationSoundPlayerList.size(); i++)
		{
			MediaPlayer curAnimationSoundPlayer = animationSoundPlayerList.get(i);
			
			if(null != curAnimationSoundPlayer)
			{
				if(!curAnimationSoundPlayer.isPlaying())
					curAnimationSoundPlayer.start();
			}
		}
	}
	
	public void stopAll()
	{
		stopBackgroundMusic();
		stopAllAnimationSounds();	
	}
	
	public void pauseAll()
	{
		pauseBackgroundMusic();
		pauseAllAnimationSounds();
	}
	
	public void playAll()
	{
		if(shouldMuteAllSounds)
			return;
		
		playBackgroundMusic();
		playAllAnimationSounds();
	}
	
	/**
	 * Takes each finished effect out of the list before releasing it, which frees a slot under the
	 * five-player cap.
	 */
	public MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener()
	{			
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			if(mp != null)
			{
				animationSoundPlayerList.remove(mp);
				mp.reset();
				mp.release();
			}
		}
	};	

	public void playBackgroundMusic(int soundRID, float volume)
	{
		playBackgroundMusicNow(soundRID, volume);
	}
	
	/**
	 * Any existing player is released and a new one is created, so a second call, even with the
	 * same track, starts it from the beginning.
	 */
	public void playBackgroundMusicNow(int soundRID, float volume)
	{
		if(null != backgroundPlayer)
		{
			backgroundPlayer.reset();
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
		
		if(backgroundPlayer == null)
		{
			backgroundPlayer = MediaPlayer.create(context, soundRID);
		}
		
		backgroundPlayer.setLooping(true);
		backgroundPlayer.setVolume(volume, volume);
		backgroundMusicVolume = volume;
		backgroundPlayer.start();
		// Remembered so that playAll can rebuild this track at the same volume.
		currentBGM = soundRID;
		isBackgroundSet = true;
	}

	/**
	 * Pauses the player but keeps it; a later playAll still recreates the player, so the track
	 * restarts from its beginning.
	 */
	public void stopBackgroundMusic()
	{
		if(null != backgroundPlayer && backgroundPlayer.isPlaying())
		{
			backgroundPlayer.pause();
		}
	}

	public void pauseBackgroundMusic()
	{
		if(null != backgroundPlayer && backgroundPlayer.isPlaying())
		{
			if(backgroundPlayer.isPlaying())
			{
				backgroundPlayer.pause();
			}
		}
	}

	private void playBackgroundMusic()
	{
		//Check if background music is set. If not we set default
		
		if(!isBackgroundSet)
			setDefaultBGM(); 
		
		playBackgroundMusic(currentBGM, backgroundMusicVolume);
	}

	private void setDefaultBGM()
	{
		currentBGM = TapResortUtils.getSoundRID(context, TapResortSoundConstants.BACKGROUND_MUSIC_FILE_NAME);
		backgroundMusicVolume = TapResortSoundConstants.NORMAL_BACKGROUND_VOLUME;
	}	
}
