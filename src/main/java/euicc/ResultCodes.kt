@file:JvmName("ResultCodes")

package euicc

import android.os.Bundle
import android.util.Pair
import java.util.Stack

/**
 * Only the low 24 bits are read; for example 0x0A080102 gives subject "8.0" (digits 0,8,0 with
 * the leading "0." group removed) and reason "1.0.2" (digits 1,0,2, nothing to remove).
 */
fun toSmdxCodes(code: Int): Pair<String, String> {
    var code = code
    val stack = Stack<Int>()
    // Split the low 24 bits into six 4-bit digits, most significant on top of the stack
    for (i in 0 until 6) {
        stack.push(code and 0xf)
        code = code ushr 4
    }
    var sc = ""
    sc += stack.pop().toString() + "."
    sc += stack.pop().toString() + "."
    sc += stack.pop()
    var rc = ""
    rc += stack.pop().toString() + "."
    rc += stack.pop().toString() + "."
    rc += stack.pop()
    // Strips every leading "0." group, so "0.0.0" becomes "0" and a nonzero first digit is kept.
    sc = sc.replace("^(0\\.)*".toRegex(),"")
    rc = rc.replace("^(0\\.)*".toRegex(),"")
    return Pair.create(sc, rc)
}

fun toResultBundle(code : Int): Bundle {
    val res = Bundle()
    // The top 8 bits carry the operation code; the low 24 bits carry either the SM-DX digits or
    // the error code.
    val operationCode: Int = code ushr 24
    res.putInt("android.telephony.euicc.extra.EMBEDDED_SUBSCRIPTION_OPERATION_CODE", operationCode)
    if (operationCode == 10) {
        val smdxCodes = toSmdxCodes(code)
        res.putString("android.telephony.euicc.extra.EMBEDDED_SUBSCRIPTION_SMDX_SUBJECT_CODE", smdxCodes.first)
        res.putString("android.telephony.euicc.extra.EMBEDDED_SUBSCRIPTION_SMDX_REASON_CODE", smdxCodes.second)
    } else {
        res.putInt("android.telephony.euicc.extra.EMBEDDED_SUBSCRIPTION_ERROR_CODE", code and 0xffffff)
    }
    return res
}
