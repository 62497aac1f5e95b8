/*
 * Reads the eUICC's EuiccInfo2 data through the platform EuiccManager and shows each parsed field
 * as a title and content row in a vertical list. onCreate sets up the toolbar, the row container
 * and the manager, then starts a lifecycle-bound coroutine that calls getEuiccInfo and inflates
 * one item view per returned pair. getEuiccInfo shows a progress indicator, fetches the hex string
 * off the main thread, dismisses the indicator and then builds the rows. A missing response or a
 * failed parse yields an empty list, so the screen stays blank.
 */
package com.bradator.android.euicc.activity.lui

import android.content.Context
import android.os.Bundle
import android.telephony.euicc.EuiccManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.bradator.android.euicc.R
import com.bradator.android.euicc.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import euicc.parser.EuiccInfoParser
import utils.EuiccUtils

/**
 * Activity displaying the information read from the eUICC.
 */
class EuiccInfoActivity : BaseActivity() {

    private val TAG = "EuiccInfoActivity"

    private lateinit var toolbar: Toolbar
    /**
     * Receives one inflated row per info pair; it must be assigned before the coroutine below
     * runs.
     */
    private lateinit var linearLayout: LinearLayout
    /**
     * Assigned in onCreate before the coroutine starts, because getEuiccInfo reads it.
     */
    private lateinit var euiccManager: EuiccManager

