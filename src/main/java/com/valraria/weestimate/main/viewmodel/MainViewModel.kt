/*
 * Turns screen requests into Intents and posts them, wrapped in Event, through a LiveData that an
 * observing screen uses to start the activity. It also reacts to lifecycle events once it is added
 * as an observer to a lifecycle. On create it runs the first-run helper and starts all workers. On
 * resume it may request a single server data update. The public openActivity maps each
 * ActivityType to an Intent and hands it to the private overload, which is the only place the
 * LiveData is written. Lifecycle handlers pass any exception to ExceptionHandler instead of
 * letting it escape.
 */
package com.valraria.weestimate.main.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.Intent

import com.valraria.weestimate.main.EstimateActivity
import com.valraria.weestimate.main.HistoryActivity
import com.valraria.weestimate.main.SettingsActivity
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.types.CardHistoryItem
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateActivityType
import com.valraria.weestimate.main.types.Event
import com.valraria.weestimate.main.workers.WorkersStarter

class MainViewModel(application: Application)
	: AndroidViewModel(application), LifecycleObserver {
	
	/**
	 * Choices offered to the UI: the first five open EstimateActivity, UNSENT and HISTORY open
	 * HistoryActivity, SETTINGS opens SettingsActivity, and LOGIN opens a browser view.
	 */
	enum class ActivityType {
		NEW_ESTIMATE, REPAIR, SCAN, CUSTOM_PHOTO, CUSTOM_SCAN, UNSENT, HISTORY, SETTINGS, LOGIN
	}
	
	private val mStartActivityLiveData = MutableLiveData<Event<Intent>>()
	
	fun getStartActivityLiveData(): LiveData<Event<Intent>> {
		return mStartActivityLiveData
	}
	
	/**
	 * Runs only while this view model is registered as an observer of a lifecycle.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	private fun onCreate() {
		try {
			Helpers.propagateFirstRun(context)
			startServices()
		} catch (e: Exception) {
			ExceptionHandler.processException(context, e)
		}
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	private fun onResume() {
		try {
			// The update runs only when both flags are set.
			val changeAppMode = SettingTool.getBoolSetting(context, "ChangeAppMode", false)
			val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode", false)
			if (changeAppMode == true && isCustomMode == true) {
				// The flag is cleared before the update starts, so later resumes do not request it
				// again until something sets the flag once more.
				SettingTool.setBoolSetting(context, "ChangeAppMode", false)
				WorkersStarter.updateServerDataOnce(context)
			}
		} catch (e: Exception) {
			ExceptionHandler.processException(context, e)
		}
	}

	fun elementClick(cardHistItem: CardHistoryItem) {
		// For example, a card with isCustom true and isUnsent false opens CUSTOM_PHOTO with
		// HISTORY for its modalId.
		val actType = if (cardHistItem.isCustom) EstimateActivityType.CUSTOM_PHOTO else EstimateActivityType.REPAIR
		val histType = if (cardHistItem.isUnsent) EstHistoryType.UNSENT else EstHistoryType.HISTORY
		openActivity(EstimateActivity.newIntent(context, actType, cardHistItem.modalId, histType))
	}
	
	fun openActivity(activityType: ActivityType) {
		when (activityType) {
			ActivityType.NEW_ESTIMATE -> openActivity(EstimateActivity.newIntent(context, EstimateActivityType.NEW_ESTIMATE))
			ActivityType.REPAIR -> openActivity(EstimateActivity.newIntent(context, EstimateActivityType.REPAIR))
			ActivityType.SCAN -> openActivity(EstimateActivity.newIntent(context, EstimateActivityType.SCAN))
			ActivityType.CUSTOM_PHOTO -> openActivity(EstimateActivity.newIntent(context, EstimateActivityType.CUSTOM_PHOTO))
			ActivityType.CUSTOM_SCAN -> openActivity(EstimateActivity.newIntent(context, EstimateActivityType.CUSTOM_SCAN))

			ActivityType.UNSENT -> openActivity(HistoryActivity.newIntent(context, EstHistoryType.UNSENT))
			ActivityType.HISTORY -> openActivity(HistoryActivity.newIntent(context, EstHistoryType.HISTORY))

			ActivityType.SETTINGS -> openActivity(Intent(context, SettingsActivity::class.java))
			ActivityType.LOGIN -> {
				val uri = Helpers.createLoginUrl(context)
				// If no login URI can be built, nothing is posted and the tap has no effect.
				if (uri != null) {
					openActivity(Intent(Intent.ACTION_VIEW, uri))
				}
			}
		}
	}
	
	private fun startServices() {
		WorkersStarter.startAllWorkers(context)
	}
	
	private fun openActivity(intent: Intent) {
		// setValue must be called on the main thread.
		mStartActivityLiveData.value = Event(intent)
	}
	
	/**
	 * Uses the application context so that no Activity is held by the view model.
	 */
	private val context: Context
		get() = getApplication<Application>().applicationContext
}
