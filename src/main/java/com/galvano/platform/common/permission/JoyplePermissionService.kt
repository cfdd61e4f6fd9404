/*
 * Runs Android runtime permission requests and the screens around them: a system permission
 * prompt, an explanatory PermissionActivity, a snackbar hint, and the app-details or exact-alarm
 * settings screens, each launched through JoypleProxyActivity. A request enters _requestPermission
 * under its request code; the prompt's result comes back through onRequestPermissionsResult, which
 * either finishes or moves on to the detail view or the settings screen. _permissionFlag blocks a
 * second PermissionActivity while one is open, and _preShowDetailView and _settingRequestCode
 * carry context from one step to the next. sendPermissionCallback reports every outcome, mapping
 * each status to success or error.
 */
package com.galvano.platform.common.permission

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.permission.JoyplePermissionException.JoyplePermissionExceptionType
import com.galvano.platform.common.permission.snackbar.Snackbar
import com.galvano.platform.common.permission.snackbar.SnackbarManager
import com.galvano.platform.common.permission.snackbar.enums.SnackbarType
import com.galvano.platform.common.permission.snackbar.listeners.ActionClickListener
import com.galvano.platform.common.permission.snackbar.listeners.EventListener
import com.galvano.platform.common.permission.ui.PermissionActivity
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil

class JoyplePermissionService {
	/**
	 * Holds the value from the most recent requestPermission call; onRequestPermissionsResult
	 * reads it when building the detail-view bundle, so a newer request overwrites it for any
	 * request still pending.
	 */
	private var _enableChoiceStr = false
	/**
	 * When true, a denial that has a description, or a click on the snackbar action, opens
	 * PermissionActivity; when false, the denial is reported at once and the click reports
	 * SNACKBAR_DETAIL.
	 */
	var autoOpenPermissionView = true
	/**
	 * Set under _lock just before PermissionActivity is launched and cleared first thing in its
	 * result callback; while it is true, any further launch returns without sending a callback.
	 */
	internal var _permissionFlag = false
	private val _lock = Any()
	/**
	 * Only the public showDetailPermissionView sets this to true; onRequestPermissionsResult then
	 * sends a following denial to app settings instead of the detail view, and clears it on every
	 * path after the granted check.
	 */
	private var _preShowDetailView = false
	/**
	 * Pending requests keyed by their requestCode, each carrying the caller's callback; an entry
	 * is looked up when a prompt, detail view or settings screen returns, and removed once a final
	 * status is sent.
	 */
	internal var _requestPermission: MutableMap<Int, RequestPermission> = HashMap()
	/**
	 * Set by the snackbar action click so that the dismissal that follows does not also report
	 * SNACKBAR_DISMISSED; onDismissed consumes and resets it.
	 */
	private var _snackBarDetailClick = false
	/**
	 * Request code whose entry the app-settings result should resolve; stays -1 until a settings
	 * path sets it.
	 */
	private var _settingRequestCode = -1

	/**
	 * Returns true only when the permission is declared by the app, has a description and is not
	 * yet granted; each failing check sends exactly one callback and returns false, so the caller
	 * must stop without showing the snackbar.
	 */
	private fun checkPermissionSnack(activity: Activity, permission: RuntimePermission, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit): Boolean {
		if(!DeviceUtilsManager.isExistPermission(activity, permission.permissionName)) {
			JoypleLogger.d("$TAG ${permission.permissionName} ${JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST.errorMessage}")
			permission.status = PermissionStatus.PERMISSION_NOT_EXIST
			sendPermissionCallback(PermissionStatus.PERMISSION_NOT_EXIST, JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST, permission.simplePermissionName, permissionCallback)
			return false
		}

		if(!PermissionUtils.existDescription(permission.permission)) {
			JoypleLogger.d("$TAG ${permission.permissionName} ${JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC.errorMessage}")
			sendPermissionCallback(PermissionStatus.SNACKBAR_NOT_OPEN, JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC, permission.simplePermissionName, permissionCallback)
			return false
		}

		if(isPermissionGranted(activity, permission.permissionName)) {
			JoypleLogger.d("$TAG ${permission.permissionName} ${JoyplePermissionException.JoyplePermissionExceptionType.SNACKBAR_ALREADY_PERMISSION.errorMessage}")
			sendPermissionCallback(PermissionStatus.SNACKBAR_NOT_OPEN, JoyplePermissionException.JoyplePermissionExceptionType.SNACKBAR_ALREADY_PERMISSION, permission.simplePermissionName, permissionCallback)
			return false
		}

		return true
	}

