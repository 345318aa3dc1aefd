/*
 * Lets the user apply one ringtone as phone ringtone, contact ringtone, notification sound, alarm,
 * delayed timer sound or widget sound, and shows a banner ad plus an optional interstitial when
 * leaving. Each option row calls setRingtoneForType, which records the choice in the view model's
 * ringtoneType and saves the file to a location that depends on the type. The action then
 * continues through ActionLauncher, or through the timer and widget dialogs built here.
 * ringtoneType is the shared pending-action state: applySelectedAction replays it after a
 * successful download, after returning from the exact-alarm settings screen, and on resume once
 * write-settings access exists. It is reset to NONE when an action finishes or fails. Success and
 * failure arrive through the ScanCallback methods onSuccess and onError, which move to the UI
 * thread and show a toast; on success they may also schedule a rating prompt.
 */
package com.eldaza.apps

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.menu.ActionLauncher
import app.ads.AdFetcher
import app.ads.MediaUtils
import app.ads.RingtonePrefs
import com.eldaza.apps.data.Resource
import com.eldaza.apps.data.Ringtone
import com.eldaza.apps.data.RingtoneRepository
import com.eldaza.apps.data.RingtoneSaver
import app.ringtone.download.RingtoneDownloadViewModel
import app.ringtone.download.RingtoneType
import app.ringtone.download.RingtoneType.ALARM
import app.ringtone.download.RingtoneType.CONTACT_RINGTONE
import app.ringtone.download.RingtoneType.NONE
import app.ringtone.download.RingtoneType.NOTIFICATION
import app.ringtone.download.RingtoneType.RINGTONE
import app.ringtone.download.RingtoneType.TIMER
import app.ringtone.download.RingtoneType.WIDGET

import com.bestappsfree.musicringtonesfreedownload.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.blackbox_vision.wheelview.view.WheelView
import permissions.dispatcher.PermissionRequest

import java.util.Date

/**
 * Implements MediaUtils.ScanCallback so the result of a settings or contact write can be reported
 * through onSuccess and onError, which both hand their UI work to runOnUiThread.
 */
class OptionActivity : AppCompatActivity(), MediaUtils.ScanCallback<Any?> {

    companion object

    /**
     * The ringtone being acted on. onCreate restores it from saved state, the launch intent or a
     * stored index, and it can still be null if all three fail; setRingtoneForType checks for null
     * before any action.
     */
    private var ringtone: Ringtone? = null

    /**
     * The activity itself, used wherever a Context is passed to preferences, dialogs and content
     * resolvers.
     */
    private val context: Context = this
    /**
     * When true, the next onResume checks Settings.System.canWrite (API 23+) and, if access is
     * granted, replays the pending action. The flag is cleared after that single check, whatever
     * the outcome.
     */
    var pendingWriteSettingsCheck = false
    /**
     * Holds ringtoneType, the action waiting to be completed, and exposes the download result
     * LiveData that onCreate observes.
     */
    private lateinit var viewModel: RingtoneDownloadViewModel
    private lateinit var adView: AdView
    private lateinit var widgetDialog: Dialog
    /**
     * Wheel position chosen in the timer dialog. showTimerDialog resets it to 2 each time, and
     * startTimer maps it to seconds.
     */
    private var timerIndex = 2  // Default: "15 sec"
    /**
     * Rebuilt on every showTimerDialog call, so each OK button refers to its own dialog instance.
     */
    private lateinit var timerDialog: Dialog

    /**
     * Handles download results started by saveRingtone. SUCCESS replays the action recorded in
     * viewModel.ringtoneType, and ERROR sends the message to Crashlytics and shows the generic
     * error toast. A null resource or any other status does nothing.
     */
    private fun onRingtoneResult(resource: Resource<*>?) {
        when (resource?.status) {
            Resource.Status.SUCCESS -> applySelectedAction()
            Resource.Status.ERROR -> {
                FirebaseCrashlytics.getInstance().recordException(Exception(resource!!.message))
                MediaUtils.showToast(this, getString(R.string.error_msg))
            }
            else -> {}
        }
    }

