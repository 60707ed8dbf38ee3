/*
 * Collects a username and password for one of two external services, chosen by the "SystemType"
 * int extra, and returns the outcome to the caller as an activity result. The username box is
 * prefilled from the stored setting for that service, and a message is shown when such a login
 * already exists. OK saves both trimmed values under service-specific setting keys and returns
 * RESULT_OK, while Cancel returns RESULT_CANCELED.
 */
package com.valraria.weestimate.olddesign

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.types.ServiceExtType

class SystemLogin : Activity() {

	private lateinit var mServiceExtType: ServiceExtType

	@SuppressLint("SetTextI18n")
	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		// The two layouts must both contain every view id looked up below, because each lookup
		// result is used without a null check.
		if(resources.getString(R.string.screen_type) == "phone") {
			setContentView(R.layout.system_login)
		}
		else {
			setContentView(R.layout.system_login_tablet)
		}

		val intent = getIntent()
		val extras = intent.extras
		// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
		if (extras == null) {
			finish()
			return
		}

		// A missing "SystemType" extra reads as 0 from the Bundle before the conversion.
		mServiceExtType = ServiceExtType.fromValue(extras.getInt("SystemType"))
		if (mServiceExtType == ServiceExtType.Orm) {
			val textCredLabel1 = findViewById<TextView>(R.id.textCredLabel1)
			textCredLabel1.text = "ORM"

			val textCredLabel2 = findViewById<TextView>(R.id.textCredLabel2)
			textCredLabel2.text = "Enter ORM Username and Password"

			var etUserName = findViewById<EditText>(R.id.etUserName)
			etUserName.setText(SettingTool.getSetting(this, "OrmLogin"))
		} else {
			var etUserName = findViewById<EditText>(R.id.etUserName)
			etUserName.setText(SettingTool.getSetting(this, "PartsTraderLogin"))
		}

		// Show the error message when a login is already stored
		val etUserName = findViewById<EditText>(R.id.etUserName)
		// Length is measured untrimmed, so a stored login made only of spaces still shows the
		// message.
		if(etUserName.text.toString().length != 0) {
			val textErrorMessage = findViewById<TextView>(R.id.textErrorMessage)
			textErrorMessage.visibility = View.VISIBLE
		}

		clickHandlers()
	}

	private fun clickHandlers() {
		val btnOk = findViewById<Button>(R.id.btnOk)
		btnOk.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				if (checkInputs()) {
					// Only PartsTrader writes the PartsTrader keys; every other type, Orm
					// included, writes the Orm keys.
					if (mServiceExtType == ServiceExtType.PartsTrader) {
						// The trim drops leading and trailing chars up to space, including tabs
						// and control chars, e.g. "  bob\t" becomes "bob".
						SettingTool.setSetting(this@SystemLogin, "PartsTraderLogin", this@SystemLogin.findViewById<EditText>(R.id.etUserName).text.toString().trim { it <= ' ' })
						SettingTool.setSetting(this@SystemLogin, "PartsTraderPassword", this@SystemLogin.findViewById<EditText>(R.id.etPassword).text.toString().trim { it <= ' ' })
					} else {
						SettingTool.setSetting(this@SystemLogin, "OrmLogin", this@SystemLogin.findViewById<EditText>(R.id.etUserName).text.toString().trim { it <= ' ' })
						SettingTool.setSetting(this@SystemLogin, "OrmPassword", this@SystemLogin.findViewById<EditText>(R.id.etPassword).text.toString().trim { it <= ' ' })
					}
					val returnIntent = Intent()
					// The result intent carries no extras; the credentials travel only through the
					// settings written above.
					setResult(Activity.RESULT_OK, returnIntent)
					finish()
				}
			}
		})

		val btnCancel = findViewById<Button>(R.id.btnCancel)
		btnCancel.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				val returnIntent = Intent()
				setResult(Activity.RESULT_CANCELED, returnIntent)
				finish()
			}
		})
	}

	private fun checkInputs(): Boolean {
		// Length is checked after the same trim used when saving, so a whitespace-only entry is rejected.
		if (findViewById<EditText>(R.id.etUserName).text.toString().trim { it <= ' ' }.length == 0) {
			Toast.makeText(this, "Please enter user name!", Toast.LENGTH_LONG).show()
			return false
		}
		if (findViewById<EditText>(R.id.etPassword).text.toString().trim { it <= ' ' }.length == 0) {
			Toast.makeText(this, "Please enter password!", Toast.LENGTH_LONG).show()
			return false
		}
		return true
	}

	/**
	 * Back is swallowed, so once the form is shown only OK or Cancel closes it.
	 */
	override fun onBackPressed() {}
}
