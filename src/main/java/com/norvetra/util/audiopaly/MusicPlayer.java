/*
 * Plays a playlist of MusicItem entries through one MediaPlayer, exposed as a
 * ServicePlayerInterface stub. resetMediaPlayer loads the list, and play either resumes a paused
 * track or loads the current item and prepares it asynchronously. A local study copy is used when
 * one exists, otherwise the item's URL. onPrepared then starts playback. last and next move the
 * index according to the rule and reload through setPosition, and onCompletion either stops at the
 * end of the list or calls next. Registered callbacks hear about play, pause, stop and end-of-list
 * completion.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaPlayer;

import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.RandromUtils;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayer extends ServicePlayerInterface.Stub implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	public static final int ORDER = 1;
	public static final int LOOP = 2;
	public static final int RANDOM = 3;
	public static final int REPEAT = 4;
	public static final int STATE_IDLE = 0; 
	public static final int STATE_PREPARING = 1; 
	public static final int STATE_PLAYING = 3; 
	public static final int STATE_PAUSED = 4; 
	/**
	 * Index into list of the current item; stop, resetMediaPlayer and end-of-list completion set
	 * it back to 0.
	 */
	private int position = 0;
	/**
	 * last and next move the index only for ORDER, LOOP and RANDOM, so REPEAT or any other value
	 * replays the same position.
	 */
	private int rule = ORDER;
	private MediaPlayer mPlayer = new MediaPlayer();
	private List<MusicItem> list;
	private int state;
	private ArrayList<MusicPlayerCallBack> callBacks;

	public MusicPlayer() {
		super();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);
		list = new ArrayList<MusicItem>();
		callBacks=new ArrayList<MusicPlayerCallBack>();
	}
	/**
	 * Does nothing on an empty list. Callbacks get onPlay at once, before preparation finishes,
	 * and any exception is only logged.
	 */
	public void play() {
		if (list.size() == 0) {
			return;
		}
		MusicItem musicItem = list.get(position);
		try {
			//正在暂停
			if(state==STATE_PAUSED) {
				mPlayer.start();
				state = STATE_PLAYING; 
			}else{//非暂停状态
				// The local study copy wins when it exists on disk; otherwise the item's own URL
				// path is streamed.
				String localPath = FileManager.getInstance().getStudyFilePath(musicItem.getUrlPath());
				File file=new File(localPath);
				if(!file.exists()){
					localPath =musicItem.getUrlPath();
				}
				// The reset is needed because setDataSource is only accepted on an idle player
				// that may still hold the previous track.
				mPlayer.reset();
				mPlayer.setDataSource(localPath);
				mPlayer.prepareAsync();
				state = STATE_PREPARING; 
			}
			for (MusicPlayerCallBack callBack : callBacks) {
				if (callBack != null) {
					callBack.onPlay(musicItem);
				}
			}
		} catch (Exception e) {
			Helper.log("----play error");
		}
	}
	/**
	 * Reads list.get(position), so the list must not be empty. Pausing during preparation resets
	 * the player to idle, and onPrepared then no longer starts it.
	 */
	public void pause() {
		MusicItem musicItem = list.get(position);
		if(state == STATE_PLAYING) {
			mPlayer.pause();
			state = STATE_PAUSED; 
		}else{
			mPlayer.reset();
			state = STATE_IDLE; 
		}
		for (MusicPlayerCallBack callBack : callBacks) {
			if (callBack != null) {
				callBack.onPause(musicItem);
			}
		}
	}
	public List<MusicItem> getMusicList() {
		return list;
	}
	public int getPosition() {
		return position;
	}
	public void stop() {
		mPlayer.reset();
		state = STATE_IDLE; 
		position = 0;
		for (MusicPlayerCallBack callBack : callBacks) {
			if (callBack != null) {
				callBack.onStop();
			}
		}
	}
	/**
	 * mPlayer is null afterwards; seekTo is the only method that checks for that.
	 */
	public void release() {
		mPlayer.reset();
		mPlayer.release();
		mPlayer = null;
	}
	/**
	 * Keeps the given list reference, rewinds to the first item and goes idle without starting
	 * playback or notifying callbacks.
	 */
	public void resetMediaPlayer(List<MusicItem> list) {
		mPlayer.reset();
		this.position = 0;
		this.list=list;
		this.state = STATE_IDLE; 
	}
	public void setPosition(int position) {
		mPlayer.reset();
		// Forcing IDLE makes play take the load branch even if the old track was paused.
		this.state = STATE_IDLE; 
		this.position = position;
		play();
	}
	/**
	 * With five items in LOOP mode, position 0 wraps to 4; in ORDER mode position 0 stays 0 and
	 * that item restarts.
	 */
	public void last() {
		switch (rule) {
		case ORDER://顺序播放
			if(position>0){
				position--;
			}
			break;
		case LOOP://循环播放
			if(position>0){
				position--;
			}else if(position==0){
				position=list.size()-1;
			}
			break;
		case RANDOM://随机播放
			position = RandromUtils.radrom(list.size(), position);
			break;
		default:
			break;
		}
		setPosition(position);
	}
	/**
	 * With five items, position 4 becomes 0 under LOOP but stays 4 under ORDER, which replays the
	 * last item.
	 */
	public void next() {
		switch (rule) {
		case ORDER://顺序播放
			if(position<list.size()-1){
				position++;
			}
			break;
		case LOOP://循环播放
			if(position<list.size()-1){
				position++;
			}else{
				position=0;
			}
			break;
		case RANDOM://随机播放
			position = RandromUtils.radrom(list.size(), position);
			break;

		default:
			break;
		}
		setPosition(position);
	}
	public int getRule() {
		return rule;
	}

	public void setRule(int rule) {
		this.rule = rule;
	}
	/**
	 * Milliseconds from MediaPlayer, or -1 whenever the state is not PLAYING, including while
	 * paused.
	 */
	public int getProgress() {
		if(state==STATE_PLAYING){
			return mPlayer.getCurrentPosition();
		}else{
			return -1;
		}
	}
	public int getDuration() {
		if(state==STATE_PLAYING){
			return mPlayer.getDuration();
		}else{
			return -1;
		}
	}
	
	/**
	 * True while preparing as well as playing, and false when paused or idle.
	 */
	public boolean getPlayerState() {
		return state == STATE_PLAYING || state ==STATE_PREPARING;
	}
	public void seekTo(int position) {
		if (mPlayer!=null) {
			try {
				// An IllegalStateException from a player in a state that cannot seek is silently
				// dropped.
				mPlayer.seekTo(position);
			} catch (IllegalStateException e) {
			}
		}
	}
	
	public void addMusicPlayCallBack(MusicPlayerCallBack musicPlayerCallBack) {
		callBacks.add(musicPlayerCallBack);
	}
	public void removeMusicPlayCallBack(MusicPlayerCallBack musicPlayerCallBack) {
		callBacks.remove(musicPlayerCallBack);
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		Helper.log("---onPrepared");
		// Starts only if nothing reset the state to IDLE while preparing.
		if(state!=STATE_IDLE){
			mPlayer.start();
			state = STATE_PLAYING; 
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// In ORDER mode the last track ends the list: rewind, go idle and notify. Every other case
		// continues through next.
		if(rule==ORDER&&position==list.size()-1){
			position=0;
			state = STATE_IDLE; 
			mPlayer.reset();
			for (MusicPlayerCallBack callBack : callBacks) {
				if (callBack != null) {
					callBack.onCompletion();
				}
			}
		}else{
			next();
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
       switch (what) {   
       case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:    
           Helper.log("URL is not valid");    
           break;   
       case MediaPlayer.MEDIA_ERROR_UNKNOWN:    
           Helper.log("media player error_unknown");    
           break;   
       case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
           Helper.log("Media server died");
           break;   
       default:    
           break;   
       } 
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}
}
