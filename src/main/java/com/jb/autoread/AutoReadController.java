/*
 * Runs auto-read as a process-wide singleton that counts progress from 0 to 100 on a
 * java.util.Timer thread. Each tick posts a message to a Handler. The Handler forwards the message
 * to the AutoReadListener and the AutoReadBar on the Handler's own thread. start or resume creates
 * a fresh Timer and ReadTask; pause and stop cancel them. The state field records whether reading
 * is idle, running or paused. Speed (its sign gives direction) and bar position are persisted
 * through LocalSettings.
 */
package com.jb.autoread;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norrobex.prefs.LocalSettings;
import com.jb.autoread.AutoReadBar.Gravity;

import java.util.Timer;
import java.util.TimerTask;

public class AutoReadController {

	private AutoReadListener listener;
	private AutoReadBar readBar;
	private ReadTask readTask;
	/**
	 * 所有状态变化操作将从此方开始
	 */
	public State state = State.NATURE;
	private Timer timer = null;
	/**
	 * The timer period is the absolute speed times 10 ms. The default of 36 gives a tick every 360
	 * ms, so one 0..100 cycle of 101 ticks takes about 36 s.
	 */
	private int defaultSpeed = 36;
	private int maxSpeed = 120;
	private int minSpeed = -120;
	private int period = defaultSpeed * 10;
	private static AutoReadController instance = null;

	private AutoReadController() {
	}

