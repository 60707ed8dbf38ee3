/*
 * Rotates through news items from ServerData, posting the current item's run_line text to a
 * LiveData and, on click, an ACTION_VIEW intent for its url. loadNews must run first: changeText
 * and onClick do nothing until it has loaded a non-empty list and a NewsParam. The position is
 * kept in NewsParam.cur_pos and saved back through ServerData after each change, so the rotation
 * resumes from there on the next load. Every method sends exceptions to ExceptionHandler.
 */
package com.valraria.weestimate.main.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.helpers.NewsDb
import com.valraria.weestimate.main.types.Event

class RunningLineViewModel(application: Application)
	: AndroidViewModel(application) {
	
	private val mStartActivityLiveData = MutableLiveData<Event<Intent>>()
	private val mNewsLiveData = MutableLiveData<String>()
	
	fun getStartActivityLiveData(): LiveData<Event<Intent>> {
		return mStartActivityLiveData
	}
	
	fun getNewsLiveData(): LiveData<String> {
		return mNewsLiveData
	}
	
	private var mNewsList: List<NewsDb.News> = ArrayList()
	private var mNewsParam: NewsDb.NewsParam? = null
	
	fun loadNews() {
		try {
			mNewsList = ServerData.getNews(context)
			mNewsParam = ServerData.getNewsParam(context)
			if (mNewsList.isNotEmpty()) {
				// A missing NewsParam is read as position 0.
				var news = mNewsList.getOrNull(mNewsParam?.cur_pos ?: 0)
				if (news == null) {
					// stored position is out of range, start over from the first item
					news = mNewsList.getOrNull(0)
					mNewsParam?.cur_pos = 0
					ServerData.saveNewsParam(context, mNewsParam)
				}
				// With an empty list, nothing is posted and the previous text stays.
				mNewsLiveData.value = news?.run_line ?: ""
			}
		} catch (e: Exception) {
			ExceptionHandler.processException(context, e)
		}
	}
	
	fun changeText() {
		try {
			val newsParam = mNewsParam
			if (newsParam != null && mNewsList.isNotEmpty()) {
				// Wraps around: with 3 items and cur_pos 2, the next position is (2 + 1) % 3 = 0.
				newsParam.cur_pos = (newsParam.cur_pos + 1) % mNewsList.size
				mNewsLiveData.value = mNewsList.getOrNull(newsParam.cur_pos)?.run_line ?: ""
				ServerData.saveNewsParam(context, newsParam)
			}
		} catch (e: Exception) {
			ExceptionHandler.processException(context, e)
		}
	}
	
	fun onClick() {
		try {
			val newsParam = mNewsParam
			if (newsParam != null) {
				if (mNewsList.isNotEmpty()) {
					// A missing item or an empty url posts no intent.
					val url = mNewsList.getOrNull(newsParam.cur_pos)?.url ?: ""
					if (url.isNotEmpty()) {
						val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
						mStartActivityLiveData.value = Event(intent)
					}
				}
			}
		} catch (e: Exception) {
			ExceptionHandler.processException(context, e)
		}
	}
	
	private val context: Context
		get() = getApplication<Application>().applicationContext
}
