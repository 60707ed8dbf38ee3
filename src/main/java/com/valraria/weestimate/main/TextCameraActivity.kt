/*
 * Shows a full-screen text box and hands the typed text back to the activity that started it. A
 * caller builds the launch intent with newIntent, which pre-fills the box, and later reads the
 * result with getText, which gives an empty string when no text came back. Entries saved under the
 * "TextList" setting feed the suggestion dropdown. Each non-empty text confirmed with Add is
 * appended to that list before the screen closes.
 */
package com.valraria.weestimate.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.databinding.ActivityTextCameraBinding

class TextCameraActivity : AppCompatActivity() {

    companion object {
        private const val TEXT = "com.valraria.weestimate.main.text"
        private const val INPUT_TEXT = "com.valraria.weestimate.main.input_text"

        fun newIntent(context: Context, text: String): Intent {
            val intent = Intent(context, TextCameraActivity::class.java)
            intent.putExtra(INPUT_TEXT, text)
            return intent
        }

        fun getText(data: Intent?): String {
            return data?.getStringExtra(TEXT) ?: ""
        }
    }

    private lateinit var bind: ActivityTextCameraBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        bind = ActivityTextCameraBinding.inflate(layoutInflater)
        setContentView(bind.root)

        customiseTextView()
        createListeners()
    }

    private fun customiseTextView() {
        // A missing extra gives null, which leaves the box empty.
        val text = intent.extras?.getString(INPUT_TEXT, "")
        bind.imageText.setText(text)

        val storage = SettingTool.getStringListSetting(this, "TextList")
        bind.imageText.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, storage))

        // The 200 ms delay makes the keyboard request run after onCreate has returned, once the
        // view is on screen.
        bind.imageText.postDelayed({
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(bind.imageText, 0)
        }, 200)
    }

    private fun createListeners() {
        bind.btnAdd.setOnClickListener {
            val text = bind.imageText.text.toString()
            val data = Intent()
            // Empty text still finishes with RESULT_OK but with no extra, so getText returns "".
            // Text is appended even if the list already holds it, so duplicates build up.
            if (text.isNotEmpty()) {
                val storage = SettingTool.getStringListSetting(this, "TextList").toMutableList()
                storage.add(text)
                SettingTool.setStringListSetting(this, "TextList", storage)

                data.putExtra(TEXT, text)
            }
            setResult(RESULT_OK, data)
            finish()
        }

        bind.btnCancel.setOnClickListener {
            val data = Intent()
            setResult(RESULT_CANCELED, data)
            finish()
        }
    }


}