	/**
	 * Returns false after reporting when no prompt is needed: NOT_OPEND as an error for an
	 * undeclared permission, or USER_ALLOWED as a success for one that is already allowed.
	 */
	private fun checkRequestPermission(permission: RuntimePermission, requestPermission: RequestPermission, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit): Boolean {
		if(!requestPermission.isExist) {
			sendPermissionCallback(PermissionStatus.NOT_OPEND, JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST, permission.simplePermissionName, permissionCallback)
			return false
		}

		if(requestPermission.isAllowed) {
			sendPermissionCallback(PermissionStatus.USER_ALLOWED, null, permission.simplePermissionName, permissionCallback)
			return false
		}

		return true
	}

	// Keeps only the part after the last dot, e.g. "android.permission.CAMERA" -> "CAMERA"
	private fun getPermissionName(fullPermission: String?): String {
		// A null input gives "", and a string with no dot is returned whole, because lastIndexOf
		// gives -1 and the substring then starts at 0.
		return if(fullPermission != null) {
			fullPermission.substring(fullPermission.lastIndexOf(".") + 1, fullPermission.length)
		} else ""
	}

	/**
	 * Ties the snackbar to the callback: a plain dismissal reports SNACKBAR_DISMISSED, and a click
	 * on the action either reports SNACKBAR_DETAIL or opens PermissionActivity, depending on
	 * autoOpenPermissionView.
	 */
	private fun setSnackListener(activity: Activity, snackbar: Snackbar, runtimePermission: RuntimePermission, enableChoiceStr: Boolean, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		snackbar.eventListener(object : EventListener {
			override fun onShow(snackbar: Snackbar) {}
			override fun onShown(snackbar: Snackbar) {}
			override fun onDismiss(snackbar: Snackbar) {}
			// A click on the action also dismisses the snackbar, and the flag stops that dismissal
			// from sending a second status.
			override fun onDismissed(snackbar: Snackbar) {
				if(_snackBarDetailClick) {
					_snackBarDetailClick = false
					return
				}
				sendPermissionCallback(PermissionStatus.SNACKBAR_DISMISSED, null, runtimePermission.simplePermissionName, permissionCallback)
			}
		})
		snackbar.actionListener(object : ActionClickListener {
			override fun onActionClicked(snackbar: Snackbar) {
				JoypleLogger.v(TAG, "Snackbar autoOpenPermissionView $autoOpenPermissionView")
				_snackBarDetailClick = true
				if(!autoOpenPermissionView) {
					sendPermissionCallback(PermissionStatus.SNACKBAR_DETAIL, null, runtimePermission.simplePermissionName, permissionCallback)
					return
				}

				// The entry is registered before the flag check so that the result callback can
				// find it by the request code placed in the bundle.
				val requestPermission = RequestPermission(activity, runtimePermission, permissionCallback)
				_requestPermission[requestPermission.requestCode] = requestPermission
				val bundle = Bundle()
				bundle.putInt(PERMISSION_REQUEST_KEY, requestPermission.requestCode)
				bundle.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, enableChoiceStr)
				bundle.putString(PERMISSIONS_NAME_KEY, requestPermission.requestPermissionWithStr)
				// If another PermissionActivity is already open, this click ends here with no
				// callback.
				synchronized(_lock) {
					if(_permissionFlag) {
						return
					}
					_permissionFlag = true
				}

				try {
					val intent = Intent(activity, PermissionActivity::class.java)
					intent.putExtras(bundle)

					JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
						override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
							// The flag is cleared before the extras are parsed, so a result with
							// no extras still allows later launches.
							_permissionFlag = false
							val extras = intent?.extras
							if(extras != null) {
								// A missing key reads as -1; a code not in the map sends nothing.
								val requestCode = extras.getInt(PERMISSION_REQUEST_KEY, -1)
								if(_requestPermission.containsKey(requestCode)) {
									val requestPermission = _requestPermission[requestCode]
									if(requestPermission != null) {
										sendPermissionCallback(PermissionStatus.DETAIL_VIEW_CLOSE, null, requestPermission.requestPermission.simplePermissionName, permissionCallback)
									}
								}
							}
						}
					})
				} catch(e: ClassNotFoundException) {
					e.printStackTrace()
				}
			}
		})
	}

	/**
	 * isRequestPermission tells whether the view follows a denied prompt (true, so denial handling
	 * applies) or was opened by the caller beforehand (false, so closing reports
	 * DETAIL_VIEW_CLOSE); only the first bundle is used.
	 */
	private fun showDetailPermissionView(activity: Activity, isRequestPermission: Boolean, vararg bundles: Bundle) {
		synchronized(_lock) {
			if(_permissionFlag) {
				return
			}
			_permissionFlag = true
		}

		try {
			val intent = Intent(activity, PermissionActivity::class.java)
			if(bundles.isNotEmpty()) {
				intent.putExtras(bundles[0])
			}

			JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
				override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
					_permissionFlag = false

					val extras = intent?.extras
					if(extras != null) {
						val requestCode = extras.getInt(PERMISSION_REQUEST_KEY, -1)

						if(_requestPermission.containsKey(requestCode)) {
							val requestPermission = _requestPermission[requestCode]
							if(requestPermission != null) {
								// The entry is removed before the outcome is chosen, so this
								// result is the last one for that request code.
								_requestPermission.remove(requestCode)
								val permissionCallback = requestPermission.permissionCallback ?: return

								if(isRequestPermission) {
									// For a "don't ask again" denial the dialog result decides
									// what happens: RESULT_CLOSE ends with USER_DENIED_DONT_ASK,
									// and any other result saves the local check and opens app
									// settings, whose return reports USER_ALLOWED or
									// USER_DENIED_DONT_ASK.
									if(requestPermission.isDontShowPermission) {
										_settingRequestCode = requestCode
										_preShowDetailView = false

										// RESULT_CLOSE reports USER_DENIED_DONT_ASK instead
										// of opening app settings.
										if(resultCode == PermissionActivity.RESULT_CLOSE) {
											_requestPermission.remove(requestCode)
											sendPermissionCallback(PermissionStatus.USER_DENIED_DONT_ASK, JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED, requestPermission.requestPermission.simplePermissionName, permissionCallback)
											return
										}

										PermissionUtils.saveLocalPermissionCheck(activity, requestPermission.dontShowCheckPermission)
										showApplicationDetailSetting(activity, requestPermission.requestPermission.permissionName, true, permissionCallback)
										return
									}

									_requestPermission.remove(requestCode)
									sendPermissionCallback(PermissionStatus.USER_DENIED, JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED, requestPermission.requestPermission.simplePermissionName, permissionCallback)
								} else {
									_requestPermission.remove(requestCode)
									sendPermissionCallback(PermissionStatus.DETAIL_VIEW_CLOSE, null, requestPermission.requestPermission.simplePermissionName, permissionCallback)
								}
							}
						}
					}
				}
			})
		} catch(e: ClassNotFoundException) {
			e.printStackTrace()
		}
	}

	/**
	 * Reduces the name to its short form, resets the looked-up permission's status to NONE, and
	 * checks the snackbar preconditions. It then picks the storage text or the general text as the
	 * title and attaches a red detail action.
	 */
	private fun showPermissionSnack(activity: Activity, fullPermission: String?, enableChoice: Boolean, snackbarDuration: Snackbar.SnackbarDuration, durationMs: Long, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		val permissionName = getPermissionName(fullPermission)
		val runtimePermission = RuntimePermission.getRuntimePermissions(permissionName)
		runtimePermission.status = PermissionStatus.NONE
		if(!checkPermissionSnack(activity, runtimePermission, permissionCallback)) {
			return
		}

		val title: String
		if(PermissionUtils.isStoragePermission(runtimePermission.permission)) {
			title = LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_simple_desc")
		} else {
			title = LanguageDataAdapter.GetInstance().getLocalizeString("permission_account_simple_desc")
		}

		val snackbar = Snackbar.with(activity).text(title).type(SnackbarType.MULTI_LINE).actionLabel(LanguageDataAdapter.GetInstance().getLocalizeString("permission_detail")).actionColor(Color.RED)
		setSnackListener(activity, snackbar, runtimePermission, enableChoice, permissionCallback)
		// durationMs is applied first, and -1 means "use the enum". For example, the four-argument
		// overload passes -1L, which gives LENGTH_SHORT, while showTime = 5000 keeps 5000 ms and
		// LENGTH_INDEFINITE is not applied.
		snackbar.duration(durationMs)
		if(durationMs == -1L) {
			snackbar.duration(snackbarDuration)
		}

		// The snackbar is shown on the UI thread because it adds views to the activity.
		activity.runOnUiThread { SnackbarManager.show(snackbar) }
	}

	/**
	 * fullPermission must be non-null, since !! throws otherwise. Exact-alarm access is read from
	 * AlarmManager on API 31 and above and counts as granted below that. Any other name is rebuilt
	 * as PERMISSION_PREFIX plus its short form, so "CAMERA" and "android.permission.CAMERA" check
	 * the same permission.
	 */
	fun isPermissionGranted(context: Context, fullPermission: String?): Boolean {
		if(fullPermission!!.contains("SCHEDULE_EXACT_ALARM")) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
				return am.canScheduleExactAlarms()
			}
			return true
		}
		return ContextCompat.checkSelfPermission(context, PERMISSION_PREFIX + getPermissionName(fullPermission)) == PackageManager.PERMISSION_GRANTED
	}

	/**
	 * Handles the prompt result in this order: granted reports USER_ALLOWED; a detail view shown
	 * beforehand plus a positive local check opens app settings; autoOpenPermissionView with a
	 * description opens the detail view; anything else reports a denial. Codes not in the map are
	 * ignored.
	 */
	fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: String, grantResult: Int) {
		if(_requestPermission.containsKey(requestCode)) {
			val requestPermission = _requestPermission[requestCode]
			// The result is recorded on the entry before its grantResult is read below.
			requestPermission?.setRequestResult(permissions, grantResult)

			if(requestPermission != null && requestPermission.grantResult == PackageManager.PERMISSION_GRANTED) {
				requestPermission.permissionCallback?.let {
					sendPermissionCallback(PermissionStatus.USER_ALLOWED, null, requestPermission.requestPermission.simplePermissionName, it)
				}
				_requestPermission.remove(requestPermission.requestCode)
				return
			}

			// Applies only when the caller showed the detail view before this request and
			// PermissionUtils.isPermissionCheck returns true for the entry's
			// dontShowCheckPermission key.
			if(_preShowDetailView && PermissionUtils.isPermissionCheck(activity, requestPermission?.dontShowCheckPermission)) {
				_preShowDetailView = false
				_settingRequestCode = requestCode
				val intent = Intent()
				intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
				val uri = Uri.fromParts("package", activity.packageName, null)
				intent.data = uri

				JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
					override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
						// The callback's own requestCode parameter hides the outer one, so the
						// entry is found through _settingRequestCode, and the grant is re-checked
						// rather than trusting resultCode.
						val settingPermission = _requestPermission[_settingRequestCode]
						if(settingPermission != null) {
							_requestPermission.remove(_settingRequestCode)
							val permissionCallback = settingPermission.permissionCallback ?: return
							if(isPermissionGranted(activity, settingPermission.requestPermission.simplePermissionName)) {
								sendPermissionCallback(PermissionStatus.USER_ALLOWED, null, settingPermission.requestPermission.simplePermissionName, permissionCallback)
							} else {
								sendPermissionCallback(PermissionStatus.USER_DENIED, JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED, settingPermission.requestPermission.simplePermissionName, permissionCallback)
							}
						}
					}
				})
				return
			}

			_preShowDetailView = false

			// Unlike the other bundles, this one also carries the don't-show flag, which the
			// detail view's result later branches on; the local check is saved before the view
			// opens.
			if(autoOpenPermissionView && requestPermission != null && requestPermission.existDesc) {
				val bundle = Bundle()
				bundle.putInt(PERMISSION_REQUEST_KEY, requestPermission.requestCode)
				bundle.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, _enableChoiceStr)
				bundle.putString(PERMISSIONS_NAME_KEY, requestPermission.requestPermissionWithStr)
				bundle.putBoolean(PERMISSION_ENABLE_DONT_SHOW_PERMISSION, requestPermission.isDontShowPermission)
				PermissionUtils.saveLocalPermissionCheck(activity, requestPermission.dontShowCheckPermission)
				showDetailPermissionView(activity, true, bundle)
				return
			}

			// Final denial path: the entry is dropped, and the status depends on whether the user
			// chose not to be asked again.
			_requestPermission.remove(requestCode)
			val permissionCallback = requestPermission?.permissionCallback ?: return
			if(requestPermission.isDontShowPermission) {
				sendPermissionCallback(PermissionStatus.USER_DENIED_DONT_ASK, JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED, requestPermission.requestPermission.simplePermissionName, permissionCallback)
				return
			}

			sendPermissionCallback(PermissionStatus.USER_DENIED, JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED, requestPermission.requestPermission.simplePermissionName, permissionCallback)
		}
	}

	/**
	 * Validates the permission, then registers the request and asks for it from a proxy activity's
	 * onCreate; that activity's result callback forwards the first permission and grant to
	 * onRequestPermissionsResult.
	 */
	fun requestPermission(activity: Activity, permission: String?, enableChoiceStr: Boolean, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		val runtimePermission = RuntimePermission.getRuntimePermissions(permission)
		val requestPermission = RequestPermission(activity, runtimePermission, permissionCallback)
		if(!checkRequestPermission(runtimePermission, requestPermission, permissionCallback)) {
			return
		}
		JoypleLogger.d("$TAG RequestPermission : $requestPermission")
		_enableChoiceStr = enableChoiceStr
		// The entry must be stored before the proxy launches, because the forwarded result looks
		// it up by requestCode.
		_requestPermission[requestPermission.requestCode] = requestPermission
		JoypleProxyActivity.RunJoypleActivity(activity, object : JoypleProxyActivity.ActivityDefaultListener() {
			override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
				ActivityCompat.requestPermissions(activity, arrayOf(requestPermission.requestPermissionWithStr), requestPermission.requestCode)
			}

			override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
			override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
				// Empty or null arrays, which the system delivers when a prompt is interrupted,
				// are reported as NOT_OPEND with PERMISSION_ERROR; otherwise only index 0 is used,
				// since one permission is requested.
				if(permissions != null && grantResults != null && permissions.isNotEmpty() && grantResults.isNotEmpty()) {
					this@JoyplePermissionService.onRequestPermissionsResult(activity, requestCode, permissions[0], grantResults[0])
				} else {
					sendPermissionCallback(PermissionStatus.NOT_OPEND, JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_ERROR, runtimePermission.simplePermissionName, permissionCallback)
				}
			}
		})
	}

	/**
	 * USER_ALLOWED, DETAIL_VIEW_CLOSE, SNACKBAR_DETAIL and SNACKBAR_DISMISSED go to onSuccess, and
	 * every other status goes to onError with the type's code and message, or -1 and "" when type
	 * is null. For example, USER_DENIED_DONT_ASK with USER_DENIED reports the USER_DENIED code.
	 */
	fun sendPermissionCallback(status: PermissionStatus, type: JoyplePermissionExceptionType?, permission: String, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		if(status == PermissionStatus.USER_ALLOWED || status == PermissionStatus.DETAIL_VIEW_CLOSE || status == PermissionStatus.SNACKBAR_DETAIL || status == PermissionStatus.SNACKBAR_DISMISSED) {
			JoypleResult.Companion.onSuccess(permissionCallback, JoyplePermissionInfo(status, permission))
		} else {
			JoypleResult.Companion.onError(permissionCallback, JoyplePermissionInfo(status, permission), type?.errorCode ?: -1, type?.errorMessage ?: "")
		}
	}

	/**
	 * The name is normalized the same way as in isPermissionGranted, so both short and full names
	 * work.
	 */
	fun shouldShowRequestPermissionRationale(activity: Activity, fullPermission: String?): Boolean {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION_PREFIX + getPermissionName(fullPermission))
	}

	/**
	 * Reports success at once below API 31 or when exact alarms are already allowed. Otherwise it
	 * opens the exact-alarm settings screen for this package and decides on return by checking
	 * again, ignoring resultCode.
	 */
	fun showAlarmReminderSetting(activity: Activity, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			JoypleResult.Companion.onSuccess(permissionCallback, JoyplePermissionInfo(PermissionStatus.USER_ALLOWED, "SCHEDULE_EXACT_ALARM"))
			return
		}

		val am = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		if(am.canScheduleExactAlarms()) {
			JoypleResult.Companion.onSuccess(permissionCallback, JoyplePermissionInfo(PermissionStatus.USER_ALLOWED, "SCHEDULE_EXACT_ALARM"))
			return
		}

		val intent = Intent()
		intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
		val uri = Uri.fromParts("package", activity.packageName, null)
		intent.data = uri

		JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
			override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
				val am = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
				if(am.canScheduleExactAlarms()) {
					sendPermissionCallback(PermissionStatus.USER_ALLOWED, null, "SCHEDULE_EXACT_ALARM", permissionCallback)
				} else {
					sendPermissionCallback(PermissionStatus.USER_DENIED, JoyplePermissionExceptionType.USER_DENIED, "SCHEDULE_EXACT_ALARM", permissionCallback)
				}
			}
		})
	}

	/**
	 * The outcome is decided by re-checking the grant when the settings screen returns, not by
	 * resultCode; isDontShowPermission only chooses which denial status is sent.
	 */
	fun showApplicationDetailSetting(activity: Activity, permission: String?, isDontShowPermission: Boolean, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		val intent = Intent()
		intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
		val uri = Uri.fromParts("package", activity.packageName, null)
		intent.data = uri

		JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.ActivityListenerOnActivityResult() {
			override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
				val runtimePermission = RuntimePermission.getRuntimePermissions(permission)
				if(isPermissionGranted(activity, runtimePermission.simplePermissionName)) {
					sendPermissionCallback(PermissionStatus.USER_ALLOWED, null, runtimePermission.simplePermissionName, permissionCallback)
					return
				}

				val jpPermissionStatus = if(isDontShowPermission) {
					PermissionStatus.USER_DENIED_DONT_ASK
				} else {
					PermissionStatus.USER_DENIED
				}
				sendPermissionCallback(jpPermissionStatus, JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED, runtimePermission.simplePermissionName, permissionCallback)
			}
		})
	}

	/**
	 * Opens the explanatory view before any prompt, but only for a declared permission that has a
	 * description. It stores the entry so the view's result can find it and sets
	 * _preShowDetailView so that a later denial leads to app settings.
	 */
	fun showDetailPermissionView(activity: Activity, permission: String?, enableChoiceStr: Boolean, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		val runtimePermission = RuntimePermission.getRuntimePermissions(permission)
		val requestPermission = RequestPermission(activity, runtimePermission, permissionCallback)
		if(!requestPermission.isExist) {
			requestPermission.permissionCallback?.let {
				sendPermissionCallback(PermissionStatus.PERMISSION_NOT_EXIST, JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST, runtimePermission.simplePermissionName, it)
			}
			return
		}

		if(!requestPermission.existDesc) {
			JoypleLogger.d(TAG + " DetailView not open " + JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC.errorMessage)
			requestPermission.permissionCallback?.let {
				sendPermissionCallback(PermissionStatus.DETAIL_NOT_OPEN, JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC, runtimePermission.simplePermissionName, it)
			}
			return
		}

		_requestPermission[requestPermission.requestCode] = requestPermission
		val bundle = Bundle()
		bundle.putInt(PERMISSION_REQUEST_KEY, requestPermission.requestCode)
		bundle.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, enableChoiceStr)
		bundle.putString(PERMISSIONS_NAME_KEY, requestPermission.requestPermissionWithStr)

		_preShowDetailView = true
		showDetailPermissionView(activity, false, bundle)
	}

	/**
	 * Shows the snackbar for showTime milliseconds; LENGTH_INDEFINITE is used only when showTime
	 * is -1.
	 */
	fun showPermissionSnack(activity: Activity, fullPermission: String?, enableChoiceStr: Boolean, showTime: Long, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		showPermissionSnack(activity, fullPermission, enableChoiceStr, Snackbar.SnackbarDuration.LENGTH_INDEFINITE, showTime, permissionCallback)
	}

	/**
	 * Shows the snackbar with LENGTH_SHORT by passing -1 as the duration.
	 */
	fun showPermissionSnack(activity: Activity, fullPermission: String?, enableChoice: Boolean, permissionCallback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
		showPermissionSnack(activity, fullPermission, enableChoice, Snackbar.SnackbarDuration.LENGTH_SHORT, -1L, permissionCallback)
	}

	companion object {
		private val TAG = JoypleUtil.GetClassTagName(JoyplePermissionService::class.java)

		@JvmStatic
		val Instance: JoyplePermissionService by lazy { JoyplePermissionService() }

		const val PERMISSION_ACTIVITY = "com.galvano.platform.common.permission.ui.PermissionActivity"
		/**
		 * Bundle key for the request code; PermissionActivity's result extras carry it back so the
		 * result can be matched to its entry.
		 */
		const val PERMISSION_REQUEST_KEY = "permission_request_key"
		/**
		 * Prefixed to short names before they are passed to ContextCompat or ActivityCompat.
		 */
		const val PERMISSION_PREFIX = "android.permission."
		const val PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice"
		const val PERMISSIONS_NAME_KEY = "permissions_name_key"
		const val PERMISSION_ENABLE_DONT_SHOW_PERMISSION = "is_dont_show_permission"
	}
}
