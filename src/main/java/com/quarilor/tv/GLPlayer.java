/*
 * Bridges a WebView page to native playback. The page calls the JavascriptInterface methods to
 * fetch stream URLs, start radio or content, seek, pause and run ads, and native code answers by
 * evaluating JavaScript in the WebView, either as raw snippets or through the callback function
 * named in strCallBack. Content plays in a GLMediaPlayer. requestAd picks the ad path by network
 * number: the IMA SDK (adsLoader, adsManager and the videoAdPlayer adapter over a GLBasicPlayer),
 * a server-chosen ad URL played in a GLBasicPlayer, or an interstitial. Server queries go out
 * through JsonPost and return to onPostResult, which dispatches on the tag given when the request
 * was posted. Finished or failed ads end in checkResumeContent or the page's onFailedAd, which
 * restart content and restore the WebView. All view and player work is posted to a main-looper
 * Handler, and reposting a stored Runnable replaces its pending run.
 */
package com.quarilor.tv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostResult so that each JsonPost started here delivers its response to
 * onPostResult. The static block loads the native library when the class is first initialised, and
 * a load failure surfaces as an UnsatisfiedLinkError at that point.
 */
public class GLPlayer implements OnPostResult {
	static { System.loadLibrary("jwrapper"); }
	
	private static final String TAG = "glPlayer";
	
    // Handler for main thread execution
    private Handler mHandler;
  	/**
  	 * Host activity. It supplies the main looper, the view lookup, the system services and the
  	 * context for every player and view created here.
  	 */
  	private Activity mActivity;
    /**
     * Set from outside and passed to each player constructor, the GL ad query and
     * setFullScreenContainer. They stay 0 until assigned.
     */
    public int screenWidth = 0;
    public int screenHeight= 0;
    /**
     * Must be assigned before getPlay, prepareYTPlay or any ad query, because those methods build
     * queries, read device data and fetch auth keys through it.
     */
    public  JSInterface jsInterface = null;
	// Container used to host the player view
	private RelativeLayout container;
	
	// User defined
	private String strCallBack;
	
	/**
	 * Target of every callJS. It must be set through setWebView before any callJS runnable reaches
	 * the main thread.
	 */
	private WebView webView = null;
	/**
	 * Created on the first getPlay and reused after that. playContentBegin reports content start
	 * through it, and Stop ends it.
	 */
	private GLActivity oActivity = null;
	
	public interstitialAd mInterstitial;

	//Ads
	private GLAdManager glAdManager;
	/**
	 * Media currently selected for content. radioPlay, prepareYTPlay and the getPlayURL response
	 * replace it. Visibility, midroll and resume logic all read its flags and URL.
	 */
	private GLMedia contentMedia;
	
	private boolean didSkipAd = false;
	
	private boolean playPreroll = false;
	/**
	 * Public, but changed in this class only through setAdPlayingStatus, which mirrors the value
	 * into the page. Resume, visibility and watchdog logic branch on it.
	 */
	public boolean mIsAdPlaying = false;
	public boolean mIsPlaying = false;
	/**
	 * Cleared when an IMA request is sent. Any ad event or onGoogleAdError sets it, so
	 * checkAdStarted reports a failure only if nothing arrived in time.
	 */
	private boolean didAdStart = false;
	/**
	 * The last query sent for content or a video-page item. GL ad requests read item fields from
	 * it, and resumeAfterAd reads and then clears jumpPosition in it.
	 */
	private JSONObject jsonStreamURL;

	//language
	public int currentLanguage = 0;
	/**
	 * True once resumeContent has run and false after playMedia. While it is true, video size
	 * changes reapply full screen.
	 */
	private boolean hasGoneThroughAds = false;
	/**
	 * Rebuilt on every track change. switchAudioLanguage selects an entry by its index in this
	 * list.
	 */
	private List<String> lstAudioLanguages = new ArrayList<String>();
	public String audioLanguage;
	
	
	/**
	 * Feeds a fake size change of width 100 into contentVideoListener. That width is the marker
	 * which starts a midroll replacement, so a timer can start a new replacement cycle without a
	 * real stream change.
	 */
	Runnable triggerAdReplacement = new Runnable() {
		public void run() {
			try {		
				Common.Log("triggerAdReplacement", "triggerAdReplacement");
				contentVideoListener.onVideoSizeChanged(100,100,0, 1F);
			} catch(Exception exc) { }
		}
	};
	
	/**
	 * Watchdog armed 8000 ms after requestGoogleAd. If no IMA event or error arrived by then, the
	 * request is handled as a failed ad.
	 */
	Runnable checkAdStarted = new Runnable() {
		public void run() {
			try {		
				if(didAdStart == false){
					onGoogleAdError();
				}
			}
			catch(Exception exc) { }
		}
	};
	
	/**
	 * When posted, asks the page to run SwitchBack().
	 */
	Runnable switchBackDelayed = new Runnable() {
		public void run() {
			try {		
				callJS("SwitchBack();");
			}
			catch(Exception exc) { }
		}
	};
		
	/**
	 * Swaps the marker that checkResumeContent put into the content URL back from reperr= to
	 * group_id=, then restarts content with the restored URL.
	 */
	Runnable restorePlayURL = new Runnable() {
		public void run() {
			String url = contentMedia.getUrl().replace("reperr=","group_id=");
			contentMedia.setURL(url);
			Common.Log("restorePlayURL", "restorePlayURL");
			resumeContent();
		}
	};	
	
	/**
	 * Adapter the IMA SDK drives. loadAd builds and starts the native ad player, pause and resume
	 * go to that player, and progress comes from getAdProgress.
	 */
	public final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
	    @Override
	    public void loadAd(String url) {
	    	createGoogleAdPlayer(url);
	    }
	
	    @Override
	    public void stopAd() {
	    	// Hides only the page's skip control. The ad player itself is released later by
	    	// destroyAdPlayer.
	    	Common.Log("videoAdPlayer", "stopAd");
	    	callJS("commonPlayer.hideGLSkipper()");
	    }
	
	    @Override
	    public void playAd() {
	    }
	
	    @Override
	    public void pauseAd() {
			if (adPlayer != null) {
				adPlayer.pause();
			}
	    }
	
	    @Override
	    public void resumeAd() {
			if (adPlayer != null) {
				adPlayer.resume();
			}
	    }
	