    /**
     * Shared failure handler, reached only through onError on the UI thread: it prints the stack
     * trace, records the exception to Crashlytics and shows the generic error toast.
     */
    private fun reportError(exception: Exception) {
        exception.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(exception)
        MediaUtils.showToast(this, getString(R.string.error_msg))
    }

    /**
     * Runs for every ScanCallback success. Alarms get their own toast and all other types a
     * generic one; the type is read before it is reset, so the order of these steps matters.
     */
    private fun onActionFinished() {
        if (viewModel.ringtoneType == ALARM) {
            MediaUtils.showToast(this, getString(R.string.sound_added_to_alarm_list))
        } else {
            MediaUtils.showToast(this, getString(R.string.complete))
        }
        // Clearing the type stops a later SUCCESS result, resume check or exact-alarm return from
        // running the same action a second time.
        viewModel.ringtoneType = NONE
        scheduleRatePrompt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.options_activity)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Saved state is preferred over the launch intent, so the ringtone written by
        // onSaveInstanceState survives recreation.
        ringtone = if (savedInstanceState == null) {
            intent.getParcelableExtra("extraRingtone")
        } else {
            savedInstanceState.getParcelable("extraRingtone")
        }

        // Fallback when neither bundle carried a ringtone: the repository is queried with the last
        // clicked index stored under settings, defaulting to 0. A failure is only logged and
        // leaves ringtone null.
        if (ringtone == null) {
            try {
                val ringtoneIndex = RingtonePrefs.instance.getInt(context, "clickedRingtoneIndex", 0, "settings")
                ringtone = RingtoneRepository(application).getRingtone(ringtoneIndex)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        // The view model outlives configuration changes, so ringtoneType and the latest result
        // carry over when the activity is recreated.
        viewModel = ViewModelProvider(this)[RingtoneDownloadViewModel::class.java]
        viewModel.result.observe(this) { onRingtoneResult(it) }

        val ringtoneTitle: TextView = findViewById(R.id.titleText)
        ringtoneTitle.text = ringtone?.fileName

        setupClickListeners()
        // It must run here because setAsWidget shows the lateinit widgetDialog.
        createWidgetDialog()

        // The AdView goes into its container before loadBannerAd so that adSize can read the
        // container. In onCreate no layout pass has run yet, so the container width is 0 and
        // adSize falls back to the display width.
        adView = AdView(this)
        val adContainer: FrameLayout = findViewById(R.id.adContainer)
        adContainer.addView(adView)
        loadBannerAd()
    }

    /**
     * Unit id and size are set before loadAd because the banner needs both before a request can be
     * sent.
     */
    private fun loadBannerAd() {
        adView.adUnitId = getString(R.string.banner_ad_id)
        adView.adSize = adSize
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Builds an anchored adaptive banner size for the current orientation from a width in dp: the
     * container's pixel width, or the display width when the container is 0, divided by density.
     * Example: a container width of 0, a display of 1080 px and a density of 2.75 give 1080 / 2.75
     * = 392.7, truncated to 392 dp.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density
            var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Every option row calls a handler that first runs setRingtoneForType for its type.
     */
    private fun setupClickListeners() {
        findViewById<RelativeLayout>(R.id.ringtoneLayout).setOnClickListener { onRingtoneClick(it) }
        findViewById<RelativeLayout>(R.id.contactLayout).setOnClickListener { onContactRingtoneClick(it) }
        findViewById<RelativeLayout>(R.id.notificationLayout).setOnClickListener { onNotificationClick(it) }
        findViewById<RelativeLayout>(R.id.alarmLayout).setOnClickListener { onAlarmClick(it) }
        findViewById<RelativeLayout>(R.id.timerLayout).setOnClickListener { onTimerClick(it) }
        findViewById<RelativeLayout>(R.id.widgetLayout).setOnClickListener { onWidgetClick(it) }
    }

    /**
     * Replays the action recorded in viewModel.ringtoneType. TIMER and WIDGET are handled in this
     * class and the other types through ActionLauncher. NONE does nothing, so once the type has
     * been cleared, further calls have no effect.
     */
    private fun applySelectedAction() {
        when (viewModel.ringtoneType) {
            RINGTONE -> ActionLauncher.setRingtone(this)
            CONTACT_RINGTONE -> ActionLauncher.setContactRingtone(this)
            NOTIFICATION -> ActionLauncher.setNotification(this)
            ALARM -> ActionLauncher.setAlarm(this)
            TIMER -> showTimerDialog()
            WIDGET -> setAsWidget()
            NONE -> {}
        }
    }

    /**
     * Records type as the pending action and saves the ringtone through RingtoneSaver to the
     * matching file-system location. Ringtone, contact and widget share the ringtone location,
     * notification has its own, and alarm and timer share the alarm location. Returns true only
     * when the save succeeds; NONE never saves. After a failure ActionLauncher.handleSaveFailure
     * handles the follow-up.
     */
    private fun setRingtoneForType(type: RingtoneType): Boolean {
        if (ringtone == null) {
            MediaUtils.showToast(this, getString(R.string.error_msg))
            FirebaseCrashlytics.getInstance().recordException(Exception("Can be used: ringtone is null"))
            return false
        }

        // Stored before the save, so the type stays recorded even when the save returns false, and
        // a later applySelectedAction call will run it.
        viewModel.ringtoneType = type

        val saved = when (type) {
            RINGTONE, CONTACT_RINGTONE, WIDGET -> RingtoneSaver.save(ringtone!!, Uri.parse(ringtone!!.locationFileSystemRingtone), this)
            NOTIFICATION -> RingtoneSaver.save(ringtone!!, Uri.parse(ringtone!!.locationFileSystemNotification), this)
            ALARM, TIMER -> RingtoneSaver.save(ringtone!!, Uri.parse(ringtone!!.locationFileSystemAlarm), this)
            NONE -> false
        }

        if (saved) return true
        ActionLauncher.handleSaveFailure(this)
        return false
    }

    /**
     * Each row handler follows the same pattern: save for its type, and continue with that type's
     * action only when the save succeeded.
     */
    private fun onRingtoneClick(v: View) {
        if (setRingtoneForType(RINGTONE)) {
            ActionLauncher.setRingtone(this)
        }
    }

    private fun onContactRingtoneClick(v: View) {
        if (setRingtoneForType(CONTACT_RINGTONE)) {
            ActionLauncher.setContactRingtone(this)
        }
    }

    /**
     * Starts a download through the view model. The result comes back in onRingtoneResult, which
     * then replays the pending action. Nothing happens when ringtone is null.
     */
    fun saveRingtone() {
        ringtone?.let { viewModel.downloadRingtone(it) }
    }

    private fun onNotificationClick(v: View) {
        if (setRingtoneForType(NOTIFICATION)) {
            ActionLauncher.setNotification(this)
        }
    }

    private fun onAlarmClick(v: View) {
        if (setRingtoneForType(ALARM)) {
            ActionLauncher.setAlarm(this)
        }
    }

    /**
     * Timer is the one type whose follow-up stays in this class, opening the wheel dialog
     * directly.
     */
    private fun onTimerClick(v: View) {
        if (setRingtoneForType(TIMER)) {
            showTimerDialog()
        }
    }

    private fun onWidgetClick(v: View) {
        if (setRingtoneForType(WIDGET)) {
            setAsWidget()
        }
    }

    /**
     * True once the stored "rate" value under userRate equals 1. Both rateApp and rateLater write
     * 1, so either answer stops further prompts.
     */
    private fun hasRated(): Boolean {
        return RingtonePrefs.instance.getInt(context, "rate", 0, "userRate") == 1
    }

    /**
     * Called by the wheel's loop listener with the index of the selected item.
     */
    private fun setTimerIndex(index: Int) {
        timerIndex = index
    }

    private fun dismissDialog(dialog: Dialog, v: View) {
        dialog.dismiss()
    }

    private fun dismissWidgetDialog(dialog: Dialog, v: View) {
        dialog.dismiss()
    }

    /**
     * On API 31 (S) and later, if exact alarms cannot be scheduled, a snackbar is shown instead of
     * the dialog. Its OK action stores the ringtone through saveSelectedRingtone and opens the
     * exact-alarm settings screen with request code 104. This branch returns before the type is
     * cleared, so ringtoneType stays TIMER and the replay in onActivityResult can reopen this
     * dialog.
     */
    private fun showTimerDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !MediaUtils.getAlarmManager(context).canScheduleExactAlarms()
        ) {
            val snackbar = Snackbar.make(
                window.decorView.rootView,
                R.string.permission_storage_rationale,
                Snackbar.LENGTH_LONG
            )
            snackbar.setAction(R.string.dialog_ok) {
                val settingIntent = Intent(
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:" + snackbar.context.packageName)
                )
                RingtonePrefs.instance.saveSelectedRingtone(ringtone, snackbar.context)
                startActivityForResult(settingIntent, 104)
            }
            snackbar.show()
            return
        }

        // Labels shown on the wheel. Their order must match the index-to-seconds table in
        // startTimer.
        val timers = arrayOf(
            "5 sec",
            "10 sec",
            "15 sec",
            "20 sec",
            "25 sec",
            "30 sec",
            "45 sec",
            "1 min",
            "2 min",
            "5 min",
            "10 min",
            "20 min",
            "30 min",
            "45 min",
            "1 h"
        )

        timerDialog = Dialog(context, R.style.Theme_CustomDialog).apply {
            setTitle(R.string.set_timer)
            setContentView(R.layout.timer_dialog)

            window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
            setCanceledOnTouchOutside(true)

            findViewById<Button>(R.id.okButton).setOnClickListener {
                startTimer(timers, this, it)
            }

            findViewById<Button>(R.id.cancelButton).setOnClickListener {
                dismissDialog(this, it)
            }
        }

        val timerWheel = timerDialog.findViewById<WheelView>(R.id.timerWheel)

        // timerIndex is reset together with the wheel position, so pressing OK without moving the
        // wheel schedules the "15 sec" entry rather than a choice left over from an earlier
        // dialog.
        timerWheel.setInitPosition(2)
        timerIndex = 2
        timerWheel.setCanLoop(false)
        timerWheel.setLoopListener { item: Int -> setTimerIndex(item) }
        timerWheel.setTextSize(18f)
        timerWheel.setItems(timers.asList())

        timerDialog.show()
        // Cleared once the dialog is showing, so only the OK button schedules the timer and a
        // later applySelectedAction does not reopen the dialog.
        viewModel.ringtoneType = NONE
    }

