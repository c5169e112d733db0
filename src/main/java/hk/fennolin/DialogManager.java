/*
 * Runs the app's startup sequence of one-time dialogs (terms of use, push opt-in, recovery of past
 * purchases), then a version check, and finally tells the host it may load the ad page. Answers
 * are kept in the "setting" shared preferences, so on each launch init picks the first unanswered
 * step and skips the answered ones. Each step ends by posting a delayed message to the handler,
 * which opens the next dialog. The version check fetches JSON through a DataLoadingTask that calls
 * back into onFinished. The host must call init after construction and onDestory when it goes
 * away, so queued steps and the push service stop with it.
 */
package hk.fennolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import hk.fennolin.gcmserver.GCMService;

import java.io.Serializable;

import nmg.model.UpdateBody;
import nmg.model.UpdateData;
import nmg.util.DataCleanManager;
import nmg.util.DataLoadingTask;
import nmg.util.IJsonAdapter;
import nmg.util.Logger;
import nmg.util.NMGConfigHelper;
import nmg.util.NMGDataParser;
import nmg.util.NMGFileHelper;
import nmg.util.NMGPublicData;

public class DialogManager implements IJsonAdapter {
	public static final String TAG = "DialogManager";

	private Activity activity;
	private DataLoadingTask versionUpdateTask;
	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; a non-forced update prompt is
	 * held back for this long after the last one was shown.
	 */
	private final long UPDATE_TIME_END = 24 * 60 * 60 * 1000;
	/**
	 * Delay in milliseconds before each queued step runs, so one dialog is gone before the next
	 * appears.
	 */
	private final int DELAYED = 1200;

	private boolean is_show_push;
	private boolean is_to_push;
	private boolean is_show_recoverbuy;
	private boolean is_to_recoverbuy;

	private static final int TO_OPEN_TERMS = 10001;
	private static final int TO_FIRST_APP = 10002;
	private static final int TO_VERSIONS_UPDATE = 10003;
	private static final int TO_PUSH = 10004;
	private static final int TO_SHOW_AD = 10005;
	private static final int TO_RECOVERBUY = 10006;
	private OnADLoadListener onADLoadListener;
	/**
	 * Becomes true only when the flow reaches the ad step; the host can poll it through isIs_init.
	 */
	private boolean is_init = false;

	public static final String OPEN_TERMS = "OPEN_TERMS";
	public static final String FIRST_APP = "FIRST_APP";
	public static final String VERSIONS_UPDATE = "VERSIONS_UPDATE";
	public static final String PUSH = "PUSH";
	public static final String SHOW_AD = "SHOW_AD";
	public static final String SHOW_PUSH = "SHOW_PUSH";
	public static final String RECOVERBUY = "RECOVERBUY";
	public static final String SHOW_RECOVERBUY = "SHOW_RECOVERBUY";
	private boolean is_to_versions_update;
	private boolean is_to_open_terms;
	private boolean is_first_app;

	/**
	 * Created without a looper argument, so messages run on the thread that constructs this
	 * DialogManager; each case runs the step named by its message code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_OPEN_TERMS:
				openTermsDialog();
				break;
			case TO_VERSIONS_UPDATE:
				versionUpdate();
				break;
			case TO_PUSH:
				showPushDialog();

				break;

			case TO_RECOVERBUY:
				showRecoverBuyDialog();

				break;
			// Final step: mark the flow done and, if a listener is set, tell the host to load the
			// ad.
			case TO_SHOW_AD:
				is_init = true;

				if (onADLoadListener != null) {
					onADLoadListener.onAdLoad();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Saved answers are read once here; init acts on these values, so answers the dialogs save
	 * later are seen only by a new DialogManager.
	 */
	public DialogManager(Activity activity) {
		this.activity = activity;
		is_to_open_terms = (Boolean) NMGConfigHelper.getSharePref(activity,
				"setting", OPEN_TERMS, 4);
		is_first_app = (Boolean) NMGConfigHelper.getSharePref(activity,
				"setting", FIRST_APP, 4);
		is_show_push = (Boolean) NMGConfigHelper.getSharePref(activity,
				"setting", SHOW_PUSH, 4);
		is_to_push = (Boolean) NMGConfigHelper.getSharePref(activity,
				"setting", PUSH, 4);
		is_show_recoverbuy = (Boolean) NMGConfigHelper.getSharePref(activity,
				"setting", SHOW_RECOVERBUY, 4);
	}