    override fun getLayoutId(): Int = R.layout.activity_euicc_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.vector_left_back_blue)
        toolbar.title = getString(R.string.euicc_info_title)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        linearLayout = findViewById(R.id.content_layout)
        euiccManager = getSystemService(Context.EUICC_SERVICE) as EuiccManager

        // lifecycleScope launches on the main dispatcher by default, so the view inflation and
        // addView calls below run on the UI thread while getEuiccInfo switches threads itself.
        lifecycleScope.launch {
            val euiccInfoList = getEuiccInfo()
            val inflater = layoutInflater
            for ((index, value) in euiccInfoList.withIndex()) {
                // The row is inflated without a parent and is attached only by the addView call at
                // the end of the loop.
                val subView = inflater.inflate(R.layout.item_euicc_info, null, false)
                subView.findViewById<TextView>(R.id.title_tv).text = value.first
                subView.findViewById<TextView>(R.id.content_tv).text = value.second
                // Only the final row hides its divider; with 12 pairs, the row at index 11 hides
                // it. An empty list adds no rows.
                if (index == euiccInfoList.size - 1) {
                    subView.findViewById<View>(R.id.divider).visibility = View.GONE
                }
                linearLayout.addView(subView)
            }
        }
    }

    /**
     * Obtains the eUICC information and returns a list with what data could be parsed.
     *
     * @return List of String pairs where the first is the title and the second the extracted info.
     */
    private suspend fun getEuiccInfo(): List<Pair<String, String>> {
        withContext(Dispatchers.Main) {
            showProgress()
        }
        // The manager query runs on the IO dispatcher, and the result is null when the manager
        // returns no info object.
        val euiccInfoResponse = withContext(Dispatchers.IO) {
            // The OS version string carries the hex-encoded EuiccInfo2 data
            euiccManager.euiccInfo?.osVersion
        }
        // The indicator is dismissed before parsing, so it closes whether or not any data follows.
        withContext(Dispatchers.Main) {
            dismissProgress()
        }
        // A null or empty response skips parsing and falls through to the empty list.
        if (!euiccInfoResponse.isNullOrEmpty()) {
            val info = EuiccInfoParser.parseEuiccInfo2(EuiccUtils.hexToBytes(euiccInfoResponse))

            // A parse that returns null is logged and also ends in the empty list.
            if (info != null) {
                EuiccInfoParser.logEuiccInfo(info)

                val ret = ArrayList<Pair<String, String>>()
                ret.add(Pair(getString(R.string.profile_version), info.profileVersion))
                ret.add(Pair(getString(R.string.svn), info.svn))
                ret.add(Pair(getString(R.string.euicc_firmware_version), info.euiccFirmwareVer))

                // The card resource block is optional; when present it adds two rows, and the
                // free-memory text passes volatile memory first, then non-volatile memory.
                if (info.extCardResInfo != null) {
                    ret.add(Pair(getString(R.string.inst_app_number), info.extCardResInfo!!.installedAppNumber.toString()))
                    ret.add(Pair(getString(R.string.free_memory),
                            getString(R.string.free_memory_content, info.extCardResInfo!!.freeVolatileMem, info.extCardResInfo!!.freeNonVolatileMem)))
                }
                if (info.uiccCapability != null) {
                    // The value's string form has its square brackets removed, so a value printed
                    // as [a, b] is shown as a, b.
                    ret.add(Pair(getString(R.string.uicc_capability), info.uiccCapability.toString().replace("[", "").replace("]", "")))
                }
                if (info.javacardVersion != null) {
                    ret.add(Pair(getString(R.string.javacard_version), info.javacardVersion!!))
                }
                if (info.globalplatformVersion != null) {
                    ret.add(Pair(getString(R.string.gp_version), info.globalplatformVersion!!))
                }
                if (info.rspCapability != null) {
                    ret.add(Pair(getString(R.string.rsp_capability), info.rspCapability.toString().replace("[", "").replace("]", "")))
                }
                // The category row is always added and falls back to the not-available text when
                // no category was parsed.
                ret.add(Pair(getString(R.string.euicc_category), info.euiccCategory?.name ?: getString(R.string.info_not_available)))
                // An empty forbidden-PPR list is treated like a missing one, so no row is added.
                if (info.forbiddenPprs != null && info.forbiddenPprs!!.isNotEmpty()) {
                    ret.add(Pair(getString(R.string.forbidden_pprs), info.forbiddenPprs.toString().replace("[", "").replace("]", "")))
                }
                ret.add(Pair(getString(R.string.prot_profile_ver), info.ppVersion))
                ret.add(Pair(getString(R.string.sas_accred_number), info.sasAcreditationNumber))

                // The certification data is shown only when it has exactly two elements, joined by
                // a newline; a null value or any other size shows the not-available text.
                val certDataObjectInfo = info.certificationDataObject?.let {
                    if (it.size == 2) {
                        it[0] + "\n" + it[1]
                    } else getString(R.string.info_not_available)
                } ?: getString(R.string.info_not_available)
                ret.add(Pair(getString(R.string.cert_data_object), certDataObjectInfo))

                // Formatted IDs are joined with a comma and a line break, without a trailing
                // separator, so three IDs get two separators.
                if (info.ciPKIdListForVerification != null && info.ciPKIdListForVerification!!.isNotEmpty()) {
                    val stringBuilder = StringBuilder()
                    for ((index, value) in info.ciPKIdListForVerification!!.withIndex()) {
                        stringBuilder.append(EuiccUtils.formatPkId(value, 24))
                        if (index != info.ciPKIdListForVerification!!.size - 1) {
                            stringBuilder.append(",\n")
                        }
                    }
                    ret.add(Pair(getString(R.string.euicc_verification_pkids), stringBuilder.toString()))
                }
                // Builds the signing list the same way as the verification list, and an empty list
                // adds no row.
                if (info.ciPKIdListForSigning != null && info.ciPKIdListForSigning!!.isNotEmpty()) {
                    val stringBuilder = StringBuilder()
                    for ((index, value) in info.ciPKIdListForSigning!!.withIndex()) {
                        stringBuilder.append(EuiccUtils.formatPkId(value, 24))
                        if (index != info.ciPKIdListForSigning!!.size - 1) {
                            stringBuilder.append(",\n")
                        }
                    }
                    ret.add(Pair(getString(R.string.euicc_signing_pkids), stringBuilder.toString()))
                }
                return ret
            } else {
                Log.e(TAG, "Failed to obtain EuiccInfo2, couldn't extract data from the response")
            }
        }
        return emptyList()
    }
}