    /**
     * Converts timerIndex to seconds with a table that mirrors the labels, then schedules an exact
     * RTC_WAKEUP broadcast to MediaPlayerReceiver with the action actionPlayTimer. Example: index
     * 7 ("1 min") gives 60 s, so the trigger time is now + 60 000 ms. An index outside the array
     * schedules nothing, and the dialog is dismissed in every case.
     */
    private fun startTimer(timers: Array<String>, dialog: Dialog, v: View) {
        if (timerIndex < timers.size && timerIndex > -1) {
            val timerInSeconds = when (timerIndex) {
                0 -> 5
                1 -> 10
                2 -> 15
                3 -> 20
                4 -> 25
                5 -> 30
                6 -> 45
                7 -> 60
                8 -> 120
                9 -> 300
                10 -> 600
                11 -> 1200
                12 -> 1800
                13 -> 2700
                14 -> 3600
                else -> 15
            }
            // getIdentifier looks up locationOriginal as a raw resource name in this package and
            // returns 0 when no such resource exists; the id is then sent as a string extra.
            val resId = resources.getIdentifier(ringtone?.locationOriginal, "raw", application.packageName)
            if (timerInSeconds > -1) {
                Log.d("appdebug", "Start timer in $timerInSeconds sec")
                // Start timer
                val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
                val playTimerIntent = Intent(this, MediaPlayerReceiver::class.java).apply {
                    action = "actionPlayTimer"
                    putExtra("extraRingtoneResId", resId.toString())
                }
                // timerInSeconds * 1000 is computed as an Int. The largest entry, 3600, gives 3
                // 600 000, well within Int range, before it is added to the Long current time.
                val millis = System.currentTimeMillis() + (timerInSeconds * 1000)
                // The request code is fixed at 200 and the action and component never change, so
                // every timer maps to the same PendingIntent. FLAG_UPDATE_CURRENT refreshes its
                // extras, and setExact replaces any timer that has not fired yet.
                alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    millis,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE
                        // is added only on those versions.
                        PendingIntent.getBroadcast(
                            this,
                            200,
                            playTimerIntent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    } else {
                        PendingIntent.getBroadcast(
                            this,
                            200,
                            playTimerIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    }
                )
                Log.d("appdebug", "Setup exact alarm on " + Date(millis))

                MediaUtils.showToast(this, getString(R.string.complete))

                scheduleRatePrompt()
            }
        }
        dialog.dismiss()
    }

