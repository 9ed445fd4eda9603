/*
 * Shows a gift notification: a name strip scrolls left through a HorizontalScrollView while one
 * animation plays, either a rose frame sequence, a falling-rose particle rain over a crossfading
 * floor image, or volleys of fireworks. String messages come in through enqueueMessage as
 * "name,count" or the rain marker, while structured RoseMessage entries in pendingMessages go
 * through showNotification. The volatile state links both sides: starting a display sets it to 1,
 * an animation sets 2 through markRoundDone when it finishes, and scrollRunnable goes back to 0
 * and starts the next message only after the strip is off-screen and the state is no longer 1.
 * Every delay is posted on one Handler, and release clears those posts and cancels the rain
 * particles.
 */
package com.l99.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.base.BaseApplication;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.leonids.ParticleSystem;
import com.l99.bedutils.text.CommonUtils;
import com.l99.image2.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class RoseView extends FrameLayout {

	/**
	 * Set to 1 by showNextMessage, startQueuedRain and showNotification, to 2 only by
	 * markRoundDone, and back to 0 only inside scrollRunnable; enqueueMessage and showNextMessage
	 * start work only at 0.
	 */
	private volatile int state = 0; // 0显示完成态， 1为显示态，2为活动隐藏态
	private int notifyType;
	/**
	 * Pixels added to the scroll offset on each 30 ms tick of scrollRunnable, so the strip moves
	 * about 3 dp / 0.03 s = 100 dp per second.
	 */
	public int scrollStep = CommonUtils.dpToPx(3.0f);
	/**
	 * Off-screen latch: startScrollTimer sets it to 100, and scrollRunnable overwrites it only
	 * with a right edge below 10, so once the strip's right edge drops under 10 px the value stays
	 * below 10 until the next startScrollTimer.
	 */
	private int visibleRight;
	private ParticleSystem particleSystem;
	Handler handler = new Handler();
	int scrollX;
	/**
	 * Eight frames stepped through by animateCenterImages; the last one is the frame that pulses
	 * and fades.
	 */
	int[] roseDrawables = { R.drawable.rose01, R.drawable.rose02,
			R.drawable.rose03, R.drawable.rose04, R.drawable.rose05,
			R.drawable.rose06, R.drawable.rose07, R.drawable.rose08 };
	/**
	 * Crossfaded two at a time on footImage; with floorTail at 2 the sixth entry is the last one
	 * loaded.
	 */
	int[] floorDrawables = { R.drawable.floor01, R.drawable.floor02,
			R.drawable.floor03, R.drawable.floor04, R.drawable.floor05,
			R.drawable.floor06, R.drawable.floor07, R.drawable.floor08 };
	int[] successDrawables = { R.drawable.success_01, R.drawable.success_02,
			R.drawable.success_03, R.drawable.success_04, R.drawable.success_05,
			R.drawable.success_06, R.drawable.success_07 };
	/**
	 * The head is treated as the notification currently on screen; scrollRunnable drops it when
	 * the strip leaves and then shows the new head.
	 */
	private LinkedList<RoseMessage> pendingMessages = new LinkedList<RoseMessage>();
	/**
	 * Holds the rain marker "is_userdomain_rose_rain" or "name,count" strings; the head is
	 * consumed only while state is 0.
	 */
	private Queue<String> messageQueue = new LinkedBlockingDeque<String>();
	HorizontalScrollView scrollView;
	Rect visibleRect = new Rect();

	/**
	 * Runs every 30 ms during a display, advancing the scroll by scrollStep. Once the strip is
	 * off-screen it pins the scroll at 0 while the animation still runs (state 1); at state 2 or 0
	 * it stops rescheduling itself and starts the next pending message, queued string or rain.
	 */
	Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			scrollX += scrollStep;
			nameBackground.getGlobalVisibleRect(visibleRect);
			// A reading of 10 or more is ignored, so the latch set earlier is never undone
			// mid-pass.
			if (visibleRect.right < 10) {
				visibleRight = visibleRect.right;
			}
			if (visibleRight < 10) {
				// With the latch set, scrollX is zeroed on every tick, so during state 1 the strip
				// is held at offset 0 until markRoundDone runs.
				scrollX = 0;
				if (state == 2 || state == 0) {
					handler.removeCallbacks(scrollRunnable);
					scrollView.scrollTo(scrollX, 0);
					state = 0;

					synchronized (this) {
						if (pendingMessages != null && pendingMessages.size() > 0) {
							pendingMessages.remove(0);
						}
						if (pendingMessages != null
								&& !pendingMessages.isEmpty()) {
							// getFirst leaves the entry in the list; the removal above consumes it
							// when its own strip has scrolled off.
							RoseMessage message = pendingMessages.getFirst();
							showNotification(message.sendName,
									message.sendNameHighlight,
									message.sendTarget, message.receiveName,
									message.receiveNameHighlight,
									message.receiveTarget, message.count,
									message.presentName, message.styleType,
									message.extraValue);
						} else if (messageQueue != null
								&& !messageQueue.isEmpty()) {
							// Queued strings are used only when no RoseMessage is pending; the
							// rain marker goes to startQueuedRain, anything else is parsed by
							// showNextMessage.
							if (!messageQueue.peek().equals(
									"is_userdomain_rose_rain")) {
								showNextMessage();
							} else {
								startQueuedRain();
							}
						}
					}
					return;
				}
			}
			scrollView.scrollTo(scrollX, 0);
			handler.postDelayed(scrollRunnable, 30);
		}

	};
	TextView sendNameView;
	View emitterTopRight;
	View nameBackground;
	ImageView footImage;
	ImageView centerImage1;
	ImageView centerImage2;
	private final ImageView centerImage3;
	private final TextView sendView;
	TextView receiveNameView;

	public RoseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.rose_view, this);

		emitterTopRight = findViewById(R.id.emiter_top_right);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		// Consumes every touch so the strip cannot be dragged; its position comes only from
		// scrollRunnable.
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		nameBackground = findViewById(R.id.name_background);
		sendNameView = (TextView) findViewById(R.id.nameSend);
		vipDescView = (TextView) findViewById(R.id.vip_des);
		titlePreView = (TextView) findViewById(R.id.title_pre);
		receiveNameView = (TextView) findViewById(R.id.nameRece);
		giveView = (TextView) findViewById(R.id.tv_give);
		sendView = (TextView) findViewById(R.id.tv_send);
		numView = (TextView) findViewById(R.id.num);
		presentNameView = (TextView) findViewById(R.id.presnetname);
		centerImage1 = (ImageView) findViewById(R.id.center01);
		centerImage2 = (ImageView) findViewById(R.id.center02);
		centerImage3 = (ImageView) findViewById(R.id.center03);
		footImage = (ImageView) findViewById(R.id.foot);
		eggShadowImage = (ImageView) findViewById(R.id.egg_shadow);
		successWordsImage = (ImageView) findViewById(R.id.success_words);

		fireworkImage1 = (ImageView) findViewById(R.id.firework01);
		fireworkImage2 = (ImageView) findViewById(R.id.firework02);
		fireworkImage3 = (ImageView) findViewById(R.id.firework03);
	}

	/**
	 * Structured notification passed positionally to showNotification: the two highlight flags
	 * pick the red or dark name colour, styleType picks the animation, and extraValue is only
	 * logged.
	 */
	public static class RoseMessage {
		public String sendName;
		public boolean sendNameHighlight;
		public String receiveName;
		public boolean receiveNameHighlight;
		public int count;
		public String presentName;
		public int styleType;
		public String sendTarget;
		public String receiveTarget;
		public int extraValue;
	}

	TextView titlePreView;
	TextView numView;
	TextView presentNameView;
	Context context;
	private final TextView giveView;
	private final ImageView eggShadowImage;
	private final ImageView successWordsImage;
	TextView vipDescView;
	ImageView fireworkImage1;
	ImageView fireworkImage2;
	ImageView fireworkImage3;

	/**
	 * Adds a string and starts it at once if idle: at state 0 a rain marker at the head starts the
	 * rain, otherwise showNextMessage runs, which does nothing unless the state is 0 and the head
	 * is not the marker. Anything not started here waits for scrollRunnable.
	 */
	public synchronized void enqueueMessage(String message) {
		messageQueue.add(message);

		if (state == 0
				&& messageQueue.peek().equals("is_userdomain_rose_rain")) {
			startQueuedRain();
		} else {
			showNextMessage();
		}

	}

	/**
	 * Shows the head "name,count" string as a membership gift strip when idle; otherwise the queue
	 * is left untouched.
	 */
	private void showNextMessage() {

		if (state == 0
				&& !messageQueue.peek().equals(
						"is_userdomain_rose_rain")) {
			String message = messageQueue.poll();
			// Split at the last comma, so "ab,c,12" gives name "ab,c" and count "12"; a string
			// without a comma makes substring(0, -1) throw.
			int lastIndexOf = message.lastIndexOf(",");
			String name = message.substring(0, lastIndexOf);
			String count = message.substring(lastIndexOf + 1, message.length());
			titlePreView.setVisibility(View.VISIBLE);
			sendNameView.setText(name);
			sendNameView.setTextColor(Color.parseColor("#ee4056"));
			sendView.setText("赠送了你");
			numView.setText(String.valueOf(count));
			numView.setTextColor(Color.parseColor("#333333"));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numView.getLayoutParams();
			int padding = DoveboxApp.getInstance().dpToPx(5.0f);
			params.leftMargin = padding;
			params.rightMargin = padding;

			presentNameView.setText("个月会员");
			// While the state is 1, scrollRunnable holds the strip at offset 0 once it is
			// off-screen instead of moving on.
			state = 1;
			giveView.setVisibility(View.GONE);
			startScrollTimer();
			{
				nameBackground.setVisibility(View.VISIBLE);
				// 背景和滚屏逻辑
				nameBackground.setBackgroundResource(R.drawable.give_vip_des);

				// Half a second in, three volleys of style 2 fireworks play; the third one's
				// markRoundDone lets scrollRunnable finish the pass.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						fireworkImage1
								.setImageResource(R.drawable.userdomain_fireworks);
						fireworkImage2
								.setImageResource(R.drawable.userdomain_fireworks);
						fireworkImage3
								.setImageResource(R.drawable.userdomain_fireworks);
						launchFireworks(2);
					}
				}, 500);

			}

		}

	}

	/**
	 * Plays the rose rain with the floor crossfade, stopping at the sixth floor frame; it does not
	 * touch state or scrolling.
	 */
	public void startRain() {

		floorTail = 2;
		startFloorAnimation();
	}

	/**
	 * Consumes the rain marker at the head of messageQueue and starts the rain together with its
	 * scroll pass.
	 */
	private void startQueuedRain() {
		messageQueue.poll();
		state = 1;
		startScrollTimer();
		startRain();
	}

	/**
	 * Fills and colours both names, makes each name open its scheme link when tapped, starts the
	 * scroll pass and picks the animation from styleType.
	 */
	private void showNotification(String sendName,
			boolean isVipExpired_Sender, final String sendTarget,
			String receiveName, boolean isVipExpired_Receiver, String rewardTo,
			int count, String presentName, int styleType, int position) {
		Logger.info("l99",
				"name:" + sendName + " " + isVipExpired_Sender + " "
						+ sendTarget + " " + receiveName + " "
						+ isVipExpired_Receiver + " " + rewardTo + " " + count
						+ " " + presentName + " " + styleType + " " + position);
		state = 1;

		sendNameView.setText(sendName);
		receiveNameView.setText(receiveName);
		numView.setText(String.valueOf(count));
		presentNameView.setText(presentName);
		sendNameView
				.setTextColor(isVipExpired_Sender ? Color.parseColor("#ee4056")
						: Color.parseColor("#333333"));
		receiveNameView
				.setTextColor(isVipExpired_Receiver ? Color
						.parseColor("#ee4056") : Color.parseColor("#333333"));

		// The context is cast to Activity on tap, so the view must be inflated with an Activity
		// context.
		sendNameView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SchemeRouter.routeUrl((Activity) context, sendTarget);
			}
		});
		final String finalRewardTo = rewardTo;
		receiveNameView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SchemeRouter.routeUrl((Activity) context, finalRewardTo);
			}
		});

		startScrollTimer();

		// 背景和滚屏逻辑
		if (styleType == 4 || styleType == 5) {
			nameBackground.setVisibility(View.INVISIBLE);
		} else {
			nameBackground.setVisibility(View.VISIBLE);
		}

		notifyType = styleType;
		// Style 1 plays the rose frames, 2 the rose rain over the floor, 3 three volleys of style
		// 1 fireworks; each of these ends in markRoundDone. No animation starts for 4 or values
		// outside 1 to 3.
		switch (styleType) {
		case 1:
			nameBackground.setBackgroundResource(R.drawable.notification);
			animateCenterImages();
			break;
		case 2:
			nameBackground.setBackgroundResource(R.drawable.notification);
			startFloorAnimation();
			break;
		case 3:
			nameBackground.setBackgroundResource(R.drawable.notificationfire);
			launchFireworks(1);
			break;
		case 4:
			break;
		}

	}

	/**
	 * Resetting visibleRight to 100 clears the off-screen latch left by the previous pass; the
	 * first tick runs 200 ms later.
	 */
	private void startScrollTimer() {

		visibleRight = 100;
		handler.postDelayed(scrollRunnable, 200);
	}

	/**
	 * Signals that the current animation has ended; scrollRunnable then finishes the pass once the
	 * strip is off-screen.
	 */
	private void markRoundDone() {

		state = 2;
	}

	int roseIndex = 0;
	/**
	 * Starting at 1, the check loopCount < 1 in animateCenterImages is false, so a single pass
	 * runs.
	 */
	int loopCount = 1;

	@TargetApi(11)
	private void animateCenterImages() {

		roseIndex = 0;
		centerImage2.setAlpha(1.0f);
		// One animation object serves every frame; its listener advances roseIndex.
		final ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 1.0f,
				0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Example: after the first 500 ms pop, centerImage2 keeps rose01, roseIndex
				// becomes 1 and centerImage1 pops rose02 on top.
				centerImage2.clearAnimation();
				centerImage2.setImageResource(roseDrawables[roseIndex]);
				roseIndex++;
				if (roseIndex < roseDrawables.length) {
					centerImage1.setImageResource(roseDrawables[roseIndex]);
					// The shorter duration stays on the shared object, so eight frames take about
					// 500 + 7 × 100 = 1200 ms.
					scaleAnimation.setDuration(100);
					centerImage1.startAnimation(scaleAnimation);
				} else {
					// 晃动
					centerImage1.setVisibility(View.GONE);
					ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(
							centerImage2, "scaleX", 1.0f, 1.2f, 1.0f);
					scaleXAnimator.setRepeatCount(4);
					ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(
							centerImage2, "scaleY", 1.0f, 1.2f, 1.0f);
					scaleYAnimator.setRepeatCount(4);
					ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
							centerImage2, "alpha", 1.0f, 0.0f);
					// setDuration gives each child 1000 ms, so after the 200 ms delay the five
					// scale pulses (one run plus four repeats) take 5 s before the 1 s fade.
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.play(scaleXAnimator).with(scaleYAnimator)
							.before(alphaAnimator);
					animatorSet.setDuration(1000);
					animatorSet.setStartDelay(200);
					animatorSet.start();
					alphaAnimator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (loopCount < 1) {
								loopCount++;
								animateCenterImages();
							} else {
								loopCount = 1;
								markRoundDone();
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
				}
			}
		});
		centerImage2.setImageResource(roseDrawables[roseIndex]);
		centerImage2.startAnimation(scaleAnimation);

	}

	/**
	 * Advances the floor crossfade one frame every 2 s; each step copies the incoming layer into
	 * layer 0 before loading the next frame into layer 1, so the restarted transition begins from
	 * what is already on screen.
	 */
	Runnable floorRunnable = new Runnable() {

		@Override
		public void run() {

			// With eight frames and floorTail 2 this fires at floorIndex 5: runs at 2, 3 and 4
			// load floor03 to floor05, then the run at 5 stops emitting roses and schedules the
			// last frame, the fade and markRoundDone.
			if (floorIndex == floorDrawables.length - floorTail - 1) {
				getParticleSystem().stopEmitting();

				handler.postDelayed(new Runnable() {

					@TargetApi(12)
					@Override
					public void run() {

						TransitionDrawable transitionDrawable = (TransitionDrawable) footImage
								.getDrawable();
						BitmapDrawable currentDrawable = (BitmapDrawable) transitionDrawable
								.findDrawableByLayerId(transitionDrawable
										.getId(1));
						transitionDrawable.setDrawableByLayerId(
								transitionDrawable.getId(0), currentDrawable);
						if (floorDrawables.length > floorIndex) {
							int nextDrawableId = floorDrawables[floorIndex];
							floorIndex++;
							transitionDrawable.setDrawableByLayerId(
									transitionDrawable.getId(1),
									getResources().getDrawable(nextDrawableId));
						}
						transitionDrawable.startTransition(2000);
					}
				}, 2000);

				handler.postDelayed(new Runnable() {

					@TargetApi(12)
					@Override
					public void run() {
						// At +4 s the floor fades out over 2 s; startFloorAnimation restores alpha
						// for the next rain.
						footImage.animate().alpha(0);

						footImage.animate().setDuration(2000);

					}
				}, 4000);

				// At +6 s, once the fade has ended, the round is marked done.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						markRoundDone();
					}
				}, 6000);
			} else {
				TransitionDrawable transitionDrawable = (TransitionDrawable) footImage
						.getDrawable();
				BitmapDrawable currentDrawable = (BitmapDrawable) transitionDrawable
						.findDrawableByLayerId(transitionDrawable.getId(1));
				transitionDrawable.setDrawableByLayerId(
						transitionDrawable.getId(0), currentDrawable);
				if (floorDrawables.length > floorIndex) {
					int nextDrawableId = floorDrawables[floorIndex];
					floorIndex++;
					transitionDrawable.setDrawableByLayerId(
							transitionDrawable.getId(1),
							getResources().getDrawable(nextDrawableId));
				}
				transitionDrawable.startTransition(2000);
				handler.postDelayed(floorRunnable, 2000);
			}
		}
	};
	int floorIndex = 0;
	/**
	 * Number of trailing floorDrawables entries left unshown; startRain sets it to 2.
	 */
	int floorTail = 2;

	private ParticleSystem getParticleSystem() {

		return particleSystem;
	}

	/**
	 * Loads the first two floor frames into a TransitionDrawable on footImage, starts roses
	 * falling from the top-right emitter, and after 4 s begins the crossfade that floorRunnable
	 * continues.
	 */
	@TargetApi(11)
	private void startFloorAnimation() {

		footImage.setAlpha(1.0f);
		floorIndex = 0;

		Drawable[] drawables = new Drawable[2];
		drawables[0] = getResources().getDrawable(floorDrawables[floorIndex++]);
		drawables[1] = getResources().getDrawable(floorDrawables[floorIndex++]);
		TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
		// Layer ids 0 and 1 are the handles floorRunnable uses to swap layers.
		transitionDrawable.setId(0, 0);
		transitionDrawable.setId(1, 1);
		footImage.setImageDrawable(transitionDrawable);

		// A new system each time, up to 120 roses living 11 s each, drawn inside roseview_bg.
		particleSystem = new ParticleSystem((Activity) context,
				120, R.drawable.rose, 11000L,
				R.id.roseview_bg);
		int startDegree = 180;
		int endDegree = 180;
		// Initial speed 0 to 0.15 along 180 degrees with acceleration along 90 degrees; in the
		// particle library's screen angles 180 points left and 90 down.
		particleSystem.setSpeedModuleAndAngleRange(0.0f, 0.15f, startDegree, endDegree);

		int speedDegree = 90;
		float accelerationFactor = 0.00007f;
		particleSystem.setRotationSpeed(120.0f).setAcceleration(accelerationFactor, speedDegree);

		particleSystem.setFadeOut(2000L);
		particleSystem.setScaleRange(0.6f, 1.0f);
		// Emits 8 particles per second until floorRunnable calls stopEmitting.
		particleSystem.emitWithGravity(findViewById(R.id.emiter_top_right), 80, 8);

		// The first crossfade (floor01 to floor02) starts at 4 s and floorRunnable first runs at 6
		// s.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				TransitionDrawable transitionDrawable = (TransitionDrawable) footImage
						.getDrawable();
				transitionDrawable.startTransition(2000);
				handler.postDelayed(floorRunnable, 2000);
			}
		}, 4000);

	}

	int fireworkCount = 0;
	private boolean released;

	/**
	 * Fires one volley: the three firework images take off 0, 400 and 800 ms apart, each toward
	 * its own screen-relative offset.
	 */
	private void launchFireworks(final int style) {

		// On a 1080 × 1920 screen the first rocket moves to x = −225, y = −1200 pixels.
		launchFirework(fireworkImage1, -0.20833333f
				* BaseApplication.screenWidth, -0.625f
				* BaseApplication.screenHeight, 1, style);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				launchFirework(fireworkImage2, -0.020833334f
						* BaseApplication.screenWidth, -0.5625f
						* BaseApplication.screenHeight, 2, style);
			}
		}, 400);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				launchFirework(fireworkImage3, 0.16666667f
						* BaseApplication.screenWidth, -0.625f
						* BaseApplication.screenHeight, 3, style);
			}
		}, 800);
	}

	int successIndex = 0;

	/**
	 * Steps successWordsImage every 200 ms with 100 ms crossfades using the same layer swap as
	 * floorRunnable; the image must already hold a TransitionDrawable with layer ids 0 and 1.
	 */
	Runnable successRunnable = new Runnable() {

		@Override
		public void run() {

			// At index 5 the sixth frame loads, then the image fades over 1.1 s after a 200 ms
			// delay and markRoundDone runs; index 6 ends the chain without reposting.
			if (successIndex == successDrawables.length - 2) {
				TransitionDrawable transitionDrawable = (TransitionDrawable) successWordsImage
						.getDrawable();
				BitmapDrawable currentDrawable = (BitmapDrawable) transitionDrawable
						.findDrawableByLayerId(transitionDrawable.getId(1));
				transitionDrawable.setDrawableByLayerId(
						transitionDrawable.getId(0), currentDrawable);

				int nextDrawableId = successDrawables[successIndex];
				successIndex++;
				transitionDrawable.setDrawableByLayerId(
						transitionDrawable.getId(1),
						getResources().getDrawable(nextDrawableId));
				transitionDrawable.startTransition(100);
				ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(
						successWordsImage, "alpha", 1, 0);
				fadeAnimator.setDuration(1100);
				fadeAnimator.setStartDelay(200);
				fadeAnimator.start();
				fadeAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						markRoundDone();
					}
				});
			} else if (successIndex == successDrawables.length - 1) {
				// 最后一帧已显示，不再继续
			} else {
				TransitionDrawable transitionDrawable = (TransitionDrawable) successWordsImage
						.getDrawable();
				BitmapDrawable currentDrawable = (BitmapDrawable) transitionDrawable
						.findDrawableByLayerId(transitionDrawable.getId(1));
				transitionDrawable.setDrawableByLayerId(
						transitionDrawable.getId(0), currentDrawable);

				int nextDrawableId = successDrawables[successIndex];
				successIndex++;
				transitionDrawable.setDrawableByLayerId(
						transitionDrawable.getId(1),
						getResources().getDrawable(nextDrawableId));
				transitionDrawable.startTransition(100);
				handler.postDelayed(successRunnable, 200);
			}
		}
	};

	/**
	 * Flies one firework image from its current translation to (xTo, yTo) in 1 s, then bursts
	 * particles at that spot, snaps the image back and, for the third image, counts the volley.
	 */
	@TargetApi(11)
	private void launchFirework(final View view, float xTo, float yTo,
			final int index, final int style) {
		// Kept so the image returns to the same start after the burst and the next volley launches
		// from there.
		final float x = view.getTranslationX();
		final float y = view.getTranslationY();
		float xFrom = view.getTranslationX();
		float yFrom = view.getTranslationY();
		ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view,
				"translationX", xFrom, xTo);
		xAnimator.setDuration(1000);
		xAnimator.start();
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view,
				"translationY", yFrom, yTo);
		yAnimator.setDuration(1000);
		// Deceleration slows the rise as it nears the top, where the burst happens.
		yAnimator.setInterpolator(new DecelerateInterpolator(1));
		yAnimator.start();

		yAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// After release, a flight still animating ends without a burst or further posts.
				if (released) {
					return;
				}
				int fireworkId = R.drawable.firework;
				switch (style) {
				case 2:
					fireworkId = R.drawable.userdomain_fireworks;
					break;
				}
				// Burst of 100 particles living 1 s, drawn inside R.id.main, scaled 0.7 to 1.3 and
				// fading in their last 500 ms.
				ParticleSystem explode = new ParticleSystem(
						(Activity) context, 100, fireworkId, 1000L,
						R.id.main);
				explode.setScaleRange(0.7f, 1.3f);
				explode.setSpeedRange(0.12f, 0.2f);
				explode.setRotationSpeedRange(90.0f, 180.0f);
				explode.setFadeOut(500L, new AccelerateInterpolator());
				explode.oneShot(view, 100);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						view.setTranslationX(x);
						view.setTranslationY(y);
					}
				}, 200);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Only the third image, launched last, counts volleys: counts 1 and 2
						// relaunch, the third resets the count and marks the round done, so three
						// volleys of three rockets play.
						if (index == 3) {
							fireworkCount++;
							if (fireworkCount < 3) {
								launchFireworks(style);
							} else {
								fireworkCount = 0;
								markRoundDone();
							}
						}
					}
				}, 1000);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	/**
	 * This clears the callbacks posted through handler, including those from launchFirework.
	 */
	public void release() {

		// Checked in launchFirework's end listener, since running ObjectAnimators are not handler
		// callbacks and would otherwise still spawn bursts.
		released = true;

		if (getParticleSystem() != null) {
			getParticleSystem().cancel();
		}

		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		if (floorRunnable != null)
			floorRunnable = null;
		if (successRunnable != null)
			successRunnable = null;
	}
}
