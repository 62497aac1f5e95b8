/*
 * Shows a help screen with three messages, each holding a tappable phrase: one opens
 * InputCodeActivity for a result, one opens InsertSIMActivity, and one reads the device EID from
 * EuiccManager and shows it through DialogUtils. onCreate makes the status bar transparent,
 * inflates the view binding and then calls setupViews, which needs that binding. When manual code
 * entry returns RESULT_OK, onActivityResult passes RESULT_OK to this screen's caller and closes
 * it. The toolbar's back icon simply finishes.
 */
package com.bradator.android.euicc.activity.lui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.telephony.euicc.EuiccManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import euicc.DialogUtils
import com.bradator.android.euicc.R
import com.bradator.android.euicc.activity.InputCodeActivity
import com.bradator.android.euicc.databinding.ActivityHelpAddNetworkBinding

class HelpAddNetworkActivity: AppCompatActivity() {
    private lateinit var binding: ActivityHelpAddNetworkBinding
    companion object {
        /**
         * Matches the InputCodeActivity result in onActivityResult; results with any other request
         * code are ignored there.
         */
        const val REQUEST_CODE_INPUT_CODE = 1
    }

    private fun setupViews() {
        // Clears the title so the toolbar shows only the back icon.
        binding.toolbar.title = ""
        binding.toolbar.setNavigationIcon(R.drawable.vector_left_back_blue)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackClick(it)
        }

        val enterManuallyText = getString(R.string.enter_manually_button)
        // The button label goes into the message as a format argument, so indexOf finds it again
        // below. The span covers its first occurrence, from indexOf to indexOf plus the label
        // length: a 15-character label at index 10 covers 10 until 25.
        val problemMsg = getString(R.string.help_add_network_info1_msg1_v2, enterManuallyText)
        val problemSpanText = SpannableString(problemMsg)
        problemSpanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Started for a result so that a successful code entry can also close this screen.
                startActivityForResult(Intent(this@HelpAddNetworkActivity, InputCodeActivity::class.java), REQUEST_CODE_INPUT_CODE)
            }

            // Keeps the default link styling from super, then forces blue text and removes the
            // underline. The other two spans repeat this styling.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
                ds.isUnderlineText = false
            }
        }, problemMsg.indexOf(enterManuallyText), problemMsg.indexOf(enterManuallyText) + enterManuallyText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.problemTv.text = problemSpanText
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        binding.problemTv.movementMethod = LinkMovementMethod.getInstance()

        val insertPsimText = getString(R.string.insert_psim_button)
        val insertMsg = getString(R.string.help_add_network_info2_msg1, insertPsimText)
        val insertSpanText = SpannableString(insertMsg)
        insertSpanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@HelpAddNetworkActivity, InsertSIMActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
                ds.isUnderlineText = false
            }
        }, insertMsg.indexOf(insertPsimText), insertMsg.indexOf(insertPsimText) + insertPsimText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.insertTv.text = insertSpanText
        binding.insertTv.movementMethod = LinkMovementMethod.getInstance()

        val findItHereText = getString(R.string.find_it_here)
        var eidMsg = getString(R.string.asked_for_eid, findItHereText)
        val queryEidSpanText = SpannableString(eidMsg)
        queryEidSpanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The EID is read when the phrase is tapped, not when the screen is built.
                val mgr = getSystemService(Context.EUICC_SERVICE) as EuiccManager
                DialogUtils.showEidDialog(this@HelpAddNetworkActivity, mgr.eid)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
                ds.isUnderlineText = false
            }
        }, eidMsg.indexOf(findItHereText), eidMsg.indexOf(findItHereText) + findItHereText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.queryEidTv.text = queryEidSpanText
        binding.queryEidTv.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the manual entry screen closes this one. Cancelled or
        // other results leave the help screen open.
        if (requestCode == REQUEST_CODE_INPUT_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the existing flags and adds to them, so the layout extends under the status bar
        // and status bar icons are drawn dark.
        window.decorView.systemUiVisibility = (
                window.decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        // This flag lets the window paint the status bar background, which the transparent
        // statusBarColor on the next line needs in order to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        binding = ActivityHelpAddNetworkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after setContentView because setupViews reads views through the lateinit binding,
        // which throws if used before it is set.
        setupViews()
    }
}