	public OnADLoadListener getOnADLoadListener() {
		return onADLoadListener;
	}

	public void setOnADLoadListener(OnADLoadListener onADLoadListener) {
		this.onADLoadListener = onADLoadListener;
	}

	/**
	 * checkFirstAppStart runs before any step is chosen, so a first launch wipes stored files
	 * before the dialogs begin.
	 */
	public void init() {

		is_first_app = checkFirstAppStart();

		// An answered recover-buy question means the earlier dialogs were answered too, so go
		// straight to the version check, starting the push service again if push was accepted.
		if (is_show_recoverbuy) {

			if (is_to_push) {
				startGCM();
			}

			versionUpdate();
		} else {
			// 没显示过,判断是否同意条款

			if (is_to_open_terms) {
				// Terms accepted: ask about push if that is still unanswered, otherwise ask about
				// recovering purchases.
				if (is_show_push) {
					if (is_show_recoverbuy) {
					} else {
						handlerToRecoverBuy();
					}
				} else {
					handlerToPush();
				}
			} else {
				handlerToOpenTerms();
			}
		}

	}

	public boolean isIs_init() {
		return is_init;
	}

	public void setIs_init(boolean is_init) {
		this.is_init = is_init;
	}

	/**
	 * 检查版本更新
	 */
	private void versionUpdate() {

		// A "1" stored under the current app version key means a forced update was seen before;
		// the dialog is rebuilt from the saved JSON with no network call.
		String force_update = (String) NMGConfigHelper.getSharePref(activity,
				"setting", NMGPublicData.mAppVersion, 1);
		if (force_update != null && force_update.equals("1")) {

			String jsonString = (String) NMGConfigHelper.getSharePref(activity,
					"setting", "update_json_text", 1);

			UpdateBody updateBody = NMGDataParser.getBody(jsonString,
					UpdateBody.class);
			UpdateData updateData = updateBody.data;
			long currentTime = System.currentTimeMillis();
			showUpdateDialog(force_update, updateData.message, updateData.url,
					currentTime);
		} else {

			// The fetched result comes back through onFinished, because this object is passed as
			// the task's adapter.
			versionUpdateTask = new DataLoadingTask(this, UpdateBody.class,
					activity);
			// The URL is filled with OS version, model, app version and the fixed segment all, in
			// that order.
			versionUpdateTask.execute(
					String.format(
							"https://api.publisher.example/2013/osreader3//version.php/Android:%s:%s/%s/%s",
							NMGPublicData.mOSVersion, NMGPublicData.mModel,
							NMGPublicData.mAppVersion, "all"), null, null);
		}

	}

	/**
	 * 处理版本更新
	 * 
	 * @param datas
	 */
	private void checkAppUpdate(Serializable datas) {
		UpdateBody body = (UpdateBody) datas;
		UpdateData update = body.data;
		final String version = update.version;
		final String force_update = update.force_update;
		final String message = update.message;
		final String url = update.url;

		// A reply with all four fields null means there is no update, so move on to the ad.
		if (version == null && force_update == null && message == null
				&& url == null) {
			handlerToShowAD();
			return;
		}

		// Record the forced update under the current app version so later launches show it without
		// fetching, as versionUpdate checks.
		if (force_update != null && force_update.equals("1")) {
			NMGConfigHelper.setSharePref(activity, "setting",
					NMGPublicData.mAppVersion, "1");
		}
		long currentTime = System.currentTimeMillis();
		long update_time = (Long) NMGConfigHelper.getSharePref(activity,
				"setting", "update_app_time", 3);

		if (force_update != null && force_update.equals("1")) {
			showUpdateDialog(force_update, message, url, currentTime);
		} else {
			// A non-forced prompt is skipped if one was shown less than a day ago. Shown at T, now
			// T + 3,600,000 gives 3,600,000 < 86,400,000, so the ad step follows; at T +
			// 90,000,000 the dialog shows again. A negative stored time always shows it.
			if (currentTime - update_time < UPDATE_TIME_END && update_time >= 0) {
				handlerToShowAD();
			} else {
				showUpdateDialog(force_update, message, url, currentTime);
			}

		}

	}