	    // The SDK registers here. The list is created fresh in requestGoogleAd, is told onEnded by
	    // adPlaybackListener and onResume by resumeContent.
	    @Override
	    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
			callbacks.add(videoAdPlayerCallback);
	    }
	
	    @Override
	    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
			callbacks.remove(videoAdPlayerCallback);
	    }
	
	    // Reports the ad player position while an ad player exists, otherwise the content
	    // position, and "not ready" when neither player exists. The last value is kept in oldVpu.
	    @Override
	    public VideoProgressUpdate getAdProgress() {
			VideoProgressUpdate vpu;
			if ((adPlayer == null) && (contentPlayer == null)) {
				vpu = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
			} else if (adPlayer != null) {
				vpu = new VideoProgressUpdate(
						adPlayer.getCurrentPosition(), adPlayer.getDuration());
			} else {
				vpu = new VideoProgressUpdate(contentPlayer.getCurrentPosition(),
						contentPlayer.getDuration());
			}
			oldVpu = vpu;
			return vpu;
	    }
	
		@Override
		public int getVolume() {
			// Always reports volume 0 to the SDK.
			return 0;
		}
	};
	
	private AdsLoader adsLoader;
	public AdsManager adsManager;
	private ImaSdkFactory mSdkFactory;
	private AdListener adListener;
	
	/**
	 * Null until the first requestGoogleAd, which is why resumeContent checks it before notifying.
	 */
	private List<VideoAdPlayer.VideoAdPlayerCallback> callbacks;
	/**
	 * Non-null only between creating an ad player and destroyAdPlayer. contentProgressProvider
	 * treats its presence as "ad on screen".
	 */
	public GLBasicPlayer adPlayer;
	private GLMediaPlayer contentPlayer;
	private VideoProgressUpdate oldVpu;
	
	//Player State
	public enum PlayerStatus {
	    Idle, Initialized, Preparing, Prepared, Started, Stopped, Paused, PlayBackComplete, End, Error
	};
	private PlayerStatus mStatus;
	
	/**
	 * Fallback packageID for GL ad queries when jsonStreamURL has no PackageID.
	 */
	private static final int inAppPlayer = 124;

  	/**
  	 * Both ad views are added to container while an ad runs and are removed and nulled in
  	 * destroyAdPlayer.
  	 */
  	private PlayerView adPlayerContainer;
	private FrameLayout adUiContainer;	
	
	/**
	 * Needs an activity whose layout holds video_frame_wrapper. Any exception is printed and
	 * swallowed, so fields set after the failing step stay null.
	 */
	public GLPlayer(Activity aContext) { 
		try {
	  		strCallBack = "Player.eventHandler";
	  		mActivity = aContext;
	  		
	  		// Get activity's handler
	        mHandler = new Handler(mActivity.getMainLooper());
	        
			container = mActivity.findViewById(R.id.video_frame_wrapper);
			glAdManager = new GLAdManager();
			mSdkFactory = ImaSdkFactory.getInstance();
			
			setupInterstitialAD();
	        
		} catch(Exception exc) { exc.printStackTrace();}
	}
	
	private void setupInterstitialAD() {
	    // Builds the single interstitial holder kept for the player's lifetime. showInterStitialAd
	    // opens it or asks it for a new ad.
	    mInterstitial = new interstitialAd(mActivity, this);
	}

	public void closeInterstitial() {
		Common.Log("closeInterstitial", "closeInterstitial");
		// Closes the interstitial by sending a BACK key-down to the activity.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		
	}
	

	public void onInterStitialClosed() {
		Common.Log("onInterStitialClosed", "onInterStitialClosed");
		// A closed interstitial ends the ad break through the same path as a finished video ad.
		checkResumeContent();
	}

	public void onInterStitialNotLoaded() {
	  // A missing interstitial is handled like an IMA failure: the ad views are torn down and the
	  // page is told through onFailedAd.
	  onGoogleAdError();
	}

	public void showInterStitialAd() {
		try {
			mInterstitial.open();
		
		} catch(Exception exc) { 
			// If opening throws, a new interstitial is requested for later. The current ad break
			// is not resumed here.
			Common.Log("showInterStitialAd: ", "Error: " + exc.getMessage());
			mInterstitial.requestNew();
		}
	}
	
	private void stopAdPlayer() {
		Common.Log("stopAdPlayer", "stopAdPlayer");
		// Acts only while an ad is marked playing, and then hands the ad break to
		// checkResumeContent on the main thread.
		if(mIsAdPlaying) {
			runOnUiThread(new Runnable() {
			    public void run() {
					checkResumeContent();
			    }
			});
		}
	}
	
	private void stopPlayer() {
		Log.i("stopPlayer", " Stop Content mIsAdPlaying: " + mIsAdPlaying + "-------------");
		try{
			if (contentPlayer != null) {
				Log.i("stopPlayer", " contentPlayer is NOT null -------------");
				// Tells the ads loader the content has finished before stopping, so the IMA SDK
				// can play postrolls. The player is then released.
				if (adsLoader != null) {
					adsLoader.contentComplete();
				}
				contentPlayer.stop();
				destroyContentPlayer();
  	   		}
		} catch (Exception exc){
			Log.i("stopPlayer", " Exception +" + exc.getMessage() + " -------------");
			exc.printStackTrace();
		}
	}
	
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	
	private void setTimeout(Runnable runnable, int delay){
	    // Removes any pending run of the same Runnable first, so repeated calls restart the delay.
	    // For example, calls at t=0 and t=500 with a delay of 1000 give one run at t=1500.
	    mHandler.removeCallbacks(runnable);
	    mHandler.postDelayed(runnable, delay);
	}
	
	private void runOnUiThread(Runnable runnable){
	    // Removal only matters for stored Runnable fields. The anonymous runnables built by
	    // callers are new objects every time and are never dropped.
	    mHandler.removeCallbacks(runnable);
	    mHandler.post(runnable);
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJS(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the backslashes added for quotes and newlines are not
		// doubled. For example, it's becomes it\'s. A null value stays null, which the callers'
		// concatenation prints as null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private void callJS(final String strToCall) {
		try {
	        runOnUiThread(new Runnable() {
			    public void run() {
		        	// The snippet is sent unescaped, so callers must escape any quoted values
		        	// themselves.
		        	webView.loadUrl("javascript:" + strToCall);
			    }
			});
		} 
	    catch(Exception exc) { exc.printStackTrace(); }
	}
	
	/**
	 * Calls the page function named in strCallBack as fn('event','value'). Only the value is
	 * escaped, and nothing is sent while strCallBack is empty.
	 */
	private void callJS(final String strEvent, final String strValue) {
		try {
			if(strCallBack.length() > 0) {
				final String strCallBack_ = strCallBack;
		        runOnUiThread(new Runnable() {
				    public void run() {
			        	webView.loadUrl("javascript:" + strCallBack_ + "('" + strEvent + "','" + escapeJS(strValue) + "')");
				    }
				});
			}
		} 
	    catch(Exception exc) { exc.printStackTrace(); }
	}
	
	public void destroyContentPlayer() {
		if (contentPlayer != null) {
			Common.Log("destroyContentPlayer", "destroyContentPlayer");
			// Listeners are removed before release so events from the released player no longer
			// reach this class.
			contentPlayer.removeListener(contentPlaybackListener);
			contentPlayer.removeVideoListener(contentVideoListener);
			contentPlayer.release();
		}
	}
	
	@JavascriptInterface
	public void setMidRollPausePosition(long position) {
		Common.Log("setMidRollPausePosition", "-------- " + position);
		// Content position at which the page paused for a midroll. resumeAfterAd seeks there when
		// content resumes after that midroll.
		glAdManager.midrollPausePosition = position;
		
	}
	
	@JavascriptInterface
	public void switchAudioLanguage(final int index) {
		int languageCount = lstAudioLanguages.size();
		// Switching is ignored when there are fewer than two languages or the index is past the
		// end. For example, with [en, fr], index 1 selects fr and index 2 does nothing.
		if(languageCount <= 1) return;
		if(index >= languageCount) return;
		
		audioLanguage = lstAudioLanguages.get(index);
		contentPlayer.setAudioLanguage(audioLanguage);
	}

	
	@JavascriptInterface
	public void setCurrentLanguage(int language) {
		try{
			// Sent as languageID in every GL ad query.
			currentLanguage = language;
		}
		catch(Exception exc) { 
		}
	}
	

	@JavascriptInterface
	public void stopAdPlayback() {
		stopAdPlayer();
	}
	
	@JavascriptInterface
	public void prepareGLAdToPlay() {
		prepareGLAdToPlayCall();
	}
	
	@JavascriptInterface
	public void radioPlay(final String Stream_IP, int MediaType){
		try{
			Log.i("radioPlay", "radioPlay JS -------------");
			// MediaType 1 selects HLS radio and any other value selects MP3 radio. Radio skips ads
			// altogether, because playMedia tears down any ad and starts content directly.
			if (MediaType != 1){
				contentMedia = new GLMedia(Stream_IP, GLMedia.MediaType.RadioMP3);
			} else {
				contentMedia = new GLMedia(Stream_IP, GLMedia.MediaType.RadioHLS);
			}
			// The radio flag stops setBrowserVisibility from hiding the page and keeps
			// playContentBegin from reporting to oActivity.
			contentMedia.isRadio = true;
			runOnUiThread(new Runnable() {
				public void run() {
					playMedia();
				}	    
			});
		} catch (Exception exc) {
			Log.i("radioPlay Error: ", exc.getMessage() + " -------------");
			exc.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void prepareYTPlay(String url, String itemName, int packageID, int content_ID, int ContentType_ID){
		try{
			String streamURL = "https://www.youtube.com/watch?v=" + url;
			// This query is kept in jsonStreamURL only so that GL ad requests can read the item
			// fields from it. It is not posted here.
			String f = "?f=getStreamURL&PackageID=" +packageID + "&ClusterName=&streamType=vod&streamProtocal=hls&itemName=" + itemName + "&content_ID="+ content_ID + "&ContentType_ID="+ContentType_ID;
			jsonStreamURL = jsInterface.getJSONFromQuery(f);
			contentMedia = new GLMedia(streamURL, GLMedia.MediaType.YTContent);
			contentMedia.isRadio = false;
			// Only the ad preparation request goes out. Playback of the video page itself is left
			// to the page.
			prepareGLAdToPlayCall();
		} catch (Exception exc) {
			Log.i("radioPlay Error: ", exc.getMessage() + " -------------");
			exc.printStackTrace();
		}
	}
	
	// JS function to stop player
	@JavascriptInterface
	public void Stop() {
		// Posted to the main thread because stopping and releasing the player touches its views.
		// oActivity is then told the session ended.
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					stopPlayer();
					if(oActivity != null){
						oActivity.sendEndActivity();		
					}
				}
				catch(Exception exc) { 
					
				}
			}
		});
	}
	
	@JavascriptInterface
	public void Pause() {
		try{
			if (contentPlayer != null) {
				contentPlayer.pause();
			}
		}
		catch(Exception exc) { 
			exc.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void Start() {
		try{
			// A missing player throws, and the exception is caught and printed.
			contentPlayer.resume();
		}
		catch(Exception exc) { 
			exc.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void setPiP(int top, int left, int height, int width){
		try{
			// The page passes top, left, height, width, while setPip takes left, top, width,
			// height, so the arguments are reordered here.
			contentPlayer.setPip(left, top, width, height);
		}
		catch(Exception exc) { 
			exc.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public long getDuration(){
		// Returns 0 when there is no content player or the call throws.
		long _duration = 0;
		try{
			if (contentPlayer != null) {
				_duration = contentPlayer.getDuration();
			}
		}
		catch(Exception exc) { 
			exc.printStackTrace();
		}
		return _duration;
	}
	
	@JavascriptInterface
	public void seekTo(long time){
		try{
			contentPlayer.seekTo(time);
		}
		catch(Exception exc) { 
		}
	}
	
	@JavascriptInterface
	public long getCurrentPosition(){
		long _time = 0;
		// Returns 0 without a player. Unlike getDuration, an exception here is not caught.
		if (contentPlayer != null) {
			_time = contentPlayer.getCurrentPosition();
		}
		return _time;
	}
	
	@JavascriptInterface
	public String getMacAddress(){
		return Common.getMac(mActivity);
	}
	
	//called once to set the method to be called later
	@JavascriptInterface
	public void setCallBack(String method) {
		try{
			// An empty name turns off every event sent through callJS(event, value).
			strCallBack = method;
		}
		catch(Exception exc) { 
			exc.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public String getDisplayMetrics(){
		String strRes = "";
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

			// Builds the JSON by hand from the default display. If the lookup throws, it falls
			// back to 1280 by 720.
			strRes = "{\"height\":" + displayMetrics.heightPixels + ",\"width\":" + displayMetrics.widthPixels + "}";

		} catch(Exception exc) { 
			exc.printStackTrace();
		    strRes = "{\"height\":720,\"width\":1280}";
		}

		return strRes;
	}
	
	@JavascriptInterface
	public void getPlay(final String params){
		try {
			// Parses params into the reusable activity object, and the flag makes the next content
			// start report to it once.
			if(oActivity == null){oActivity = new GLActivity(jsInterface);}
			oActivity.init(params);
			glAdManager.shouldStartActivity = true;

			// Appends location and device identifiers from oActivity to the caller's query. The
			// result is sent as a getPlayURL post whose answer is handled in onPostResult.
			String strURLs = params + "&User_Country=" + oActivity.User_Country + "&User_Province=" + oActivity.User_Province +
					"&DeviceType=" + Common.deviceType + "&DeviceID=" + oActivity.DeviceID + 
					"&BoxID=" + oActivity.BoxID + "&DUID=" + oActivity.hardwareID;
			Common.Log("getPlay", strURLs);
	
			
			jsonStreamURL = jsInterface.getJSONFromQuery(strURLs);
			
			JsonPostParams jsonPostParams = new JsonPostParams(10000, jsInterface.strURL, jsonStreamURL, "getPlayURL");
			new JsonPost(this).execute(jsonPostParams);
			
		}
	    catch(Exception exc) { exc.printStackTrace(); }
		
	}
	
	@JavascriptInterface
	public void tryPlayAd(final int adNetwork, final int adTypeId, final String adRequester) {
		// Moved to the main thread because requestAd stops players and adds views.
		runOnUiThread(new Runnable() {
			public void run() {
				requestAd(adNetwork, adTypeId, adRequester);
			}
		});
    }
	
	@JavascriptInterface
	public void onStartContent() {
		// Page signal that content started. Without a seek pending, resumeAfterAd applies any jump
		// position. With a seek pending and no ad on screen, the flag is cleared and playback
		// resumes.
		Common.Log("onStartContent", "contentPlayer.isSeeking:" + contentPlayer.isSeeking + " --- mIsAdPlaying:" + mIsAdPlaying);
		if(contentPlayer.isSeeking == false){
			resumeAfterAd();
		}
		else if (contentPlayer.isSeeking == true && mIsAdPlaying == false){
			contentPlayer.isSeeking = false;
			contentPlayer.resume();
		}
	}
	private void playContentBegin() {
		
		//need to play content
		destroyContentPlayer();
		contentPlayer = new GLMediaPlayer(mActivity, screenWidth, screenHeight);
		contentPlayer.tryStartPlaying(contentMedia);
		contentPlayer.addListener(contentPlaybackListener);
		contentPlayer.addVideoListener(contentVideoListener);

		// Reports the stream to oActivity only for the first non-radio start after getPlay,
		// because the flag is cleared here.
		if(contentMedia.isRadio == false && glAdManager.shouldStartActivity == true){
			glAdManager.shouldStartActivity = false;
			oActivity.Stream_IP = contentMedia.getUrl();
			oActivity.scheduleStart();
		}
	
		// Full screen is applied 1 s later, once the new player's surface is likely laid out.
		setTimeout(trySetFullScreen, 1000);
	}
	/**
	 * Restarts content after an ad break. It tells the IMA callbacks content resumed, marks a
	 * midroll resume, rebuilds the content player, and restores volume, page ad type, visibility
	 * and autoplay.
	 */
	public void resumeContent() {
		// Initialize the content player.
		try {
			Common.Log("resumeContent", "GLPlayer resumeContent");
			if(callbacks != null) {
				for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
			        callback.onResume();
			    }
			}
			// resumeAfterAd consumes this flag to seek to midrollPausePosition instead of the
			// stored jumpPosition.
			if(glAdManager.isMidRoll() == true) glAdManager.isResumingAfterMidroll = true;
			hasGoneThroughAds = true;
			playContentBegin();
			
			contentPlayer.setVolume(1);
			setAdTypeJS("content");
			setBrowserVisibility();
			contentPlayer.setPlayWhenReady(true);
		} catch(Exception exc) {
			Common.Log("resumeContent", "error: " + exc.getMessage());
			exc.printStackTrace();
		}
	}
	
	Runnable forceResumeContent = new Runnable() {
		// Fallback used by checkForceResumeContent. It resumes only if an ad is still marked
		// playing when it fires.
		public void run() {
			if(mIsAdPlaying == true) {
				resumeContent();
			}
		}
	};
	
	/**
	 * Runs when the midroll window set in onGetAdResolution ends. If the current ad has more than
	 * 5000 ms left, a new replacement cycle starts in 10 ms; otherwise content is forced back 6 s
	 * later. For example, duration 30000 and position 20000 leave 10000, so a replacement starts.
	 */
	Runnable checkForceResumeContent = new Runnable() {
		public void run() {
			try {
				Log.i("checkForceResumeContent", "checkForceResumeContent mIsAdPlaying: " + mIsAdPlaying + "------------------------------------");
				if(mIsAdPlaying == true && adPlayer != null) {
					long adDuration = adPlayer.getDuration();
					long adCurrPos = adPlayer.getCurrentPosition();
					long adRemaining = adDuration - adCurrPos;
					Common.Log("checkForceResumeContent", "adDuration:" + adDuration + " ---- adCurrPos:" + adCurrPos + " ----- adRemaining:" + adRemaining);
					
					if (adRemaining > 5000){
						setTimeout(triggerAdReplacement, 10);
					} else {
						setTimeout(forceResumeContent, 6000);
					}
				}
			} catch (Exception exc) {
				Common.Log("forceResumeContent", "Error:" + exc.getMessage());
				setTimeout(forceResumeContent, 6000);
			}
		}
	};
	
	@JavascriptInterface
	public void tryStopGoogleAd() {
		try {
			Log.i("tryStopGoogleAd", " --------------1");
			// Skips and destroys the IMA manager only while an ad is marked playing.
			if(mIsAdPlaying == true && adsManager != null) {
				adsManager.skip();
				adsManager.destroy();
			}
		} catch (Exception exc) {
			Log.i("tryStopGoogleAd", exc.getMessage() + " --------");
		}
	}
	
	/**
	 * Common end point for every finished or failed ad. It tears the ad down, shows the page, and
	 * picks how content returns from adRequester and the ad type. Any exception falls through to
	 * resumeContent.
	 */
	public void checkResumeContent() {		
		
		try{
			Log.i("checkResumeContent", "mGLAdManager.adType:" + glAdManager.adTypeId  + " mIsAdPlaying: " + mIsAdPlaying + " --------");
			
			// For replacement ads (type 2) from a real network, leftover time in the midroll
			// window is used for another ad. For example, a 60 s window with 20000 ms elapsed
			// gives (60000-20000)/1000 = 40 s, which is above 5, so the page is asked for another
			// midroll and content stays stopped.
			if((glAdManager.adTypeId == 2) && mIsAdPlaying == true && glAdManager.adNetwork > 0){
				   //check if we might need to start another ad
				setAdPlayingStatus(false);
				destroyAdPlayer();
				   
				   
				long t1 = System.currentTimeMillis();
			    long t2 = glAdManager.lngReplacementStart;
			    long diff = t1 - t2;
			    long remaining = (((glAdManager.intMidrollDuration * 1000) - diff)/ 1000);
			    
			    Log.i("checkResumeContent", "timeSinceReplacementStart: " + diff  + "remaining Ad Time: " + remaining + " ------------------");
			    if (remaining > 5){
					Common.Log("checkResumeContent","Start New Ad: replacement-------------------------------");
			    	callJS("oPlayerAds.getMidroll();");
			    	return;   
			    }   
			}
		
			setAdPlayingStatus(false);
			destroyAdPlayer();
			setBrowserVisibility();
			
				
			// nativePlayer: a postroll hands control back to the page; otherwise content restarts
			// natively.
			if(glAdManager.adRequester.equalsIgnoreCase("nativePlayer")){
				if(glAdManager.isPostRoll() == true){
					Log.i("checkResumeContent", "VODPostroll ------------");
					callJS("commonPlayer.onFinishPostRoll();");
				}
				else{
					
					if (glAdManager.adTypeId == 2){
			
						
						long t1 = System.currentTimeMillis();
						long t2 = glAdManager.lngReplacementStart;
						long diff = t1 - t2;
						// If a replacement ends within 9000 ms of its start, content resumes on a
						// URL with group_id= swapped to reperr=. restorePlayURL swaps it back and
						// restarts 10 s later.
						if (diff < 9000){		
							String url = contentMedia.getUrl().replace("group_id=","reperr=");
							Common.Log("resumeWithErrorURL", "resumeWithErrorURL");
							contentMedia.setURL(url);
							
							setTimeout(restorePlayURL, 10000);
							resumeContent();
						} else {
							resumeContent();						
						}
					} else {
						resumeContent();
					}
				}
			}
			// For ytRemote the native player is not restarted, and the page resumes its own
			// playback.
			if(glAdManager.adRequester.equalsIgnoreCase("ytRemote")){
				if(glAdManager.isPostRoll() == true){
					callJS("commonPlayer.onFinishPostRoll();");
				}
				else{
					callJS("PlayRestrictYTResume()");
				}
			}	
		}
		catch(Exception exc) {
			Common.Log("checkResumeContent", "Error:" + exc.getMessage());
			resumeContent();
		}
	}
	
	/**
	 * Releases every ad resource. Each piece is null-checked and then cleared, so repeated calls
	 * do nothing more. It must run on the main thread because it removes views.
	 */
	public void destroyAdPlayer() {
		Common.Log("destroyAdPlayer", "destroyAdPlayer");
		if (adsManager != null) {
			adsManager.destroy();
			adsManager = null;
		}
		if(adUiContainer != null) {
			container.removeView(adUiContainer);
			adUiContainer = null;
		}
		if(adPlayerContainer != null) {
			container.removeView(adPlayerContainer);
			adPlayerContainer = null;
		}
		if (adPlayer != null) {
			adPlayer.release();
			adPlayer = null;
		}
		if (adsLoader != null) {
			// The loader is told content finished and is detached from the listener before it is
			// dropped.
			adsLoader.contentComplete();
			adsLoader.removeAdsLoadedListener(adListener);
			adsLoader.removeAdErrorListener(adListener);
			adsLoader = null;
		}
	}
	
	public void setBrowserVisibility() {
		try
		{
			// Radio leaves the page as it is. Otherwise the page is hidden while an ad plays and
			// is shown and raised above the player when no ad plays.
			if(contentMedia.isRadio == true) {
				return;
			}
			
			if(mIsAdPlaying) {
				webView.setVisibility(View.INVISIBLE);
	  		} else {
	  			webView.setVisibility(View.VISIBLE);
	  			webView.bringToFront();
	  		}
		}catch(Exception exc) {
			
		}
		
	}
	
	/*---------------- Content player --------*/
	/**
	 * Listener for changes in the video size.
	 */
	private final SimpleExoPlayer.VideoListener contentVideoListener =
			new SimpleExoPlayer.VideoListener() {
				@Override
				public void onVideoSizeChanged(
						int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
					contentPlayer.pixelRatio = pixelWidthHeightRatio;
					if(mIsAdPlaying == false && contentPlayer != null){
						if (hasGoneThroughAds == true){
							setTimeout(trySetFullScreen, 1000);
						}
					}
					// Width 100 marks the start of a midroll replacement, whether it comes from
					// the stream or from triggerAdReplacement. The isInAdDurationRequest gate
					// stops duplicate requests until clearInAdRequest reopens it 10 s later.
					if ((width == 100) && (mIsAdPlaying == false) && (glAdManager.isInAdDurationRequest == false)){
		
						Common.Log("onVideoSizeChanged", "start midroll ad replacement");
						glAdManager.isInAdDurationRequest = true;
						getAdResolution();
		
						setTimeout(clearInAdRequest, 10000);
					}
				}			

				@Override
				public void onRenderedFirstFrame() {
					// We are not interested in this event.
				}
	};
	/**
	 * Reopens the replacement gate 10 s after an ad-duration request, even if no answer arrived.
	 */
	Runnable clearInAdRequest = new Runnable() {
		public void run() {
			try {
				glAdManager.isInAdDurationRequest = false;
			} catch (Exception exc) {

			}
		}
	};
	/**
	 * Runs 10 s after buffering starts. A VOD stream still buffering is pushed 6000 ahead, so a
	 * player stuck at 120000 seeks to 126000. Live streams are left alone.
	 */
	Runnable checkForContentResume = new Runnable() {
		public void run() {
			try {
				if(contentMedia.isVOD == true){
					if(contentPlayer.isBuffering == true){
						Log.i("checkForContentResume", " ----------");
						contentPlayer.seekTo(contentPlayer.getCurrentPosition() + 6000);
					}
				}
			} catch (Exception exc) {

			}
		}
	};
	/**
	 * Listener for events from the content player.
	 */
	private final Player.EventListener contentPlaybackListener = new Player.EventListener() {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			try{

				// Buffering notifies the page and arms the stall check. Ready clears the buffering
				// flag, and the end of content is reported as onCompletion.
				switch (playbackState) {
					case Player.STATE_BUFFERING:
						callJS("onBufferingStart","");
						contentPlayer.isBuffering = true;
						setTimeout(checkForContentResume, 10000);
						break;
					case Player.STATE_ENDED:
						callJS("onCompletion","");
						break;
					case Player.STATE_IDLE:
						break;
					case Player.STATE_READY:
						contentPlayer.isBuffering = false;
						callJS("onRenderingStart","");
						break;
					default:
						break;
				}
			}
			catch(Exception exc) { exc.printStackTrace(); }
		}

		@Override
		public void onPositionDiscontinuity(int i) {
			// This method is called when a seek is initialized.
		}

		@Override public void onSeekProcessed() {
			// Tells the page a seek finished, passing the fixed argument 10.
			callJS("commonPlayer.onSeekComplete(10)");
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

		@Override
		public void onLoadingChanged(boolean loading) {}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
		}

		@Override
		public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
			// We are not interested in this event.
		}

		@Override
		public void onPlayerError(ExoPlaybackException e) {
			Common.Log("onPlayerError", "Msg: " + e.getMessage());
			// Releases the failed player and only reports onError. Any restart is left to the
			// page.
			if (contentPlayer != null) {
				contentPlayer.release();
			}
			callJS("onError","");
		}

		@Override
		public void onTimelineChanged(
				Timeline timeline, Object manifest, @Player.TimelineChangeReason int reason) {
			// This method is called when the timeline changes, for example when the stream manifest is
			// loaded.
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups,
									TrackSelectionArray trackSelections) {
			try {
				// Reads the first format of every current track group and keeps those with a
				// language tag. The list order fixes the indexes that switchAudioLanguage accepts.
				TrackGroupArray currentTrackGroups = contentPlayer.mPlayer.getCurrentTrackGroups();
				lstAudioLanguages.clear();

				for(int i =0 ; i  < currentTrackGroups.length; i++) {
					TrackGroup group = currentTrackGroups.get(i);
					Format format = group.getFormat(0);
					if(format.language != null) {
						lstAudioLanguages.add(format.language);
					}
				}
			} catch(Exception exc) {
				Common.Log("onTracksChanged:", exc.getMessage());
			}
		}

	};
	
	/*---------------- ads player --------*/
	private final Player.EventListener adPlaybackListener = new Player.EventListener() {
		public void onTimelineChanged(Timeline timeline, Object  manifest,
									  int reason) {
			// This method is called when the timeline changes, for example when the stream manifest is loaded.
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			
		}

		@Override public void onSeekProcessed() {}
		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
		@Override
		public void onLoadingChanged(boolean isLoading) {}
		
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			switch (playbackState) {
				case Player.STATE_BUFFERING:
					break;
				// Telling the SDK callbacks the ad ended lets IMA move to its next ad or request
				// content resume.
				case Player.STATE_ENDED:
					try{
				    	for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
				    		callback.onEnded();
				    	}
					}
				    catch(Exception exc) { exc.printStackTrace(); }
					break;
				case Player.STATE_IDLE:
					break;
				case Player.STATE_READY:
					break;
				default:
					break;
			}
		}
		
		@Override
		public void onPositionDiscontinuity(int i) {
			// This method is called when a seek is initialized.
		}
		public void onRepeatModeChanged(int repeatMode) {
			// We are not interested in this event.
		}
		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
		public void onPlayerError(ExoPlaybackException error) {
			Common.Log("onPlayerError", "msg: " + error.getMessage());
			// An ad player error ends the IMA break as a failed ad.
			onGoogleAdError();
		}
	};
	
	/*---------------- GL ads player --------*/
	private final Player.EventListener adPlaybackListenerGL = new Player.EventListener() {
		public void onTimelineChanged(Timeline timeline, Object  manifest,
									  int reason) {
			// This method is called when the timeline changes, for example when the stream manifest is loaded.
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			
		}

		@Override public void onSeekProcessed() {}
		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
		@Override
		public void onLoadingChanged(boolean isLoading) {}
		
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			switch (playbackState) {
				case Player.STATE_BUFFERING:
					break;
				case Player.STATE_ENDED:
					try{
						Common.Log("adPlaybackListenerGL", "STATE_ENDED");
						callJS("commonPlayer.hideGLSkipper()");
						// A GL ad that played to the end goes through the normal ad-end path.
						checkResumeContent();
					} catch(Exception exc) { exc.printStackTrace(); }
					break;
				case Player.STATE_IDLE:
					break;
				case Player.STATE_READY:
					try{
							// On ready, the page shows its skip control with the duration and skip
							// delay quoted as strings and isSkippable as a bare boolean.
							callJS("commonPlayer.displaySkippable('" + glAdManager.glAdDuration + "','" + glAdManager.skippableAfter + "'," + glAdManager.isSkippable + ")");
					}
					catch(Exception exc) { exc.printStackTrace(); }
					break;
				default:
					break;
			}
		}
		
		@Override
		public void onPositionDiscontinuity(int i) {}
		public void onRepeatModeChanged(int repeatMode) {}
		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
		public void onPlayerError(ExoPlaybackException error) {
			Common.Log("onPlayerErrorGL", "Msg: " + error.fillInStackTrace());
			// A GL ad player error is reported to the page as a failed ad.
			onGLAdError();
		}
	};
	
	/*---------------- Google Ad ---------------*/
	public void requestGoogleAd(){
		setAdTypeJS("google");
		destroyAdPlayer();
		
		if (adsManager != null) {
			adsManager.destroy();
		}
		if (adsLoader != null) {
			adsLoader.removeAdErrorListener(adListener);
			adsLoader.removeAdsLoadedListener(adListener);
		}
		
		setFullScreenContainer();
		
		adUiContainer = new FrameLayout(mActivity);
		container.addView(adUiContainer);
		adUiContainer.bringToFront();
		adUiContainer.setLayoutParams(Util.getLayoutParamsBasedOnParent(adUiContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
		adDisplayContainer.setPlayer(videoAdPlayer);
		adDisplayContainer.setAdContainer(adUiContainer);

		ImaSdkSettings imaSdkSettings = mSdkFactory.createImaSdkSettings();
		imaSdkSettings.setLanguage("en");
		adsLoader = mSdkFactory.createAdsLoader(mActivity, imaSdkSettings, adDisplayContainer);
		
		adListener = new AdListener();
		adsLoader.addAdErrorListener(adListener);
		adsLoader.addAdsLoadedListener(adListener);
		
		// A new callback list is created before requestAds, since the SDK registers its callbacks
		// through addCallback.
		callbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();

		AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(Common.adTagURL);
        request.setContentProgressProvider(contentProgressProvider);
        adsLoader.requestAds(request);
        // The watchdog is armed only after the request is sent. Any event or error arriving
        // earlier sets didAdStart, so the watchdog does nothing.
        didAdStart = false;
       	setTimeout(checkAdStarted, 8000); 
	}
	
	public void onGoogleAdError(){
		// Setting didAdStart stops a pending checkAdStarted from reporting the same failure a
		// second time.
		didAdStart = true;
		destroyAdPlayer();
		onFailedAd();
	}
	
	/*---------------- GL Ad ----------------*/
	
	private String getGLAdRequestString(String mode){
		
		String f = "";
		try{
			// host of the stream URL, without port or path
			String streamIP = "";
			try{
				String streamURL = contentMedia.getUrl();
				streamIP = streamURL.substring(streamURL.indexOf("//") + 2);
				if(streamIP.indexOf(":") > 0){
					streamIP = streamIP.substring(0, streamIP.indexOf(":"));
				}
				else{
					streamIP = streamIP.substring(0, streamIP.indexOf("/"));
				}
			}catch(Exception exc){
			}
			
			int intDuration = -1;
			// Replacement requests carry the seconds left in the midroll window. For example, a 60
			// s window with 15000 ms elapsed sends 45; other requests send -1.
			if(mode == "getGLAdAndroid" && glAdManager.adTypeId == 2){
				long t1 = System.currentTimeMillis();
				long t2 = glAdManager.lngReplacementStart;
				long diff = t1 - t2;
				intDuration = (int)(((glAdManager.intMidrollDuration * 1000) - diff) / 1000);
			}
			
			int packageID = inAppPlayer;
			int ContentType_ID = 1;
			String content_ID = "2";
			String itemName = "";
			try{
			// The fields are read in order, so the first missing key leaves it and every later
			// field at its default. For example, if PackageID is missing, ContentType_ID and
			// content_ID stay 1 and "2".
			itemName = jsonStreamURL.getString("itemName");
			packageID = jsonStreamURL.getInt("PackageID");
			ContentType_ID = jsonStreamURL.getInt("ContentType_ID");
			content_ID = jsonStreamURL.getString("content_ID");
			}
			catch(Exception exc) { }
			String jsonStr = jsInterface.getDevice();
			JSONObject oResult = new JSONObject(jsonStr);
			JSONObject jsondevicebox = oResult.getJSONObject("devicebox");
			// The random value is computed but not added to the query.
			double rand = Math.random();
			
			f = "?f=" + mode + 
			"&deviceID=" + jsondevicebox.getInt("BoxID") + 
			"&deviceTypeID=" + 8 + 
			"&itemNameAd=" + itemName + 
			"&packageID=" + packageID + 
			"&genreID=" + ContentType_ID + 
			"&content_ID=" + content_ID + 
			"&languageID=" + currentLanguage +
			"&country=" + jsondevicebox.getString("country") + 
			"&province=" + jsondevicebox.getString("Province") + 
			"&city=" + jsondevicebox.getString("city") + 
			"&userAgent=" + jsondevicebox.getString("SetTopBoxType") + 
			"&deviceModel=" + jsondevicebox.getString("deviceModel") + 
			"&adTypeId=" + glAdManager.adTypeId +
			"&intDuration=" + intDuration +
			"&streamIP=" + streamIP +
			"&deviceIFA=" + jsInterface.deviceGAID +
			"&playerWidth=" + screenWidth +
			"&playerHeight=" + screenHeight ;
			
		}
		catch(Exception exc) {
			Common.Log("getGLAdRequestString error", exc.getMessage());
			// On failure an empty query string is returned after the failure has already been
			// reported to JS; callers then post nothing.
			onGLAdError();
		}
		
		return f;
	}

	private void prepareGLAdToPlayCall(){
		try{
			String f = getGLAdRequestString("prepareGLAdToPlay");
			// An empty query means the builder failed and already reported it, so nothing is
			// posted.
			if(f.length() == 0) return;

			JSONObject json = jsInterface.getJSONFromQuery(f);
			// onPostResult has no branch for this tag, so its response only goes through the
			// connection-error check.
			JsonPostParams jsonPostParams = new JsonPostParams(10000, jsInterface.strURL, json, "prepareGLAdToPlay");

			new JsonPost(this).execute(jsonPostParams);
		}
		catch(Exception exc) {
			Log.i("prepareGLAdToPlayCall", "Error: " + exc.getMessage() + " ----------");
			exc.printStackTrace();
		}
	}
	
	/**
	 * Asks the server for a GL ad. A successful answer reaches onPostResult under the
	 * getGLAdAndroid tag, which starts createGLAdPlayer. Errors before the post go straight to
	 * onFailedAd.
	 */
	private void requestGLAd() {
		try{	  	 			
			
			setAdTypeJS("glad");
			
			if (adsManager != null) {
				adsManager.destroy();
			}
			
			String f = getGLAdRequestString("getGLAdAndroid");
			if(f.length() == 0) return;
			Common.Log("getGLAdRequestString", f);
			JSONObject json = jsInterface.getJSONFromQuery(f);
			JsonPostParams jsonPostParams = new JsonPostParams(10000, jsInterface.strURL, json, "getGLAdAndroid");
			new JsonPost(this).execute(jsonPostParams);
		}
		catch(Exception exc) {
			onFailedAd();
			exc.printStackTrace();
		}	
	}
		
	/**
	 * GL ad failures only notify the page, which decides what comes next.
	 */
	private void onGLAdError(){
		Log.i("onGLAdError", "onGLAdError -----------------------------");
		onFailedAd();
	}
	/*---------------- Skip Time ---------------------*/
	@JavascriptInterface
	public void saveSkipTime(){
		try {
		    Calendar cal = Calendar.getInstance();
		    // Only the day of the month is written. isSkipTimeExpired compares against it.
		    int theDay = cal.get(Calendar.DAY_OF_MONTH);
			FileHandler fh = new FileHandler(Common.fileSaveTime, mActivity);
			fh.write("" + theDay);
		}catch(Exception exc) {
			
		}
	}
	
	/**
	 * Returns the stored text, or "" if reading fails.
	 */
	public String getSkipDay() {
		String strDay = "";
		try {
			FileHandler fh = new FileHandler(Common.fileSaveTime, mActivity);
			strDay = fh.read();
		}catch(Exception exc) {
		}
		
		return strDay;
	}

	@JavascriptInterface
	public boolean isSkipTimeExpired(){
		
		// Defaults to expired. It is false only when the stored day parses and equals today's day
		// of the month, so a missing or unreadable file counts as expired.
		boolean blnResult = true;
		try {
		    Calendar cal = Calendar.getInstance();
		    int theDay = cal.get(Calendar.DAY_OF_MONTH);

		    if(Integer.parseInt(getSkipDay()) == theDay) {
		    	blnResult = false;
		    }
		}catch(Exception exc) {
			
		}
		
		return blnResult;
	}
	/*---------------- onResult ---------------*/
	@Override
	public void onPostResult(String strResult, JsonPostParams jsonParams) {
		// An Error string containing "connect" clears the cached keys
		// and refetches them. The request is then dropped without calling any success or error
		// handler. Otherwise the response is dispatched by the onSuccessJava tag given when the
		// request was posted.
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			try{
				String strError = jsonObject.getString("Error");
				if(strError.indexOf("connect") >= 0){
					Common.pk = "";
					Common.ps = "";
					jsInterface.getAuthKeys("getOnlyAuthKeys");
					return;
				};
			}
			catch(Exception exc) { 	
			}
			
			if (jsonParams.onSuccessJava.equalsIgnoreCase("getGLAdAndroid")){

				// Uses only the first entry of resp, and an empty array is a failed ad. The skip
				// fields are reset before reading, and they are read in order, so a missing
				// skippableAfter also leaves duration and isSkippable at 0 and false.
				final JSONArray JSONResult = jsonObject.getJSONArray("resp");
				int nCnt = JSONResult.length();
				if(nCnt == 0){
					onGLAdError();
				}
				else{
					final String strGLAdURL = JSONResult.getJSONObject(0).getString("url");
					glAdManager.skippableAfter = 0;
					glAdManager.glAdDuration = 0;
					glAdManager.isSkippable = false;
					try{
						glAdManager.skippableAfter = JSONResult.getJSONObject(0).getInt("skippableAfter"); 
						glAdManager.glAdDuration = JSONResult.getJSONObject(0).getInt("duration"); 
						glAdManager.isSkippable = JSONResult.getJSONObject(0).getBoolean("isSkippable"); 
					} catch(Exception exc) {
						
					}
					runOnUiThread(new Runnable() {
					    public void run() {
					    	createGLAdPlayer(strGLAdURL);
					    }
					});
				}
			}
			
			if (jsonParams.onSuccessJava.equalsIgnoreCase("getPlayURL")){	
				final String strResponse = jsonObject.getString("resp");	
				callJS("commonPlayer.setFinalPlayURL('" + escapeJS(strResponse) + "')");
				contentMedia = new GLMedia(strResponse, GLMedia.MediaType.HLS);
				if(strResponse.toLowerCase().contains("zixi://") == true) {
					contentMedia = new GLMedia(strResponse, GLMedia.MediaType.ZIXI);
				}
				if(oActivity != null && (oActivity.streamType.contains("vod") || oActivity.streamType.contains("72h"))){
					contentMedia = new GLMedia(strResponse, GLMedia.MediaType.VODHLS);
				}
				contentMedia.isRadio = false;
				Common.Log("on getPlayURL", "Player.tryStartPrerollAd()");
				callJS("Player.tryStartPrerollAd()");
			}

			if (jsonParams.onSuccessJava.equalsIgnoreCase("onGetAdResolution")){
				int intResp = jsonObject.getInt("resp");
				Log.i("onSuccessJava", " onGetAdResolution: " + intResp + " ------ ");
				onGetAdResolution(intResp);
			}
		} 
	    catch(JSONException e) { 
	    	Common.Log("exc", e.getMessage());
	    	callJS(jsonParams.onError, "Request failed: " + e.getMessage());
	    }
	}

	public void onGetAdResolution(int intMidrollDuration){
		
		Common.Log("onGetAdResolution", "Ad Duration: " + intMidrollDuration);
		              
		// Windows under 5 s are not filled, and content resumes at once.
		if (intMidrollDuration < 5){
			resumeContent();

		} else {
		    glAdManager.intMidrollDuration = intMidrollDuration;
		    // The window start and length recorded here are read by checkResumeContent and
		    // getGLAdRequestString. The end-of-window check fires after intMidrollDuration * 1000
		    // ms, so 30 gives 30000 ms.
		    glAdManager.lngReplacementStart = System.currentTimeMillis();
		    if (mIsAdPlaying == false){
		    	callJS("oPlayerAds.getMidroll();");
			}
		    setTimeout(checkForceResumeContent, intMidrollDuration * 1000);
		    
		}            
	}
	
	private void playMedia() {
		Common.Log("playMedia","playMedia:contentMedia.isRadio:" + contentMedia.isRadio);
		// Used for radio. Clearing the flag stops size changes from reapplying full screen, and
		// ads are torn down before content starts.
		hasGoneThroughAds = false;
		destroyAdPlayer();
		playContentBegin();
		setBrowserVisibility();
	}
		     
	private void getAdResolution() {
		
		try{
			String jsonStr = jsInterface.getDevice();
			JSONObject oResult = new JSONObject(jsonStr);
			int intDeviceID = oResult.getJSONObject("devicebox").getInt("deviceID");
			Log.i("getAdResolution", "intDeviceID: " + intDeviceID + " -------------");
			
			// Asks for ad type 2 on live content and 4 on VOD. The answer arrives as
			// onGetAdResolution.
			int intAdTypeID = 2;
			if(contentMedia.isVOD){			
				intAdTypeID = 4;
			}
			
			String f = "?f=getADResolutionAndroid&deviceID=" + intDeviceID + "&adTypeId="+intAdTypeID;
			JSONObject json = jsInterface.getJSONFromQuery(f);
			JsonPostParams jsonPostParams = new JsonPostParams(10000, jsInterface.strURL, json, "onGetAdResolution");
			new JsonPost(this).execute(jsonPostParams);
		}
		catch(Exception exc) {
			Log.i("getAdResolution", "Error: " + exc.getMessage() + " -------------");
			exc.printStackTrace();
		}
	}
	private void setAdTypeJS(final String adType){
		// Tells the page which path is active: google, glad or content.
		callJS("commonPlayer.setAdType('" + adType + "')");
	}
	
	private void setAdPlayingStatus(boolean status){
		// Keeps the native flag and the page's commonPlayer.isAdPlaying in step.
		mIsAdPlaying = status;
		callJS("commonPlayer.isAdPlaying=" + mIsAdPlaying);
	}
	
	private void setFullScreenContainer(){
		try {
			// The size is captured when called, and the container is pinned top-left at that size
			// on the main thread.
			final int intHeight = screenHeight;
			final int intWidth = screenWidth;
			runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(intWidth, intHeight);
				lp.topMargin = 0;
				lp.leftMargin= 0;
				lp.height = intHeight;
				lp.width = intWidth;
				container.setLayoutParams(lp);
			}
			});
		}catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
	private void resumeAfterAd() {	
		Common.Log("resumeAfterAd", "contentMedia.isVOD: " + contentMedia.isVOD);
		
		// VOD only. A midroll resume uses midrollPausePosition once, because the flag is cleared;
		// otherwise the stored jumpPosition is used. Seeks happen only beyond 30000, so 25000 is
		// ignored and 90000 seeks. jumpPosition is then zeroed so it applies once.
		if (contentMedia.isVOD == true){
			long jumpPosition= 0;
			try{
				if(glAdManager.isMidRoll() == true && glAdManager.isResumingAfterMidroll == true) {
					glAdManager.isResumingAfterMidroll = false;
					jumpPosition =  glAdManager.midrollPausePosition;
				} else {
					if(jsonStreamURL.has("jumpPosition") == true) {
						jumpPosition =  jsonStreamURL.getLong("jumpPosition");
					}
				}	
				
				if(jumpPosition > 30000){
					jsonStreamURL.put("jumpPosition", 0);
					contentPlayer.seekTo(jumpPosition);
				}
			} catch (Exception exc) {
				Common.Log("resumeAfterAd error", exc.getMessage());
			}
		}
	}
	
	/**
	 * Called by IMA through loadAd. It adds a full-size player view and starts the MP4 ad in it,
	 * and errors are only logged.
	 */
	private void createGoogleAdPlayer(final String adURL) {
		try {
			Common.Log("createGoogleAdPlayer", adURL);

			adPlayerContainer = new PlayerView(mActivity);
			container.addView(adPlayerContainer);
			adPlayerContainer.setLayoutParams(Util.getLayoutParamsBasedOnParent(adPlayerContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			adPlayerContainer.bringToFront();

			// Removing and re-adding the IMA overlay puts it above the new player view, so the
			// SDK's ad UI stays visible.
			container.removeView(adUiContainer);
			container.addView(adUiContainer);

			adPlayer = new GLBasicPlayer(mActivity, adPlayerContainer, screenWidth, screenHeight);
			GLMedia adMedia = new GLMedia(adURL, GLMedia.MediaType.MP4);
			adPlayer.tryStartPlaying(adMedia);
			adPlayer.addListener(adPlaybackListener);
		}
		catch(Exception exc) {
			Log.i("createAdPlayerexc", exc.getMessage() + " -----------------------");
		}
	}
	/**
	 * Runs on the main thread from onPostResult without a try block. The page is raised above the
	 * ad so its skip control overlays the video.
	 */
	private void createGLAdPlayer(final String adURL) {
		adPlayerContainer = new PlayerView(mActivity);
		container.addView(adPlayerContainer);

		adPlayerContainer.setLayoutParams(Util.getLayoutParamsBasedOnParent(adPlayerContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	 	adPlayerContainer.bringToFront();

		adPlayer = new GLBasicPlayer(mActivity, adPlayerContainer, screenWidth, screenHeight);
	 	
	 	GLMedia adMedia = new GLMedia(adURL, GLMedia.MediaType.MP4);
	 	adPlayer.tryStartPlaying(adMedia);
	 	adPlayer.addListener(adPlaybackListenerGL);
	 	webView.bringToFront();
		webView.setVisibility(View.VISIBLE);
		
	}
	
	public void onFailedAd(){
		// Hands the failed ad to the page, which chooses what runs next.
		callJS("oPlayerAds.onFailedAd();");
	}
	
	Runnable trySetFullScreen = new Runnable() {
		public void run() {
			try{
				// Exceptions, such as when no content player exists, are ignored.
				contentPlayer.setFullScreen();
			}
			catch(Exception exc) { }
		}
	};
	
	public void showInterstitial(){
		showInterStitialAd();
	}
/*------------------------------------------------------------------------------------*/
public void requestAd(int adNetwork, int adTypeId, String adRequester){

	// Marks an ad as playing, records its type, requester and network, hides the page, and stops
	// content before dispatching. Network 1 uses IMA, 2 or 3 a GL ad, and 7 an interstitial. Any
	// other network goes straight to checkResumeContent for the nativePlayer and ytRemote
	// requesters.
	setAdPlayingStatus(true);
	glAdManager.adTypeId = adTypeId;
	glAdManager.adRequester = adRequester;
	glAdManager.adNetwork = adNetwork;
	setBrowserVisibility();
	if (contentPlayer != null){
		contentPlayer.stop();
		contentPlayer.hide();
	}
	
	if (adNetwork == 1) {
		requestGoogleAd();
	} else if(adNetwork == 2 || adNetwork == 3){
		requestGLAd();
	} else if(adNetwork == 7){
		showInterstitial();
	} else {
		if(glAdManager.adRequester.equalsIgnoreCase("nativePlayer")){	
			checkResumeContent();
		}
		if(glAdManager.adRequester.equalsIgnoreCase("ytRemote")){	
			checkResumeContent();
		}
	}
}
	/**
	 * Receives IMA loader errors, manager loads and ad events. Each event sets didAdStart. LOADED
	 * starts the manager, and CONTENT_RESUME_REQUESTED during an ad ends the break. Errors fail
	 * the break.
	 */
	private class AdListener
			implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener,
			AdEvent.AdEventListener{
	    @Override
	    public void onAdError(AdErrorEvent adErrorEvent) {
	    	Log.i("onAdError: ", adErrorEvent.getError().getMessage() + " -------------" + adErrorEvent.getError().fillInStackTrace());
	    	onGoogleAdError();
	    }
	    
	    public void onAdEvent(AdEvent adEvent) {
	    	didAdStart = true;
	    	switch (adEvent.getType()) {
			case LOADED:
				if(adsManager != null) {
					adsManager.start();
				} else {
					Common.Log("onAdEvent", "LOADED and no adsManager");
					checkResumeContent();
				}
			    break;
			case CONTENT_RESUME_REQUESTED:
				if(mIsAdPlaying == true){
					Common.Log("onAdEvent", "CONTENT_RESUME_REQUESTED");
					checkResumeContent();
				}
			    break;
			case ALL_ADS_COMPLETED:
				if(mIsAdPlaying == true){
					Common.Log("onAdEvent", "ALL_ADS_COMPLETED");
				}
			    break;
			case COMPLETED:
				if(mIsAdPlaying == true){
					Common.Log("onAdEvent", "COMPLETED");
				}
			    break;
			default:
				break;	  		
	    	}
	    }

	    @Override
	    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
	    	Log.i("onAdsManagerLoaded", "onAdsManagerLoaded ---------------");
    	    // Stores the manager and registers this listener for its events before init. The SDK
    	    // then sends LOADED, which calls start.
    	    adsManager = adsManagerLoadedEvent.getAdsManager();
    	    adsManager.addAdErrorListener(this);
    	    adsManager.addAdEventListener(this);
	    	AdsRenderingSettings adsRenderingSettings = mSdkFactory
	    			.createAdsRenderingSettings();
	    	adsManager.init(adsRenderingSettings);
	    }


	}	
	
	/**
	 * Tells IMA where content is. It reports "not ready" while an ad player exists, when there is
	 * no content player, or when the duration is not positive, for example on live streams.
	 */
	private final ContentProgressProvider contentProgressProvider =
			new ContentProgressProvider() {
				@Override
				public VideoProgressUpdate getContentProgress() {
					if (adPlayer != null || contentPlayer == null
							|| contentPlayer.getDuration() <= 0) {
						return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
					}
					return new VideoProgressUpdate(contentPlayer.getCurrentPosition(),
							contentPlayer.getDuration());
				}
			};

}
