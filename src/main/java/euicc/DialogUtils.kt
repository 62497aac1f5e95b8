/*
 * Shows dialogs: one with an EID as text and as an image, and one with plain text and an OK
 * button. The EID dialog fills its inflated layout, waits for layout to size the image view, then
 * renders the image off the main thread and sets it back on the main thread; its OK button
 * dismisses it.
 */
package euicc

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import image.EidImage
import com.bradator.android.euicc.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DialogUtils {
    @JvmStatic
    fun showEidDialog(context: Context, eid: String?) {
        // A null EID shows no dialog.
        if(eid == null) return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_eid, null, false)
        val eidText = view.findViewById<TextView>(R.id.eid_tv)
        val btnOk = view.findViewById<TextView>(R.id.ok_btn)
        val ivEid = view.findViewById<ImageView>(R.id.eid_img)
        eidText.text = "EID: $eid"
        // The image is made at the view's laid-out size, so it is requested from a layout
        // callback.
        ivEid.viewTreeObserver.addOnGlobalLayoutListener {
            loadEidImage(eid, ivEid)
        }
        val alertDialog = AlertDialog.Builder(context).setView(view).show()
        btnOk.setOnClickListener {
            dismissDialog(alertDialog, it)
        }
    }

    private fun loadEidImage(eid: String, ivEid: ImageView) {
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = EidImage.create(eid, ivEid.width, ivEid.height, 0)
            // Views may only be changed on the main thread.
            withContext(Dispatchers.Main) {
                ivEid.setImageBitmap(bitmap)
            }
        }
    }

    private fun dismissDialog(alertDialog: AlertDialog, view: View) {
        alertDialog.dismiss()
    }

    /**
     * Shows the text in a plain dialog with an OK button; a null text shows nothing.
     */
    @JvmStatic
    fun showTextDialog(context: Context, text: String?) {
        if (text == null) return
        AlertDialog.Builder(context).setMessage(text)
            .setPositiveButton(R.string.ok_button) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