    /**
     * Stores the ringtone-location URI as the widget ringtone in preferences, then shows the
     * instructions dialog prepared in onCreate. A null location goes to onError instead. The type
     * is cleared on every path.
     */
    private fun setAsWidget() {
        val location = ringtone?.locationFileSystemRingtone
        if (location != null) {
            Uri.parse(location)?.let {
                RingtonePrefs.instance.setWidgetRingtone(it, this)
                widgetDialog.show()
            }
        } else {
            onError(Exception("ringtone.locationFileSystemRingtone is null"))
        }

        viewModel.ringtoneType = NONE
    }

    /**
     * Built once in onCreate. The widget_text_guide string is used as a String.format pattern,
     * with the app name as its only argument.
     */
    private fun createWidgetDialog() {
        widgetDialog = Dialog(context, R.style.Theme_CustomDialog).apply {
            setTitle(R.string.set_as_widget)
            setContentView(R.layout.widget_dialog)

            // Set guide text
            val widgetGuideText = findViewById<TextView>(R.id.widgetGuideText)
            val guideFormat = resources.getString(R.string.widget_text_guide)
            val guideText = String.format(guideFormat, resources.getString(R.string.app_name))
            widgetGuideText.text = guideText

            window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
            setCanceledOnTouchOutside(true)

            findViewById<Button>(R.id.dismissButton).setOnClickListener {
                dismissWidgetDialog(widgetDialog, it)
            }
        }
    }

