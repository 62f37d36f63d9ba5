/*
 * Plays one sound resource at a time through a single MMAPI Player. play stores the requested
 * track and loop count and stops any current player. It then opens an AMR or MIDI resource chosen
 * by the track number, realizes and prefetches it, applies the stored volume and starts it. stop
 * tears the player down and drops its volume control; setMuted(true) and reset both go through it.
 * The track and count are stored even when muted or when the track is -1, so resume can replay
 * them later.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{

  //参数
  private int volume = 100;
  /**
   * Set by every constructor call; play registers this object as the player's listener.
   */
  private static SoundPlayer instance;
  
  //本地参数
  private int loopTrack = -1;
  private int loopCount = -1;
  private boolean muted;
  private Player player = null;
  private VolumeControl volumeControl = null;

  static {
    String[] mimeTypes = {
        "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi",
        "audio/midi","audio/midi"};
  }

  public SoundPlayer() {
    instance = this;
	this.volume = 100;
    muted = false;
	loopTrack = -1;
    loopCount = -1;
    muted = false;
  }

//停止播放
public final void stop()
{
	try
	{
       // Stops a started player, releases a prefetched one, then closes it, and any exception is
       // swallowed.
       if(player != null)
        {
          if(player.getState() == Player.STARTED)
          {
            player.stop();

          }

          if(player.getState() == Player.PREFETCHED)
          {
            player.deallocate();
          }
          player.close();
          player = null;
          volumeControl = null;
        }
    }
    catch(Exception er)
    {
    
    }
}

/**
 * 设置音量
 * @param volume int　音量
 */
  public final void setVolume(int volume){
	  // Only values above 100 are clamped; smaller values pass through unchanged.
	  if(volume>100){
		  volume=100;
	  }
      this.volume = volume;
      // With no open player the level is only stored, and play applies it to the next player.
      if (volumeControl != null){
        volumeControl.setLevel(volume);
      }
  }

  /**
   * 播放声音
   * @param track int  曲目编号，-1为无
   * @param count int  循环次数
   */
  public final void play(int track, int count)
  {
	loopTrack = track;
    loopCount = count;
    if(track==-1){
    	return;
    }
    if(muted){
    	return;
    }
    this.stop();
    
    try
    {
      // Positive tracks other than 999 load "/ma<track>.amr"; 0, 999 and other negatives load
      // "/mid<track>.mid", so play(999, 1) opens "/mid999.mid".
      if (track > 0 && track != 999)
      {
        player = Manager.createPlayer(this.getClass().getResourceAsStream("/ma"+track+".amr"), "audio/amr");
      }
      else
      {
        player = Manager.createPlayer(this.getClass().getResourceAsStream("/mid"+track+".mid"), "audio/midi");
      }
      if (player.getState() == Player.UNREALIZED)
      {
        player.realize();
      }
      if (player.getState() == Player.REALIZED)
      {
        player.prefetch();
      }
      player.addPlayerListener(instance);
      // Under MMAPI a count of -1 loops indefinitely.
      player.setLoopCount(count);
      volumeControl = null;
      // If no volume control is returned, setLevel fails, the catch below prints it and start is
      // skipped.
      volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
      volumeControl.setLevel(volume);
      player.start();
    }
    catch( Exception er )
    {
      // 出错
    	System.out.println("sound:"+er.toString());
    }
  }

  //判断是否正在播放
  public final boolean isPlaying()
  {
      // Reports true only for an open player whose last request was loopCount -1; it does not ask
      // the player for its state.
      if(loopCount != -1 || player == null)
      {
        return false;
      }
      return true;
  }

  /**
   * Player events are ignored, so reaching the end of the media does not clear player.
   */
  public final void playerUpdate(Player player, String event, Object eventData) {

  }

  /**
   * 设置是否静音
   * @param muted boolean
   */
  public final void setMuted(boolean muted) {
    this.muted = muted;

    if (this.muted)
    {
      this.stop();
    }
  }

  /**
   * 是否静音
   * @return boolean
   */
  public final boolean isMuted() {
    return muted;
  }

  /**
   * 重置数据
   */
  public final void reset()
  {
	loopTrack = -1;
    loopCount = -1;
    this.stop();
  }

//恢复之前播放的声音
public final void resume(){
  // Replays only a request made with loopCount -1, using the stored track; play itself returns
  // early for track -1 or while muted.
  if( loopCount == -1)
  {
    play(loopTrack, loopCount);
  }
  }
}
