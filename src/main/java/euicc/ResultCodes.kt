@file:JvmName("ResultCodes")

package euicc

import android.os.Bundle
import android.telephony.euicc.EuiccManager
import android.util.Pair
import java.util.Stack

/**
 * Only the low 24 bits are read; for example 0x0A080102 gives subject "8.0" (digits 0,8,0 with
 * the leading "0." group removed) and reason "1.0.2" (digits 1,0,2, nothing to remove).
 */
fun toSmdxCodes(code: Int): Pair<String, String> {
    var remaining = code
    val stack = Stack<Int>()
    // Split the low 24 bits into six 4-bit digits, most significant on top of the stack
    for (i in 0 until 6) {
        stack.push(remaining and 0xf)
        remaining = remaining ushr 4
    }
    var subjectCode = ""
    subjectCode += stack.pop().toString() + "."
    subjectCode += stack.pop().toString() + "."
    subjectCode += stack.pop()
    var reasonCode = ""
    reasonCode += stack.pop().toString() + "."
    reasonCode += stack.pop().toString() + "."
    reasonCode += stack.pop()
    // Strips every leading "0." group, so "0.0.0" becomes "0" and a nonzero first digit is kept.
    subjectCode = subjectCode.replace("^(0\\.)*".toRegex(),"")
    reasonCode = reasonCode.replace("^(0\\.)*".toRegex(),"")
    return Pair.create(subjectCode, reasonCode)
}

fun toResultBundle(code : Int): Bundle {
    val bundle = Bundle()
    // The top 8 bits carry the operation code; the low 24 bits carry either the SM-DX digits or
    // the error code.
    val operationCode: Int = code ushr 24
    bundle.putInt(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_OPERATION_CODE, operationCode)
    if (operationCode == EuiccManager.OPERATION_SMDX_SUBJECT_REASON_CODE) {
        val smdxCodes = toSmdxCodes(code)
        bundle.putString(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_SMDX_SUBJECT_CODE, smdxCodes.first)
        bundle.putString(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_SMDX_REASON_CODE, smdxCodes.second)
    } else {
        bundle.putInt(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_ERROR_CODE, code and 0xffffff)
    }
    return bundle
}
