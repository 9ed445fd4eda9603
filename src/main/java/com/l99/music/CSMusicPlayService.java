/*
 * Bound service that plays a list of audio resources, grouped into sections, on one MediaPlayer.
 * playTrack is the core step: it resets the player, loads the first audio entry of a resource and
 * prepares asynchronously, and PreparedListener starts playback once preparation finishes. The
 * completion listener continues playback by play mode; all-loop goes through playNext, which in
 * section mode moves to the next entry of sectionList by currentIndex. Registered PlayerListeners
 * get title/state and has-next updates, and buffering progress is posted on EventBus through a
 * LevelHolder. playState is tracked by the service itself and is not queried from the player.
 */
package com.l99.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.l99.api.nyx.data.SectionslistEntity;
import com.l99.notify.empty.PiSignal;
import com.l99.chat.group.LevelHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CSMusicPlayService extends Service {

    private MusicBinder binder = new MusicBinder();

    private MediaPlayer mediaPlayer;

    //内部监听器
    private PreparedListener preparedListener;

    /**
     * Read in onPrepared: when set, the stored position is applied just before playback starts.
     */
    private boolean seekPending;
    private int pendingSeekPosition;
    /**
     * Read by playNextSection: it steps currentIndex back once before the forward move, so the net
     * effect replays the current section index.
     */
    private boolean pendingPrevious;
    /**
     * 缓冲进度
     */
    private int bufferPercent;

    public void setIndex(int index) {
        this.currentIndex = index;
    }

    private int trackIndex;
    /**
     * -1 means the resources are not in section mode; loadSection overwrites it with its
     * sourceType argument, and playNext and playTrack branch on it.
     */
    private int sectionIndex;

    private PlayState playState;

    private PlayMode playMode;
    private int playlistId;
    private int resourceId;

    private List<SectionslistEntity.ResourcelistEntity> resources ;
    private boolean autoPlay;

    /**
     * Set only by pauseTemporarily so resumeAfterPause resumes just the pauses the service made
     * itself.
     */
    private boolean pausedAutomatically;

    List<SectionslistEntity> sectionList;
    private int currentIndex;

    public CSMusicPlayService(){
        resources = new ArrayList<>();
        pausedAutomatically = false;
        sectionList = new ArrayList<>();
        trackIndex = 0;
        bufferPercent = 0;
        sectionIndex = -1;
        autoPlay = true;
        listeners = new ArrayList<>();
    }

    private List<PlayerListener> listeners;

    private String title;

    @Override
    public void onCreate() {
        playState = PlayState.STOPPING;
        playMode = PlayMode.ALLLOOP;
        mediaPlayer = new MediaPlayer();
        setupPlayerListeners();
        super.onCreate();
    }

    private void setupPlayerListeners(){
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // State drops to STOPPING first, so playTrack does not treat the finished track as
                // still playing. In all-loop outside section mode, the last track stops: with 5
                // tracks and trackIndex 4, playTrack(5) clamps to 4 and returns without playing.
                playState = PlayState.STOPPING;
                switch (playMode){
                    case SINGLELOOP:
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                        playState = PlayState.PLAYING;
                        break;
                    case ALLLOOP:
                        playNext();
                        break;
                    case RANDOM:
                        // Listeners hear the chosen title with the STOPPING state before playback
                        // begins. If the same index is drawn, the track is replayed in place
                        // rather than reset and re-prepared.
                        int index = randomIndex();
                        if (CSMusicPlayService.this.listeners.size() > 0) {
                            for (int i = 0; i < CSMusicPlayService.this.listeners.size(); i++) {
                                if (CSMusicPlayService.this.listeners.get(i) != null) {
                                    CSMusicPlayService.this.listeners.get(i).onTrackChanged(CSMusicPlayService.this.resources.get(index).getTitle()
                                            , playState);
                                }
                            }
                        }
                        if(index == trackIndex){
                            mediaPlayer.seekTo(0);
                            mediaPlayer.start();
                            playState = PlayState.PLAYING;
                        }else{
                            playTrack(index);
                        }

                        break;
                }
            }
        });
        preparedListener = new PreparedListener();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            // One LevelHolder instance is reused for every post; a post happens only when the
            // percentage changes.
            private LevelHolder levelHolder = new LevelHolder();
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if(bufferPercent != percent){
                    bufferPercent = percent;
                    levelHolder.setLevel(bufferPercent);
                    EventBus.getDefault().post(levelHolder);
                }
            }
        });
    }

    private int randomIndex(){
        // The result lies in 0..size-1: with 4 resources and a random value of 0.8, 3.2 truncates
        // to 3. An empty list gives 0.
        return (int) (Math.random() * resources.size());
    }

    public enum PlayState{
        STOPPING,PLAYING,PAUSING;
    }

    public enum PlayMode{
        SINGLELOOP,ALLLOOP,RANDOM;
    }

    private void loadSection(List<SectionslistEntity> sections, int sectionIndex, int albumIndex, int sourceType){
        playlistId = sections.get(sectionIndex).getPid();
        resources.clear();
        List<SectionslistEntity.ResourcelistEntity> _resources = sections.get(sectionIndex).getResourcelist();
        resources.addAll(_resources);
        // trackIndex is set before playCurrent, so playTrack sees the same index. In section mode
        // it only short-circuits for PAUSING, so a PLAYING state still loads the new source.
        this.sectionIndex = sourceType;
        trackIndex = albumIndex;

        if(autoPlay) {
            playCurrent();
        }
    }

    public void playCurrent(){
        playTrack(trackIndex);
    }

    /**
     * 切歌成功后调用事件总线自动更新播放动画
     * @param trackIndex
     */
    public void playTrack(int trackIndex){

        if(resources == null || resources.size() == 0)return;
        // onDestroy nulls the player, so a fresh one is built here with its listeners reattached.
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
            setupPlayerListeners();
        }
        autoPlay = true;
        // An index past the end clamps the stored index to the last track and plays nothing. A
        // negative index wraps to the last track: with 5 tracks, -1 becomes 4.
        if(trackIndex >= resources.size()){
            this.trackIndex = resources.size()-1;
            return;
        }else if(trackIndex < 0){
            trackIndex = resources.size()-1;
        }
        if(sectionIndex != -1){
            if(trackIndex >= resources.size()){
                trackIndex = resources.size()-1;
            }
            // Requesting the current track while it is paused resumes it without reloading.
            // Outside section mode, a request for the current track while it is PLAYING is also a
            // no-op.
            if(this.trackIndex == trackIndex){
                if(playState == PlayState.PAUSING){
                    mediaPlayer.start();
                    playState = PlayState.PLAYING;
                    notifyTrackChanged();
                    return;
                }
            }
        }else{
            if(this.trackIndex == trackIndex){
                if(playState == PlayState.PAUSING){
                    mediaPlayer.start();
                    playState = PlayState.PLAYING;
                    notifyTrackChanged();
                    return;
                }else if(playState == PlayState.PLAYING){
                    return;
                }
            }
        }
        mediaPlayer.reset();
        try{
            List<SectionslistEntity.ResourcelistEntity.AudiolistEntity> list = resources.get(trackIndex).getAudiolist();
            // After the reset, an empty audio list leaves the player idle and keeps the old index,
            // title and state.
            if(list == null || list.size() <= 0)return;
            Uri uri = Uri.parse(resources.get(trackIndex).getAudiolist().get(0).getFilePath());
            mediaPlayer.setDataSource(this, uri);
            bufferPercent = 0;
            mediaPlayer.prepareAsync();             //异步准备，避免主线程阻塞
            // The state says PLAYING while preparation is still running; the actual start happens
            // in PreparedListener.onPrepared.
            playState = PlayState.PLAYING;
            // The index, id and title only change after setDataSource succeeds, so an IOException
            // leaves them on the previous track.
            this.trackIndex = trackIndex;
            resourceId = resources.get(trackIndex).getRid();
            title = resources.get(trackIndex).getTitle();
            EventBus.getDefault().post(new PiSignal());
            notifyTrackChanged();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    private void notifyTrackChanged(){
        // The size check keeps trackIndex in range before the title is read.
        if(listeners.size() > 0 && resources.size() > trackIndex && resources.get(trackIndex) != null){
            for(int i=0;i<listeners.size();i++){
                if(listeners.get(i) != null){
                    listeners.get(i).onTrackChanged(resources.get(trackIndex).getTitle(), playState);
                }
            }
        }
    }

    public void playNext(){
        if(sectionIndex != -1){
            if(trackIndex+1 >= resources.size()){
                playNextSection();
            }else{
                playTrack(trackIndex + 1);
            }
        }else{
            playTrack(trackIndex + 1);
        }
    }

    public void playNextSection() {
        if(pendingPrevious){
            pendingPrevious = false;
            currentIndex--;
        }
        if(sectionList.size() > currentIndex + 1){
            currentIndex++;
            // The next section starts at its first track; the current sectionIndex is passed
            // through as sourceType, so section mode is preserved.
            loadSection(sectionList, currentIndex, 0, sectionIndex);
        }
        // Listeners get the has-next flag computed after currentIndex moves.
        notifyNavigationState();
    }

    private void notifyNavigationState(){
        if(listeners.size() > 0){
            for (int i=0;i<listeners.size();i++){
                if(listeners.get(i) != null){
                    listeners.get(i).onHasNextChanged(sectionList.size() > currentIndex + 1);
                }
            }
        }
    }

    public void pause(){
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            // PAUSING is set even if the player is not yet playing (for example during
            // preparation), which makes onPrepared skip the start.
            playState = PlayState.PAUSING;
            notifyTrackChanged();
        }
    }

    public void pauseTemporarily(){
        if(playState == PlayState.PLAYING){
            pausedAutomatically = true;
            pause();
        }
    }

    public void resumeAfterPause(){
        if(playState == PlayState.PAUSING && pausedAutomatically == true){
            pausedAutomatically = false;
            // The state is PAUSING here, so playTrack takes its resume branch and restarts without
            // reloading.
            playCurrent();
        }
    }

    public void seekTo(int millis){
        if(mediaPlayer == null)return;
        // Seeks are ignored while STOPPING, before any track has been loaded or after one
        // completes.
        if(playState == PlayState.STOPPING){
            return;
        }else {
            mediaPlayer.seekTo(millis);
        }
    }

    @Override
    public void onDestroy() {
        if(mediaPlayer != null){
            // stop is called only in the playing or paused states; release always follows, and the
            // player is nulled so playTrack can rebuild it.
            if(playState == PlayState.PLAYING || playState == PlayState.PAUSING){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listeners.clear();
        listeners = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MusicBinder extends Binder {  }

    public class PreparedListener implements MediaPlayer.OnPreparedListener{
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A pause issued during async preparation wins: the prepared track is not started.
            if(playState == PlayState.PAUSING){
                return;
            }
            notifyTrackChanged();
            if(seekPending){
                seekPending = false;
                seekTo(pendingSeekPosition);
            }
            mp.start();
        }
    }

    //播放状态监听器
    public interface PlayerListener{
        void onTrackChanged(String title, PlayState status);
        void onHasNextChanged(boolean hasNext);
    }

}
