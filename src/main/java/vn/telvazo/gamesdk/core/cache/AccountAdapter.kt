/*
 * Binds each saved account to an item_account row that shows its username. Tapping the row passes
 * that account to the click callback. The delete button first asks for confirmation; only then is
 * the account removed from AccountManager storage and from this adapter's list, and the list is
 * redrawn. The list given here is the same one ArrayAdapter was built with, so removing from it
 * changes what is shown.
 */
package vn.telvazo.gamesdk.core.cache

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import vn.telvazo.gamesdk.R

/** ArrayAdapter for the saved-account list. */
class AccountAdapter(
  context: Context,
  private val accounts: MutableList<Account>,
  private val onAccountClick: (Account) -> Unit,
) : ArrayAdapter<Account>(context, 0, accounts) {

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // Reuses a recycled row when one is given; otherwise inflates a new row that is not yet
    // attached to the parent.
    val view = convertView
      ?: LayoutInflater.from(context).inflate(R.layout.item_account, parent, false)
    val account = accounts[position]
    val txtUsername: TextView = view.findViewById(R.id.tvUsername)
    val btnDelete: ImageButton = view.findViewById(R.id.btnDelete)
    txtUsername.text = account.username
    view.setOnClickListener { onAccountClick(account) }
    btnDelete.setOnClickListener {
      val dialog = AlertDialog.Builder(context)
        .setTitle("Xoá tài khoản")
        .setMessage("Anh có chắc chắn muốn xoá tài khoản \"${account.username}\" không?")
        .setPositiveButton("Xoá") { _, _ ->
          AccountManager.removeAccount(account.userId)
          // Removes from the list the adapter displays, so after the refresh the row count drops
          // by one.
          accounts.removeAt(position)
          notifyDataSetChanged()
        }
        .setNegativeButton("Huỷ", null)
        .show()
      // getButton returns the dialog's buttons only after show(), so the colours are set here,
      // after the dialog is shown.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark))
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        .setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray))
    }
    return view
  }
}
