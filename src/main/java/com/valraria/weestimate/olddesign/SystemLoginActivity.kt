/*
 * Collects a username and password for one of two external services, chosen by the integer
 * "SystemType" extra, and stores them through SettingTool under keys specific to that service.
 * onCreate picks the service, fills in the saved username and then attaches the button handlers.
 * OK checks both fields with checkInputs before saving and returns RESULT_OK, and Cancel returns
 * RESULT_CANCELED. Back presses are ignored, so the screen closes through one of the buttons.
 */
package com.valraria.weestimate.olddesign

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.types.ServiceExtType
import com.valraria.weestimate.olddesign.databinding.SystemLoginBinding

class SystemLoginActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate and read by the OK handler; onCreate returns before attaching
     * handlers when there are no extras, so the handler never reads it unset.
     */
    private lateinit var mServiceExtType: ServiceExtType

    private lateinit var bind: SystemLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bind = SystemLoginBinding.inflate(layoutInflater)
        setContentView(bind.root)

        val extras = intent.extras
        // Without extras there is no service type to read, so the screen closes at once.
        if (extras == null) {
            finish()
            return
        }

        mServiceExtType = ServiceExtType.fromValue(extras.getInt("SystemType"))
        // Only Orm relabels the screen; any other type keeps the layout's text and takes the
        // username from the PartsTrader key.
        if (mServiceExtType == ServiceExtType.Orm) {
            bind.textCredLabel1.text = "ORM"
            bind.textCredLabel2.text = "Enter ORM Username and Password"
            bind.etUserName.setText(SettingTool.getSetting(this@SystemLoginActivity, "OrmLogin"))
        } else {
            bind.etUserName.setText(SettingTool.getSetting(this@SystemLoginActivity, "PartsTraderLogin"))
        }

        if (bind.etUserName.text.toString().isNotEmpty()) {
            bind.textErrorMessage.visibility = View.VISIBLE
        }

        supportActionBar?.hide()
        clickHandlers()
    }

    private fun clickHandlers() {
        bind.btnOk.setOnClickListener {
            if (checkInputs()) {
                // Any type other than PartsTrader saves under the Orm keys, matching onCreate,
                // which treats any type other than Orm as PartsTrader.
                if (mServiceExtType == ServiceExtType.PartsTrader) {
                    SettingTool.setSetting(this@SystemLoginActivity, "PartsTraderLogin", bind.etUserName.text.toString().trim())
                    SettingTool.setSetting(this@SystemLoginActivity, "PartsTraderPassword", bind.etPassword.text.toString().trim())
                } else {
                    SettingTool.setSetting(this@SystemLoginActivity, "OrmLogin", bind.etUserName.text.toString().trim())
                    SettingTool.setSetting(this@SystemLoginActivity, "OrmPassword", bind.etPassword.text.toString().trim())
                }
                setResult(RESULT_OK, Intent())
                finish()
            }
        }

        bind.btnCancel.setOnClickListener {
            setResult(RESULT_CANCELED, Intent())
            finish()
        }
    }

    /**
     * An empty override swallows the back press, leaving OK and Cancel as the ways out.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {}

    /**
     * The user name is checked first, so only one toast appears; whitespace-only input such as "
     * " counts as empty for both fields.
     */
    private fun checkInputs(): Boolean {
        if (bind.etUserName.text.isBlank()) {
            Toast.makeText(this, "Please enter user name!", Toast.LENGTH_LONG).show()
            return false
        }
        if (bind.etPassword.text.toString().isBlank()) {
            Toast.makeText(this, "Please enter password!", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }
}