	/**
	 * Lazily created, so the Handler below binds to the Looper of whichever thread first calls
	 * this.
	 */
	public static AutoReadController getInstance() {
		if (instance == null) {
			instance = new AutoReadController();
		}
		return instance;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The control codes are negative literals, so they never clash with progress values
			// 0..100. arg2 is 0 for a fresh start and 1 for a resume.
			if (listener != null && (msg.arg1 == 0XFFFFD8F0 || msg.what == 0XFFFFD8F0)) {
				listener.onAutoReadStart(msg.arg2 == 0);
			}
			if (listener != null && msg.what == 0XFFFFD8EF) {
				listener.onLightChanged();
			}
			if (listener != null && msg.what == 0XFFFFD8EE) {
				listener.onLightRestored();
			}
			if (readBar != null && msg.what == 0XFFFFD8ED) {
				readBar.setVisibility(View.GONE);
			}
			if (readBar != null && msg.what == 0XFFFFD8EB) {
				readBar.setVisibility(View.VISIBLE);
			}
			if (readBar != null && msg.what == 0XFFFFD8EC) {
				readBar.showPauseIcon();
			}
			if (msg.what == 0XFFFFD8EC && listener != null) {
				listener.onAutoReadPause();
			}
			// The start message leaves what at 0, so while AUTO it also reports progress 0.
			if (listener != null && state == State.AUTO && msg.what >= 0) {
				updateProgress(msg.what);
				listener.onAutoReadProgress(msg.what);
			}
			// 100 is the last value of a cycle, so the tick callback fires once per completed
			// cycle.
			if (msg.what == 100 && listener != null) {
				listener.onAutoReadTick();
			}
		};
	};
	
	/**
	 * Shared between the timer thread, which advances these fields, and the callers of start,
	 * resume and resetProgress.
	 */
	private int progress = 0;
	private boolean cycleComplete = false;

	/**
	 * Clearing cycleComplete makes the idle ReadTask begin a new cycle from 0 on its next tick.
	 */
	public void resetProgress() {
		if (cycleComplete) {
			cycleComplete = false;
		}
		progress = 0;
	}

	public void start(AutoReadListener listener) {
		period = getSpeed() * 10;
		startTimer(listener, period, 0, false);
	}

	/**
	 * Does nothing unless paused. It restarts at the saved progress and re-reads the speed, so a
	 * speed change made while paused takes effect.
	 */
	public void resume(AutoReadListener listener) {
		if (state == State.PAUSE) {
			period = getSpeed() * 10;
			startTimer(listener, period, progress, true);
		}
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so both are replaced on every
	 * start. A null listener keeps the previously registered one.
	 */
	private void startTimer(AutoReadListener listener, int p, int pg, boolean resume) {
		if (readTask != null) {
			readTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		if (listener != null) {
			this.listener = listener;
		}
		state = State.AUTO;
		progress = pg;
		cycleComplete = false;
		readTask = new ReadTask();
		Message m = new Message();
		m.arg1 = 0XFFFFD8F0;
		m.arg2 = resume ? 1 : 0;
		handler.sendMessage(m);
		if (readBar != null) {
			readBar.setGravity(getGravity());
		}
		refreshVisibility();
		// A zero delay makes the first tick send the starting progress at once.
		timer.schedule(readTask, 0, p);
	}

	public void stop() {
		if (readTask != null) {
			readTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		// The light-restored callback goes out only when leaving AUTO or PAUSE. The hide message
		// is always sent.
		if (state != State.NATURE) {
			handler.sendEmptyMessage(0XFFFFD8EE); // 暂停
		}

		state = State.NATURE;
		handler.sendEmptyMessage(0XFFFFD8ED); // hide
	}

	/**
	 * The state changes and the pause messages go out only if a task was ever created. A later
	 * resume continues from the current progress.
	 */
	public void pause() {
		if (readTask != null) {
			state = State.PAUSE;
			readTask.cancel();
			handler.sendEmptyMessage(0XFFFFD8EF); // 停止
			handler.sendEmptyMessage(0XFFFFD8EC); // 停止按钮
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	public boolean isAutoReading() {
		return state == State.AUTO;
	}

	public boolean isPaused() {
		return state == State.PAUSE;
	}

	private void saveSpeed(int s) {
		LocalSettings.getInstance().putInt("loacl_autoread_setting", s);
	}

	private int loadSpeed() {
		return LocalSettings.getInstance().getInt("loacl_autoread_setting", defaultSpeed);
	}

	public int getSpeed() {
		return Math.abs(loadSpeed());
	}

	private void updateProgress(int progress) {
		if (readBar != null) {
			readBar.setProgress(progress);
		}
	}

	private class ReadTask extends TimerTask {

		private int pauseCount = 0;

		@Override
		public void run() {
			// While cycling, each tick sends the current value and then advances it, wrapping 100
			// to 0. After a cycle it only counts idle ticks until resetProgress or a restart.
			if (!cycleComplete) {
				pauseCount = 0;
				handler.sendEmptyMessage(progress);
				if (progress == 100) {// 一循环完毕
					progress = 0;
					cycleComplete = true;
				} else {
					progress++;
				}
			} else {
				pauseCount++;
				// 2000 idle ticks at the default 360 ms period is about 12 minutes.
				if (pauseCount > 2000) {// 循环结束后长时间空闲，自动暂停
					pause();
				}
			}
		}
	}

	/**
	 * A null argument is ignored. Use release to drop the bar.
	 */
	public void setReadBar(AutoReadBar readBar) {
		if (readBar != null) {
			this.readBar = readBar;
		}
	}

	// 翻转速度值的正负，并刷新读条的显示和隐藏
	public void speedUp() {
		int ls = loadSpeed();
		// For example, 36 becomes -36 and -36 becomes 36. A negative speed hides the bar through
		// refreshVisibility.
		saveSpeed(ls > 0 ? ls - ls * 2 : Math.abs(ls));
		refreshVisibility();
	}

	public void refreshVisibility() {
		if (isForward() && state != State.NATURE) {
			handler.sendEmptyMessage(0XFFFFD8EB); // show
		} else {
			handler.sendEmptyMessage(0XFFFFD8ED); // hide
		}
	}

	public boolean isForward() {
		return loadSpeed() > 0;
	}

	public void forward() {
		// 加速
		adjustSpeed(true);
	}

	public void backward() {
		// 减速
		adjustSpeed(false);
	}

	/**
	 * 调节速度值，超出范围时不保存
	 */
	private void adjustSpeed(boolean speedUp) {
		int s = loadSpeed();
		// forward grows the magnitude in either sign (36 to 37, -36 to -37). backward shrinks it
		// but stops at 1 or -1. The sign never changes here.
		if ((speedUp && s > 0) || (!speedUp && s < -1)) {
			s++;
		} else if ((speedUp && s < 0) || (!speedUp && s > 1)) {
			s--;
		}
		// For example, forward at 120 computes 121, which fails this check, so the stored speed
		// stays 120.
		if (s <= maxSpeed && s >= minSpeed) {
			saveSpeed(s);
		} else if (s != 0 && s <= maxSpeed && s >= minSpeed) {
			saveSpeed(defaultSpeed);
		}
	}

	public Gravity getGravity() {
		int value = LocalSettings.getInstance().getInt("loacl_autoread_setting_direction", 8);// 默认显示位置为bottom_center
		return intToGravity(value);
	}

	public void setGravity(final Gravity gravity) {
		LocalSettings.getInstance().putInt("loacl_autoread_setting_direction", gravityToInt(gravity));
		// Posted so the bar is updated on the Handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (readBar != null) {
					readBar.setGravity(getGravity());
				}
			}
		});
	}

	private int gravityToInt(Gravity gravity) {
		// A null or unmatched gravity falls back to 8, bottom_center.
		int tmp = 8;
		if (gravity == Gravity.top_left) {
			tmp = 1;
		} else if (gravity == Gravity.top_center) {
			tmp = 2;
		} else if (gravity == Gravity.top_right) {
			tmp = 3;
		} else if (gravity == Gravity.center_left) {
			tmp = 4;
		} else if (gravity == Gravity.center_center) {
			tmp = 5;
		} else if (gravity == Gravity.center_right) {
			tmp = 6;
		} else if (gravity == Gravity.bottom_left) {
			tmp = 7;
		} else if (gravity == Gravity.bottom_center) {
			tmp = 8;
		} else if (gravity == Gravity.bottom_right) {
			tmp = 9;
		}

		return tmp;
	}

	private Gravity intToGravity(int g) {
		// Any stored value outside 1..9 reads back as bottom_center.
		Gravity tmp = Gravity.bottom_center;
		if (g == 1) {
			tmp = Gravity.top_left;
		} else if (g == 2) {
			tmp = Gravity.top_center;
		} else if (g == 3) {
			tmp = Gravity.top_right;
		} else if (g == 4) {
			tmp = Gravity.center_left;
		} else if (g == 5) {
			tmp = Gravity.center_center;
		} else if (g == 6) {
			tmp = Gravity.center_right;
		} else if (g == 7) {
			tmp = Gravity.bottom_left;
		} else if (g == 8) {
			tmp = Gravity.bottom_center;
		} else if (g == 9) {
			tmp = Gravity.bottom_right;
		}
		return tmp;
	}

	public void release() {
		stop();
		readBar = null;
	}

	/**
	 * NATURE is idle, AUTO is ticking and PAUSE is stopped but resumable.
	 */
	public static enum State {
		NATURE, AUTO, PAUSE, WAITING
	}
}
