/*
 * Plays a video streamed from the URL of the list entry passed in the intent, with a control bar,
 * a seek bar, a loading spinner and half or full screen layouts. One MediaPlayer is built in
 * onCreate, and its listeners drive mCurrentState and the views. prepareAsync begins loading, and
 * playback starts from the prepared callback. Two timers run off the main thread and post to
 * handleProgress: a one-second tick that moves the seek bar and counts time played, and a one-shot
 * timer that hides the control bar. Leaving the screen reports the counted time and pauses;
 * destroying it stops the timers and releases the player.
 */
package com.dt.ecnup.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.utils.PlayReportHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, so one onClick dispatches the back, play/pause, full
 * screen and player area taps by view id.
 */
public class MediaPlayerActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These two values are the only ones mMovieScreenState takes, and the argument setPlayerFrame
	 * expects.
	 */
	private final static int SCREEN_HALF = 0;
	private final static int SCREEN_FULL = 1;
	/**
	 * The state values are ordered: showControlBar treats every state from STATE_PREPARED upward
	 * as ready, so error, idle and preparing never show the bar, and a new state must be placed
	 * with that comparison in mind.
	 */
	private final static int STATE_ERROR = -1;
	private final static int STATE_IDLE = 0;
	private final static int STATE_PREPARING = 1;
	private final static int STATE_PREPARED = 2;
	private final static int STATE_BUFFERING = 3;
	private final static int STATE_PLAYING = 4;
	private final static int STATE_PAUSED = 5;
	private final static int STATE_PLAY_COMPLETED = 6;
	/**
	 * Message codes for handleProgress: one hides the control bar, the other refreshes the
	 * progress views.
	 */
	private final static int HANDLE_SHOWBAR = 1;
	private final static int HANDLE_PROGRESS = 2;
	/**
	 * Milliseconds the control bar stays visible after the last interaction.
	 */
	private final static int DEFAULT_SHOW_TIMEOUT = 5000;

	private ListEntity mListEntity = null;
	private Button mBtnBack = null;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private RelativeLayout mMoviePlayerLayout;
	private MediaPlayer mMediaPlayer;
	/**
	 * Written by the player listeners, doPlayOrPause and setMovieData; read by showControlBar and
	 * the buffering listener.
	 */
	private int mCurrentState = STATE_IDLE;
	private int mMovieScreenState = SCREEN_HALF;
	/**
	 * Zero until the size listener reports a frame; setPlayerFrame derives the aspect ratio from
	 * these two.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private ImageView mImgLoading = null;
	private Animation mAnimLoading;
	private RelativeLayout mMovieControlBarLayout;
	/**
	 * Duration in milliseconds, set in onPrepared; while it is zero the progress handler leaves
	 * the seek bar alone.
	 */
	private int mVideoDuration;
	private Button mBtnPlayPause = null;
	private Button mBtnFullScreen = null;
	private SeekBar mSeekBarProgress = null;
	private TextView mTexDuration;
	private TextView mTextNowProgress;
	private Timer mShowBarTimer;
	private Timer mProgressTimer;
	/**
	 * Number of one-second progress ticks seen while playing, so roughly seconds watched since the
	 * last report.
	 */
	private int mPlayTimeCount = 0;
	/**
	 * Read from the "source" intent extra, default 2, and passed unchanged to the play report.
	 */
	private int mSource;
	/**
	 * Set when a pause with too short a count to report stops playback; onResume then starts it
	 * again.
	 */
	private boolean mResumeOnReturn = false;

	private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The surface is created again each time the view comes back, and the player is
			// attached to each new one here.
			mSurfaceHolder = holder;
			// 只有SurfaceView准备好了才能将影片焦点调整到SurfaceView上
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
		}
	};

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// doPlayOrPause then sees a player that is not yet playing, so it starts it, shows the
			// control bar and sets the pause icon.
			mCurrentState = STATE_PREPARED;
			// 直接设置影片就开始播放
			mCurrentState = STATE_PLAYING;
			doPlayOrPause();

			// 获得影片持续时间
			mVideoDuration = mMediaPlayer.getDuration();
			// The duration is read after start; for example 125000 ms is shown as "00:02:05".
			mTexDuration.setText(getStringDate(mVideoDuration));
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Log.d("MovieInfo", "load:" + percent);
			// A paused video keeps its state and shows no spinner while it goes on buffering.
			if (mCurrentState == STATE_PAUSED) {
				return;
			}
			// A full buffer or an already running player ends buffering; otherwise the spinner
			// stays up and the state becomes STATE_BUFFERING, which still counts as ready for the
			// control bar.
			if (percent == 100 || mMediaPlayer.isPlaying()) {
				mImgLoading.setVisibility(View.INVISIBLE);
				mImgLoading.clearAnimation();
				mCurrentState = STATE_PLAYING;
			} else {
				mCurrentState = STATE_BUFFERING;
				if (mAnimLoading != null) {
					mImgLoading.setVisibility(View.VISIBLE);
					mImgLoading.startAnimation(mAnimLoading);
				}
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The button goes back to the play icon and the seek bar and time text to zero;
			// setPlayerFrame also shows the control bar, since this state is above STATE_PREPARED.
			mCurrentState = STATE_PLAY_COMPLETED;
			mMediaPlayer.pause();
			updatePlayButton();
			mSeekBarProgress.setProgress(0);
			mTextNowProgress.setText(getStringDate(0));
			setPlayerFrame(SCREEN_HALF);
		}
	};

	MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// The sizes are read from the player, not the callback arguments; a zero side means no
			// frame yet, and the layout is left as it is.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				setPlayerFrame(SCREEN_HALF);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {

			Log.d("MovieInfo", "Error:" + framework_err + ", " + impl_err);
			// The error is handled here: the spinner stops and the user is told. Returning true keeps
			// the platform from raising its completion callback.
			mImgLoading.setVisibility(View.INVISIBLE);
			mImgLoading.clearAnimation();
			showMsgToast("视频播放失败");
			mMovieControlBarLayout.setVisibility(View.INVISIBLE);
			// STATE_ERROR is below STATE_PREPARED, so later taps no longer bring back the control
			// bar.
			mCurrentState = STATE_ERROR;
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mediaplayer);
		Intent intent = getIntent();
		mSource = intent.getIntExtra("source", 2);
		// The list entry supplies the stream URL read in setMovieData and is sent with each play
		// report.
		mListEntity = (ListEntity) intent.getSerializableExtra("listinfo");
		mBtnBack = (Button) findViewById(R.id.movie_btn_back);
		mBtnBack.setOnClickListener(this);

		mMoviePlayerLayout = (RelativeLayout) findViewById(R.id.layout_mediaplayer);
		mMoviePlayerLayout.setOnClickListener(this);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceView.setSoundEffectsEnabled(true);

		// 创建SurfaceHolder
		mSurfaceHolder = mSurfaceView.getHolder();
		// 增加Surface的回调函数
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		// 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 创建MediaPlayer
		mMediaPlayer = new MediaPlayer();
		// All listeners are registered before setMovieData runs, so prepare, buffering and error
		// events from the first load reach them.
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);

		// The spinner and the control bar are looked up before setMovieData, which shows the
		// spinner and, on failure, calls the error listener that touches both.
		mImgLoading = (ImageView) findViewById(R.id.img_loading);
		mAnimLoading = AnimationUtils.loadAnimation(this,
				R.drawable.style_img_rotation);
		// A linear interpolator keeps the rotation at a constant speed instead of easing at each
		// turn.
		LinearInterpolator lin = new LinearInterpolator();
		mAnimLoading.setInterpolator(lin);

		mMovieControlBarLayout = (RelativeLayout) findViewById(R.id.layout_movie_bar);
		// The bar stays hidden until showControlBar runs in a ready state.
		mMovieControlBarLayout.setVisibility(View.INVISIBLE);
		mBtnPlayPause = (Button) findViewById(R.id.movie_btnplaypause);
		mBtnPlayPause.setOnClickListener(this);
		mBtnFullScreen = (Button) findViewById(R.id.movie_btnfullscreen);
		mBtnFullScreen.setOnClickListener(this);

		mSeekBarProgress = (SeekBar) findViewById(R.id.movie_seekbarprogress);
		mSeekBarProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		mTexDuration = (TextView) findViewById(R.id.movie_txtduration);
		mTextNowProgress = (TextView) findViewById(R.id.movie_txtnowprogress);

		// 设置窗口为全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 设定影片资源
		setMovieData();

		// 初始化进度条TimerTask
		mProgressTimer = new Timer();
		// The progress task first runs one second after start and then every second on the timer's
		// own thread; it only posts messages, and handleProgress does the view work on the main
		// thread.
		mProgressTimer.schedule(mTimerTaskProgress, 1000, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 继续播放离开时暂停的短时播放
		if (mResumeOnReturn) {
			// The flag is cleared before toggling so a later resume does not toggle playback
			// again.
			mResumeOnReturn = false;
			doPlayOrPause();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开播放界面统计播放时间
		reportPlayTimeCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭TimerTask
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
		if (mTimerTaskProgress != null) {
			mTimerTaskProgress.cancel();
			mTimerTaskProgress = null;
		}
		if (mShowBarTimer != null) {
			mShowBarTimer.cancel();
			mShowBarTimer = null;
		}
		// The timers are cancelled and their queued messages dropped before the player is
		// released, so no tick reaches the released player.
		handleProgress.removeCallbacksAndMessages(null);
		// After release the player must not be used again; the state returns to STATE_IDLE.
		mMediaPlayer.release();
		mCurrentState = STATE_IDLE;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap anywhere on the player area brings the control bar back for another five seconds
		// if the player is ready.
		case R.id.layout_mediaplayer:
			showControlBar(DEFAULT_SHOW_TIMEOUT);
			break;
		case R.id.movie_btnplaypause:
			doPlayOrPause();
			break;
		case R.id.movie_btnfullscreen:
			// The button toggles between the two layouts; setPlayerFrame also changes the
			// requested orientation and the button icon.
			if (mMovieScreenState == SCREEN_HALF) {
				setPlayerFrame(SCREEN_FULL);
			} else {
				setPlayerFrame(SCREEN_HALF);
			}
			break;
		case R.id.movie_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("MovieInfo", "ORIENTATION_LANDSCAPE=2");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("MovieInfo", "ORIENTATION_PORTRAIT=1");
		}
		// Android calls this only for configuration changes the activity declares it handles; a
		// started spinner is restarted so it keeps turning after the change.
		if (mAnimLoading != null && mImgLoading != null
				&& mAnimLoading.hasStarted()) {
			// 重新启动旋转图像
			mImgLoading.clearAnimation();
			mImgLoading.startAnimation(mAnimLoading);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 统计视频播放时长
	 */
	private void reportPlayTimeCount() {
		// Counts of 5 s or less are not reported and stay in the counter until a later pause. Once
		// a report is sent, the counter restarts and playback is paused. A shorter play is paused
		// too, and goes on when the screen resumes.
		if (mPlayTimeCount > 5) {//播放5s以上才上报
			// For example, 12 ticks are reported, the counter goes to 0 and playback pauses; 3
			// ticks stay counted, playback pauses, and onResume starts it again.
			PlayReportHandler playReportHandler = new PlayReportHandler();
			playReportHandler.reportPlayTimeCount(mSource, mListEntity,
					mPlayTimeCount);

			mPlayTimeCount = 0; //统计结束清零
			if (mMediaPlayer.isPlaying()) {
				doPlayOrPause();
			}
		} else if (mMediaPlayer.isPlaying()) {
			doPlayOrPause();
			mResumeOnReturn = true;
		}
	}

	private void setMovieData() {
		try {
			// 如果MediaPlayer正在播放，停止播放
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// The state is set before reset and prepareAsync, so the control bar stays hidden
			// until the prepared callback moves the state on.
			mCurrentState = STATE_PREPARING;
			// 重置MediaPlayer
			mMediaPlayer.reset();
			// 设置影片网址
			mMediaPlayer.setDataSource(mListEntity.getDownloadUrl());
			// 异步加载影片，加载完成后会触发事件。
			mMediaPlayer.prepareAsync();

			// The spinner runs until the buffering listener or the error listener clears it.
			if (mAnimLoading != null) {
				mImgLoading.setVisibility(View.VISIBLE);
				mImgLoading.startAnimation(mAnimLoading);
			}
		} catch (IllegalArgumentException e) {
			// Each caught exception goes to the error listener with MEDIA_ERROR_UNKNOWN, giving
			// the same toast and hidden bar as a playback error.
			e.printStackTrace();
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException e) {
			e.printStackTrace();
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			e.printStackTrace();
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void doPlayOrPause() {
		// The bar is shown before the toggle, so it is judged by the state held at call time; a
		// press while STATE_PAUSED still counts as ready.
		showControlBar(DEFAULT_SHOW_TIMEOUT);
		// The choice follows isPlaying, not mCurrentState, so the same call pauses a running
		// stream and starts a paused, prepared or completed one.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		} else {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		updatePlayButton();
	}

	private void updatePlayButton() {
		// Pause icon while playing, play icon otherwise.
		if (mMediaPlayer.isPlaying()) {
			mBtnPlayPause.setBackgroundResource(R.drawable.movie_btn_pause);
		} else {
			mBtnPlayPause.setBackgroundResource(R.drawable.movie_btn_play);
		}
	}

	/**
	 * 根据画面刷新位置
	 * 
	 * @param ChangeState
	 */
	private void setPlayerFrame(int ChangeState) {
		// 控制条显示5秒钟
		showControlBar(DEFAULT_SHOW_TIMEOUT);
		mMovieScreenState = ChangeState;
		// 获得SurfaceView视窗的宽高
		DisplayMetrics disp = this.getResources().getDisplayMetrics();
		int windowWidth = disp.widthPixels;
		int windowHeight = disp.heightPixels;
		int temp;
		// After this swap windowWidth is the shorter screen side and windowHeight the longer,
		// whatever the current orientation.
		if (windowWidth > windowHeight) {
			temp = windowWidth;
			windowWidth = windowHeight;
			windowHeight = temp;
		}
		// 影片长宽比
		float videoRatio = (float) mVideoWidth / (float) mVideoHeight;

		// Half screen uses the short side as width and derives the height from the ratio; for
		// example, 1080 by 1920 and a 1280x720 video give 1080 by 607.
		if (ChangeState == SCREEN_HALF) {
			mMoviePlayerLayout.setPadding(0, 0, 0, 0);
			// 调整SurfaceView影片画面
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
					windowWidth, (int) (windowWidth / videoRatio)));
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			mBtnFullScreen.setBackgroundResource(R.drawable.movie_btn_full);
		} else {
			// 视窗长宽比
			float windowRatio = (float) windowHeight / (float) windowWidth;
			// Full screen letterboxes in landscape: on 1080 by 1920, a 4:3 video has ratio 1.333,
			// below 1.778, so it is 1440 wide with (1920 - 1440) / 2 = 240 pixels of padding on
			// each side.
			if (windowRatio > videoRatio) {
				temp = (windowHeight - (int) (windowWidth * videoRatio)) / 2;
				mMoviePlayerLayout.setPadding(temp, 0, temp, 0);
				// 调整SurfaceView影片画面
				mSurfaceView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								(int) (windowWidth * videoRatio), windowWidth));
			} else if (windowRatio < videoRatio) {
				// A wider video, for example 2:1, fills the 1920 width at 960 high with (1080 -
				// 960) / 2 = 60 pixels of padding above and below.
				temp = (windowWidth - (int) (windowHeight / videoRatio)) / 2;
				mMoviePlayerLayout.setPadding(0, temp, 0, temp);
				// 调整SurfaceView影片画面
				mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
						windowHeight, (int) (windowHeight / videoRatio)));
			} else {
				// 调整SurfaceView影片画面
				mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
						windowHeight, windowWidth));
			}
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			mBtnFullScreen.setBackgroundResource(R.drawable.movie_btn_half);
		}
	}

	TimerTask mTimerTaskProgress = new TimerTask() {

		@Override
		public void run() {
			if (mMediaPlayer == null) {
				return;
			}

			// Ticks are skipped while paused and while the user holds the seek bar, so a drag is
			// not overwritten and paused time is not counted.
			if (mMediaPlayer.isPlaying() && !mSeekBarProgress.isPressed()) {
				handleProgress.sendEmptyMessage(HANDLE_PROGRESS);
			}
		}
	};

	/**
	 * Created as an activity field, so it is bound to the main thread's looper and both timers'
	 * messages are handled there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handleProgress = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int position;
			int pos;
			switch (msg.what) {
			// The bar hides and its timer is dropped, so the next showControlBar starts a fresh
			// one.
			case HANDLE_SHOWBAR:
				mMovieControlBarLayout.setVisibility(View.INVISIBLE);
				mShowBarTimer.cancel();
				mShowBarTimer = null;
				break;
			case HANDLE_PROGRESS:
				// 取得当前播放位置
				position = mMediaPlayer.getCurrentPosition();
				if (mVideoDuration > 0) {
					// For example, with max 100, position 30000 and duration 120000, pos is 100 *
					// 30000 / 120000 = 25.
					pos = mSeekBarProgress.getMax() * position / mVideoDuration;
					mSeekBarProgress.setProgress(pos);
					mTextNowProgress.setText(getStringDate(position));
				}
				// One increment per tick while playing; ticks are a second apart, so the counter
				// tracks seconds played.
				if (mMediaPlayer.isPlaying()) {
					mPlayTimeCount ++;
				}
				break;
			default:
				break;
			}
		}
	};

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in milliseconds, updated on every progress change, including those set
		 * by the progress handler, so a touch without a drag seeks to the current position.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The multiplication runs before the division, in long, so no step is lost to
			// rounding. For example, 120000 * 25 / 100 = 30000. If getMax() is 0, this throws
			// ArithmeticException.
			this.progress = (int) ((long) mMediaPlayer.getDuration() * progress
					/ seekBar.getMax());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek happens only on release, not during the drag.
			mMediaPlayer.seekTo(progress);
			showControlBar(DEFAULT_SHOW_TIMEOUT);
		}
	}


	/**
	 * Formats milliseconds as hh:mm:ss with two-digit fields; for example, 3725000 ms is 3725 s,
	 * giving "01:02:05". Hours of 100 or more come out as three digits.
	 */
	private String getStringDate(int aMilliseconds) {
		String hour = String.valueOf((aMilliseconds / 1000) / 3600);
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		String minute = String
				.valueOf(((aMilliseconds / 1000) % 3600) / 60);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		String second = String.valueOf(((aMilliseconds / 1000) % 3600) % 60);
		if (second.length() == 1) {
			second = "0" + second;
		}
		return hour + ":" + minute + ":" + second;
	}

	/**
	 * 显示播放控制条，aTimeout>=0时在aTimeout毫秒后隐藏
	 * 
	 * @param aTimeout
	 */
	private void showControlBar(int aTimeout) {
		// Only ready states show the bar; a negative timeout leaves it visible with no hide
		// scheduled.
		if (mCurrentState >= STATE_PREPARED) {
			mMovieControlBarLayout.setVisibility(View.VISIBLE);
			if (aTimeout >= 0) {
				// The old timer and any queued HANDLE_SHOWBAR message are removed first, so each
				// call restarts the full timeout instead of an earlier one hiding the bar early.
				if (mShowBarTimer != null) {
					mShowBarTimer.cancel();
					mShowBarTimer = null;
				}
				handleProgress.removeMessages(HANDLE_SHOWBAR);
				// The task posts to handleProgress rather than touching the view from the timer
				// thread.
				mShowBarTimer = new Timer();
				TimerTask timerTaskBar = new TimerTask() {

					@Override
					public void run() {
						handleProgress.sendEmptyMessage(HANDLE_SHOWBAR);
					}
				};
				mShowBarTimer.schedule(timerTaskBar, aTimeout);
			}
		}
	}
}