	/**
	 * Saves currentTime as update_app_time first, so the one-day window restarts whenever this
	 * dialog appears. The back key can't dismiss it; with a forced update both buttons close the
	 * activity, otherwise both move on to the ad step.
	 */
	private void showUpdateDialog(final String force_update,
			final String message, final String url, long currentTime) {
		NMGConfigHelper.setSharePref(activity, "setting", "update_app_time",
				currentTime);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null or empty url skips the browser launch but the force rule still
						// applies.
						if (!TextUtils.isEmpty(url)) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							activity.startActivity(intent);
						}
						if ("1".equals(force_update)) {
							activity.finish();
						} else {
							handlerToShowAD();
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if ("1".equals(force_update)) {
							activity.finish();
						} else {
							handlerToShowAD();
						}
					}
				});
		builder.show();

	}

	/**
	 * 检查第一次开始应用
	 */
	private boolean checkFirstAppStart() {
		// Runs only while the FIRST_APP flag is unset. It wipes the os_reader folder under
		// NMGPublicData.SDCARD and the application data, then sets the flag so this happens once.
		// Returns true only on that launch.
		if (!is_first_app) {
			String sdDir = NMGPublicData.SDCARD;
			NMGFileHelper.deleteFiles(sdDir + "/"
					+ "os_reader", true);
			NMGConfigHelper.setSharePref(activity, "setting", FIRST_APP, true);

			DataCleanManager.cleanApplicationData(activity);
			return true;
		}
		return false;
	}

	/**
	 * 打开条款菜单
	 */
	public void openTermsDialog() {

		final Dialog dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(activity, R.layout.first_terms, null);
		initDialogViewOnListener(dialog, view);
		dialog.setContentView(view);

		WindowManager wManager = activity.getWindowManager();
		Display display = wManager.getDefaultDisplay();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Window at 70% opacity, sized from the display; a 720 × 1280 screen gives height 896 and
		// width 648.
		lp.alpha = 0.7f;
		lp.height = (int) (display.getHeight() * 0.7);
		lp.width = (int) (display.getWidth() * 0.9);
		dialogWindow.setAttributes(lp);
		// The back key can't close it; the only ways out are the two buttons wired in
		// initDialogViewOnListener.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 初始化条款view
	 */
	private void initDialogViewOnListener(final Dialog dialog, View view) {
		final CheckBox chk_agree_clause = (CheckBox) view
				.findViewById(R.id.chk_agree_clause);
		Button confirm_button = (Button) view.findViewById(R.id.confirm_button);
		Button cancel_button = (Button) view.findViewById(R.id.cancel_button);

		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm does nothing until the box is checked; then the agreement is saved and
				// the push step is queued.
				if (chk_agree_clause.isChecked()) {

					NMGConfigHelper.setSharePref(activity, "setting",
							OPEN_TERMS, true);
					dialog.dismiss();

					handlerToPush();

				}
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining closes the activity and saves nothing, so the terms appear again next
				// launch.
				dialog.dismiss();
				activity.finish();
			}
		});

	}

	/**
	 * 打开推送对话框
	 */
	private void showPushDialog() {
		// Both buttons set SHOW_PUSH, so the question is asked once; PUSH holds the answer, which
		// GCMIntentService reads when it starts.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("是否接收推送");
		builder.setCancelable(false);
		builder.setPositiveButton("接收",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.i(TAG, "接收推送");
						NMGConfigHelper.setSharePref(activity, "setting",
								SHOW_PUSH, true);
						NMGConfigHelper.setSharePref(activity, "setting",
								PUSH, true);
						dialog.dismiss();

						// Accept also starts the push service; with either answer the recover-buy
						// step comes next.
						handlerToRecoverBuy();
						startGCM();
					}
				});
		builder.setNegativeButton("不,謝謝",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.i(TAG, "不接收推送");
						NMGConfigHelper.setSharePref(activity, "setting",
								SHOW_PUSH, true);
						NMGConfigHelper.setSharePref(activity, "setting",
								PUSH, false);
						dialog.dismiss();

						handlerToRecoverBuy();

					}
				});
		builder.show();
	}

	/**
	 * Kept so onDestory can stop the service this instance started.
	 */
	private Intent appGCMIntent;

	public void onDestory() {
		// Drops queued steps so no dialog opens for an activity that is going away.
		handler.removeCallbacksAndMessages(null);
		if (appGCMIntent != null) {
			activity.stopService(appGCMIntent);
		}
	}

	/**
	 * 启动GCM
	 */
	public void startGCM() {
		appGCMIntent = new Intent(activity, GCMService.class);
		activity.startService(appGCMIntent);
	}

	/**
	 * 打开恢复已购项目对话框
	 */
	private void showRecoverBuyDialog() {
		// Either answer sets SHOW_RECOVERBUY, after which init goes straight to the version check;
		// both answers queue that check.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage("是否復原已購項目");
		builder.setPositiveButton("復原",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.i(TAG, "复原已购项目");
						NMGConfigHelper.setSharePref(activity, "setting",
								SHOW_RECOVERBUY, true);
						NMGConfigHelper.setSharePref(activity, "setting",
								RECOVERBUY, true);
						dialog.dismiss();
						handlerToVersionsUpdate();

						// Recover also opens MemberCenterActivity with the bought-record address
						// as its url extra, while the queued version check still runs after the
						// delay.
						Intent intent = new Intent(activity,
								MemberCenterActivity.class);
						intent.putExtra("url",
								"http://mapi.magazine.example/mapi/emag/index.php?action=boughtrecord&device_id=%s&device_session=%s&user_token=%s");
						activity.startActivity(intent);
					}
				});
		builder.setNegativeButton("不,謝謝",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.i(TAG, "不复原已购项目");
						NMGConfigHelper.setSharePref(activity, "setting",
								SHOW_RECOVERBUY, true);
						NMGConfigHelper.setSharePref(activity, "setting",
								RECOVERBUY, false);
						dialog.dismiss();
						handlerToVersionsUpdate();

					}
				});
		builder.show();
	}

	/**
	 * 打开条款菜单
	 */
	public void handlerToOpenTerms() {
		// Every handlerTo method posts its code after DELAYED (1200 ms); calling one twice queues
		// that step twice.
		handler.sendEmptyMessageDelayed(TO_OPEN_TERMS, DELAYED);
	}

	/**
	 * 加载广告页
	 */
	public void handlerToShowAD() {
		handler.sendEmptyMessageDelayed(TO_SHOW_AD, DELAYED);
	}

	/**
	 * 打开恢复已购项目对话框
	 */
	public void handlerToRecoverBuy() {
		handler.sendEmptyMessageDelayed(TO_RECOVERBUY, DELAYED);
	}

	/**
	 * 处理版本更新
	 */
	public void handlerToVersionsUpdate() {
		handler.sendEmptyMessageDelayed(TO_VERSIONS_UPDATE, DELAYED);
	}

	public void handlerToPush() {
		handler.sendEmptyMessageDelayed(TO_PUSH, DELAYED);
	}

	@Override
	public void onFinished(AsyncTask<?, ?, ?> source, Serializable datas) {
		if (datas == null) {
			handlerToShowAD();
			return;
		}
		if (datas instanceof UpdateBody) {
			checkAppUpdate(datas);
		} else {
			handlerToShowAD();
		}

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onCancelled() {

	}

	/**
	 * Implemented by the host to load the ad once the flow ends; it is called on the handler's
	 * thread.
	 */
	public interface OnADLoadListener {
		void onAdLoad();
	}

}