    /**
     * Passes the request code and grant results to ActionLauncher after the framework has handled
     * them.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ActionLauncher.handlePermissionResult(this, requestCode, grantResults)
    }

    /**
     * The three variants of each callback behave the same: never-ask-again and denied show short
     * toasts, and every rationale variant delegates to showPermissionRationale.
     */
    fun onStorageNeverAskAgain1() { Toast.makeText(this, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show() }
    fun onStorageNeverAskAgain2() { Toast.makeText(this, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show() }
    fun onStorageNeverAskAgain3() { Toast.makeText(this, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show() }
    fun onStorageDenied1() { Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show() }
    fun onStorageDenied2() { Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show() }
    fun onStorageDenied3() { Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show() }
    fun onRationale1(request: PermissionRequest) = showPermissionRationale(request)
    fun onRationale2(request: PermissionRequest) = showPermissionRationale(request)
    fun onRationale3(request: PermissionRequest) = showPermissionRationale(request)

    /**
     * Shows a long snackbar whose OK action calls proceed on the pending PermissionRequest and
     * then dismisses itself. If the snackbar times out, proceed is never called.
     */
    fun showPermissionRationale(request: PermissionRequest) {
        val snackbar = Snackbar.make(
            window.decorView.rootView,
            R.string.permission_storage_rationale,
            Snackbar.LENGTH_LONG
        )
        snackbar.setAction(R.string.dialog_ok) { onRetryPermission(request, snackbar) }
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        snackbar.show()
    }

    private fun onRetryPermission(request: PermissionRequest, snackbar: Snackbar) {
        request.proceed()
        snackbar.dismiss()
    }

    /**
     * Writes the alarm-location URI as the system default alarm sound through RingtoneManager. Any
     * exception goes to onError; ringtoneType is then reset either by onActionFinished or by
     * onError.
     */
    fun setAsAlarm() {
        try {
            val ringtoneUri = Uri.parse(ringtone?.locationFileSystemAlarm) ?: throw Exception("ringtoneUri is null")
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringtoneUri)
            onSuccess(ringtone)
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Same flow as setAsAlarm, using the notification location and TYPE_NOTIFICATION.
     */
    fun setAsNotification() {
        try {
            val ringtoneUri = Uri.parse(ringtone?.locationFileSystemNotification) ?: throw Exception("ringtoneUri is null")
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri)
            onSuccess(ringtone)
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Sets the ringtone-location URI as the default phone ringtone. Failures are reported through
     * onError, and the type is also cleared here directly after either outcome.
     */
    fun setAsRingtone() {
        val location = ringtone?.locationFileSystemRingtone
        val ringtoneUri = Uri.parse(location)
        ringtoneUri?.let {
            try {
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, it)

                onSuccess(ringtone)
            } catch (e: Exception) {
                onError(e)
            }
        } ?: run { onError(Exception("ringtoneUri was null, ringtone location filesystem: $location")) }

        viewModel.ringtoneType = NONE
    }

    /**
     * Opens the system contact picker with request code 103. onActivityResult passes an OK result
     * to ActionLauncher.handleContactPicked and otherwise clears the pending type. If no activity
     * can handle the picker, the error goes to onError.
     */
    fun pickContact() {
        val contactPickIntent = Intent(Intent.ACTION_PICK)
        contactPickIntent.setType(ContactsContract.Contacts.CONTENT_TYPE)
        try {
            startActivityForResult(contactPickIntent, 103)
        } catch (e: ActivityNotFoundException) {
            onError(e)
        }
    }

    /**
     * Checks the returned contact URI by querying it and requiring at least one row, then writes
     * the ringtone-location URI into that contact's CUSTOM_RINGTONE column. Success needs the
     * update to change at least one row. Every failure, from a null intent to zero rows updated,
     * ends in onError, and the pending type is cleared afterwards on all paths.
     */
    fun onContactPicked(contactData: Intent?) {
        try {
            if (contactData == null) throw Exception("contactData is null")
            val result = contactData.data
            if (result == null) throw Exception("contactData.data is null")
            val cursor = context.contentResolver.query(result,
                null, null, null, null)

            // Only the cursor's existence and its first row matter, and it is closed on both paths
            // before the method throws or continues.
            if (cursor == null || !cursor.moveToFirst()) {
                cursor?.close()
                throw Exception("cursor is empty")
            }
            cursor.close()
            val ringtoneUri = Uri.parse(ringtone?.locationFileSystemRingtone) ?: throw Exception("ringtoneUri is null")
            val values = ContentValues()
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString())
            val rowsUpdated = context.contentResolver.update(result, values, null, null)
            Log.d("appdebug", "$rowsUpdated contacts were updated")
            if (rowsUpdated <= 0) throw Exception("Updated count <= 0")
            onSuccess(ringtone)
        } catch (e: Exception) {
            onError(e)
        }
        viewModel.ringtoneType = NONE
    }

    /**
     * data is not used. runOnUiThread runs the work immediately on the main thread and posts it
     * from any other thread.
     */
    override fun onSuccess(data: Any?) {
        runOnUiThread { onActionFinished() }
    }

    /**
     * The type is cleared right away on the calling thread, before the toast and the Crashlytics
     * report run on the UI thread.
     */
    override fun onError(error: Exception) {
        viewModel.ringtoneType = NONE
        runOnUiThread { reportError(error) }
    }

    /**
     * ActionLauncher sees every result first. Request 103 is the contact picker from pickContact
     * and 104 the exact-alarm settings screen from showTimerDialog. For 104 the result code is
     * ignored and the permission is queried again; if it is now granted, the pending type is
     * replayed, which after the snackbar path is TIMER.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, returnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, returnedIntent)
        ActionLauncher.handleActivityResult(this, requestCode)

        when (requestCode) {
            103 -> {
                if (resultCode == RESULT_OK) {
                    ActionLauncher.handleContactPicked(this, returnedIntent)
                } else {
                    viewModel.ringtoneType = NONE
                }
            }
            104 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val alarmManager = MediaUtils.getAlarmManager(this)
                    if (alarmManager.canScheduleExactAlarms()) applySelectedAction()
                }
            }
        }
    }

    /**
     * Activity and ScanCallback both have onStart; this is the activity's lifecycle step.
     */
    public override fun onStart() {
        super<AppCompatActivity>.onStart()
    }

    override fun onResume() {
        super.onResume()
        if (pendingWriteSettingsCheck) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                applySelectedAction()
            }
            pendingWriteSettingsCheck = false
        }
    }

    /**
     * Up navigation in the toolbar takes the same route as back, including the interstitial.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Counts the return through MediaUtils, then asks AdFetcher whether an interstitial should be
     * shown. If so, a full-screen callback is attached before show, so the activity finishes only
     * after the ad is dismissed or fails to show, and the shared ad is cleared in both cases.
     * Otherwise the activity finishes at once.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        MediaUtils.incrementMainActivityReturns(this)
        if (AdFetcher.companion.showInterstitialIfNeeded(this)) {
            AdFetcher.companion.getInterstitialAd()?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Ad was dismissed; set the ad to null and return to the activity
                    AdFetcher.companion.setInterstitialAd(null)
                    finish()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d("appdebug", "AdFailedToShowFullScreenContent")
                    // Ad failed to show; set the ad to null and return to the activity
                    AdFetcher.companion.setInterstitialAd(null)
                    finish()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d("appdebug", "AdShowedFullScreenContent")
                }
            }

            AdFetcher.companion.getInterstitialAd()?.show(this)
        } else {
            // If no ad is shown or ready, just return
            finish()
        }
    }

    /**
     * Called after each successful action. If no ad or prompt is marked as showing and the user
     * has not answered before, the rating dialog is shown 2000 ms later. Handler() binds to the
     * current thread's looper, which is the main one here because both callers run on the UI
     * thread.
     */
    private fun scheduleRatePrompt() {
        if (!RootApplication.isAdShowing() && !hasRated()) {
            // Use a Handler to delay showing the rate app prompt
            val handler = Handler()
            handler.postDelayed({ showRatePrompt() }, 2000)
        }
    }

    /**
     * The isFinishing check matters because this runs 2 s after scheduling, when the activity may
     * already be closing.
     */
    private fun showRatePrompt() {
        // Skip if the activity is finishing
        if (!isFinishing) {
            // While the prompt is up, later scheduleRatePrompt calls skip it; dismissing clears it.
            RootApplication.setAdShowing(true)
            // Show dialog to ask user to rate the app
            val dialog = MaterialAlertDialogBuilder(context, R.style.RoundedMaterialAlertDialog)
                .setView(R.layout.dialog_rate)
                .show()
            dialog.setOnDismissListener { RootApplication.setAdShowing(false) }

            val dialogText = dialog.findViewById<TextView>(R.id.dialogText)
            dialogText?.setText(R.string.rate_title)

            val btnNotNow = dialog.findViewById<Button>(R.id.btnNotNow)
            btnNotNow?.setOnClickListener { dismissRatePrompt(dialog, it) }

            // btnYes and btnNo are looked up as LinearLayout and btnNotNow as Button. The ?. calls
            // leave any view the layout lacks without a listener.
            val btnYes = dialog.findViewById<LinearLayout>(R.id.btnYes)
            btnYes?.setOnClickListener { rateApp(dialog, it) }

            val btnNo = dialog.findViewById<LinearLayout>(R.id.btnNo)
            btnNo?.setOnClickListener { rateLater(dialog, it) }
        }
    }

    /**
     * Opens the store page for this package and records rate=1, so hasRated ends future prompts.
     * Dismissing the dialog triggers the listener that clears the showing flag.
     */
    private fun rateApp(dialog: AlertDialog, v: View) {
        val packageName = context.packageName

        MediaUtils.openAppStorePage(context, packageName)
        RingtonePrefs.instance.putInt(context, "rate", 1, "userRate")

        dialog.dismiss()
    }

    /**
     * Records the same rate=1 as rateApp without opening the store, so the prompt also stops
     * appearing after this choice.
     */
    private fun rateLater(dialog: AlertDialog, v: View) {
        RingtonePrefs.instance.putInt(context, "rate", 1, "userRate")

        dialog.dismiss()
    }

    /**
     * Leaves the stored answer unchanged, so the prompt can appear again after a later successful
     * action.
     */
    private fun dismissRatePrompt(dialog: AlertDialog, v: View) {
        dialog.dismiss()
    }

    /**
     * Stores the ringtone under the same key that onCreate reads first, before the framework saves
     * its own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("extraRingtone", ringtone)
        super.onSaveInstanceState(outState)
    }
}
