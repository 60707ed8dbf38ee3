/*
 * Hosts the settings screens: on first creation a root SettingsFragment is added, and each nested
 * preference screen the user opens is pushed as a new SettingsFragment onto the back stack through
 * onPreferenceStartScreen. The toolbar shows the title through a TextSwitcher, which
 * onTitleChanged updates. mTitle and mTitleSwitcher are set in onCreate and read later by
 * onTitleChanged. The fragment asks for storage permission, and the result comes back here to
 * either open the export dialog or show a toast.
 */
package com.valraria.weestimate.main

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.valraria.weestimate.main.databinding.ActivitySettingsBinding
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers

class SettingsActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private lateinit var mTitle: CharSequence
    private lateinit var mTitleSwitcher: TextSwitcher
    private lateinit var bind: ActivitySettingsBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bind = ActivitySettingsBinding.inflate(layoutInflater)

        setContentView(bind.root)

        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = SettingsFragment.newInstance(null)
            supportFragmentManager.beginTransaction().add(R.id.content, fragment, "Settings")
                    .commit()
        }
        // Takes the current activity title before the toolbar is built, so the switcher starts
        // with it and onTitleChanged has a value to compare against.
        mTitle = title
        customizingToolbar()
    }

    private fun customizingToolbar() {
        setSupportActionBar(bind.prefToolbar)

        val context = bind.prefToolbar.context
        mTitleSwitcher = TextSwitcher(context)
        // The TextSwitcher calls this factory for each of its two children, styled as action bar
        // titles.
        mTitleSwitcher.setFactory {
            val textView = AppCompatTextView(bind.prefToolbar.context)
            TextViewCompat.setTextAppearance(textView, androidx.transition.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title)
            textView
        }
        mTitleSwitcher.setCurrentText(mTitle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.customView = mTitleSwitcher
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The switcher only has layout params once it is set as the custom view above, so this
        // margin setup must stay after that call.
        val titleMargin = Helpers.dpToPixel(this, 16)
        val switcherLayoutParams = mTitleSwitcher.layoutParams as ViewGroup.MarginLayoutParams
        switcherLayoutParams.leftMargin = titleMargin
        switcherLayoutParams.rightMargin = titleMargin
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home arrow enabled above acts as back, popping a nested screen or leaving the
        // activity.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Matches the request code SettingsFragment passes to requestPermissions; only one
            // permission is requested, so only grantResults[0] is checked.
            PERMISSIONS_REQUEST -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SettingsFragment.exportImagesDialog(this)
                } else {
                    GenHelpers.showToast(this, getString(R.string.permission_storage))
                }
            }
            else -> {
            }
        }
    }

    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        // Only a real change is passed to the switcher, so repeating the same title does not
        // animate.
        if (mTitle != title) {
            mTitle = title
            mTitleSwitcher.setText(title)
        }
    }

    // Instantiate the new Fragment
    override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat, pref: PreferenceScreen): Boolean {
        val fragment = SettingsFragment.newInstance(pref.key)
        val args = fragment.arguments
        args?.putAll(bundleOf(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT to pref.key))
        // The screen key serves as both fragment tag and back-stack name, so back returns to the
        // parent screen.
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content, fragment, pref.key)
                .addToBackStack(pref.key)

        // Commits even after state is saved, in which case the transaction may not survive a
        // restore.
        transaction.commitAllowingStateLoss()

        return true
    }

    companion object {
        /**
         * Request code shared with SettingsFragment.checkPermission.
         */
        const val PERMISSIONS_REQUEST = 1
    }
}
